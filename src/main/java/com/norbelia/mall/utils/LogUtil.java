/*
 * Writes info-level lines under the tag "tiantian"; a null message is logged as "null".
 */
package com.norbelia.mall.utils;

import android.util.Log;

/**
 * 日志输出
 */
public class LogUtil {

	private static final String TAG = "tiantian";

	public static void i(String msg) {
		Log.i(TAG, msg == null ? "null" : msg);
	}
}
