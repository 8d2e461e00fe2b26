// Stand-in for the QQ-wallet payment SDK (com.tenpay.paybyqq.Tenpay, vendor jar, not on Maven
// Central). checkMobileQQ/getMobileQQVersion look up the Mobile QQ package through the
// PackageManager (not installed here, so false/null unless a test installs it). startQQPay pays
// nothing: it records the token it was handed (getLastTokenId, for tests) and answers the way
// Mobile QQ does after a payment, through the app's QQ-wallet callback URI
// (qwalletnorbeliamall://...?response=<json>, the manifest's intent filter): unpaid (ret -1)
// unless a test's own call to setPaid(true) makes it answer paid (ret 0).
package com.tenpay.paybyqq;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.net.URLEncoder;

public class Tenpay {
	private static final String TAG = "Tenpay";
	/** Package name of Mobile QQ, the app that would carry out the payment. */
	public static final String MOBILE_QQ_PACKAGE = "com.tencent.mobileqq";
	/** The app's registered QQ-wallet callback scheme (AndroidManifest, QQPayResultActivity). */
	public static final String CALLBACK_SCHEME = "qwalletnorbeliamall";

	private static String sLastTokenId;

	/** Test-only switch; false (unpaid) unless a test sets it. */
	private static boolean sPaid = false;

	public static synchronized void setPaid(boolean paid) {
		sPaid = paid;
	}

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
		final boolean paid = sPaid;
		Log.d(TAG, "startQQPay token length=" + (tokenId == null ? 0 : tokenId.length()) + " -> "
				+ (paid ? "paid" : "unpaid"));
		String response = "{\"ret\":" + (paid ? 0 : -1) + ",\"retmsg\":\"" + (paid ? "支付成功" : "支付未完成")
				+ "\",\"data\":{\"data\":\"" + (tokenId == null ? "" : tokenId) + "\"}}";
		final Intent back;
		try {
			back = new Intent(Intent.ACTION_VIEW, Uri.parse(CALLBACK_SCHEME + "://qwallet/pay?response="
					+ URLEncoder.encode(response, "UTF-8")));
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		back.setPackage(context.getPackageName());
		back.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		final Context app = context.getApplicationContext();
		// Mobile QQ answers later, on its own; the callback is started from the main thread
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				app.startActivity(back);
			}
		});
	}

	/** The token last handed to startQQPay, or null. */
	public static synchronized String getLastTokenId() {
		return sLastTokenId;
	}
}
