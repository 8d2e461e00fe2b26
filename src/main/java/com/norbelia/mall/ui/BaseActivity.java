/*
 * A base screen whose subclasses fill in abstract hooks that onCreate calls in a fixed order:
 * layout, views, header, listeners, then logic. Requests go through the requestServer variants.
 * Each one checks the network and then posts through the app's shared client with a handler that
 * carries a UrlType tag. The handler stores headerInfo from each answer before calling
 * requestOnSuccess, and sends start, finish and failure to the matching hooks. The class also
 * manages one progress dialog, the cart badge (fetched on resume when a subclass has set
 * tv_cart_nums) and the "refresh.mytiantian" broadcast. It registers itself with IApp from
 * onCreate until onDestroy.
 */
package com.norbelia.mall.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.norbelia.mall.IApp;
import com.norbelia.mall.R;
import com.norbelia.mall.bean.CartCacheBaseObject;
import com.norbelia.mall.bean.CartCacheObject;
import com.norbelia.mall.bean.HeaderInfo;
import com.norbelia.mall.manager.HttpManager;
import com.norbelia.mall.manager.HttpManager.UrlType;
import com.norbelia.mall.net.JsonHttpResponseHandler;
import com.norbelia.mall.net.RequestParams;
import com.norbelia.mall.utils.IToast;
import com.norbelia.mall.utils.JSONUtil;
import com.norbelia.mall.utils.LogUtil;
import com.norbelia.mall.utils.NetUtil;
import com.norbelia.mall.utils.StrUtils;
import com.norbelia.mall.widget.TTProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONObject;

/**
 * 所有界面的基类：加载布局、标题栏、网络请求、加载对话框、购物车数量
 */
