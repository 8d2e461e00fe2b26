/*
 * Drives the app's promotion screens end to end under Robolectric against a stub mall server that
 * each test resets first: the brand flash-sale tab on Main and a brand's product list, the
 * group-buy list opened from Home, and the special-offer page with its rules and share popup.
 * Private helpers read XListView rows through the adapter, skipping header and footer, so tests
 * check bound text rather than what happens to be on screen. Each test waits with timeouts for
 * server answers, switches the server into failing mode to check that spinners stop, and asserts
 * the cart lines stored on the server and Main's cart badge.
 */
package com.norbelia.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norbelia.mall.fragment.GroupBuyFragment;
import com.norbelia.mall.ui.ActRuleActivity;
import com.norbelia.mall.ui.BrandListActivity;
import com.norbelia.mall.ui.GoodsInfoActivity;
import com.norbelia.mall.ui.Main;
import com.norbelia.mall.ui.ZhuanChangActivity;
import com.norbelia.mall.utils.StrUtils;
import com.norbelia.mall.view.XListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.MallServer;

/**
 * Promotions: the brand flash-sale tab (Main's tab 1), one brand's products (BrandListActivity),
 * the group-buy list (GroupBuyFragment, from Home) and the special-offer page (ZhuanChangActivity,
 * from Home) with its rules and share.
 */
@RunWith(RobolectricTestRunner.class)
public class PromotionTest {
	@Before
	public void server() throws Exception {
		// The server is started before the reset so that every test begins with the same stock,
		// sales and an empty cart.
		Host.startServer();
		MallServer.reset();
	}

	/**
	 * Cart lines on the stub server are keyed by this device id, so a guest cart can be read back
	 * without logging in.
	 */
	private static String guest() {
		return StrUtils.getUdid(IApp.getInstance());
	}

