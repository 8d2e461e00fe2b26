/*
 * Tests GoodsInfoActivity, the product page, against MallServer and holds the static helpers that
 * ProductPagesTest imports. The helpers open a product, log in, read texts and toasts, and drive
 * XListView lists by reading their rows, header and footer and by sending touch events. open
 * starts the page through ActivityControler, waits for the started activity, then polls until the
 * vip price text is filled; that marks the product as loaded, so callers read fields without
 * waiting again. The flash-sale test uses open directly with isFlashProduct 2 and the ID and
 * Activity extras.
 */
package com.norbelia.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norbelia.mall.ui.BrowseHistoryActivity;
import com.norbelia.mall.ui.GoodsInfoActivity;
import com.norbelia.mall.ui.LoginActivity;
import com.norbelia.mall.ui.Main;
import com.norbelia.mall.util.ActivityControler;
import com.norbelia.mall.utils.StrUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.MallServer;

/** The product page (GoodsInfoActivity): the product, history, cart, favourite, arrival notice. */
@RunWith(RobolectricTestRunner.class)
public class ProductTest {
	@Before
	public void server() {
		Host.startServer();
		MallServer.reset();
	}

	/** Opens a product from Main the way the home banner does (isFlashProduct 1, productCode, name). */
	static GoodsInfoActivity openProduct(Activity from, String code) {
		// isFlashProduct is a field on the application object, so every open sets it afresh
		// instead of keeping the value left by the last test.
		IApp.getInstance().isFlashProduct = 1;
		Bundle bundle = new Bundle();
		bundle.putString("productCode", code);
		bundle.putString("name", "");
		return open(from, bundle);
	}

	static GoodsInfoActivity open(Activity from, Bundle bundle) {
		ActivityControler.startGoodsInfoActivity(from, bundle);
		final GoodsInfoActivity info = Host.launchNext(GoodsInfoActivity.class, 10000);
		assertNotNull(info);
		// A non-empty vip price is the sign that the product answer arrived; the wait allows up to
		// 20 s.
		assertTrue(Host.waitFor(() -> text(info, R.id.tv_goodsinfo_vipprice).length() > 0, 20000));
		return info;
	}

	static Main main() {
		return Robolectric.buildActivity(Main.class).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String toast() {
		// String.valueOf turns the null returned when no toast was shown into "null", so callers
		// can compare with equals without a null check.
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	/** Logs test01 in through the login screen. */
	static void login() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_login_userid)).setText("test01");
		((EditText) login.findViewById(R.id.et_login_pwd)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		// Login counts as done once IApp holds a token.
		assertTrue(Host.waitFor(() -> IApp.getInstance().getToken() != null, 10000));
	}

	/** The texts of each data row of a list (headers and footers of the list left out). */
	static List<String> rows(ListView lv) {
		List<String> rows = new ArrayList<String>();
		ListAdapter a = lv.getAdapter();
		if (a == null) {
			return rows;
		}
		// The adapter of a list with headers and footers counts them too; with 1 header, 15 rows
		// and 1 footer the count is 17 and i runs from 1 to 15.
		for (int i = lv.getHeaderViewsCount(); i < a.getCount() - lv.getFooterViewsCount(); i++) {
			StringBuilder sb = new StringBuilder();
			// Each row view is built fresh through getView with no view to reuse.
			collect(a.getView(i, null, lv), sb);
			rows.add(sb.toString());
		}
		return rows;
	}

