/*
 * Binds a phone number to the user passed in the "user" extra. Pressing get-code sends an SMS
 * request and starts a 60-second countdown. A Timer thread decrements the counter and posts to
 * TimerHandler, which redraws the button. When the server returns the code, it is saved in the
 * "code" preferences as a key whose value is the time it arrived. Confirming looks the entered
 * code up there, rejects missing or older-than-five-minute entries, then calls bindMobile, then
 * ShoppingCartOther_phoneToUserId, and finishes with result 100 when that call succeeds.
 */
package com.norbelia.mall.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrovel.apptrack.AppTrack_2011;
import com.norbelia.mall.IApp;
import com.norbelia.mall.R;
import com.norbelia.mall.bean.UserInfo;
import com.norbelia.mall.manager.HttpManager;
import com.norbelia.mall.net.RequestParams;
import com.norbelia.mall.utils.DateUtil;
import com.norbelia.mall.utils.IToast;
import com.norbelia.mall.utils.JSONUtil;
import com.norbelia.mall.utils.LogUtil;
import com.norbelia.mall.utils.StrUtils;
import com.umeng.analytics.MobclickAgent;

import java.net.ConnectException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 绑定手机
 */
public class BindPhoneActivity extends BaseActivity {
	public ImageView ibtn_header_left;
	private TextView ibtn_header_right;
	private EditText et_register_phone;
	private TextView et_register_getcode;
	private EditText et_register_code;
	private Button et_register_login;
	private UserInfo userInfo; // 用户信息
	private Timer timer;
	private TimerHandler timerHandler;
	/**
	 * Written on the Timer thread by MyTimerTask and read by TimerHandler when each tick message
	 * is handled.
	 */
	private long countdownSeconds; // 倒计时读秒
	/**
	 * The "code" preferences file, keyed by the verification code text, with the arrival time in
	 * milliseconds as the value.
	 */
	private SharedPreferences sp; // 共享对象

	@Override
	protected void setHeader() {
		txt_title.setText("绑定手机");
	}

	@Override
	protected int getContentView() {
		// The view is counted here, so it is counted whenever the base class asks for the layout.
		AppTrack_2011.countView("绑定手机");//页面访问统计
		return R.layout.bind_phone;
	}

	@Override
	protected void initView() {
		ibtn_header_left = (ImageView) findViewById(R.id.ibtn_header_left);
		ibtn_header_right = (TextView) findViewById(R.id.ibtn_header_right);
		ibtn_header_right.setText("跳过");
		// The skip action is shown only when the app-wide flag allows it.
		if (IApp.getInstance().isShowBindSkip()) {
			ibtn_header_right.setVisibility(View.VISIBLE);
		} else {
			ibtn_header_right.setVisibility(View.GONE);
		}
		sp = getSharedPreferences("code", MODE_PRIVATE); // 短信验证码保存
		et_register_phone = (EditText) findViewById(R.id.et_register_phone);
		et_register_getcode = (TextView) findViewById(R.id.et_register_getcode);
		et_register_code = (EditText) findViewById(R.id.et_register_code);
		et_register_login = (Button) findViewById(R.id.et_register_login);
		iv_codebottom_line = (ImageView) findViewById(R.id.iv_codebottom_line);
	}

	@Override
	protected void setListeners() {
		ibtn_header_left.setOnClickListener(this);
		ibtn_header_right.setOnClickListener(this);
		et_register_login.setOnClickListener(this);
		et_register_getcode.setOnClickListener(this);
		// A no-argument Handler binds to the looper of the thread calling setListeners, so
		// handleMessage runs there and not on the Timer thread.
		timerHandler = new TimerHandler();
		et_register_phone.setOnFocusChangeListener(focusChangeListener);
		et_register_code.setOnFocusChangeListener(focusChangeListener);
	}

