/*
 * Shows the express tracking of one order. processLogic takes the Order stored under "order" in
 * the intent extras and requests the express company data with the app token and order number.
 * requestOnSuccess parses the "Express" object and its track list. setData then fills the waybill
 * number, the express company name and the track list. The list's empty view shows when there are
 * no rows.
 */
package com.norbelia.mall.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renrovel.apptrack.AppTrack_2011;
import com.norbelia.mall.IApp;
import com.norbelia.mall.R;
import com.norbelia.mall.adapter.LogisticsAdapter;
import com.norbelia.mall.bean.ExpressInfo;
import com.norbelia.mall.bean.ExpressInfo.ExpressTrack;
import com.norbelia.mall.bean.Order;
import com.norbelia.mall.manager.HttpManager;
import com.norbelia.mall.manager.HttpManager.UrlType;
import com.norbelia.mall.net.RequestParams;
import com.norbelia.mall.utils.JSONUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONObject;

public class LogisticsActivity extends BaseActivity {

	public ListView lv_order_logistics;
	public TextView tv_order_yundannum;
	public TextView tv_order_expressname;
	private LogisticsAdapter adapter;
	private Bundle bundle;
	private ExpressInfo expressInfo;
	private List<ExpressTrack> list;
	public View lv_empty;

	@Override
	protected int getContentView() {
		AppTrack_2011.countView("包裹跟踪");
		return R.layout.logistics;
	}

	@Override
	protected void setHeader() {
		txt_title.setText("包裹跟踪");
	}

	@Override
	protected void initView() {
		lv_order_logistics = (ListView) findViewById(R.id.lv_order_logistics);
		tv_order_yundannum = (TextView) findViewById(R.id.tv_order_yundannum);
		tv_order_expressname = (TextView) findViewById(R.id.tv_order_expressname);
		lv_empty = findViewById(R.id.lv_empty);
		// The empty view appears whenever the adapter has no rows, including before any response
		// arrives.
		lv_order_logistics.setEmptyView(lv_empty);
	}

	@Override
	protected void setListeners() {

	}

	@Override
	protected void processLogic() {
		bundle = getIntent().getExtras();
		if (bundle != null) {
			Order order = (Order) bundle.getSerializable("order");
			if (order != null)
				getOrderExpressCorp(order);
		}
	}

	private void getOrderExpressCorp(Order order) {
		RequestParams params = HttpManager.getOrderExpressCorp(IApp.getInstance()
				.getToken(), order.getOrderNo());
		// The request callbacks below receive this UrlType as their tag.
		requestServer(UrlType.getOrderExpressCorp, params);
	}

	/**
	 * Start, finish and failure do nothing here, so no progress dialog is shown and a failed
	 * request leaves the screen as it was.
	 */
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
	protected void requestOnSuccess(int statusCode, JSONObject response,
			UrlType tag) {
		expressInfo = JSONUtil.getObject(response, "Express", ExpressInfo.class);
		// When parsing yields no Express object, list is null and setData leaves every view
		// unchanged.
		list = expressInfo != null ? expressInfo.getExpressTrack() : null; 
		setData();
	}

	private void setData() {
		if (expressInfo != null) {
			if(list!=null && list.size()>0){					
				// The waybill number is taken from the last track entry. With three entries, index
				// 2 is read. With an empty or null list, the number text is left as it was.
				tv_order_yundannum.setText(list.get(list.size()-1).getResult_Num());
			}
			tv_order_expressname.setText(expressInfo.getExpressCorp());
			// The adapter is created on the first response and then reused, getting the new list
			// and being rebound on later responses.
			if(adapter == null){
				adapter = new LogisticsAdapter(this, list);
				lv_order_logistics.setAdapter(adapter);
			}else{
				adapter.setList(list);
				lv_order_logistics.setAdapter(adapter);
			}
		}
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onResume() {
		MobclickAgent.onPageStart("包裹跟踪");
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("包裹跟踪");
		MobclickAgent.onPause(this);
	}
}
