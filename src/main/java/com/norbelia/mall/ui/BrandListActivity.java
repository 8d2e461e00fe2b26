/*
 * Shows one brand's products in a pull-to-refresh XListView, paged and sorted by the server. The
 * brand comes from the launching Intent's extras, which are read again on every request.
 * processLogic clears the shared product list and fetches page pageindex with the current order.
 * requestOnSuccess appends each returned page to that same list, which the adapter shows. Refresh,
 * load-more and the three sort controls all change pageindex or order and go back through this
 * path, while the adapter's add-to-cart callback sends a separate cart request that
 * requestOnSuccess tells apart by its UrlType tag.
 */
package com.norbelia.mall.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brarizo.mobile.BfdAgent;
import com.renrovel.apptrack.AppTrack_2011;
import com.norbelia.mall.IApp;
import com.norbelia.mall.R;
import com.norbelia.mall.Util;
import com.norbelia.mall.adapter.BrandListAdapter;
import com.norbelia.mall.bean.BrandInfo;
import com.norbelia.mall.bean.BrandSubjectInfo;
import com.norbelia.mall.bean.ScrollInfo;
import com.norbelia.mall.manager.ClickCallBack;
import com.norbelia.mall.manager.HttpManager;
import com.norbelia.mall.net.RequestParams;
import com.norbelia.mall.util.ActivityControler;
import com.norbelia.mall.utils.DateUtil;
import com.norbelia.mall.utils.IToast;
import com.norbelia.mall.utils.JSONUtil;
import com.norbelia.mall.utils.LogUtil;
import com.norbelia.mall.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BrandListActivity extends BaseActivity implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener {

	private BrandListAdapter adapter;
	private XListView lv_brandlist;
	private String brandID;

	private BrandSubjectInfo brandSubjectInfo;
	private LinearLayout ll_brandlist_pl;
	private LinearLayout ll_brandlist_xiaoliang;
	private ImageView iv_brandlist_xiaoliang_sort;
	private ImageView iv_brandlist_pl_sort;
	private ImageView iv_brandlist_sort;
	private LinearLayout ll_brandlist_sort;
	public View lv_empty;
	/**
	 * Zero-based page to fetch next; pagetotal is the page count from the last response, so the
	 * last page is pagetotal - 1.
	 */
	private int pageindex = 0;
	private int pagetotal;
	/**
	 * Holds every page loaded since the last reset; the adapter is built over this same list
	 * object, so clearing or appending here changes what the rows show once the adapter is
	 * notified.
	 */
	private List<BrandSubjectInfo.Product> list = new ArrayList<BrandSubjectInfo.Product>();

	@Override
	protected int getContentView() {
		AppTrack_2011.countView("品牌闪购");
		return R.layout.brandlist;
	}

	@Override
	protected void setHeader() {
	}

	@Override
	protected void initView() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			brandID = bundle.getString("brandID");
			ScrollInfo scrollInfo = (ScrollInfo) bundle.getSerializable("brand");
			BrandInfo.Product product = (BrandInfo.Product) bundle.getSerializable("brands");
			// The title falls back in order: the serialized brand product, then the scroll banner,
			// then an empty title when only brandID is given, which requestOnSuccess later
			// replaces with the first product's brand name.
			txt_title.setText("品牌闪购");
			if (product != null) {
				txt_title.setText(product.getTitle());

			} else if (scrollInfo != null) {
				txt_title.setText(scrollInfo.getTitle());
			} else if (brandID != null) {
				txt_title.setText("");
			}
			lv_brandlist = (XListView) findViewById(R.id.lv_brandlist);
			ll_brandlist_pl = (LinearLayout) findViewById(R.id.ll_brandlist_pl);
			ll_brandlist_xiaoliang = (LinearLayout) findViewById(R.id.ll_brandlist_xiaoliang);
			ll_brandlist_sort = (LinearLayout) findViewById(R.id.ll_brandlist_sort);
			iv_brandlist_sort = (ImageView) findViewById(R.id.iv_brandlist_sort);
			iv_brandlist_xiaoliang_sort = (ImageView) findViewById(R.id.iv_brandlist_xiaoliang_sort);
			iv_brandlist_pl_sort = (ImageView) findViewById(R.id.iv_brandlist_pl_sort);
			lv_empty = findViewById(R.id.lv_empty);
			lv_brandlist.setPullLoadEnable(true);
			lv_brandlist.setPullRefreshEnable(true);
		}
	}

	@Override
	protected void setListeners() {
		lv_brandlist.setXListViewListener(this);
		lv_brandlist.setOnItemClickListener(this);
		ll_brandlist_xiaoliang.setOnClickListener(this);
		ll_brandlist_pl.setOnClickListener(this);
		ll_brandlist_sort.setOnClickListener(this);
		// Image loading is paused when a drag starts and resumed only on SCROLL_STATE_IDLE, so it
		// stays paused through any fling that follows the drag.
		lv_brandlist.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				LogUtil.i("scrollState=========" + scrollState);
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {// 滑动时暂停加载图片
					IApp.getInstance().getImageLoader().pause();
				}
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {// 停止时恢复加载图片
					IApp.getInstance().getImageLoader().resume();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {

			}
		});
	}

	/**
	 * The adapter calls this with the tapped product as obj[0].
	 */
	ClickCallBack addCartBack = new ClickCallBack() {

		@Override
		public void PostExecute(Object... obj) {
			BrandSubjectInfo.Product product = (BrandSubjectInfo.Product) obj[0];
			addCart(product);
		}
	};

	private void addCart(BrandSubjectInfo.Product product) {
		// When Util.isfast(1000) returns true the tap is dropped with a toast, before any tracking
		// event or cart request.
		if (Util.isfast(1000)) {
			IToast.makeText("加入购物车太快了，休息一下吧！");
			return;
		}
		Map<String, String> params_bfd = new HashMap<String, String>();
		params_bfd.put("uid", IApp.getInstance().getUserid("md5"));
		// Records the add-to-cart with BfdAgent at the product's VIP price with a count of 1,
		// keyed by the md5 user id, before the server request is made.
		BfdAgent.onAddCart(BrandListActivity.this, product.getProduct_Code(),
				product.getProduct_VipPrice(), 1, params_bfd);

		// The result of this request comes back in requestOnSuccess under the
		// ShoppingCartOther_addsku tag.
		RequestParams params = HttpManager.ShoppingCartOther_addSku(product.getProduct_Code(), 1, 1,
				0);
		requestServer("http://app.api.shop.example/ShoppingCartOther/addSku",
				HttpManager.UrlType.ShoppingCartOther_addsku, params);
	}

	/**
	 * Sort code sent with every page request; it stays 0 until a sort control is tapped, then
	 * holds 1 or 2, 3 or 4, or 5 or 6 as set in onClick.
	 */
	int order = 0;

	@Override
	protected void processLogic() {
		// Loaded rows are dropped before the fetch, so callers that want the first page set
		// pageindex to 0 beforehand, as onClick and onRefresh do.
		list.clear();
		// The list view still shows the last adapter over this list, also after a sort change has
		// dropped the field, so it is told that the rows are gone.
		if (lv_brandlist.getAdapter() != null) {
			((BaseAdapter) ((HeaderViewListAdapter) lv_brandlist.getAdapter()).getWrappedAdapter())
					.notifyDataSetChanged();
		}
		// The empty view is detached for the request; requestOnSuccess attaches it again only if
		// no products came back.
		lv_brandlist.setEmptyView(null);
		getProductByBrand();// 品牌闪购专区
	}

	// 品牌闪购专区
	private void getProductByBrand() {
		// The brand id is picked with the same priority as the title: the product's brand id, then
		// the banner's code, then brandID; with no extras or none of these, no request is sent and
		// no callback runs.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			brandID = bundle.getString("brandID");
			ScrollInfo scrollInfo = (ScrollInfo) bundle.getSerializable("brand");
			BrandInfo.Product product = (BrandInfo.Product) bundle.getSerializable("brands");
			if (product != null) {
				LogUtil.i("product=getBrandID===" + product.getBrandID());
				// Only the sort order and the page index vary between calls; the other numeric
				// arguments are always 0.
				RequestParams params = HttpManager.getProductByBrand(product.getBrandID(), 0, 0, 0,
						0, 0, order, 0, pageindex);
				requestServer(HttpManager.UrlType.getProductByBrand, params);

			} else if (scrollInfo != null) {
				LogUtil.i("scrollInfo.getToCode()==" + scrollInfo.getToCode());
				RequestParams params = HttpManager.getProductByBrand(scrollInfo.getToCode(), 0, 0,
						0, 0, 0, order, 0, pageindex);
				requestServer(HttpManager.UrlType.getProductByBrand, params);
			} else if (brandID != null) {
				RequestParams params = HttpManager.getProductByBrand(brandID, 0, 0, 0, 0, 0,
						order, 0, pageindex);
				requestServer(HttpManager.UrlType.getProductByBrand, params);
			}
		}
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
		// Only the product-list request resets the pull states; a failed cart request just closes
		// the dialog.
		if (tag == HttpManager.UrlType.getProductByBrand) {
			if (isRefresh) {
				lv_brandlist.stopRefresh();
				isRefresh = false;
			}
			// the page that failed is asked for again by the next load-more
			if (isLoadMore) {
				lv_brandlist.stopLoadMore();
				isLoadMore = false;
				pageindex--;
			}
		}
	}

	@Override
	protected void requestOnSuccess(int statusCode, JSONObject response, HttpManager.UrlType tag) {
		if (tag == HttpManager.UrlType.ShoppingCartOther_addsku) {
			if (headerInfo.getCode() == 0) {
				Intent intent = new Intent("refresh.cart");
				BrandListActivity.this.sendBroadcast(intent);
				IToast.makeText("已加入购物车");
				// 友盟统计 加入购物车
				MobclickAgent.onEvent(getApplicationContext(), "joinCart");
			}
		} else {
			// The response's Product object supplies this page's rows and the total page count.
			brandSubjectInfo = JSONUtil.getObject(response, "Product",
					BrandSubjectInfo.class);
			if (brandSubjectInfo.getProductList() != null) {
				// Pages are appended, not replaced, so after pages 0 and 1 load the list holds
				// both.
				list.addAll(brandSubjectInfo.getProductList());
				if (brandID != null && !list.isEmpty()) {
					txt_title.setText(list.get(0).getBrand_CnName());
				}
			}
			pagetotal = brandSubjectInfo.getSumPageCount();

			// No rows shows the empty view; no adapter on the list yet installs one; otherwise the
			// existing adapter, or a new one after a sort change nulled it, is given the list.
			if (list.size() == 0) {
				lv_brandlist.setEmptyView(lv_empty);
			} else if (lv_brandlist.getAdapter() == null) {
				if (adapter == null) {
					adapter = new BrandListAdapter(this, list,addCartBack);
				}
				lv_brandlist.setAdapter(adapter);
				lv_brandlist.setRefreshTime(DateUtil.getNowTime());
			} else {
				if (adapter == null) {
					adapter = new BrandListAdapter(this, list,addCartBack);
					lv_brandlist.setAdapter(adapter);
				} else {
					adapter.setList(list);
				}

				lv_brandlist.setRefreshTime(DateUtil.getNowTime());
			}

			if (isRefresh) {
				lv_brandlist.stopRefresh();
				lv_brandlist.setRefreshTime(DateUtil.getNowTime());
				isRefresh = false;
			}
			if (isLoadMore) {
				lv_brandlist.stopLoadMore();
				isLoadMore = false;
			}

			// Example: with pagetotal 3, pages 0 and 1 keep load-more on, and page 2 meets 2 >= 2
			// and ends it; a pagetotal of 0 or 1 ends it after the first page.
			if (pageindex >= pagetotal - 1) {
				lv_brandlist.setPullLoadOver();
			} else {
				lv_brandlist.setPullLoadEnable(true);
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_brandlist_xiaoliang:
			// Each sort control toggles between two codes and icons, resets the other two icons,
			// restarts at page 0 and drops the adapter before reloading. Example: tapping
			// ll_brandlist_xiaoliang from order 0 gives 1 with the down icon, again gives 2 with
			// the up icon, then 1 again.
			if (order != 1) {
				order = 1;
				iv_brandlist_xiaoliang_sort.setBackgroundResource(R.drawable.search_sort_down);
			} else {
				order = 2;
				iv_brandlist_xiaoliang_sort.setBackgroundResource(R.drawable.search_sort_up);
			}
			iv_brandlist_pl_sort.setBackgroundResource(R.drawable.search_sort_defult);
			iv_brandlist_sort.setBackgroundResource(R.drawable.search_sort_defult);
			pageindex = 0;
			adapter = null;
			processLogic();
			break;
		case R.id.ll_brandlist_sort:
			if (order != 4) {
				order = 4;
				iv_brandlist_sort.setBackgroundResource(R.drawable.search_sort_down);
			} else {
				order = 3;
				iv_brandlist_sort.setBackgroundResource(R.drawable.search_sort_up);
			}
			iv_brandlist_pl_sort.setBackgroundResource(R.drawable.search_sort_defult);
			iv_brandlist_xiaoliang_sort.setBackgroundResource(R.drawable.search_sort_defult);
			pageindex = 0;
			adapter = null;
			processLogic();
			break;
		case R.id.ll_brandlist_pl:
			if (order != 5) {
				order = 5;
				iv_brandlist_pl_sort.setBackgroundResource(R.drawable.search_sort_down);
			} else {
				order = 6;
				iv_brandlist_pl_sort.setBackgroundResource(R.drawable.search_sort_up);
			}
			iv_brandlist_xiaoliang_sort.setBackgroundResource(R.drawable.search_sort_defult);
			iv_brandlist_sort.setBackgroundResource(R.drawable.search_sort_defult);
			pageindex = 0;
			adapter = null;
			processLogic();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Set to 1 before opening the goods page; BrowseHistoryActivity sets 2 or 3 for other
		// kinds of item.
		IApp.getInstance().isFlashProduct = 1;
		// The XListView counts its header as position 0, so tapped position 1 is list index 0.
		BrandSubjectInfo.Product product = list.get(position - 1);
		Bundle bundle = new Bundle();
		bundle.putString("productCode", product.getProduct_Code());
		bundle.putString("name", product.getProduct_Name());
		ActivityControler.startGoodsInfoActivity(this, bundle);
	}

	@Override
	public void onRefresh() {
		// Restarts at page 0 and turns load-more off until requestOnSuccess decides from the new
		// pagetotal whether to turn it back on.
		isRefresh = true;
		pageindex = 0;
		list.clear();
		lv_brandlist.setPullLoadEnable(false);
		processLogic();
	}

	@Override
	public void onLoadMore() {
		LogUtil.i("pageindex==" + pageindex + "pagetotal==" + pagetotal);
		// Past the last page this only stops the footer and shows a toast. Otherwise the index is
		// advanced first, and getProductByBrand is called directly so the list is kept and the new
		// page is appended.
		if (pageindex >= (pagetotal - 1)) {
			lv_brandlist.stopLoadMore();
			IToast.makeText("已加载全部");
		} else {
			pageindex = pageindex + 1;
			isLoadMore = true;
			lv_brandlist.setEmptyView(null);
			getProductByBrand();
		}
	}

	@Override
	public void onResume() {
		// Page analytics start before super.onResume and end after super.onPause.
		MobclickAgent.onPageStart("品牌闪购");
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("品牌闪购");
		MobclickAgent.onPause(this);

	}
}