	@Override
	protected void processLogic() {
		// If there are no extras, userInfo stays null, and back, skip and bind then do not touch
		// the token.
		Bundle extras = this.getIntent().getExtras();
		if (extras != null)
			userInfo = (UserInfo) extras.getSerializable("user");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_header_left: // 返回
			// Leaving by back still stores the token and user id and reports result 100 "success",
			// even if no number was bound.
			if (userInfo != null) {
				IApp.getInstance().saveToken(userInfo.getToken());
				IApp.getInstance().saveUserid(userInfo.getId());
			}
			Intent intent = new Intent("refresh.cart");
			sendBroadcast(intent);
			intent = new Intent("refresh.mytiantian");
			sendBroadcast(intent);
			Intent intentVer = new Intent();
			intentVer.putExtra("result", "success");
			setResult(100, intentVer);
			finish();
			break;
		case R.id.ibtn_header_right: // 跳过
			// Skipping finishes only after ShoppingCartOther_phoneToUserId returns code 0.
			// Otherwise the screen stays open.
			if (userInfo != null) {
				IApp.getInstance().saveToken(userInfo.getToken());
				IApp.getInstance().saveUserid(userInfo.getId());
				intent = new Intent("refresh.cart");
				sendBroadcast(intent);
				intent = new Intent("refresh.mytiantian");
				sendBroadcast(intent);
				ShoppingCartOther_phoneToUserId();
			}
			break;
		case R.id.et_register_getcode: // 获取验证码
			// Remembers the number the code was requested for, so confirmation can reject a number
			// edited afterwards.
			phoneNum = et_register_phone.getText().toString();
			String phone = et_register_phone.getText().toString();
			if (StrUtils.isEmpty(phone)) {
				IToast.makeText("请输入手机号码");
			} else if (!StrUtils.isMobile(phone)) {
				IToast.makeText("无效的手机号码");
			} else {
				sendSms(phone);
				// The first tick fires at once and lowers 60 to 59. After 59 more one-second ticks
				// the count reaches 0 and the button is restored.
				countdownSeconds = 60;
				// 创建一个新的计时器
				timer = new Timer();
				// 安排计划任务
				timer.schedule(new MyTimerTask(), 0, 1000);
				et_register_getcode.setClickable(false);
				et_register_getcode.setBackgroundResource(R.drawable.deng2_btn1_gray);
			}
			break;
		case R.id.et_register_login: // 确定绑定
			String code = et_register_code.getText().toString();
			if (StrUtils.isEmpty(code)) {
				IToast.makeText("请输入短信验证码");
			} else {
				// Any code never saved returns the negated DateUtil.get1970Millis() default, which
				// the checks below reject.
				long time = getLongValue(code); // 获取本地保存的验证码时间
				LogUtil.i("time========" + time);
				if (time == -1) {
					IToast.makeText("验证码不正确");
					clearValue(code);
				} else {
					if (time == DateUtil.get1970Millis()) {
						IToast.makeText("验证码不正确");
						clearValue(code);
					} else {
						if (time < 0) {
							IToast.makeText("验证码不正确");
							clearValue(code);
						} else {
							// 验证码有效期
							long currTime = System.currentTimeMillis();
							long dev = currTime - time; // 毫秒差
							// Example: a code saved at T and entered at T+360000 ms gives dev
							// 360000, which exceeds 300000. It is reported as expired and its
							// entry removed.
							if (time > DateUtil.get1970Millis() && dev > 5 * 60 * 1000) {
								IToast.makeText("验证码已失效");
								clearValue(code);
								break;
							}
							String mobile = et_register_phone.getText().toString();
							if (StrUtils.isEmpty(mobile)) {
								IToast.makeText("请输入手机号码");
							} else if (!StrUtils.isMobile(mobile)) {
								IToast.makeText("无效的手机号码");
							} else {
								// If get-code was never pressed in this screen, phoneNum is null
								// and this match check is skipped.
								if (phoneNum != null && !mobile.equals(phoneNum)) {
									IToast.makeText("手机号与验证码不匹配");
								} else {
									// Without userInfo there is no token, so confirmation quietly
									// does nothing.
									if (userInfo != null) {
										bind(userInfo.getToken(), mobile, code);
									}
								}
							}
						}
					}
				}
			}
			break;
		}
	}

	private void sendSms(String phone) {
		RequestParams params = HttpManager.sendPhoneMail(phone);
		requestServer(HttpManager.UrlType.sendPhoneMail, params);
	}

	private void bind(String token, String mobile, String code) {
		RequestParams params = HttpManager.bindPhone(token, mobile, code);
		requestServer(HttpManager.UrlType.bindMobile, params);
	}

	@Override
	protected void requestOnStart(HttpManager.UrlType tag) {
		// Only bind and the cart call show a progress dialog. SMS and device-info requests run
		// without one.
		if (tag == HttpManager.UrlType.bindMobile || tag == HttpManager.UrlType.ShoppingCartOther_phoneToUserId) {
			showProgressDialog(null);
		}
	}

	@Override
	protected void requestOnFinish(HttpManager.UrlType tag) {
		if (tag == HttpManager.UrlType.bindMobile || tag == HttpManager.UrlType.ShoppingCartOther_phoneToUserId) {
			closeProgressDialog();
		}
	}

	@Override
	protected void requestOnFailure(Throwable error, String content, HttpManager.UrlType tag) {
		// The SMS request failed, so the countdown started in onClick is stopped and the button is
		// made usable again.
		if (tag == HttpManager.UrlType.sendPhoneMail) {
			// 没有发出验证码：停止计时，恢复按钮
			timer.cancel();
			et_register_getcode.setText(R.string.phone_getcode);
			et_register_getcode.setClickable(true);
			et_register_getcode.setBackgroundResource(R.drawable.deng2_btn1);
		}
		if (tag == HttpManager.UrlType.bindMobile || tag == HttpManager.UrlType.sendPhoneMail) {
			if (error instanceof ConnectException) {
				IToast.makeText(R.string.str_connectionfail);
			} else {
				IToast.makeText(R.string.str_getfail);
			}
		}
	}

	@Override
	protected void requestOnSuccess(int statusCode, JSONObject response, HttpManager.UrlType tag) {
		switch (tag) {
		case bindMobile: // 绑定成功
			// A header code of 0 is treated as success, and any other code shows the server's
			// message.
			if (headerInfo.getCode() == 0) {
				IToast.makeText("绑定成功");

				// bind is only issued when userInfo is non-null, so dereferencing it here follows
				// from that rule.
				IApp.getInstance().saveToken(userInfo.getToken());
				IApp.getInstance().saveUserid(userInfo.getId());
				// 刷新首页购物车、我的天天
				Intent intent = new Intent("refresh.cart");
				sendBroadcast(intent);
				intent = new Intent("refresh.mytiantian");
				sendBroadcast(intent);

				// Finishing here sets result 100 at once. The cart call's own success later sets
				// the same result and calls finish again.
				ShoppingCartOther_phoneToUserId();
				
				Intent intentVer = new Intent();
				intentVer.putExtra("result", "success");
				setResult(100, intentVer);
				finish();
			} else {
				IToast.makeText(headerInfo.getMessage());
			}
			break;
		case sendPhoneMail:
			if (headerInfo.getCode() == 0) {
				String code = JSONUtil.getString(response, "MobileShow", "Code");
				// The returned code becomes the lookup key, so a later confirm with the same text
				// finds this timestamp.
				saveValue(code, System.currentTimeMillis()); // 短信验证码保存
			} else {
				IToast.makeText(headerInfo.getMessage());
				// A rejected SMS request restores the button the same way a network failure does.
				timer.cancel(); // 取消计时器任务
				et_register_getcode.setText(R.string.phone_getcode);
				et_register_getcode.setClickable(true);
				et_register_getcode.setBackgroundResource(R.drawable.deng2_btn1);
			}
			break;
		case ShoppingCartOther_phoneToUserId:
			if (headerInfo.getCode() == 0) {
				// Sends device and app details with the current token. The screen finishes without
				// waiting for this reply.
				RequestParams params = HttpManager.recodeAppleInfo(StrUtils.getImei(this), IApp.getInstance().getToken(), StrUtils.getAppVersionName(this), StrUtils.getChannelCode(this),
						StrUtils.getSystemVersionName(), StrUtils.getPhoneModel());
				requestServer(HttpManager.UrlType.recodeAppleInfo, params);

				Intent intent = new Intent();
				intent.putExtra("result", "success");
				setResult(100, intent);
				finish();
			}

			break;
		}
	}

	private void ShoppingCartOther_phoneToUserId() {
		RequestParams params = HttpManager.ShoppingCartOther_phoneToUserId();
		requestServer(HttpManager.UrlType.ShoppingCartOther_phoneToUserId, params);
	}

	private class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the Timer thread. The decrement happens before the message is sent, so the
			// handler sees the new value.
			countdownSeconds--;
			Message msg = timerHandler.obtainMessage();
			msg.what = 1;
			timerHandler.sendMessage(msg);
		}
	}

	public class TimerHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Reaching zero ends the countdown. Any other value is formatted into the wait
				// text.
				if (countdownSeconds == 0) {
					timer.cancel(); // 取消计时器任务
					et_register_getcode.setText(R.string.phone_getcode);
					et_register_getcode.setClickable(true);
					et_register_getcode.setBackgroundResource(R.drawable.deng2_btn1);
				} else {
					String str = getString(R.string.phone_getcode_again, countdownSeconds);
					et_register_getcode.setText(str);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	public void saveValue(String key, long value) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(key, value); // 持久化
		// commit writes synchronously, so the saved time is readable as soon as this returns.
		editor.commit(); // 提交修改
	}

	public void clearValue(String key) {
		SharedPreferences.Editor editor = sp.edit();
		// Used after a rejected or expired code, so the same text cannot be tried again.
		editor.remove(key);
		editor.commit(); // 提交修改
	}

	public long getLongValue(String key) {
		// 取出数据
		long defValue = -DateUtil.get1970Millis();
		return sp.getLong(key, defValue);
	}

	View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			// Whichever field has focus gets the highlighted underline, and the other gets the
			// plain one.
			if (et_register_phone.isFocused()) {
				et_register_phone.setCompoundDrawablesWithIntrinsicBounds(R.drawable.deng2_icon1, 0, 0, R.drawable.deng_line2); // 设置输入框里面图片
				iv_codebottom_line.setImageResource(R.drawable.deng_line3);
			}
			if (et_register_code.isFocused()) {
				et_register_phone.setCompoundDrawablesWithIntrinsicBounds(R.drawable.deng2_icon1, 0, 0, R.drawable.deng_line3); // 设置输入框里面图片
				iv_codebottom_line.setImageResource(R.drawable.deng_line2);
			}
		}
	};

	/**
	 * Assigned in initView and changed by focusChangeListener.
	 */
	private ImageView iv_codebottom_line;
	public String phoneNum = null;

	@Override
	public void onResume() {
		// Page tracking starts before the base onResume runs, and it ends after the base onPause
		// runs.
		MobclickAgent.onPageStart("绑定手机"); //统计页面
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("绑定手机");
		MobclickAgent.onPause(this);
	}
}
