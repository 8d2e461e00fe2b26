/*
 * Sends requests to the single endpoint Consts.URL and turns the JSON replies into BaseDTO
 * subclasses. Each request adds device=1 to the caller's map, logs it, and sends the map as a JSON
 * string in the msg parameter. The file variant sends it by POST with the files attached; the
 * others send it by GET with an optional progress dialog. One shared static AsyncHttpClient
 * carries every request, and TTResponseHandler parses the body into the requested class, reports
 * it to the ApiBase.Callback and closes the dialog when the request finishes.
 */
package com.norbelia.mall.http;

import android.app.Activity;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.norbelia.mall.api.ApiBase;
import com.norbelia.mall.model.dto.BaseDTO;
import com.norbelia.mall.model.dto.Products;
import com.norbelia.mall.model.dto.User;
import com.norbelia.mall.util.Consts;
import com.norbelia.mall.util.FileLog;
import com.norbelia.mall.util.TuanUtils;
import com.norbelia.mall.widget.TTProgressDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;

import org.apache.http.Header;

public class HttpUtils_2 {
	private static AsyncHttpClient client = new AsyncHttpClient();
	private static final String URL = Consts.URL;

	public static void post(Map<String, Object> map, File[] files,
			Class<? extends BaseDTO> cls, ApiBase.Callback callback) {
		map.put("device", "1");
		printRequest(map);
		RequestParams params = new RequestParams();
		Gson gson = new Gson();
		params.put("msg", gson.toJson(map));
		if (files != null) {
			// Each file is added under its own key by growing a suffix of spaces: the first file
			// goes under "file ", the second under "file  ", and so on. A file that throws
			// FileNotFoundException is skipped without extending the suffix, so the next file
			// takes its key.
			StringBuffer stringBuffer = new StringBuffer(" ");
			for (File file : files) {
				try {
					params.put(new String("file" + stringBuffer), file);
					stringBuffer.append(" ");
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		client.post(URL, params, new TTResponseHandler(null, callback, cls));
	}

	public static void post(Map<String, Object> map,
			Class<? extends BaseDTO> cls, ApiBase.Callback callback) {
		post(null, null, map, cls, callback);
	}

	public static void post(Activity context, String message,
			Map<String, Object> map, Class<? extends BaseDTO> cls,
			ApiBase.Callback callback) {
		map.put("device", "1");
		printRequest(map);
		RequestParams params = new RequestParams();
		Gson gson = new Gson();
		params.put("msg", gson.toJson(map));
		TTProgressDialog dialog = null;
		// A dialog appears only when an Activity is given; its default text is used when the
		// message is null.
		if (context != null) {
			dialog = new TTProgressDialog(context, message == null ? "正在加载" : message);
			dialog.show();
		}
		// The header is set on the shared static client, so it stays on every later request made
		// through this class.
		client.addHeader("Charset", "UTF-8"); // 设置编码
		client.get(URL, params, new TTResponseHandler(dialog, callback, cls));
	}

	private static void printRequest(Map<String, Object> map) {
		String request = URL + "?msg=" + new Gson().toJson(map);
		Log.i("http_request", request);
		FileLog.write(request);
	}

	public static class TTResponseHandler extends AsyncHttpResponseHandler {
		private ApiBase.Callback callback;
		private Class<? extends BaseDTO> cls;
		private TTProgressDialog dialog;

		public TTResponseHandler(TTProgressDialog dialog, ApiBase.Callback callback,
				Class<? extends BaseDTO> cls) {
			super();
			this.callback = callback;
			this.cls = cls;
			this.dialog = dialog;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			try {
				if (statusCode != 200) {
					BaseDTO baseDTO = new BaseDTO(-1, "http status code is "
							+ statusCode);
					callback.onFailure(baseDTO);
				} else {
					String body = new String(responseBody).trim();
					Log.i("http_data", body);
					FileLog.write(body);
					Gson gson = new Gson();
					if (cls == Products.class) {
						gson = new GsonBuilder()
								.setExclusionStrategies(
										TuanUtils.getGradeExclusionStrategy())
								.create();
					}
					if (cls == User.class) {
						// For User replies every pair of adjacent quotes becomes null, so an empty
						// field such as "name":"" is parsed as "name":null.
						body = body.replace("\"\"", "null");
					}
					BaseDTO data = gson.fromJson(body, cls);
					callback.onSuccess(data);
				}
			} catch (Exception e) {
				e.printStackTrace();
				callback.onFailure(null);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			if (error != null)
				error.printStackTrace();
			BaseDTO data = new BaseDTO(-1, error != null ? error.getMessage()
					: "unknown");
			callback.onFailure(data);
		}

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onFinish() {
			callback.onFinish();
			if (dialog != null)
				dialog.dismiss();
		}

	}

}
