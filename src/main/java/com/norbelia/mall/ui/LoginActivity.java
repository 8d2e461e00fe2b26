/*
 * Logs a user in with name and password, stores the session and hands control back to the caller.
 * A successful loginUser response yields token, userid and useridMd5. Users whose IsBindMobile is
 * "0" go through BindPhoneActivity first, and its result code 100 leads into the same loginSuccess
 * path. loginSuccess saves the session, broadcasts refreshes, asks the server to merge the
 * device's guest cart, and finishes, opening the optional next page.
 */
package com.norbelia.mall.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renrovel.apptrack.AppTrack_2011;
import com.norbelia.mall.IApp;
import com.norbelia.mall.R;
import com.norbelia.mall.bean.UserInfo;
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

/**
 * 登录：成功后保存token、用户名，把游客购物车并给该用户，通知购物车和我的天天刷新，把结果返回给调用者；
 * 带了next时登录后打开next界面。未绑定手机的用户先去绑定手机(结果码100)。
 */
public class LoginActivity extends BaseActivity {
	private EditText et_login_userid;
	private EditText et_login_pwd;
	private Button btn_login;
	private TextView tv_login_register;
	private TextView tv_login_registerphone;
	private TextView tv_login_getpwd;
	/**
	 * Page to open after login, read from the "next" extra; it is also passed on to registration.
	 */
	private Class<?> next;
	/**
	 * Kept from the login response so loginSuccess can still use it after the bind-phone round
	 * trip.
	 */
	private String token;
	private String userid;
	private String useridMd5;

	@Override
	protected int getContentView() {
		AppTrack_2011.countView("登录");
		return R.layout.login;
	}

	@Override
	protected void setHeader() {
		txt_title.setText("登录");
	}

	@Override
	protected void initView() {
		et_login_userid = (EditText) findViewById(R.id.et_login_userid);
		et_login_pwd = (EditText) findViewById(R.id.et_login_pwd);
		btn_login = (Button) findViewById(R.id.btn_login);
		tv_login_register = (TextView) findViewById(R.id.tv_login_register);
		tv_login_registerphone = (TextView) findViewById(R.id.tv_login_registerphone);
		tv_login_getpwd = (TextView) findViewById(R.id.tv_login_getpwd);
	}

	@Override
	protected void setListeners() {
		btn_login.setOnClickListener(this);
		tv_login_register.setOnClickListener(this);
		tv_login_registerphone.setOnClickListener(this);
		tv_login_getpwd.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		next = (Class<?>) getIntent().getSerializableExtra("next");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			String name = et_login_userid.getText().toString().trim();
			// Unlike the name, the password is not trimmed, so leading and trailing spaces are
			// sent.
			String pwd = et_login_pwd.getText().toString();
			if (StrUtils.isEmpty(name)) {
				IToast.makeText("请输入用户名");
			} else if (StrUtils.isEmpty(pwd)) {
				IToast.makeText("请输入密码");
			} else {
				RequestParams params = HttpManager.loginUser(name, pwd);
				requestServer(UrlType.loginUser, params);
			}
			break;
		case R.id.tv_login_register:
			ActivityControler.startRegister(this, next);
			break;
		case R.id.tv_login_registerphone:
			startActivity(new Intent(this, UserRegisterPhoneActivity.class));
			break;
		case R.id.tv_login_getpwd:
			startActivity(new Intent(this, GetPwdActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	protected void requestOnStart(UrlType tag) {
		showProgressDialog("正在登录...");
	}

	@Override
	protected void requestOnFinish(UrlType tag) {
		closeProgressDialog();
	}

	@Override
	protected void requestOnFailure(Throwable error, String content, UrlType tag) {
		// A refused connection gets its own message; every other failure gets the generic one.
		if (error instanceof ConnectException) {
			IToast.makeText(R.string.str_connectionfail);
		} else {
			IToast.makeText(R.string.str_getfail);
		}
	}

	@Override
	protected void requestOnSuccess(int statusCode, JSONObject response, UrlType tag) {
		if (tag == UrlType.loginUser) {
			if (headerInfo.getCode() == 0) {
				token = JSONUtil.getString(response, "User", "token");
				userid = JSONUtil.getString(response, "User", "userid");
				useridMd5 = JSONUtil.getString(response, "User", "useridMd5");
				// A success code without a token counts as failure and shows the server message.
				if (token == null) {
					IToast.makeText(headerInfo.getMessage());
					return;
				}
				if ("0".equals(JSONUtil.getString(response, "User", "IsBindMobile"))) {
					// 未绑定手机：先绑定，绑定页保存token并返回100
					UserInfo userinfo = new UserInfo(null, null, null, null, userid, token);
					Bundle bundle = new Bundle();
					bundle.putSerializable("user", userinfo);
					Intent intent = new Intent(this, BindPhoneActivity.class);
					intent.putExtras(bundle);
					startActivityForResult(intent, 100);
				} else {
					loginSuccess();
				}
			} else {
				IToast.makeText(headerInfo.getMessage());
			}
		}
		// The broadcast is sent for this response whatever its code.
		if (tag == UrlType.ShoppingCartOther_phoneToUserId) {
			// 游客购物车已并入用户购物车，再刷新购物车
			sendBroadcast(new Intent("refresh.cart"));
		}
	}

	/**
	 * 保存登录信息(登录时间存在token名下，购物车结算时据此判断是否超过一个月)，
	 * 通知刷新并返回调用者
	 */
	private void loginSuccess() {
		IApp.getInstance().isotherLog = false;
		IApp.getInstance().saveToken(token);
		IApp.getInstance().saveUserid(userid);
		IApp.getInstance().saveUseridMd5(useridMd5);
		// The login time is stored in milliseconds, under the token string itself as the key.
		IApp.getInstance().saveValue(token, System.currentTimeMillis() + "");
		IToast.makeText("登录成功");
		sendBroadcast(new Intent("refresh.cart"));
		sendBroadcast(new Intent("refresh.mytiantian"));
		// 同绑定手机页：把本机游客购物车并到该用户名下
		requestServer(UrlType.ShoppingCartOther_phoneToUserId, HttpManager.ShoppingCartOther_phoneToUserId());
		// RESULT_OK is set before finish so the caller sees that the login succeeded.
		setResult(RESULT_OK);
		if (next != null) {
			// The next page is started before this one finishes.
			startActivity(new Intent(this, next));
		}
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both the request and result codes must be 100; a bind page closed any other way leaves
		// nothing saved.
		if (requestCode == 100 && resultCode == 100) {
			loginSuccess();
		}
	}

	@Override
	public void onResume() {
		MobclickAgent.onPageStart("登录");
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("登录");
		MobclickAgent.onPause(this);
	}
}
