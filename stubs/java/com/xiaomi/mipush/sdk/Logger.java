// Stand-in for the Xiaomi push SDK's logger switch (com.xiaomi.mipush.sdk.Logger from the vendor
// MiPush jar, not on Maven Central). setLogger keeps the app's LoggerInterface; the stand-in
// MiPushClient sends its log lines through it. Lines written before a logger is set go to logcat.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.util.Log;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {
	static final String TAG = "MiPush";

	private static LoggerInterface sLogger;

	public static synchronized void setLogger(Context context, LoggerInterface logger) {
		sLogger = logger;
		if (logger != null) {
			logger.setTag(TAG);
		}
	}

	static void log(String content) {
		LoggerInterface logger;
		synchronized (Logger.class) {
			logger = sLogger;
		}
		if (logger != null) {
			logger.log(content);
		} else {
			Log.d(TAG, content);
		}
	}

	static void log(String content, Throwable t) {
		LoggerInterface logger;
		synchronized (Logger.class) {
			logger = sLogger;
		}
		if (logger != null) {
			logger.log(content, t);
		} else {
			Log.d(TAG, content, t);
		}
	}
}
