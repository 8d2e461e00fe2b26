package com.norbelia.mall.net;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON 回调 (loopj 1.4.4)；所有失败（包括无响应体的连接失败）都转到
 * onFailure(Throwable, String)。
 */
public class JsonHttpResponseHandler extends
		com.loopj.android.http.JsonHttpResponseHandler {

	@Override
	public void onFailure(Throwable e, JSONObject errorResponse) {
		onFailure(e, errorResponse == null ? null : errorResponse.toString());
	}

	@Override
	public void onFailure(Throwable e, JSONArray errorResponse) {
		onFailure(e, errorResponse == null ? null : errorResponse.toString());
	}
}
