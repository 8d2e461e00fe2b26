/*
 * Exercises the order list and the order details screen against the stub server. OrderSteps makes
 * orders through the app's own cart and checkout requests, and MallServer then marks them paid,
 * shipped or completed. The tests check which orders each list tab shows and which action bar each
 * row and details page offers for the order's state. They also cover cancelling, both accepted and
 * refused after a shipment in the meantime, buying again into the cart, and the tracking and
 * package screens. When a screen is started for a result, the test builds it from the recorded
 * intent and hands the result back to the list itself.
 */
package com.norbelia.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norbelia.mall.manager.HttpManager;
import com.norbelia.mall.ui.JieSuanActivity;
import com.norbelia.mall.ui.LogisticsActivity;
import com.norbelia.mall.ui.LogisticsInfoActivity;
import com.norbelia.mall.ui.Main;
import com.norbelia.mall.ui.MyOrderListActivity;
import com.norbelia.mall.ui.OrderInfoActivity;
import com.norbelia.mall.ui.SuccessActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.MallServer;

/** The order list and the order's details (issue 9, jobs 1 and 2). */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
	@Before
	public void server() {
		Host.startServer();
		MallServer.reset();
	}

	private static boolean rowsShown(ListView lv) {
		// True once the adapter holds more than its header and footer views, that is, at least one
		// order row.
		return lv.getAdapter() != null && lv.getAdapter().getCount() > lv.getHeaderViewsCount() + lv.getFooterViewsCount();
	}

	@Test
	public void orderSubmittedThroughTheCartShowsInTheListAndItsDetails() {
		// Main is built before logging in so that its cart tab can check out the filled cart as a
		// user would.
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		OrderSteps.login();
		OrderSteps.fillCart("P1001");
		main.findViewById(R.id.tab_cart).performClick();
		View topay = main.findViewById(R.id.iv_cart_topay);
		// A 1.5 s pause, using a condition that is never true, gives the cart tab time to load its
		// lines before to-pay is clicked.
		Host.waitFor(() -> false, 1500);
		topay.performClick();
		JieSuanActivity js = Host.launchNext(JieSuanActivity.class, 5000);
		assertNotNull("checkout opened", js);
		Host.waitFor(() -> js.baseObjects != null, 5000);
		js.findViewById(R.id.btn_jiesuan_submit).performClick();
		SuccessActivity ok = Host.launchNext(SuccessActivity.class, 5000);
		assertNotNull("submitted", ok);
		// The newest order is first in the server's list, as OrderSteps.submit also assumes.
		String no = (String) MallServer.orders(OrderSteps.USER).get(0).get("OrderNo");

		main.findViewById(R.id.tab_mine).performClick();
		// The 待付款 entry of the account tab opens the order list.
		main.findViewById(R.id.tv_mytiantian_daifukuan).performClick();
		MyOrderListActivity list = Host.launchNext(MyOrderListActivity.class, 5000);
		ListView lv = (ListView) list.findViewById(R.id.lv_myorder);
		assertTrue(Host.waitFor(() -> rowsShown(lv), 5000));
		assertTrue(Host.texts(lv), Host.texts(lv).contains(no));
		// The first order row sits right after any header views, so its position equals the header
		// count.
		int pos = lv.getHeaderViewsCount();
		lv.performItemClick(lv.getChildAt(pos), pos, pos);
		OrderInfoActivity info = Host.launchNext(OrderInfoActivity.class, 5000);
		TextView num = (TextView) info.findViewById(R.id.tv_order_ordernum);
		assertTrue(Host.waitFor(() -> no.equals(num.getText().toString()), 5000));
		// The unpaid order's details show the daifukuan bar along with its product.
		assertEquals(View.VISIBLE, info.findViewById(R.id.ll_order_daifukuan).getVisibility());
		assertTrue(Host.texts(info.findViewById(R.id.lv_order_goods)).contains("雪颜水润洁面乳"));

		// under 待发货 it is not listed
		list.findViewById(R.id.rb_myorder_daifahuo).performClick();
		// After switching to 待发货 the list reloads, and the unpaid order must drop out.
		assertTrue(Host.waitFor(() -> !Host.texts(lv).contains(no), 5000));
	}

	/** What the list's row of the order shows. */
	private static String row(ListView lv, String no) {
		// Looks only at laid-out rows and returns an empty string when none shows the order
		// number.
		for (int i = 0; i < lv.getChildCount(); i++) {
			String texts = Host.texts(lv.getChildAt(i));
			if (texts.contains(no)) {
				return texts;
			}
		}
		return "";
	}

	@Test
	public void underAllEachRowShowsTheBarOfItsOwnOrder() {
		String done = OrderSteps.unpaidOrder("P1003");
		// The first order goes through paid, shipped and completed on the server before the second
		// is submitted.
		MallServer.markPaid(done);
		MallServer.shipOrder(done);
		MallServer.completeOrder(done);
		OrderSteps.fillCart("P1001");
		String unpaid = OrderSteps.submit();
		Bundle bundle = new Bundle();
		bundle.putInt("state", 0);
		MyOrderListActivity list = Robolectric.buildActivity(MyOrderListActivity.class,
				new Intent(IApp.getInstance(), MyOrderListActivity.class).putExtras(bundle)).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.lv_myorder);
		// The check runs on the first load and again after switching to 已完成 and back to 全部, so a
		// reload must give the same bars.
		for (int round = 0; round < 2; round++) {
			assertTrue(Host.waitFor(() -> row(lv, done).length() > 0 && row(lv, unpaid).length() > 0, 5000));
			assertTrue(row(lv, done), row(lv, done).contains("再次购买") && !row(lv, done).contains("去付款"));
			assertTrue(row(lv, unpaid), row(lv, unpaid).contains("去付款") && !row(lv, unpaid).contains("再次购买"));
			// rows shown under 已完成 first, then 全部 again
			list.findViewById(R.id.rb_myorder_over).performClick();
			// Only the completed order stays under 已完成, so the unpaid one vanishing shows the
			// filter has applied.
			assertTrue(Host.waitFor(() -> row(lv, unpaid).isEmpty(), 5000));
			list.findViewById(R.id.rb_myorder_all).performClick();
		}
	}

	@Test
	public void cancellingInTheDetailsCancelsTheOrderAndTheListReloads() {
		String no = OrderSteps.unpaidOrder("P1001");
		Bundle bundle = new Bundle();
		// The list opens with state 1 and must show the new unpaid order.
		bundle.putInt("state", 1);
		ActivityController<MyOrderListActivity> lc = Robolectric.buildActivity(MyOrderListActivity.class,
				new Intent(IApp.getInstance(), MyOrderListActivity.class).putExtras(bundle)).setup();
		ListView lv = (ListView) lc.get().findViewById(R.id.lv_myorder);
		assertTrue(Host.waitFor(() -> Host.texts(lv).contains(no), 5000));
		int pos = lv.getHeaderViewsCount();
		lv.performItemClick(lv.getChildAt(pos), pos, pos);
		// The details are started for a result, so they are built by hand from the intent the list
		// recorded.
		Intent opened = shadowOf(lc.get()).getNextStartedActivityForResult().intent;
		OrderInfoActivity info = Robolectric.buildActivity(OrderInfoActivity.class, opened).setup().get();
		TextView num = (TextView) info.findViewById(R.id.tv_order_ordernum);
		assertTrue(Host.waitFor(() -> no.equals(num.getText().toString()), 5000));

		info.findViewById(R.id.tv_myorder_cancelorder).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Host.waitFor(info::isFinishing, 5000));
		assertEquals("订单取消成功", ShadowToast.getTextOfLatestToast());
		// After the cancel, the stored OrderStats is 7 and the details hand RESULT_OK back for the
		// list.
		assertEquals(7, ((Number) OrderSteps.order(no).get("OrderStats")).intValue());
		assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
		// the list takes the result and reloads: no order to pay any more
		shadowOf(lc.get()).receiveResult(opened, Activity.RESULT_OK, null);
		// The list was built on its own, so the result is passed to it directly; it must then
		// reload without the order.
		assertTrue(Host.waitFor(() -> !Host.texts(lv).contains(no), 5000));
	}

	@Test
	public void cancellingAnOrderShippedMeanwhileShowsTheServersMessage() {
		String no = OrderSteps.unpaidOrder("P1001");
		OrderInfoActivity info = OrderSteps.openFromList(no);
		MallServer.markPaid(no);
		MallServer.shipOrder(no);
		info.findViewById(R.id.tv_myorder_cancelorder).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null
				&& ShadowToast.getTextOfLatestToast().contains("不能取消"), 5000));
		assertTrue(!info.isFinishing());
		assertEquals(5, ((Number) OrderSteps.order(no).get("OrderStats")).intValue());
	}

	@Test
	public void buyAgainPutsEveryProductOfTheOrderBackInTheCart() {
		String no = OrderSteps.unpaidOrder("P1001", "P1003");
		MallServer.markPaid(no);
		MallServer.shipOrder(no);
		MallServer.completeOrder(no);
		// Checkout emptied the cart, so every line found afterwards came from buy again.
		assertEquals(0, MallServer.cartLines(OrderSteps.USER).size());
		OrderInfoActivity info = OrderSteps.openFromList(no);
		assertEquals(View.VISIBLE, info.findViewById(R.id.ll_order_yiwancheng).getVisibility());
		info.findViewById(R.id.tv_order_buyagain).performClick();
		assertTrue(Host.waitFor(() -> "已加入购物车".equals(ShadowToast.getTextOfLatestToast()), 5000));
		List<String> skus = new ArrayList<String>();
		for (Map<String, Object> line : MallServer.cartLines(OrderSteps.USER)) {
			skus.add((String) line.get("skuid"));
		}
		assertTrue(skus.toString(), skus.contains("P1001") && skus.contains("P1003"));

		// a refused add (the cart's line would pass 40) ends the chain: its progress closes
		OrderSteps.post(HttpManager.ShoppingCartOther_addSku, HttpManager.ShoppingCartOther_addSku("P1001", 39, 1, 0));
		// After 39 more P1001 have been added directly, buy again's add of P1001 is refused at the
		// 40-per-product limit. The refusal toast must show, and the progress dialog must be
		// closed.
		info.findViewById(R.id.tv_order_buyagain).performClick();
		assertTrue(Host.waitFor(() -> "单件商品最多购买40件".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void trackingShowsTheStepsThenThePackagesWaybill() {
		String no = OrderSteps.unpaidOrder("P1001");
		MallServer.markPaid(no);
		MallServer.shipOrder(no);
		Bundle bundle = new Bundle();
		// The list opens with state 3 and must show the shipped order.
		bundle.putInt("state", 3);
		MyOrderListActivity list = Robolectric.buildActivity(MyOrderListActivity.class,
				new Intent(IApp.getInstance(), MyOrderListActivity.class).putExtras(bundle)).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.lv_myorder);
		assertTrue(Host.waitFor(() -> Host.texts(lv).contains(no), 5000));
		// The trace link in the first order row opens the shipment's list of steps.
		lv.getChildAt(lv.getHeaderViewsCount()).findViewById(R.id.tv_myorder_ordertrace).performClick();
		LogisticsInfoActivity trace = Host.launchNext(LogisticsInfoActivity.class, 5000);
		TextView code = (TextView) trace.findViewById(R.id.tv_logisticsinfo_yundannum);
		// A filled waybill number shows that the trace data has loaded.
		assertTrue(Host.waitFor(() -> code.getText().length() > 0, 5000));
		String waybill = code.getText().toString();
		String steps = Host.texts(trace.findViewById(R.id.lv_logisticsinfo_logistics));
		assertTrue(steps, steps.contains("您提交了订单"));

		// The package icon opens the package screen, which must show the same waybill and express
		// company as the trace.
		trace.findViewById(R.id.iv_logisticsinfo_baoguogenzong).performClick();
		LogisticsActivity pkg = Host.launchNext(LogisticsActivity.class, 5000);
		assertEquals("包裹跟踪", pkg.txt_title.getText().toString());
		TextView num = (TextView) pkg.findViewById(R.id.tv_order_yundannum);
		assertTrue(Host.waitFor(() -> waybill.equals(num.getText().toString()), 5000));
		assertEquals(((TextView) trace.findViewById(R.id.tv_logisticsinfo_expressname)).getText().toString(),
				((TextView) pkg.findViewById(R.id.tv_order_expressname)).getText().toString());
	}
}
