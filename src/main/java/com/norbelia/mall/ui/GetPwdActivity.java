/*
 * Shows the password-recovery web page in a WebView with zoom controls and a fit-to-width layout.
 * Every link stays inside the WebView, and a progress dialog is shown from each page start until
 * that page finishes. The header back button steps back through WebView history before closing the
 * activity. The request callbacks are empty because this screen sends no server requests.
 */
package com.norbelia.mall.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.renrovel.apptrack.AppTrack_2011;
import com.norbelia.mall.R;
import com.norbelia.mall.manager.HttpManager;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class GetPwdActivity extends BaseActivity{

	private ImageView ibtn_header_left;
	private WebView wv_getpwd;
	
	@Override
	protected int getContentView() {
		// The view count is recorded each time the layout id is requested, just before it is
		// returned.
		AppTrack_2011.countView("找回密码") ;		
		return R.layout.getpwd;
	}
	
	@Override
	protected void setHeader() {
		txt_title.setText("找回密码");		
	}

	@Override
	protected void initView() {
		ibtn_header_left = (ImageView) this.findViewById(R.id.ibtn_header_left);
		wv_getpwd = (WebView) this.findViewById(R.id.wv_getpwd);
		wv_getpwd.getSettings().setBuiltInZoomControls(true);//显示放大缩小   没有这句  上面就不会显示
		wv_getpwd.getSettings().setJavaScriptEnabled(true);  
		wv_getpwd.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
	    // A wide viewport together with overview mode scales the page so its full width fits the
	    // screen.
	    wv_getpwd.getSettings().setUseWideViewPort(true);
	    wv_getpwd.getSettings().setLoadWithOverviewMode(true);
	    wv_getpwd.setWebChromeClient(new WebChromeClient());
	    
	    wv_getpwd.setWebViewClient(new WebViewClient(){  
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {    
            	// Loading the URL here and returning true keeps navigation in this WebView instead
            	// of handing it to a browser.
            	view.loadUrl(url);
                return true;//返回true  点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边  
            }  
            
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            	// The dialog opened here stays until onPageFinished closes it.
            	showProgressDialog("");
            	super.onPageStarted(view, url, favicon);
            }
            /**
             * 网页完成加载后调用
             */
            @Override
            public void onPageFinished(WebView view, String url) {
            	closeProgressDialog();
            	super.onPageFinished(view, url);
            }
        });
		// The recovery page is loaded directly during initView; there is no intent extra to
		// override it.
		wv_getpwd.loadUrl("https://m.shop.example/login/findpwd");// 默认地址
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_header_left:
			if (wv_getpwd.canGoBack()) {
				wv_getpwd.goBack();
			} else {
				finish();
			}
			
			break;

		default:
			break;
		}
		
	}

	@Override
	protected void setListeners() {
		// Only the header back button is wired, and onClick picks it out by id.
		ibtn_header_left.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		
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
		
	}
	
	@Override
	public void onResume() {
		// Page timing brackets the visible period: it starts before super.onResume and ends after
		// super.onPause.
		MobclickAgent.onPageStart("找回密码");
		super.onResume();
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("找回密码");
		MobclickAgent.onPause(this);
	}
}
