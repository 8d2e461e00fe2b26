/*
 * Shows a screen titled for product show-orders over the about layout, counts a view of it, and
 * reports its start and end to MobclickAgent. Every BaseActivity hook is empty, so it sends no
 * requests and handles no clicks.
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

public class OrderGoodsSdOrPjActivity extends BaseActivity {
	private TextView version; // 版本号
	private Button evaluate; // 给个评价

	@Override
	protected int getContentView() {
		AppTrack_2011.countView("商品晒单");
		return R.layout.about;
	}

	@Override
	protected void setHeader() {
		txt_title.setText("商品晒单");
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
	public void onClick(View v) {
	}

	@Override
	public void onResume() {
		// Uses the same page name as onPause, so each visit is timed as one page.
		MobclickAgent.onPageStart("商品晒单"); // 统计页面
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("商品晒单");
		MobclickAgent.onPause(this);
	}
}
