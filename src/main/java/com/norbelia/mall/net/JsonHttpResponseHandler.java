package com.norbelia.mall.net;

import android.os.Message;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON 回调 (loopj 1.4.4)；所有失败（包括无响应体的连接失败）都转到
 * onFailure(Throwable, String)。
 */
public class JsonHttpResponseHandler extends
		com.loopj.android.http.JsonHttpResponseHandler {

	/**
	 * loopj's responder holds its handler only weakly, so a handler whose messages are still
	 * queued could be collected and its answer lost; each one is kept here until its finish
	 * message has been handled.
	 */
	private static final Set<JsonHttpResponseHandler> pending = Collections
			.synchronizedSet(new HashSet<JsonHttpResponseHandler>());

	public JsonHttpResponseHandler() {
		super();
		// The handler is held from construction, before the request can start.
		pending.add(this);
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		// It is released only after super has delivered the finish message, so onFinish still runs
		// on a held handler.
		if (msg.what == FINISH_MESSAGE) {
			pending.remove(this);
		}
	}

	@Override
	public void onFailure(Throwable e, JSONObject errorResponse) {
		// Both JSON failure forms end up in the String overload, and a null body stays null.
		onFailure(e, errorResponse == null ? null : errorResponse.toString());
	}

	@Override
	public void onFailure(Throwable e, JSONArray errorResponse) {
		onFailure(e, errorResponse == null ? null : errorResponse.toString());
	}
}
