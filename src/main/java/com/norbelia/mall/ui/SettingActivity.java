/*
 * Binds two preference checkboxes and a logout button to values stored through IApp. processLogic
 * reads the stored values into the checkboxes, and the change listeners write each toggle straight
 * back, so there is no separate save step. Logout clears the token after a confirmation dialog and
 * tells other screens through broadcasts. The screen sends no network requests, so its request
 * callbacks are empty.
 */
package com.norbelia.mall.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.renrovel.apptrack.AppTrack_2011;
import com.norbelia.mall.IApp;
import com.norbelia.mall.R;
import com.norbelia.mall.manager.HttpManager.UrlType;
import com.norbelia.mall.utils.IToast;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 设置：非Wi-Fi网络下是否加载图片(偏好isauto，IApp.loadImage读取，默认加载)；新版本提醒(iscanceldown)；已登录时可退出登录
 */
public class SettingActivity extends BaseActivity {
	private CheckBox cb_setting_isauto;
	/**
	 * 新版本提醒：偏好iscanceldown（关于页取消或下完非强制更新时记下）的反面
	 */
	private CheckBox cb_setting_update;
	private Button btn_setting_logout;

	@Override
	protected int getContentView() {
		AppTrack_2011.countView("设置");
		return R.layout.setting;
	}

	@Override
	protected void setHeader() {
		txt_title.setText("设置");
	}

	@Override
	protected void initView() {
		cb_setting_isauto = (CheckBox) findViewById(R.id.cb_setting_isauto);
		cb_setting_update = (CheckBox) findViewById(R.id.cb_setting_update);
		btn_setting_logout = (Button) findViewById(R.id.btn_setting_logout);
	}

	@Override
	protected void setListeners() {
		btn_setting_logout.setOnClickListener(this);
		cb_setting_isauto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Saved on every toggle, including one caused by setChecked.
				IApp.getInstance().saveValue("isauto", isChecked);
			}
		});
		cb_setting_update.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Stored inverted, so a checked box saves iscanceldown as false.
				IApp.getInstance().saveValue("iscanceldown", !isChecked);
			}
		});
	}

	@Override
	protected void processLogic() {
		// isauto defaults to true and iscanceldown to false, so on first run both boxes are
		// checked; if the listeners fire here, they save back the same values just read.
		cb_setting_isauto.setChecked(IApp.getInstance().getBooleanValue("isauto", true));
		cb_setting_update.setChecked(!IApp.getInstance().getBooleanValue("iscanceldown", false));
		// The logout button shows only while a token is stored.
		btn_setting_logout.setVisibility(IApp.getInstance().getToken() != null ? View.VISIBLE
				: View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_setting_logout:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("确定要退出登录吗?");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// After confirmation the token is cleared, and refresh.cart and
					// refresh.mytiantian are broadcast so screens listening for them can reload;
					// cancelling does nothing.
					IApp.getInstance().clearToken();
					sendBroadcast(new Intent("refresh.cart"));
					sendBroadcast(new Intent("refresh.mytiantian"));
					btn_setting_logout.setVisibility(View.GONE);
					IToast.makeText("已退出登录");
				}
			}).setNegativeButton("取消", null);
			builder.show();
			break;
		default:
			break;
		}
	}

	@Override
	protected void requestOnStart(UrlType tag) {
	}

	@Override
	protected void requestOnFinish(UrlType tag) {
	}

	@Override
	protected void requestOnFailure(Throwable error, String content, UrlType tag) {
	}

	@Override
	protected void requestOnSuccess(int statusCode, JSONObject response, UrlType tag) {
	}

	@Override
	public void onResume() {
		MobclickAgent.onPageStart("设置");
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("设置");
		MobclickAgent.onPause(this);
	}
}
