/*
 * Lets the user pay again for an order after a failed payment, by Alipay, WeChat, QQ or cash on
 * delivery. initView takes the order from the intent extras, asks the server for a fresh copy of
 * it, and checks the radio button of the payment method stored on IApp. Clicking a row stores a
 * new method there, and the pay button dispatches on it: Alipay and a change to cash on delivery
 * lead to PaySuccessActivity, WeChat goes through WXPay, and QQ runs on a worker thread that
 * reports back through handler. onResume closes the page once a QQ payment result of "0" has been
 * recorded.
 */
package com.norbelia.mall.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alipay.AlipayPay;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.renrovel.apptrack.AppTrack_2011;
import com.tenpay.paybyqq.Tenpay;
import com.norbelia.mall.IApp;
import com.norbelia.mall.R;
import com.norbelia.mall.WXPay;
import com.norbelia.mall.bean.Order;
import com.norbelia.mall.manager.HttpManager;
import com.norbelia.mall.net.RequestParams;
import com.norbelia.mall.utils.IToast;
import com.norbelia.mall.utils.JSONUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public class PayFailActivity extends BaseActivity {
	/**
	 * Starts as the copy passed in the extras and is replaced by the server copy when
	 * getUserOrderInfo returns; every payment path reads its number and total from here.
	 */
	private Order order;
	private String orderNo;
	private TextView payatonceButton;
	private LinearLayout pay_alipay, pay_weixin, pay_qq,pay_huodao_fail;
	private RadioButton pay_alipay_check, pay_weixin_check, pay_qq_check,pay_huodao_check_fail;
	private String paySwitchIsOpen0;// 支付宝维护开关0为关闭，1为开启
	/**
	 * Dialog for the QQ payment hand-off, created by handler message 1 and dismissed in onStop.
	 */
	private ProgressDialog mReadingProgress;

	@Override
	protected int getContentView() {
		AppTrack_2011.countView("支付失败");
		return R.layout.pay_fail;
	}

	@Override
	protected void setHeader() {
		txt_title.setText("支付失败");
	}

	@Override
	protected void initView() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			order = (Order) bundle.getSerializable("order");
			orderNo=order.getOrderNo();
			// The order info request goes out before the views are looked up; its reply is handled
			// in requestOnSuccess.
			RequestParams params=HttpManager.getUserOrderInfo(IApp.getInstance().getToken(), orderNo);
			requestServer(HttpManager.UrlType.getUserOrderInfo, params);
		}
		payatonceButton = (TextView) findViewById(R.id.button_payResult_payatonce);
		pay_alipay = (LinearLayout) findViewById(R.id.pay_alipay_fail);
		pay_qq_check = (RadioButton) findViewById(R.id.pay_qq_check_fail);
		pay_qq = (LinearLayout) findViewById(R.id.pay_qq);
		pay_weixin = (LinearLayout) findViewById(R.id.pay_weixin_fail);
		pay_alipay_check = (RadioButton) findViewById(R.id.pay_alipay_check_fail);
		pay_weixin_check = (RadioButton) findViewById(R.id.pay_weixin_check_fail);
		pay_huodao_check_fail = (RadioButton) findViewById(R.id.pay_huodao_check_fail);
		pay_huodao_fail = (LinearLayout) findViewById(R.id.pay_huodao_fail);
		// 支付宝维护开关0为关闭，1为开启
		SharedPreferences settings = getSharedPreferences("SystemSwitch", 0);
		// Defaults to an empty string; only the exact value "0" blocks Alipay in onClick, so a
		// missing key leaves it allowed.
		paySwitchIsOpen0 = settings.getString("paySwitchIsOpen0", "");
		// Method codes match the rows in onClick: 1 Alipay, 0 WeChat, 2 QQ, 3 cash on delivery.
		// Any other value leaves the radio buttons as the layout inflates them.
		if (IApp.getInstance().paymethod == 1) {
			pay_alipay_check.setChecked(true);
			pay_weixin_check.setChecked(false);
			pay_qq_check.setChecked(false);
			pay_huodao_check_fail.setChecked(false);
		} else if (IApp.getInstance().paymethod == 0) {
			pay_alipay_check.setChecked(false);
			pay_weixin_check.setChecked(true);
			pay_qq_check.setChecked(false);
			pay_huodao_check_fail.setChecked(false);
		} else if (IApp.getInstance().paymethod == 2) {
			pay_alipay_check.setChecked(false);
			pay_weixin_check.setChecked(false);
			pay_qq_check.setChecked(true);
			pay_huodao_check_fail.setChecked(false);
		}else if (IApp.getInstance().paymethod == 3) {
			pay_alipay_check.setChecked(false);
			pay_weixin_check.setChecked(false);
			pay_qq_check.setChecked(false);
			pay_huodao_check_fail.setChecked(true);
		}
	}

	@Override
	protected void setListeners() {
		payatonceButton.setOnClickListener(this);
		pay_alipay.setOnClickListener(this);
		pay_weixin.setOnClickListener(this);
		pay_qq.setOnClickListener(this);
		pay_huodao_fail.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		Main.getInstance().getPartnerConfigInfo();
	}

	@Override
	protected void requestOnStart(HttpManager.UrlType tag) {
		showProgressDialog("");
	}

	@Override
	protected void requestOnFinish(HttpManager.UrlType tag) {
		closeProgressDialog();
	}

	@Override
	protected void requestOnFailure(Throwable error, String content, HttpManager.UrlType tag) {
		closeProgressDialog();
	}

	@Override
	protected void requestOnSuccess(int statusCode, JSONObject response, HttpManager.UrlType tag) {
		if(tag==HttpManager.UrlType.getUserOrderInfo){
			// The server copy under OrderInfo replaces the one from the extras, so the post type
			// check and later payments use current data.
			order=(Order) JSONUtil.getObject(response, "OrderInfo", Order.class);
			//验证为货到付款则隐藏货到付款按钮
			if(order.getPostType()==2){
			 pay_huodao_fail.setVisibility(View.GONE);	
			}
			
		}
		if(tag==HttpManager.UrlType.order_payType){
			// A local copy of the order number, read from the current order, is passed on to the
			// success page.
			String orderNo=order.getOrderNo();
			// 跳转到支付成功的页面
			Bundle bundle = new Bundle();
			bundle.putString("orderNo", orderNo);
			Intent intent_s = new Intent(PayFailActivity.this, PaySuccessActivity.class);
			intent_s.putExtras(bundle);
			startActivity(intent_s);
			// Finishing removes this page, so going back from the success page skips it.
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pay_qq:
			// Each row stores its code on the IApp instance as well as checking its own button, so
			// initView restores the same choice on a later visit.
			IApp.getInstance().paymethod = 2;
			pay_alipay_check.setChecked(false);
			pay_weixin_check.setChecked(false);
			pay_qq_check.setChecked(true);
			pay_huodao_check_fail.setChecked(false);
			break;
		case R.id.pay_alipay_fail:
			IApp.getInstance().paymethod = 1;
			pay_alipay_check.setChecked(true);
			pay_weixin_check.setChecked(false);
			pay_qq_check.setChecked(false);
			pay_huodao_check_fail.setChecked(false);
			break;
		case R.id.pay_weixin_fail:
			IApp.getInstance().paymethod = 0;
			pay_alipay_check.setChecked(false);
			pay_weixin_check.setChecked(true);
			pay_qq_check.setChecked(false);
			pay_huodao_check_fail.setChecked(false);
			break;
		case R.id.pay_huodao_fail:
			IApp.getInstance().paymethod=3;
			pay_alipay_check.setChecked(false);
			pay_weixin_check.setChecked(false);
			pay_qq_check.setChecked(false);
			pay_huodao_check_fail.setChecked(true);
			break;
		case R.id.button_payResult_payatonce:
			if (IApp.getInstance().paymethod == 1) {// 使用支付宝支付
				// 验证支付宝是否维护
				if ("0".equals(paySwitchIsOpen0)) {
					IToast.makeText("支付宝维护中，请使用其他支付方式");
				} else {
					// The total is rounded to two places half-up, but the string passed on comes
					// from the double, so 25.5 is sent as "25.5" and 10 as "10.0".
					double total = order.getOrderTotalPrice();
					BigDecimal b = new BigDecimal(total);
					double mytotal = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
					alipay("天天网", mytotal + "", order.getOrderNo());
				}
			} else if (IApp.getInstance().paymethod == 0) {
				
				//使用微信支付，传递订单
				WXPay wxPay = new WXPay(PayFailActivity.this,order);
				wxPay.pay();
			} else if (IApp.getInstance().paymethod == 2) {
				QQPay(order.getOrderNo());
			}else if (IApp.getInstance().paymethod == 3) {
				changeToCashOnDelivery();
			}
			break;
		default:
			break;
		}
	}
	private void changeToCashOnDelivery(){
		// The reply is handled in the order_payType branch of requestOnSuccess, which opens the
		// success page and closes this one.
		RequestParams params=HttpManager.order_payType(IApp.getInstance().getUserid(), order.getOrderNo(), "1");
		requestServer(HttpManager.UrlType.order_payType, params);
	}
	public void QQPay(final String orderNo) {
		// Android does not allow network calls on the main thread, so the token fetch runs here
		// and all UI work is sent to handler.
		Thread t = new Thread() {
			@Override
			public void run() {
				String myurl = "https://shoptest.mall.example/topay/payment/ShouQQ/ShouQQRequest.aspx?orderid=" + orderNo;
				URL url;
				try {
					url = new URL(myurl);
					try {
						// The connection is wrapped by NBSInstrumentation before use; the reply
						// body is the QQ payment token.
						HttpURLConnection conn = (HttpURLConnection) NBSInstrumentation.openConnection(url
								.openConnection());
						conn.connect();
						InputStream is = conn.getInputStream();
						BufferedReader br = new BufferedReader(new InputStreamReader(is));
						StringBuffer sb = new StringBuffer();
						String line = null;
						// readLine drops line breaks, so a reply of several lines becomes one
						// token with its lines joined.
						while ((line = br.readLine()) != null) {
							sb.append(line);
						}
						String qqPayTokenID = sb.toString();
						Log.i("QQ支付——订单token======================", "length " + qqPayTokenID.length());
						// Installed and supported QQ starts the payment and sends message 1; a
						// version starting "4.2" on SDK below 12 sends 2 and stops; no QQ sends 3.
						// An IOException is only printed, so no message reaches the user.
						if (Tenpay.checkMobileQQ(PayFailActivity.this)) { // 判断是否安装手机QQ并且版本根本支持
							String qqVersion = Tenpay.getMobileQQVersion(PayFailActivity.this);
							if (null != qqVersion && qqVersion.startsWith("4.2") && android.os.Build.VERSION.SDK_INT < 12) {
								// 版本不支持
								Message msg = Message.obtain();
								msg.what = 2;
								handler.sendMessage(msg);
								return;
							}
							Tenpay.startQQPay(PayFailActivity.this, qqPayTokenID);
							Message msg = Message.obtain();
							msg.what = 1;
							handler.sendMessage(msg);
						}
						else {
							Message msg = Message.obtain();
							msg.what = 3;
							handler.sendMessage(msg);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}

				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		};

		t.start();

	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch
	 * views and show dialogs.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				showQQProgressDialog("正在奋力加载中...");
				break;
			case 2:
				IToast.makeText("很抱歉，当前手机QQ版本在此Android版本上不支持支付调用。");
				break;
			case 3:
				IToast.makeText("很抱歉，当前手机未安装QQ或版本不支持。");
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	public void showQQProgressDialog(String message) {
		// A new dialog is made only when none is showing, so a repeated message 1 does not stack
		// dialogs.
		if (null == mReadingProgress || !mReadingProgress.isShowing()) {
			mReadingProgress = new ProgressDialog(PayFailActivity.this);
			if (null != mReadingProgress) {
				mReadingProgress.setMessage(message);
				mReadingProgress.setIndeterminate(true);
				mReadingProgress.setCancelable(true);
				mReadingProgress.show();
			}
		}
	}

	public void dismissProgressDialog() {
		if (null != mReadingProgress) {
			mReadingProgress.dismiss();
		}
	}

	/**
	 * Alipay pay
	 * 
	 * @param body
	 * @param total
	 * @param out_trade_no
	 */
	private void alipay(String body, String total, final String out_trade_no) {
		// The subject text includes the order number, which is also the trade number. On success
		// an event is recorded and the success page opened; unlike the cash-on-delivery path, this
		// page is not finished.
		AlipayPay alipayPay = new AlipayPay(PayFailActivity.this, "天天网订单-订单编号：" + out_trade_no, body, total,
				out_trade_no, new AlipayPay.AlipayListener() {

					@Override
					public void onfail() {

					}

					@Override
					public void onSuccess() {
						MobclickAgent.onEvent(PayFailActivity.this, "payByZfb");
						Bundle bundle = new Bundle();
						bundle.putString("orderNo", out_trade_no);
						Intent intent = new Intent(PayFailActivity.this, PaySuccessActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);

					}
				});
		alipayPay.pay();
	}
	@Override
	public void onResume() {
		String QQPayResult = IApp.getInstance().getQQPayResult();
		// "0" marks a finished QQ payment; the result is then set back to null so a stale value
		// cannot close the page on a later resume.
		if(QQPayResult != null && "0".equals(QQPayResult)){ //QQ支付成功
			this.finish(); //关闭支付页面
		}
		IApp.getInstance().setQQPayResult(null);
		MobclickAgent.onPageStart("订单支付失败"); // 统计页面
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("订单支付失败");
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onStop() {
		// Dismissing here keeps the QQ dialog from staying up after the page is no longer visible.
		dismissProgressDialog();
		super.onStop();
	}
	 
}
