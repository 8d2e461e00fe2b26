/*
 * Opens WapFragment inside Main, WapActivity and FreeReceiveActivity, then hands link URLs
 * straight to each WebView's client. It checks which activity starts with which extras, what URL
 * gets loaded, which fragment Main shows and what MallServer records. login is the shared entry
 * point, also used by ShakeTest: it gets a token from the server and stores it on IApp. next
 * consumes the next started activity from the shadow application, so each tap's result is checked
 * in order. shareBy reads the share text out of the chooser intent.
 */
package com.norbelia.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norbelia.mall.bean.ScrollInfo;
import com.norbelia.mall.fragment.CartFragment;
import com.norbelia.mall.fragment.MyTianTianFragment;
import com.norbelia.mall.fragment.WapFragment;
import com.norbelia.mall.ui.BindPhoneActivity;
import com.norbelia.mall.ui.BrandListActivity;
import com.norbelia.mall.ui.FreeReceiveActivity;
import com.norbelia.mall.ui.GoodsInfoActivity;
import com.norbelia.mall.ui.LoginActivity;
import com.norbelia.mall.ui.Main;
import com.norbelia.mall.ui.SearchResultActivity;
import com.norbelia.mall.ui.UserRegisterPhoneActivity;
import com.norbelia.mall.ui.WapActivity;
import com.norbelia.mall.ui.YaoYiYaoActivity;
import com.norbelia.mall.ui.YouHuiJuanActivity;
import com.norbelia.mall.util.FragmentUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.MallServer;

