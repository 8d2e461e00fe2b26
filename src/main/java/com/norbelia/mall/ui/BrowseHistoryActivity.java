/*
 * Lists the locally stored browsing history, opens a tapped item's goods page, and lets the user
 * add items to the cart or clear the whole history. processLogic loads the records through a
 * DBTask whose callback hands the list to the handler, which reverses it and installs or refreshes
 * the HistoryAdapter on the main thread. The clear dialog runs a delete DBTask and then reloads
 * through processLogic. Cart adds pick their request arguments from the item's Activity value and
 * report the outcome in requestOnSuccess.
 */
package com.norbelia.mall.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brarizo.mobile.BfdAgent;
import com.renrovel.apptrack.AppTrack_2011;
import com.norbelia.mall.Constants;
import com.norbelia.mall.IApp;
import com.norbelia.mall.R;
import com.norbelia.mall.Util;
import com.norbelia.mall.adapter.HistoryAdapter;
import com.norbelia.mall.bean.MyHistoryInfo;
import com.norbelia.mall.db.DBTask;
import com.norbelia.mall.manager.ClickCallBack;
import com.norbelia.mall.manager.HttpManager;
import com.norbelia.mall.net.RequestParams;
import com.norbelia.mall.util.ActivityControler;
import com.norbelia.mall.utils.IToast;
import com.norbelia.mall.utils.LogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BrowseHistoryActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	/**
	 * Set from the database result and reversed in place by the handler, so its order matches the
	 * adapter rows that onItemClick indexes.
	 */
	private List<MyHistoryInfo> list;
	public ListView lv_browsehistory;
	public View lv_empty;
	private TextView ibtn_header_right;
	private HistoryAdapter adapter;
	/**
	 * The adapter calls this with the tapped MyHistoryInfo as obj[0].
	 */
	ClickCallBack addCartBack = new ClickCallBack() {

		@Override
		public void PostExecute(Object... obj) {
			MyHistoryInfo myHistoryInfo = (MyHistoryInfo) obj[0];

			addCart(myHistoryInfo);

		}
	};

	@Override
	protected int getContentView() {
		AppTrack_2011.countView("浏览历史");
		return R.layout.browsehistory;
	}

	@Override
	protected void setHeader() {
		txt_title.setText("浏览历史");

	}

	@Override
	protected void initView() {

		ibtn_header_right = (TextView) findViewById(R.id.ibtn_header_right);
		ibtn_header_right.setText("清空历史");
		lv_browsehistory = (ListView) findViewById(R.id.lv_browsehistory);
		lv_empty = findViewById(R.id.lv_empty);
		// The empty view is attached once here, so the ListView shows it whenever the adapter has
		// no rows.
		lv_browsehistory.setEmptyView(lv_empty);

	}

	@Override
	protected void setListeners() {
		ibtn_header_right.setOnClickListener(this);
		lv_browsehistory.setOnItemClickListener(this);
		// As in the brand list, image loading is paused on drag and resumed only once scrolling is
		// idle.
		lv_browsehistory.setOnScrollListener(new AbsListView.OnScrollListener() {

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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A plain ListView with no header rows, so position indexes the list directly.
		MyHistoryInfo history = list.get(position);
		Bundle bundle = new Bundle();
		// The Activity value picks what the goods page gets. "2" passes GroupList_ID, "17" passes
		// Flash_ID, and any other value, including null, passes the product code; isFlashProduct
		// is set to 3, 2 or 1 to match.
		if("2".equals(history.getActivity())){
			IApp.getInstance().isFlashProduct = 3;
			bundle.putString("ID", history.getGroupList_ID() + "");
			bundle.putString("Activity", "2");
		}else if("17".equals(history.getActivity())){
			IApp.getInstance().isFlashProduct = 2;
			bundle.putString("ID",history.getFlash_ID()+"");
			bundle.putString("Activity", "17");
		}else{
			IApp.getInstance().isFlashProduct = 1;
			bundle.putString("productCode", history.getProduct_Code());
		}
		ActivityControler.startGoodsInfoActivity(BrowseHistoryActivity.this, bundle);

	}

	private void addCart(MyHistoryInfo history) {
		if (Util.isfast(1000)) {
			IToast.makeText("加入购物车太快了，休息一下吧！");
			return;
		}
		// The three branches differ only in the last two arguments to ShoppingCartOther_addSku: 2
		// with GroupList_ID, 17 with Flash_ID, or 1 with 0 for any other Activity value.
		if("2".equals(history.getActivity())){
			Map<String, String> params_bfd = new HashMap<String, String>();
			params_bfd.put("uid", IApp.getInstance().getUserid("md5"));
			BfdAgent.onAddCart(BrowseHistoryActivity.this, history.getProduct_Code(),
					history.getProduct_VipPrice(), 1, params_bfd);
			RequestParams params = HttpManager.ShoppingCartOther_addSku(
					history.getProduct_Code(), 1, 2,history.getGroupList_ID());
			
			requestServer("http://app.api.shop.example/ShoppingCartOther/addSku",
					HttpManager.UrlType.ShoppingCartOther_addsku, params);
		}else if("17".equals(history.getActivity())){
			Map<String, String> params_bfd = new HashMap<String, String>();
			params_bfd.put("uid", IApp.getInstance().getUserid("md5"));
			BfdAgent.onAddCart(BrowseHistoryActivity.this, history.getProduct_Code(),
					history.getProduct_VipPrice(), 1, params_bfd);
			RequestParams params = HttpManager.ShoppingCartOther_addSku(
					history.getProduct_Code(), 1, 17,history.getFlash_ID());
			
			requestServer("http://app.api.shop.example/ShoppingCartOther/addSku",
					HttpManager.UrlType.ShoppingCartOther_addsku, params);
		}else{
			Map<String, String> params_bfd = new HashMap<String, String>();
			params_bfd.put("uid", IApp.getInstance().getUserid("md5"));
			BfdAgent.onAddCart(BrowseHistoryActivity.this, history.getProduct_Code(),
					history.getProduct_VipPrice(), 1, params_bfd);
			RequestParams params = HttpManager.ShoppingCartOther_addSku(
					history.getProduct_Code(), 1, 1, 0);
			
			requestServer("http://app.api.shop.example/ShoppingCartOther/addSku",
					HttpManager.UrlType.ShoppingCartOther_addsku, params);
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_header_right:

			AlertDialog.Builder builder = new AlertDialog.Builder(BrowseHistoryActivity.this);
			builder.setTitle("提示");
			builder.setMessage("是否清空历史记录?");
			// Confirming runs the delete task and then reloads through processLogic, which hides
			// the clear button once the list comes back empty; cancel only closes the dialog.
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					new DBTask(BrowseHistoryActivity.this, new ClickCallBack() {
						@Override
						public void PostExecute(Object... obj) {
							processLogic();
						}
					}, true).execute(Constants.OPERTYPE.delHistoryList);
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			builder.show();

			break;

		default:
			break;
		}

	}

	@Override
	protected void processLogic() {
		// The DBTask result arrives as obj[0]; it is stored in the field and passed on through the
		// handler, which does all view updates.
		new DBTask(BrowseHistoryActivity.this, new ClickCallBack() {

			public void PostExecute(Object... obj) {
				list = (List<MyHistoryInfo>) obj[0];
				Message msg = Message.obtain();
				msg.obj = list;
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}, true).execute(Constants.OPERTYPE.getHistoryList);
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				List<MyHistoryInfo> list= (List<MyHistoryInfo>) msg.obj;
				if (list != null && list.size() > 0) {
					ibtn_header_right.setVisibility(View.VISIBLE);
					// Reverses the same list object that the field holds, so onItemClick sees the
					// rows in the order they are shown.
					Collections.reverse(list);
				} else {
					ibtn_header_right.setVisibility(View.GONE);
				}

				// The adapter is created on the first load and is then given each reloaded list.
				if (adapter == null) {
					adapter = new HistoryAdapter(BrowseHistoryActivity.this, list,addCartBack);
					lv_browsehistory.setAdapter(adapter);
				} else {
					adapter.setList(list);
				}
			}
			super.handleMessage(msg);
		}
	};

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
	}

	@Override
	protected void requestOnSuccess(int statusCode, JSONObject response, HttpManager.UrlType tag) {
		if (tag == HttpManager.UrlType.ShoppingCartOther_addsku) {
			// A nonzero header code shows the server's message instead of the success toast and
			// broadcast.
			if (headerInfo.getCode() == 0) {
				Intent intent = new Intent("refresh.cart");
				BrowseHistoryActivity.this.sendBroadcast(intent);
				IToast.makeText("已加入购物车");
				// 友盟统计 加入购物车
				MobclickAgent.onEvent(getApplicationContext(), "joinCart");
				
			} else {
				IToast.makeText(headerInfo.getMessage());
			}
		}
	}

	@Override
	public void onResume() {
		// Page analytics start before super.onResume and end after super.onPause.
		MobclickAgent.onPageStart("浏览历史");
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("浏览历史");
		MobclickAgent.onPause(this);
	}

}
