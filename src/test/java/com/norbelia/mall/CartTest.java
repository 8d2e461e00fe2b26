/*
 * Exercises Main's cart tab against MallServer. Each test first fills a cart on the server, either
 * the guest cart keyed by guest() or test01's after login(), then opens the tab with cartTab and
 * polls with Host.waitFor until the rows show, because the cart loads asynchronously. Rows are
 * read by index from the lv_goods LinearLayout, and server state is compared through serverNum,
 * serverTotal and MallServer.cartLines. The helpers are static and are also used from AccountTest.
 */
package com.norbelia.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbelia.mall.bean.CartCacheObject;
import com.norbelia.mall.ui.JieSuanActivity;
import com.norbelia.mall.ui.LoginActivity;
import com.norbelia.mall.ui.Main;
import com.norbelia.mall.utils.StrUtils;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.MallServer;

/** The cart tab (Main's tab 3): lines from the server, quantity, delete, select all, empty views, checkout. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {
	@Before
	public void server() {
		Host.startServer();
		MallServer.reset();
	}

	/**
	 * The owner id of a guest cart: the udid StrUtils derives for the app.
	 */
	static String guest() {
		return StrUtils.getUdid(IApp.getInstance());
	}

	/** Logs test01 in on the server and stores the token as LoginActivity does. */
	static String login() throws Exception {
		// Calls loginUser directly and reads the token from the reply's User object. Saving the
		// token, the user id and useridMd5 puts the app in the logged-in state without going
		// through any screen.
		JSONObject r = new JSONObject(Host.post("loginUser", "userid", "test01", "password", "123456"));
		String token = r.getJSONObject("User").getString("token");
		IApp.getInstance().saveToken(token);
		IApp.getInstance().saveUserid("test01");
		IApp.getInstance().saveUseridMd5(r.getJSONObject("User").optString("useridMd5"));
		return "test01";
	}

	/**
	 * Defaults to activity 1 with activityId 0. The group-buy lines pass activity 2 with an
	 * activity id.
	 */
	static void add(String owner, String code, int num) {
		add(owner, code, num, 1, 0);
	}

	static void add(String owner, String code, int num, int activity, int activityId) {
		// Every parameter goes as a string, and channel is always 3.
		Host.post("ShoppingCartOther/addSku", "userId", owner, "skuid", code, "num", num + "", "channel", "3",
				"activity", activity + "", "activityId", activityId + "");
	}

	static Main cartTab() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.findViewById(R.id.tab_cart).performClick();
		return main;
	}

	static LinearLayout rows(Main main) {
		return (LinearLayout) main.findViewById(R.id.lv_goods);
	}

	static boolean shows(Main main, int n) {
		LinearLayout rows = rows(main);
		// Null-safe because lv_goods is absent until the cart fragment inflates. isShown is false
		// while an empty-cart view replaces the list.
		return rows != null && rows.isShown() && rows.getChildCount() == n;
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void theCartShowsWhatTheServerHolds() {
		// Three lines with 2 + 1 + 1 = 4 items, the count that both the checkout button and the
		// tab badge must show.
		add(guest(), "P1001", 2);
		add(guest(), "P1006", 1);
		add(guest(), "P1003", 1, 2, 301); // group buy, ends in 38 hours
		Main main = cartTab();
		assertTrue(Host.waitFor(() -> shows(main, 3), 15000));
		String rows = Host.texts(rows(main));
		assertTrue(rows, rows.contains("雪颜水润洁面乳 120ml"));
		assertTrue(rows, rows.contains("花语丝绒哑光口红 #03"));
		assertEquals("2", text(row(main, 0), R.id.et_cart_item_goodsnum));
		assertEquals("￥69.0", text(row(main, 2), R.id.tv_cart_item_goodsmoney));
		// Row 2 is the group-buy P1003 line, and only that row shows a countdown.
		TextView clock = (TextView) row(main, 2).findViewById(R.id.shangou_time);
		assertTrue(clock.isShown());
		// 38 hours left is 1 day and 14 hours, so the text starts with the day count 1.
		assertTrue(clock.getText().toString(), clock.getText().toString().startsWith("1天"));
		assertTrue(!row(main, 0).findViewById(R.id.shangou_time).isShown());
		// The total is not hard-coded. It is built from the server's PayPricesNoFree the way
		// serverTotal formats it.
		assertEquals(serverTotal(guest()), text(main, R.id.tv_cart_totalmoney));
		assertEquals("去结算 (4)", text(main, R.id.iv_cart_topay));
		assertEquals("4", main.iv_cart_num.getText().toString());
	}

	@Test
	public void aCountdownTakenOffAndPutBackAsAListDoesStillTicksOnceASecond() {
		add(guest(), "P1003", 1, 2, 301); // group buy, ends in 38 hours
		Main main = cartTab();
		assertTrue(Host.waitFor(() -> shows(main, 1), 15000));
		TextView clock = (TextView) row(main, 0).findViewById(R.id.shangou_time);
		// Detaching and reattaching the clock view must neither stop its ticker nor start a second
		// one. Over 10 s of looper time the count must drop by 10 to 12 s, not by 0 or about 20.
		long before = secondsLeft(clock);
		ViewGroup parent = (ViewGroup) clock.getParent();
		int at = parent.indexOfChild(clock);
		parent.removeView(clock);
		parent.addView(clock, at);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		long gone = before - secondsLeft(clock);
		assertTrue(gone + " s", gone >= 10 && gone <= 12);
	}

	/** The seconds a "1天13小时59分57秒" countdown shows. */
	static long secondsLeft(TextView clock) {
		// Splitting on runs of non-digits turns "1天13小时59分57秒" into 1, 13, 59 and 57, read as
		// days, hours, minutes and seconds: ((1*24+13)*60+59)*60+57 = 136797.
		String[] n = clock.getText().toString().split("\\D+");
		return ((Long.parseLong(n[0]) * 24 + Long.parseLong(n[1])) * 60 + Long.parseLong(n[2])) * 60 + Long.parseLong(n[3]);
	}

	@Test
	public void aLineBeyondTheStockLeftIsMarkedAndBlocksCheckout() throws Exception {
		// The guest wants 20 of P1005. test01 then orders 5, so the stock left is 15 and the guest
		// line exceeds it.
		add(guest(), "P1005", 20);
		String user = login();
		CheckoutTest.address("王小丫", "天河路1号");
		add(user, "P1005", 5);
		Host.post("order.submitOrder", "userId", user); // the last ones go to someone else
		// Clearing the token makes the app a guest again, so the tab loads the guest cart.
		IApp.getInstance().clearToken();
		Main main = cartTab();
		assertTrue(Host.waitFor(() -> shows(main, 1), 15000));
		assertTrue(row(main, 0).findViewById(R.id.tv_cart_item_soldout).isShown());
		assertEquals("库存不足，仅剩15件", text(row(main, 0), R.id.et_cart_item_des));
		// Plus on an over-stock line leaves the server quantity at 20.
		row(main, 0).findViewById(R.id.iv_cart_item_addnum).performClick();
		assertEquals(20, serverNum(guest(), "P1005"));
		main.findViewById(R.id.iv_cart_topay).performClick();
		// The over-stock line blocks checkout with a toast, before any login prompt.
		assertEquals("购物车中某些商品缺货或其他原因无法结算", ShadowToast.getTextOfLatestToast());
	}

	static View row(Main main, int i) {
		return rows(main).getChildAt(i);
	}

	static int serverNum(String owner, String code) {
		// Returns 0 when the owner has no line with that sku.
		for (Map<String, Object> l : MallServer.cartLines(owner)) {
			if (code.equals(l.get("skuid"))) {
				return ((Number) l.get("num")).intValue();
			}
		}
		return 0;
	}

	static String serverTotal(String owner) {
		// The cast to float before concatenation gives strings such as "￥149.0", the form the
		// total view shows.
		return "￥" + (float) ((Number) MallServer.cartObject(owner).get("PayPricesNoFree")).doubleValue();
	}

	@Test
	public void plusAndTheQuantityDialogChangeTheServersCartAndTheTotal() {
		add(guest(), "P1001", 1);
		Main main = cartTab();
		assertTrue(Host.waitFor(() -> shows(main, 1), 15000));
		row(main, 0).findViewById(R.id.iv_cart_item_addnum).performClick();
		assertTrue(Host.waitFor(() -> serverNum(guest(), "P1001") == 2, 15000));
		assertTrue(Host.waitFor(() -> serverTotal(guest()).equals(text(main, R.id.tv_cart_totalmoney))
				&& "去结算 (2)".equals(text(main, R.id.iv_cart_topay)), 15000));
		// The toast is read only after the waits, when the server has accepted the change.
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

		row(main, 0).findViewById(R.id.et_cart_item_goodsnum).performClick();
		AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
		// Item 4 of the quantity list leads to a quantity of 5.
		shadowOf(pick).clickOnItem(4);
		assertTrue(Host.waitFor(() -> serverNum(guest(), "P1001") == 5, 15000));
		assertTrue(Host.waitFor(() -> serverTotal(guest()).equals(text(main, R.id.tv_cart_totalmoney))
				&& "去结算 (5)".equals(text(main, R.id.iv_cart_topay)), 15000));
		assertEquals("5", text(row(main, 0), R.id.et_cart_item_goodsnum));
	}

	@Test
	public void minusStopsAtOneAndTheServerRefusesMoreThanItsStock() {
		add(guest(), "P1005", 1);
		Main main = cartTab();
		assertTrue(Host.waitFor(() -> shows(main, 1), 15000));
		// At quantity 1, minus is refused locally with a toast and the server is not changed.
		row(main, 0).findViewById(R.id.iv_cart_item_reducenum).performClick();
		assertEquals("不能再减少了", ShadowToast.getTextOfLatestToast());
		assertEquals(1, serverNum(guest(), "P1005"));

		row(main, 0).findViewById(R.id.et_cart_item_goodsnum).performClick();
		// Item 24 asks for more than the 20 of P1005 that can still be bought, so the server
		// refuses and the quantity stays at 1.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(24);
		assertTrue(Host.waitFor(() -> "库存不足，最多还能购买20件".equals(ShadowToast.getTextOfLatestToast()), 15000));
		assertEquals(1, serverNum(guest(), "P1005"));
		// The total is still that of the one unit, unchanged by the refused request.
		assertEquals("￥259.0", text(main, R.id.tv_cart_totalmoney));
		// the refused change is over, so checkout goes on (a guest is asked to log in)
		main.findViewById(R.id.iv_cart_topay).performClick();
		assertNotNull(Host.launchNext(LoginActivity.class, 5000));
	}

	@Test
	public void deletingTheCheckedLineRemovesItFromTheServer() {
		add(guest(), "P1001", 1);
		add(guest(), "P1006", 1);
		Main main = cartTab();
		assertTrue(Host.waitFor(() -> shows(main, 2), 15000));
		// The header's right button switches the cart into edit mode. Its label becomes "完成" here,
		// and the refused-delete test checks it goes back to "编辑".
		main.findViewById(R.id.ibtn_header_right).performClick();
		assertEquals("完成", text(main, R.id.ibtn_header_right));
		main.findViewById(R.id.iv_cart_todel).performClick();
		assertEquals("您没有选中删除的商品！", ShadowToast.getTextOfLatestToast());

		((CheckBox) row(main, 0).findViewById(R.id.ch_cart_item_select)).performClick();
		// Only the first row is checked, so the confirmation counts one item.
		main.findViewById(R.id.iv_cart_todel).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定要删除这 1 件商品？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Host.waitFor(() -> MallServer.cartLines(guest()).size() == 1 && shows(main, 1), 15000));
		assertEquals("P1006", MallServer.cartLines(guest()).get(0).get("skuid"));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals("￥149.0", text(main, R.id.tv_cart_totalmoney));
	}

	@Test
	public void aDeleteTheServerRefusesClosesTheDialogAndReloadsTheCart() {
		add(guest(), "P1001", 1);
		add(guest(), "P1006", 1);
		Main main = cartTab();
		assertTrue(Host.waitFor(() -> shows(main, 2), 15000));
		main.findViewById(R.id.ibtn_header_right).performClick();
		main.findViewById(R.id.checkall).performClick();
		main.findViewById(R.id.iv_cart_todel).performClick();
		// meanwhile the first line goes from the cart on another device
		Host.post("ShoppingCart.deleteSku", "userId", guest(), "skuid", "P1001", "activity", "1");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The refused delete must toast, reload to the one remaining line, and close the dialog.
		assertTrue(Host.waitFor(() -> "购物车中没有该商品".equals(ShadowToast.getTextOfLatestToast()) && shows(main, 1)
				&& !ShadowDialog.getLatestDialog().isShowing(), 15000));
		assertEquals("编辑", text(main, R.id.ibtn_header_right));
	}

	@Test
	public void selectAllDeletesEveryLineAndTheGuestSeesTheEmptyCartWithLogin() {
		add(guest(), "P1001", 1);
		add(guest(), "P1006", 2);
		Main main = cartTab();
		assertTrue(Host.waitFor(() -> shows(main, 2), 15000));
		main.findViewById(R.id.ibtn_header_right).performClick();
		main.findViewById(R.id.checkall).performClick();
		// Select-all ticked every row's checkbox.
		assertTrue(((CheckBox) row(main, 0).findViewById(R.id.ch_cart_item_select)).isChecked());
		assertTrue(((CheckBox) row(main, 1).findViewById(R.id.ch_cart_item_select)).isChecked());
		main.findViewById(R.id.iv_cart_todel).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Host.waitFor(() -> MallServer.cartLines(guest()).isEmpty()
				&& main.findViewById(R.id.ll_cart_unlogin_empty).isShown(), 15000));
		assertTrue(!rows(main).isShown());
		// With nothing left in the cart, the tab badge is hidden entirely.
		assertEquals(View.GONE, main.iv_cart_num.getVisibility());

		main.findViewById(R.id.tv_cart_login).performClick();
		assertNotNull(Host.launchNext(LoginActivity.class, 5000));
	}

	@Test
	public void aLoggedInUsersEmptyCartOffersShoppingNotLogin() throws Exception {
		login();
		Main main = cartTab();
		assertTrue(Host.waitFor(() -> main.findViewById(R.id.ll_cart_login_empty).isShown(), 15000));
		assertTrue(!main.findViewById(R.id.ll_cart_unlogin_empty).isShown());
		main.findViewById(R.id.iv_cart_guangguang1).performClick();
		// Used only to let 200 ms pass for the tab switch; its result is ignored.
		Host.waitFor(() -> false, 200);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content)
				instanceof com.norbelia.mall.fragment.HomeFragment);
	}

	@Test
	public void aGuestsCheckoutAsksForLogin() {
		add(guest(), "P1001", 1);
		Main main = cartTab();
		assertTrue(Host.waitFor(() -> shows(main, 1), 15000));
		main.findViewById(R.id.iv_cart_topay).performClick();
		assertNotNull(Host.launchNext(LoginActivity.class, 5000));
	}

	@Test
	public void tappingAPackagedLinesPictureShowsThePackageGoods() {
		// P1002 is a package line. Tapping its picture opens a PopupWindow that lists the two
		// goods in the package.
		add(guest(), "P1002", 1);
		Main main = cartTab();
		assertTrue(Host.waitFor(() -> shows(main, 1), 15000));
		row(main, 0).findViewById(R.id.iv_cart_item_goodspic).performClick();
		android.widget.PopupWindow pop = shadowOf(IApp.getInstance()).getLatestPopupWindow();
		assertNotNull(pop);
		assertTrue(pop.isShowing());
		android.widget.ListView goods = (android.widget.ListView) pop.getContentView().findViewById(R.id.lv_cartpackage);
		assertEquals(2, goods.getAdapter().getCount());
		View first = goods.getAdapter().getView(0, null, goods);
		assertEquals("雪颜焕白精华水 150ml", text(first, R.id.tv_cartpackage_item_name));
		assertEquals("￥179.00", text(first, R.id.tv_cartpackage_item_price));
		assertEquals("x1", text(first, R.id.tv_cartpackage_item_num));
		pop.getContentView().findViewById(R.id.iv_cartpackage_close).performClick();
		assertTrue(!pop.isShowing());
	}

	@Test
	public void theRefreshCartBroadcastReloadsTheCart() {
		add(guest(), "P1001", 1);
		Main main = cartTab();
		assertTrue(Host.waitFor(() -> shows(main, 1), 15000));
		add(guest(), "P1009", 1);
		// The refresh.cart broadcast makes the tab reload from the server, picking up the line
		// added behind its back.
		main.sendBroadcast(new Intent("refresh.cart"));
		assertTrue(Host.waitFor(() -> shows(main, 2), 15000));
		assertTrue(Host.texts(rows(main)).contains("轻氧清爽防晒霜 SPF50+"));
	}

	@Test
	public void aRecommendationTapIsReportedAndOpensTheProduct() {
		// Cleared first so that the one feedback event counted below comes from this tap.
		com.brarizo.mobile.BfdAgentHelper.getInstance().clear();
		com.brarizo.mobile.BfdAgent.onAddCart(IApp.getInstance(), "P1003", 99.0, 1);
		add(guest(), "P1001", 1);
		Main main = cartTab();
		assertTrue(Host.waitFor(() -> main.findViewById(R.id.hsv_viewgroup) != null
				&& ((LinearLayout) main.findViewById(R.id.hsv_viewgroup)).getChildCount() > 0, 15000));
		((LinearLayout) main.findViewById(R.id.hsv_viewgroup)).getChildAt(0).performClick();
		List<com.brarizo.mobile.BfdAgentHelper.Event> fb = com.brarizo.mobile.BfdAgentHelper.getInstance()
				.getEvents("feedback");
		assertEquals(1, fb.size());
		assertEquals("P1003", fb.get(0).getItemId());
		Intent next = shadowOf(IApp.getInstance()).getNextStartedActivity();
		// Other activities may have been started earlier, so started intents are drained until one
		// for GoodsInfoActivity turns up.
		while (next != null && !next.getComponent().getClassName().endsWith("GoodsInfoActivity")) {
			next = shadowOf(IApp.getInstance()).getNextStartedActivity();
		}
		assertNotNull(next);
		assertEquals("P1003", next.getStringExtra("productCode"));
	}

	@Test
	public void checkoutValidatesTheCartThenOpensJieSuanWithIt() throws Exception {
		String user = login();
		add(user, "P1001", 2);
		Main main = cartTab();
		assertTrue(Host.waitFor(() -> shows(main, 1), 15000));
		main.findViewById(R.id.iv_cart_topay).performClick();
		// A one-element array lets the lambda hand the found intent back out.
		Intent[] next = new Intent[1];
		assertTrue(Host.waitFor(() -> {
			// Each poll takes one started intent off the queue, and only one for JieSuanActivity
			// is kept.
			Intent i = shadowOf(IApp.getInstance()).getNextStartedActivity();
			if (i != null && i.getComponent().getClassName().equals(JieSuanActivity.class.getName())) {
				next[0] = i;
			}
			return next[0] != null;
		}, 15000));
		// The cart travels as a Serializable extra: test01's single line with 2 items.
		CartCacheObject cart = (CartCacheObject) next[0].getSerializableExtra("cart");
		assertEquals("test01", cart.getUserId());
		assertEquals(1, cart.getCartCacheBaselist().size());
		assertEquals(2, cart.getTotalNum());
	}
}
