/*
 * Drives Main's home tab with Robolectric against MallServer. home() builds Main and waits until
 * every list and the banner have data. It then discards any activity starts queued while loading,
 * so each test reads only the intents its own taps start. Helpers tap list rows, banner pages and
 * shortcut entries as a user would, then read back the started intent or the fragment in
 * main_content. Switches are saved into IApp before Main is built, and login() stores a real
 * server token, so tests choose which entries appear and how they react.
 */
package com.norbelia.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.ContentObserver;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norbelia.mall.bean.ScrollInfo;
import com.norbelia.mall.fragment.GroupBuyFragment;
import com.norbelia.mall.fragment.HomeFragment;
import com.norbelia.mall.fragment.WapFragment;
import com.norbelia.mall.ui.BrandListActivity;
import com.norbelia.mall.ui.FreeReceiveActivity;
import com.norbelia.mall.ui.GoodsInfoActivity;
import com.norbelia.mall.ui.LoginActivity;
import com.norbelia.mall.ui.Main;
import com.norbelia.mall.ui.ViewPagerViewer;
import com.norbelia.mall.ui.WapActivity;
import com.norbelia.mall.ui.YaoYiYaoActivity;
import com.norbelia.mall.ui.ZhuanChangActivity;
import com.norbelia.mall.widget.AdvView;

import java.time.Duration;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import uk.co.senab.photoview.PhotoView;

import stubserver.MallServer;

