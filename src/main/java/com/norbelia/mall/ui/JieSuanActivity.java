/*
 * Shows the checkout screen for the current cart and sends each change the user makes (address,
 * coupon, points, delivery, payment) to the server. After each change it redraws from a freshly
 * fetched cart. The cart first arrives through the "cart" extra and is drawn by setCart. After
 * that, onResume and every successful change call getCart, whose response replaces cartObject and
 * calls setCart again, so the screen follows the server's cart rather than local state. setAddress
 * draws the address from a picked AddressInfo, or else from a Useraddress fetched by the cart's
 * address id. Submitting leads either to OrderInfoActivity for QQ payment or to SuccessActivity.
 */
package com.norbelia.mall.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renrovel.apptrack.AppTrack_2011;
import com.norbelia.mall.IApp;
import com.norbelia.mall.R;
import com.norbelia.mall.adapter.SkuListAdapter;
import com.norbelia.mall.bean.AddressInfo;
import com.norbelia.mall.bean.CartCacheObject;
import com.norbelia.mall.bean.Order;
import com.norbelia.mall.bean.PayToPostInfo;
import com.norbelia.mall.bean.Useraddress;
import com.norbelia.mall.manager.HttpManager;
import com.norbelia.mall.manager.HttpManager.UrlType;
import com.norbelia.mall.net.RequestParams;
import com.norbelia.mall.utils.IToast;
import com.norbelia.mall.utils.JSONUtil;
import com.norbelia.mall.utils.StrUtils;
import com.norbelia.mall.view.MyListView;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 结算页：收货地址、结算清单、发票、优惠券、积分、配送方式、支付方式，提交订单。
 * 购物车由 CartFragment 通过 "cart" 传入，之后每次回到本页从服务器重新取购物车。
 */
public class JieSuanActivity extends BaseActivity {

	private LinearLayout ll_jiesuan_address;
	private TextView tv_jiesuan_address_name;
	private TextView tv_jiesuan_address_detail;
	private MyListView lv_jiesuan_skulist;
	private LinearLayout ll_jiesuan_invoice;
	private TextView tv_jiesuan_invoice;
	private LinearLayout ll_jiesuan_coupon;
	private TextView tv_jiesuan_coupon;
	private Button btn_jiesuan_cancelcoupon;
	private TextView tv_jiesuan_score_have;
	private EditText et_jiesuan_score;
	private Button btn_jiesuan_usescore;
	private Button btn_jiesuan_cancelscore;
	/** 配送方式 TypeId（下标）：0邮寄 1自提 2送货上门 */
	private RadioButton[] rb_jiesuan_type;
	/** 送货上门时间 TypeTime（下标加一）：1仅工作日 2仅休息日 3节假日可送 */
	private RadioButton[] rb_jiesuan_time;
	/**
	 * Holds the time buttons; it is shown only while home delivery (TypeId 2) is checked.
	 */
	private View rg_jiesuan_time;
	private RadioButton rb_jiesuan_pay_online;
	private RadioButton rb_jiesuan_pay_qq;
	private TextView tv_jiesuan_total;
	private TextView tv_jiesuan_free;
	private TextView tv_jiesuan_jian;
	private TextView tv_jiesuan_couponmoney;
	private TextView tv_jiesuan_jifen;
	private TextView tv_jiesuan_pay;
	private Button btn_jiesuan_submit;

	private SkuListAdapter adapter;
	/**
	 * Address picked on SelectAddressActivity (result code 7); when set, setAddress prefers it
	 * over userAddress.
	 */
	private AddressInfo addressInfo;
	/**
	 * Delivery check result that comes back with addressInfo; the company of its first list entry
	 * is appended to the address text.
	 */
	private PayToPostInfo payToPostInfo;
	/**
	 * Address fetched by the cart's address id while nothing has been picked on this page.
	 */
	private Useraddress userAddress;

	@Override
	protected int getContentView() {
		AppTrack_2011.countView("结算中心");
		return R.layout.jiesuan;
	}

	@Override
	protected void setHeader() {
		txt_title.setText("结算中心");
	}

