/*
 * A static screen that shows R.layout.about with a fixed title and records page views in both
 * analytics libraries. It finds no views, sends no requests and ignores clicks, so every callback
 * is empty.
 */
package com.norbelia.mall.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renrovel.apptrack.AppTrack_2011;
import com.norbelia.mall.R;
import com.norbelia.mall.manager.HttpManager;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class SKUListActivity extends BaseActivity{
	private Button evaluate;
	private TextView version;

	@Override
	protected int getContentView() {
		// The view is counted whenever getContentView is called, not in a lifecycle method.
		AppTrack_2011.countView("关于天天网");
		return R.layout.about;
	}
	
	@Override
	protected void setHeader() {
		txt_title.setText("关于天天网");
	}

	@Override
	protected void initView() {
	
	}

	@Override
	protected void setListeners() {
		
	}

	@Override
	protected void processLogic() {
	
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
		// This page name differs from the one given to countView and the title. onPause passes the
		// same name to onPageEnd, so the start and end calls pair up.
		MobclickAgent.onPageStart("关于"); 
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();  
		MobclickAgent.onPageEnd("关于");
		MobclickAgent.onPause(this);
	} 	
	
	@Override
	public void onClick(View v) {
		
	}
}
