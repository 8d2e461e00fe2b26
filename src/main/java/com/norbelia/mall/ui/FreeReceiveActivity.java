/*
 * Shows a web page in a WebView, loaded from the "url" intent extra after the app cache directory
 * is cleared and session cookies are removed. MyWebViewClient decides every navigation itself.
 * Share links start a shareMessage request, and its response opens a ShareDialog anchored at
 * free_receive. The gifts link is rewritten to an HTTPS address carrying the user token, cart
 * links are dropped, and all other links load in place. Pull-to-refresh reloads the current page,
 * and page start and finish switch the refresh spinner on and off.
 */
package com.norbelia.mall.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.norbelia.mall.IApp;
import com.norbelia.mall.R;
import com.norbelia.mall.bean.MianMo;
import com.norbelia.mall.bean.ShareInfo;
import com.norbelia.mall.dialog.ShareDialog;
import com.norbelia.mall.manager.HttpManager;
import com.norbelia.mall.net.RequestParams;
import com.norbelia.mall.utils.JSONUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.json.JSONObject;

/**
 * 免费领面膜
 */
@SuppressLint("SetJavaScriptEnabled")
public class FreeReceiveActivity extends BaseActivity {

	private WebView freereceive;
	private ProgressDialog dialog;
	private SwipeRefreshLayout swipeLayout;
	private String url;
	private LinearLayout free_receive;
	private ShareInfo shareInfo;
	private String Title;
	private String Pic;
	private String Url;
	@SuppressWarnings("unused")
	private MianMo mm;
	@SuppressWarnings("unused")
	private boolean isGetMianMo;

	@Override
	protected void setHeader() {
		txt_title.setText("免费领面膜");
	}

