/*
 * Drives the order-payment flow under Robolectric against the local MallServer. Each test builds
 * Main, creates an unpaid order through OrderSteps, opens it and taps the pay button. It then
 * picks a method in the latest popup through choose and waits with Host.launchNext for the screen
 * that follows. AlipayPay, WXPay and Tenpay keep a static paid flag that a test may set, so @After
 * clears all three and @Before resets the server. Together they keep each test independent of the
 * order in which tests run.
 */
package com.norbelia.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.AlipayPay;
import com.norbelia.mall.ui.Main;
import com.norbelia.mall.ui.OrderInfoActivity;
import com.norbelia.mall.ui.PayFailActivity;
import com.norbelia.mall.ui.PaySuccessActivity;
import com.norbelia.mall.ui.QQPayResultActivity;
import com.tenpay.paybyqq.Tenpay;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.MallServer;

/** Paying an order: the payment choice, the Alipay/WeChat/QQ stand-ins, PayFail and PaySuccess (issue 9, jobs 2 and 3). */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
	/**
	 * Host.startServer runs before MallServer.reset so the server is up when its data is put back
	 * to the reset state every test starts from.
	 */
	@Before
	public void server() {
		Host.startServer();
		MallServer.reset();
	}

	/**
	 * The paid flags are static, so a setPaid(true) in one test would otherwise still hold in the
	 * next one.
	 */
	@After
	public void unpaid() {
		AlipayPay.setPaid(false);
		WXPay.setPaid(false);
		Tenpay.setPaid(false);
	}

	/**
	 * Takes the popup most recently shown on the application, fails if none is showing, and clicks
	 * the given button inside it; it must follow the pay tap directly, before another popup can
	 * become the latest.
	 */
	private static void choose(int button) {
		PopupWindow pop = shadowOf(IApp.getInstance()).getLatestPopupWindow();
		assertTrue("payment choice shown", pop != null && pop.isShowing());
		pop.getContentView().findViewById(button).performClick();
	}

	/**
	 * Registers a package named Tenpay.MOBILE_QQ_PACKAGE with the shadow package manager so the
	 * app finds Mobile QQ installed; without it the QQ choice ends in the toast checked in
	 * withoutMobileQQTheUserIsTold.
	 */
	private static void installMobileQQ() {
		PackageInfo qq = new PackageInfo();
		qq.packageName = Tenpay.MOBILE_QQ_PACKAGE;
		qq.versionName = "6.5.0";
		shadowOf(IApp.getInstance().getPackageManager()).installPackage(qq);
	}

	@Test
	public void payingWithEachMethodEndsOnPayFailWhileUnpaid() {
		Robolectric.buildActivity(Main.class).setup();
		String no = OrderSteps.unpaidOrder("P1001");
		// The controller is kept, not only the activity, because the QQ branch must pause and
		// resume this order screen to make it act on the stored QQ result.
		ActivityController<OrderInfoActivity> ic = OrderSteps.detailsFromList(no);
		OrderInfoActivity info = ic.get();

		// The same order screen serves all three methods; each tap on the pay button opens the
		// choice popup again.
		info.findViewById(R.id.tv_order_topay).performClick();
		choose(R.id.button_choicePayment_alipay);
		PayFailActivity fail = Host.launchNext(PayFailActivity.class, 5000);
		assertNotNull("Alipay unpaid", fail);
		assertEquals("支付失败", fail.txt_title.getText().toString());

		info.findViewById(R.id.tv_order_topay).performClick();
		choose(R.id.button_choicePayment_weixin);
		assertNotNull("WeChat unpaid", Host.launchNext(PayFailActivity.class, 5000));

		// QQ is installed only here, after the Alipay and WeChat attempts, so those two paths run
		// without it.
		installMobileQQ();
		info.findViewById(R.id.tv_order_topay).performClick();
		choose(R.id.button_choicePayment_qq);
		// Mobile QQ answers through the app's callback URI
		Intent[] answer = new Intent[1];
		// A one-slot array lets the lambda keep the intent it finds; each poll takes the next
		// started activity and keeps it only if its action is ACTION_VIEW, so other starts on the
		// way are skipped.
		assertTrue("QQ wallet answered", Host.waitFor(() -> {
			Intent i = shadowOf(IApp.getInstance()).getNextStartedActivity();
			if (i != null && Intent.ACTION_VIEW.equals(i.getAction())) {
				answer[0] = i;
			}
			return answer[0] != null;
		}, 5000));
		// the manifest's intent filter takes the callback URI to QQPayResultActivity
		ResolveInfo to = IApp.getInstance().getPackageManager().resolveActivity(answer[0], 0);
		assertEquals(QQPayResultActivity.class.getName(), to.activityInfo.name);
		// Starting QQPayResultActivity with that same intent plays the system's delivery of the
		// callback; the activity is expected to store the result on IApp and finish at once.
		QQPayResultActivity back = Robolectric.buildActivity(QQPayResultActivity.class, answer[0]).setup().get();
		assertTrue(back.isFinishing());
		assertEquals("1", IApp.getInstance().getQQPayResult());
		// Pausing and resuming the order screen is what makes it read the stored QQ result and
		// open PayFail.
		ic.pause().resume();
		assertNotNull("QQ unpaid", Host.launchNext(PayFailActivity.class, 5000));
		// OrderStats is still 1 after all three attempts, so no failed payment changed the order
		// on the server.
		assertEquals(1, ((Number) OrderSteps.order(no).get("OrderStats")).intValue());
	}

	@Test
	public void withoutMobileQQTheUserIsTold() {
		Robolectric.buildActivity(Main.class).setup();
		String no = OrderSteps.unpaidOrder("P1001");
		OrderInfoActivity info = OrderSteps.openFromList(no);
		info.findViewById(R.id.tv_order_topay).performClick();
		choose(R.id.button_choicePayment_qq);
		// waitFor rereads the latest toast on each poll until it equals the exact message or 5000
		// ms pass.
		assertTrue(Host.waitFor(() -> "很抱歉，当前手机未安装QQ或版本不支持。".equals(ShadowToast.getTextOfLatestToast()), 5000));
	}

	@Test
	public void aPaidAnswerReachesPaySuccessWhichOpensTheOrder() {
		Robolectric.buildActivity(Main.class).setup();
		String no = OrderSteps.unpaidOrder("P1001");
		OrderInfoActivity info = OrderSteps.openFromList(no);
		// Both sides are set before paying: the Alipay answer reports paid and the server already
		// holds the order as paid, which the success screen then loads.
		AlipayPay.setPaid(true);
		MallServer.markPaid(no); // the payment service's notice to the shop
		info.findViewById(R.id.tv_order_topay).performClick();
		choose(R.id.button_choicePayment_alipay);
		PaySuccessActivity ok = Host.launchNext(PaySuccessActivity.class, 5000);
		assertNotNull(ok);
		assertEquals("订单编号：" + no,
				((TextView) ok.findViewById(R.id.text_payResult_orderNumber)).getText().toString());
		// after loading the order it asks for the order gift
		assertTrue(Host.waitFor(() -> {
			// The gift request is taken as done once any coupon of OrderSteps.USER has a CardNum
			// starting with "OD".
			for (Map<String, Object> c : MallServer.couponsOf(OrderSteps.USER)) {
				if (String.valueOf(c.get("CardNum")).startsWith("OD")) {
					return true;
				}
			}
			return false;
		}, 5000));
		ok.findViewById(R.id.button_payResult_intoOrderInfo).performClick();
		OrderInfoActivity again = Host.launchNext(OrderInfoActivity.class, 5000);
		TextView num = (TextView) again.findViewById(R.id.tv_order_ordernum);
		assertTrue(Host.waitFor(() -> no.equals(num.getText().toString()), 5000));
		// The ll_order_daifahuo section is visible only because the server now holds the order as
		// paid.
		assertEquals(View.VISIBLE, again.findViewById(R.id.ll_order_daifahuo).getVisibility());
	}

	@Test
	public void payFailSwitchesToCashOnDeliveryAndCommitsThePaySwitches() {
		Robolectric.buildActivity(Main.class).setup();
		String no = OrderSteps.unpaidOrder("P1001");
		// PayFail is started directly with an Order bean under the "order" extra; only its order
		// number is set.
		Bundle bundle = new Bundle();
		bundle.putSerializable("order", (java.io.Serializable) orderBean(no));
		PayFailActivity fail = Robolectric.buildActivity(PayFailActivity.class,
				new Intent(IApp.getInstance(), PayFailActivity.class).putExtras(bundle)).setup().get();
		SharedPreferences sw = IApp.getInstance().getSharedPreferences("SystemSwitch", Context.MODE_PRIVATE);
		// PayFail loads the pay switches into the "SystemSwitch" preferences; waiting for
		// paySwitchIsOpen2 to read "1" makes sure that load finished before a method is picked.
		assertTrue(Host.waitFor(() -> "1".equals(sw.getString("paySwitchIsOpen2", "")), 5000));
		// Picks the method that the server then records as "货到付款", with OrderStats 2 instead of
		// the unpaid 1.
		fail.findViewById(R.id.pay_huodao_fail).performClick();
		fail.findViewById(R.id.button_payResult_payatonce).performClick();
		PaySuccessActivity ok = Host.launchNext(PaySuccessActivity.class, 5000);
		assertNotNull(ok);
		assertTrue(fail.isFinishing());
		Map<String, Object> o = OrderSteps.order(no);
		assertEquals("货到付款", o.get("PayTypeName"));
		assertEquals(2, ((Number) o.get("OrderStats")).intValue());
	}

	@Test
	public void alipayClosedByTheServerIsRefusedOnPayFail() {
		Robolectric.buildActivity(Main.class).setup();
		String no = OrderSteps.unpaidOrder("P1001");
		// paySwitchIsOpen0, the Alipay switch, is set to "0" before PayFail opens; commit() writes
		// at once, so the activity reads the closed switch.
		IApp.getInstance().getSharedPreferences("SystemSwitch", Context.MODE_PRIVATE).edit()
				.putString("paySwitchIsOpen0", "0").commit();
		Bundle bundle = new Bundle();
		bundle.putSerializable("order", (java.io.Serializable) orderBean(no));
		PayFailActivity fail = Robolectric.buildActivity(PayFailActivity.class,
				new Intent(IApp.getInstance(), PayFailActivity.class).putExtras(bundle)).setup().get();
		// Drains the queue of started activities so the final null check sees only what the Alipay
		// tap would start.
		while (shadowOf(IApp.getInstance()).getNextStartedActivity() != null) {
			// what was started before
		}
		fail.findViewById(R.id.pay_alipay_fail).performClick();
		fail.findViewById(R.id.button_payResult_payatonce).performClick();
		assertEquals("支付宝维护中，请使用其他支付方式", ShadowToast.getTextOfLatestToast());
		// Nothing was started: the refusal toast is the only effect of the tap.
		assertTrue(shadowOf(IApp.getInstance()).getNextStartedActivity() == null);
	}

	/**
	 * Only the order number is set; every other field of the bean keeps its default.
	 */
	private static com.norbelia.mall.bean.Order orderBean(String no) {
		com.norbelia.mall.bean.Order o = new com.norbelia.mall.bean.Order();
		o.setOrderNo(no);
		return o;
	}
}
