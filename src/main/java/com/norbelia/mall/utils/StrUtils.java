/*
 * Tests strings (blank, mobile numbers, versions) and collects the app and device details the
 * welcome screen stores: version name, channel, system version, model and a device identifier. The
 * identifier falls back from IMEI to ANDROID_ID to a random value kept in the "tiantian"
 * preferences, so a device without the first two still reports the same value on later calls.
 */
package com.norbelia.mall.utils;

import java.util.UUID;
import java.util.regex.Pattern;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 字符串与设备信息工具
 */
public class StrUtils {

	public static boolean isEmpty(String str) {
		// null, "  " and " NULL " all count as empty.
		return str == null || str.trim().length() == 0
				|| "null".equalsIgnoreCase(str.trim());
	}

	/** 中国大陆手机号：11 位，1 开头，第二位 3-9 */
	public static boolean isMobile(String mobile) {
		if (mobile == null)
			return false;
		// "13900000006" matches; "12900000006" and 10-digit numbers do not.
		return Pattern.matches("^1[3-9]\\d{9}$", mobile);
	}

	/**
	 * 版本号转成整数以便比较："1.2.3" -> 123；不是数字和点组成的版本号返回 -1
	 */
	public static int versionToInt(String version) {
		if (isEmpty(version))
			return -1;
		String v = version.trim();
		// "v2.0.1" → "2.0.1" → "201" → 201; "2.0-beta" fails the pattern and gives -1.
		if (v.startsWith("v") || v.startsWith("V"))
			v = v.substring(1);
		if (!v.matches("\\d+(\\.\\d+)*"))
			return -1;
		try {
			// parseInt can still fail on digit runs beyond int range, which also gives -1.
			return Integer.parseInt(v.replace(".", ""));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * 签名附加串；服务端不校验签名，为空串。
	 */
	public static String getCode() {
		return "";
	}

	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/** 渠道号：清单 meta-data UMENG_CHANNEL */
	public static String getChannelCode(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				Object channel = info.metaData.get("UMENG_CHANNEL");
				// The meta-data value may be a number, so toString covers non-string values.
				if (channel != null)
					return channel.toString();
			}
		} catch (Exception e) {
			LogUtil.i("getChannelCode:" + e);
		}
		return "";
	}

	public static String getImei(Context context) {
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null)
				imei = tm.getDeviceId();
		} catch (Exception e) {
			LogUtil.i("getImei:" + e);
		}
		// No telephony service, a refused read or an empty id all fall back to getUdid.
		if (isEmpty(imei))
			imei = getUdid(context);
		return imei;
	}

	/** 设备唯一标识：ANDROID_ID，取不到时生成一个随机标识并保存 */
	public static String getUdid(Context context) {
		String udid = null;
		try {
			udid = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			LogUtil.i("getUdid:" + e);
		}
		if (isEmpty(udid)) {
			SharedPreferences sp = context.getSharedPreferences("tiantian",
					Context.MODE_PRIVATE);
			udid = sp.getString("udid", null);
			if (isEmpty(udid)) {
				// 32 hex characters; commit writes synchronously, so later calls in the same run
				// read the value back.
				udid = UUID.randomUUID().toString().replace("-", "");
				sp.edit().putString("udid", udid).commit();
			}
		}
		return udid;
	}

	public static String getSystemVersionName() {
		return Build.VERSION.RELEASE;
	}

	public static String getPhoneModel() {
		return Build.MODEL;
	}
}