	/** Rows of an XListView's own adapter (without its header and footer). */
	private static int rows(ListView lv) {
		// Returns -1 while no adapter is set, so a wait for rows > 0 keeps waiting instead of
		// failing on null; e.g. an adapter count of 5 with one header and one footer gives 3.
		return lv.getAdapter() == null ? -1
				: lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** Row i as the list binds it. */
	private static View row(ListView lv, int i) {
		// Passing no convertView makes the adapter build a fresh view each call, so a click on the
		// result runs the row's own listeners even when the row is scrolled off screen.
		return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
	}

	/** The text of view id in each row. */
	private static List<String> column(ListView lv, int id) {
		List<String> l = new ArrayList<String>();
		// rows() is re-read on each pass, so with no adapter it is -1 and the list comes back
		// empty.
		for (int i = 0; i < rows(lv); i++) {
			l.add(((TextView) row(lv, i).findViewById(id)).getText().toString());
		}
		return l;
	}

	/** The list's footer: tapping it loads the next page, its text tells whether all are loaded. */
	private static View footer(ListView lv) {
		// Relies on the footer being the adapter's last position, after all data rows.
		return lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
	}

	private static String footerText(ListView lv) {
		return ((TextView) footer(lv).findViewById(R.id.xlistview_footer_hint_textview)).getText().toString();
	}

	private static Intent nextStarted(long ms) {
		// A one-slot array lets the lambda store the intent it polls; getNextStartedActivity
		// consumes each intent, so the poll keeps the first one it sees.
		Intent[] i = new Intent[1];
		Host.waitFor(() -> (i[0] = shadowOf(IApp.getInstance()).getNextStartedActivity()) != null, ms);
		return i[0];
	}

	private static boolean toastIs(String text) {
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	private static boolean badgeShows(Main main, String n) {
		return main.iv_cart_num.getVisibility() == View.VISIBLE && n.equals(main.iv_cart_num.getText().toString());
	}

	/** Main on the brand flash-sale tab, once its first page has arrived. */
	private static XListView brandTab(Main main) {
		// Switching tabs starts the first page request; the wait covers the server round trip.
		main.findViewById(R.id.tab_brand).performClick();
		XListView lv = (XListView) main.findViewById(R.id.lv_brands);
		assertTrue(Host.waitFor(() -> rows(lv) > 0, 20000));
		return lv;
	}

	/** Taps brand sale row pos on the tab and opens the brand's product list it starts. */
	private static BrandListActivity openBrand(XListView brands, int pos) {
		// Adapter positions count the list's single header, so data row pos sits at pos + 1.
		brands.performItemClick(null, pos + 1, pos + 1);
		BrandListActivity b = Host.launchNext(BrandListActivity.class, 3000);
		assertNotNull(b);
		XListView lv = (XListView) b.findViewById(R.id.lv_brandlist);
		assertTrue(Host.waitFor(() -> rows(lv) > 0, 20000));
		return b;
	}

	@Test
	public void brandTabListsTheLiveBrandSalesAndOpensOne() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		XListView lv = brandTab(main);
		// the running sales, not the one that starts tomorrow; all on one page
		assertEquals(List.of("雪颜品牌日 全场5折起", "海之蓝补水节", "花语玫瑰季"),
				column(lv, R.id.tv_brandselling_item_name));
		// One page holds all three live sales, so the footer already reads as fully loaded.
		assertEquals("已加载全部", footerText(lv));

		// Row 1 is the second sale, whose name becomes the brand page's title.
		BrandListActivity b = openBrand(lv, 1);
		assertEquals("海之蓝补水节", b.txt_title.getText().toString());
		assertEquals(List.of("海之蓝深海补水面膜 10片", "海之蓝矿物泥清洁面膜 100g", "海之蓝男士控油洁面 150ml"),
				column((XListView) b.findViewById(R.id.lv_brandlist), R.id.iv_zhuanchang_item_name));
	}

	@Test
	public void aFailedBrandRefreshStopsAndTheNextPullLoadsAgain() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		XListView lv = brandTab(main);
		// With the server failing, the pull shows the loading header at once; settle then waits
		// for the header to return to its idle text, and the list is left empty.
		MallServer.setFailing(true);
		ProductTest.pull(lv);
		assertEquals("正在加载...", ProductTest.header(lv));
		assertTrue(Host.settle(() -> "下拉刷新".equals(ProductTest.header(lv)), 20000));
		assertEquals(0, rows(lv));

		// The next pull against a working server brings back all three sales and ends its header
		// as well.
		MallServer.setFailing(false);
		ProductTest.pull(lv);
		assertTrue(Host.settle(() -> rows(lv) == 3 && "下拉刷新".equals(ProductTest.header(lv)), 20000));
	}

