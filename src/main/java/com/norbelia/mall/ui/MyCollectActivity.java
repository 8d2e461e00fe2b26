/*
 * Lists the user's favourites a page at a time in an XListView with pull-to-refresh and load-more.
 * pageindex and pagesize drive collectionList requests; page 1 replaces the list and later pages
 * append to it. The adapter's callback either removes a favourite, then reloads from page 1, or
 * adds the item to the cart and broadcasts "refresh.cart". The inherited isRefresh and isLoadMore
 * flags stop the progress dialog from showing during pulls and are reset in both the success and
 * the failure path.
 */
package com.norbelia.mall.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.brarizo.mobile.BfdAgent;
import com.renrovel.apptrack.AppTrack_2011;
import com.norbelia.mall.IApp;
import com.norbelia.mall.R;
import com.norbelia.mall.Util;
import com.norbelia.mall.adapter.CollectionlAdapter;
import com.norbelia.mall.bean.CollectionInfo;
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
 * 我的收藏：分页显示收藏的商品，可取消收藏、加入购物车，点击进入商品详情
 */
public class MyCollectActivity extends BaseActivity implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener {
	private XListView lv_mycollect;
	private View lv_empty;
	private CollectionlAdapter adapter;
	/**
	 * The same list object is handed to the adapter and updated in place.
	 */
	private List<CollectionInfo.Collection> list = new ArrayList<CollectionInfo.Collection>();
	/**
	 * Pages start at 1; processLogic resets to 1 and onLoadMore increments it.
	 */
	private int pageindex = 1;
	private int pagesize = 10;

	@Override
	protected int getContentView() {
		AppTrack_2011.countView("我的收藏");
		return R.layout.mycollect;
	}

	@Override
	protected void setHeader() {
		txt_title.setText("我的收藏");
	}

	@Override
	protected void initView() {
		lv_mycollect = (XListView) findViewById(R.id.lv_mycollect);
		lv_empty = findViewById(R.id.lv_empty);
		lv_mycollect.setEmptyView(lv_empty);
	}

	@Override
	protected void setListeners() {
		lv_mycollect.setXListViewListener(this);
		lv_mycollect.setPullRefreshEnable(true);
		// Load-more stays off until a response shows that more items remain.
		lv_mycollect.setPullLoadEnable(false);
		lv_mycollect.setOnItemClickListener(this);
	}

	@Override
	protected void processLogic() {
		pageindex = 1;
		getCollectionList();
	}

	private void getCollectionList() {
		RequestParams params = HttpManager.collectionList(IApp.getInstance().getToken(),
				pageindex, pagesize);
		requestServer(UrlType.collectionList, params);
	}

	/**
	 * 0取消收藏，1加入购物车
	 */
	ClickCallBack callBack = new ClickCallBack() {
		@Override
		public void PostExecute(Object... params) {
			CollectionInfo.Collection collection = (CollectionInfo.Collection) params[0];
			// params[1] is 0 to remove the favourite; any other value adds to the cart.
			int type = (Integer) params[1];
			if (type == 0) {
				RequestParams rp = HttpManager.deleteFavorite(IApp.getInstance().getToken(),
						collection.getProductCode());
				requestServer(UrlType.deleteFavorite, rp);
			} else {
				addCart(collection);
			}
		}
	};

