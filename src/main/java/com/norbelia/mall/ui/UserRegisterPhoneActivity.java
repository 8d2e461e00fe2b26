/*
 * Drives the phone step of sign-up: the user types a mobile number, asks for an SMS code, then
 * moves on with the number and code to UserRegisterActivity. A code request stamps IApp's
 * code_time, sends the sendPhoneMail request and starts a Timer whose task ticks once a second
 * into TimerHandler, which rewrites the button text on the main thread until countdownSeconds
 * reaches zero. The request callbacks inherited from BaseActivity stop that countdown and unlock
 * the button when the SMS request fails or the server rejects it, and handle a regUser response by
 * saving the returned token. code_time, timer and countdownSeconds are the state these paths
 * share.
 */
package com.norbelia.mall.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renrovel.apptrack.AppTrack_2011;
import com.norbelia.mall.IApp;
import com.norbelia.mall.R;
import com.norbelia.mall.manager.HttpManager;
import com.norbelia.mall.manager.HttpManager.UrlType;
import com.norbelia.mall.net.RequestParams;
import com.norbelia.mall.util.ActivityControler;
import com.norbelia.mall.utils.DateUtil;
import com.norbelia.mall.utils.IToast;
import com.norbelia.mall.utils.JSONUtil;
import com.norbelia.mall.utils.StrUtils;
import com.umeng.analytics.MobclickAgent;

