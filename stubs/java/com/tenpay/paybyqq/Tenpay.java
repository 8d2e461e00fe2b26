// Stand-in for the QQ-wallet payment SDK (com.tenpay.paybyqq.Tenpay, vendor jar, not on Maven
// Central). checkMobileQQ/getMobileQQVersion look up the Mobile QQ package through the
// PackageManager (not installed here, so false/null unless a test installs it). startQQPay pays
// nothing: it only records the token it was handed (getLastTokenId, for tests) and logs.
package com.tenpay.paybyqq;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class Tenpay {
	private static final String TAG = "Tenpay";
	/** Package name of Mobile QQ, the app that would carry out the payment. */
	public static final String MOBILE_QQ_PACKAGE = "com.tencent.mobileqq";

	private static String sLastTokenId;

	private static PackageInfo mobileQQ(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(MOBILE_QQ_PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static boolean checkMobileQQ(Context context) {
		return mobileQQ(context) != null;
	}

	public static String getMobileQQVersion(Context context) {
		PackageInfo info = mobileQQ(context);
		return info == null ? null : info.versionName;
	}

	public static synchronized void startQQPay(Context context, String tokenId) {
		sLastTokenId = tokenId;
		Log.d(TAG, "startQQPay token length=" + (tokenId == null ? 0 : tokenId.length())
				+ " (no QQ wallet in this build, nothing paid)");
	}

	/** The token last handed to startQQPay, or null. */
	public static synchronized String getLastTokenId() {
		return sLastTokenId;
	}
}
