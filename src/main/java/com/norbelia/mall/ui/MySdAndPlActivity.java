/*
 * Shows the signed-in user's own show-order posts or comments, one at a time, in a single
 * pull-to-refresh list that two radio buttons switch between. The type field picks the kind,
 * getList turns it into the matching paged request, and requestOnSuccess appends the reply's page
 * to that kind's list, binds the adapter and turns pull-to-load on or off from the page count.
 * Paging is held in pageindex, which onClick and onRefresh reset to 0 and onLoadMore advances. The
 * inherited isRefresh and isLoadMore flags tell the reply handlers which list footer or header to
 * stop.
 */
package com.norbelia.mall.ui;

import android.view.View;
import android.widget.RadioButton;

import com.renrovel.apptrack.AppTrack_2011;
import com.norbelia.mall.IApp;
import com.norbelia.mall.R;
import com.norbelia.mall.adapter.MyPlAdapter;
import com.norbelia.mall.adapter.MySdAdapter;
import com.norbelia.mall.bean.MyCommentInfo;
import com.norbelia.mall.bean.ShaiDanInfo;
import com.norbelia.mall.manager.HttpManager;
import com.norbelia.mall.net.RequestParams;
import com.norbelia.mall.utils.DateUtil;
import com.norbelia.mall.utils.IToast;
import com.norbelia.mall.utils.JSONUtil;
import com.norbelia.mall.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的默认晒单页面
 */
public class MySdAndPlActivity extends BaseActivity implements XListView.IXListViewListener{
	public RadioButton  rb_mysdandpl_pl;
	//晒单、评论数据
	public  XListView lv_sdpls;
	//接受服务器数据
	private  ShaiDanInfo shaiDanInfo;
	private  MyCommentInfo myCommentInfo;
	//adapter数据填充
	private  MySdAdapter  sdAdapter;
	private  MyPlAdapter  plAdapter;
	/**
	 * Rows asked for per page; onClick sets it back to 15.
	 */
	private  int  pagesize=15;
	/**
	 * Zero-based page number shared by both tabs: onClick and onRefresh set it to 0, onLoadMore
	 * raises it by one, and a failed load-more lowers it again.
	 */
	private  int  pageindex=0;
	//0是晒单，1是评论
	private  int  type=0;
	//晒单、评论集合
	private  List<ShaiDanInfo.ShowInfo> showInfos=new ArrayList<ShaiDanInfo.ShowInfo>();
	private  List<MyCommentInfo.MyComment> myComments=new ArrayList<MyCommentInfo.MyComment>();
	public  RadioButton rb_mysdandpl_sd;
	public  View lv_empty;
	
	@Override
	protected int getContentView() {
		AppTrack_2011.countView("我的晒单/评论");
		return R.layout.mysdandpl;
	}

	@Override
	protected void setHeader() {
		txt_title.setText("我的晒单/评论");
	}

	@Override
	protected void initView() {
		rb_mysdandpl_pl=(RadioButton) findViewById(R.id.rb_mysdandpl_pl);
		lv_sdpls=(XListView) findViewById(R.id.lv_sdpls);
		rb_mysdandpl_sd=(RadioButton) findViewById(R.id.rb_mysdandpl_sd);
		lv_empty=findViewById(R.id.lv_empty);
		// Once set, the list view shows lv_empty in its place while the bound adapter has no rows.
		lv_sdpls.setEmptyView(lv_empty);
	}

	@Override
	protected void setListeners() {
		// The activity is the click listener for both tabs; onClick tells them apart by view id.
		rb_mysdandpl_pl.setOnClickListener(this);
		rb_mysdandpl_sd.setOnClickListener(this);
		
		lv_sdpls.setXListViewListener(this);
		
		// 设置加载模式
		lv_sdpls.setPullLoadEnable(true);
		lv_sdpls.setPullRefreshEnable(true);
	}

