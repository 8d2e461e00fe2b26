/*
 * Shows a screen headed for choosing a payment method over the about layout. Every BaseActivity
 * hook is empty, so it loads nothing, sends no requests and ignores clicks; only its start and end
 * are reported to MobclickAgent under the about page name.
 */
package com.norbelia.mall.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norbelia.mall.R;
import com.norbelia.mall.manager.HttpManager;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class PayMethodActivity extends BaseActivity {
	private TextView version; // 版本号
	private Button evaluate; // 给个评价

	@Override
	protected int getContentView() {
		return R.layout.about;
	}

	@Override
	protected void setHeader() {
		txt_title.setText("选择付款方式");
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
		// The page name is the same in onPause, so each visit is timed as one page.
		MobclickAgent.onPageStart("关于"); // 统计页面
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("关于");
		MobclickAgent.onPause(this);
	}

}