	@Override
	protected void initView() {
		ll_jiesuan_address = (LinearLayout) findViewById(R.id.ll_jiesuan_address);
		tv_jiesuan_address_name = (TextView) findViewById(R.id.tv_jiesuan_address_name);
		tv_jiesuan_address_detail = (TextView) findViewById(R.id.tv_jiesuan_address_detail);
		lv_jiesuan_skulist = (MyListView) findViewById(R.id.lv_jiesuan_skulist);
		ll_jiesuan_invoice = (LinearLayout) findViewById(R.id.ll_jiesuan_invoice);
		tv_jiesuan_invoice = (TextView) findViewById(R.id.tv_jiesuan_invoice);
		ll_jiesuan_coupon = (LinearLayout) findViewById(R.id.ll_jiesuan_coupon);
		tv_jiesuan_coupon = (TextView) findViewById(R.id.tv_jiesuan_coupon);
		btn_jiesuan_cancelcoupon = (Button) findViewById(R.id.btn_jiesuan_cancelcoupon);
		tv_jiesuan_score_have = (TextView) findViewById(R.id.tv_jiesuan_score_have);
		et_jiesuan_score = (EditText) findViewById(R.id.et_jiesuan_score);
		btn_jiesuan_usescore = (Button) findViewById(R.id.btn_jiesuan_usescore);
		btn_jiesuan_cancelscore = (Button) findViewById(R.id.btn_jiesuan_cancelscore);
		rb_jiesuan_type = new RadioButton[] { (RadioButton) findViewById(R.id.rb_jiesuan_type_post),
				(RadioButton) findViewById(R.id.rb_jiesuan_type_self),
				(RadioButton) findViewById(R.id.rb_jiesuan_type_home) };
		rb_jiesuan_time = new RadioButton[] { (RadioButton) findViewById(R.id.rb_jiesuan_time_workday),
				(RadioButton) findViewById(R.id.rb_jiesuan_time_restday),
				(RadioButton) findViewById(R.id.rb_jiesuan_time_holiday) };
		rg_jiesuan_time = findViewById(R.id.rg_jiesuan_time);
		rb_jiesuan_pay_online = (RadioButton) findViewById(R.id.rb_jiesuan_pay_online);
		rb_jiesuan_pay_qq = (RadioButton) findViewById(R.id.rb_jiesuan_pay_qq);
		tv_jiesuan_total = (TextView) findViewById(R.id.tv_jiesuan_total);
		tv_jiesuan_free = (TextView) findViewById(R.id.tv_jiesuan_free);
		tv_jiesuan_jian = (TextView) findViewById(R.id.tv_jiesuan_jian);
		tv_jiesuan_couponmoney = (TextView) findViewById(R.id.tv_jiesuan_couponmoney);
		tv_jiesuan_jifen = (TextView) findViewById(R.id.tv_jiesuan_jifen);
		tv_jiesuan_pay = (TextView) findViewById(R.id.tv_jiesuan_pay);
		btn_jiesuan_submit = (Button) findViewById(R.id.btn_jiesuan_submit);

		// 后台关闭了 QQ 钱包时不显示
		SharedPreferences sharedPreferences = getSharedPreferences("SystemSwitch",
				Context.MODE_PRIVATE);
		// A missing key yields "", so the QQ option stays visible; only a stored "0" hides it.
		if ("0".equals(sharedPreferences.getString("paySwitchIsOpen2", ""))) {
			rb_jiesuan_pay_qq.setVisibility(View.GONE);
		}
	}

