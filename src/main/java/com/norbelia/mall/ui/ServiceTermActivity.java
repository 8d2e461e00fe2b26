/*
 * Static terms-of-service page: the layout carries the content and the title is set. Beyond that,
 * its only behaviour is an AppTrack view count and Umeng page tracking on resume and pause. Every
 * other hook and request callback is empty, since this screen makes no request.
 */
package com.norbelia.mall.ui;

import android.view.View;

import com.renrovel.apptrack.AppTrack_2011;
import com.norbelia.mall.R;
import com.norbelia.mall.manager.HttpManager;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 服务条款页
 *
 */
public class ServiceTermActivity extends BaseActivity {

	@Override
	protected int getContentView() {
		AppTrack_2011.countView("服务条款");
		return R.layout.service_term;
	}

	@Override
	protected void setHeader() {
		txt_title.setText("服务条款");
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
	protected void requestOnSuccess(int statusCode, JSONObject response,
			HttpManager.UrlType tag) {
		
	}
	
	@Override
	public void onClick(View view) {
		
	}
	
	@Override
	public void onResume(){
		// Starts the page session that onPause ends.
		MobclickAgent.onPageStart("服务条款"); 
		super.onResume();
	}
	
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPageEnd("服务条款"); 
		MobclickAgent.onPause(this);
	}
}