	private static void collect(View v, StringBuilder sb) {
		// Hidden views and everything under them are skipped, so the text matches what the row
		// shows; each non-empty TextView adds its text and a '|'.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('|');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	/** Taps the "加载更多" footer of an XListView. */
	static void loadMore(ListView lv) {
		((View) lv.findViewById(R.id.xlistview_footer_content).getParent()).performClick();
	}

	/** Pulls an XListView down past its header's height and lets go: a refresh. */
	static void pull(ListView lv) {
		// Moves from y 10 to 400, past the header's height, which lets go into a refresh.
		drag(lv, 10, 400);
	}

	/** A finger on the list moved from y to y2 in steps and lifted. */
	static void drag(ListView lv, int y, int y2) {
		// The sign of step sets the direction; from 10 to 400 the moves fall at 40, 70, ... 400,
		// 13 of them 10 ms apart in event time, and the lift is at y2.
		int step = y2 > y ? 30 : -30;
		lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
		// The loop stops at the last point not past y2, so y2 itself is reached only when the
		// distance is a multiple of 30.
		for (int t = 1, at = y + step; step > 0 ? at <= y2 : at >= y2; t++, at += step) {
			lv.onTouchEvent(MotionEvent.obtain(0, t * 10, MotionEvent.ACTION_MOVE, 10, at, 0));
		}
		lv.onTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 10, y2, 0));
	}

	/** The pull header's word: "下拉刷新" at rest, "正在加载..." while a refresh runs. */
	static String header(ListView lv) {
		return ((TextView) lv.findViewById(R.id.xlistview_header_hint_textview)).getText().toString();
	}

	static String footer(ListView lv) {
		View content = lv.findViewById(R.id.xlistview_footer_content);
		// Returns "" when the footer content is hidden, as it is once a list has loaded every
		// page.
		return content.getVisibility() == View.VISIBLE
				? ((TextView) lv.findViewById(R.id.xlistview_footer_hint_textview)).getText().toString() : "";
	}

	/** A finger put on the list and lifted (at a row's place). */
	static void touch(ListView lv) {
		// Down and up use the current uptime and the same point, x 100 and y 300, and go through
		// dispatchTouchEvent so the list's full touch handling runs, unlike drag, which calls
		// onTouchEvent directly.
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 300, 0));
	}

	@Test
	public void productPageShowsTheServersProduct() {
		Main main = main();
		GoodsInfoActivity info = openProduct(main, "P1003");
		assertEquals("海之蓝深海补水面膜 10片", text(info, R.id.tv_goodsinfo_name));
		assertEquals("会员价:", text(info, R.id.tv_goodsinfo_vipprice_type));
		// Prices are shown with "￥" and one decimal place.
		assertEquals("￥99.0", text(info, R.id.tv_goodsinfo_vipprice));
		assertEquals("￥159.0", text(info, R.id.tv_goodsinfo_marketprice));
		assertEquals("有货", text(info, R.id.tv_goodsinfo_stock));
		assertEquals("(17)", text(info, R.id.tv_goodsinfo_comment_num));
		assertEquals("(16)", text(info, R.id.tv_goodsinfo_qa_num));
		assertEquals("(16)", text(info, R.id.tv_goodsinfo_sd_num));
		assertEquals("满199减20 本商品包邮", text(info, R.id.tv_goodsinfo_action));
		// one picture per image of the product
		assertEquals(3, ((ViewGroup) info.findViewById(R.id.ll_goodsinfo_pics)).getChildCount());
		// a running seckill (天天惠) shows its own price as the seckill price, as the home list does
		GoodsInfoActivity kill = openProduct(main, "P1001");
		assertEquals("秒杀价:", text(kill, R.id.tv_goodsinfo_vipprice_type));
		assertEquals("￥59.0", text(kill, R.id.tv_goodsinfo_vipprice));
	}

	@Test
	public void openingAProductAddsItToTheBrowsingHistory() {
		Main main = main();
		openProduct(main, "P1003");
		openProduct(main, "P1009");
		final BrowseHistoryActivity history = Robolectric.buildActivity(BrowseHistoryActivity.class).setup().get();
		final ListView lv = (ListView) history.findViewById(R.id.lv_browsehistory);
		// History lists the latest product first: P1009, opened last, is row 0.
		assertTrue(Host.waitFor(() -> rows(lv).size() == 2, 10000));
		List<String> rows = rows(lv);
		assertTrue(rows.get(0), rows.get(0).contains("轻氧清爽防晒霜 SPF50+"));
		assertTrue(rows.get(1), rows.get(1).contains("海之蓝深海补水面膜 10片"));
	}

	@Test
	public void addToCartPutsTheProductInTheCart() {
		final GoodsInfoActivity info = openProduct(main(), "P1003");
		info.findViewById(R.id.iv_goodsdetail_addcart).performClick();
		assertTrue(Host.waitFor(() -> "已加入购物车".equals(toast()), 10000));
		List<Map<String, Object>> lines = MallServer.cartLines(StrUtils.getUdid(IApp.getInstance()));
		assertEquals(1, lines.size());
		assertEquals("P1003", lines.get(0).get("skuid"));
		// A plain add sends activity 1; the flash-sale path sends 17.
		assertEquals(1, ((Number) lines.get(0).get("activity")).intValue());
		// the badge follows the cart the server now holds
		assertTrue(Host.waitFor(() -> "1".equals(text(info, R.id.tv_cart_nums)), 10000));
	}

	@Test
	public void favouriteIsKeptByTheServerAndShownWhenReopened() {
		Main main = main();
		login();
		final GoodsInfoActivity info = openProduct(main, "P1003");
		assertEquals("加入收藏", text(info, R.id.collect_jiarushoucang));
		info.findViewById(R.id.iv_goodsdetail_collect).performClick();
		assertTrue(Host.waitFor(() -> "已收藏".equals(text(info, R.id.collect_jiarushoucang)), 10000));
		assertTrue(MallServer.favouritesOf("test01").contains("P1003"));
		// the mark on a newly opened page comes from the server's answer
		assertEquals("加入收藏", text(openProduct(main, "P1001"), R.id.collect_jiarushoucang));
		// Opening P1001 in between shows the mark is read for each product from the server, not
		// carried over from the last page.
		final GoodsInfoActivity again = openProduct(main, "P1003");
		assertEquals("已收藏", text(again, R.id.collect_jiarushoucang));
		again.findViewById(R.id.iv_goodsdetail_collect).performClick();
		assertTrue(Host.waitFor(() -> "加入收藏".equals(text(again, R.id.collect_jiarushoucang)), 10000));
		assertFalse(MallServer.favouritesOf("test01").contains("P1003"));
	}

	@Test
	public void favouriteAsAGuestOpensTheLogin() {
		GoodsInfoActivity info = openProduct(main(), "P1003");
		info.findViewById(R.id.iv_goodsdetail_collect).performClick();
		assertNotNull(Host.launchNext(LoginActivity.class, 10000));
	}

	@Test
	public void soldOutProductTakesAnArrivalNoticeOnce() {
		GoodsInfoActivity info = openProduct(main(), "P1004");
		// P1004 has no stock, so the cart button reads "到货通知" and registers a notice instead of
		// adding to the cart.
		assertEquals("无货", text(info, R.id.tv_goodsinfo_stock));
		assertEquals("到货通知", text(info, R.id.tv_addcart));
		info.findViewById(R.id.iv_goodsdetail_addcart).performClick();
		assertTrue(Host.waitFor(() -> "到货后我们会第一时间通知您".equals(toast()), 10000));
		// the server keeps the notice: a second one is refused with its message
		info.findViewById(R.id.iv_goodsdetail_addcart).performClick();
		assertTrue(Host.waitFor(() -> "您已登记过到货通知".equals(toast()), 10000));
		// The notice adds no line to the cart.
		assertTrue(MallServer.cartLines(StrUtils.getUdid(IApp.getInstance())).isEmpty());
	}

	@Test
	public void flashSaleProductLoadsByItsIdAndGoesToTheCartAsActivity17() {
		// as the home page's flash-sale list opens it
		Main main = main();
		// With isFlashProduct 2 the page loads by the ID extra, labels the price "闪购价:", and the
		// cart line takes activity 17 and activityId 401 from the Activity and ID extras.
		IApp.getInstance().isFlashProduct = 2;
		Bundle bundle = new Bundle();
		bundle.putString("productCode", "P1002");
		bundle.putString("ID", "401");
		bundle.putString("Activity", "17");
		bundle.putString("name", "雪颜焕白精华水 150ml");
		GoodsInfoActivity info = open(main, bundle);
		assertEquals("闪购价:", text(info, R.id.tv_goodsinfo_vipprice_type));
		assertEquals("￥149.0", text(info, R.id.tv_goodsinfo_vipprice));
		info.findViewById(R.id.iv_goodsdetail_addcart).performClick();
		assertTrue(Host.waitFor(() -> "已加入购物车".equals(toast()), 10000));
		Map<String, Object> line = MallServer.cartLines(StrUtils.getUdid(IApp.getInstance())).get(0);
		assertEquals("P1002", line.get("skuid"));
		assertEquals(17, ((Number) line.get("activity")).intValue());
		assertEquals(401, ((Number) line.get("activityId")).intValue());
	}
}
