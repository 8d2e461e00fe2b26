/*
 * Collects a password for a new account, checks it locally, and submits it together with the
 * mobile number and verification code that arrive in the launching Intent's extras. The register
 * method sends a regUser request, and the request callbacks react only to that tag: they show and
 * close a progress dialog and toast failures. On a zero header code with a token, they save the
 * token, broadcast two refresh actions, finish the screen and send a recodeAppleInfo request with
 * device details. A TextWatcher shows the clear-password icon only while text exists, and a
 * checkbox switches the field between masked and plain text.
 */
package com.norbelia.mall.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrovel.apptrack.AppTrack_2011;
import com.norbelia.mall.IApp;
import com.norbelia.mall.R;
import com.norbelia.mall.manager.HttpManager;
import com.norbelia.mall.manager.HttpManager.UrlType;
import com.norbelia.mall.net.RequestParams;
import com.norbelia.mall.util.ActivityControler;
import com.norbelia.mall.utils.IToast;
import com.norbelia.mall.utils.JSONUtil;
import com.norbelia.mall.utils.StrUtils;
import com.umeng.analytics.MobclickAgent;

import java.net.ConnectException;

import org.json.JSONObject;

public class UserRegisterActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_register_ok;
	private EditText et_register_pwd;
	private ImageView iv_delpassword;
	/**
	 * Filled from the Intent extras only when the confirm button is pressed, not when the screen
	 * opens.
	 */
	private String mobile;
	private String code = null;
	private TextView ibtn_header_right;
	private CheckBox cb_showpassword;

	@Override
	protected int getContentView() {
		// Counts a page view each time the layout id is requested.
		AppTrack_2011.countView("注册");
		return R.layout.user_register;
	}

	@Override
	protected void setHeader() {
		txt_title.setText("注册");
	}

	@Override
	protected void initView() {
		et_register_pwd = (EditText) findViewById(R.id.et_register_pwd);
		// Attaching the watcher here lets the clear icon follow every edit, including the clear
		// button's own reset.
		et_register_pwd.addTextChangedListener(textWatcher);
		tv_register_ok = (TextView) findViewById(R.id.tv_register_ok);
		iv_delpassword = (ImageView) findViewById(R.id.iv_delpassword);
		ibtn_header_right = (TextView) findViewById(R.id.ibtn_header_right);
		ibtn_header_right.setText("登录");
		// The header link gets its text and a click handler but starts hidden.
		ibtn_header_right.setVisibility(View.GONE);
		cb_showpassword = (CheckBox) findViewById(R.id.cb_showpassword);
		// Starts unchecked, so the first tap switches the field to plain text.
		cb_showpassword.setChecked(false);
	}

	@Override
	protected void setListeners() {
		ibtn_header_right.setOnClickListener(this);
		tv_register_ok.setOnClickListener(this);
		iv_delpassword.setOnClickListener(this);
		ibtn_header_right.setOnClickListener(this);
		cb_showpassword.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_header_right:
			ActivityControler.startLogin(this);
			break;
		case R.id.iv_delpassword:
			// Emptying the field fires the watcher, which hides this same icon.
			et_register_pwd.setText(null);
			break;
		case R.id.cb_showpassword:
			// Checked shows the characters, and unchecked masks them again.
			if (cb_showpassword.isChecked()) {
				et_register_pwd.setTransformationMethod(
						HideReturnsTransformationMethod.getInstance());
			} else {
				et_register_pwd.setTransformationMethod(
						PasswordTransformationMethod.getInstance());
			}
			et_register_pwd.postInvalidate();
			// 切换后将EditText光标置于末尾
			CharSequence charSequence = et_register_pwd.getText();
			// The check guards the cast before moving the selection to the text length.
			if (charSequence instanceof Spannable) {
				Spannable spanText = (Spannable) charSequence;
				Selection.setSelection(spanText, charSequence.length());
			}
			break;
		case R.id.tv_register_ok:
			String pwd = et_register_pwd.getText().toString();
			// Empty input is rejected before the length check, so each case gets its own message.
			if (StrUtils.isEmpty(pwd)) {
				IToast.makeText("请输入密码");
				return;
			}
			// Length counts characters with no trimming, so "12345" is rejected and "123456"
			// passes.
			if (pwd.length() < 6) {
				IToast.makeText("密码长度至少六位");
				return;
			}
			String password = et_register_pwd.getText().toString();
			// 从Intent中获取手机号和验证码
			Bundle bundle = getIntent().getExtras();
			// Missing extras end the tap silently, with no toast.
			if (bundle == null)
				return;
			mobile = bundle.getString("mobile");
			code = bundle.getString("code");
			if (mobile == null || code == null)
				return;

			// The mobile number is sent both as the user id and as the phone.
			register(mobile, password, mobile, code);
			break;
		default:
			break;
		}
	}

	/**
	 * Created with the activity, so it already exists when initView attaches it.
	 */
	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (StrUtils.isEmpty(s.toString())) {
				iv_delpassword.setVisibility(View.GONE);
			} else {
				iv_delpassword.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * 用户注册
	 * 
	 * @param userid
	 *            用户名
	 * @param password
	 *            密码
	 * @param phone
	 *            手机号码
	 * @param code
	 *            验证码
	 */
	private void register(String userid, String password, String phone,
			String code) {
		// The tracking call gets the user id and phone as a query-style string.
		AppTrack_2011.countView("注册", "username=" + userid + "&phone=" + phone);
		RequestParams params = HttpManager.regUser(userid, password, phone,
				code);
		requestServer(UrlType.regUser, params);
	}

	@Override
	protected void requestOnStart(UrlType tag) {
		if (tag == UrlType.regUser) {
			// The dialog is shown only for regUser requests, and requestOnFinish closes it for the
			// same tag.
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
		if (tag == UrlType.regUser) {
			// A connection failure gets its own message, and every other error gets the generic
			// fetch-failed text.
			if (error instanceof ConnectException) {
				IToast.makeText(R.string.str_connectionfail);
			} else {
				IToast.makeText(R.string.str_getfail);
			}
		}
	}

	@Override
	protected void requestOnSuccess(int statusCode, JSONObject response,
			UrlType tag) {
		switch (tag) {
		case regUser:
			// A zero code from the inherited header counts as success, and any other code toasts
			// the server's message.
			if (headerInfo.getCode() == 0) {
				String token = JSONUtil.getString(response, "User", "token");
				// A success response without a token gives no feedback and leaves the screen open.
				if (token != null) {
					IToast.makeText("注册成功");
					// The token is saved before getToken is read below, so the device-info request
					// carries the new token.
					IApp.getInstance().saveToken(token);
					Intent it = new Intent("refresh.cart");
					sendBroadcast(it);
					Intent itMyTian = new Intent(
							"refresh.mytiantian");
					sendBroadcast(itMyTian);
					// The screen finishes before the device-info request is sent, and that request
					// is still issued afterwards.
					finish();
					RequestParams params = HttpManager.recodeAppleInfo(
							StrUtils.getImei(getApplicationContext()),
							IApp.getInstance().getToken(),
							StrUtils.getAppVersionName(getApplicationContext()),
							StrUtils.getChannelCode(getApplicationContext()),
							StrUtils.getSystemVersionName(),
							StrUtils.getPhoneModel());
					requestServer(UrlType.recodeAppleInfo, params);
				}
			} else {
				IToast.makeText(headerInfo.getMessage());
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		// Pairs with onPageEnd in onPause so the analytics library can time this page.
		MobclickAgent.onPageStart("注册");
		super.onResume();
	}

	@Override
	public void onPause() {
		MobclickAgent.onPageEnd("注册");
		super.onPause();
	}
}
