/*
 * Shows a web page inside a fragment and turns taps on known shop links into native screens or API
 * requests. findViews reads the arguments, sets the header, sets up the WebView and posts the
 * first page with the login token and device IMEI as form data. MyWebViewClient intercepts every
 * navigation: a matching URL pattern starts an activity or calls requestServer, and any other URL
 * is loaded again in the same WebView. Replies reach requestOnSuccess by UrlType tag and read the
 * fields types and currentUrl, which the client set before sending the request. MyTimerTask closes
 * the toast dialogs two seconds after they are shown.
 */
package com.norbelia.mall.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrovel.apptrack.AppTrack_2011;
import com.norbelia.mall.IApp;
import com.norbelia.mall.R;
import com.norbelia.mall.bean.Gift;
import com.norbelia.mall.bean.OtherUrl;
import com.norbelia.mall.bean.ScrollInfo;
import com.norbelia.mall.bean.ShareInfo;
import com.norbelia.mall.bean.UserInfo;
import com.norbelia.mall.dialog.ShareDialog_notencentweibo;
import com.norbelia.mall.manager.ClickCallBack;
import com.norbelia.mall.manager.HttpManager;
import com.norbelia.mall.net.RequestParams;
import com.norbelia.mall.ui.BindPhoneActivity;
import com.norbelia.mall.ui.BrandListActivity;
import com.norbelia.mall.ui.Main;
import com.norbelia.mall.ui.UserRegisterPhoneActivity;
import com.norbelia.mall.util.ActivityControler;
import com.norbelia.mall.utils.IToast;
import com.norbelia.mall.utils.JSONUtil;
import com.norbelia.mall.utils.NetUtil;
import com.norbelia.mall.utils.SplitUtil;
import com.norbelia.mall.utils.StrUtils;
import com.norbelia.mall.widget.MyToastDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class WapFragment extends BaseFragment {

    private static final long serialVersionUID = 1L;
    /**
     * newInstance overwrites this with each fragment it builds, so it holds only the most recently
     * created instance.
     */
    public static WapFragment wapFragment;

    private TextView txt_title;
    private ImageView ibtn_header_left;
    private ImageView iv_header_right;
    private WebView mywap;
    private SwipeRefreshLayout swipeLayout;
    private ShareInfo shareInfo;
    private String shareTitle;
    private String shareContent;
    private String sharePic;
    private String shareUrl;
    /**
     * URLaddress and Title come from the arguments as an alternative to scrollInfo. Because they
     * are applied after scrollInfo, they override its title and share URL.
     */
    private String URLaddress;
    private String Title;
    /**
     * str_url and postData are filled while the first request is built. postData has the form
     * "token=<token>&apptoken=<imei>".
     */
    private String str_url;
    private String postData;
    private ScrollInfo scrollInfo;

    private MyToastDialog successDialog;
    private MyToastDialog loadingDialog;
    private MyToastDialog failedDialog;
    private MyToastDialog msgDialog;
    private Bundle bundle = null;
    /**
     * Last path segment of a huangou product URL. It is sent to the add-SKU request.
     */
    private String score_productcode = null;
    /**
     * Set by the verifiaction and loginaction branches before getUserInfo. It is read back when
     * the user-info reply says a phone is bound.
     */
    private String currentUrl = null;
    /**
     * Text after the last '=' of a "types=" URL. The value "8" suppresses the getGift loading,
     * success, failure and message dialogs, and it makes the share dialog call back into a gift
     * request.
     */
    private String types =null;

    /**
     * Also records the new fragment in the static wapFragment.
     */
    public static WapFragment newInstance(Bundle bundle) {
        wapFragment = new WapFragment();
        wapFragment.setArguments(bundle);
        return wapFragment;
    }

    @Override
    protected int getContentView() {
        return R.layout.wap;
    }

    @Override
    protected void setHeader() {

    }

    @Override
    protected void findViews(View view) {

        txt_title = (TextView) view.findViewById(R.id.txt_title);
        ibtn_header_left = (ImageView) view.findViewById(R.id.ibtn_header_left);

        iv_header_right = (ImageView) view.findViewById(R.id.iv_header_right);
        // The share icon is set unconditionally here and is hidden below when either URL carries
        // the marker u_src_no=share or u_src_no=mianmo.
        iv_header_right.setBackgroundResource(R.drawable.share_btn);

        // Keys read here are "zhuanti" (a ScrollInfo), "Title" and "URLaddress". Any of them may
        // be absent, which leaves the field null.
        bundle = getArguments();
        if (bundle != null) {
            scrollInfo = (ScrollInfo) bundle.getSerializable("zhuanti");
            Title = (String) bundle.getSerializable("Title");
            URLaddress = (String) bundle.getSerializable("URLaddress");
        }
        // Counts a view and sets the header from scrollInfo. A non-null Title below replaces both
        // the count label and the header text.
        if (scrollInfo != null) {
            Log.i("url=================", scrollInfo.getURLaddress() + "");
            AppTrack_2011.countView(scrollInfo.getTitle());
            txt_title.setText(scrollInfo.getTitle());
            if (scrollInfo.getURLaddress() != null) {
                if (scrollInfo.getURLaddress().contains("u_src_no=share")) {
                    iv_header_right.setVisibility(View.GONE);
                }
            }
            if (scrollInfo.getURLaddress() != null) {
                if (scrollInfo.getURLaddress().contains("u_src_no=mianmo")) {
                    iv_header_right.setVisibility(View.GONE);
                }
            }
        }

        if (Title != null) {
            AppTrack_2011.countView(Title);
            txt_title.setText(Title);
        }

        // The same two markers hide the share button for a plain URLaddress argument.
        if (URLaddress != null) {
            if (URLaddress.contains("u_src_no=share")) {
                iv_header_right.setVisibility(View.GONE);
            }
        }

        if (URLaddress != null) {
            if (URLaddress.contains("u_src_no=mianmo")) {
                iv_header_right.setVisibility(View.GONE);
            }
        }

        mywap = (WebView) view.findViewById(R.id.mywap);
        mywap.getSettings().setJavaScriptEnabled(true);
        // Pages are always fetched from the network, never from the WebView cache.
        mywap.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mywap.setWebViewClient(new MyWebViewClient());
        mywap.setWebChromeClient(new WebChromeClient());
        // Consumes only the key-down of Back and only when the WebView has history. Otherwise it
        // returns false and the host activity handles Back.
        mywap.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean ret = false;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (mywap.canGoBack()) {
                            mywap.goBack();
                            ret = true;
                        }
                    }
                }
                return ret;
            }
        });

        mywap.setFocusable(true);
        // Downloads are not saved here. They are handed to whatever app handles ACTION_VIEW for
        // the URL.
        mywap.setDownloadListener(new MyWebViewDownLoadListener());

        // Nothing is loaded without a network connection; only the network-check toast is shown.
        if (NetUtil.hasNetwork(getActivity())) {
            if(scrollInfo!=null) {
                if(scrollInfo.getURLaddress()!=null) {
                    String strtoken = "";
                    String strUUID = "";
                    // A missing token or IMEI becomes an empty string. For example, with no token
                    // and IMEI "123", postData is "token=&apptoken=123".
                    String imei = StrUtils.getImei(getActivity());
                    if (IApp.getInstance().getToken() != null) {
                        strtoken = IApp.getInstance().getToken();
                    }
                    if (imei != null) {
                        strUUID = imei;
                    }
                    str_url = scrollInfo.getURLaddress();
                    postData = "token=" + strtoken + "&apptoken=" + strUUID;
                }

                // getUrlSplit and getParamsSplit from SplitUtil supply the address and the POST
                // body that are passed to postUrl.
                SplitUtil su = new SplitUtil(str_url, postData);
                mywap.postUrl(su.getUrlSplit(), su.getParamsSplit());
            }

            // Runs independently of the scrollInfo branch, so when both arguments are present two
            // loads are started and this one is issued second.
            if(URLaddress!=null) {
                String strtoken = "";
                String strUUID = "";
                String imei = StrUtils.getImei(getActivity());
                if (IApp.getInstance().getToken() != null) {
                    strtoken = IApp.getInstance().getToken();
                }
                if (imei != null) {
                    strUUID = imei;
                }
                postData = "token=" + strtoken + "&apptoken=" + strUUID;
                SplitUtil su = new SplitUtil(URLaddress, postData);
                mywap.postUrl(su.getUrlSplit(), su.getParamsSplit());
            }

        } else {
            IToast.makeText("请检查网络是否正常");
        }

        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A URL with a query string is re-posted through SplitUtil with no extra data. Any
                // other URL is reloaded with a plain GET.
                if (mywap.getUrl() != null && mywap.getUrl().contains("?")) {
                    SplitUtil su = new SplitUtil(mywap.getUrl(), "");
                    mywap.postUrl(su.getUrlSplit(), su.getParamsSplit());
                } else {
                    mywap.loadUrl(mywap.getUrl());
                }
            }
        });
        swipeLayout.setColorScheme(R.color.holo_blue_bright, R.color.holo_green_light,
                R.color.holo_orange_light, R.color.holo_red_light);
    }

    @Override
    protected void setListeners() {
        ibtn_header_left.setOnClickListener(this);
        iv_header_right.setOnClickListener(this);
    }

    @Override
    protected void processLogic() {

    }

    @Override
    protected void setOnClickListener() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_header_left:
                if (mywap.canGoBack()) {
                    mywap.goBack();
                } else {
                    getActivity().onBackPressed();
                }
                break;
            case R.id.iv_header_right:
                // Title and URLaddress are checked after scrollInfo, so when they are set they
                // replace its title and product URL in the dialog. The share image is a fixed
                // address.
                ShareDialog_notencentweibo shareDialog = new ShareDialog_notencentweibo(getActivity(), 4);
                if (scrollInfo != null) {
                    shareDialog.setTitle(scrollInfo.getTitle());
                    shareDialog.setProductUrl(scrollInfo.getURLaddress());
                }
                if (Title != null) {
                    shareDialog.setTitle(Title);
                }
                if (URLaddress != null) {
                    shareDialog.setProductUrl(URLaddress);
                }
                shareDialog.setUrl("http://img-big.shop.example/cuxiaoqu2011/140923/apply_ico.png");
                shareDialog.show(mywap);
                break;
            default:
                break;
        }
    }

    /**
     * The branches are tested in order and the first URL match wins. Each one ends by returning
     * true, so the WebView never follows a link by itself, and the final branch reloads unmatched
     * URLs explicitly.
     */
    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i("url=================", url);
            // The product code is the text between the last '/' and the last '?'. For example
            // ".../productInfo/12345?from=a" gives "12345", and ".../productInfo/12345" gives
            // "12345".
            if (url.contains("http://www.shop.example/get_product/") || url.contains("http://m.shop.example/product/productInfo/")) {
                String product_code = null;
                if(url.contains("?")){
                    product_code = url.substring(url.lastIndexOf("/") + 1,url.lastIndexOf("?"));
                }else{
                    product_code = url.substring(url.lastIndexOf("/") + 1);
                }
                // isFlashProduct is set to 1, 2 or 3 depending on which product branch matched.
                // The bundle key is "productCode" here and "ID" plus an "Activity" value in the
                // next two branches.
                IApp.getInstance().isFlashProduct = 1;
                Bundle b = new Bundle();
                b.putString("productCode", product_code);
                ActivityControler.startGoodsInfoActivity(getActivity(), b);
            } else if (url.contains("http://m.shop.example/sg/sgProduct/")) {
                String sgProduct_code = null;
                if(url.contains("?")){
                    sgProduct_code = url.substring(url.lastIndexOf("/") + 1,url.lastIndexOf("?"));
                }else{
                    sgProduct_code = url.substring(url.lastIndexOf("/") + 1);
                }
                IApp.getInstance().isFlashProduct = 2;
                Bundle b = new Bundle();
                b.putString("ID", sgProduct_code);
                b.putString("Activity", "17");
                ActivityControler.startGoodsInfoActivity(getActivity(), b);
            } else if(url.contains("http://m.shop.example/tgroup/product/")){
                String tgroupProduct_code = null;
                if(url.contains("?")) {
                    tgroupProduct_code = url.substring(url.lastIndexOf("/") + 1,url.lastIndexOf("?"));
                }else{
                    tgroupProduct_code = url.substring(url.lastIndexOf("/") + 1);
                }
                IApp.getInstance().isFlashProduct = 3;
                Bundle b = new Bundle();
                b.putString("ID", tgroupProduct_code);
                b.putString("Activity", "2");
                ActivityControler.startGoodsInfoActivity(getActivity(), b);
            } else if(url.contains("http://m.shop.example/search/searchListSX/a/")){
                // Takes the last segment, skips past "0-1-0-" and keeps the text up to the next
                // '-'. For example "0-1-0-57-0-2" gives "57".
                String productTypeInfoID = url.substring(url.lastIndexOf("/") + 1);
                productTypeInfoID = productTypeInfoID.substring(productTypeInfoID.indexOf("0-1-0-") + 6);
                productTypeInfoID = productTypeInfoID.substring(0, productTypeInfoID.indexOf("-"));
                Bundle b = new Bundle();
                b.putString("productTypeInfoID", productTypeInfoID);
                ActivityControler.startSearchResultActivity(getActivity(), b);
            } else if(url.contains("http://m.shop.example/search/searchlistsx/a/")){
                String brandID = url.substring(url.lastIndexOf("/") + 1);
                brandID = brandID.substring(brandID.indexOf("0-1-0-0-0-") + 10);
                brandID = brandID.substring(0, brandID.indexOf("-"));
                Bundle b = new Bundle();
                b.putString("brandID", brandID);
                Intent intent = new Intent(getActivity(), BrandListActivity.class);
                intent.putExtras(b);
                startActivity(intent);
            }  else if (url.contains("http://m.shop.example/shoppingCar/shoppingCarListPage")) {
                // Broadcasts "refresh.cart" before switching tabs so the cart screen reloads.
                Intent intent = new Intent("refresh.cart");
                getActivity().sendBroadcast(intent);
                if (getActivity() != Main.getInstance()) getActivity().finish(); // WapActivity: show Main's tab
                Main.getInstance().goToCartFragment();
            }  else if(url.contains("http://m.shop.example/user/userGift")){ //优惠券
                ActivityControler.startYouHuiJuanActivity(getActivity());
            } else if(url.contains("http://m.shop.example/user/userinfo")){ //我的天天
                if (getActivity() != Main.getInstance()) getActivity().finish(); // WapActivity: show Main's tab
                Main.getInstance().goToMyTianTianFragment();
            } else if (url.contains("http://www.shop.example/get_shake/")) {
                // When the switch is "0" a toast is shown, but the method does not stop there; the
                // network and login checks below still run.
                SharedPreferences mPreferences = getActivity().getSharedPreferences("SystemSwitch", Context.MODE_PRIVATE);
                String systemSwitchIsOpen4 = mPreferences.getString("systemSwitchIsOpen4", "");
                if ("0".equals(systemSwitchIsOpen4)) {
                    IToast.makeText("活动还没开始");
                }
                if (!NetUtil.hasNetwork(getActivity())) {
                    IToast.makeText("请检查网络是否正常");
                } else {// 登录和没登录跳转不同的页面
                    if (IApp.getInstance().getToken() == null) {
                        ActivityControler.startLoginActivity(getActivity());
                    } else {
                        ActivityControler.startYaoYiYaoActivity(getActivity());
                    }
                }
            } else if (url.contains("http://www.shop.example/get_youhuiquan/coupen=")
                    || url.contains("http://m.shop.example/client/appcoupen.html?coupen=")) {
                // Without a token the user is sent to login. Otherwise the coupon code after the
                // last '=' (for example "coupen=ABC" gives "ABC") is sent as a getGift request.
                if (IApp.getInstance().getToken() == null) {
                    ActivityControler.startLoginActivity(getActivity());
                } else {
                    String coupenhead = url.substring(url.lastIndexOf("=") + 1);
                    RequestParams params = HttpManager.getGift(IApp.getInstance().getToken(),coupenhead);
                    requestServer(HttpManager.UrlType.getGift, params);
                }

            } else if (url.contains("http://www.shop.example/types=")) {
                // For example ".../types=8" gives "8". Type "8" needs a login and sets the
                // bind-skip flag first. Any other type requests share info even when the token is
                // null.
                types = url.substring(url.lastIndexOf("=") +1);
                if(types !=null) {
                    if (types.equals("8")) {
                        if (IApp.getInstance().getToken() == null) {
                            IApp.getInstance().setShowBindSkip(true);
                            ActivityControler.startLoginActivity(getActivity());
                        } else {
                            RequestParams params = HttpManager.getShareInfo(IApp.getInstance().getToken(), types);
                            requestServer(HttpManager.UrlType.shareMessage, params);
                        }
                    } else {
                        RequestParams params = HttpManager.getShareInfo(IApp.getInstance().getToken(), types);
                        requestServer(HttpManager.UrlType.shareMessage, params);
                    }
                }
            } else if("http://m.shop.example/action/getgifts/".equals(url)){
                if (IApp.getInstance().getToken() == null) {
                    ActivityControler.startLoginActivity(getActivity());
                } else {
                    view.loadUrl("https://m.shop.example/action/getgifts/" + IApp.getInstance().getToken());
                }
            } else if(url.contains("http://m.shop.example/huangou/productInfo/")){//惠购品详情页面
                if (IApp.getInstance().getToken() == null) {
                    ActivityControler.startLoginActivity(getActivity());
                } else {
                    // The last path segment is taken as the product code. The request uses the
                    // overload that takes an explicit endpoint address.
                    score_productcode = url.substring(url.lastIndexOf("/") + 1);
                    if (score_productcode != null) {
                        RequestParams params = HttpManager.ShoppingCartOther_addSku(score_productcode, 1, 4, 0);
                        requestServer("http://app.api.shop.example/ShoppingCartOther/addSku", HttpManager.UrlType.ShoppingCartOther_addsku,params);
                    }
                }
            } else if(url.contains("ttaction")){
                if(IApp.getInstance().getToken()==null) {
                    IApp.getInstance().setShowBindSkip(true);
                    ActivityControler.startLoginActivity(getActivity());
                } else {
                    RequestParams params = HttpManager.getOtherUrl(IApp.getInstance().getToken(),url);
                    requestServer(HttpManager.UrlType.getOtherUrl, params);
                }
            } else if(url.contains("verifiaction")){
                if(IApp.getInstance().getToken()==null){
                    IApp.getInstance().setShowBindSkip(false);
                    ActivityControler.startLoginActivity(getActivity());
                } else {
                    currentUrl = url;
                    getUserInfo(IApp.getInstance().getToken());
                }
            }  else if(url.contains("loginaction")){
                if(IApp.getInstance().getToken() == null) {
                    IApp.getInstance().setShowBindSkip(false);
                    Intent intent = new Intent(getActivity(), UserRegisterPhoneActivity.class);
                    startActivity(intent);
                } else{
                    currentUrl = url;
                    getUserInfo(IApp.getInstance().getToken());
                }
            } else {
                // Same loading rule as pull-to-refresh: URLs with a query string are posted and
                // all others are loaded with GET.
                if (url.contains("?")) {
                    SplitUtil su = new SplitUtil(url, "");
                    mywap.postUrl(su.getUrlSplit(), su.getParamsSplit());
                } else {
                    mywap.loadUrl(url);// 如果url是一个网页,不调用系统浏览器,进行处理
                }
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The refresh spinner doubles as the page-loading indicator. It is turned on at page
            // start and turned off in onPageFinished.
            if (!swipeLayout.isRefreshing()) {
                swipeLayout.setRefreshing(true);
            }
        }

        public void onPageFinished(WebView view, String url) {// 页面加载完成时调用函数
            if (swipeLayout.isRefreshing()) {
                swipeLayout.setRefreshing(false);
            }
        }

        public void onLoadResource(WebView view, String url) {// 加载页面资源时调用函数
            super.onLoadResource(view, url);
        }

    }

    /**
     * dialogStyle selects the dialog to close: 1 success, 2 loading, 3 failed, 4 message. A dialog
     * that is null or already hidden is left alone.
     */
    private class MyTimerTask extends TimerTask {
        private int dialogStyle = 0;

        public MyTimerTask(int dialogStyle) {
            this.dialogStyle = dialogStyle;
        }

        public void run() {
            if (dialogStyle == 1) {
                if (successDialog != null && successDialog.isShowing()) {
                    successDialog.dismiss();
                }
            } else if (dialogStyle == 2) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            } else if (dialogStyle == 3) {
                if (failedDialog != null && failedDialog.isShowing()) {
                    failedDialog.dismiss();
                }
            } else if (dialogStyle == 4) {
                if (msgDialog != null && msgDialog.isShowing()) {
                    msgDialog.dismiss();
                }
            }
        }
    }

    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            // The download URL is opened in another app through ACTION_VIEW instead of being
            // downloaded here.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);

        }
    }

    /**
     * The getUserinfo reply is handled in requestOnSuccess, which relies on currentUrl having been
     * set first.
     */
    private void getUserInfo(String token){
        RequestParams params = HttpManager.getUserinfo(token);
        requestServer(HttpManager.UrlType.getUserinfo, params);
    }

    @Override
    protected void requestOnStart(HttpManager.UrlType tag) {
        if (tag == HttpManager.UrlType.getGift) {
            if(!"8".equals(types)) {
                loadingDialog = new MyToastDialog(getActivity(), "正在加载，请稍后...");
                loadingDialog.show();
            }
        } else {
            showProgressDialog_Frag(null);
        }
    }

    @Override
    protected void requestOnFinish(HttpManager.UrlType tag) {
        // Runs for every tag. It closes only the shared progress dialog; the getGift dialogs are
        // closed by their own code and timers.
        closeProgressDialog_Frag();
    }

    @Override
    protected void requestOnFailure(Throwable error, String content, HttpManager.UrlType tag) {
        if (tag == HttpManager.UrlType.getGift) {
            if (!"8".equals(types)) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                failedDialog = new MyToastDialog(getActivity(), "矮油，手滑没领到，再试一下呢");
                failedDialog.show();
                MyTimerTask task = new MyTimerTask(3);
                Timer timer = new Timer();
                timer.schedule(task, 2000);
            }
        }
    }

    @Override
    protected void requestOnSuccess(int statusCode, JSONObject response, HttpManager.UrlType tag) {
        // isGift 1 shows a success dialog, except for type "8", and always schedules its close.
        // isGift 0 shows the server message for 2000 ms. Other values, or a null Gift, show
        // nothing.
        if (tag == HttpManager.UrlType.getGift) {
            Gift gift = JSONUtil.getObject(response, "Gift", Gift.class);
            if (gift != null) {
                if (loadingDialog != null&& loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (gift.getIsGift() == 1) {
                    if (!"8".equals(types)) {
                        successDialog = new MyToastDialog(getActivity(), "恭喜你领取成功！请前往“我的优惠券”查看");
                        successDialog.show();
                    }
                    MyTimerTask task = new MyTimerTask(1);
                    Timer timer = new Timer();
                    timer.schedule(task, 2000);
                } else if (gift.getIsGift() == 0) {
                    if (!"8".equals(types)) {
                        msgDialog = new MyToastDialog(getActivity(), gift.getMessage());
                        msgDialog.show();
                        MyTimerTask task = new MyTimerTask(4);
                        Timer timer = new Timer();
                        timer.schedule(task, 2000);
                    }
                }
            }

        }
        // 分享
        if (tag == HttpManager.UrlType.shareMessage) {
            // The share fields are overwritten only when ShareList parses. If it does not, the
            // dialog reuses values from an earlier reply, or nulls on the first one.
            shareInfo = JSONUtil.getObject(response, "ShareList", ShareInfo.class);
            if (shareInfo != null) {
                shareTitle = shareInfo.getTitle();
                shareContent = shareInfo.getContent();
                sharePic = shareInfo.getPic();
                shareUrl = shareInfo.getUrl();
            }
            ShareDialog_notencentweibo shareDialog = new ShareDialog_notencentweibo(getActivity(), 5);
            // For type "8" the dialog is marked as a gift share and given the back callback, which
            // requests the gift after sharing.
            if(types !=null) {
                if (types.equals("8")) {
                    shareDialog.setIsFromGift(true);
                    shareDialog.setCallBack(back);
                }
            }
            shareDialog.setTitle(shareTitle);
            shareDialog.setProductName(shareContent);
            shareDialog.setUrl(sharePic);
            shareDialog.setProductUrl(shareUrl);
            shareDialog.show(mywap);
        }

        if (tag == HttpManager.UrlType.ShoppingCartOther_addsku) {
            // headerInfo code 0 means the SKU was added. The cart is told to refresh, and any
            // other code shows the server's message.
            if (headerInfo.getCode() == 0) {
                Intent intent = new Intent("refresh.cart");
                getActivity().sendBroadcast(intent);
                IToast.makeText("积分商品领取成功！");
            } else {
                IToast.makeText(headerInfo.getMessage());
            }
        }

        // Loads the resolved address with the same query-string rule the WebView client uses.
        if (tag == HttpManager.UrlType.getOtherUrl) {
            if (headerInfo.getCode() == 0) {
                OtherUrl otherUrl = JSONUtil.getObject(response, "OtherUrl",OtherUrl.class);
                if (otherUrl != null && otherUrl.getUrl() != null) {
                    if (otherUrl.getUrl().contains("?")) {
                        SplitUtil su = new SplitUtil(otherUrl.getUrl(), "");
                        mywap.postUrl(su.getUrlSplit(), su.getParamsSplit());
                    } else {
                        mywap.loadUrl(otherUrl.getUrl());
                    }
                }
            }
        }

        // A bound phone (1) sends currentUrl to getOtherUrl. An unbound phone (0) opens
        // BindPhoneActivity with request code 10 and a UserInfo holding only the user id and
        // token. Other values do nothing.
        if (tag == HttpManager.UrlType.getUserinfo) {
            if (headerInfo.getCode() == 0) {
                UserInfo userInfo = JSONUtil.getObject(response, "UserInfo",UserInfo.class);
                if (userInfo != null) {
                    if (userInfo.getIsBindMobile() == 1) {
                        if(currentUrl!=null) {
                            RequestParams params = HttpManager.getOtherUrl(IApp.getInstance().getToken(), currentUrl);
                            requestServer(HttpManager.UrlType.getOtherUrl,params);
                        }
                    } else if (userInfo.getIsBindMobile() == 0) {
                        IApp.getInstance().setShowBindSkip(false);
                        UserInfo userinfo = new UserInfo(null, null, null, null,IApp.getInstance().getUserid(),IApp.getInstance().getToken());
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("user", userinfo);
                        Intent intent = new Intent(getActivity(), BindPhoneActivity.class);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 10);
                    }
                }
            }
        }
    }

    /**
     * Called by the share dialog for type "8". It requests the gift with the code "page".
     */
    ClickCallBack back = new ClickCallBack() {
        @Override
        public void PostExecute(Object... params) {
           RequestParams param = HttpManager.getGift(IApp.getInstance().getToken(), "page");
           requestServer(HttpManager.UrlType.getGift, param);
        }
    };


    @Override
    public void onResume() {
        // The page start here and the page end in onPause use the same page name, so analytics
        // counts time on this screen.
        MobclickAgent.onPageStart("活动页");
        super.onResume();
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd("活动页");
        super.onPause();
    }
}
