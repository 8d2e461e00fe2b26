/*
 * Shows one promotion's product list: the promotion comes from a "zhuanti" extra, or from a
 * "message" title looked up in the scroll list, and its products are fetched page by page through
 * getZhuanTiInfo. Each page's products are appended to all, and show() rebuilds list from all with
 * the two filters and the chosen order before handing list to the adapter. requestOnSuccess
 * dispatches on the request tag, and the getScrollList result can itself trigger the first product
 * request. The pull gestures, the pageindex and pagetotal counters and the isRefresh and
 * isLoadMore flags together decide when paging stops and which gesture a response ends.
 */
package com.norbelia.mall.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brarizo.mobile.BfdAgent;
import com.renrovel.apptrack.AppTrack_2011;
import com.norbelia.mall.IApp;
import com.norbelia.mall.R;
import com.norbelia.mall.Util;
import com.norbelia.mall.adapter.ZhuanChangAdapter;
import com.norbelia.mall.bean.ScrollInfo;
import com.norbelia.mall.bean.ZhuanTiInfo;
import com.norbelia.mall.dialog.ShareDialog;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ZhuanChangActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener{

	private ImageView iv_header_right1,iv_header_right2,gotop;
	private XListView lv_zhuanchang;
	private LinearLayout ll_zhuanchang_pl,ll_zhuanchang_xiaoliang,ll_zhuanchang_sort;
	private ImageView iv_zhuanchang_sort;
	private CheckBox cb_zhuanchang_miaosha,cb_zhuanchang_zengpin;
	/**
	 * The page asked for next, 1-based; load-more raises it before the request, and a failed
	 * load-more lowers it again.
	 */
	private int pageindex=1;
	/**
	 * Stays 0 until the first product page arrives, so a load-more before then finds 1 >= 0 and
	 * reports everything as loaded.
	 */
	private int pagetotal;
	public View lv_empty;
	private List<ZhuanTiInfo.Product> list = new ArrayList<ZhuanTiInfo.Product>();
	// Every loaded product in the server's order; list is what the sort and the two filters leave of it.
	private List<ZhuanTiInfo.Product> all = new ArrayList<ZhuanTiInfo.Product>();
	// 0 the server's order, 4/3 price down/up, 5/6 comments down/up (the codes of BrandListActivity).
	private int order = 0;
	private ZhuanChangAdapter adapter;
	private ZhuanTiInfo zhuanTiInfo;
	private ScrollInfo scrollInfo;
	/**
	 * The "message" extra; when it is non-empty, the promotion is found by matching it against
	 * scroll-list titles instead of being read from the extras.
	 */
	private String message;
	private List<ScrollInfo> scrollInfos;
	@Override
	protected int getContentView() {
		// Records a page view with AppTrack_2011 before giving the layout.
		AppTrack_2011.countView("活动专场");
		return R.layout.zhuanchang;
	}

	@Override
	protected void setHeader() {
	}

	@Override
	protected void initView() {
		
		
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			message = bundle.getString("message");
			// A null or empty message both mean the promotion comes straight from the "zhuanti"
			// extra.
			if(message==null||"".equals(message)){
				scrollInfo  = (ScrollInfo) bundle.getSerializable("zhuanti");
				// Without a zhuanti extra no title is set; the views are still looked up below.
				if(scrollInfo!=null){
					// Titles over 10 characters are cut to 9 plus "...": a 12-character title
					// shows its first 9 characters and "...", while a 10-character title shows
					// whole.
					if (scrollInfo.getTitle().length() > 10) {
						txt_title.setText(scrollInfo.getTitle().substring(0, 9) + "...");
					} else {
						txt_title.setText(scrollInfo.getTitle());
					}
				}
				
			}else{
				
				// The promotion is not known yet, so page 1 of the scroll list is fetched; the
				// title match happens in requestOnSuccess.
				RequestParams params = HttpManager.getScrollList(1);
				requestServer(HttpManager.UrlType.getScrollList, params);
			}
		}
			
		iv_header_right1 = (ImageView)findViewById(R.id.iv_header_right1);
		iv_header_right1.setBackgroundResource(R.drawable.rule_btn);
		
		iv_header_right2 = (ImageView)findViewById(R.id.iv_header_right2);
		iv_header_right2.setBackgroundResource(R.drawable.share_btn);
		
		gotop = (ImageView)findViewById(R.id.gotop);
		lv_zhuanchang = (XListView)findViewById(R.id.lv_zhuanchang);
		ll_zhuanchang_pl = (LinearLayout)findViewById(R.id.ll_zhuanchang_pl);
		ll_zhuanchang_xiaoliang= (LinearLayout)findViewById(R.id.ll_zhuanchang_xiaoliang);
		ll_zhuanchang_sort= (LinearLayout)findViewById(R.id.ll_zhuanchang_sort);
		iv_zhuanchang_sort= (ImageView)findViewById(R.id.iv_zhuanchang_sort);
		cb_zhuanchang_miaosha = (CheckBox)findViewById(R.id.cb_zhuanchang_miaosha);
		cb_zhuanchang_zengpin = (CheckBox)findViewById(R.id.cb_zhuanchang_zengpin);
		lv_empty = findViewById(R.id.lv_empty);
		

		lv_zhuanchang.setPullLoadEnable(true);
		lv_zhuanchang.setPullRefreshEnable(true);
	}

	
	@Override
	protected void setListeners() {
		iv_header_right1.setOnClickListener(this);
		iv_header_right2.setOnClickListener(this);
		gotop.setOnClickListener(this);
		ll_zhuanchang_xiaoliang.setOnClickListener(this);
		ll_zhuanchang_sort.setOnClickListener(this);
		ll_zhuanchang_pl.setOnClickListener(this);
		cb_zhuanchang_miaosha.setOnClickListener(this);
		cb_zhuanchang_zengpin.setOnClickListener(this);
		
		lv_zhuanchang.setXListViewListener(this);
		lv_zhuanchang.setOnItemClickListener(this);
		lv_zhuanchang.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				LogUtil.i("scrollState========="+scrollState);
				// Image loading is paused only while a finger drags the list and resumed once the
				// list is idle; a fling leaves it as it was.
				if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){//滚动
					IApp.getInstance().getImageLoader().pause();
				}
				if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){//停止
					IApp.getInstance().getImageLoader().resume();
				}
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The go-to-top button hides while row 0 is the first visible row.
				if(firstVisibleItem==0)
				{
				   gotop.setVisibility(View.INVISIBLE);
				}else
				{
				   gotop.setVisibility(View.VISIBLE);
				 }
				
			}
		});
	}

	/**
	 * The adapter calls this with the tapped product as the first argument.
	 */
	ClickCallBack addCartBack = new ClickCallBack(){

		@Override
		public void PostExecute(Object... params) {
			ZhuanTiInfo.Product product = (ZhuanTiInfo.Product) params[0];
			addCart(product);
		}
	};
	
	private void addCart(ZhuanTiInfo.Product product){
		// When Util.isfast(1000) reports a repeat tap, a toast is shown and nothing is reported or
		// sent.
		if(Util.isfast(1000)){
			IToast.makeText("加入购物车太快了，休息一下吧！");
			return;
		}
		//===============百分点===============
		Map<String, String> params_bfd = new HashMap<String, String>();
		params_bfd.put("uid", IApp.getInstance().getUserid("md5"));
		BfdAgent.onAddCart(this, product.getProductCode(), product.getProductVipPrice(), 1, params_bfd);
		RequestParams params = HttpManager.ShoppingCartOther_addSku(product.getProductCode(), 1, 1, 0);
        requestServer("http://api.shop.example/ShoppingCartOther/addSku", HttpManager.UrlType.ShoppingCartOther_addsku, params);
        
        
	}

	@Override
	protected void processLogic() {
		// Both lists are emptied before the request so a refresh starts from scratch; onRefresh
		// has already reset pageindex to 1.
		list.clear();
		all.clear();
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
		getZhuanTiInfo();

	}
	
	private void getZhuanTiInfo(){
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			message = bundle.getString("message");
			// With no message, the promotion is reread from the extras; with a message (even
			// empty), the scrollInfo field is used, which stays null until the scroll-list lookup
			// matches, so no request is sent before then.
			if(message==null){
				ScrollInfo scrollInfo  = (ScrollInfo) bundle.getSerializable("zhuanti");
				if(scrollInfo!=null){
					RequestParams params = HttpManager.getZhuanTiInfo(pageindex,scrollInfo.getToCode());
					requestServer(HttpManager.UrlType.getZhuanTiInfo, params);
				}
			}else{
				if(scrollInfo!=null){
					RequestParams params = HttpManager.getZhuanTiInfo(pageindex,scrollInfo.getToCode());
					requestServer(HttpManager.UrlType.getZhuanTiInfo, params);
				}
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
		// A failed page stops the gesture that asked for it; a failed load-more asks for the same
		// page again next time.
		if(tag==HttpManager.UrlType.getZhuanTiInfo){
			if (isRefresh) {
				lv_zhuanchang.stopRefresh();
				isRefresh = false;
			}
			if(isLoadMore){
				lv_zhuanchang.stopLoadMore();
				isLoadMore = false;
				pageindex--;
			}
		}
	}

	@Override
	protected void requestOnSuccess(int statusCode, JSONObject response, HttpManager.UrlType tag) {
		if(tag==HttpManager.UrlType.ShoppingCartOther_addsku){
			// Only a header code of 0 counts as added; only then are the toast, the cart refresh
			// broadcast and the analytics event sent.
			if(headerInfo.getCode()==0){
				IToast.makeText("已加入购物车");
				
				//==============================发广播，刷新购物车================================
				Intent intent = new Intent("refresh.cart");
				sendBroadcast(intent);
				//===========================友盟加购物车事件==================
				MobclickAgent.onEvent(this, "joinCart");
			}
		}
		if(tag==HttpManager.UrlType.getScrollList){
			scrollInfos = JSONUtil.getList(response, "ScrollList", ScrollInfo.class);
			// Each scroll entry whose title equals message becomes scrollInfo and starts the
			// product request; if none matches, no products load.
			for(ScrollInfo info:scrollInfos){
				if(message.equals(info.getTitle())){
					scrollInfo=info;
					if (scrollInfo.getTitle().length() > 10) {
						txt_title.setText(scrollInfo.getTitle().substring(0, 9) + "...");
					} else {
						txt_title.setText(scrollInfo.getTitle());
					}
					getZhuanTiInfo();
				}
			}
		}
		if(tag==HttpManager.UrlType.getZhuanTiInfo){
			zhuanTiInfo = JSONUtil.getObject(response, "ZhuanTiInfo", ZhuanTiInfo.class);
			List<ZhuanTiInfo.ZhuanTiRule> zhuanTiRule = null;
			
			if(zhuanTiInfo!=null){
				zhuanTiRule = zhuanTiInfo.getZhuanTiRule();//规则列表
			}
			if(zhuanTiRule!=null){
				for(int i=0;i<zhuanTiRule.size();i++){
					ZhuanTiInfo.ZhuanTiRule rule = zhuanTiRule.get(i);
				}
			}
			
			if(zhuanTiInfo!=null && zhuanTiInfo.getProductList()!=null){
				// Pages accumulate in all: after pages 1 and 2 it holds both pages' products, and
				// show() filters and sorts the whole set again.
				all.addAll(zhuanTiInfo.getProductList());
			}
			show();
			
			
		
			if (list.size() == 0) {
				lv_zhuanchang.setEmptyView(lv_empty);
			} else {
				lv_zhuanchang.setEmptyView(null);
			}
			if(zhuanTiInfo!=null){
				pagetotal = zhuanTiInfo.getSumPageCount();
			}
			if(adapter==null){
				// On the first page the adapter is still null, so show() skipped it; the adapter
				// is created here from list.
				adapter = new ZhuanChangAdapter(this, list,addCartBack);
				lv_zhuanchang.setAdapter(adapter);
			}else{
				adapter.setList(list);
			}
			
			lv_zhuanchang.setRefreshTime(DateUtil.getNowTime());
		     // A response ends whichever gesture asked for it and clears its flag so the next
		     // gesture starts fresh.
		     if (isRefresh) {
			        lv_zhuanchang.stopRefresh();
			        lv_zhuanchang.setRefreshTime(DateUtil.getNowTime());
			        isRefresh = false;
		     }


		     if(isLoadMore){
		    	 lv_zhuanchang.stopLoadMore();
		    	 isLoadMore = false;
		     }
		     // With pagetotal 3, the response to page 3 turns pull-to-load off; earlier pages keep
		     // it on.
		     if(pageindex>=pagetotal){
		    	 lv_zhuanchang.setPullLoadOver();
		     }else{
		    	 lv_zhuanchang.setPullLoadEnable(true);
		     }

			
		}
	}
	
	
	
	

	// Rebuilds list from all: 秒杀 keeps Status 2 (as GoodsInfoActivity reads it), 赠品 keeps IsManZeng 1,
	// then sorts by order; the sort is stable, so order 0 keeps the server's order.
	private void show(){
		list.clear();
		for(ZhuanTiInfo.Product p:all){
			if((!cb_zhuanchang_miaosha.isChecked()||p.getStatus()==2)&&(!cb_zhuanchang_zengpin.isChecked()||p.getIsManZeng()==1)){
				list.add(p);
			}
		}
		Collections.sort(list, new Comparator<ZhuanTiInfo.Product>() {
			@Override
			public int compare(ZhuanTiInfo.Product a, ZhuanTiInfo.Product b) {
				switch (order) {
				// Codes 3 and 4 compare VIP prices with Float.compare, up and down; codes 5 and 6
				// compare comment counts by subtraction, down and up.
				case 3: return Float.compare(a.getProductVipPrice(), b.getProductVipPrice());
				case 4: return Float.compare(b.getProductVipPrice(), a.getProductVipPrice());
				case 5: return b.getTalkCount()-a.getTalkCount();
				case 6: return a.getTalkCount()-b.getTalkCount();
				default: return 0;
				}
			}
		});
		lv_zhuanchang.setEmptyView(list.size()==0?lv_empty:null);
		if(adapter!=null){
			adapter.setList(list);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_header_right1:
			Bundle bundle = new Bundle();
			// Passes the current zhuanTiInfo, which is null until a product page has loaded.
			bundle.putSerializable("zhuanTiInfo", zhuanTiInfo);
			Intent intent = new Intent(ZhuanChangActivity.this, ActRuleActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.iv_header_right2:
			// The share title and link come from the current scrollInfo entry, so nothing is
			// shared before it is known.
			if(scrollInfo==null){
				break;
			}
			ShareDialog  shareDialog = new ShareDialog(this,4);
			shareDialog.setTitle(scrollInfo.getTitle());
			
			shareDialog.setUrl("http://img.shop.example/cuxiaoqu2011/140923/apply_ico.png");
			shareDialog.setProductUrl("http://m.shop.example/zhuanti/zthd/"+scrollInfo.getToCode());
			shareDialog.show(lv_zhuanchang);
			break;
			
		case R.id.ll_zhuanchang_xiaoliang:
			// The product rows carry no sales count, so 销量 goes back to the server's order.
			order = 0;
			iv_zhuanchang_sort.setBackgroundResource(R.drawable.search_sort_defult);
			show();
			break;
		case R.id.ll_zhuanchang_sort:
			// First tap sorts by price down; tapping again flips to up, as in BrandListActivity.
			if (order != 4) {
				order = 4;
				iv_zhuanchang_sort.setBackgroundResource(R.drawable.search_sort_down);
			} else {
				order = 3;
				iv_zhuanchang_sort.setBackgroundResource(R.drawable.search_sort_up);
			}
			show();
			break;
		case R.id.ll_zhuanchang_pl:
			// Alternates between 5 and 6: 0 goes to 5, then 6, then 5 again; the price arrow is
			// reset since price no longer orders the list.
			order = order != 5 ? 5 : 6;
			iv_zhuanchang_sort.setBackgroundResource(R.drawable.search_sort_defult);
			show();
			break;
		case R.id.cb_zhuanchang_miaosha:
		// Both checkboxes only refilter; their checked state is read inside show().
		case R.id.cb_zhuanchang_zengpin:
			show();
			break;
		case R.id.gotop:
			// Jumps back to the top row and invalidates the adapter's views.
			lv_zhuanchang.setSelection(0);
			adapter.notifyDataSetInvalidated();
			break;

		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// Sets the flag IApp holds before opening the product page.
		IApp.getInstance().isFlashProduct = 1;
		// Position 0 is treated as a row ahead of the products, so tapping position 3 opens list
		// entry 2 of the filtered, sorted list.
		ZhuanTiInfo.Product product = list.get(position-1);
		Bundle bundle = new Bundle();
		bundle.putString("productCode", product.getProductCode());
		ActivityControler.startGoodsInfoActivity(this, bundle);
		
	}

	
	@Override
	public void onRefresh() {
		isRefresh = true;
		// Resets paging before processLogic clears the loaded products and requests page 1 again.
		pageindex = 1;
		processLogic();
	}

	@Override
	public void onLoadMore() {
		LogUtil.i("pageindex=="+pageindex+"pagetotal=="+pagetotal);
		// With pageindex 2 and pagetotal 5, page 3 is requested; once pageindex reaches pagetotal,
		// the gesture is stopped with a toast and nothing is requested.
		if(pageindex>=pagetotal){
			lv_zhuanchang.stopLoadMore();
			IToast.makeText("已加载全部");
		}else{
			pageindex++;
			isLoadMore = true;
			getZhuanTiInfo();
		}
		
	}
	
	@Override
	public void onResume() {
		// The analytics page start is recorded before super.onResume, and the page end and pause
		// are recorded after super.onPause.
		MobclickAgent.onPageStart("活动专场");
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("活动专场");
		MobclickAgent.onPause(this);
	}
    
}
