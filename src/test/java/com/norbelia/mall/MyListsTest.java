/*
 * Checks the lists reached from the account tab against the stub server. Favourites are set on a
 * product page, moved to the cart and cancelled; the message centre lists messages and opens them
 * in a dialog; browsing history is listed newest first, opened, added to the cart and cleared;
 * coupons are activated by code. It reuses MyAddressTest's login, account-tab and screen-text
 * helpers, and each test starts from a reset server. Results are checked both on screen and in the
 * favourites, cart and coupons the server stores.
 */
package com.norbelia.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.norbelia.mall.ui.BrowseHistoryActivity;
import com.norbelia.mall.ui.GoodsInfoActivity;
import com.norbelia.mall.ui.Main;
import com.norbelia.mall.ui.MyCollectActivity;
import com.norbelia.mall.ui.MyMsgCenterActivity;
import com.norbelia.mall.ui.YouHuiJuanActivity;
import com.norbelia.mall.util.ActivityControler;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.MallServer;

/** The account tab's lists: favourites, messages, browsing history, coupons. */
@RunWith(RobolectricTestRunner.class)
public class MyListsTest {
	@Before
	public void server() {
		Host.startServer();
		MallServer.reset();
	}

	static String shown(android.app.Activity a) {
		return MyAddressTest.shown(a);
	}

	/** Opens a product page the way a list row does (productCode, isFlashProduct 1) and waits for it. */
	static GoodsInfoActivity product(android.app.Activity from, String code) {
		// The flag is set on the application object rather than in the bundle, so it must be set
		// before the page starts.
		IApp.getInstance().isFlashProduct = 1;
		Bundle bundle = new Bundle();
		bundle.putString("productCode", code);
		ActivityControler.startGoodsInfoActivity(from, bundle);
		// Waits up to 5 s for the page to start, then for a price sign in its text as proof the
		// product details have loaded.
		GoodsInfoActivity info = Host.launchNext(GoodsInfoActivity.class, 5000);
		assertNotNull(info);
		assertTrue(Host.waitFor(() -> shown(info).contains("￥"), 8000));
		return info;
	}

	/** The first row of a list, laid out. */
	static View row(ListView lv, int i) {
		// Waits until at least i+1 rows are laid out; after a timeout the returned row may be
		// null.
		Host.settle(() -> lv.getChildCount() > i, 5000);
		return lv.getChildAt(i);
	}

