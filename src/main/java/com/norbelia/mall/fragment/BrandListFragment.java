/*
 * Lists one brand's products page by page in a pull-to-refresh XListView, with three sort toggles
 * and an add-to-cart action on each row. The brand comes from the arguments, either a
 * BrandInfo.Product under "brands" or a ScrollInfo under "brand". getProductByBrand requests the
 * current order and pageindex. requestOnSuccess appends the page to list, binds or updates the
 * adapter, stops the indicators, and enables or ends load-more by comparing pageindex with
 * pagetotal. Refresh and sort clicks restart at page 0 with an emptied list; load-more advances
 * pageindex and a failure steps it back. The base-class flags isRefresh and isLoadMore tell which
 * gesture a response belongs to.
 */
package com.norbelia.mall.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.norbelia.mall.manager.HttpManager.UrlType;
import com.norbelia.mall.net.RequestParams;
import com.norbelia.mall.ui.GoodsInfoActivity;
import com.norbelia.mall.ui.Main;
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

public class BrandListFragment extends BaseFragment implements 
XListView.IXListViewListener, OnItemClickListener, OnClickListener
{
	private ImageView ibtn_header_left;
	private LinearLayout ll_brandlist_pl, ll_brandlist_xiaoliang, ll_brandlist_sort;
	private ImageView iv_brandlist_sort, iv_brandlist_xiaoliang_sort, iv_brandlist_pl_sort;
	private XListView lv_brandlist;
	public View lv_empty;
	/**
	 * Zero-based page number sent to the server, so the last page is pagetotal - 1.
	 */
	private int pageindex = 0;
	/**
	 * Total page count taken from SumPageCount in the latest product response.
	 */
	private int pagetotal;
	private BrandListAdapter adapter;
	private BrandSubjectInfo brandSubjectInfo;
	/**
	 * Holds every loaded page in order; the adapter is built over this same list object, so
	 * clearing or appending here changes what the rows show.
	 */
	private List<BrandSubjectInfo.Product> list = new ArrayList<BrandSubjectInfo.Product>();
	
	public static BrandListFragment newInstance()
    {
        return new BrandListFragment();
    }
	
	public static BrandListFragment newInstance(BrandInfo.Product brand)
    {
		BrandListFragment fragment = new BrandListFragment();
        Bundle args = new Bundle();
        // Stored under "brands", the key getProductByBrand checks first.
        args.putSerializable("brands", brand);
        fragment.setArguments(args);
        return fragment;
    }
	
	public static BrandListFragment newInstance(ScrollInfo scrollInfo, Bundle bundle)
    {
		BrandListFragment fragment = new BrandListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

	@Override
	protected int getContentView() 
	{
		AppTrack_2011.countView("品牌闪购"); //渠道统计
		
		return R.layout.brandlist;
	}

	
	/**
	 * 排序方式，点击排序按钮时在升序和降序之间切换
	 */
	int order = 0;
	@Override
	protected void findViews(View contentView) 
	{
		ibtn_header_left = (ImageView)contentView.findViewById(R.id.ibtn_header_left);
		if(ibtn_header_left != null)
		{
			ibtn_header_left.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Main.getInstance().onBackPressed();
				}
			});
		}
		lv_brandlist = (XListView) contentView.findViewById(R.id.lv_brandlist);
		ll_brandlist_pl = (LinearLayout) contentView.findViewById(R.id.ll_brandlist_pl);
		ll_brandlist_xiaoliang = (LinearLayout) contentView.findViewById(R.id.ll_brandlist_xiaoliang);
		ll_brandlist_sort = (LinearLayout) contentView.findViewById(R.id.ll_brandlist_sort);
		iv_brandlist_sort = (ImageView) contentView.findViewById(R.id.iv_brandlist_sort);
		iv_brandlist_xiaoliang_sort = (ImageView) contentView.findViewById(R.id.iv_brandlist_xiaoliang_sort);
		iv_brandlist_pl_sort = (ImageView) contentView.findViewById(R.id.iv_brandlist_pl_sort);
		lv_empty = contentView.findViewById(R.id.lv_empty);
		lv_brandlist.setPullLoadEnable(true);
		lv_brandlist.setPullRefreshEnable(true);
	}

	@Override
	protected void setListeners() 
	{
		lv_brandlist.setXListViewListener(this);
		lv_brandlist.setOnItemClickListener(this);
		ll_brandlist_xiaoliang.setOnClickListener(this);
		ll_brandlist_pl.setOnClickListener(this);
		ll_brandlist_sort.setOnClickListener(this);
		lv_brandlist.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				LogUtil.i("scrollState========="+scrollState);
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * The adapter calls this with the tapped row's product as the first argument.
	 */
	ClickCallBack addCartBack = new ClickCallBack()
	{
		@Override
		public void PostExecute(Object... result)
		{
			BrandSubjectInfo.Product product = (BrandSubjectInfo.Product) result[0];
			addCart(product);
		}
	};
	
	private void addCart(BrandSubjectInfo.Product product)
	{
		// When Util.isfast(1000) reports true, the add is dropped with a toast and nothing is
		// tracked or sent.
		if(Util.isfast(1000))
		{
			IToast.makeText("加入购物车太快了，休息一下吧！");
			return;
		}
		//百分点统计之加入购物车
		Map<String, String> params_bfd = new HashMap<String, String>();
		params_bfd.put("uid", IApp.getInstance().getUserid("md5"));
		BfdAgent.onAddCart(getActivity(), product.getProduct_Code(),
				product.getProduct_VipPrice(), 1, params_bfd);
				
		// The response is recognised by the ShoppingCartOther_addsku tag in requestOnSuccess, not
		// by the URL.
		RequestParams params = HttpManager.ShoppingCartOther_addSku(product.getProduct_Code(), 1, 1, 0);
		requestServer("http://api.shop.example/ShoppingCartOther/addSku", UrlType.ShoppingCartOther_addsku, params);
	}
	
	@Override
	protected void setHeader() {}
	
	@Override
	protected void processLogic() 
	{
		// Clearing first makes the coming response replace the list instead of being appended to
		// it. Detaching the empty view keeps it hidden while the request runs.
		list.clear();
		lv_brandlist.setEmptyView(null);
		getProductByBrand();
	}

	private void getProductByBrand()
	{
		Bundle bundle = getArguments();
		// With no arguments, or neither key set, no request is sent and the list stays empty.
		if(bundle != null)
		{
			ScrollInfo scrollInfo = (ScrollInfo) bundle.getSerializable("brand");
			BrandInfo.Product product = (BrandInfo.Product) bundle.getSerializable("brands");
			// "brands" wins when both keys are present; either branch also sets the header title.
			if(product != null)
			{
				LogUtil.i("product=getBrandID==="+product.getBrandID());
				RequestParams params = HttpManager.getProductByBrand(product.getBrandID(), 0, 0, 0,0, 0, order, 0, pageindex);
				requestServer(UrlType.getProductByBrand, params);
				txt_title.setText(product.getTitle());
			}
			else if(scrollInfo != null)
			{
				LogUtil.i("scrollInfo.getToCode()=="+scrollInfo.getToCode());
				RequestParams params = HttpManager.getProductByBrand(scrollInfo.getToCode(), 0, 0, 0,0, 0, order, 0, pageindex);
				requestServer(UrlType.getProductByBrand, params);
				txt_title.setText(scrollInfo.getTitle());
			}
		}
	}
	
	@Override
	protected void setOnClickListener() 
	{}

	@Override
	protected void requestOnStart(UrlType tag) 
	{
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		showProgressDialog_Frag("");
	}

	@Override
	protected void requestOnFinish(UrlType tag) 
	{
		closeProgressDialog_Frag();
	}

	@Override
	protected void requestOnFailure(Throwable error, String content, UrlType tag) 
	{
		closeProgressDialog_Frag();
		// Only product-page requests unwind gesture state; a failed add-to-cart just closes the
		// progress dialog.
		if(tag == UrlType.getProductByBrand)
		{
			// The failed page is asked for again by the next load-more.
			if (isRefresh) {
				lv_brandlist.stopRefresh();
				isRefresh=false;
			}
			if (isLoadMore) {
				// For example, if loading page 2 fails, pageindex drops back to 1, so the next
				// load-more asks for page 2 again.
				pageindex--;
				lv_brandlist.stopLoadMore();
				isLoadMore=false;
			}
		}
	}

	@Override
	protected void requestOnSuccess(int statusCode, JSONObject response, UrlType tag) 
	{
		if(tag == UrlType.ShoppingCartOther_addsku)
		{
			// headerInfo comes from the base class; only a code of 0 sends the "refresh.cart"
			// broadcast and the toast.
			if(headerInfo.getCode() == 0)
			{
				Intent intent = new Intent("refresh.cart");
				getActivity().sendBroadcast(intent);
				IToast.makeText("已加入购物车");
			}
		}
		else
		{
			// Every tag other than add-to-cart is treated as a product page, and its products are
			// appended after the pages already loaded.
			brandSubjectInfo = JSONUtil.getObject(response, "Product", BrandSubjectInfo.class);
			list.addAll(brandSubjectInfo.getProductList());
			pagetotal = brandSubjectInfo.getSumPageCount();
			// The empty view appears only when no page has produced any product.
			if(list.size()==0) {
				lv_brandlist.setEmptyView(lv_empty);
			}else {
				//数据非空的情况下
				if (lv_brandlist.getAdapter()==null) {
					if (adapter == null) {
						adapter = new BrandListAdapter(getActivity(), list, addCartBack);
					}
					lv_brandlist.setAdapter(adapter);
					lv_brandlist.setRefreshTime(DateUtil.getNowTime());
				}
				else {
					if (adapter == null) {
						adapter = new BrandListAdapter(getActivity(), list, addCartBack);
						lv_brandlist.setAdapter(adapter);
					}else {
						adapter.setList(list);
					}
					lv_brandlist.setRefreshTime(DateUtil.getNowTime());
				}
			}
			if (isRefresh) {
				lv_brandlist.stopRefresh();
				lv_brandlist.setRefreshTime(DateUtil.getNowTime());
				isRefresh=false;
			}
			if (isLoadMore) {
				lv_brandlist.stopLoadMore();
				isLoadMore=false;
			}
			// With pagetotal 3 the pages are 0, 1 and 2; after page 2 arrives, 2 >= 2 ends
			// load-more. A pagetotal of 0 or 1 ends it after the first page.
			if(pageindex>=pagetotal-1) {
				lv_brandlist.setPullLoadOver();
			}else {
				lv_brandlist.setPullLoadEnable(true);
			}
		} 
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId()) 
		{
		case R.id.ll_brandlist_xiaoliang:
			// Tapping a new sort first picks 1 with the down icon; tapping it again switches to 2
			// with the up icon. The other two icons return to their default.
			if (order!= 1) {
				order = 1;
				iv_brandlist_xiaoliang_sort.setBackgroundResource(R.drawable.search_sort_down);
			}else {
				order = 2;
				iv_brandlist_xiaoliang_sort.setBackgroundResource(R.drawable.search_sort_up);
			}
			iv_brandlist_pl_sort.setBackgroundResource(R.drawable.search_sort_defult);
			iv_brandlist_sort.setBackgroundResource(R.drawable.search_sort_defult);
			// Resetting the page and dropping the adapter makes processLogic reload from page 0 in
			// the new order.
			pageindex = 0;
			adapter = null;
			processLogic();
			break;
		case R.id.ll_brandlist_sort:
			// The price toggle goes to 4 first, then 3.
			if (order!= 4) {
				order = 4;
				iv_brandlist_sort.setBackgroundResource(R.drawable.search_sort_down);
			}else {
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
			// This toggle goes to 5 first, then 6.
			if (order!= 5) {
				order = 5;
				iv_brandlist_pl_sort.setBackgroundResource(R.drawable.search_sort_down);
			}else {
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
	public void onRefresh() 
	{
		isRefresh=true;
		pageindex = 0;
		list.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		// Load-more stays off until the refreshed first page re-enables or ends it in
		// requestOnSuccess.
		lv_brandlist.setPullLoadEnable(false);
		processLogic();
	}

	@Override
	public void onLoadMore() 
	{
		LogUtil.i("pageindex=="+pageindex+"pagetotal=="+pagetotal);
		// Uses the same last-page test as requestOnSuccess, so load-more stops once the zero-based
		// index reaches pagetotal - 1.
		if(pageindex>=pagetotal-1) 
		{
			lv_brandlist.stopLoadMore();
			IToast.makeText("已加载全部");
			return;
		}
		pageindex++;
		isLoadMore=true;
		lv_brandlist.setEmptyView(null);
		// Calls getProductByBrand directly, not processLogic, so the list is kept and the next
		// page is appended.
		getProductByBrand();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		IApp.getInstance().isFlashProduct = 1;
		// Row positions include the XListView's header row at 0, so position 1 maps to list index
		// 0.
		BrandSubjectInfo.Product product = list.get(position - 1);
		Bundle bundle = new Bundle();
		bundle.putString("productCode", product.getProduct_Code());
		bundle.putString("name", product.getProduct_Name());
		
		Intent intent=new Intent(getActivity(), GoodsInfoActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}


	@Override
	public void onResume() {
		if (getActivity()==null) {
			System.out.println("BrandListFragment");
			MobclickAgent.onPageStart("品牌闪购"); // 统计页面
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		if (getActivity()==null) {
			MobclickAgent.onPageEnd("品牌闪购"); // 统计页面
		}
		super.onPause();
	}

}
