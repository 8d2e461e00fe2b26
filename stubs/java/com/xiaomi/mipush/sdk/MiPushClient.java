// Stand-in for the Xiaomi push client (com.xiaomi.mipush.sdk.MiPushClient from the vendor MiPush
// jar, not on Maven Central). There is no push service here: registerPush and subscribe only
// record the registration and the topics in the app's own preferences ("mipush_stub") and log
// through com.xiaomi.mipush.sdk.Logger. getAppId/getAllTopic read the record back (tests).
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MiPushClient {
	private static final String PREFS = "mipush_stub";
	private static final String KEY_APP_ID = "app_id";
	private static final String KEY_APP_KEY = "app_key";
	private static final String KEY_TOPICS = "topics";

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static void registerPush(Context context, String appId, String appKey) {
		prefs(context).edit().putString(KEY_APP_ID, appId).putString(KEY_APP_KEY, appKey).commit();
		Logger.log("registerPush appId=" + appId + " (no push service in this build, registration kept locally)");
	}

	public static void subscribe(Context context, String topic, String category) {
		if (topic == null || topic.length() == 0) {
			Logger.log("subscribe ignored: empty topic");
			return;
		}
		SharedPreferences sp = prefs(context);
		Set<String> topics = new HashSet<String>(sp.getStringSet(KEY_TOPICS, new HashSet<String>()));
		topics.add(topic);
		sp.edit().putStringSet(KEY_TOPICS, topics).commit();
		Logger.log("subscribe topic=" + topic + " category=" + category);
	}

	/** The app id last handed to registerPush, or null when registerPush never ran. */
	public static String getAppId(Context context) {
		return prefs(context).getString(KEY_APP_ID, null);
	}

	/** The topics subscribed so far. */
	public static List<String> getAllTopic(Context context) {
		return new ArrayList<String>(prefs(context).getStringSet(KEY_TOPICS, new HashSet<String>()));
	}
}