	private void addCart(CollectionInfo.Collection collection) {
		// A repeat too soon after the last one, as judged by Util.isfast(1000), is refused with a
		// toast.
		if (Util.isfast(1000)) {
			IToast.makeText("加入购物车太快了，休息一下吧！");
			return;
		}
		Map<String, String> params_bfd = new HashMap<String, String>();
		params_bfd.put("uid", IApp.getInstance().getUserid("md5"));
		// Reports the add with product code, VIP price, quantity 1 and the user id fetched with
		// the "md5" option.
		BfdAgent.onAddCart(this, collection.getProductCode(), collection.getProductVipPrice(), 1,
				params_bfd);
		RequestParams params = HttpManager.ShoppingCartOther_addSku(collection.getProductCode(), 1,
				1, 0);
		// Sent to an explicit URL rather than the default for its UrlType; the result is handled
		// under ShoppingCartOther_addsku.
		requestServer("http://app.api.shop.example/ShoppingCartOther/addSku",
				UrlType.ShoppingCartOther_addsku, params);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions that are not a Collection (such as the list's header or footer rows) are
		// ignored.
		Object item = parent.getItemAtPosition(position);
		if (item instanceof CollectionInfo.Collection) {
			IApp.getInstance().isFlashProduct = 1;
			Bundle bundle = new Bundle();
			bundle.putString("productCode", ((CollectionInfo.Collection) item).getProductCode());
			ActivityControler.startGoodsInfoActivity(this, bundle);
		}
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void requestOnStart(UrlType tag) {
		// During a pull the list shows its own indicator, so the dialog is skipped.
		if (!isRefresh && !isLoadMore)
			showProgressDialog("");
	}

	@Override
	protected void requestOnFinish(UrlType tag) {
		closeProgressDialog();
	}

	@Override
	protected void requestOnFailure(Throwable error, String content, UrlType tag) {
		closeProgressDialog();
		if (isRefresh) {
			lv_mycollect.stopRefresh();
			isRefresh = false;
		}
		if (isLoadMore) {
			lv_mycollect.stopLoadMore();
			isLoadMore = false;
		}
	}

	@Override
	protected void requestOnSuccess(int statusCode, JSONObject response, UrlType tag) {
		if (tag == UrlType.collectionList) {
			if (isRefresh) {
				lv_mycollect.stopRefresh();
				lv_mycollect.setRefreshTime(DateUtil.getNowTime());
				isRefresh = false;
			}
			if (isLoadMore) {
				lv_mycollect.stopLoadMore();
				isLoadMore = false;
			}
			// The pull indicators are stopped before this check so an error does not leave them
			// spinning.
			if (headerInfo.getCode() != 0) {
				IToast.makeText(headerInfo.getMessage());
				return;
			}
			CollectionInfo info = JSONUtil.getObject(response, "CollectionInfo",
					CollectionInfo.class);
			// Page 1 replaces the content, as after a refresh or a removal.
			if (pageindex == 1) {
				list.clear();
			}
			if (info != null && info.getProductList() != null) {
				list.addAll(info.getProductList());
			}
			// 已取到的条数不足合计时还能加载更多
			lv_mycollect.setPullLoadEnable(info != null && list.size() < info.getSumCount());
			if (adapter == null) {
				adapter = new CollectionlAdapter(this, list, callBack);
				lv_mycollect.setAdapter(adapter);
			} else {
				adapter.setList(list);
			}
		}
		if (tag == UrlType.deleteFavorite) {
			if (headerInfo.getCode() == 0) {
				IToast.makeText("已取消收藏");
				sendNotify();
				// Reloads from page 1 so the removed item disappears.
				processLogic();
			} else {
				IToast.makeText(headerInfo.getMessage());
			}
		}
		if (tag == UrlType.ShoppingCartOther_addsku) {
			if (headerInfo.getCode() == 0) {
				// Main's receiver picks this up and refreshes the cart badge.
				sendBroadcast(new Intent("refresh.cart"));
				IToast.makeText("已加入购物车");
				MobclickAgent.onEvent(getApplicationContext(), "joinCart");
			} else {
				IToast.makeText(headerInfo.getMessage());
			}
		}
	}

	@Override
	public void onRefresh() {
		// Set before the request so requestOnStart skips the progress dialog.
		isRefresh = true;
		processLogic();
	}

	@Override
	public void onLoadMore() {
		isLoadMore = true;
		// The page number is raised before the request, and the response is then appended.
		pageindex++;
		getCollectionList();
	}

	@Override
	public void onResume() {
		MobclickAgent.onPageStart("我的收藏");
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("我的收藏");
		MobclickAgent.onPause(this);
	}
}
