// Stand-in for the Baidu push SDK entry point (com.baidu.android.pushservice.PushManager from the
// vendor jar + native libraries, not on Maven Central). There is no push service here: startWork
// records the login type and api key it was handed (readable through getApiKey/getLoginType) and
// logs the call.
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

public class PushManager {
	private static final String TAG = "BaiduPush";

	private static String sApiKey;
	private static int sLoginType = -1;

	public static synchronized void startWork(Context context, int loginType, String apiKey) {
		sLoginType = loginType;
		sApiKey = apiKey;
		Log.d(TAG, "startWork loginType=" + loginType + " apiKey=" + apiKey
				+ " (no push service in this build)");
	}

	/** The api key last handed to startWork, or null when it never ran. */
	public static synchronized String getApiKey() {
		return sApiKey;
	}

	/** The login type last handed to startWork, or -1 when it never ran. */
	public static synchronized int getLoginType() {
		return sLoginType;
	}
}
