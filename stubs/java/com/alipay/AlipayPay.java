// Stand-in for the app's Alipay wrapper (com.alipay.AlipayPay, built on Alipay's payment SDK,
// which is not in the tree). No payment service exists here, so pay() answers unpaid: it calls
// the listener's onfail(). Only a test's own call to setPaid(true) makes it answer onSuccess().
package com.alipay;

import android.app.Activity;
import android.util.Log;

public class AlipayPay {
	private static final String TAG = "AlipayPay";

	/** Test-only switch; false (unpaid) unless a test sets it. */
	private static boolean sPaid = false;

	public static synchronized void setPaid(boolean paid) {
		sPaid = paid;
	}

	private static synchronized boolean isPaid() {
		return sPaid;
	}

	public interface AlipayListener {
		void onSuccess();

		void onfail();
	}

	private Activity activity;
	private String subject;
	private String body;
	private String price;
	private String outTradeNo;
	private AlipayListener listener;

	public AlipayPay(Activity activity, String subject, String body, String price, String outTradeNo,
			AlipayListener listener) {
		this.activity = activity;
		this.subject = subject;
		this.body = body;
		this.price = price;
		this.outTradeNo = outTradeNo;
		this.listener = listener;
	}

	public void pay() {
		boolean paid = isPaid();
		Log.d(TAG, "pay order=" + outTradeNo + " subject=" + subject + " body=" + body + " price=" + price
				+ " from " + activity.getClass().getSimpleName() + " -> " + (paid ? "paid" : "unpaid"));
		if (listener == null) {
			return;
		}
		if (paid) {
			listener.onSuccess();
		} else {
			listener.onfail();
		}
	}
}
