/*
 * Shows one order's details and drives the actions on it: cancel, pay, track delivery, review and
 * buy again. processLogic reads the order from the launching intent. It then either renders it at
 * once through setData or, for orders from the list, fetches it by number and renders the reply in
 * requestOnSuccess. Taps in onClick start server requests, payment flows or other screens, and the
 * request callbacks from the base class toggle the progress dialog and handle each reply by its
 * UrlType. Flags on IApp carry state across screens: review completion, a pending QQ payment, a
 * refresh request and the QQ payment result, which onResume reads on every return.
 */
package com.norbelia.mall.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.AlipayPay;
import com.brarizo.mobile.BfdAgent;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.renrovel.apptrack.AppTrack_2011;
import com.tenpay.paybyqq.Tenpay;
import com.norbelia.mall.IApp;
import com.norbelia.mall.R;
import com.norbelia.mall.WXPay;
import com.norbelia.mall.adapter.OrderInfoGoodsAdapter;
import com.norbelia.mall.bean.Order;
import com.norbelia.mall.bean.Product;
import com.norbelia.mall.dialog.ChoiceOfPaymentDialog;
import com.norbelia.mall.manager.ClickCallBack;
import com.norbelia.mall.manager.HttpManager;
import com.norbelia.mall.manager.HttpManager.UrlType;
import com.norbelia.mall.net.RequestParams;
import com.norbelia.mall.util.ActivityControler;
import com.norbelia.mall.utils.IToast;
import com.norbelia.mall.utils.JSONUtil;
import com.norbelia.mall.utils.LogUtil;
import com.norbelia.mall.utils.StrUtils;
import com.norbelia.mall.utils.ViewUtil;
import com.norbelia.mall.view.MyListView;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * 功能 订单详情
 * 
 * 
 */
public class OrderInfoActivity extends BaseActivity {
	/**
	 * Anchor view for the payment choice dialog.
	 */
	private View rootView;
	private TextView tv_order_product_num, tv_order_invoice_type,
			tv_order_take_method, tv_order_method, tv_order_take_phone,
			tv_order_activity, tv_order_yucun, tv_order_take_time,
			tv_order_ordernum, tv_order_jifen, tv_order_freight,
			tv_order_goodsprice, tv_order_take_name, tv_myorder_cancelorder,
			tv_order_cancelorder, tv_order_topay, tv_order_totrace,
			tv_myorder_tograde, tv_myorder_alreadygrade, tv_order_buyagain;
	private LinearLayout ll_order_daishouhuo;
	// 发票内容
	private TextView tv_order_invoice_content;
	// 收货地址
	private TextView tv_order_take_address;
	// 优惠券
	private TextView tv_order_favorable;
	// 商品展示
	private MyListView lv_order_goods;
	// 订单状态的展示
	private LinearLayout ll_order_daifukuan, ll_order_daifahuo, ll_order_yiwancheng;
	/**
	 * Used only by the QQ payment flow; kept apart from the dialog toggled through
	 * showProgressDialog and closeProgressDialog.
	 */
	private ProgressDialog mReadingProgress; //加载进度框
	
	// 对象
	private Order order;
	
	private LinearLayout ll_invoice;
	/**
	 * Index of the next product to add during buy again; it advances after each accepted add and
	 * goes back to 0 after the last one.
	 */
	private int addcartnum = 0;
	/**
	 * Copy of the "temp" extra, handled in processLogic.
	 */
	private String temp;
	/**
	 * Only ever set to true, when setData sees a completed status; it is then passed to the goods
	 * adapter.
	 */
	private boolean isYiwancheng = false;
	/**
	 * Keeps the progress dialog from being shown again for each chained add-to-cart request.
	 */
	private boolean isShowDialog = false;

	@Override
	protected int getContentView() {
		// Records a page view before the layout id is returned.
		AppTrack_2011.countView("订单详情");
		return R.layout.orderinfo;
	}
	
	@Override
	protected void setHeader() {
		txt_title.setText("订单详情");
	}
	
