/*
 * Formats and parses times as "yyyy-MM-dd HH:mm:ss" in the device's time zone.
 */
package com.norbelia.mall.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具
 */
public class DateUtil {

	private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

	/** 1970-01-01 00:00:00（本地时区）的毫秒值 */
	public static long get1970Millis() {
		return parseDate("1970-01-01 00:00:00");
	}

	/** 当前时间，用作列表刷新时间 */
	public static String getNowTime() {
		// A new SimpleDateFormat per call means no formatter instance is shared between threads.
		return new SimpleDateFormat(PATTERN, Locale.CHINA).format(new Date());
	}

	/** "yyyy-MM-dd HH:mm:ss"（或用 / 分隔日期）转毫秒；解析失败返回 0 */
	public static long parseDate(String date) {
		if (StrUtils.isEmpty(date))
			return 0;
		try {
			// Slashes become dashes, so "yyyy/MM/dd HH:mm:ss" input parses too; input that
			// StrUtils.isEmpty calls empty, including "null", returned 0 above.
			return new SimpleDateFormat(PATTERN, Locale.CHINA).parse(
					date.trim().replace('/', '-')).getTime();
		} catch (ParseException e) {
			LogUtil.i("parseDate:" + date + " " + e);
			return 0;
		}
	}
}