	@Override
	protected void processLogic() {
		//清除数据
		showInfos.clear();
		myComments.clear();
		getList();
	}
	private  void getList(){
		if(type==0){
			getSD();
		}else{
			getPL();
		}
	}
	private  void getSD(){
		// The reply comes back to requestOnSuccess under this UrlType, which is how the two kinds
		// of page are told apart there.
		RequestParams params=HttpManager.getShowProductByUser(IApp.getInstance().getToken(),pagesize,pageindex);
		requestServer(HttpManager.UrlType.getShowProductByUser, params);
	}
	private  void getPL(){
		RequestParams params=HttpManager.commonListForUser(IApp.getInstance().getToken(),pagesize, pageindex);
		requestServer(HttpManager.UrlType.commonListForUser, params);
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
	protected void requestOnFailure(Throwable error, String content,
			HttpManager.UrlType tag) {
		closeProgressDialog();
		if (isRefresh) {
			lv_sdpls.stopRefresh();
			isRefresh = false;
		}
		// the page that failed is asked for again by the next load-more
		if (isLoadMore) {
			lv_sdpls.stopLoadMore();
			isLoadMore=false;
			pageindex--;
		}
	}

	@Override
	protected void requestOnSuccess(int statusCode, JSONObject response,
			HttpManager.UrlType tag) {
		//填充晒单数据
		if(tag==HttpManager.UrlType.getShowProductByUser){
			// Show-order replies are read from the whole response, while comment replies are read
			// from the Common key; a null page list adds nothing and leaves the rows already
			// shown.
			shaiDanInfo=JSONUtil.getObject(response, ShaiDanInfo.class);
			if(shaiDanInfo.getShowList()!=null){
			showInfos.addAll(shaiDanInfo.getShowList());
			}
		if(sdAdapter==null){
			sdAdapter=new MySdAdapter(MySdAndPlActivity.this,showInfos);
			lv_sdpls.setAdapter(sdAdapter);
		}else {
			// The adapter is bound again because the list view may still hold the other tab's
			// adapter after a switch.
			sdAdapter.setList(showInfos);
			lv_sdpls.setAdapter(sdAdapter);
		}
		}
		//填充评论数据
		if(tag==HttpManager.UrlType.commonListForUser){
			myCommentInfo=JSONUtil.getObject(response, "Common",MyCommentInfo.class);
			if(myCommentInfo.getCommentList()!=null){
			myComments.addAll(myCommentInfo.getCommentList());
			}
			if(plAdapter==null){
				plAdapter=new MyPlAdapter(MySdAndPlActivity.this,myComments);
			lv_sdpls.setAdapter(plAdapter);
			}else {
				plAdapter.setList(myComments);
				lv_sdpls.setAdapter(plAdapter);
			}
		}
		
		// The refresh and load-more flags are cleared here, or in requestOnFailure when the request
		// fails.
		if (isRefresh) {
			lv_sdpls.stopRefresh();
			// 将此时的系统时间作为最后一次刷新的时间显示出来
			lv_sdpls.setRefreshTime(DateUtil.getNowTime());
			isRefresh = false;
		}
		if (isLoadMore) {
			lv_sdpls.stopLoadMore();
			isLoadMore=false;
		}
		
		// 如果没有更多数据将不再加载
		// As for the lists above, the reply's tag picks the page count it is checked against, so a
		// late reply of the tab left does not read the other tab's answer, which may not have come.
		if(tag==HttpManager.UrlType.getShowProductByUser){
			// Example: with a page count of 3, pages 0 and 1 leave pull-to-load on and page 2
			// turns it off.
			if (pageindex < shaiDanInfo.getSumPageCount()-1) {
				lv_sdpls.setPullLoadEnable(true);
			} else {
				lv_sdpls.setPullLoadEnable(false);
			}
		}
		if(tag==HttpManager.UrlType.commonListForUser){
			if (pageindex < myCommentInfo.getSumPage()-1) {
				lv_sdpls.setPullLoadEnable(true);
			} else {
				lv_sdpls.setPullLoadEnable(false);
			}
		}
			
	}

	@Override
	public void onClick(View v) {
		// Paging is reset before processLogic, so the chosen tab always fetches page 0 first.
		pagesize=15;
		pageindex=0;
		switch (v.getId()) {
			case R.id.rb_mysdandpl_sd:
				type=0;
				processLogic();
				break;
			case R.id.rb_mysdandpl_pl:
				type=1;
				processLogic();
				break;

		default:
			break;
		}
	}
	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// With isRefresh set, requestOnSuccess stops the refresh header and stamps the refresh
		// time; processLogic clears the lists so page 0 replaces what was shown.
		pageindex=0;
		isRefresh = true;
		processLogic();
	}
	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		// This guard repeats the check in requestOnSuccess, because load-more can still fire
		// before the footer is disabled, also before the tab's first reply has come.
		if(type==0){
			// Example: with a page count of 2, pageindex 0 moves to page 1 and requests it; at
			// pageindex 1 the footer is stopped and the all-loaded toast is shown.
			if (shaiDanInfo!=null && pageindex < shaiDanInfo.getSumPageCount()-1) {
				pageindex++;
				isLoadMore=true;
				getList();
			} else {
			lv_sdpls.stopLoadMore();
			IToast.makeText("已加载全部");
			}
		}
		if(type==1){
			if (myCommentInfo!=null && pageindex < myCommentInfo.getSumPage()-1) {
				pageindex++;
				isLoadMore=true;
				getList();
			} else {
			lv_sdpls.stopLoadMore();
			IToast.makeText("已加载全部");
			}
		}
		
}
	@Override
	public void onResume() {
		// The page name matches the one ended in onPause, so the statistics pair each visit's
		// start and end.
		MobclickAgent.onPageStart("我的晒单/评论"); // 统计页面
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("我的晒单/评论");
		MobclickAgent.onPause(this);
	}
}