	@Override
	protected void initView() {
		rootView = findViewById(R.id.layout_orderInfo_root);
		tv_order_product_num = (TextView) findViewById(R.id.tv_order_product_num);
		tv_order_invoice_type = (TextView) findViewById(R.id.tv_order_invoice_type);
		tv_order_take_method = (TextView) findViewById(R.id.tv_order_take_method);
		tv_order_method = (TextView) findViewById(R.id.tv_order_method);
		tv_order_take_phone = (TextView) findViewById(R.id.tv_order_take_phone);
		tv_order_activity = (TextView) findViewById(R.id.tv_order_activity);
		tv_order_yucun = (TextView) findViewById(R.id.tv_order_yucun);
		tv_order_take_time = (TextView) findViewById(R.id.tv_order_take_time);
		tv_order_ordernum = (TextView) findViewById(R.id.tv_order_ordernum);
		tv_order_jifen = (TextView) findViewById(R.id.tv_order_jifen);
		tv_order_freight = (TextView) findViewById(R.id.tv_order_freight);
		tv_order_goodsprice = (TextView) findViewById(R.id.tv_order_goodsprice);
		tv_order_take_name = (TextView) findViewById(R.id.tv_order_take_name);
		tv_myorder_cancelorder = (TextView) findViewById(R.id.tv_myorder_cancelorder);
		tv_order_cancelorder = (TextView) findViewById(R.id.tv_order_cancelorder);
		tv_order_topay = (TextView) findViewById(R.id.tv_order_topay);
		tv_order_totrace = (TextView) findViewById(R.id.tv_order_totrace);
		tv_myorder_tograde = (TextView) findViewById(R.id.tv_myorder_tograde);
		tv_myorder_alreadygrade = (TextView) findViewById(R.id.tv_myorder_alreadygrade);
		tv_order_buyagain = (TextView) findViewById(R.id.tv_order_buyagain);
		ll_order_daishouhuo = (LinearLayout) findViewById(R.id.ll_order_daishouhuo);
		tv_order_invoice_content = (TextView) findViewById(R.id.tv_order_invoice_content);
		tv_order_take_address = (TextView) findViewById(R.id.tv_order_take_address);
		tv_order_favorable = (TextView) findViewById(R.id.tv_order_favorable);
		lv_order_goods = (MyListView) findViewById(R.id.lv_order_goods);
		ll_order_daifukuan = (LinearLayout) findViewById(R.id.ll_order_daifukuan);
		ll_order_daifahuo = (LinearLayout) findViewById(R.id.ll_order_daifahuo);
		ll_order_daishouhuo = (LinearLayout) findViewById(R.id.ll_order_daishouhuo);
		ll_order_yiwancheng = (LinearLayout) findViewById(R.id.ll_order_yiwancheng);
		ll_invoice = (LinearLayout) findViewById(R.id.ll_invoice);
	}

