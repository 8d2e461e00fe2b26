/*
 * Shows the payment-success screen for one order and starts a chain of server requests from it.
 * processLogic reads the order number from the intent extras, shows it and asks for the order
 * details. When that reply arrives, requestOnSuccess stores the Order and requests the "order"
 * gift. Tapping the share icon asks for share info, and that reply fills the share fields and
 * opens a share dialog whose callback requests the "page" gift. The stored Order is set only by
 * the order-details reply, so the view-order button does nothing until that reply has arrived.
 */
package com.norbelia.mall.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrovel.apptrack.AppTrack_2011;
import com.norbelia.mall.IApp;
import com.norbelia.mall.R;
import com.norbelia.mall.bean.Order;
import com.norbelia.mall.bean.ShareInfo;
import com.norbelia.mall.dialog.ShareDialog_notencentweibo;
import com.norbelia.mall.manager.ClickCallBack;
import com.norbelia.mall.manager.HttpManager;
import com.norbelia.mall.net.RequestParams;
import com.norbelia.mall.utils.JSONUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class PaySuccessActivity extends BaseActivity {
	private TextView orderNumberTextView;
	private Button intoOrderInfoButton;
	private ImageView iv_share;
	private TextView   gotoHomeButton;
	/**
	 * Stays empty when the intent carries no extras. If extras exist but lack "orderNo", getString
	 * replaces it with null.
	 */
	private String ordernumber ="";
	/**
	 * Handed to the share dialog in requestOnSuccess. When the dialog calls back, it requests the
	 * gift with the "page" argument, and that reply comes back to requestOnSuccess under tag
	 * getGift, which has no branch there.
	 */
	ClickCallBack back = new ClickCallBack() {

		@Override
		public void PostExecute(Object... args) {
			RequestParams param = HttpManager.getGift(IApp.getInstance().getToken(), "page");
			requestServer(HttpManager.UrlType.getGift, param);
			
		}
	};
	/**
	 * Filled from the share-info reply. If the reply has no ShareList, these keep their earlier
	 * values (null on the first share) and the dialog is still shown with them.
	 */
	private String shareTitle;
	private String shareContent;
	private String sharePic;
	private String shareUrl;
	private  LinearLayout ll_main;
	/**
	 * Null until the order-details reply sets it, and it stays null if that reply lacks OrderInfo.
	 */
	private Order order;
	private Bundle bundle;



	@Override
	protected int getContentView() {
		AppTrack_2011.countView("订单支付成功");

		return R.layout.pay_success;
	}

	@Override
	protected void setHeader() {
		txt_title.setText("付款成功");
	}

	@Override
	protected void initView() {
		iv_share =(ImageView)findViewById(R.id.iv_share);
		ll_main =(LinearLayout)findViewById(R.id.ll_main);
		orderNumberTextView = (TextView)findViewById(R.id.text_payResult_orderNumber);
		intoOrderInfoButton = (Button) findViewById(R.id.button_payResult_intoOrderInfo);
		gotoHomeButton = (Button) findViewById(R.id.button_payResult_gotoHome);
		// The share icon is made visible only when the app-wide value "fenxiang" is exactly "1";
		// otherwise it keeps the visibility set in the layout.
		if("1".equals(IApp.getInstance().getStrValue("fenxiang"))){
			iv_share.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void setListeners() {
		intoOrderInfoButton.setOnClickListener(this);
		gotoHomeButton.setOnClickListener(this);
		iv_share.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		
		Bundle bundle=getIntent().getExtras();
		if(bundle!=null){
			ordernumber = bundle.getString("orderNo");
		}
		orderNumberTextView.setText("订单编号：" + ordernumber);
		// Its reply triggers giftOrder, so the order gift is requested once for each order-details
		// reply.
		RequestParams params = HttpManager.getUserOrderInfo(IApp.getInstance().getToken(), ordernumber);
		requestServer(HttpManager.UrlType.getUserOrderInfo, params);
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

	}

	@Override
	protected void requestOnSuccess(int statusCode, JSONObject response, HttpManager.UrlType tag) {
		// Only two tags have branches; replies under any other tag, including getGift, pass
		// through with no action.
		if(tag ==HttpManager.UrlType.shareMessage){
			ShareInfo shareInfo = new ShareInfo();
			shareInfo =JSONUtil.getObject(response,"ShareList", ShareInfo.class);
			if (shareInfo != null) {
				shareTitle = shareInfo.getTitle();
				shareContent = shareInfo.getContent();
				sharePic = shareInfo.getPic();
				shareUrl = shareInfo.getUrl();
			}
			ShareDialog_notencentweibo dialog = new ShareDialog_notencentweibo(
					PaySuccessActivity.this, 5);
			dialog.setIsFromGift(true);
			dialog.setCallBack(back);
			dialog.setTitle(shareTitle);
			dialog.setProductName(shareContent);
			dialog.setUrl(sharePic);
			dialog.setProductUrl(shareUrl);
			dialog.show(ll_main);
		}

		if(tag==HttpManager.UrlType.getUserOrderInfo){
			// If the reply has no OrderInfo, order becomes null, but the order gift is still
			// requested.
			order = JSONUtil.getObject(response,"OrderInfo",Order.class);	
			giftOrder();
		}
	}

	//订单赠送
	private void giftOrder(){
		RequestParams param = HttpManager.getGift(IApp.getInstance().getToken(), "order");
		requestServer(HttpManager.UrlType.getGift, param);
	}
	
	@Override
	public void onResume() {
		// Clears the app-wide QQ pay result every time this screen comes to the foreground.
		IApp.getInstance().setQQPayResult(null);
		MobclickAgent.onPageStart("订单支付成功");
		super.onResume(); 
	}

	@Override
	public void onPause() {
		super.onPause();  
		MobclickAgent.onPageEnd("订单支付成功");
		MobclickAgent.onPause(this);
	} 	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_payResult_intoOrderInfo://查看订单
			if(order!=null){
				Intent intoOrderInfoActivity = new Intent(this,OrderInfoActivity.class);
				intoOrderInfoActivity.putExtra("order", order);
				intoOrderInfoActivity.putExtra("from", "list");
				startActivity(intoOrderInfoActivity);
				// This screen finishes after opening the order details, so back does not return
				// here; the go-home case below leaves it open.
				finish();
			}
			break;
		case R.id.button_payResult_gotoHome://回到首页
			// Sets branch 0 on the existing Main instance before starting Main.
			Main.getInstance().setBranch(0);
			Intent intoHome = new Intent(this,Main.class);
			startActivity(intoHome);
			break;
		case R.id.iv_share:
			RequestParams params = HttpManager.getShareInfo(
					IApp.getInstance().getToken(),"8");
			requestServer(HttpManager.UrlType.shareMessage, params);
			break;
		default:
			break;
		}
	}
	
}
