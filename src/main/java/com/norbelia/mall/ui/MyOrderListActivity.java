/*
 * Shows the user's orders, identified by the app token, one status tab at a time and pages through
 * them with the pull-to-refresh list. The status code comes from the launch bundle or a tab click
 * and is sent with the token and page number. A page-1 reply replaces the list and later pages are
 * appended. Row buttons come back through the callback field to open the order, track delivery, or
 * add every product of an order to the cart, one request after another.
 */
package com.norbelia.mall.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;

import com.brarizo.mobile.BfdAgent;
import com.renrovel.apptrack.AppTrack_2011;
import com.norbelia.mall.IApp;
import com.norbelia.mall.R;
import com.norbelia.mall.adapter.MyOrderListAdapter;
import com.norbelia.mall.bean.Order;
import com.norbelia.mall.bean.Product;
import com.norbelia.mall.manager.ClickCallBack;
import com.norbelia.mall.manager.HttpManager;
import com.norbelia.mall.manager.HttpManager.UrlType;
import com.norbelia.mall.net.RequestParams;
import com.norbelia.mall.util.ActivityControler;
import com.norbelia.mall.utils.DateUtil;
import com.norbelia.mall.utils.IToast;
import com.norbelia.mall.utils.JSONUtil;
import com.norbelia.mall.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我的订单：按状态(0全部 1待付款 2待发货 3待收货 4已完成)分页显示订单，
 * 启动时bundle中的"state"决定先显示哪一类。
 */
public class MyOrderListActivity extends BaseActivity implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener {
	private XListView lv_myorder;
	private View lv_empty;
	private RadioButton rb_myorder_all, rb_myorder_daifukuan, rb_myorder_daifahuo,
			rb_myorder_daishouhuo, rb_myorder_over;
	private MyOrderListAdapter adapter;
	/**
	 * Shared with the adapter; it is cleared only when a page-1 reply arrives, so a reload keeps
	 * showing the old rows until then.
	 */
	private List<Order> list = new ArrayList<Order>();
	/**
	 * Set by processLogic from the bundle and by onClick; a bundle value outside 1 to 4 checks the
	 * all tab, but that raw value is still what gets sent and passed to the adapter.
	 */
	private int state = 0;
	private int pagesize = 10;
	/**
	 * Page number starting at 1; reload sets it back to 1 and onLoadMore adds 1.
	 */
	private int pageindex = 1;
	/**
	 * 再次购买时依次加入购物车的订单和当前下标
	 */
	private Order buyAgainOrder;
	/**
	 * Index into buyAgainOrder's product list of the product whose add-to-cart request is in
	 * flight.
	 */
	private int addcartnum = 0;

	@Override
	protected int getContentView() {
		AppTrack_2011.countView("我的订单");
		return R.layout.myorderlist;
	}

	@Override
	protected void setHeader() {
		txt_title.setText("我的订单");
	}

	@Override
	protected void initView() {
		lv_myorder = (XListView) findViewById(R.id.lv_myorder);
		lv_empty = findViewById(R.id.lv_empty);
		lv_myorder.setEmptyView(lv_empty);
		rb_myorder_all = (RadioButton) findViewById(R.id.rb_myorder_all);
		rb_myorder_daifukuan = (RadioButton) findViewById(R.id.rb_myorder_daifukuan);
		rb_myorder_daifahuo = (RadioButton) findViewById(R.id.rb_myorder_daifahuo);
		rb_myorder_daishouhuo = (RadioButton) findViewById(R.id.rb_myorder_daishouhuo);
		rb_myorder_over = (RadioButton) findViewById(R.id.rb_myorder_over);
	}

	@Override
	protected void setListeners() {
		rb_myorder_all.setOnClickListener(this);
		rb_myorder_daifukuan.setOnClickListener(this);
		rb_myorder_daifahuo.setOnClickListener(this);
		rb_myorder_daishouhuo.setOnClickListener(this);
		rb_myorder_over.setOnClickListener(this);
		lv_myorder.setXListViewListener(this);
		lv_myorder.setPullRefreshEnable(true);
		// Load-more stays off until a reply returns a full page.
		lv_myorder.setPullLoadEnable(false);
		lv_myorder.setOnItemClickListener(this);
	}

