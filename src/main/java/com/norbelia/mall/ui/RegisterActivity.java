/*
 * First step of sign-up. It checks the typed user name and two password entries on the device and,
 * once they pass, hands a UserInfo to RegisterPhoneActivity and closes. No server request is made
 * here, which is why the request callbacks are empty. One shared focus listener redraws the icons
 * and underlines of the three fields so the focused field shows the highlighted line. Every pause
 * broadcasts "refresh.mytiantian".
 */
package com.norbelia.mall.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.renrovel.apptrack.AppTrack_2011;
import com.norbelia.mall.R;
import com.norbelia.mall.bean.UserInfo;
import com.norbelia.mall.manager.HttpManager;
import com.norbelia.mall.utils.IToast;
import com.norbelia.mall.utils.StrUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	private EditText et_register_name;
	private EditText et_register_pwd;
	private Button btn_register_ok;
	private EditText et_register_ppwd;
	private Class<?> next;

	@Override
	protected int getContentView() {
		AppTrack_2011.countView("注册");
		return R.layout.register;
	}

	@Override
	protected void initView() {
		et_register_name = (EditText) findViewById(R.id.et_register_name);
		et_register_pwd = (EditText) findViewById(R.id.et_register_pwd);
		btn_register_ok = (Button) findViewById(R.id.btn_register_ok);
		et_register_ppwd = (EditText) findViewById(R.id.et_register_ppwd);
	}

	@Override
	protected void processLogic() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_register_ok:
			String name = et_register_name.getText().toString();
			String pwd = et_register_pwd.getText().toString();
			String ppwd = et_register_ppwd.getText().toString();
			// Checks run in order and only the first failure is toasted: empty name, empty
			// password, empty repeat, mismatch, then length. Example: "abc12" typed twice passes
			// the match check but fails the six-character minimum, while "abc123" twice goes on to
			// the phone step.
			if (StrUtils.isEmpty(name)) {
				IToast.makeText("请输入用户名");
			} else if (StrUtils.isEmpty(pwd)) {
				IToast.makeText("请输入密码");
			} else if (StrUtils.isEmpty(ppwd)) {
				IToast.makeText("请再次输入密码");
			} else if (!pwd.equals(ppwd)) {
				IToast.makeText("两次密码不一致");
			} else 
				if(pwd.length()<6){
					IToast.makeText("密码长度至少六位");
			}else {
				// The last three constructor arguments are null at this step.
				// RegisterPhoneActivity receives the object under the "user" key.
				UserInfo user = new UserInfo(name, pwd, ppwd, null, null, null);
				Bundle bundle = new Bundle();
				bundle.putSerializable("user", user);
				Intent intent = new Intent(this, RegisterPhoneActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
				// Finishing this screen means back from the phone step does not return to this
				// form.
				this.finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void requestOnStart(HttpManager.UrlType tag) {
	}

	@Override
	protected void requestOnFinish(HttpManager.UrlType tag) {
	}

	@Override
	protected void requestOnFailure(Throwable error, String content, HttpManager.UrlType tag) {
	}

	@Override
	protected void requestOnSuccess(int statusCode, JSONObject response, HttpManager.UrlType tag) {
	}

	@Override
	public void onResume() {
		MobclickAgent.onPageStart("注册");
		super.onResume();
	}

	@Override
	public void onPause() {
		// Sent on every pause, including when moving on to the phone step, not only when
		// registration completes.
		Intent intent = new Intent("refresh.mytiantian");
		sendBroadcast(intent);
		super.onPause();
		MobclickAgent.onPageEnd("注册");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void setListeners() {
		btn_register_ok.setOnClickListener(this);
		// All three fields share one listener, so any focus change repaints all three fields.
		et_register_name.setOnFocusChangeListener(focusChangeListener);
		et_register_pwd.setOnFocusChangeListener(focusChangeListener);
		et_register_ppwd.setOnFocusChangeListener(focusChangeListener);
	}

	@Override
	protected void setHeader() {
		txt_title.setText("注册");
	}

	/**
	 * Ignores its arguments and checks which field now has focus. That field gets deng_line2 and
	 * the other two get deng_line3, while the name field keeps deng_icon1 and the password fields
	 * keep deng_icon2. If no field is focused, nothing changes.
	 */
	View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (et_register_name.isFocused()) {
				et_register_name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.deng_icon1, 0, 0,
						R.drawable.deng_line2);
				et_register_pwd.setCompoundDrawablesWithIntrinsicBounds(R.drawable.deng_icon2, 0, 0,
						R.drawable.deng_line3);
				et_register_ppwd.setCompoundDrawablesWithIntrinsicBounds(R.drawable.deng_icon2, 0, 0,
						R.drawable.deng_line3);
			}
			if (et_register_pwd.isFocused()) {
				et_register_pwd.setCompoundDrawablesWithIntrinsicBounds(R.drawable.deng_icon2, 0, 0,
						R.drawable.deng_line2);
				et_register_name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.deng_icon1, 0, 0,
						R.drawable.deng_line3);
				et_register_ppwd.setCompoundDrawablesWithIntrinsicBounds(R.drawable.deng_icon2, 0, 0,
						R.drawable.deng_line3);
			}
			if (et_register_ppwd.isFocused()) {
				et_register_ppwd.setCompoundDrawablesWithIntrinsicBounds(R.drawable.deng_icon2, 0, 0,
						R.drawable.deng_line2);
				et_register_pwd.setCompoundDrawablesWithIntrinsicBounds(R.drawable.deng_icon2, 0, 0,
						R.drawable.deng_line3);
				et_register_name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.deng_icon1, 0, 0,
						R.drawable.deng_line3);
			}
		}
	};
}
