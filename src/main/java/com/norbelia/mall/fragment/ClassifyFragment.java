/*
 * Shows the top level of the product category tree in a pull-to-refresh list, and opens a
 * sub-category screen when a category with children is tapped. When built without arguments,
 * processLogic asks the server for the category list. The success callback then parses it into
 * productTypeInfos, and setData wraps that list in a new adapter. When arguments are present, the
 * list is taken from the passed category instead and shown at once. The level field gates
 * navigation: only taps made at level 1 open ClassifySubFragment, which receives the tapped
 * category and the current level.
 */
package com.norbelia.mall.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;

import com.renrovel.apptrack.AppTrack_2011;
import com.norbelia.mall.R;
import com.norbelia.mall.adapter.ClassifyAdapter;
import com.norbelia.mall.bean.ProductTypeInfo;
import com.norbelia.mall.manager.HttpManager;
import com.norbelia.mall.manager.HttpManager.UrlType;
import com.norbelia.mall.net.RequestParams;
import com.norbelia.mall.util.ActivityControler;
import com.norbelia.mall.util.FragmentUtils;
import com.norbelia.mall.utils.IToast;
import com.norbelia.mall.utils.JSONUtil;
import com.norbelia.mall.utils.LogUtil;
import com.norbelia.mall.view.XListView;
import com.norbelia.mall.view.XListView.IXListViewListener;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONObject;

/**
 * 全部分类
 */

public class ClassifyFragment extends BaseFragment implements
		IXListViewListener, OnClickListener {

	private ImageView ibtn_header_left, ibtn_header_right;

	private XListView lv_classify;
	private ClassifyAdapter adapter;

	/**
	 * Starts at 1 and is overwritten from the "level" argument when one is passed; item taps open
	 * a sub-category only while it equals 1.
	 */
	private int level = 1;
	/**
	 * Shared by the request callback, setData and the item click handler; it stays null until data
	 * arrives from either the arguments or the server.
	 */
	private List<ProductTypeInfo> productTypeInfos;
	

	public static ClassifyFragment newInstance() {
		return new ClassifyFragment();
	}

	@Override
	protected int getContentView() {
		// Runs each time the layout is requested, so every inflation of this screen is counted as
		// one view.
		AppTrack_2011.countView("全部分类");
		return R.layout.classify;
	}

	@Override
	protected void setOnClickListener() {
	}

	@Override
	protected void findViews(View view) {

		ibtn_header_left = (ImageView) view.findViewById(R.id.ibtn_header_left);
		ibtn_header_right = (ImageView) view
				.findViewById(R.id.ibtn_header_right);
		if (ibtn_header_left != null) {
			ibtn_header_left.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
		}
		// The left header button stays hidden on this screen, and its click listener does nothing.
		ibtn_header_left.setVisibility(View.INVISIBLE);
		lv_classify = (XListView) view.findViewById(R.id.lv_classify);
			lv_classify.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The position is shifted down by one before indexing, so a tap at position 1
					// reads productTypeInfos entry 0.
					ProductTypeInfo info = productTypeInfos.get(position - 1);
					// Tapping a category whose child list is null or empty does nothing.
					if (info.getTypeList() != null
							&& info.getTypeList().size() > 0) {
						if (level == 1) {
							// ClassifySubFragment.newInstance stores info and level under
							// "productTypeInfo" and "level", the same keys processLogic reads
							// back.
							FragmentUtils.replace(getActivity(),
									2,
									ClassifySubFragment.newInstance(info,level), true);
						}
					}
				}
			});

	}

	@Override
	protected void setListeners() {
		ibtn_header_right.setOnClickListener(this);
		lv_classify.setXListViewListener(this);
		// processLogic and setData reset these flags again, so the values set here last only until
		// those run.
		lv_classify.setPullLoadEnable(true);
		lv_classify.setPullRefreshEnable(true);
		lv_classify.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				LogUtil.i("scrollState========="+scrollState);
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
			}
		});
	}

	@Override
	protected void processLogic() {
		Bundle bundle = getArguments();
		if(bundle!=null){
			// On the argument path, a ProductTypeInfo is expected under "productTypeInfo", and its
			// child list becomes the rows shown.
			ProductTypeInfo productTypeInfo = (ProductTypeInfo) bundle.getSerializable("productTypeInfo");
			productTypeInfos = productTypeInfo.getTypeList();
			level = bundle.getInt("level");
			setData();
		}else{
			RequestParams params = HttpManager.getProductTypeList();
			requestServer(UrlType.getProductTypeList, params);
		}
			// Runs after either branch. On the argument path it overrides what setData just set
			// and turns pull-to-refresh back on. On the server path it enables refresh until
			// setData turns it off on success.
			lv_classify.setPullLoadEnable(false);
			lv_classify.setPullRefreshEnable(true);
		// On the server path no list is held yet, so the list view gets whatever the adapter field
		// holds until setData installs a new adapter.
		if(productTypeInfos == null){
			lv_classify.setAdapter(adapter);
		}
	}

	@Override
	public void onRefresh() {
		// A pull-to-refresh repeats the same category request as the first load, and
		// requestOnSuccess replaces the whole list with the result.
		RequestParams params = HttpManager.getProductTypeList();
		requestServer(UrlType.getProductTypeList, params);
	}



	@Override
	public void onLoadMore() {
		
	}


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
		// Stops the pull-to-refresh header so a failed request does not leave it spinning, then
		// shows a failure toast.
		lv_classify.stopRefresh();
		IToast.makeText(R.string.str_getfail);
	}

	@Override
	protected void requestOnSuccess(int statusCode, JSONObject response,
			UrlType tag) {
		// Reads the "ProductTypeList" array of the response into category objects, replacing any
		// earlier list.
		productTypeInfos = JSONUtil.getList(response,
				"ProductTypeList", ProductTypeInfo.class);
		setData();
	}

	private void setData() {
		// Both pull gestures are switched off once data is shown. Each call also creates a new
		// adapter rather than updating the old one.
		lv_classify.setPullLoadEnable(false);
		lv_classify.setPullRefreshEnable(false);
		
			LogUtil.i("adapter================" + adapter+";;lv_classify==="+lv_classify);
			adapter = new ClassifyAdapter(getActivity(), productTypeInfos);
			lv_classify.setAdapter(adapter);
			lv_classify.stopRefresh();
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_header_right:
			ActivityControler.startSearchActivity(getActivity());
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void setHeader() {
		txt_title.setText("全部分类");
	}
	
	@Override
	public void onResume() {
		System.out.println("ClassifyFragment");
		// The same page name goes to onPageStart here and to onPageEnd in onPause, pairing the two
		// for page-duration statistics.
		MobclickAgent.onPageStart("全部分类"); //统计页面
		super.onResume();
	}
	@Override
	public void onPause() {
		MobclickAgent.onPageEnd("全部分类");     
		super.onPause();
	}
}