	@Override
	protected void processLogic() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			state = bundle.getInt("state", 0);
		}
		switch (state) {
		case 1:
			rb_myorder_daifukuan.setChecked(true);
			break;
		case 2:
			rb_myorder_daifahuo.setChecked(true);
			break;
		case 3:
			rb_myorder_daishouhuo.setChecked(true);
			break;
		case 4:
			rb_myorder_over.setChecked(true);
			break;
		default:
			rb_myorder_all.setChecked(true);
			break;
		}
		reload();
	}

	private void reload() {
		// Page 1 makes requestOnSuccess clear the list before adding the reply, so a tab change
		// does not append to the previous status's rows.
		pageindex = 1;
		getOrderList();
	}

	private void getOrderList() {
		// Sends the token, page size, status filter and page number; the reply is handled under
		// UrlType.getUserOrderList in requestOnSuccess.
		RequestParams params = HttpManager.getUserOrderList(IApp.getInstance()
				.getToken(), pagesize, state, 0, pageindex);
		requestServer(UrlType.getUserOrderList, params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rb_myorder_all:
			state = 0;
			reload();
			break;
		case R.id.rb_myorder_daifukuan:
			state = 1;
			reload();
			break;
		case R.id.rb_myorder_daifahuo:
			state = 2;
			reload();
			break;
		case R.id.rb_myorder_daishouhuo:
			state = 3;
			reload();
			break;
		case R.id.rb_myorder_over:
			state = 4;
			reload();
			break;
		default:
			break;
		}
	}

	/**
	 * 打开订单详情：详情页按订单号重新取数据，取消订单后返回RESULT_OK
	 */
	private void openOrder(Order order) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("order", order);
		bundle.putString("from", "list");
		ActivityControler.startOrderInfoActivity(this, bundle);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows whose item is not an Order, such as null, are ignored.
		Object item = parent.getItemAtPosition(position);
		if (item instanceof Order) {
			openOrder((Order) item);
		}
	}

	/**
	 * params[0] is the row's Order and params[1] the clicked view id as an Integer; ids not listed
	 * do nothing.
	 */
	ClickCallBack back = new ClickCallBack() {
		@Override
		public void PostExecute(Object... params) {
			Order order = (Order) params[0];
			int id = (Integer) params[1];
			switch (id) {
			case R.id.tv_myorder_pay:// 去付款：在订单详情中选择支付方式
				openOrder(order);
				break;
			case R.id.tv_myorder_ordertrace:// 跟踪物流
				Bundle bundle = new Bundle();
				bundle.putSerializable("order", order);
				ActivityControler.startLogisticsInfoActivity(MyOrderListActivity.this, bundle);
				break;
			case R.id.tv_myorder_buyagain:// 再次购买
				// Orders with a null or empty product list are ignored; otherwise the chain starts
				// at index 0 and requestOnSuccess advances it.
				if (order.getProductList() != null && order.getProductList().size() > 0) {
					buyAgainOrder = order;
					addcartnum = 0;
					addCart(order.getProductList().get(addcartnum));
				}
				break;
			}
		}
	};

	private void addCart(Product product) {
		Map<String, String> params_bfd = new HashMap<String, String>();
		params_bfd.put("uid", IApp.getInstance().getUserid("md5"));
		// The add is reported to the tracking agent with the product's code, price and quantity 1
		// before the cart request is sent.
		BfdAgent.onAddCart(this, product.getProductCode(), product.getProductPrice(), 1, params_bfd);
		RequestParams params = HttpManager.ShoppingCartOther_addSku(product.getProductCode(), 1, 1, 0);
		requestServer("https://app.api.shop.example/ShoppingCartOther/addSku",
				UrlType.ShoppingCartOther_addsku, params);
	}

	@Override
	protected void requestOnStart(UrlType tag) {
		// Pull refresh and load-more show their own list indicator, so the dialog appears only for
		// other requests, including each add-to-cart in a buy-again chain.
		if (!isRefresh && !isLoadMore)
			showProgressDialog("");
	}

	@Override
	protected void requestOnFinish(UrlType tag) {
		// Add-to-cart replies leave the dialog open so it stays up across the whole chain;
		// requestOnSuccess closes it when the chain ends or fails.
		if (tag != UrlType.ShoppingCartOther_addsku)
			closeProgressDialog();
	}

	@Override
	protected void requestOnFailure(Throwable error, String content, UrlType tag) {
		// Any failed request, including one in the middle of a buy-again chain, closes the dialog
		// and ends the chain without a toast.
		closeProgressDialog();
		if (isRefresh) {
			lv_myorder.stopRefresh();
			isRefresh = false;
		}
		if (isLoadMore) {
			lv_myorder.stopLoadMore();
			isLoadMore = false;
		}
	}

	@Override
	protected void requestOnSuccess(int statusCode, JSONObject response, UrlType tag) {
		if (tag == UrlType.getUserOrderList) {
			// The list indicators are stopped before the error-code check so they are reset even
			// when the server reports an error.
			if (isRefresh) {
				lv_myorder.stopRefresh();
				lv_myorder.setRefreshTime(DateUtil.getNowTime());
				isRefresh = false;
			}
			if (isLoadMore) {
				lv_myorder.stopLoadMore();
				isLoadMore = false;
			}
			if (headerInfo.getCode() != 0) {
				IToast.makeText(headerInfo.getMessage());
				return;
			}
			List<Order> orders = JSONUtil.getList(response, "OrderList", Order.class);
			// Page 1 replaces the list; later pages are appended.
			if (pageindex == 1) {
				list.clear();
			}
			if (orders != null) {
				list.addAll(orders);
			}
			// 不满一页说明没有更多了
			lv_myorder.setPullLoadEnable(orders != null && orders.size() >= pagesize);
			// The adapter is built once; later replies pass it the same list object and the
			// current state.
			if (adapter == null) {
				adapter = new MyOrderListAdapter(this, list, back, state);
				lv_myorder.setAdapter(adapter);
			} else {
				adapter.setList(list, state);
			}
		}
		if (tag == UrlType.ShoppingCartOther_addsku) {
			if (headerInfo.getCode() == 0) {
				// Example with three products: success at index 0 moves to 1 and sends it, success
				// at 1 moves to 2, and after 2 the count reaches 3, so the chain finishes with one
				// toast and a refresh.cart broadcast.
				addcartnum += 1;
				if (addcartnum < buyAgainOrder.getProductList().size()) {
					addCart(buyAgainOrder.getProductList().get(addcartnum));
				} else {
					closeProgressDialog();
					addcartnum = 0;
					IToast.makeText("已加入购物车");
					sendBroadcast(new Intent("refresh.cart"));
					MobclickAgent.onEvent(this, "joinCart");
				}
			} else {
				// A server error stops the chain at the failing product; earlier products were
				// already sent and are not undone here.
				closeProgressDialog();
				IToast.makeText(headerInfo.getMessage());
			}
		}
	}

	@Override
	public void onRefresh() {
		// The flag makes requestOnStart skip the dialog and makes requestOnSuccess stop the
		// refresh header.
		isRefresh = true;
		reload();
	}

	@Override
	public void onLoadMore() {
		isLoadMore = true;
		// The page number is advanced before the request is sent.
		pageindex++;
		getOrderList();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 订单详情中取消了订单，重新加载
		if (requestCode == 100 && resultCode == RESULT_OK) {
			// Only request code 100 with RESULT_OK triggers the reload back to page 1.
			reload();
		}
	}

	@Override
	public void onResume() {
		// Page timing starts on resume and ends on pause under the same page name.
		MobclickAgent.onPageStart("我的订单");
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("我的订单");
		MobclickAgent.onPause(this);
	}
}