public abstract class BaseActivity extends FragmentActivity implements
		View.OnClickListener {

	/**
	 * The back button closes only this screen.
	 */
	private final View.OnClickListener backListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			BaseActivity.this.finish();
		}
	};

	public TextView txt_title;
	public View ibtn_header_left;
	private TTProgressDialog progressDialog;
	public boolean isRefresh;
	public boolean isLoadMore;

	/**
	 * 接口返回公用数据
	 */
	protected HeaderInfo headerInfo;

	/**
	 * 关于购物车
	 */
	public List<CartCacheBaseObject> baseObjects;
	/**
	 * Subclasses fill the cart fields from their own ShoppingCart_getList answers before calling
	 * setCartNum.
	 */
	public CartCacheObject cartObject;
	/**
	 * Only screens that set this in initView get the cart count fetched in onResume.
	 */
	public TextView tv_cart_nums;

	protected abstract int getContentView();

	protected abstract void setHeader();

	protected abstract void initView();

	protected abstract void setListeners();

	protected abstract void processLogic();

	protected abstract void requestOnStart(UrlType tag);

	protected abstract void requestOnSuccess(int statusCode,
			JSONObject response, UrlType tag);

	protected abstract void requestOnFinish(UrlType tag);

	protected abstract void requestOnFailure(Throwable error, String content,
			UrlType tag);

	/**
	 * Hook run after setListeners for subclasses that wire their clicks separately. The base's
	 * only click, the back button, is wired in onCreate, so there is nothing for it to do here.
	 */
	protected void setOnClickListener() {
	}

	/**
	 * A new handler is created for each request; its tag goes back with every hook, so a screen
	 * with several requests can tell the answers apart.
	 */
	private class HttpJsonHttpResponseHandler extends JsonHttpResponseHandler {
		private UrlType tag;

		public HttpJsonHttpResponseHandler(UrlType tag) {
			this.tag = tag;
		}

		@Override
		public void onSuccess(int statusCode, JSONObject response) {
			// headerInfo is overwritten by each answer, so subclasses should read it inside
			// requestOnSuccess for the current tag, not later.
			headerInfo = JSONUtil.getHeaderData(response);
			LogUtil.i(tag + "::onSuccess:response==" + response);
			requestOnSuccess(statusCode, response, tag);
			super.onSuccess(statusCode, response);
		}

		@Override
		public void onStart() {
			requestOnStart(tag);
			super.onStart();
		}

		@Override
		public void onFinish() {
			requestOnFinish(tag);
			super.onFinish();
		}

		@Override
		public void onFailure(Throwable error, String content) {
			LogUtil.i(tag + "::onFailure:" + error);
			requestOnFailure(error, content, tag);
			closeProgressDialog();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is paired with remActivity in onDestroy.
		IApp.getInstance().addActivity(this);
		setContentView(getContentView());
		txt_title = (TextView) findViewById(R.id.txt_title);
		ibtn_header_left = findViewById(R.id.ibtn_header_left);
		// Layouts without a back button skip this step.
		if (ibtn_header_left != null)
			ibtn_header_left.setOnClickListener(backListener);
		// views first: ShopQA/FeedBack set their header button text in setHeader
		initView();
		setHeader();
		setListeners();
		setOnClickListener();
		processLogic();
	}

	/**
	 * With no network the method toasts and returns before any hook runs, so no dialog opens and
	 * there is nothing to close. The URL is the fixed base plus the tag name; the params go in the
	 * POST body, and the query form is only logged.
	 */
	protected void requestServer(UrlType urlType, RequestParams params) {
		if (!NetUtil.hasNetwork(this)) {
			IToast.makeText("请检查网络是否正常");
			return;
		}
		String url = "https://app.api.mall.example/" + urlType.toString() + "?" + params;
		Log.i("requestUrl============================", url + "");
		IApp.getInstance().client.post(this, "https://app.api.mall.example/"
				+ urlType.toString(), params, new HttpJsonHttpResponseHandler(
				urlType));
	}

	/**
	 * The post goes to httpUrl exactly as given; the tag is appended only to the logged string and
	 * is passed to the handler.
	 */
	public void requestServer(String httpUrl, UrlType tag, RequestParams params) {
		if (!NetUtil.hasNetwork(this)) {
			IToast.makeText("请检查网络是否正常");
			return;
		}
		String url = httpUrl + tag.toString() + "?" + params;
		Log.i("requestUrl============================", url + "");
		IApp.getInstance().client.post(this, httpUrl, params,
				new HttpJsonHttpResponseHandler(tag));
	}

	protected void requestServer2(String httpUrl, UrlType tag,
			RequestParams params) {
		if (!NetUtil.hasNetwork(this)) {
			IToast.makeText("请检查网络是否正常");
			return;
		}
		// Same as the overload above, but the log line goes to standard output.
		String url = httpUrl + "?" + params;
		System.out.println("bb" + url);
		IApp.getInstance().client.post(this, httpUrl, params,
				new HttpJsonHttpResponseHandler(tag));
	}

	public void showProgressDialog(String message) {
		// This keeps a dialog from being shown on a window that is already closing.
		if (isFinishing())
			return;
		// Only one dialog is shown at a time; a second call while one is showing is ignored, along
		// with its message.
		if (progressDialog != null && progressDialog.isShowing())
			return;
		progressDialog = new TTProgressDialog(this, message);
		progressDialog.show();
	}

	public void closeProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * 保存成功后关闭界面
	 */
	protected void finish2() {
		closeProgressDialog();
		// The result is set before finish, so the caller's onActivityResult receives RESULT_OK.
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * 购物车角标：购物车中商品的件数，为0时隐藏
	 */
	protected void setCartNum() {
		// The count is the sum of quantities, not of entries: two entries with 2 and 3 items give
		// 5. IApp.cartNum is updated even on screens without a badge.
		int num = 0;
		if (baseObjects != null) {
			for (CartCacheBaseObject object : baseObjects) {
				num += object.getNum();
			}
		}
		IApp.getInstance().cartNum = num;
		if (tv_cart_nums == null)
			return;
		if (num > 0) {
			tv_cart_nums.setVisibility(View.VISIBLE);
			tv_cart_nums.setText(num + "");
		} else {
			tv_cart_nums.setVisibility(View.GONE);
		}
	}

	/**
	 * 收藏改变后通知“我的天天”刷新
	 */
	protected void sendNotify() {
		Intent intent = new Intent("refresh.mytiantian");
		sendBroadcast(intent);
	}

	/**
	 * 有购物车角标的界面回到前台时取购物车数量
	 */
	private void getCartNum() {
		String userId = IApp.getInstance().getUserid();
		// A guest is identified by the device id, so a guest's cart is also counted.
		if (userId == null)
			userId = StrUtils.getUdid(this);
		RequestParams params = HttpManager.ShoppingCart_getList(userId);
		requestServer(HttpManager.ShoppingCart_getList,
				UrlType.ShoppingCart_getList, params);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The cart is fetched only on screens that have a badge view.
		if (tv_cart_nums != null)
			getCartNum();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// The dialog is closed before the window goes away so it does not outlive its activity.
		closeProgressDialog();
		IApp.getInstance().remActivity(this);
		super.onDestroy();
	}
}
