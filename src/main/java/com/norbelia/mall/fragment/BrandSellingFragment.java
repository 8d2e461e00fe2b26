/*
 * Shows a paged, pull-to-refresh list of brand sales, fetched 15 per page with one-based page
 * numbers. Tapping a brand opens BrandListActivity with that brand under "brands", the key
 * BrandListFragment reads. getBrandContentList requests pageindex. requestOnSuccess appends the
 * page, passes the first item's time to IApp, binds or refreshes the adapter, works out totalPage
 * from ShowCount, and ends load-more on the last page. onRefresh restarts at page 1 with an
 * emptied list; onLoadMore advances while pages remain, and a failure steps the index back.
 */
package com.norbelia.mall.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;

import com.renrovel.apptrack.AppTrack_2011;
import com.norbelia.mall.IApp;
import com.norbelia.mall.R;
import com.norbelia.mall.adapter.BrandSellAdapter;
import com.norbelia.mall.bean.BrandInfo;
import com.norbelia.mall.manager.HttpManager;
import com.norbelia.mall.manager.HttpManager.UrlType;
import com.norbelia.mall.net.RequestParams;
import com.norbelia.mall.ui.BrandListActivity;
import com.norbelia.mall.ui.Main;
import com.norbelia.mall.utils.DateUtil;
import com.norbelia.mall.utils.IToast;
import com.norbelia.mall.utils.JSONUtil;
import com.norbelia.mall.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BrandSellingFragment extends BaseFragment implements XListView.IXListViewListener, OnItemClickListener
{
	private ImageView ibtn_header_left;
	public XListView lv_brands;
	public View lv_empty;
	private BrandInfo brandInfo;
	private BrandSellAdapter adapter;
	private List<BrandInfo.Product> list = new ArrayList<BrandInfo.Product>();
	/**
	 * One-based, unlike the zero-based index in BrandListFragment.
	 */
	private int pageindex = 1;
	private int pagesize = 15;
	/**
	 * Until a response arrives, 1 makes load-more from the first page report that everything is
	 * loaded.
	 */
	private int totalPage = 1;
	
	public static BrandSellingFragment newInstance()
    {
        return new BrandSellingFragment();
    }
	
	@Override
	protected int getContentView() 
	{
		AppTrack_2011.countView("品牌闪购"); //渠道统计
		
		return R.layout.brandselling;
	}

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
		lv_brands = (XListView) contentView.findViewById(R.id.lv_brands);
		lv_empty = contentView.findViewById(R.id.lv_empty);
	}

	@Override
	protected void setListeners() 
	{
		lv_brands.setXListViewListener(this);
		lv_brands.setOnItemClickListener(this);
		lv_brands.setPullLoadEnable(true);
		lv_brands.setPullRefreshEnable(true);
	}

	@Override
	protected void setHeader() 
	{
		txt_title.setText("品牌闪购");
	}

	@Override
	public void onRefresh() 
	{
		isRefresh=true;
		pageindex = 1;
		// Emptying the shared list and notifying clears the rows before page 1 arrives, so the
		// response refills instead of duplicating.
		list.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		lv_brands.setEmptyView(null);
		getBrandContentList();
	}
	
	@Override
	public void onLoadMore() 
	{
		lv_brands.setEmptyView(null);
		// For example, with totalPage 3 the index may go 1→2→3, and a further pull only shows the
		// toast.
		if(pageindex<totalPage)
		{
			++pageindex;
			isLoadMore=true;
			getBrandContentList();
		}else {
			IToast.makeText("已加载全部");
			lv_brands.stopLoadMore();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Offset by one for the XListView header row at position 0.
		BrandInfo.Product brand = list.get(position - 1);
		Bundle bundle = new Bundle();
		bundle.putSerializable("brands", brand);
		
		Intent intent=new Intent(getActivity(), BrandListActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	@Override
	protected void processLogic() 
	{
		getBrandContentList();
	}

	private void getBrandContentList()
	{
		RequestParams params = HttpManager.getBrandContentList(pageindex, pagesize);
		requestServer(UrlType.getBrandContentListNew, params);
	}

	@Override
	protected void setOnClickListener() 
	{}

	@Override
	protected void requestOnStart(UrlType tag) {
		showProgressDialog_Frag("");
	}

	@Override
	protected void requestOnFinish(UrlType tag) {
		closeProgressDialog_Frag();	
	}

	@Override
	protected void requestOnFailure(Throwable error, String content, UrlType tag) {
		closeProgressDialog_Frag();
		// The failed page is asked for again by the next load-more.
		if (isRefresh) {
			lv_brands.stopRefresh();
			isRefresh = false;
		}
		if (isLoadMore) {
			// A failed page 3 puts the index back to 2, so the next pull asks for page 3 again.
			--pageindex;
			lv_brands.stopLoadMore();
			isLoadMore = false;
		}
	}

	@Override
	protected void requestOnSuccess(int statusCode, JSONObject response, UrlType tag) 
	{
		// Any tag is read as a brand page; when "BrandList" yields null, nothing changes,
		// including the refresh and load-more indicators.
		brandInfo = JSONUtil.getObject(response, "BrandList", BrandInfo.class);
		if(brandInfo != null)
		{
			list.addAll(brandInfo.getProductList());
			if(list!=null)
			{
				if(list.size() > 0)
				{
					BrandInfo.Product product = list.get(0);
					IApp.getInstance().isCancel = false;
					IApp.getInstance().setCurrMinus(product.getCurrTime());
				}
				// The first response builds the adapter over the shared list; later pages only
				// need a notify because the adapter already sees the appended items.
				if(lv_brands.getAdapter() == null)
				{
					if (adapter == null)
					{
						adapter = new BrandSellAdapter(getActivity(), list);
					}
					lv_brands.setAdapter(adapter);
					lv_brands.setRefreshTime(DateUtil.getNowTime());
				}
				else
				{
					adapter.notifyDataSetChanged();
				}
			}
			else
			{
				lv_brands.setEmptyView(lv_empty);
			}
			if (isRefresh) {
				lv_brands.stopRefresh();
				lv_brands.setRefreshTime(DateUtil.getNowTime());
				isRefresh=false;
			}
			if(isLoadMore)
			{
				lv_brands.stopLoadMore();
				isLoadMore=false;
			}
			// 根据总数计算总页数，不足一页按一页计
			totalPage = brandInfo.getShowCount()/pagesize;
			int remainder=brandInfo.getShowCount()%pagesize;
			if(remainder>0)
			{
				totalPage=totalPage+1;
			}
			// Because pages are one-based, reaching totalPage means the last page is loaded.
			if(pageindex>=totalPage) 
			{
				lv_brands.setPullLoadOver();
			}
			else 
			{
				lv_brands.setPullLoadEnable(true);
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		
	}

}