import java.net.ConnectException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class UserRegisterPhoneActivity extends BaseActivity {
	private EditText et_register_phone;
	private EditText et_register_code;
	private TextView et_register_getcode;
	private TextView tv_registerphone_next;
	private TextView ibtn_header_right;
	/**
	 * Set from the phone field on each code request before the number is validated, so it may hold
	 * an empty or malformed number.
	 */
	public String phoneNum = null;
	private TextView tv_serviceterm;

	@Override
	protected int getContentView() {
		// Records a tracking page view each time the base class asks for the layout.
		AppTrack_2011.countView("注册");
		return R.layout.user_register_phone;
	}

	/** 设置标题栏 */
	@Override
	protected void setHeader() {
		txt_title.setText("注册");
	}

	@Override
	protected void initView() {
		// Preferences file behind saveValue, clearValue and getLongValue; it must be opened here
		// before any of them is called.
		sp = getSharedPreferences("code", Context.MODE_PRIVATE);

		et_register_phone = (EditText) this
				.findViewById(R.id.et_register_phone);
		et_register_getcode = (TextView) this
				.findViewById(R.id.et_register_getcode);
		et_register_code = (EditText) this.findViewById(R.id.et_register_code);
		tv_registerphone_next = (TextView) this
				.findViewById(R.id.tv_registerphone_next);
		ibtn_header_right = (TextView) findViewById(R.id.ibtn_header_right);
		ibtn_header_right.setText("登录");
		// The header login button is hidden, but its click handler is still registered in
		// setListeners.
		ibtn_header_right.setVisibility(View.GONE);
		tv_serviceterm = (TextView) findViewById(R.id.tv_serviceterm);
		tv_serviceterm.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		tv_serviceterm.setTextColor(getResources().getColor(R.color.color_pink));
	}

	@Override
	protected void setListeners() {
		tv_registerphone_next.setOnClickListener(this);
		et_register_getcode.setOnClickListener(this);
		// The Handler is built here on the UI thread, so it binds to the main looper and
		// TimerHandler may touch views; it must exist before the first countdown tick posts to it.
		timerHandler = new TimerHandler();
		ibtn_header_right.setOnClickListener(this);
		tv_serviceterm.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.et_register_getcode:// 获取验证码
			long code_time = IApp.getInstance().getCode_time();
			// A code_time of 0 means no cooldown is running. Otherwise a request within 60 seconds
			// of the last one is refused, and the remaining time uses whole seconds: 12,500 ms
			// elapsed gives 12, so the toast says 48.
			if (code_time != 0 && System.currentTimeMillis() - code_time < 60 * 1000) {
				IToast.makeText("获取验证码时间过短，请再等"
						+ (60 - (System.currentTimeMillis() - code_time) / 1000)
						+ "秒后尝试");
				break;
			}

			phoneNum = et_register_phone.getText().toString();

			String phone = et_register_phone.getText().toString();
			if (StrUtils.isEmpty(phone)) {
				IToast.makeText("请输入手机号码");
				return;
			}

			if (!StrUtils.isMobile(phone)) {
				IToast.makeText("手机号码格式不正确");
				break;
			}

			// The stamp is taken before the request is sent, so repeated taps are blocked while
			// the request is in flight.
			IApp.getInstance().setCode_time(System.currentTimeMillis());
			sendSms(phone);

			countdownSeconds = 60;
			timer = new Timer();
			// With a delay of 0 the first tick fires at once and drops the count to 59, so the
			// button shows 59 straight away and is unlocked about 59 ticks later, when the count
			// hits 0.
			timer.schedule(new MyTimerTask(), 0, 1000);
			et_register_getcode.setClickable(false);
			et_register_getcode.setTextColor(getResources().getColor(
					R.color.color_gray));
			break;
		case R.id.tv_serviceterm: // 服务条款
			Intent serviceTermIntent = new Intent(this,
					ServiceTermActivity.class);
			startActivity(serviceTermIntent);
			break;
		case R.id.ibtn_header_right:// 登录
			ActivityControler.startLogin(this);
			this.finish();
			break;
		case R.id.tv_registerphone_next: {

			String code = et_register_code.getText().toString();
			if (StrUtils.isEmpty(et_register_phone.getText().toString())) {
				IToast.makeText("请输入手机号码");
				break;
			}

			if (StrUtils.isEmpty(code)) {
				IToast.makeText("请输入短信验证码");
				break;
			}

			// The code is not checked with the server here; the number and code are handed on as
			// the extras "mobile" and "code", and this screen finishes so Back does not return to
			// it.
			String mobile = et_register_phone.getText().toString();
			if (StrUtils.isEmpty(mobile)) {
				IToast.makeText("请输入手机号码");
				break;
			}

			if (!StrUtils.isMobile(mobile)) {
				IToast.makeText("手机号码格式不正确");
				break;
			}

			Bundle bundle = new Bundle();// 传递参数
			bundle.putString("mobile", mobile);
			bundle.putString("code", code);
			Intent intent = new Intent(this, UserRegisterActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();

		}
			break;
		default:
			break;
		}
	}

	/**
	 * 发送短信
	 * 
	 * @param mobile
	 */
	private void sendSms(String mobile) {
		RequestParams params = HttpManager.sendPhoneMail(mobile);
		requestServer(HttpManager.UrlType.sendPhoneMail, params);
	}

	/**
	 * 注册用户
	 * 
	 * @param userid
	 * @param password
	 * @param mobile
	 * @param code
	 */
	private void register(String userid, String password, String mobile,
			String code) {
		// Logs a tracking event carrying the username and phone, then sends regUser, whose
		// progress dialog is opened by requestOnStart.
		AppTrack_2011.countView("注册","username="+userid+"&phone="+mobile);
		RequestParams params = HttpManager.regUser(userid, password, mobile,
				code);
		requestServer(HttpManager.UrlType.regUser, params);
	}

	@Override
	protected void requestOnStart(UrlType tag) {
		// Only regUser shows a progress dialog; the SMS request runs without one while the
		// countdown gives feedback.
		switch (tag) {
		case regUser:
			showProgressDialog(null);
			break;
		}
	}

	@Override
	protected void requestOnFinish(UrlType tag) {
		switch (tag) {
		case regUser:
			closeProgressDialog();
			break;
		}
	}

	@Override
	protected void requestOnFailure(Throwable error, String content,
			UrlType tag) {
		switch (tag) {
		case sendPhoneMail:
			// No code was sent: the cooldown is cleared, the countdown stops and the button is
			// unlocked, then the message below is shown.
			IApp.getInstance().setCode_time(0);
			timer.cancel();
			et_register_getcode.setText(R.string.phone_getcode);
			et_register_getcode.setClickable(true);
			et_register_getcode.setTextColor(getResources().getColor(
					R.color.color_pink));
		case regUser:
			if (error instanceof ConnectException)
				IToast.makeText(R.string.str_connectionfail);
			else
				IToast.makeText(R.string.str_getfail);
			break;
		}
	}

	@Override
	protected void requestOnSuccess(int statusCode, JSONObject response,
			UrlType tag) {
		switch (tag) {
		case regUser:
			// headerInfo is the response header held by the base class, and code 0 counts as
			// success. A missing User.token ends the case without any message.
			if (headerInfo.getCode() == 0) {
				String token = JSONUtil.getString(response, "User", "token");
				if (token == null) {
					break;
				}
				IToast.makeText("注册成功");
				IApp.getInstance().saveToken(token);
				// finish() only schedules teardown, so the device-info report below still runs,
				// using the token just saved.
				finish();

				String imei = StrUtils.getImei(getApplicationContext());
				RequestParams params = HttpManager.recodeAppleInfo(imei,
						IApp.getInstance().getToken(),
						StrUtils.getAppVersionName(getApplicationContext()),
						StrUtils.getChannelCode(getApplicationContext()),
						StrUtils.getSystemVersionName(),
						StrUtils.getPhoneModel());
				requestServer(HttpManager.UrlType.recodeAppleInfo, params);
			} else {
				IToast.makeText(headerInfo.getMessage());
			}
			break;
		case sendPhoneMail:
			// The server was reached but refused the code request: its message is shown and the
			// countdown is stopped so the button is unlocked at once.
			if (headerInfo.getCode() != 0) {
				IToast.makeText(headerInfo.getMessage());

				timer.cancel();
				et_register_getcode.setText(R.string.phone_getcode);
				et_register_getcode.setClickable(true);
				et_register_getcode.setTextColor(getResources().getColor(
						R.color.color_pink));
			}
			break;
		}
	}

	private SharedPreferences sp;

	/** 保存值 **/
	public void saveValue(String key, long value) {
		Editor e = sp.edit();
		e.putLong(key, value);
		// commit writes synchronously and returns only after the value is stored.
		e.commit();
	}

	/** 清除值 **/
	public void clearValue(String key) {
		Editor e = sp.edit();
		e.remove(key);
		e.commit();
	}

	/** 获取值 **/
	public long getLongValue(String key) {
		long defaultValue = -DateUtil.get1970Millis();
		// This negated value from DateUtil is returned when the key is missing.
		return sp.getLong(key, defaultValue);
	}

	@Override
	public void onResume() {
		/** 友盟统计 **/
		MobclickAgent.onPageStart("注册"); // 统计页面
		/** 友盟统计 **/
		super.onResume();
	}

	@Override
	public void onPause() {
		/** 友盟统计 **/
		MobclickAgent.onPageEnd("注册"); // 统计页面
		/** 友盟统计 **/
		super.onPause();
	}

	private long countdownSeconds;
	private Timer timer;
	private String myCode;
	private UserRegisterPhoneActivity.TimerHandler timerHandler;

	/**
	 * Each tick lowers countdownSeconds by one and sends message 1 to timerHandler.
	 */
	private class MyTimerTask extends TimerTask {

		@Override
		public void run() {
			// Runs on the Timer's background thread, so it only changes the counter and leaves all
			// view updates to the handler.
			countdownSeconds--;
			Message msg = timerHandler.obtainMessage();
			msg.what = 1;
			timerHandler.sendMessage(msg);
		}

	}

	public class TimerHandler extends Handler {

		public TimerHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// At zero the countdown stops, the button text, click state and color are
				// restored, and code_time is cleared so the next tap passes the cooldown check
				// immediately.
				if (countdownSeconds == 0) {
					timer.cancel();
					et_register_getcode.setText(R.string.phone_getcode);
					et_register_getcode.setClickable(true);
					et_register_getcode.setTextColor(getResources().getColor(
							R.color.color_pink));
					IApp.getInstance().setCode_time(0);
				} else {
					// Otherwise the remaining seconds are formatted into the phone_getcode_again
					// string and the button stays gray.
					String str = getString(R.string.phone_getcode_again,
							countdownSeconds);
					et_register_getcode.setText(str);
					et_register_getcode.setTextColor(getResources().getColor(
							R.color.color_gray));
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	}
}