	@Test
	public void aFavouriteSetOnAProductShowsInTheListGoesToTheCartAndCancels() {
		MyAddressTest.login();
		Main main = MyAddressTest.mine();
		GoodsInfoActivity info = product(main, "P1003");
		info.findViewById(R.id.iv_goodsdetail_collect).performClick();
		assertTrue(Host.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()), 8000));
		// Favouriting needs a logged-in user, and the server keeps the code under test01.
		assertTrue(MallServer.favouritesOf("test01").contains("P1003"));
		info.finish();

		main.findViewById(R.id.tv_mytiantian_collect).performClick();
		MyCollectActivity collect = Host.launchNext(MyCollectActivity.class, 3000);
		assertNotNull(collect);
		assertTrue(Host.settle(() -> shown(collect).contains("海之蓝深海补水面膜 10片"), 8000));
		ListView lv = (ListView) collect.findViewById(R.id.lv_mycollect);
		View first = null;
		// Takes the first row that has a cart icon and skips any row without one.
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (lv.getChildAt(i).findViewById(R.id.iv_mycollect_item_addcart) != null) {
				first = lv.getChildAt(i);
				break;
			}
		}
		assertNotNull(first);

		first.findViewById(R.id.iv_mycollect_item_addcart).performClick();
		assertTrue(Host.waitFor(() -> "已加入购物车".equals(ShadowToast.getTextOfLatestToast()), 8000));
		assertTrue(MallServer.cartObject("test01").toString().contains("P1003"));

		first.findViewById(R.id.iv_mycollect_item_cancelcollect).performClick();
		// Cancelling removes the only favourite, so the list turns to its empty message and the
		// server's favourites are empty.
		assertTrue(Host.settle(() -> shown(collect).contains("暂无收藏"), 8000));
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
		assertTrue(MallServer.favouritesOf("test01").isEmpty());
	}

	@Test
	public void messagesListAndOpenWithTheirText() {
		MyAddressTest.login();
		MyAddressTest.mine().findViewById(R.id.tv_mytiantian_msg).performClick();
		MyMsgCenterActivity msg = Host.launchNext(MyMsgCenterActivity.class, 3000);
		assertNotNull(msg);
		assertTrue(Host.settle(() -> shown(msg).contains("系统维护通知"), 8000));
		assertTrue(shown(msg).contains("618大促预告"));
		ListView lv = (ListView) msg.findViewById(R.id.lv_msgcenter);
		int at = -1;
		// Searches the adapter rather than the laid-out rows. If no title matches, at stays -1; if
		// several match, the last one wins.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if ("618大促预告".equals(((com.norbelia.mall.bean.SiteNewsInfo) lv.getAdapter().getItem(i)).getTitle())) {
				at = i;
			}
		}
		// Clicking the row opens the message in an alert dialog with its title and text.
		lv.performItemClick(row(lv, at), at, at);
		assertTrue(Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 8000));
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("618大促预告", dialog.getTitle().toString());
		assertTrue(dialog.getMessage().toString().startsWith("6月18日全场满199减20"));
	}

	@Test
	public void historyListsViewedProductsNewestFirstOpensAddsToCartAndClears() {
		// There is no login here. The cart check below therefore uses the device id from
		// StrUtils.getUdid as the cart's owner.
		Main main = MyAddressTest.mine();
		// P1001 is viewed first and P1005 second, so P1005 must head the history.
		product(main, "P1001").finish();
		product(main, "P1005").finish();

		main.findViewById(R.id.tv_mytiantian_history).performClick();
		BrowseHistoryActivity history = Host.launchNext(BrowseHistoryActivity.class, 3000);
		assertNotNull(history);
		assertTrue(Host.settle(() -> shown(history).contains("雪颜水润洁面乳 120ml"), 8000));
		String text = shown(history);
		// The later-viewed product's name comes first in the screen text, which shows newest-first
		// order.
		assertTrue(text, text.indexOf("花语玫瑰保湿面霜 50g") < text.indexOf("雪颜水润洁面乳 120ml"));

		ListView lv = (ListView) history.findViewById(R.id.lv_browsehistory);
		lv.performItemClick(row(lv, 0), 0, 0);
		// The click only records the started intent and no page is built, so only the class and
		// the productCode are checked.
		Intent open = shadowOf(history).getNextStartedActivity();
		assertEquals(GoodsInfoActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("P1005", open.getExtras().getString("productCode"));

		row(lv, 0).findViewById(R.id.iv_search_result_item_addcart).performClick();
		assertTrue(Host.waitFor(() -> "已加入购物车".equals(ShadowToast.getTextOfLatestToast()), 8000));
		assertTrue(MallServer.cartObject(com.norbelia.mall.utils.StrUtils.getUdid(IApp.getInstance())).toString().contains("P1005"));

		// The header button clears the history once confirmed, and afterwards it is hidden because
		// nothing is left to clear.
		history.findViewById(R.id.ibtn_header_right).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Host.settle(() -> shown(history).contains("暂无浏览记录"), 8000));
		assertFalse(history.findViewById(R.id.ibtn_header_right).isShown());
	}

	@Test
	public void aCouponCodeActivatesOnceAndShowsInTheList() {
		MyAddressTest.login();
		MyAddressTest.mine().findViewById(R.id.tv_mytiantian_coupon).performClick();
		YouHuiJuanActivity coupons = Host.launchNext(YouHuiJuanActivity.class, 3000);
		assertNotNull(coupons);
		assertTrue(Host.settle(() -> shown(coupons).contains("暂无优惠券"), 8000));

		EditText code = (EditText) coupons.findViewById(R.id.et_active_coupen);
		code.setText("TT50001");
		coupons.findViewById(R.id.ib_active).performClick();
		assertTrue(Host.settle(() -> shown(coupons).contains("满399元可用"), 8000));
		// The toast, the ￥50 in the row and the emptied field all show that activation succeeded.
		assertEquals("激活成功，获得50元优惠券", ShadowToast.getTextOfLatestToast());
		assertTrue(shown(coupons).contains("￥50"));
		assertEquals("", code.getText().toString());
		assertEquals(1, MallServer.couponsOf("test01").size());

		code.setText("TT50001");
		coupons.findViewById(R.id.ib_active).performClick();
		assertTrue(Host.waitFor(() -> "您已激活过该优惠券".equals(ShadowToast.getTextOfLatestToast()), 8000));
		assertEquals(1, MallServer.couponsOf("test01").size());
	}

	@Test
	public void aWrongOrEmptyCouponCodeIsRefused() {
		MyAddressTest.login();
		YouHuiJuanActivity coupons = org.robolectric.Robolectric.buildActivity(YouHuiJuanActivity.class).setup().get();
		EditText code = (EditText) coupons.findViewById(R.id.et_active_coupen);
		coupons.findViewById(R.id.ib_active).performClick();
		assertEquals("请输入优惠券号码！", ShadowToast.getTextOfLatestToast());
		code.setText("TT99999");
		coupons.findViewById(R.id.ib_active).performClick();
		assertTrue(Host.waitFor(() -> "优惠券号码不正确".equals(ShadowToast.getTextOfLatestToast()), 8000));
		code.setText("TT10001");
		coupons.findViewById(R.id.ib_active).performClick();
		assertTrue(Host.waitFor(() -> "该优惠券已过期".equals(ShadowToast.getTextOfLatestToast()), 8000));
		assertTrue(MallServer.couponsOf("test01").isEmpty());
		assertEquals("TT10001", code.getText().toString());
	}
}
