/*
 * Displays the R.layout.goodsinfo layout with no title set, no bound views, no requests and no
 * click handling. Its only side effect is AppTrack_2011.countView with the label 关于天天网, made
 * whenever getContentView is asked for the layout.
 */
package com.norbelia.mall.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renrovel.apptrack.AppTrack_2011;
import com.norbelia.mall.R;
import com.norbelia.mall.manager.HttpManager;

import org.json.JSONObject;

public class TestActivity extends BaseActivity {
	private TextView version;
	private Button evaluate;

	/**
	 * Left empty, so whatever text txt_title already holds stays unchanged.
	 */
	@Override
	protected void setHeader() {
	}

	@Override
	protected int getContentView() {
		AppTrack_2011.countView("关于天天网");
		return R.layout.goodsinfo;
	}

	@Override
	protected void requestOnStart(HttpManager.UrlType tag) {
	}

	@Override
	protected void requestOnFinish(HttpManager.UrlType tag) {
	}

	@Override
	protected void requestOnFailure(Throwable error, String content,
			HttpManager.UrlType tag) {

	}

	@Override
	protected void requestOnSuccess(int statusCode, JSONObject response,
			HttpManager.UrlType tag) {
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
	public void onClick(View v) {
	}
}
