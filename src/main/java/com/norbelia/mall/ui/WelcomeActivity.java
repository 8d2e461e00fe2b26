package com.norbelia.mall.ui;

import android.app.Activity;
import android.os.Bundle;

import com.norbelia.mall.FromNetWork;
import com.norbelia.mall.IApp;
import com.norbelia.mall.R;
import com.norbelia.mall.util.ActivityControler;
import com.norbelia.mall.utils.StrUtils;
import com.renrovel.apptrack.AppTrack_2011;
import com.umeng.analytics.MobclickAgent;

/**
 * 欢迎页（启动页）：保存设备信息，读取服务器开关，然后进入首页
 */
public class WelcomeActivity extends Activity {

	/**
	 * Number of switch loads this welcome screen has started; FromNetWork keeps it.
	 */
	private int count = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		// Every signed request reads these values (HttpManager.getBaseParams), so they are
		// stored before the first request leaves.
		IApp app = IApp.getInstance();
		app.saveValue("AppVersionName", StrUtils.getAppVersionName(this));
		app.saveValue("ChannelCode", StrUtils.getChannelCode(this));
		app.saveValue("SystemVersionName", StrUtils.getSystemVersionName());
		app.saveValue("PhoneModel", StrUtils.getPhoneModel());
		app.saveValue("Imei", StrUtils.getImei(this));
		AppTrack_2011.countAppOpen(this);
		// count is raised before FromNetWork is built, so the first load it receives is number 1.
		count++;
		new FromNetWork(this, count);
	}

	/**
	 * FromNetWork calls this once the server switches have been loaded (or failed to load).
	 */
	public void getBottomBar() {
		// The callback can arrive after the user has already left this screen; opening the home
		// screen then would put it over whatever they went to.
		if (isFinishing())
			return;
		ActivityControler.startMain(this);
		// Finished so that back from the home screen leaves the app instead of returning here.
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