	@Override
	protected void setListeners() {
		tv_order_cancelorder.setOnClickListener(this);
		tv_myorder_cancelorder.setOnClickListener(this);
		tv_order_topay.setOnClickListener(this);
		tv_order_totrace.setOnClickListener(this);
		tv_myorder_tograde.setOnClickListener(this);
		tv_order_buyagain.setOnClickListener(this);
		
		
		// Only products whose isskip is 1 open the product page; taps on other rows do nothing.
		// The position indexes the order's product list, so the adapter must be built from that
		// same list, as setData does.
		lv_order_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Product product = order.getProductList().get(position);
				if(product.getIsskip() == 1){
					Bundle bundle = new Bundle();
					IApp.getInstance().isFlashProduct = 1;//闪购商品
					bundle.putString("productCode", product.getProductCode());
					bundle.putString("name", product.getProductName());
					ActivityControler.startGoodsInfoActivity(OrderInfoActivity.this,bundle);
				}
			}
		});

	}

	@Override
	protected void processLogic() {
		// onResume calls this too, so every resume re-reads the extras, replaces order with the
		// one passed in, and then refetches or re-renders.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String from = bundle.getString("from");
			order = (Order) bundle.getSerializable("order");
			
			/**评论处理：
			 * 未评价且未刚完成评价时显示评价按钮；
			 * 否则显示已评价按钮并重置评价完成标记。
			 */
			if(order.getIsTalkPoint() == 0 || IApp.getInstance().isOrderPingfen()){//isOrderPingfen：评价完成为true
				tv_myorder_alreadygrade.setVisibility(View.VISIBLE);//已评价按钮
				tv_myorder_tograde.setVisibility(View.GONE);//评价按钮
				IApp.getInstance().setOrderPingfen(false);//评价完成后设置为false
			}else{
				if(order.getIsTalkPoint() == 1){//1:未评价
					tv_myorder_alreadygrade.setVisibility(View.GONE);//隐藏已评价按钮
					tv_myorder_tograde.setVisibility(View.VISIBLE);//显示评价按钮
				}
			}
			
			//是否是QQ支付；是的话，就开始执行QQ支付操作
			if(IApp.getInstance().isQQPayFromJiesuan()){
				QQPay(order.getOrderNo());
				IApp.getInstance().setQQPayFromJiesuan(false);
			}
			
			// When the extra is "temp", both checks run in the same call: the dialog is shown,
			// temp becomes "temp_2", the second check closes the dialog and temp ends empty.
			temp = bundle.getString("temp");
			if ("temp".equals(temp)) {
				showProgressDialog("");
				temp = "temp_2";
			}
			if("temp_2".equals(temp)){
				closeProgressDialog();
				temp = "";
			}
			// For orders from the list, only the order number of the passed order is used; the
			// full order is fetched and rendered when the reply arrives.
			if (from != null && "list".equals(from)) {// 传递是list过来的数据
				if (order != null) {
					getOrderInfo(order.getOrderNo());
				}
			} else {// 其他来源直接展示传入的订单
				setData();
			}
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// Both cancel buttons share the same confirmation dialog.
		case R.id.tv_myorder_cancelorder:// 取消按钮
			showDialog(order);			
			break;
		case R.id.tv_order_topay:// 去付款
			IApp.getInstance().setOrder(order);//把订单对象设置到单例
			// Clears the guard so that a QQ payment failure after this tap can open the failure
			// page again in onResume.
			isPayFailOpen = false;
			ChoiceOfPaymentDialog dialog=new ChoiceOfPaymentDialog(this, new ChoiceOfPaymentDialog.OnSelectedListener() {
				
				@Override
				public void onSelectedAlipay() {
					// The float becomes text through Float.toString, e.g. 99.5 gives "99.5" and
					// 100 gives "100.0".
					float total = order.getOrderTotalPrice();
					alipay("化妆品", total+"", order.getOrderNo());
				}

				@Override
				public void onSelectedWeixin() {
					MobclickAgent.onEvent(getApplicationContext(),"payByWeixin");
						WXPay wx = new WXPay(OrderInfoActivity.this, order);
						wx.pay();
					}

				@Override
				public void onSelectedQQ() {
					//QQ支付开始
					String orderNo = order.getOrderNo();
					QQPay(orderNo);
				}
			});
			dialog.show(rootView);
			break;
		case R.id.tv_order_cancelorder:// 取消订单
			showDialog(order);
			break;
		case R.id.tv_order_totrace:// 跟踪物流
			Bundle bundle = new Bundle();
			bundle.putSerializable("order", order);
			ActivityControler.startLogisticsInfoActivity(this,bundle);
			break;
		case R.id.tv_myorder_tograde:// 评分按钮
			Bundle bundle1 = new Bundle();
			bundle1.putSerializable("order", order);
			ActivityControler.startServiceGradeActivity(this,bundle1);
			break;
		case R.id.tv_order_buyagain: //再次购买
			List<Product> product_list = order.getProductList();
			// Buy again sends only the product at addcartnum here; the rest follow one at a time
			// from requestOnSuccess.
			addCart(product_list.get(addcartnum));
			break;		
		}
	}
	
	//把商品加入购物车
	private void addCart(Product product) {
		//统计加入购物车的行为数据；
		Map<String, String> params_bfd =  new HashMap<String, String>();
		params_bfd.put("uid", IApp.getInstance().getUserid("md5"));
		// Tracking event for the add, with the user id from IApp as uid.
		BfdAgent.onAddCart(this, product.getProductCode(), product.getProductPrice(), 1, params_bfd);
		
		RequestParams params = HttpManager.ShoppingCartOther_addSku(product.getProductCode(), 1, 1, 0); 
		// The reply returns to requestOnSuccess under the ShoppingCartOther_addsku tag.
		requestServer("https://app.api.shop.example/ShoppingCartOther/addSku", UrlType.ShoppingCartOther_addsku, params);
	}
	
	// 显示dialog
	private void showDialog(final Order order) {
		// The order is cancelled only from the positive button; the negative button just closes
		// the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("您确定要取消该订单？\n\n(如已付款，会在一周内原路退回)");
		builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						cancelOrder(order);
					}
				}).setNegativeButton("取消", null);
		builder.show();
	}

	// 取消订单
	private void cancelOrder(Order order) {
	    
	    LogUtil.i("order.getOrderNo()==" + order.getOrderNo());
		// Sends the user token with the order number. On success, requestOnSuccess sets RESULT_OK
		// and finishes this screen.
		RequestParams params = HttpManager.cancelOrder(
				IApp.getInstance().getToken(), order.getOrderNo());
		requestServer(UrlType.cancelOrder, params);

	}
	
	/**
	 * 支付宝支付
	 * @param body		商品描述
	 * @param price		价格
	 * @param out_trade_no	订单号
	 */
	private void alipay(String body,String price,final String out_trade_no){
		// Failure opens PayFailActivity with the whole order, and success opens PaySuccessActivity
		// with just the order number, the same extras onResume sends for QQ results.
		AlipayPay payTask = new AlipayPay(this, "商城订单-订单编号："+out_trade_no, 
				body, price, out_trade_no, new AlipayPay.AlipayListener() {
					
					@Override
					public void onfail() {
						// 跳转到支付失败页面
						Bundle bundle_fail = new Bundle();
						bundle_fail.putSerializable("order", order);
						Intent intent_fail = new Intent(OrderInfoActivity.this,PayFailActivity.class);
						intent_fail.putExtras(bundle_fail); 
						startActivity(intent_fail);
					}
					
					@Override
					public void onSuccess() {
						MobclickAgent.onEvent(OrderInfoActivity.this,"payByZfb");
						// 跳转到支付成功页面
						Bundle bundle = new Bundle();
						bundle.putString("orderNo", out_trade_no);
						Intent intent = new Intent(OrderInfoActivity.this,PaySuccessActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
		payTask.pay();
	}
	
	/**
	 * QQ支付
	 * @param orderNo	订单号
	 */
	public void QQPay(final String orderNo){
		// The network call runs on a new thread. Outcomes go to handler as codes 1 to 3, so the
		// dialog and toasts are shown on the main thread.
		new Thread(){
			@Override
			public void run() {
				
				URL myurl;
				try {
					String url = "https://shoptest.shop.example/topay/payment/ShouQQ/ShouQQRequest.aspx?orderid="+orderNo;
					myurl = new URL(url);
					HttpURLConnection conn = (HttpURLConnection) NBSInstrumentation.openConnection(myurl.openConnection());
					conn.connect();
				
					InputStream is = conn.getInputStream();
					BufferedReader br = new BufferedReader(new InputStreamReader(is));
					String str = "";// 以后用str存取缓冲的内容。
					StringBuffer sb = new StringBuffer();
					// Lines are joined without separators, so the token is the whole response body
					// as one string.
					while ((str = br.readLine()) != null) {
						sb.append(str);
					}// while
					
					String qqPayTokenID = sb.toString();
					// Only the token's length is logged.
					Log.i("QQ支付——订单token======================", "received, length=" + qqPayTokenID.length());
					
					//检查手机是否安装qq，再判断版本
					boolean isMobileQQ = Tenpay.checkMobileQQ(getApplicationContext());
					if(isMobileQQ){
						String version = Tenpay.getMobileQQVersion(getApplicationContext());
						//如果手机qq版本是4.2 并且Android API级别低于12，则不允许调用，提示用户
						if (version != null && version.startsWith("4.2")
								&& Build.VERSION.SDK_INT < 12) {
							Message msg = Message.obtain();
							msg.what = 2;
							handler.sendMessage(msg);
						} else {
								// Code 1 is posted only after the launch call returns.
								Tenpay.startQQPay(getApplicationContext(), qqPayTokenID);
								Message msg = Message.obtain();
								msg.what = 1;
								handler.sendMessage(msg);
						}
					}else{
						Message msg = Message.obtain();
						msg.what = 3;
						handler.sendMessage(msg);
					}
					
					
					
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
		}.start();
				
	}
	
	/**
	 * Built with the no-argument constructor while the activity is being constructed, so it runs
	 * on the main thread's looper. Code 1 shows the loading dialog, 2 reports a blocked QQ version
	 * and 3 reports QQ missing.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				showQQProgressDialog("正在奋力加载中...");
				break;

			case 2:
				IToast.makeText("很抱歉，当前手机QQ版本在此Android版本上不支持支付调用。");
				break;
				
			case 3:
				IToast.makeText("很抱歉，当前手机未安装QQ或版本不支持。");
				break;

			default:
				break;
			}
			
			super.handleMessage(msg);
		};
	};

	
	
	/**
	 * 功能 初始化并加载进度框（QQ支付用）
	 * @param msg 进度框提示文本
	 */
	public void showQQProgressDialog(String msg) {
		// A new dialog is made only when none is showing, so repeated code 1 messages don't stack
		// dialogs.
		if (mReadingProgress == null || !mReadingProgress.isShowing()) {
			mReadingProgress = new ProgressDialog(OrderInfoActivity.this);
			if (mReadingProgress != null) {
				mReadingProgress.setMessage(msg);
				mReadingProgress.setIndeterminate(true);
				mReadingProgress.setCancelable(true);
				mReadingProgress.show();
			}
		}
	}

	/**
	 * 功能 关闭进度框（QQ支付用）
	 */
	public void dismissProgressDialog() {
		// Safe to call when no QQ dialog was ever created.
		if (mReadingProgress != null) {
			mReadingProgress.dismiss();
		}
	}
	
	/**
	 * Keeps onResume from opening the failure page again on later resumes; the pay button resets
	 * it.
	 */
	private boolean isPayFailOpen = false;
	
	// 获取订单详情
	private void getOrderInfo(String orderNum){
		RequestParams params = HttpManager.getUserOrderInfo(
				IApp.getInstance().getToken(),orderNum);
		// requestOnStart shows no dialog for this tag; the reply replaces order and re-renders the
		// screen.
		requestServer(UrlType.getUserOrderInfo, params);
	}
	// 数据填充到界面
	private void setData() {
		// Does nothing when order is null.
		if (order != null) {
			int productnum = 0;
			List<Product> productlist = order.getProductList();
			// Sums quantities; e.g. two products with quantities 2 and 3 show 5.
			for (Product product : productlist) {
				productnum += product.getProductNum();
			}
			tv_order_product_num.setText(productnum + "");// 共计商品
			tv_order_jifen.setText(order.getPoint() + "");
			tv_order_ordernum.setText(order.getOrderNo());
			tv_order_goodsprice.setText("￥" + order.getOrderProductPrice());
			tv_order_freight.setText("￥" + order.getOrderPostPrice());
			tv_order_favorable.setText("￥" + order.getOrderCardPrice());
			tv_order_activity.setText("￥" + order.getOrderActivityPrice());
			tv_order_yucun.setText("￥" + order.getOrderPreDepositPrice());
			tv_order_take_name.setText(order.getConsignee());
			// An empty mobile number falls back to the phone field.
			if("".equals(order.getMobile())){
				tv_order_take_phone.setText(order.getPhone());
			}else{
				tv_order_take_phone.setText(order.getMobile());
			}
			tv_order_take_address.setText(order.getAddress());
			tv_order_take_method.setText(order.getPostTypeName());
			tv_order_take_time.setText(order.getTimesRequest());
			// The invoice block is made visible only when both title and content are non-empty;
			// otherwise it keeps its layout visibility.
			if (!StrUtils.isEmpty(order.getTitle())
					&& !StrUtils.isEmpty(order.getContent())) {
				ll_invoice.setVisibility(View.VISIBLE);
				tv_order_invoice_type.setText(order.getTitle());
				tv_order_invoice_content.setText(order.getContent());
			}
			tv_order_method.setText(order.getPayTypeName());
			// Each status group shows one of four panels and hides the other three. Statuses not
			// listed here leave the panels as the layout set them.
			if(order.getOrderStats() == 1){
				ll_order_daifukuan.setVisibility(View.VISIBLE);//待付款
				ll_order_daifahuo.setVisibility(View.GONE);
				ll_order_daishouhuo.setVisibility(View.GONE);
				ll_order_yiwancheng.setVisibility(View.GONE);
			}
			// Statuses 2, 3, 4, 6, 15, 33 and 34 all use the awaiting-shipment panel.
			if(order.getOrderStats() == 2 || order.getOrderStats() == 15 || order.getOrderStats() == 3 || order.getOrderStats() == 4 || order.getOrderStats() == 6|| order.getOrderStats() == 33|| order.getOrderStats() == 34){
				ll_order_daifahuo.setVisibility(View.VISIBLE);//待发货
				ll_order_daifukuan.setVisibility(View.GONE);
				ll_order_daishouhuo.setVisibility(View.GONE);
				ll_order_yiwancheng.setVisibility(View.GONE);
			}
			if(order.getOrderStats() == 5){
				ll_order_daishouhuo.setVisibility(View.VISIBLE);//待收货
				ll_order_daifukuan.setVisibility(View.GONE);
				ll_order_daifahuo.setVisibility(View.GONE);
				ll_order_yiwancheng.setVisibility(View.GONE);
			}

			// Completed statuses also set isYiwancheng, which the adapter below receives.
			if(order.getOrderStats() == 28 || order.getOrderStats() == 29 || order.getOrderStats() == 30 || order.getOrderStats() == 32){
				ll_order_yiwancheng.setVisibility(View.VISIBLE);//已完成
				ll_order_daifukuan.setVisibility(View.GONE);
				ll_order_daifahuo.setVisibility(View.GONE);
				ll_order_daishouhuo.setVisibility(View.GONE);
				isYiwancheng = true;
			}

            // The adapter gets callBack for its per-item buttons, plus the order time.
            OrderInfoGoodsAdapter adapter = new OrderInfoGoodsAdapter(this,order.getProductList(),callBack,isYiwancheng,order.getOrderTimes());
			lv_order_goods.setAdapter(adapter);// 加载listview
			ViewUtil.setListViewHeightBasedOnChildren(lv_order_goods);
		}
	}
	
	ClickCallBack callBack = new ClickCallBack() {

        @Override
        public void PostExecute(Object... params) {
            // The adapter passes the product and the tapped view id. Only the review button id is
            // handled: it opens the review page with the product and the order number.
            Product product = (Product)params[0];
            int id = (Integer)params[1];
            Bundle bundle = new Bundle();  
                switch(id){
                case R.id.tv_order_topj://评价

        			bundle.putSerializable ("product", product);
        			bundle.putString("orderid", order.getOrderNo());
        			ActivityControler.startGoodsPingJiaActivity(OrderInfoActivity.this, bundle);
                	
                    
                    break;
                    
                }
        }
	};
	

	/**
	 * 响应界面
	 */
	@Override
	protected void requestOnStart(UrlType tag) {
		// For the cart chain, the dialog is shown once per buy again, not once per product
		// request.
		if(tag == UrlType.ShoppingCartOther_addsku){
			if(!isShowDialog){
				showProgressDialog("");
				isShowDialog = true;
			}
		}else if(tag == UrlType.getUserOrderInfo){
			
		}else{
			showProgressDialog("");
		}
	}

	@Override
	protected void requestOnFinish(UrlType tag) {
		// The cart chain keeps its dialog open between requests; requestOnSuccess closes it after
		// the last product or on a refused add.
		if(tag == UrlType.ShoppingCartOther_addsku){
			
		}else{
			closeProgressDialog();
		}
	}

	@Override
	protected void requestOnFailure(Throwable error, String content,UrlType tag) {
		// Closes the dialog for every tag, including the cart chain.
		closeProgressDialog();
	}

	/**
	 * JSON解析 正确返回
	 */
	@Override
	protected void requestOnSuccess(int statusCode, JSONObject response,UrlType tag) {
		if (tag == UrlType.getUserOrderInfo) {
			// The server copy replaces the order passed in before rendering.
			order = JSONUtil.getObject(response, "OrderInfo", Order.class);
			setData();
		}
		if (tag == UrlType.cancelOrder) {
			// A headerInfo code of 0 means accepted, as in the cart branch below; any other code
			// shows the server's message.
			if (headerInfo.getCode() == 0) {
				IToast.makeText("订单取消成功");
				MobclickAgent.onEvent(OrderInfoActivity.this,"cancelOrder");
				this.setResult(RESULT_OK);
				finish();
			} else {
				IToast.makeText(headerInfo.getMessage());
			}
		}
		
	    if (tag == UrlType.ShoppingCartOther_addsku) {// 添加购物车返回
			if (headerInfo.getCode() == 0) {
				// A refused add stops the chain and closes the dialog; addcartnum stays, so buying
				// again goes on from the refused product.
				addcartnum += 1;
				// Example with 3 products: the first two replies move addcartnum to 1 and 2, each
				// sending the next add. The third reply makes it 3, equal to the size, so the
				// chain ends.
				if(addcartnum < order.getProductList().size()){
					addCart(order.getProductList().get(addcartnum));
				}else if(order.getProductList().size() == addcartnum){
					IToast.makeText("已加入购物车");
					//刷新购物车数量
					Intent intent = new Intent("refresh.cart");
					// The "refresh.cart" broadcast lets receivers update the cart count.
					sendBroadcast(intent);	
					closeProgressDialog();
					// Reset so the next buy again starts from the first product.
					addcartnum = 0;
					isShowDialog = false;
					MobclickAgent.onEvent(OrderInfoActivity.this,"joinCart");
				}
			} else {// 加入购物车失败
				IToast.makeText(headerInfo.getMessage());
				closeProgressDialog();
				isShowDialog = false;
			}
		}
	}
	
	@Override
	public void onResume(){
		
		// processLogic runs before the refresh check, so order holds the intent's order when its
		// number is used.
		processLogic();
		
		// The refresh flag is cleared after one refetch.
		if(IApp.getInstance().isRefreshOrderinfo()){//需要刷新时重新获取订单数据
			getOrderInfo(order.getOrderNo());
			IApp.getInstance().setRefreshOrderinfo(false);
		}
		
		MobclickAgent.onPageStart("订单详情");
		
		//QQ支付返回后跳转进入支付成功或失败页面
		String QQPayResult = IApp.getInstance().getQQPayResult();
		// "0" opens the success page whenever it is seen, and "1" opens the failure page once
		// until isPayFailOpen is reset. Any other value does nothing.
		if(QQPayResult != null){
			if("0".equals(QQPayResult)){//跳转进入支付成功页面
				Bundle bundle = new Bundle();
				bundle.putString("orderNo", order.getOrderNo());
				Intent intent = new Intent(OrderInfoActivity.this,PaySuccessActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}else if("1".equals(QQPayResult)){//跳转进入支付失败页面
				Bundle bundle_fail = new Bundle();
				bundle_fail.putSerializable("order", order);
				Intent intent_fail = new Intent(OrderInfoActivity.this,PayFailActivity.class);
				intent_fail.putExtras(bundle_fail);
				if(!isPayFailOpen){
					startActivity(intent_fail);
					isPayFailOpen = true;
				}
			}
		}
		
		super.onResume();
	}
	
	@Override
	public void onPause() {
		// processLogic reads temp from the extras again on the next resume.
		temp = "";
		super.onPause();
		MobclickAgent.onPageEnd("订单详情");
		MobclickAgent.onPause(this);		
	}
	
	
	@Override
	protected void onStop() {
		// Closes the activity held in IApp's jiesuanActivity field and drops the reference.
		if(IApp.getInstance().jiesuanActivity != null){
			IApp.getInstance().jiesuanActivity.finish();
			IApp.getInstance().jiesuanActivity = null;
		}
		// Dismisses the QQ progress dialog once the screen is no longer visible.
		dismissProgressDialog();
		super.onStop();
	}
}
