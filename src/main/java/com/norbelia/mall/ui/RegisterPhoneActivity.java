/*
 * Registration screen that confirms a phone number with an SMS code and then registers the user
 * passed in through the intent extras. Tapping the get-code view checks the number, sends the SMS
 * request and starts a one-second Timer. The Timer's task lowers a shared countdown and posts to
 * TimerHandler, which rewrites the view's label and enables it again at zero. A successful SMS
 * response stores the returned code as a key in the "code" preferences, with the receive time as
 * its value. On submit the typed code is looked up there, and unknown or stale codes are rejected
 * before the register request is sent. Server results come back through the BaseActivity request
 * hooks, told apart by UrlType.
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
import com.norbelia.mall.bean.Gift;
import com.norbelia.mall.bean.UserInfo;
import com.norbelia.mall.manager.HttpManager;
import com.norbelia.mall.manager.HttpManager.UrlType;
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

public class RegisterPhoneActivity extends BaseActivity {
	private EditText et_register_phone, et_register_code;
	private TextView et_register_getcode;
	private Button et_register_login;
	private String  myCode;
	private Gift gift ;
	private UserInfo userInfo ;
	private Timer timer;
	/**
	 * Seconds left before the get-code view can be used again; the Timer thread writes it in
	 * MyTimerTask and TimerHandler reads it.
	 */
	private long countdownSeconds;
	private SharedPreferences sp;
	private TimerHandler timerHandler;
	private ImageView iv_codebottom_line;
	
	/**
	 * Both fields share this listener, and it checks each field's focus directly rather than using
	 * v. The focused field gets deng_line2 as its underline and the other field gets deng_line3.
	 */
	View.OnFocusChangeListener focusChangeListener=new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (et_register_phone.isFocused()) {
				et_register_phone.setCompoundDrawablesWithIntrinsicBounds(R.drawable.deng2_icon1, 0, 0, R.drawable.deng_line2);
				iv_codebottom_line.setImageResource(R.drawable.deng_line3);
			}
			
			if (et_register_code.isFocused()) {
				et_register_phone.setCompoundDrawablesWithIntrinsicBounds(R.drawable.deng2_icon1, 0, 0, R.drawable.deng_line3);
				iv_codebottom_line.setImageResource(R.drawable.deng_line2);
			}
		}
	};

	@Override
	protected int getContentView() {
		AppTrack_2011.countView("注册");
		return R.layout.register_phone;
	}

	@Override
	protected void setHeader() {
		txt_title.setText("注册");
	}

	@Override
	protected void initView() {
		// Each received code is stored with its own text as the key, so several codes can sit in
		// this file until one is cleared.
		sp=getSharedPreferences("code", MODE_PRIVATE);
		
		et_register_phone = (EditText) findViewById(R.id.et_register_phone);
		et_register_getcode = (TextView) findViewById(R.id.et_register_getcode);
		et_register_code = (EditText) findViewById(R.id.et_register_code);
		et_register_login = (Button) findViewById(R.id.et_register_login);
		iv_codebottom_line = (ImageView) findViewById(R.id.iv_codebottom_line);
	}

	@Override
	protected void setListeners() {
		et_register_login.setOnClickListener(this);
		et_register_getcode.setOnClickListener(this);
		// This must exist before any get-code tap, because MyTimerTask posts through it.
		timerHandler=new TimerHandler();
		
		et_register_phone.setOnFocusChangeListener(focusChangeListener);
		et_register_code.setOnFocusChangeListener(focusChangeListener);
	}

	@Override
	protected void processLogic() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.et_register_getcode:
			String phone=et_register_phone.getText().toString();
			if(StrUtils.isEmpty(phone)){
				IToast.makeText("请输入手机号码");
				return;
			}
			if(!StrUtils.isMobile(phone)){
				IToast.makeText("无效的手机号码");
				return;
			}
			
			sendSms(phone);
			// With a delay of 0 the first tick runs at once, so the label first shows 59. It
			// reaches 0 about 59 seconds later, when the handler cancels the timer.
			countdownSeconds = 60;
			timer = new Timer();
			timer.schedule(new MyTimerTask(), 0, 1000);
			et_register_getcode.setClickable(false);
			et_register_getcode.setBackgroundResource(R.drawable.deng2_btn1_gray);
			
			break;

		case R.id.et_register_login:
			String code = et_register_code.getText().toString();
			if(StrUtils.isEmpty(code)){
				IToast.makeText("请输入短信验证码");
				return;
			}
			// 从本地缓存中取该验证码的保存时间
			long time = getLongValue(code);
			LogUtil.i("time========"+time);
			// Each of these rejection paths removes the typed code from preferences before
			// returning.
			if (time==-1) {
				IToast.makeText("验证码不正确");
				clearValue(code);
				return;
			}
			
			//如果返回的是1970年的毫秒表示该验证码错误
			if (time == DateUtil.get1970Millis()) {
				IToast.makeText("验证码不正确");
				clearValue(code);
				return;
			}
			
			if (time < 0) {
				IToast.makeText("验证码不正确");
				clearValue(code);
				return;
			}
			// Expiry example: a code saved at 1,000,000 ms and submitted at 1,301,000 gives
			// 301,000 > 300,000 (5 * 60 * 1000), so it is reported as expired. On this path the
			// stored entry is kept.
			long currTime = System.currentTimeMillis();
			if(time > DateUtil.get1970Millis()){
				// 时间上限判断5分钟
				if (currTime - time > 5 * 60 * 1000) {
					IToast.makeText("验证码已失效");
					return;
				}
			}
			// The phone is read from the field again here, so it may differ from the number the
			// SMS was sent to.
			String mobile=et_register_phone.getText().toString();
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				// Name and password come from the UserInfo extra stored under "user". With no
				// extras or no user, a submit goes no further.
				userInfo = (UserInfo) bundle.getSerializable("user");
				if (userInfo != null) 
					register(userInfo.getName(), userInfo.getPwd(), mobile, code);
			}
			
			break;

		default:
			break;
		}
	}
	
	
	private void sendSms(String phone) {
		RequestParams params = HttpManager.sendPhoneMail(phone);
		requestServer(UrlType.sendPhoneMail, params);
	}

	private void register(String userid, String password, String phone, String code) {
		AppTrack_2011.countView("注册","username="+userid+"&phone="+phone);
		RequestParams params = HttpManager.regUser(userid, password, phone, code);
		requestServer(UrlType.regUser, params);
	}

	@Override
	protected void requestOnStart(UrlType tag) {
		if (tag == UrlType.regUser) {
			showProgressDialog(null);
		}
	}

	@Override
	protected void requestOnFinish(UrlType tag) {
		if (tag == UrlType.regUser) {
			closeProgressDialog();
		}
	}

	@Override
	protected void requestOnFailure(Throwable error, String content, UrlType tag) {
		if (tag == UrlType.sendPhoneMail) {
			// 没有发出验证码：停止计时，恢复按钮
			timer.cancel();
			et_register_getcode.setText(R.string.phone_getcode);
			et_register_getcode.setClickable(true);
			et_register_getcode.setBackgroundResource(R.drawable.deng2_btn1);
		}
		if (tag == UrlType.regUser || tag == UrlType.sendPhoneMail) {
			if (error instanceof ConnectException) {
				IToast.makeText(R.string.str_connectionfail);
			} else {
				IToast.makeText(R.string.str_getfail);
			}
		}

	}

	@Override
	protected void requestOnSuccess(int statusCode, JSONObject response, UrlType tag) {
		switch (tag) {
		case regUser:
			if (headerInfo.getCode() == 0) {
				// Registration finishes only when the header code is 0 and the response has
				// User.token; a null token leaves the screen open with no message.
				String token=JSONUtil.getString(response, "User", "token");
				if(token!=null){
					IToast.makeText("注册成功");
					// The token is saved first because the device-info request below reads it back
					// from IApp.
					IApp.getInstance().saveToken(token);
					// finish() only schedules the close, so the follow-up request is still sent
					// from here.
					finish();
					RequestParams params = HttpManager.recodeAppleInfo(StrUtils.getImei(getApplicationContext()), IApp
							.getInstance().getToken(), StrUtils.getAppVersionName(getApplicationContext()), StrUtils
							.getChannelCode(getApplicationContext()), StrUtils.getSystemVersionName(), StrUtils.getPhoneModel());
					requestServer(UrlType.recodeAppleInfo, params);
				}
			} else {
				IToast.makeText(headerInfo.getMessage());
			}
			break;
		case sendPhoneMail:
			if (headerInfo.getCode() == 0) {
				String code = JSONUtil.getString(response, "MobileShow", "Code");
				myCode = code;
				// The receive time starts the five-minute window that is checked on submit.
				saveValue(code,System.currentTimeMillis());
			} else {
				IToast.makeText(headerInfo.getMessage());
				// The server refused to send, so the countdown stops and the view is restored just
				// as in requestOnFailure.
				timer.cancel();
				et_register_getcode.setText(R.string.phone_getcode);
				et_register_getcode.setClickable(true);
				et_register_getcode.setBackgroundResource(R.drawable.deng2_btn1);
			}

			break;
		default:
			break;
		}

	}

	/**
	 * Runs on the Timer's background thread, so it only lowers the counter and passes the label
	 * update to TimerHandler as what = 1.
	 */
	private class MyTimerTask extends TimerTask {

		@Override
		public void run() {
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

				// The task lowers the counter before posting, so each message carries the value
				// left after that tick.
				if (countdownSeconds == 0) {
					timer.cancel();

					et_register_getcode.setText(R.string.phone_getcode);
					et_register_getcode.setClickable(true);
					et_register_getcode.setBackgroundResource(R.drawable.deng2_btn1);
				} else {
					// phone_getcode_again is formatted with the remaining seconds as its argument.
					String data = getString(R.string.phone_getcode_again, countdownSeconds);
					et_register_getcode.setText(data);
				}

				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	}
	
	//保存
	public void saveValue(String key,long value){
		SharedPreferences.Editor editor=sp.edit();
		editor.putLong(key, value);
		editor.commit();
	}
	
	//清除
	public void clearValue(String key){
		SharedPreferences.Editor editor=sp.edit();
		editor.remove(key);
		editor.commit();
	}
	
	//得到
	public long getLongValue(String key){
		// This default is used for keys that were never saved. It is the negation of
		// get1970Millis, and the submit path compares it against -1, get1970Millis and zero.
		long defValue=-DateUtil.get1970Millis();
		return sp.getLong(key, defValue);
	}
	
	@Override
	public void onResume() {
		MobclickAgent.onPageStart("注册");
		super.onResume();
	}

	
	@Override
	public void onPause() {
		// The refresh.mytiantian broadcast goes out on every pause, including the close that
		// follows a successful registration.
		Intent intent = new Intent("refresh.mytiantian");
		sendBroadcast(intent);
		super.onPause();
		MobclickAgent.onPageEnd("注册");
		MobclickAgent.onPause(this);
	}
	
}
