/*
 * Shows the processing steps of one order, with its waybill number and express company.
 * processLogic reads the Order under "order" from the intent extras and requests its processing
 * records by order number with the app token. requestOnSuccess fills the list from the
 * "OrderProccing" array and the two header texts from top-level response fields. Two image buttons
 * start the tracking and order-detail screens through ActivityControler, and both pass on the same
 * received bundle.
 */
package com.norbelia.mall.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrovel.apptrack.AppTrack_2011;
import com.norbelia.mall.IApp;
import com.norbelia.mall.R;
import com.norbelia.mall.adapter.LogisticsInfoAdapter;
import com.norbelia.mall.bean.Order;
import com.norbelia.mall.bean.OrderProccingInfo;
import com.norbelia.mall.manager.HttpManager;
import com.norbelia.mall.manager.HttpManager.UrlType;
import com.norbelia.mall.net.RequestParams;
import com.norbelia.mall.util.ActivityControler;
import com.norbelia.mall.utils.JSONUtil;
import com.norbelia.mall.view.MarqueeTextView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONObject;

public class LogisticsInfoActivity extends BaseActivity {

	public ImageView iv_logisticsinfo_baoguogenzong;
	public ListView lv_logisticsinfo_logistics;
	public ImageView iv_logisticsinfo_lookorder;
	public MarqueeTextView tv_logisticsinfo_expressname;
	public TextView tv_logisticsinfo_yundannum;
	private LogisticsInfoAdapter adapter;
	private Bundle bundle;
	private List<OrderProccingInfo> list;
	public View lv_empty;

	@Override
	protected int getContentView() {
		AppTrack_2011.countView("订单跟踪");
		return R.layout.logisticsinfo;
	}

	@Override
	protected void setHeader() {
		txt_title.setText("订单跟踪");
	}

	@Override
	protected void initView() {
		tv_logisticsinfo_expressname = (MarqueeTextView) findViewById(R.id.tv_logisticsinfo_expressname);
		iv_logisticsinfo_baoguogenzong = (ImageView) findViewById(R.id.iv_logisticsinfo_baoguogenzong);
		iv_logisticsinfo_lookorder = (ImageView) findViewById(R.id.iv_logisticsinfo_lookorder);
		lv_logisticsinfo_logistics = (ListView) findViewById(R.id.lv_logisticsinfo_logistics);
		tv_logisticsinfo_yundannum = (TextView) findViewById(R.id.tv_logisticsinfo_yundannum);
		lv_empty = findViewById(R.id.lv_empty);
		lv_logisticsinfo_logistics.setEmptyView(lv_empty);
	}

	@Override
	protected void setListeners() {
		// Both buttons go to onClick below, which tells them apart by view id.
		iv_logisticsinfo_lookorder.setOnClickListener(this);
		iv_logisticsinfo_baoguogenzong.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		bundle = getIntent().getExtras();
		if (bundle != null) {
			Order order = (Order) bundle.getSerializable("order");
			if (order != null)
				getOrderOrderProcessing(order.getOrderNo());
			}
	}

	private void getOrderOrderProcessing(String orderid) {
		RequestParams params = HttpManager.getOrderOrderProcessing(IApp
				.getInstance().getToken(), orderid);
		requestServer(UrlType.getOrderOrderProcessing, params);
	}

	@Override
	protected void requestOnStart(UrlType tag) {
		// A progress dialog covers the request; it is closed on finish and again on failure.
		showProgressDialog("");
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
	protected void requestOnSuccess(int statusCode, JSONObject response,
			UrlType tag) {
		// The list is handed to the adapter just as JSONUtil returns it, and the empty view covers
		// the case of no rows.
		list = JSONUtil.getList(response, "OrderProccing",OrderProccingInfo.class);
		// org.json optString returns an empty string for a missing key, so absent fields blank the
		// texts rather than keeping old values.
		tv_logisticsinfo_yundannum.setText(response.optString("ExpressCode"));
		tv_logisticsinfo_expressname.setText(response.optString("ExpressCorp")); 
		// The adapter is created once and then given the new list and rebound on later responses.
		if(adapter == null){
			adapter = new LogisticsInfoAdapter(this, list);
			lv_logisticsinfo_logistics.setAdapter(adapter);
		}else{
			adapter.setList(list);
			lv_logisticsinfo_logistics.setAdapter(adapter);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_logisticsinfo_baoguogenzong:
			// The received bundle, with its "order" entry, is passed on unchanged, so the tracking
			// screen reads the same order.
			ActivityControler.startLogisticsActivity(this, bundle);
			break;
		case R.id.iv_logisticsinfo_lookorder:
			// The "from" flag is written into the shared bundle itself, so it is also in the
			// bundle that a later tap on the tracking button passes on.
			bundle.putString("from", "list");
			ActivityControler.startOrderInfoActivity(this, bundle);
			break;
		}
	}

	@Override
	public void onResume() {
		MobclickAgent.onPageStart("订单跟踪");
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("订单跟踪");
		MobclickAgent.onPause(this);
	}
}
