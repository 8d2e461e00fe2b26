/*
 * Fetches feature and payment switches from the server in two asynchronous GET requests and stores
 * the answers in shared preferences. The two-argument constructor starts both: the system-switch
 * request opens the "SystemSwitch" preferences and keeps its editor in a field, and the pay-list
 * callback later stages its entries through that same editor. Selected switch values are also
 * copied into IApp's application-wide preferences. When the system request finishes, the context
 * is cast to WelcomeActivity to build its bottom bar, so the context passed in must be that
 * activity.
 */
package com.norbelia.mall;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.norbelia.mall.manager.HttpManager;
import com.norbelia.mall.net.AsyncHttpClient;
import com.norbelia.mall.net.JsonHttpResponseHandler;
import com.norbelia.mall.net.RequestParams;
import com.norbelia.mall.ui.WelcomeActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FromNetWork {
	private String TAG = "FromNetWork";
	private Context context;
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	private int count;
	private String systemSwitchName;
	private String systemSwitchIsOpen;
	private String systemOpen;
	private List<String> listName;
	private String paySwitchName;

	/**
	 * Leaves context and editor unset, and both fetch methods depend on them, so only the
	 * two-argument constructor prepares an instance for fetching.
	 */
	public FromNetWork() {

	}

	public FromNetWork(Context context, int count) {
		this.context = context;
		this.count = count;
		// Must run before the pay fetch below, because it assigns the editor field that the pay
		// callback writes through.
		getSystemSwitchProcessLogic();
		getPaySwitchProcessLogic();

	}

	/**
	 * 功能：从服务器开关写入到本地，控制界面功能
	 */

	public void getSystemSwitchProcessLogic() {
		// The editor is created once and kept in a field; nothing staged in it reaches storage
		// until one of the two callbacks calls commit.
		sharedPreferences = context.getSharedPreferences("SystemSwitch",
				Context.MODE_APPEND);
		editor = sharedPreferences.edit();

		RequestParams requestParams = HttpManager.gdSystemOpen();

		// A fresh client is built for each request rather than reusing IApp's pooled client.
		AsyncHttpClient client = new AsyncHttpClient();
		String URL = "https://api.mall.example/"
				+ HttpManager.UrlType.gdSystemOpen.toString();
		client.get(URL, requestParams, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);

				// optString returns an empty string when the "System" key is absent, so the value
				// is always a string before parsing.
				String str = response.optString("System");

				Log.i("str========", str);
				try {
					JSONArray jsonArray = NBSJSONArrayInstrumentation
							.init(str);
					// Each entry is an object with ItemName and IsOpen; after the loop, the two
					// fields hold only the last entry's values.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jo = jsonArray.getJSONObject(i);
						systemSwitchName = jo.optString("ItemName");
						systemSwitchIsOpen = jo.optString("IsOpen");
						
						// These name checks are independent of the entry's position: a matching
						// entry has its IsOpen string saved under the same key in IApp's
						// "tiantian" preferences, and each saveValue call commits at once.
						if ("freeMianMo".equals(systemSwitchName)) {
							IApp.getInstance().saveValue("freeMianMo",
									systemSwitchIsOpen);
						}
						
						if ("isShowGetgist".equals(systemSwitchName)) {
							IApp.getInstance().saveValue("isShowGetgist",
									systemSwitchIsOpen);
						}
						if ("yingyongbao".equals(systemSwitchName)) {
							IApp.getInstance().saveValue("yingyongbao",
									systemSwitchIsOpen);
						}
						if ("isshortcutmenu".equals(systemSwitchName)) {
							IApp.getInstance().saveValue("isshortcutmenu",
									systemSwitchIsOpen);
						}
						if ("isyyyopen".equals(systemSwitchName)) {
							IApp.getInstance().saveValue("isyyyopen",
									systemSwitchIsOpen);
						}

						if ("fenxiang".equals(systemSwitchName)) {
							IApp.getInstance().saveValue("fenxiang",
									systemSwitchIsOpen);
						}
						
						if("iszhifubao".equals(systemSwitchName)){
							IApp.getInstance().saveValue("iszhifubao", systemSwitchIsOpen);
						}
						if("isqq".equals(systemSwitchName)){
							IApp.getInstance().saveValue("isqq", systemSwitchIsOpen);
						}
						if("isweixin".equals(systemSwitchName)){
							IApp.getInstance().saveValue("isweixin", systemSwitchIsOpen);
						}
						if("isweibo".equals(systemSwitchName)){
							IApp.getInstance().saveValue("isweibo", systemSwitchIsOpen);
						}

						// Separately, the raw name and flag are stored under index-suffixed keys
						// for positions 0 to 4, 11 and 12 only; for example, the entry at index 3
						// becomes systemSwitchName3 and systemSwitchIsOpen3, while entries at
						// indexes 5 to 10 or above 12 get no keys here.
						switch (i) {
						case 0:
							editor.putString("systemSwitchName0",
									systemSwitchName);
							editor.putString("systemSwitchIsOpen0",
									systemSwitchIsOpen);
							break;
						case 1:
							editor.putString("systemSwitchName1",
									systemSwitchName);
							editor.putString("systemSwitchIsOpen1",
									systemSwitchIsOpen);
							break;
						case 2:
							editor.putString("systemSwitchName2",
									systemSwitchName);
							editor.putString("systemSwitchIsOpen2",
									systemSwitchIsOpen);
							break;
						case 3:
							editor.putString("systemSwitchName3",
									systemSwitchName);
							editor.putString("systemSwitchIsOpen3",
									systemSwitchIsOpen);
							break;
						case 4:
							editor.putString("systemSwitchName4",
									systemSwitchName);
							editor.putString("systemSwitchIsOpen4",
									systemSwitchIsOpen);
							break;
						case 11:
							editor.putString("systemSwitchName11",
									systemSwitchName);
							editor.putString("systemSwitchIsOpen11",
									systemSwitchIsOpen);
							break;
						case 12:
							editor.putString("systemSwitchName12",
									systemSwitchName);
							editor.putString("systemSwitchIsOpen12",
									systemSwitchIsOpen);
							break;
						}
					}
					// Commits everything pending in the shared editor, including any pay entries
					// that were staged before this callback ran.
					editor.commit();

				} catch (JSONException e) {
					// Entries staged before the exception stay pending in the editor until a later
					// commit on it.
					e.printStackTrace();
				}
			}

			// The cast throws ClassCastException if the context passed to the constructor is any
			// other type.
			@Override
			public void onFinish() {
				((WelcomeActivity) context).getBottomBar();
				super.onFinish();
			}

		});

	}

	public List<String> getSystemSwitchName() {
		return listName;
	}

	/**
	 * 功能：获得支付方式
	 */
	public String getPaySwitchProcessLogic() {

		RequestParams requestParams = HttpManager.getPayList();

		AsyncHttpClient client = new AsyncHttpClient();
		String URL = "https://api.mall.example/" + HttpManager.UrlType.getPayList.toString();
		// Precondition: the editor field must already be set by getSystemSwitchProcessLogic, or
		// the callback's putString calls fail.
		client.get(URL, requestParams, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				String str = response.optString("PayList");
				try {
					JSONArray jsonArray = NBSJSONArrayInstrumentation
							.init(str);
					// Pay entries are staged only for indexes 0 to 2 and committed after the loop,
					// whether or not the system switch answer has already committed the editor.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jo = jsonArray.getJSONObject(i);
						// paySwitchName keeps the last entry's name once the loop ends.
						paySwitchName = jo.optString("PayName");
						String paySwitchIsOpen = jo.optString("IsOpen");
						switch (i) {
						case 0:
							editor.putString("paySwitchName0", paySwitchName);
							editor.putString("paySwitchIsOpen0", paySwitchIsOpen);
							break;
						case 1:
							editor.putString("paySwitchName1", paySwitchName);
							editor.putString("paySwitchIsOpen1", paySwitchIsOpen);
							break;
						case 2:
							editor.putString("paySwitchName2", paySwitchName);
							editor.putString("paySwitchIsOpen2", paySwitchIsOpen);
							break;
						}
					}
					editor.commit();

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
		// The value is read before the request's callback can run, so it is the name stored by an
		// earlier response, or null if none has arrived yet.
		return paySwitchName;
	}

}
