/*
 * Drives the checkout page end to end under Robolectric against a stub server that is started and
 * reset before each test, so every test begins from an empty store and sets up its own login,
 * addresses, coupons and cart lines through HTTP posts. The helpers chain as a user would act:
 * checkout() goes from the cart tab through the pay button, next() catches each activity the app
 * starts, and the test then builds that activity by hand from the caught intent. Choices come back
 * to the checkout page either through receiveResult or through back(), which makes the page reload
 * the cart. Assertions compare the screen with what MallServer stored: orders, cart lines and the
 * cart object.
 */
package com.norbelia.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.norbelia.mall.bean.Order;
import com.norbelia.mall.ui.InvoiceInfoActivity;
import com.norbelia.mall.ui.JieSuanActivity;
import com.norbelia.mall.ui.Main;
import com.norbelia.mall.ui.OrderInfoActivity;
import com.norbelia.mall.ui.SelectAddressActivity;
import com.norbelia.mall.ui.SuccessActivity;
import com.norbelia.mall.ui.YouHuiJuanActivity;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.MallServer;

/** JieSuanActivity (checkout) with its address, invoice, coupon and score screens, and SuccessActivity. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {
	@Before
	public void server() {
		// Both steps run before each test, so orders, carts and coupons left by an earlier test
		// never reach the next one.
		Host.startServer();
		MallServer.reset();
	}

	/**
	 * The token of the user that CartTest.login() signed in; the server posts below send it so
	 * they act as that user.
	 */
	static String token() {
		return IApp.getInstance().getToken();
	}

	/**
	 * Adds an address through the server call the app uses, with fixed province, city, area and
	 * phone codes, so only the name and street tell addresses apart; the first test expects the
	 * first one added to be the one checkout shows.
	 */
	static void address(String name, String street) {
		Host.post("addUserAddress", "token", token(), "name", name, "address", street, "provice", "440000", "city",
				"440100", "area", "440106", "shouji", "13800000002", "mobile", "", "code", "510000");
	}

	/** The intent of the next activity of class cls the app started. */
	static Intent next(Class<?> cls) {
		// Waits up to 15 seconds, because screens such as the cart start the next one only after a
		// server call.
		Intent next = Host.nextIntent(cls, 15000);
		assertNotNull("started " + cls.getSimpleName(), next);
		return next;
	}

	/** From the cart tab as a person does: 去结算, the server validates the cart, JieSuan opens. */
	static ActivityController<JieSuanActivity> checkout() {
		Main main = CartTest.cartTab();
		// The pay button is tapped only once the cart list has at least one row.
		assertTrue(Host.waitFor(() -> CartTest.rows(main) != null && CartTest.rows(main).getChildCount() > 0, 15000));
		main.findViewById(R.id.iv_cart_topay).performClick();
		// Robolectric does not launch a started activity by itself, so the page is built from the
		// caught intent and taken through its lifecycle with setup().
		ActivityController<JieSuanActivity> c = Robolectric.buildActivity(JieSuanActivity.class,
				next(JieSuanActivity.class)).setup();
		JieSuanActivity js = c.get();
		// The sku list gets its adapter only when the cart has loaded, and that marks the page as
		// ready for the tests.
		assertTrue(Host.waitFor(() -> ((ListView) js.findViewById(R.id.lv_jiesuan_skulist)).getAdapter() != null, 15000));
		return c;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static boolean finished(Activity a) {
		return a.isFinishing();
	}

	/** Back on the checkout page: it reloads the cart from the server. */
	static void back(ActivityController<JieSuanActivity> c) {
		// Pausing and resuming stands in for coming back from another screen; per the doc comment
		// the resume reloads the cart, which is how the invoice and coupon chosen elsewhere reach
		// the page.
		c.pause().resume();
	}

	@Test
	public void checkoutWithAddressInvoiceAndCouponSubmitsTheOrderAndShowsItsNumber() throws Exception {
		String user = CartTest.login();
		address("王小丫", "天河路1号");
		address("李大宝", "体育西路8号");
		Host.post("activeCoupen", "cardNum", "TT20001", "token", token());
		// Two units of P1002 give the ￥378.0 payable asserted below, 189.0 each, before any
		// coupon.
		CartTest.add(user, "P1002", 2);
		ActivityController<JieSuanActivity> c = checkout();
		JieSuanActivity js = c.get();
		assertTrue(Host.waitFor(() -> text(js, R.id.tv_jiesuan_address_name).startsWith("王小丫"), 15000));
		assertEquals("￥378.0", text(js, R.id.tv_jiesuan_pay));

		// address: pick the second one
		js.findViewById(R.id.ll_jiesuan_address).performClick();
		Intent toSelect = next(SelectAddressActivity.class);
		SelectAddressActivity select = Robolectric.buildActivity(SelectAddressActivity.class, toSelect).setup().get();
		ListView addresses = (ListView) select.findViewById(R.id.lv_selectaddress);
		assertTrue(Host.waitFor(() -> addresses.getAdapter() != null && addresses.getAdapter().getCount() == 2, 15000));
		// Position 1 is the second address, 李大宝; the list count is exactly 2, so positions match
		// row indexes here.
		addresses.performItemClick(addresses.getAdapter().getView(1, null, addresses), 1, 1);
		assertTrue(Host.waitFor(() -> finished(select), 15000));
		// The selector finishes with result code 7 and the chosen address in its result intent,
		// and the test hands both to the checkout page together with the request intent, as
		// Android would.
		assertEquals(7, shadowOf(select).getResultCode());
		shadowOf(js).receiveResult(toSelect, 7, shadowOf(select).getResultIntent());
		assertTrue(text(js, R.id.tv_jiesuan_address_name).startsWith("李大宝"));
		// The new address also brings the delivery line with the carrier name into the detail
		// text.
		assertTrue(text(js, R.id.tv_jiesuan_address_detail).contains("配送：申通快递"));

		// invoice: a company invoice for cosmetics
		js.findViewById(R.id.ll_jiesuan_invoice).performClick();
		// Spinner_c at 0 gives the company invoice and Spinner_p at 2 gives the content that reads
		// 化妆品 in the invoice text asserted below.
		InvoiceInfoActivity invoice = Robolectric.buildActivity(InvoiceInfoActivity.class,
				next(InvoiceInfoActivity.class)).setup().get();
		((Spinner) invoice.findViewById(R.id.Spinner_c)).setSelection(0);
		((Spinner) invoice.findViewById(R.id.Spinner_p)).setSelection(2);
		// A condition that never holds makes waitFor a plain pause of about 200 ms between the
		// spinner selections and typing the name.
		Host.waitFor(() -> false, 200);
		((EditText) invoice.findViewById(R.id.et_invoiceinfo_companyname)).setText("诺贝商贸有限公司");
		invoice.findViewById(R.id.tv_invoiceinfo_affirm).performClick();
		assertTrue(Host.waitFor(() -> finished(invoice), 15000));
		// The invoice reaches the checkout page through the reloaded cart, not through an activity
		// result.
		back(c);
		assertTrue(Host.waitFor(() -> "诺贝商贸有限公司 化妆品".equals(text(js, R.id.tv_jiesuan_invoice)), 15000));

		// coupon: chosen on the coupon list in its select mode
		js.findViewById(R.id.ll_jiesuan_coupon).performClick();
		Intent toCoupons = next(YouHuiJuanActivity.class);
		// The page opens the coupon list with isSelect true; in that mode a tap applies the coupon
		// and closes the list, as the toast and the finish check below show.
		assertTrue(toCoupons.getBooleanExtra("isSelect", false));
		YouHuiJuanActivity coupons = Robolectric.buildActivity(YouHuiJuanActivity.class, toCoupons).setup().get();
		ListView cards = (ListView) coupons.findViewById(R.id.lv_youhuijuan);
		assertTrue(Host.waitFor(() -> cards.getAdapter() != null && cards.getAdapter().getCount() == 1, 15000));
		cards.performItemClick(cards.getAdapter().getView(0, null, cards), 0, 0);
		assertTrue(Host.waitFor(() -> finished(coupons), 15000));
		assertEquals("优惠券使用成功，已优惠20元", ShadowToast.getTextOfLatestToast());
		back(c);
		// The 20 yuan coupon lowers ￥378.0 to ￥358.0 and is shown as -￥20.0.
		assertTrue(Host.waitFor(() -> "￥358.0".equals(text(js, R.id.tv_jiesuan_pay)), 15000));
		assertEquals("-￥20.0", text(js, R.id.tv_jiesuan_couponmoney));

		js.findViewById(R.id.btn_jiesuan_submit).performClick();
		Intent toSuccess = next(SuccessActivity.class);
		// By the time SuccessActivity has been started the server holds exactly one order for the
		// user.
		List<Map<String, Object>> orders = MallServer.orders(user);
		assertEquals(1, orders.size());
		Map<String, Object> order = orders.get(0);
		// The stored total is the payable after the coupon, 378.0 - 20.0 = 358.0, compared as a
		// double within 0.001.
		assertEquals(378.0 - 20.0, ((Number) order.get("OrderTotalPrice")).doubleValue(), 0.001);
		assertEquals("李大宝", order.get("Consignee"));
		assertEquals("诺贝商贸有限公司", order.get("Title"));
		assertEquals("化妆品", order.get("Content"));
		// The submitted order empties the user's cart on the server, and its number reaches the
		// success page as the orderNo extra.
		assertTrue(MallServer.cartLines(user).isEmpty());
		assertEquals(order.get("OrderNo"), toSuccess.getStringExtra("orderNo"));

		SuccessActivity success = Robolectric.buildActivity(SuccessActivity.class, toSuccess).setup().get();
		assertEquals("订单编号：" + order.get("OrderNo"), text(success, R.id.text_payResult_orderNumber));
	}

	static boolean checked(Activity a, int id) {
		return ((RadioButton) a.findViewById(id)).isChecked();
	}

	@Test
	public void theCartsDeliveryAndPaymentChoicesAreShownChangedAndCarriedByTheOrder() throws Exception {
		String user = CartTest.login();
		address("王小丫", "天河路1号");
		CartTest.add(user, "P1001", 1);
		// Setting checkWay 4 on the server before checkout shows that the page takes its first
		// payment choice from the stored cart: it opens with QQ wallet and post delivery checked.
		Host.post("Order.payConfirm", "userId", user, "checkWay", "4");
		JieSuanActivity js = checkout().get();
		assertTrue(Host.waitFor(() -> text(js, R.id.tv_jiesuan_address_name).startsWith("王小丫"), 15000));
		assertTrue(checked(js, R.id.rb_jiesuan_type_post) && checked(js, R.id.rb_jiesuan_pay_qq));
		// The delivery time group stays hidden while delivery is by post and shows once home
		// delivery is chosen, with workdays preselected.
		assertFalse(js.findViewById(R.id.rg_jiesuan_time).isShown());

		js.findViewById(R.id.rb_jiesuan_type_home).performClick();
		assertTrue(Host.waitFor(() -> "配送方式已选为送货上门".equals(ShadowToast.getTextOfLatestToast())
				&& js.findViewById(R.id.rg_jiesuan_time).isShown(), 15000));
		assertTrue(checked(js, R.id.rb_jiesuan_time_workday));
		// The rest-day choice is confirmed only by some new toast, so the count of toasts shown so
		// far is kept before the tap.
		int shown = ShadowToast.shownToastCount();
		js.findViewById(R.id.rb_jiesuan_time_restday).performClick();
		assertTrue(Host.waitFor(() -> ShadowToast.shownToastCount() > shown, 15000));
		js.findViewById(R.id.rb_jiesuan_pay_online).performClick();
		assertTrue(Host.waitFor(() -> ShadowToast.showedToast("支付方式已选为在线支付"), 15000));
		// the page then shows the cart as the server keeps it
		Host.waitFor(() -> false, 500);
		assertTrue(checked(js, R.id.rb_jiesuan_type_home) && checked(js, R.id.rb_jiesuan_time_restday)
				&& checked(js, R.id.rb_jiesuan_pay_online));
		Map<String, Object> cart = MallServer.cartObject(user);
		// Home delivery, rest-day delivery and online payment are each stored as 2 in the server's
		// cart, under TypeId, TypeTime and CheckWay.
		for (String key : new String[] { "TypeId", "TypeTime", "CheckWay" }) {
			assertEquals(key, 2, ((Number) cart.get(key)).intValue());
		}

		js.findViewById(R.id.btn_jiesuan_submit).performClick();
		next(SuccessActivity.class);
		String no = (String) MallServer.orders(user).get(0).get("OrderNo");
		// The same three choices are read back on the order detail screen opened from the order
		// list.
		OrderInfoActivity info = OrderSteps.openFromList(no);
		assertEquals("送货上门", text(info, R.id.tv_order_take_method));
		assertEquals("仅休息日送货", text(info, R.id.tv_order_take_time));
		assertEquals("在线支付", text(info, R.id.tv_order_method));
	}

	@Test
	public void choosingQQWalletOpensTheNewOrderToPayAndClosesCheckoutBehindIt() throws Exception {
		String user = CartTest.login();
		address("王小丫", "天河路1号");
		CartTest.add(user, "P1001", 1);
		JieSuanActivity js = checkout().get();
		assertTrue(Host.waitFor(() -> text(js, R.id.tv_jiesuan_address_name).startsWith("王小丫"), 15000));
		js.findViewById(R.id.rb_jiesuan_pay_qq).performClick();
		assertTrue(Host.waitFor(() -> ShadowToast.showedToast("支付方式已选为QQ钱包"), 15000));
		js.findViewById(R.id.btn_jiesuan_submit).performClick();
		// With QQ wallet chosen, submitting opens the new order's detail page, with the Order as a
		// serializable extra, instead of the success page.
		Intent toOrder = next(OrderInfoActivity.class);
		String orderNo = (String) MallServer.orders(user).get(0).get("OrderNo");
		assertEquals(orderNo, ((Order) toOrder.getSerializableExtra("order")).getOrderNo());
		// The app flag isQQPayFromJiesuan is set at this point while the checkout page stays open.
		assertTrue(IApp.getInstance().isQQPayFromJiesuan());
		assertTrue(!js.isFinishing());
		ActivityController<OrderInfoActivity> info = Robolectric.buildActivity(OrderInfoActivity.class, toOrder).setup();
		// Setting up the detail page clears the flag, and stopping the detail page leaves the
		// checkout page finishing.
		assertTrue(!IApp.getInstance().isQQPayFromJiesuan());
		info.pause().stop();
		assertTrue(js.isFinishing());
	}

	@Test
	public void submittingWithoutAnAddressIsRefused() throws Exception {
		String user = CartTest.login();
		CartTest.add(user, "P1001", 1);
		JieSuanActivity js = checkout().get();
		// With no address stored the name field shows the prompt, and submit only toasts it; after
		// a 500 ms pause no order exists and the one cart line is still there.
		assertEquals("请选择收货地址", text(js, R.id.tv_jiesuan_address_name));
		js.findViewById(R.id.btn_jiesuan_submit).performClick();
		assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());
		Host.waitFor(() -> false, 500);
		assertTrue(MallServer.orders(user).isEmpty());
		assertEquals(1, MallServer.cartLines(user).size());
	}

	@Test
	public void aCompanyInvoiceNeedsTheCompanyName() throws Exception {
		String user = CartTest.login();
		CartTest.add(user, "P1001", 1);
		JieSuanActivity js = checkout().get();
		js.findViewById(R.id.ll_jiesuan_invoice).performClick();
		// Spinner_p is at 1 this time and the company name is left empty, so confirming is refused
		// with a toast.
		InvoiceInfoActivity invoice = Robolectric.buildActivity(InvoiceInfoActivity.class,
				next(InvoiceInfoActivity.class)).setup().get();
		((Spinner) invoice.findViewById(R.id.Spinner_c)).setSelection(0);
		((Spinner) invoice.findViewById(R.id.Spinner_p)).setSelection(1);
		Host.waitFor(() -> false, 200);
		invoice.findViewById(R.id.tv_invoiceinfo_affirm).performClick();
		assertEquals("请填写公司名称", ShadowToast.getTextOfLatestToast());
		Host.waitFor(() -> false, 500);
		// The invoice screen stays open, and the server's cart still has Loop 0 in its invoice.
		assertTrue(!invoice.isFinishing());
		@SuppressWarnings("unchecked")
		Map<String, Object> inv = (Map<String, Object>) MallServer.cartObject(user).get("Invoice");
		assertEquals(0, ((Number) inv.get("Loop")).intValue());
	}

	@Test
	public void scoreAndCouponLowerThePayableAndCanBeTakenBack() throws Exception {
		String user = CartTest.login();
		address("王小丫", "天河路1号");
		Host.post("activeCoupen", "cardNum", "TT20001", "token", token());
		CartTest.add(user, "P1002", 2);
		// The coupon is applied on the server before checkout, so the page opens already at
		// ￥358.0, 20 below the 378.0 of two P1002.
		Host.post("requesetUseCoupen", "cardNum", "TT20001", "token", token());
		ActivityController<JieSuanActivity> c = checkout();
		JieSuanActivity js = c.get();
		assertTrue(Host.waitFor(() -> "￥358.0".equals(text(js, R.id.tv_jiesuan_pay)), 15000));
		// The user has 120 points; both an empty entry and 200 points are refused by a toast that
		// is checked right after the tap.
		assertEquals("可用积分：120", text(js, R.id.tv_jiesuan_score_have));
		EditText score = (EditText) js.findViewById(R.id.et_jiesuan_score);

		js.findViewById(R.id.btn_jiesuan_usescore).performClick();
		assertEquals("请输入要使用的积分", ShadowToast.getTextOfLatestToast());
		score.setText("200");
		js.findViewById(R.id.btn_jiesuan_usescore).performClick();
		assertEquals("可用积分不足", ShadowToast.getTextOfLatestToast());

		score.setText("100");
		js.findViewById(R.id.btn_jiesuan_usescore).performClick();
		// 100 points take 1.0 off, ￥358.0 to ￥357.0, so here 100 points are worth one yuan.
		assertTrue(Host.waitFor(() -> "￥357.0".equals(text(js, R.id.tv_jiesuan_pay)), 15000));
		assertEquals("积分使用成功", ShadowToast.getTextOfLatestToast());
		assertEquals("100", text(js, R.id.tv_jiesuan_jifen));

		// Taking back the points restores ￥358.0, and taking back the coupon restores ￥378.0 and
		// leaves an empty CouponNo in the server's cart.
		js.findViewById(R.id.btn_jiesuan_cancelscore).performClick();
		assertTrue(Host.waitFor(() -> "￥358.0".equals(text(js, R.id.tv_jiesuan_pay)), 15000));
		js.findViewById(R.id.btn_jiesuan_cancelcoupon).performClick();
		assertTrue(Host.waitFor(() -> "￥378.0".equals(text(js, R.id.tv_jiesuan_pay)), 15000));
		assertEquals("已取消使用优惠券", ShadowToast.getTextOfLatestToast());
		assertEquals("未使用优惠券", text(js, R.id.tv_jiesuan_coupon));
		assertEquals("", MallServer.cartObject(user).get("CouponNo"));
	}

	@Test
	public void theSuccessPageOpensTheOrderOrGoesHome() throws Exception {
		String user = CartTest.login();
		address("王小丫", "天河路1号");
		CartTest.add(user, "P1001", 1);
		// The order is submitted straight on the server, so the success page is tested by itself
		// with a real order number.
		String orderNo = new JSONObject(Host.post("order.submitOrder", "userId", user)).getString("OrderNo");
		// Main is left on the cart tab and stopped, so that coming back to it can be checked to
		// show the home tab.
		ActivityController<Main> mc = Robolectric.buildActivity(Main.class).setup();
		mc.get().findViewById(R.id.tab_cart).performClick();
		mc.pause().stop();

		Intent intent = new Intent(IApp.getInstance(), SuccessActivity.class);
		intent.putExtra("orderNo", orderNo);
		SuccessActivity success = Robolectric.buildActivity(SuccessActivity.class, intent).setup().get();
		// The button to the order detail becomes enabled only after the page has the order, so the
		// test waits for that.
		assertTrue(Host.waitFor(() -> success.findViewById(R.id.button_payResult_intoOrderInfo).isEnabled(), 15000));
		success.findViewById(R.id.button_payResult_gotoHome).performClick();
		assertNotNull(next(Main.class));
		// The stopped Main is brought back as the started intent would bring it, and it now shows
		// HomeFragment although it was left on the cart tab.
		mc.restart().start().resume();
		assertTrue(mc.get().getSupportFragmentManager().findFragmentById(R.id.main_content)
				instanceof com.norbelia.mall.fragment.HomeFragment);

		// The detail button then opens OrderInfoActivity with the Order extra and finishes the
		// success page.
		success.findViewById(R.id.button_payResult_intoOrderInfo).performClick();
		Intent toOrder = next(OrderInfoActivity.class);
		assertEquals(orderNo, ((Order) toOrder.getSerializableExtra("order")).getOrderNo());
		assertTrue(success.isFinishing());
	}
}
