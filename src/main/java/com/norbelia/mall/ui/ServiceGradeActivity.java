/*
 * Rating screen for an order: the user sets three RatingBars, and the header submit button sends
 * their values with the order number through orderServers. The order comes from the "order" extra
 * read in processLogic, which also raises the app's order-refresh flag. A response code of 0 marks
 * the order as rated in IApp and closes the screen; any other code shows the server's message.
 */
package com.norbelia.mall.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.renrovel.apptrack.AppTrack_2011;
import com.norbelia.mall.IApp;
import com.norbelia.mall.R;
import com.norbelia.mall.bean.Order;
import com.norbelia.mall.manager.HttpManager;
import com.norbelia.mall.net.RequestParams;
import com.norbelia.mall.utils.IToast;
import com.norbelia.mall.utils.LogUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 服务评分页
 *
 */
public class ServiceGradeActivity extends BaseActivity {

	public RatingBar rb_servicegrade_sudu;
	public RatingBar rb_servicegrade_service;
	public RatingBar rb_servicegrade_goodsbaozhuang;
	public TextView ibtn_header_right;
	private Order order;

	@Override
	protected int getContentView() {
		AppTrack_2011.countView("服务评价");
		return R.layout.servicegrade;
	}

	@Override
	protected void setHeader() {
		ibtn_header_right = (TextView) findViewById(R.id.ibtn_header_right);
		ibtn_header_right.setText("提交");
		ibtn_header_right.setOnClickListener(this);
		txt_title.setText("服务评分");
	}

	@Override
	protected void initView() {
		rb_servicegrade_sudu = (RatingBar) findViewById(R.id.rb_servicegrade_sudu);
		rb_servicegrade_service = (RatingBar) findViewById(R.id.rb_servicegrade_service);
		rb_servicegrade_goodsbaozhuang = (RatingBar) findViewById(R.id.rb_servicegrade_goodsbaozhuang);
	}

	@Override
	protected void setListeners() {
	}

	@Override
	protected void processLogic() {
		// Set on entry, before any submit, so the flag is raised even if the user leaves without
		// rating.
		IApp.getInstance().setRefreshOrderinfo(true);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			order = (Order) bundle.getSerializable("order");
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_header_right:
			// 提交评论
			float sudu = rb_servicegrade_sudu.getProgress();
			float service = rb_servicegrade_service.getProgress();
			float goodsbaozhuang = rb_servicegrade_goodsbaozhuang.getProgress();
			LogUtil.i("sudu==" + sudu + ";" + "service==" + service + ";"
					+ "goodsbaozhuang==" + goodsbaozhuang);
			// Argument order matches serviceGrade's parameters: the goodsbaozhuang bar goes as
			// packagesorce, sudu as postspeedsorce and service as postmansorce.
			serviceGrade(goodsbaozhuang + "", sudu + "", service + "");
			break;
		}
	}

	/**
	 * 订单评论 orderServers
	 */
	private void serviceGrade(String packagesorce, String postspeedsorce,
			String postmansorce) {
		// Uses the user token and the order number of the order read in processLogic.
		RequestParams params = HttpManager.orderServers(IApp.getInstance()
				.getToken(), order.getOrderNo(), packagesorce, postspeedsorce,
				postmansorce);

		requestServer(HttpManager.UrlType.orderServers, params);

	}

	@Override
	protected void requestOnStart(HttpManager.UrlType tag) {
		showProgressDialog("");
	}

	@Override
	protected void requestOnFinish(HttpManager.UrlType tag) {
		closeProgressDialog();
	}

	@Override
	protected void requestOnFailure(Throwable error, String content, HttpManager.UrlType tag) {
		closeProgressDialog();
	}

	@Override
	protected void requestOnSuccess(int statusCode, JSONObject response,
			HttpManager.UrlType tag) {
		// Only code 0 counts as success; the screen stays open on other codes so the user can
		// submit again.
		if (headerInfo.getCode() == 0) {
			IToast.makeText("评分成功");
			IApp.getInstance().setOrderPingfen(true);
			MobclickAgent.onEvent(getApplicationContext(), "serviceComment");
			finish();
		} else {
			IToast.makeText(headerInfo.getMessage());
		}
	}

	@Override
	public void onResume() {
		MobclickAgent.onPageStart("服务评分");
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("服务评分");
		MobclickAgent.onPause(this);
	}
}