	@Override
	protected void setListeners() {
		ll_jiesuan_address.setOnClickListener(this);
		ll_jiesuan_invoice.setOnClickListener(this);
		ll_jiesuan_coupon.setOnClickListener(this);
		btn_jiesuan_cancelcoupon.setOnClickListener(this);
		btn_jiesuan_usescore.setOnClickListener(this);
		btn_jiesuan_cancelscore.setOnClickListener(this);
		btn_jiesuan_submit.setOnClickListener(this);
		// Both arrays hold exactly three buttons, which matches the bound of 3.
		for (int i = 0; i < 3; i++) {
			rb_jiesuan_type[i].setOnClickListener(this);
			rb_jiesuan_time[i].setOnClickListener(this);
		}
		rb_jiesuan_pay_online.setOnClickListener(this);
		rb_jiesuan_pay_qq.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		// The extras may be absent; setCart then draws whatever cartObject holds and returns early
		// if it is null.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			cartObject = (CartCacheObject) bundle.getSerializable("cart");
		}
		setCart();
	}

	/** 从服务器重新取购物车（发票、优惠券、积分、地址变化后） */
	private void getCart() {
		// The response is handled in requestOnSuccess under ShoppingCart_getList, which replaces
		// cartObject and redraws.
		RequestParams params = HttpManager.ShoppingCart_getList(IApp.getInstance().getUserid());
		requestServer(HttpManager.ShoppingCart_getList, UrlType.ShoppingCart_getList, params);
	}

	/**
	 * Redraws every checkout field from cartObject and does nothing when it is null; it runs after
	 * the first extras and after each reload.
	 */
	private void setCart() {
		if (cartObject == null) {
			return;
		}
		// The adapter is built once; later calls only hand it the new list.
		baseObjects = cartObject.getCartCacheBaselist();
		if (baseObjects != null) {
			if (adapter == null) {
				adapter = new SkuListAdapter(this, baseObjects);
				lv_jiesuan_skulist.setAdapter(adapter);
			} else {
				adapter.setList(baseObjects);
			}
		}
		tv_jiesuan_total.setText("￥" + cartObject.getTotalPrices());
		tv_jiesuan_free.setText("+￥" + cartObject.getFree());
		tv_jiesuan_jian.setText("-￥" + cartObject.getJianPrices());
		tv_jiesuan_couponmoney.setText("-￥" + cartObject.getCouponPrices());
		tv_jiesuan_jifen.setText((int) cartObject.getJiFen() + "");
		tv_jiesuan_pay.setText("￥" + cartObject.getPayPricesFree());

		// 发票 0:不开发票 1:个人 2:单位（InvoiceInfoActivity），抬头在 Name
		CartCacheObject.Invoice invoice = cartObject.getInvoice();
		// A missing invoice and a Loop of 0 both show as no invoice.
		if (invoice == null || invoice.getLoop() == 0) {
			tv_jiesuan_invoice.setText("不开发票");
		} else {
			tv_jiesuan_invoice.setText(invoice.getName() + " " + invoice.getContents());
		}

		// An empty coupon number means no coupon, so the cancel button is hidden.
		if (StrUtils.isEmpty(cartObject.getCouponNo())) {
			tv_jiesuan_coupon.setText("未使用优惠券");
			btn_jiesuan_cancelcoupon.setVisibility(View.GONE);
		} else {
			tv_jiesuan_coupon.setText(cartObject.getCouponNo() + "  -￥" + cartObject.getCouponPrices());
			btn_jiesuan_cancelcoupon.setVisibility(View.VISIBLE);
		}

		// 购物车当前的配送方式（送货上门时另有时间）和支付方式 CheckWay（2在线支付 4QQ钱包）
		rb_jiesuan_type[cartObject.getTypeId()].setChecked(true);
		// TypeId indexes the type buttons directly, while TypeTime is 1-based, so a TypeTime of 3
		// checks index 2, the holiday button.
		rb_jiesuan_time[cartObject.getTypeTime() - 1].setChecked(true);
		rg_jiesuan_time.setVisibility(cartObject.getTypeId() == 2 ? View.VISIBLE : View.GONE);
		(cartObject.getCheckWay() == 4 ? rb_jiesuan_pay_qq : rb_jiesuan_pay_online).setChecked(true);

		tv_jiesuan_score_have.setText("可用积分：" + cartObject.getUserPoint());
		// The cancel-points button appears only once points are applied to this cart.
		if (cartObject.getJiFen() > 0) {
			btn_jiesuan_cancelscore.setVisibility(View.VISIBLE);
		} else {
			btn_jiesuan_cancelscore.setVisibility(View.GONE);
		}

		// 购物车里已有收货地址而本页还没选过时，取出该地址显示
		if (addressInfo == null && userAddress == null && cartObject.getAddress() > 0) {
			// The fetch runs only while neither address is known, so once a response fills
			// userAddress, later reloads skip it. Example: cart address 15 with nothing picked
			// sends getAddress for 15, and the response sets userAddress and redraws.
			RequestParams params = HttpManager.getAddress(IApp.getInstance().getToken(),
					cartObject.getAddress());
			requestServer(UrlType.getAddress, params);
		}
		// Runs now as well, so the prompt or an earlier address shows while the fetch is pending.
		setAddress();
	}

	/**
	 * Writes the address views from a picked addressInfo first, then userAddress, and otherwise
	 * shows a prompt to choose one.
	 */
	private void setAddress() {
		if (addressInfo != null) {
			tv_jiesuan_address_name.setText(addressInfo.getName() + "  " + addressInfo.getShouji());
			String detail = addressInfo.getCityName() + addressInfo.getCity2Name()
					+ addressInfo.getCity3Name2() + addressInfo.getAddress();
			// 地址校验返回的配送公司
			if (payToPostInfo != null && payToPostInfo.getList() != null
					&& payToPostInfo.getList().size() > 0) {
				// Only the first company in the list is shown.
				detail = detail + "\n配送：" + payToPostInfo.getList().get(0).getCompanyname();
			}
			tv_jiesuan_address_detail.setText(detail);
		} else if (userAddress != null) {
			tv_jiesuan_address_name.setText(userAddress.getName() + "  " + userAddress.getShouji());
			tv_jiesuan_address_detail.setText(userAddress.getCityName() + userAddress.getCity2Name()
					+ userAddress.getCity3Name2() + userAddress.getAddress());
		} else {
			tv_jiesuan_address_name.setText("请选择收货地址");
			tv_jiesuan_address_detail.setText("");
		}
	}

	/**
	 * Also true when the cart only carries an address id above 0, so the order can be submitted
	 * before the fetched address is drawn.
	 */
	private boolean hasAddress() {
		return addressInfo != null || userAddress != null
				|| (cartObject != null && cartObject.getAddress() > 0);
	}

	@Override
	protected void requestOnStart(UrlType tag) {
		showProgressDialog("");
	}

	@Override
	protected void requestOnFinish(UrlType tag) {
		closeProgressDialog();
	}

	@Override
	protected void requestOnFailure(Throwable error, String content, UrlType tag) {
		closeProgressDialog();
	}

	@Override
	protected void requestOnSuccess(int statusCode, JSONObject response, UrlType tag) {
		// Each branch tests a different tag, so one response runs at most one branch.
		if (tag == UrlType.ShoppingCart_getList) {
			CartCacheObject object = JSONUtil.getObject(response, "CartCacheObject",
					CartCacheObject.class);
			if (object != null) {
				cartObject = object;
				setCart();
			}
		}
		if (tag == UrlType.getAddress) {
			// Only a code of 0 stores and draws the fetched address.
			if (headerInfo.getCode() == 0) {
				userAddress = JSONUtil.getObject(response, Useraddress.class);
				setAddress();
			}
		}
		if (tag == UrlType.requesetCancelCoupen || tag == UrlType.requeseUseScore
				|| tag == UrlType.requsetCancelScore) {
			IToast.makeText(headerInfo.getMessage());
			// On success the points field is cleared and the cart reloaded, so the totals and the
			// coupon and points buttons show the server's new values.
			if (headerInfo.getCode() == 0) {
				et_jiesuan_score.setText("");
				getCart();
			}
		}
		if (tag == UrlType.order_deliveryConfirm || tag == UrlType.Order_payConfirm) {
			// 服务器的答复（拒绝时是原因），再按购物车显示当前的选择
			IToast.makeText(headerInfo.getMessage());
			// The reload runs even after a refusal, which resets the radio buttons to the cart's
			// TypeId, TypeTime and CheckWay.
			getCart();
		}
		if (tag == UrlType.order_submitOrder) {
			if (headerInfo.getCode() == 0) {
				Order order = JSONUtil.getObject(response, "OrderInfo", Order.class);
				// The cart refresh is broadcast whenever the order is accepted, even if no order
				// body came back.
				sendBroadcast(new Intent("refresh.cart"));
				MobclickAgent.onEvent(getApplicationContext(), "submitOrder");
				// Without an order body there is nothing to open, so the page stays.
				if (order == null) {
					IToast.makeText(headerInfo.getMessage());
					return;
				}
				if (rb_jiesuan_pay_qq.isChecked()) {
					// 订单详情页见到此标识就直接发起 QQ 支付，停下时关闭本页（IApp.jiesuanActivity）
					IApp.getInstance().setQQPayFromJiesuan(true);
					// This page stays open and is registered here; onDestroy clears the reference
					// only if it still points at this page.
					IApp.getInstance().jiesuanActivity = this;
					Intent intent = new Intent(this, OrderInfoActivity.class);
					intent.putExtra("order", order);
					startActivity(intent);
				} else {
					Intent intent = new Intent(this, SuccessActivity.class);
					intent.putExtra("orderNo", order.getOrderNo());
					startActivity(intent);
					// Only the online-pay path closes the page right away.
					finish();
				}
			} else {
				IToast.makeText(headerInfo.getMessage());
				// A refused order reloads the cart so the page shows what the server now holds.
				getCart();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_jiesuan_address:
			Intent intent = new Intent(this, SelectAddressActivity.class);
			if (addressInfo != null) {
				intent.putExtra("addressInfo", addressInfo);
			}
			if (userAddress != null) {
				intent.putExtra("userAddress", userAddress);
			}
			// Request code 7; onActivityResult matches the result code 7, not this request code.
			startActivityForResult(intent, 7);
			break;
		case R.id.ll_jiesuan_invoice:
			if (cartObject != null) {
				Intent invoiceIntent = new Intent(this, InvoiceInfoActivity.class);
				invoiceIntent.putExtra("cartCacheObject", cartObject);
				// Request code 8 has no branch in onActivityResult; when this page returns,
				// onResume reloads the cart.
				startActivityForResult(invoiceIntent, 8);
			}
			break;
		case R.id.ll_jiesuan_coupon:
			Intent couponIntent = new Intent(this, YouHuiJuanActivity.class);
			couponIntent.putExtra("isSelect", true);
			// Started without a result; on return, onResume reloads the cart and setCart redraws
			// the coupon line.
			startActivity(couponIntent);
			break;
		case R.id.btn_jiesuan_cancelcoupon:
			RequestParams params = HttpManager.requesetCancelCoupen(IApp.getInstance().getToken());
			requestServer(UrlType.requesetCancelCoupen, params);
			break;
		case R.id.btn_jiesuan_usescore:
			String score = et_jiesuan_score.getText().toString().trim();
			if (StrUtils.isEmpty(score)) {
				IToast.makeText("请输入要使用的积分");
			} else if (cartObject != null && parseScore(score) > cartObject.getUserPoint()) {
				IToast.makeText("可用积分不足");
			} else {
				RequestParams useScoreParams = HttpManager.requeseUseScore(IApp.getInstance().getToken(), score);
				requestServer(UrlType.requeseUseScore, useScoreParams);
			}
			break;
		case R.id.btn_jiesuan_cancelscore:
			RequestParams cancelScoreParams = HttpManager.requsetCancelScore(IApp.getInstance().getToken());
			requestServer(UrlType.requsetCancelScore, cancelScoreParams);
			break;
		case R.id.rb_jiesuan_type_post:
		case R.id.rb_jiesuan_type_self:
		case R.id.rb_jiesuan_type_home:
		case R.id.rb_jiesuan_time_workday:
		case R.id.rb_jiesuan_time_restday:
		case R.id.rb_jiesuan_time_holiday:
			// Sends the checked type index and the 1-based time; for example, home delivery with
			// rest-day time sends 2 and 2. All six buttons trigger this same request.
			RequestParams deliveryParams = HttpManager.order_deliveryConfirm(IApp.getInstance().getUserid(),
					checked(rb_jiesuan_type), checked(rb_jiesuan_time) + 1);
			requestServer(HttpManager.order_deliveryConfirm, UrlType.order_deliveryConfirm, deliveryParams);
			break;
		case R.id.rb_jiesuan_pay_online:
		case R.id.rb_jiesuan_pay_qq:
			RequestParams payParams = HttpManager.Order_payConfirm(IApp.getInstance().getUserid(),
					rb_jiesuan_pay_qq.isChecked() ? "4" : "2");
			requestServer(HttpManager.Order_payConfirm, UrlType.Order_payConfirm, payParams);
			break;
		case R.id.btn_jiesuan_submit:
			// Both checks are local; the request itself carries only this page and the user id.
			if (!hasAddress()) {
				IToast.makeText("请选择收货地址");
			} else if (baseObjects == null || baseObjects.size() == 0) {
				IToast.makeText("购物车中没有商品");
			} else {
				RequestParams submitParams = HttpManager.order_submitOrder(this, IApp.getInstance().getUserid());
				requestServer(HttpManager.order_submitOrder, UrlType.order_submitOrder, submitParams);
			}
			break;
		}
	}

	/** 选中的那一个的下标 */
	private int checked(RadioButton[] buttons) {
		// Walks down from the last button and stops at index 0 without testing it, so 0 is
		// returned both when the first button is checked and when none is.
		int i = buttons.length - 1;
		while (i > 0 && !buttons[i].isChecked()) {
			i--;
		}
		return i;
	}

	private int parseScore(String score) {
		try {
			return Integer.parseInt(score);
		} catch (NumberFormatException e) {
			// Unparseable or out-of-range input maps to the largest int, so the points check in
			// onClick rejects it.
			return Integer.MAX_VALUE;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SelectAddressActivity 选好地址（Order_checkAddress 通过）后返回 7
		if (resultCode == 7 && data != null) {
			// Both extras are read only on result code 7; any other result keeps the previous
			// address.
			addressInfo = (AddressInfo) data.getSerializableExtra("addressInfo");
			payToPostInfo = (PayToPostInfo) data.getSerializableExtra("payToPostInfo");
			setAddress();
		}
	}

	@Override
	public void onResume() {
		MobclickAgent.onPageStart("结算中心");
		super.onResume();
		// Runs on first show and on every return from another page, which keeps the screen in step
		// with the server cart.
		getCart();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("结算中心");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// The reference is cleared only if it still points at this page, so a newer page's
		// registration survives.
		if (IApp.getInstance().jiesuanActivity == this) {
			IApp.getInstance().jiesuanActivity = null;
		}
		super.onDestroy();
	}
}
