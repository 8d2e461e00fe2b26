/*
 * Uploads files together with a JSON request to Consts.URL as a multipart POST. The upload that
 * takes a callback runs the blocking, string-returning upload on an AsyncTask background thread.
 * Then, on the main thread, it parses the body into the requested BaseDTO class and reports the
 * result to the callback.
 */
package com.norbelia.mall.http;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.norbelia.mall.api.ApiBase;
import com.norbelia.mall.model.dto.BaseDTO;
import com.norbelia.mall.model.dto.Products;
import com.norbelia.mall.util.Consts;
import com.norbelia.mall.util.FileLog;
import com.norbelia.mall.util.TuanUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;

public class UploadUtil {

	public static void upload(final Map<String, Object> map, final File[] files,
			final Class<? extends BaseDTO> cls, final ApiBase.Callback callback) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String dataString = null;
				try {
					// Any exception from the request, including one from a null files array,
					// leaves dataString null, which onPostExecute reports as onFailure(null).
					dataString = upload(Consts.URL, files, map);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return dataString;
			}

			@Override
			protected void onPostExecute(String result) {
				// onFinish is called on the main thread before onSuccess or onFailure, the reverse of
				// HttpUtils_2's order.
				callback.onFinish();
				try {
					if (result == null) {
						callback.onFailure(null);
						return;
					}
					// An XML body is only kept out of the logs; it still goes to Gson, and any
					// exception from parsing or from the callback ends in onFailure(null).
					boolean xml = result.indexOf("<?xml") != -1;
					if (!xml) {
						Log.i("http_data11111111", result.trim());
						FileLog.write(result.trim());
					}
					Gson gson = new Gson();
					if (cls == Products.class) {
						gson = new GsonBuilder()
								.setExclusionStrategies(
										TuanUtils.getGradeExclusionStrategy())
				.create();
					}
					callback.onSuccess(gson.fromJson(result, cls));
				} catch (Exception e) {
					callback.onFailure(null);
				}
			};
		}.execute();
	}

	public static String upload(String url, File[] files,
			Map<String, Object> map) throws Exception {

		List<Part> list = new ArrayList<Part>();
		for (File file : files) {
			// Every file uses the same part name, file, unlike HttpUtils_2, which gives each file
			// a distinct key. The msg part is added after all the files.
			Part part = new FilePart("file", file);
			list.add(part);
		}
		list.add(new StringPart("msg", new Gson().toJson(map), "UTF-8"));
		Part[] parts = new Part[list.size()];
		for (int i = 0; i < parts.length; i++) {
			parts[i] = list.get(i);
		}
		PostMethod filePost = new PostMethod(url);
		filePost.setRequestEntity(new MultipartRequestEntity(parts, filePost
				.getParams()));
		HttpClient client = new HttpClient();
		// Both timeouts are 10 * 60 * 1000 = 600000 ms, or ten minutes, one for connecting and one
		// for waiting on socket data.
		client.getHttpConnectionManager().getParams().setConnectionTimeout(
				10 * 60 * 1000);
		client.getHttpConnectionManager().getParams().setSoTimeout(
				10 * 60 * 1000);
		client.executeMethod(filePost);
		return filePost.getResponseBodyAsString();
	}
}