	@Override
	protected void initView() {
		// Passing the current time as the cutoff removes every cache entry last modified before
		// now, so nearly the whole cache is gone before the WebView loads.
		clearCacheFolder(this.getCacheDir(), System.currentTimeMillis());
		CookieManager cookieManager = CookieManager.getInstance();
		// Dropping session cookies means the page opens without cookies left over from an earlier
		// session.
		cookieManager.removeSessionCookie();

		free_receive = (LinearLayout) findViewById(R.id.free_receive);
		freereceive = (WebView) findViewById(R.id.freereceive);
		freereceive.getSettings().setJavaScriptEnabled(true);
		freereceive.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		freereceive.setWebViewClient(new MyWebViewClient());
		freereceive.setWebChromeClient(new WebChromeClient());
		// Back is taken only on ACTION_DOWN and only while the WebView has history; otherwise
		// false is returned and the activity handles back as usual.
		freereceive.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if ((keyCode == KeyEvent.KEYCODE_BACK) && freereceive.canGoBack()) {
						freereceive.goBack();
						return true;
					}
				}
				return false;
			}
		});

		freereceive.setFocusable(true);
		freereceive.setDownloadListener(new MyWebViewDownLoadListener());

		// The launching intent must carry an extras bundle; if the bundle has no "url" entry,
		// nothing is loaded.
		Bundle bundle = getIntent().getExtras();
		url = bundle.getString("url");

		if (url != null) {
			freereceive.loadUrl(url);
		}

		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Reloads whatever page is showing now, so after following links a pull refreshes
				// that page rather than the start URL.
				freereceive.loadUrl(freereceive.getUrl());
			}
		});
		swipeLayout.setColorScheme(R.color.holo_blue_bright, R.color.holo_green_light, R.color.holo_orange_light, R.color.holo_red_light);

	}

	/**
	 * 根据时间戳删除文件
	 * 
	 * @param dir
	 *            将要删除的文件目录
	 * 
	 * @param beforeMillis
	 *            当前时间毫秒数据
	 */
	private int clearCacheFolder(File dir, long beforeMillis) {
		// Children are handled before their parent's own delete is tried, so a subdirectory is
		// already emptied when its turn comes. The count covers files and directories at every
		// depth: a directory holding sub/a.txt and b.txt, all older than the cutoff, returns 3.
		// Any exception stops the walk and returns the count reached so far.
		int deletedFiles = 0;
		if (dir != null && dir.isDirectory()) {
			try {
				for (File child : dir.listFiles()) {
					// 递归删除目录中的子目录下

					if (child.isDirectory()) {
						deletedFiles += clearCacheFolder(child, beforeMillis);
					}
					if (child.lastModified() < beforeMillis) {
						if (child.delete()) {
							deletedFiles++;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return deletedFiles;
	}

	@Override
	protected void setOnClickListener() {

	}

	@Override
	protected void requestOnStart(HttpManager.UrlType tag) {

	}

	@Override
	protected void requestOnFinish(HttpManager.UrlType tag) {

	}

	@Override
	protected void requestOnFailure(Throwable error, String content, HttpManager.UrlType tag) {

	}

	@Override
	protected void requestOnSuccess(int statusCode, JSONObject response, HttpManager.UrlType tag) {
		// If "ShareList" does not parse, Title, Pic and Url keep their values from an earlier
		// share, and the dialog is still shown.
		if (tag == HttpManager.UrlType.shareMessage) {
			shareInfo = new ShareInfo();
			shareInfo = JSONUtil.getObject(response, "ShareList", ShareInfo.class);
			if (shareInfo != null) {
				Title = shareInfo.getTitle();
				Pic = shareInfo.getPic();
				Url = shareInfo.getUrl();
			}

			ShareDialog shareDialog = new ShareDialog(this, 2);
			shareDialog.setProductName(Title);
			// The picture address goes to setUrl and the page address to setProductUrl.
			shareDialog.setUrl(Pic);
			shareDialog.setProductUrl(Url);
			shareDialog.show(free_receive);

		}

	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// The type sent is everything after the last '=', so a link ending in "types=3" sends
			// "3".
			if (url.contains("http://www.shop.example/types=")) {
				String types = url.substring(url.lastIndexOf("=") + 1);
				RequestParams params = HttpManager.getShareInfo(IApp.getInstance().getToken(), types);
				requestServer(HttpManager.UrlType.shareMessage, params);
			} else if ("http://m.shop.example/action/getgifts/".equals(url)) {// 领取面膜
				if (IApp.getInstance().getToken() != null) {
					view.loadUrl("https://m.shop.example/action/getgifts/" + IApp.getInstance().getToken());
				}
			} else if (url.contains("http://m.shop.example/shoppingCar/shoppingCarListPage")) {
				// 购物车页面不加载
			} else {
				view.loadUrl(url);
			}
			// Returning true for every URL means the WebView never navigates by itself; only the
			// loadUrl calls above move it.
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The spinner is shown for every page start, not only those started by a swipe.
			if (!swipeLayout.isRefreshing())
				swipeLayout.setRefreshing(true);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (dialog != null) {
				dialog.dismiss();
			}
			// Clears the spinner that onPageStarted turned on.
			if (swipeLayout.isRefreshing()) {
				swipeLayout.setRefreshing(false);
			}
		}

	}

	private class MyWebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

			// A download is handed to whichever app answers ACTION_VIEW for its URL instead of
			// being fetched here.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		// The header back button follows the same rule as the hardware back key: WebView history
		// first, then finish.
		switch (v.getId()) {
		case R.id.ibtn_header_left:

			if (freereceive.canGoBack()) {
				freereceive.goBack();
			} else {
				finish();
			}

			break;

		default:
			break;
		}

	}

	@Override
	public void onResume() {
		// Analytics page timing opens before super.onResume and closes after super.onPause.
		MobclickAgent.onPageStart("免费领面膜");
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("免费领面膜");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void processLogic() {

	}

	@Override
	protected int getContentView() {

		return R.layout.freereceive;
	}

	@Override
	protected void setListeners() {

	}

}