/** The home tab (fragment.HomeFragment in Main's tab 0) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	@Before
	public void server() {
		// startServer also zeroes the add-to-cart tap guard held in Util's static field, and reset
		// restores the server's data before each test.
		Host.startServer();
		MallServer.reset();
	}

	/** The server switches as FromNetWork stores them at start (catalogue "system": all on). */
	private static void switchesOn() {
		// Each switch is stored as the string "1". Tests that skip this call see the shortcut
		// menu, shake entry and free-mask entry hidden, and the shortcut list is never requested.
		for (String k : new String[] { "isshortcutmenu", "isyyyopen", "freeMianMo" }) {
			IApp.getInstance().saveValue(k, "1");
		}
	}

	private static void login() throws Exception {
		// Logs in through the server directly rather than through the login screen. The returned
		// token and user id are stored as the app stores them, so screens that act afterwards
		// behave as for a logged-in user.
		JSONObject r = new JSONObject(Host.post("loginUser", "userid", "test01", "password", "123456"));
		IApp.getInstance().saveToken(r.getJSONObject("User").getString("token"));
		IApp.getInstance().saveUserid("test01");
	}

	/**
	 * Main with the home tab, once every block has its server answer (the first test of a run also
	 * pays Robolectric's cold start, hence the long bound; it returns as soon as all are shown).
	 */
	private static Main home() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		assertTrue(shown(main) instanceof HomeFragment);
		// Each of the eight lists must have at least one adapter row, and the banner container
		// must be visible.
		boolean loaded = Host.waitFor(() -> count(main, R.id.lv_home_recommend) > 0 && count(main, R.id.lv_home_brand) > 0
				&& count(main, R.id.lv_home_sg) > 0 && count(main, R.id.lv_home_tth) > 0
				&& count(main, R.id.lv_home_group) > 0 && count(main, R.id.lv_home_zhuanti) > 0
				&& count(main, R.id.lv_home_scroll11) > 0 && count(main, R.id.lv_home_scroll12) > 0
				&& main.findViewById(R.id.lv_home_banner).getVisibility() == View.VISIBLE, 30000);
		// On timeout the message carries the visible texts and the server's request log, showing
		// which block never arrived.
		assertTrue("home lists loaded:\n" + Host.texts(main.getWindow().getDecorView()) + MallServer.requestLog(), loaded);
		// A condition that never holds turns waitFor into a 50 ms pump of the main looper. This
		// lets messages posted after the last answer run before the test goes on.
		Host.waitFor(() -> false, 50);
		// Starts recorded while the home tab loads are dropped here. Otherwise a test's first
		// getNextStartedActivity could return one of them instead of what its tap started.
		drain();
		return main;
	}

	private static Fragment shown(Main main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.main_content);
	}

	private static int count(Main main, int listId) {
		ListView lv = (ListView) main.findViewById(listId);
		// A list with no adapter yet counts as empty, so home() can poll before the answer has
		// arrived.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount();
	}

	private static void drain() {
		// Each call pops one recorded start, and the empty loop ends once the queue returns null.
		while (shadowOf(IApp.getInstance()).getNextStartedActivity() != null) {
		}
	}

	/** Taps row pos of a home list, as a person taps it, and returns the activity it starts. */
	private static Intent tapRow(Main main, int listId, int pos) {
		ListView lv = (ListView) main.findViewById(listId);
		// A ListView only has child views for rows on screen. For a row further down, the adapter
		// builds a detached view, so the click still carries the right position, and pos is passed
		// as the id too.
		View row = pos < lv.getChildCount() ? lv.getChildAt(pos) : lv.getAdapter().getView(pos, null, lv);
		lv.performItemClick(row, pos, pos);
		// Null when the tap started nothing.
		return shadowOf(IApp.getInstance()).getNextStartedActivity();
	}

	private static void assertStarts(Class<?> cls, Intent i) {
		assertNotNull("nothing started, expected " + cls.getSimpleName(), i);
		// Compares the full class name of the intent's component, so a same-named class in another
		// package does not match.
		assertEquals(cls.getName(), i.getComponent().getClassName());
	}

	/**
	 * Pass null for ID and Activity where the row sends no such extra. Only flash-sale and
	 * group-buy rows carry them in the tests below.
	 */
	private static void assertProduct(Intent i, String code, String id, String activity) {
		assertStarts(GoodsInfoActivity.class, i);
		assertEquals(code, i.getStringExtra("productCode"));
		assertEquals(id, i.getStringExtra("ID"));
		assertEquals(activity, i.getStringExtra("Activity"));
	}

	private static TextView shortcut(Main main, String title) {
		LinearLayout ll = (LinearLayout) main.findViewById(R.id.ll_home_shortcut);
		for (int i = 0; i < ll.getChildCount(); i++) {
			// Every child of the shortcut bar is cast to TextView, so another view type there
			// would throw ClassCastException.
			TextView tv = (TextView) ll.getChildAt(i);
			if (title.equals(tv.getText().toString())) {
				return tv;
			}
		}
		// Fails instead of returning null, so a hidden or absent shortcut shows up as a clear
		// assertion rather than a NullPointerException.
		throw new AssertionError("no shortcut " + title);
	}

	/** The banner picture of the given title, paging AdvView's pager to it as a swipe would. */
	private static ImageView banner(Main main, String title) {
		AdvView adv = (AdvView) main.findViewById(R.id.adv_home_banner);
		// AdvView holds the pager as child 0 and the dot row as child 1, whose size is counted in
		// homeShowsBannersAndListsFromTheServer.
		ViewPager pager = (ViewPager) adv.getChildAt(0);
		// Up to six pages are tried. Each setCurrentItem jumps without animation, and the 30 ms
		// pump lets the pager lay out the new page before its children are searched.
		for (int page = 0; page < 6; page++) {
			pager.setCurrentItem(page, false);
			Host.waitFor(() -> false, 30);
			for (int i = 0; i < pager.getChildCount(); i++) {
				View v = pager.getChildAt(i);
				// the page on screen, not a neighbour the pager keeps ready
				if (v.getLeft() == pager.getScrollX() && v.getTag() instanceof ScrollInfo
						&& title.equals(((ScrollInfo) v.getTag()).getTitle())) {
					return (ImageView) v;
				}
			}
		}
		throw new AssertionError("no banner " + title);
	}

	@Test
	public void homeShowsBannersAndListsFromTheServer() {
		// The switches must be stored before home() builds Main, or the shortcut menu and the
		// shake and free-mask entries stay hidden.
		switchesOn();
		Main main = home();
		// Only texts of views that are shown are gathered, so a hidden block's titles would be
		// missing from this string.
		String seen = Host.texts(main.getWindow().getDecorView());
		// shortcut menu (scrolltype 15), flash sale, TianTianHui, group buy, brands, recommends, entries
		for (String t : new String[] { "面膜专场", "领券中心", "雪颜焕白精华水 150ml", "雪颜水润洁面乳 120ml",
				"海之蓝深海补水面膜 10片", "雪颜品牌日", "最后疯抢", "摇一摇", "免费领面膜" }) {
			assertTrue(t + " in\n" + seen, seen.contains(t));
		}
		// three banners, a dot each; topics and both extra scroll lists as the catalogue holds them
		AdvView adv = (AdvView) main.findViewById(R.id.adv_home_banner);
		// One dot per banner, so three dots mean three banners.
		assertEquals(3, ((ViewGroup) adv.getChildAt(1)).getChildCount());
		// banner() finds the picture only if its page can be reached by paging and is tagged with
		// its ScrollInfo.
		assertEquals("领券中心", ((ScrollInfo) banner(main, "领券中心").getTag()).getTitle());
		// These row counts match the server catalogue: three topics, two and one rows in the extra
		// scroll lists, and four recommends.
		assertEquals(3, count(main, R.id.lv_home_zhuanti));
		assertEquals(2, count(main, R.id.lv_home_scroll11));
		assertEquals(1, count(main, R.id.lv_home_scroll12));
		assertEquals(4, count(main, R.id.lv_home_recommend));
	}

	@Test
	public void aSingleBannerStaysOnePageWhenSwiped() {
		// The switches are not turned on here, since this test only needs the banner.
		Main main = home();
		AdvView adv = (AdvView) main.findViewById(R.id.adv_home_banner);
		ScrollInfo only = (ScrollInfo) banner(main, "领券中心").getTag();
		// the list as HomeFragment hands on a server answer of one banner
		adv.setData(Collections.singletonList(only));
		ViewPager pager = (ViewPager) adv.getChildAt(0);
		// Asking for page 1 of a one-page pager must leave it on page 0, which still shows that
		// banner.
		pager.setCurrentItem(1, false);
		Host.waitFor(() -> false, 30);
		assertEquals(0, pager.getCurrentItem());
		assertEquals(only, pager.getChildAt(0).getTag());
	}

	@Test
	public void theCountdownsMoveTheSharedClockOnceASecondAndLetGoWhenLeft() {
		Main main = home();
		assertTrue(((ListView) main.findViewById(R.id.lv_home_tth)).getChildCount() > 1);
		long before = IApp.getInstance().getCurrMinus();
		// idleFor advances Robolectric's clock by two seconds and runs every countdown tick due in
		// that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		long moved = IApp.getInstance().getCurrMinus() - before;
		// The shared offset must grow by one to three seconds over two seconds of clock. More than
		// one TianTianHui row is on screen, so a move per row would exceed the upper bound.
		assertTrue(moved + " ms", moved >= 1000 && moved <= 3000);

		// Leaving the home tab must unregister the countdown views' observers on Settings.System.
		// Any observer whose class name contains DigitalClock still registered fails the test.
		main.findViewById(R.id.tab_cart).performClick();
		for (ContentObserver o : shadowOf(main.getContentResolver()).getContentObservers(Settings.System.CONTENT_URI)) {
			assertFalse(o.getClass().getName(), o.getClass().getName().contains("DigitalClock"));
		}
	}

	@Test
	public void switchesOffHideShortcutShakeAndFreeMask() {
		Main main = home();
		// Without switchesOn the shortcut bar, shake entry and free-mask entry are all GONE.
		assertEquals(View.GONE, main.findViewById(R.id.ll_home_shortcut).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.tv_home_yaoyiyao).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.tv_home_mianmo).getVisibility());
		// With the shortcut switch off, the shortcut list is not even requested.
		assertFalse(MallServer.requestLog().toString().contains("getScrollShortCutMenuList"));
	}

	@Test
	public void listItemsOpenTheirScreensWithTheirExtras() {
		Main main = home();
		// Flash-sale rows pass ID and Activity extras and set IApp.isFlashProduct to 2. Group buy
		// sets 3 and TianTianHui sets 1 with no extras. The flag is global, so each assertion
		// reads it right after its own tap.
		assertProduct(tapRow(main, R.id.lv_home_sg, 0), "P1002", "401", "17");
		assertEquals(2, IApp.getInstance().isFlashProduct);
		assertProduct(tapRow(main, R.id.lv_home_group, 0), "P1003", "301", "2");
		assertEquals(3, IApp.getInstance().isFlashProduct);
		assertProduct(tapRow(main, R.id.lv_home_tth, 0), "P1001", null, null);
		assertEquals(1, IApp.getInstance().isFlashProduct);
		assertProduct(tapRow(main, R.id.lv_home_recommend, 0), "P1003", null, null);
		// Index 1 is the second of scroll11's two rows.
		assertProduct(tapRow(main, R.id.lv_home_scroll11, 1), "P1009", null, null);

		Intent topic = tapRow(main, R.id.lv_home_zhuanti, 0);
		assertStarts(ZhuanChangActivity.class, topic);
		// Topics travel as a Serializable ScrollInfo under "zhuanti", and brands under "brand".
		assertEquals("601", ((ScrollInfo) topic.getSerializableExtra("zhuanti")).getToCode());
		Intent topic12 = tapRow(main, R.id.lv_home_scroll12, 0);
		assertEquals("603", ((ScrollInfo) topic12.getSerializableExtra("zhuanti")).getToCode());
		Intent brand = tapRow(main, R.id.lv_home_brand, 0);
		assertStarts(BrandListActivity.class, brand);
		assertEquals("1", ((ScrollInfo) brand.getSerializableExtra("brand")).getToCode());

		// the opened screens work from those extras
		ZhuanChangActivity zc = Robolectric.buildActivity(ZhuanChangActivity.class, topic).setup().get();
		// Building the screen from the captured intent checks that its extras are enough to load
		// the topic from the server.
		assertTrue(Host.waitFor(() -> Host.texts(zc.getWindow().getDecorView()).contains("补水面膜专场"), 15000));
		// The earlier flash-sale intent was already taken off the queue, so the row is tapped
		// again for a fresh one to launch.
		Intent flash = tapRow(main, R.id.lv_home_sg, 0);
		GoodsInfoActivity gi = Robolectric.buildActivity(GoodsInfoActivity.class, flash).setup().get();
		assertTrue(Host.waitFor(() -> Host.texts(gi.getWindow().getDecorView()).contains("雪颜焕白精华水"), 15000));
	}

	@Test
	public void bannerOpensItsPageAndThePictureViewer() {
		Main main = home();
		// A banner with a web address opens WapActivity with its ScrollInfo, and the page takes
		// its title from it.
		banner(main, "领券中心").performClick();
		Intent wap = shadowOf(IApp.getInstance()).getNextStartedActivity();
		assertStarts(WapActivity.class, wap);
		assertEquals("http://m.shop.example/client/appcoupen.html?coupen=page",
				((ScrollInfo) wap.getSerializableExtra("zhuanti")).getURLaddress());
		WapActivity page = Robolectric.buildActivity(WapActivity.class, wap).setup().get();
		assertEquals("领券中心", ((TextView) page.findViewById(R.id.txt_title)).getText().toString());

		banner(main, "门店实拍").performClick();
		Intent big = shadowOf(IApp.getInstance()).getNextStartedActivity();
		assertStarts(ViewPagerViewer.class, big);
		// This banner opens the picture viewer with all three banner paths, starting at index 2.
		assertEquals(3, big.getStringArrayExtra("paths").length);
		assertEquals(2, big.getIntExtra("current", -1));
		ViewPagerViewer viewer = Robolectric.buildActivity(ViewPagerViewer.class, big).setup().get();
		// Pumps the looper so the viewer's pager lays out its pages before they are read.
		Host.waitFor(() -> false, 50);
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.view_pager);
		assertEquals(2, pager.getCurrentItem());
		assertTrue(pager.getChildCount() > 0);
		PhotoView photo = (PhotoView) pager.getChildAt(0);
		// A tap on the photo closes the viewer.
		photo.getOnPhotoTapListener().onPhotoTap(photo, 0.5f, 0.5f);
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void entriesOpenGroupBuyShakeFreeMaskAndWebPages() throws Exception {
		switchesOn();
		Main main = home();
		// Without a token, both shake and free mask send the user to LoginActivity.
		main.findViewById(R.id.tv_home_yaoyiyao).performClick();
		assertStarts(LoginActivity.class, shadowOf(IApp.getInstance()).getNextStartedActivity());
		main.findViewById(R.id.tv_home_mianmo).performClick();
		assertStarts(LoginActivity.class, shadowOf(IApp.getInstance()).getNextStartedActivity());

		login();
		main.findViewById(R.id.tv_home_yaoyiyao).performClick();
		assertStarts(YaoYiYaoActivity.class, shadowOf(IApp.getInstance()).getNextStartedActivity());
		shortcut(main, "摇一摇").performClick();
		assertStarts(YaoYiYaoActivity.class, shadowOf(IApp.getInstance()).getNextStartedActivity());
		main.findViewById(R.id.tv_home_mianmo).performClick();
		// The free-mask start is awaited for up to 15 s instead of being read at once as for
		// shake.
		FreeReceiveActivity free = Host.launchNext(FreeReceiveActivity.class, 15000);
		assertNotNull(free);
		assertTrue(free.getIntent().getStringExtra("url").startsWith("http://m.shop.example/"));

		shortcut(main, "领券中心").performClick();
		// The coupon shortcut puts a WapFragment in main_content instead of starting an activity.
		Host.waitFor(() -> shown(main) instanceof WapFragment, 2000);
		assertEquals("http://m.shop.example/client/appcoupen.html?coupen=page",
				((ScrollInfo) shown(main).getArguments().getSerializable("zhuanti")).getURLaddress());
		main.onBackPressed();
		// Back returns the home fragment, so the group-buy entry can be clicked next.
		Host.waitFor(() -> shown(main) instanceof HomeFragment, 2000);
		main.findViewById(R.id.tv_home_groupbuy).performClick();
		assertTrue(Host.waitFor(() -> shown(main) instanceof GroupBuyFragment, 2000));
	}

	@Test
	public void freeMaskAlreadyTakenOrRefusedShowsTheMessageAndTabStaysUsable() throws Exception {
		switchesOn();
		Main main = home();
		// a token the server no longer knows: its refusal is shown, nothing opens
		IApp.getInstance().saveToken("expired-token");
		main.findViewById(R.id.tv_home_mianmo).performClick();
		assertTrue(Host.waitFor(() -> "您还没有登录，请先登录".equals(ShadowToast.getTextOfLatestToast()), 15000));
		// Nothing opens after a refusal.
		assertNull(shadowOf(IApp.getInstance()).getNextStartedActivity());
		// the tab still works
		assertStarts(ZhuanChangActivity.class, tapRow(main, R.id.lv_home_zhuanti, 1));

		// a user who has taken the gift is told so instead of opening the page again
		login();
		// Takes the gift through the server directly, so the next tap finds it already taken.
		Host.post("getGift", "token", IApp.getInstance().getToken(), "coupenhead", "mianmo");
		main.findViewById(R.id.tv_home_mianmo).performClick();
		assertTrue(Host.waitFor(() -> "您已经领取过免费面膜了".equals(ShadowToast.getTextOfLatestToast()), 15000));
		assertNull(shadowOf(IApp.getInstance()).getNextStartedActivity());
	}

	@Test
	public void addToCartFromTheHomeListsReachesTheServerCart() throws Exception {
		// Login comes before home(), so the add-to-cart requests carry a token.
		login();
		Main main = home();
		ListView sg = (ListView) main.findViewById(R.id.lv_home_sg);
		View row = sg.getChildAt(0);
		// The first flash-sale row adds P1002 and the first group-buy row adds P1003.
		row.findViewById(R.id.iv_group_item_addcart).performClick();
		assertTrue(Host.waitFor(() -> "已加入购物车".equals(ShadowToast.getTextOfLatestToast()), 15000));
		ListView group = (ListView) main.findViewById(R.id.lv_home_group);
		group.getChildAt(0).findViewById(R.id.iv_group_item_addcart).performClick();
		// the third group-buy row shows and adds the third product, not the first again
		View third = group.getChildAt(2);
		assertTrue(Host.texts(third), Host.texts(third).contains("轻氧清爽防晒霜 SPF50+"));
		// The third group-buy row must add its own product. The fourth code checked below, P1009,
		// is the one that proves it.
		third.findViewById(R.id.iv_group_item_addcart).performClick();
		ListView tth = (ListView) main.findViewById(R.id.lv_home_tth);
		// TianTianHui's buy button adds P1001.
		tth.getChildAt(0).findViewById(R.id.tv_tiantianhui_miaosha).performClick();
		// The adds are sent from four taps and awaited together. Four lines holding all four codes
		// show each add reached the server as its own product.
		assertTrue(Host.waitFor(() -> MallServer.cartLines("test01").size() == 4, 15000));
		String lines = MallServer.cartLines("test01").toString();
		assertTrue(lines, lines.contains("P1002") && lines.contains("P1003") && lines.contains("P1001")
				&& lines.contains("P1009"));
	}
}