/**
 * Web pages and campaigns: WapFragment's site links (hosted in Main as the home tab pushes it, and
 * in WapActivity as the home banner opens it) and the free-sample page. The WebView loads nothing
 * here, so the links are handed to the page's WebViewClient as a tap on them would be.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
	@Before
	public void server() {
		Host.startServer();
		MallServer.reset();
	}

	/**
	 * Posts loginUser with the fixed password, then saves the returned User.token and the user id
	 * on IApp. The token is returned so callers can build the URLs they expect.
	 */
	static String login(String userid) throws Exception {
		JSONObject r = new JSONObject(Host.post("loginUser", "userid", userid, "password", "123456"));
		String token = r.getJSONObject("User").getString("token");
		IApp.getInstance().saveToken(token);
		IApp.getInstance().saveUserid(userid);
		return token;
	}

	/** The page as HomeFragment.openScroll pushes it over the home tab. */
	private static WapFragment openWap(Main main, String title, String url) {
		ScrollInfo info = new ScrollInfo();
		info.setTitle(title);
		info.setURLaddress(url);
		Bundle b = new Bundle();
		b.putSerializable("zhuanti", info);
		// Replaces what Main shows with the page fragment, whose Bundle carries the ScrollInfo
		// under the zhuanti key.
		FragmentUtils.replace(main, 0, WapFragment.newInstance(b), true);
		// Runs the pending transaction so the fragment and its view exist before they are looked
		// up.
		shadowOf(Looper.getMainLooper()).idle();
		return (WapFragment) shown(main);
	}

	private static Fragment shown(Main main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.main_content);
	}

	private static void tap(View page, String url) {
		WebView wv = (WebView) page.findViewById(R.id.mywap);
		WebViewClient client = shadowOf(wv).getWebViewClient();
		// A true return means the client handled the URL itself. Every link tapped through this
		// helper is expected to be handled.
		assertTrue(client.shouldOverrideUrlLoading(wv, url));
	}

	private static Intent next(Class<?> cls) {
		// getNextStartedActivity removes the intent it returns, so consecutive next calls check
		// consecutive starts.
		Intent i = shadowOf(IApp.getInstance()).getNextStartedActivity();
		assertNotNull("nothing started, expected " + cls.getSimpleName(), i);
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	private static String dialogText() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_loading)).getText().toString();
	}

	/** Taps a share target in the share popup now showing; returns the text handed to the app. */
	static String shareBy(int target) {
		// The popup must already be showing. Clicking a target must start an ACTION_CHOOSER intent
		// whose wrapped intent carries the share text.
		PopupWindow w = shadowOf(IApp.getInstance()).getLatestPopupWindow();
		assertTrue("share popup shown", w != null && w.isShowing());
		w.getContentView().findViewById(target).performClick();
		Intent chooser = shadowOf(IApp.getInstance()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void siteLinksOpenTheirNativeScreens() throws Exception {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		View page = openWap(main, "夏日专场", "http://m.shop.example/zhuanti/summer").getView();
		assertEquals("夏日专场", ((TextView) page.findViewById(R.id.txt_title)).getText().toString());

		// a guest is sent to login / registration first
		tap(page, "http://www.shop.example/get_shake/");
		next(LoginActivity.class);
		tap(page, "http://m.shop.example/client/appcoupen.html?coupen=page");
		next(LoginActivity.class);
		tap(page, "http://m.shop.example/action/loginaction?from=app");
		next(UserRegisterPhoneActivity.class);

		login("test01");
		tap(page, "http://m.shop.example/product/productInfo/P1001?u_src_no=app");
		// The product code is the last path segment. isFlashProduct becomes 1 for plain product
		// links, 2 for sg links and 3 for tgroup links.
		assertEquals("P1001", next(GoodsInfoActivity.class).getStringExtra("productCode"));
		assertEquals(1, IApp.getInstance().isFlashProduct);
		tap(page, "http://www.shop.example/get_product/P1002");
		assertEquals("P1002", next(GoodsInfoActivity.class).getStringExtra("productCode"));
		tap(page, "http://m.shop.example/sg/sgProduct/3?u_src_no=app");
		Intent sg = next(GoodsInfoActivity.class);
		assertEquals("3", sg.getStringExtra("ID"));
		// sg links carry Activity 17 and tgroup links carry Activity 2, each with the id taken
		// from the path.
		assertEquals("17", sg.getStringExtra("Activity"));
		assertEquals(2, IApp.getInstance().isFlashProduct);
		tap(page, "http://m.shop.example/tgroup/product/5");
		Intent group = next(GoodsInfoActivity.class);
		assertEquals("5", group.getStringExtra("ID"));
		assertEquals("2", group.getStringExtra("Activity"));
		assertEquals(3, IApp.getInstance().isFlashProduct);
		// The dash-separated filter is read by position. In 0-1-0-12-0-0-0-0-0 the fourth field,
		// 12, becomes productTypeInfoID. In the lowercase 0-1-0-0-0-7-0-0 the sixth field, 7,
		// becomes brandID.
		tap(page, "http://m.shop.example/search/searchListSX/a/0-1-0-12-0-0-0-0-0");
		assertEquals("12", next(SearchResultActivity.class).getStringExtra("productTypeInfoID"));
		tap(page, "http://m.shop.example/search/searchlistsx/a/0-1-0-0-0-7-0-0");
		assertEquals("7", next(BrandListActivity.class).getStringExtra("brandID"));
		tap(page, "http://m.shop.example/user/userGift");
		next(YouHuiJuanActivity.class);
		// Once signed in, the shake link that sent a guest to login opens the shake screen
		// instead.
		tap(page, "http://www.shop.example/get_shake/");
		next(YaoYiYaoActivity.class);
		// the gifts page gets the user's token over https
		tap(page, "http://m.shop.example/action/getgifts/");
		// The gifts link is loaded over https with the user's token appended to the path.
		assertEquals("https://m.shop.example/action/getgifts/" + IApp.getInstance().getToken(),
				shadowOf((WebView) page.findViewById(R.id.mywap)).getLastLoadedUrl());
		// any other link stays in the page
		tap(page, "http://m.shop.example/zhuanti/autumn");
		assertEquals("http://m.shop.example/zhuanti/autumn", shadowOf((WebView) page.findViewById(R.id.mywap)).getLastLoadedUrl());

		// The cart link switches Main's content to CartFragment rather than starting an activity.
		tap(page, "http://m.shop.example/shoppingCar/shoppingCarListPage");
		assertTrue(Host.waitFor(() -> shown(main) instanceof CartFragment, 2000));
	}

	@Test
	public void couponLinkGivesTheGiftOnceThenSaysSo() throws Exception {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		login("test01");
		int before = MallServer.couponsOf("test01").size();
		View page = openWap(main, "领券中心", "http://m.shop.example/client/appcoupen.html?coupen=page").getView();

		// The first claim adds one coupon whose card number starts with PG, and the loading dialog
		// shows the claim message.
		tap(page, "http://m.shop.example/client/appcoupen.html?coupen=page");
		assertTrue(Host.waitFor(() -> dialogText().startsWith("恭喜你领取成功"), 10000));
		List<Map<String, Object>> coupons = MallServer.couponsOf("test01");
		assertEquals(before + 1, coupons.size());
		assertTrue(coupons.toString().contains("CardNum=PG"));

		// A second claim through the get_youhuiquan form of the link shows the already-claimed
		// text and adds no coupon.
		tap(page, "http://www.shop.example/get_youhuiquan/coupen=page");
		assertTrue(Host.waitFor(() -> "您已经领取过该礼包".equals(dialogText()), 10000));
		assertEquals(before + 1, MallServer.couponsOf("test01").size());
	}

	@Test
	public void linksAskingTheServerShareBindAndAddPointsItems() throws Exception {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		login("test01");
		int before = MallServer.couponsOf("test01").size();
		View page = openWap(main, "分享有礼", "http://m.shop.example/zhuanti/share").getView();

		// share for a gift: the server's share text, then the gift once shared
		tap(page, "http://www.shop.example/types=8");
		assertTrue(Host.waitFor(() -> shadowOf(IApp.getInstance()).getLatestPopupWindow() != null
				&& shadowOf(IApp.getInstance()).getLatestPopupWindow().isShowing(), 10000));
		View popup = shadowOf(IApp.getInstance()).getLatestPopupWindow().getContentView();
		assertEquals(View.GONE, popup.findViewById(R.id.btn_share_tencentweibo).getVisibility());
		assertEquals("注册就送15元优惠券，快来一起买买买 http://m.shop.example/action/getgifts/?u_src_no=share&uid=test01",
				shareBy(R.id.btn_share_weixin));
		assertTrue(Host.waitFor(() -> MallServer.couponsOf("test01").size() == before + 1, 10000));

		// points item: added to the cart as activity 4
		tap(page, "http://m.shop.example/huangou/productInfo/P1003");
		// The huangou product is added to test01's cart as activity 4, and the toast text confirms
		// it.
		assertTrue(Host.waitFor(() -> "积分商品领取成功！".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertEquals(4, ((Number) MallServer.cartLines("test01").get(0).get("activity")).intValue());

		// a bound account goes on to the server's address; an unbound one is asked to bind
		int asked = count("getOtherUrl");
		tap(page, "http://m.shop.example/action/verifiaction");
		assertTrue(Host.waitFor(() -> count("getOtherUrl") == asked + 1, 10000));
		tap(page, "http://m.shop.example/ttaction/lottery");
		assertTrue(Host.waitFor(() -> count("getOtherUrl") == asked + 2, 10000));
		// test02 is sent to BindPhoneActivity instead, with the user passed as a serializable
		// extra.
		login("test02");
		tap(page, "http://m.shop.example/action/verifiaction");
		assertTrue(Host.waitFor(() -> {
			// peek leaves the intent in place, so next can still consume and check it afterwards.
			Intent i = shadowOf(IApp.getInstance()).peekNextStartedActivity();
			return i != null && BindPhoneActivity.class.getName().equals(i.getComponent().getClassName());
		}, 10000));
		assertNotNull(next(BindPhoneActivity.class).getSerializableExtra("user"));
	}

	/**
	 * Counts logged requests whose path ends in the given name.
	 */
	private static int count(String path) {
		int n = 0;
		for (String r : MallServer.requestLog()) {
			if (r.endsWith("/" + path)) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void wapActivityFromTheBannerSharesAndItsButtonsLeaveIt() throws Exception {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// The banner path passes the ScrollInfo under zhuanti, the same extra the fragment uses.
		ScrollInfo info = new ScrollInfo();
		info.setTitle("领券中心");
		info.setURLaddress("http://m.shop.example/client/appcoupen.html?coupen=page");
		Bundle b = new Bundle();
		b.putSerializable("zhuanti", info);
		WapActivity wap = Robolectric.buildActivity(WapActivity.class, new Intent(main, WapActivity.class).putExtras(b))
				.setup().get();
		assertEquals("领券中心", ((TextView) wap.findViewById(R.id.txt_title)).getText().toString());

		wap.findViewById(R.id.iv_header_right).performClick();
		// The header share button shares the page title and its URL, separated by a space.
		assertEquals("领券中心 http://m.shop.example/client/appcoupen.html?coupen=page", shareBy(R.id.btn_share_weixin));

		wap.findViewById(R.id.ibtn_header_left).performClick();
		// The left header button finishes the activity.
		assertTrue("back closes the page", wap.isFinishing());

		// a page that hides its share button; its account link shows Main's account tab
		Intent i = new Intent(main, WapActivity.class).putExtra("Title", "免费领面膜")
				.putExtra("URLaddress", "http://m.shop.example/action/mianmo?u_src_no=mianmo");
		WapActivity mianmo = Robolectric.buildActivity(WapActivity.class, i).setup().get();
		assertEquals(View.GONE, mianmo.findViewById(R.id.iv_header_right).getVisibility());
		// Tapping through the decor view reaches the same WebView. The user-info link finishes
		// WapActivity and makes Main show MyTianTianFragment within 2 s.
		tap(mianmo.getWindow().getDecorView(), "http://m.shop.example/user/userinfo");
		assertTrue(mianmo.isFinishing());
		assertTrue(Host.waitFor(() -> shown(main) instanceof MyTianTianFragment, 2000));
	}

	@Test
	public void freeSamplePageGiftLinkTakesTheTokenCartLinkStaysAndShares() throws Exception {
		String url = "http://m.shop.example/action/mianmo?u_src_no=mianmo";
		FreeReceiveActivity free = Robolectric.buildActivity(FreeReceiveActivity.class,
				new Intent(IApp.getInstance(), FreeReceiveActivity.class).putExtra("url", url)).setup().get();
		WebView wv = (WebView) free.findViewById(R.id.freereceive);
		WebViewClient client = shadowOf(wv).getWebViewClient();
		// The title is read from the screen's txt_title field, and the given url is the first URL
		// loaded.
		assertEquals("免费领面膜", free.txt_title.getText().toString());
		assertEquals(url, shadowOf(wv).getLastLoadedUrl());

		// The client is called directly here without checking its return. A guest's gift link
		// leaves the loaded URL unchanged.
		client.shouldOverrideUrlLoading(wv, "http://m.shop.example/action/getgifts/");
		assertEquals("a guest's gift link loads nothing", url, shadowOf(wv).getLastLoadedUrl());
		String token = login("test01");
		// After login, the gift link loads over https with the token appended.
		client.shouldOverrideUrlLoading(wv, "http://m.shop.example/action/getgifts/");
		assertEquals("https://m.shop.example/action/getgifts/" + token, shadowOf(wv).getLastLoadedUrl());
		// The cart link loads nothing new in this screen, so the last URL stays the gift page.
		client.shouldOverrideUrlLoading(wv, "http://m.shop.example/shoppingCar/shoppingCarListPage");
		assertEquals("https://m.shop.example/action/getgifts/" + token, shadowOf(wv).getLastLoadedUrl());

		// types=2 shows the share popup. Through the qzone target, the text ends in a shake link
		// carrying uid=test01.
		client.shouldOverrideUrlLoading(wv, "http://www.shop.example/types=2");
		assertTrue(Host.waitFor(() -> shadowOf(IApp.getInstance()).getLatestPopupWindow() != null
				&& shadowOf(IApp.getInstance()).getLatestPopupWindow().isShowing(), 10000));
		assertEquals("摇一摇赢好礼 http://www.shop.example/get_shake/?u_src_no=share&uid=test01",
				shareBy(R.id.btn_share_qzone));
	}
}
