// Stand-in for the app's WeChat-pay helper (com.norbelia.mall.WXPay, which drove the WeChat
// OpenSDK; neither the SDK nor a WeChat app exists here). pay() answers unpaid: it records the
// attempt in IApp.wxPayState (opened, order number, not paid) and then does what the WeChat result
// screen did: opens PayFailActivity with the order, or, when already on PayFailActivity, tells the
// user the payment failed. Only a test's own call to setPaid(true) makes it answer paid
// (PaySuccessActivity with the order number).
package com.norbelia.mall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.norbelia.mall.bean.Order;
import com.norbelia.mall.ui.PayFailActivity;
import com.norbelia.mall.ui.PaySuccessActivity;

public class WXPay {
	private static final String TAG = "WXPay";

	/** Test-only switch; false (unpaid) unless a test sets it. */
	private static boolean sPaid = false;

	public static synchronized void setPaid(boolean paid) {
		sPaid = paid;
	}

	private static synchronized boolean isPaid() {
		return sPaid;
	}

	private Activity activity;
	private Order order;

	public WXPay(Activity activity, Order order) {
		this.activity = activity;
		this.order = order;
	}

	public void pay() {
		boolean paid = isPaid();
		WXPayState state = IApp.getInstance().wxPayState;
		state.setOpenPay(true);
		state.setOrderNumber(order.getOrderNo());
		state.setPaySuccess(paid);
		Log.d(TAG, "pay order=" + order.getOrderNo() + " total=" + order.getOrderTotalPrice()
				+ " -> " + (paid ? "paid" : "unpaid"));
		if (paid) {
			Bundle bundle = new Bundle();
			bundle.putString("orderNo", order.getOrderNo());
			Intent intent = new Intent(activity, PaySuccessActivity.class);
			intent.putExtras(bundle);
			activity.startActivity(intent);
		} else if (activity instanceof PayFailActivity) {
			Toast.makeText(activity, "微信支付失败", Toast.LENGTH_SHORT).show();
		} else {
			Bundle bundle_fail = new Bundle();
			bundle_fail.putSerializable("order", order);
			Intent intent_fail = new Intent(activity, PayFailActivity.class);
			intent_fail.putExtras(bundle_fail);
			activity.startActivity(intent_fail);
		}
	}
}
