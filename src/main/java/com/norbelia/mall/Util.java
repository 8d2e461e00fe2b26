/*
 * Shared helpers for guarding against rapid repeat taps and testing strings for characters in the
 * range U+4E00 to U+9FA5.
 */
package com.norbelia.mall;

import java.util.regex.Pattern;

/**
 * 通用判断
 */
public class Util {

	private static long lastClickTime;

	/** 距上次点击不到 ms 毫秒返回 true（防止重复点击） */
	public static synchronized boolean isfast(int ms) {
		long time = System.currentTimeMillis();
		// Example: last accepted tap at 1000, now 1300, ms 500 gives 300 < 500, so it returns true
		// and keeps 1000. Only a call that returns false moves lastClickTime forward.
		if (time - lastClickTime < ms) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/** 全部是汉字 */
	public static boolean isChUnicode(String str) {
		// Needs at least one character, so an empty string gives false.
		return str != null && Pattern.matches("^[\\u4e00-\\u9fa5]+$", str);
	}

	/** 含有汉字 */
	public static boolean isHaveChUnicode(String str) {
		return str != null && Pattern.compile("[\\u4e00-\\u9fa5]").matcher(str).find();
	}
}