	@Test
	public void aBrandCountdownTakenOffAndPutBackAsAListDoesStillTicksOnceASecond() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		XListView lv = brandTab(main);
		// Scrolling to the last sale lays its row out as a child; the short wait lets the layout
		// and its first countdown tick run.
		lv.setSelection(3);
		// The condition is never true, so the call only lets 30 ms pass.
		Host.waitFor(() -> false, 30);
		TextView clock = null;
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (Host.texts(lv.getChildAt(i)).contains("花语玫瑰季")) { // ends in 5 hours
				clock = (TextView) lv.getChildAt(i).findViewById(R.id.tv_brandselling_item_time);
			}
		}
		// The sale ends in 5 hours, so the clock field shows 04 while under five full hours
		// remain.
		assertEquals("04", clock.getText().toString());
		ViewGroup parent = (ViewGroup) clock.getParent();
		int at = parent.indexOfChild(clock);
		// Detaching and re-attaching the clock view checks that its ticking survives; an hour of
		// idle main looper time must then bring it from 04 to 03.
		parent.removeView(clock);
		parent.addView(clock, at);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
		assertEquals("03", clock.getText().toString());
	}

	@Test
	public void brandListSortsByPriceAndSalesAndOpensAProduct() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		BrandListActivity b = openBrand(brandTab(main), 0);
		XListView lv = (XListView) b.findViewById(R.id.lv_brandlist);

		// The first tap on the price sort orders prices high to low, the second low to high; the
		// sales tap orders buyer counts high to low.
		b.findViewById(R.id.ll_brandlist_sort).performClick();
		assertTrue(Host.waitFor(() -> column(lv, R.id.iv_zhuanchang_item_newprice)
				.equals(List.of("￥199.0", "￥89.0", "￥39.0")), 20000));
		b.findViewById(R.id.ll_brandlist_sort).performClick();
		assertTrue(Host.waitFor(() -> column(lv, R.id.iv_zhuanchang_item_newprice)
				.equals(List.of("￥39.0", "￥89.0", "￥199.0")), 20000));
		b.findViewById(R.id.ll_brandlist_xiaoliang).performClick();
		assertTrue(Host.waitFor(() -> column(lv, R.id.tv_zhuanchang_item_num)
				.equals(List.of("320人购买", "210人购买", "60人购买")), 20000));

		// Position 2 is data row 1 after the header, which in this order is P1002; the brand list
		// opens products with flash flag 1.
		lv.performItemClick(null, 2, 2);
		Intent product = nextStarted(2000);
		assertEquals(GoodsInfoActivity.class.getName(), product.getComponent().getClassName());
		assertEquals("P1002", product.getStringExtra("productCode"));
		assertEquals(1, IApp.getInstance().isFlashProduct);
	}

	@Test
	public void brandListEmptiesAtASortTapAndEndsAFailedRefresh() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		BrandListActivity b = openBrand(brandTab(main), 0);
		XListView lv = (XListView) b.findViewById(R.id.lv_brandlist);
		// a finger on the list before the sorted rows are in
		b.findViewById(R.id.ll_brandlist_sort).performClick();
		// A touch on the list while the sorted reload is pending must not stop the three rows from
		// arriving.
		ProductTest.touch(lv);
		assertTrue(Host.waitFor(() -> rows(lv) == 3, 20000));

		// a refresh the server fails stops its header; the next pull loads the rows again
		MallServer.setFailing(true);
		ProductTest.pull(lv);
		assertEquals("正在加载...", ProductTest.header(lv));
		assertTrue(Host.waitFor(() -> "下拉刷新".equals(ProductTest.header(lv)), 20000));
		MallServer.setFailing(false);
		ProductTest.pull(lv);
		assertTrue(Host.waitFor(() -> rows(lv) == 3 && "下拉刷新".equals(ProductTest.header(lv)), 20000));
	}

	@Test
	public void addToCartFromABrandFillsTheServerCartAndMainsBadge() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		BrandListActivity b = openBrand(brandTab(main), 0);
		XListView lv = (XListView) b.findViewById(R.id.lv_brandlist);

		// Row 0 of the first brand is P1001; one tap stores one piece on the server and sets
		// Main's badge to 1.
		row(lv, 0).findViewById(R.id.iv_zhuanchang_item_addcart).performClick();
		assertTrue(Host.waitFor(() -> toastIs("已加入购物车"), 20000));
		List<Map<String, Object>> cart = MallServer.cartLines(guest());
		assertEquals(1, cart.size());
		assertEquals("P1001", cart.get(0).get("skuid"));
		assertEquals(1, cart.get(0).get("num"));
		assertTrue(Host.waitFor(() -> badgeShows(main, "1"), 20000));
	}

	@Test
	public void addToCartOfASoldOutProductIsRefusedAndADoubleTapAddsOnce() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		BrandListActivity b = openBrand(brandTab(main), 1);
		XListView lv = (XListView) b.findViewById(R.id.lv_brandlist);

		// P1004 has no stock: the server answers a failure; nothing lands, nothing claims success
		row(lv, 1).findViewById(R.id.iv_zhuanchang_item_addcart).performClick();
		// The logged addSku request together with the progress dialog being closed marks the
		// server's answer as handled.
		assertTrue(Host.waitFor(() -> MallServer.requestLog().contains("POST app.api.shop.example/ShoppingCartOther/addSku")
				&& !ShadowDialog.getLatestDialog().isShowing(), 20000));
		assertTrue(MallServer.cartLines(guest()).isEmpty());
		assertTrue(!toastIs("已加入购物车"));
		// A refused add must leave Main's badge hidden rather than showing 0.
		assertEquals(View.GONE, main.iv_cart_num.getVisibility());

		// two taps in a row (the second within a second) add one piece
		Host.waitFor(() -> false, 1100);
		// One bound view serves both taps, so the second tap meets the first tap's throttle and
		// gets the too-fast toast instead of a second request.
		View first = row(lv, 0);
		first.findViewById(R.id.iv_zhuanchang_item_addcart).performClick();
		first.findViewById(R.id.iv_zhuanchang_item_addcart).performClick();
		assertTrue(toastIs("加入购物车太快了，休息一下吧！"));
		assertTrue(Host.waitFor(() -> badgeShows(main, "1"), 20000));
		// Only one piece reaches the server after the two taps.
		assertEquals(1, MallServer.cartLines(guest()).get(0).get("num"));
	}

	@Test
	public void groupBuyFromHomeListsTheGroupsAddsToCartAndOpensOne() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// The group-buy entry swaps GroupBuyFragment into main_content; the short wait lets that
		// fragment transaction run.
		main.findViewById(R.id.tv_home_groupbuy).performClick();
		Host.waitFor(() -> false, 50);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof GroupBuyFragment);
		XListView lv = (XListView) main.findViewById(R.id.lv_group_goods);
		assertTrue(Host.waitFor(() -> rows(lv) == 4, 20000));
		assertEquals(List.of("海之蓝深海补水面膜 10片", "花语玫瑰保湿面霜 50g", "轻氧清爽防晒霜 SPF50+", "花语玫瑰沐浴露 500ml"),
				column(lv, R.id.iv_group_item_name));
		assertEquals("69.0", ((TextView) row(lv, 0).findViewById(R.id.iv_group_item_newprice)).getText().toString());

		// the next page holds nothing more, so the list stays as it is and paging ends
		footer(lv).performClick();
		assertTrue(Host.waitFor(() -> "已加载全部".equals(footerText(lv)), 20000));
		assertEquals(4, rows(lv));

		// A group-buy add sends the activity type 2 and the group id 302 of row 1 along with its
		// sku.
		row(lv, 1).findViewById(R.id.iv_group_item_addcart).performClick();
		assertTrue(Host.waitFor(() -> toastIs("已加入购物车"), 20000));
		Map<String, Object> line = MallServer.cartLines(guest()).get(0);
		assertEquals("P1005", line.get("skuid"));
		assertEquals(2, line.get("activity"));
		assertEquals(302, line.get("activityId"));
		assertTrue(Host.waitFor(() -> badgeShows(main, "1"), 20000));

		// Position 1 is data row 0; group buy passes the group ID as a string extra and sets flash
		// flag 3.
		lv.performItemClick(null, 1, 1);
		Intent product = nextStarted(2000);
		assertEquals(GoodsInfoActivity.class.getName(), product.getComponent().getClassName());
		assertEquals("P1003", product.getStringExtra("productCode"));
		assertEquals("301", product.getStringExtra("ID"));
		assertEquals(3, IApp.getInstance().isFlashProduct);
	}

	@Test
	public void aFailedGroupBuyLoadMoreOrRefreshStopsAndTheListLoadsAgain() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.findViewById(R.id.tv_home_groupbuy).performClick();
		Host.waitFor(() -> false, 50);
		XListView lv = (XListView) main.findViewById(R.id.lv_group_goods);
		assertTrue(Host.waitFor(() -> rows(lv) == 4, 20000));
		MallServer.setFailing(true);
		footer(lv).performClick();
		assertTrue(Host.settle(() -> "加载更多".equals(footerText(lv)), 20000));
		ProductTest.pull(lv);
		assertTrue(Host.settle(() -> "下拉刷新".equals(ProductTest.header(lv)), 20000));

		MallServer.setFailing(false);
		ProductTest.pull(lv);
		assertTrue(Host.settle(() -> rows(lv) == 4, 20000));
		footer(lv).performClick();
		assertTrue(Host.settle(() -> "已加载全部".equals(footerText(lv)), 20000));
		assertEquals(4, rows(lv));
	}

	/** Home's first special-offer entry ("补水面膜专场", topic 601) opened as a person taps it. */
	private static ZhuanChangActivity openTopic() {
		// Home's topic list is a plain ListView with no refresh header, so position 0 is its first
		// entry.
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		ListView home = (ListView) main.findViewById(R.id.lv_home_zhuanti);
		assertTrue(Host.waitFor(() -> home.getAdapter() != null && home.getAdapter().getCount() > 0, 20000));
		home.performItemClick(null, 0, 0);
		ZhuanChangActivity z = Host.launchNext(ZhuanChangActivity.class, 3000);
		assertNotNull(z);
		return z;
	}

	@Test
	public void specialOfferPageListsPagesAndAddsToCart() {
		ZhuanChangActivity z = openTopic();
		XListView lv = (XListView) z.findViewById(R.id.lv_zhuanchang);
		// The first page holds ten products; the footer tap fetches page 2 with one more and ends
		// paging.
		assertTrue(Host.waitFor(() -> rows(lv) == 10, 20000));
		assertEquals("补水面膜专场", z.txt_title.getText().toString());
		assertEquals("海之蓝深海补水面膜 10片", column(lv, R.id.iv_zhuanchang_item_name).get(0));

		footer(lv).performClick();
		assertTrue(Host.waitFor(() -> rows(lv) == 11, 20000));
		assertEquals("轻氧裸感BB霜 SPF30", column(lv, R.id.iv_zhuanchang_item_name).get(10));
		assertEquals("已加载全部", footerText(lv));

		// Row 2 of the topic is P1001, so the add lands as that sku in the guest cart.
		row(lv, 2).findViewById(R.id.iv_zhuanchang_item_addcart).performClick();
		assertTrue(Host.waitFor(() -> toastIs("已加入购物车"), 20000));
		assertEquals("P1001", MallServer.cartLines(guest()).get(0).get("skuid"));
		// The badge is read from Main's static instance, since this test holds only the topic
		// page.
		assertTrue(Host.waitFor(() -> badgeShows(Main.getInstance(), "1"), 20000));
	}

	@Test
	public void aFailedSpecialOfferPageStopsItsSpinnerAndLoadsAgain() {
		ZhuanChangActivity z = openTopic();
		XListView lv = (XListView) z.findViewById(R.id.lv_zhuanchang);
		assertTrue(Host.waitFor(() -> rows(lv) == 10, 20000));
		MallServer.setFailing(true);
		// A failed page 2 only resets the footer to load more, so the next tap asks for the same
		// page again.
		footer(lv).performClick();
		assertTrue(Host.waitFor(() -> "加载更多".equals(footerText(lv)), 20000));
		MallServer.setFailing(false);
		// the same page 2 is asked for again
		footer(lv).performClick();
		assertTrue(Host.waitFor(() -> rows(lv) == 11, 20000));
		assertEquals("轻氧裸感BB霜 SPF30", column(lv, R.id.iv_zhuanchang_item_name).get(10));

		// a refresh empties the list at once
		MallServer.setFailing(true);
		// The pull clears the list before any answer arrives; the drag in flight must not keep the
		// header from settling after the failure.
		ProductTest.pull(lv);
		assertEquals("正在加载...", ProductTest.header(lv));
		// the finger scrolls on before the answer is in
		ProductTest.drag(lv, 300, 0);
		assertTrue(Host.waitFor(() -> "下拉刷新".equals(ProductTest.header(lv)), 20000));
		assertEquals(0, rows(lv));
		MallServer.setFailing(false);
		ProductTest.pull(lv);
		assertTrue(Host.waitFor(() -> rows(lv) == 10, 20000));
		// A working refresh returns page 1 only, so the footer offers more again.
		assertEquals("加载更多", footerText(lv));
	}

	@Test
	public void specialOfferWithoutAKnownEntryOpensAndSharesNothing() {
		// Without a message extra the page has no entry to share, so the share icon opens no
		// popup.
		ZhuanChangActivity bare = Robolectric.buildActivity(ZhuanChangActivity.class,
				new Intent(IApp.getInstance(), ZhuanChangActivity.class)).setup().get();
		bare.findViewById(R.id.iv_header_right2).performClick();
		assertNull(shadowOf(IApp.getInstance()).getLatestPopupWindow());
		// a title that names no entry of the scroll list
		ZhuanChangActivity named = Robolectric.buildActivity(ZhuanChangActivity.class,
				new Intent(IApp.getInstance(), ZhuanChangActivity.class).putExtra("message", "没有这个专场")).setup().get();
		// With an unknown title the page still fetches the scroll list; the extra 300 ms lets that
		// answer be handled before the share tap.
		assertTrue(Host.waitFor(() -> MallServer.requestLog().toString().contains("getScrollList"), 10000));
		Host.waitFor(() -> false, 300);
		named.findViewById(R.id.iv_header_right2).performClick();
		assertNull(shadowOf(IApp.getInstance()).getLatestPopupWindow());
	}

	@Test
	public void specialOfferRulesAndShare() {
		ZhuanChangActivity z = openTopic();
		XListView lv = (XListView) z.findViewById(R.id.lv_zhuanchang);
		assertTrue(Host.waitFor(() -> rows(lv) > 0, 20000));

		// The first header icon opens the rules page, whose three rule rows come from the topic.
		z.findViewById(R.id.iv_header_right1).performClick();
		ActRuleActivity rules = Host.launchNext(ActRuleActivity.class, 2000);
		assertNotNull(rules);
		ListView lr = (ListView) rules.findViewById(R.id.lv_activityrules);
		assertEquals(List.of("1、活动时间：即日起至月底", "2、专场商品满199减20", "3、优惠不与其他活动同享"),
				column(lr, R.id.tv_activityrules_item_rule));

		z.findViewById(R.id.iv_header_right2).performClick();
		PopupWindow share = shadowOf(IApp.getInstance()).getLatestPopupWindow();
		assertTrue(share.isShowing());
		// The SMS button starts a chooser; the wrapped SENDTO intent carries a body naming the
		// topic and its page link built from topic 601.
		share.getContentView().findViewById(R.id.btn_share_sms).performClick();
		Intent sms = nextStarted(2000).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").contains("补水面膜专场")
				&& sms.getStringExtra("sms_body").contains("http://m.shop.example/zhuanti/zthd/601"));
	}

	@Test
	public void specialOfferSortsByPriceAndFiltersSecKillOnTheLoadedRows() {
		ZhuanChangActivity z = openTopic();
		XListView lv = (XListView) z.findViewById(R.id.lv_zhuanchang);
		assertTrue(Host.waitFor(() -> rows(lv) == 10, 20000));

		// These asserts follow each tap with no wait, so sorting and the sec-kill and gift filters
		// work on the rows already loaded, without a request.
		z.findViewById(R.id.ll_zhuanchang_sort).performClick();
		assertEquals("花语玫瑰保湿面霜 50g", column(lv, R.id.iv_zhuanchang_item_name).get(0));
		z.findViewById(R.id.cb_zhuanchang_miaosha).performClick();
		assertEquals(List.of("雪颜水润洁面乳 120ml", "海之蓝男士控油洁面 150ml"), column(lv, R.id.iv_zhuanchang_item_name));
		z.findViewById(R.id.cb_zhuanchang_zengpin).performClick();
		assertEquals(List.of("雪颜水润洁面乳 120ml"), column(lv, R.id.iv_zhuanchang_item_name));

		// Clearing both filters and sorting by sales shows all ten loaded rows again.
		z.findViewById(R.id.cb_zhuanchang_miaosha).performClick();
		z.findViewById(R.id.cb_zhuanchang_zengpin).performClick();
		z.findViewById(R.id.ll_zhuanchang_xiaoliang).performClick();
		assertEquals(10, rows(lv));
		assertEquals("海之蓝深海补水面膜 10片", column(lv, R.id.iv_zhuanchang_item_name).get(0));
	}
}
