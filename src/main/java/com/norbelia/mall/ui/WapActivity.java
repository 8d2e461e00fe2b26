/*
 * Hosts a WapFragment built from the launch extras and shows it in the fl_wap_content container.
 * The fragment owns the title, the page and its requests, and this activity only opens and closes
 * the progress dialog around any request callbacks it receives.
 */
package com.norbelia.mall.ui;

import android.os.Bundle;
import android.view.View;

import com.norbelia.mall.R;
import com.norbelia.mall.fragment.WapFragment;
import com.norbelia.mall.manager.HttpManager.UrlType;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 活动网页：承载 WapFragment（标题栏、网页和请求都在 fragment 里）。
 * 启动参数 zhuanti / Title / URLaddress 原样交给 WapFragment.newInstance。
 */
public class WapActivity extends BaseActivity {

	private WapFragment wapFragment;

	@Override
	protected int getContentView() {
		return R.layout.wapactivity;
	}

	@Override
	protected void setHeader() {
		// 标题由 WapFragment 按 zhuanti / Title 设置
	}

	@Override
	protected void initView() {
		Bundle bundle = getIntent().getExtras();
		// The extras are passed as they are, possibly null; the fragment is created here but
		// attached only in processLogic.
		wapFragment = WapFragment.newInstance(bundle);
	}

	@Override
	protected void setListeners() {
		// 本页没有自己的控件，点击都在 WapFragment 中处理
	}

	@Override
	protected void processLogic() {
		// replace removes anything already in the container before adding the fragment.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fl_wap_content, wapFragment).commit();
	}

	@Override
	protected void requestOnStart(UrlType tag) {
		showProgressDialog("");
	}

	@Override
	protected void requestOnSuccess(int statusCode, JSONObject response, UrlType tag) {
		// 本页不发请求，WapFragment 自己处理它的请求结果
		closeProgressDialog();
	}

	@Override
	protected void requestOnFinish(UrlType tag) {
		closeProgressDialog();
	}

	@Override
	protected void requestOnFailure(Throwable error, String content, UrlType tag) {
		closeProgressDialog();
	}

	@Override
	public void onClick(View v) {
		// 本页没有自己的控件，点击都在 WapFragment 中处理
	}

	@Override
	public void onResume() {
		MobclickAgent.onPageStart("活动网页");
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("活动网页");
		MobclickAgent.onPause(this);
	}
}
