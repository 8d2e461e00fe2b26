/*
 * Exercises the shake-to-draw screen by feeding accelerometer events through Robolectric's sensor
 * shadow and counting draws in MallServer's request log. opened prepares what the screen needs
 * before it is built, namely media info for its sound and an accelerometer, and returns once the
 * count left has loaded. The hand animation keeps posting frames, so waits go through until, which
 * advances the main looper 20 ms per poll. The tests cover the threshold, the count falling from 3
 * to 0 with a coupon on the last draw, a shake after a failed draw, pause and destroy, and a draw
 * refused when none are left.
 */
package com.norbelia.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.norbelia.mall.ui.YaoYiYaoActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import stubserver.MallServer;

/**
 * ui.YaoYiYaoActivity: shakes come through the accelerometer (the device's part: a sensor and the
 * sound's media info), the draw and the count left come from the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ShakeTest {
	/**
	 * A resting reading, with gravity only on z. Every shake puts a SWING between two of these.
	 */
	private static final float[] REST = { 0f, 0f, 9.8f };
	/**
	 * Large x and y readings set against REST. The 0.5 readings in the first test are the
	 * counterpart that must not draw.
	 */
	private static final float[] SWING = { 150f, 150f, 9.8f };

	@Before
	public void server() {
		Host.startServer();
		MallServer.reset();
	}

	private static SensorManager sensors() {
		return (SensorManager) IApp.getInstance().getSystemService(Context.SENSOR_SERVICE);
	}

	/** The shake screen as ActivityControler.startYaoYiYaoActivity opens it, once the rules are in. */
	private static YaoYiYaoActivity open() {
		return opened().get();
	}

	private static ActivityController<YaoYiYaoActivity> opened() {
		// Gives any data source the shadow player is handed media info 500 ms long, so the
		// screen's sound can be loaded.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
		// Registers an accelerometer before the activity is built, so the default accelerometer
		// lookup finds one.
		shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		ActivityController<YaoYiYaoActivity> c = Robolectric.buildActivity(YaoYiYaoActivity.class,
				new Intent(IApp.getInstance(), YaoYiYaoActivity.class)).setup();
		// A non-empty count means the server's answer has been shown. The wait lasts up to 10 s,
		// with the looper advancing.
		assertTrue("rules shown", until(() -> num(c.get()).length() > 0, 10000));
		return c;
	}

	/** The hand animation's threads still running. */
	private static long handThreads() {
		// Only live UpdateMonitor threads are counted. Tests compare the result with a baseline
		// taken before opening, not with zero.
		return Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t instanceof YaoYiYaoActivity.UpdateMonitor && t.isAlive()).count();
	}

	/**
	 * Host.waitFor, but letting the frame clock run: the hand animation restarts every 2 s and its
	 * frames hold the main looper's other messages (the server's answers) until their time comes.
	 */
	private static boolean until(java.util.function.BooleanSupplier cond, long ms) {
		return Host.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return cond.getAsBoolean();
		}, ms);
	}

	private static String num(YaoYiYaoActivity a) {
		return ((TextView) a.findViewById(R.id.tv_yaoyiyao_num)).getText().toString();
	}

	private static void sense(float[] v) {
		Sensor s = sensors().getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// The values are cloned so the event never shares the REST or SWING array.
		shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(s).setValues(v.clone()).build());
		try {
			Thread.sleep(100); // the listener reads at most every 70 ms
		} catch (InterruptedException e) {
			// Restores the interrupt flag rather than dropping it.
			Thread.currentThread().interrupt();
		}
	}

	/** The phone held still, swung and brought back. */
	private static void shake() {
		sense(REST);
		sense(SWING);
		sense(REST);
	}

	/**
	 * Counts logged requests whose path ends in /getYYYAction, which is one per draw sent to the
	 * server.
	 */
	private static int draws() {
		int n = 0;
		for (String r : MallServer.requestLog()) {
			if (r.endsWith("/getYYYAction")) {
				n++;
			}
		}
		return n;
	}

	private static Dialog result(String message) {
		// Waits up to 10 s for a showing dialog with this message. The wait's result is ignored,
		// so if it timed out, the assertion below fails and shows both texts.
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& message.equals(text(ShadowDialog.getLatestDialog(), R.id.tv_getyyyActionMessage)), 10000);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(message, text(d, R.id.tv_getyyyActionMessage));
		return d;
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void aShakePastTheThresholdDrawsAndShowsTheResultAndTheCountLeft() throws Exception {
		WebPagesTest.login("test01");
		int coupons = MallServer.couponsOf("test01").size();
		YaoYiYaoActivity a = open();
		// test01's count left starts at 3 after a reset.
		assertEquals("3", num(a));
		a.findViewById(R.id.iv_yaoyiyao_shuoming).performClick();
		// The rules dialog is opened, checked and closed through its off button before any shake.
		assertTrue(text(ShadowDialog.getLatestDialog(), R.id.yyy_huodongshuoming).startsWith("每位用户每天有3次摇奖机会\n\n"));
		ShadowDialog.getLatestDialog().findViewById(R.id.iv_yyy_shuoming_off).performClick();

		// a small movement is no shake
		sense(REST);
		// Going from rest to 0.5 stays under the threshold, and after 300 ms of looper time no
		// draw has been sent.
		sense(new float[] { 0.5f, 0.5f, 9.8f });
		until(() -> false, 300);
		assertEquals(0, draws());

		shake();
		// Each full shake sends one draw and lowers the count. The first two show the same
		// cry-face message, and the third adds one coupon for test01.
		Dialog d = result("很遗憾，没有摇中，再试一次吧");
		assertEquals("2", num(a));
		assertEquals(View.VISIBLE, d.findViewById(R.id.iv_yaoyiyao_cry).getVisibility());
		assertEquals(1, draws());
		// The result dialog is closed before the next shake, so result waits for the next dialog
		// rather than finding this one.
		d.findViewById(R.id.iv_yaoyiyao_off).performClick();
		shake();
		result("很遗憾，没有摇中，再试一次吧").findViewById(R.id.iv_yaoyiyao_off).performClick();
		shake();
		d = result("恭喜您摇中8元优惠券");
		assertEquals("0", num(a));
		assertEquals(View.VISIBLE, d.findViewById(R.id.iv_yaoyiyao_happy).getVisibility());
		assertEquals(View.VISIBLE, d.findViewById(R.id.tv_gongxi).getVisibility());
		assertEquals(coupons + 1, MallServer.couponsOf("test01").size());
		assertEquals(3, draws());
	}

	@Test
	public void aFailedDrawLetsTheNextShakeDraw() throws Exception {
		WebPagesTest.login("test01");
		YaoYiYaoActivity a = open();
		// While the server fails, the button draws without a shake. The wait confirms the request
		// went out, and 300 ms lets its failure be handled.
		MallServer.setFailing(true);
		a.findViewById(R.id.iv_yyy_btn).performClick();
		assertTrue(until(() -> draws() == 1, 10000));
		until(() -> false, 300);
		MallServer.setFailing(false);
		// The next shake still draws, which makes two draws in all.
		shake();
		result("很遗憾，没有摇中，再试一次吧");
		assertEquals(2, draws());
	}

	@Test
	public void aShakeInTheBackgroundDrawsNothingAndTheClosedScreenStopsItsHand() throws Exception {
		WebPagesTest.login("test01");
		// The baseline is taken before opening, so the check holds whatever hand threads are
		// already running.
		long hands = handThreads();
		ActivityController<YaoYiYaoActivity> c = opened();
		assertEquals(hands + 1, handThreads());
		// While paused, a shake sends no draw; after resume, the same shake does.
		c.pause();
		shake();
		until(() -> false, 300);
		assertEquals(0, draws());
		c.resume();
		shake();
		result("很遗憾，没有摇中，再试一次吧");
		// Destroying the screen must end its hand thread within 5 s, bringing the count back to
		// the baseline.
		c.pause().stop().destroy();
		assertTrue(Host.waitFor(() -> handThreads() == hands, 5000));
	}

	@Test
	public void noShakesLeftIsRefusedAndTheScreenShares() throws Exception {
		String token = WebPagesTest.login("test02");
		// Three draws posted straight to the server use up test02's count before the screen opens,
		// so it shows 0.
		for (int i = 0; i < 3; i++) {
			Host.post("getYYYAction", "token", token, "sitetype", "2");
		}
		int coupons = MallServer.couponsOf("test02").size();
		YaoYiYaoActivity a = open();
		assertEquals("0", num(a));

		shake();
		// A draw with none left is refused. The count stays 0, the cry face shows, tv_gongxi is
		// not shown and no coupon is added.
		Dialog d = result("今天的摇奖次数已用完，明天再来吧");
		assertEquals("0", num(a));
		assertEquals(View.VISIBLE, d.findViewById(R.id.iv_yaoyiyao_cry).getVisibility());
		assertFalse(d.findViewById(R.id.tv_gongxi).isShown());
		assertEquals(coupons, MallServer.couponsOf("test02").size());
		d.findViewById(R.id.iv_yaoyiyao_off).performClick();

		// The share button opens the share popup, and shareBy clicks the weixin target and returns
		// the text passed on.
		a.findViewById(R.id.iv_yaoyiyao_share).performClick();
		assertEquals("我在天天网玩摇一摇，好礼摇不停，快来一起摇吧！ http://img.shop.example/wap-img/dload_icon.jpg",
				WebPagesTest.shareBy(R.id.btn_share_weixin));
	}
}
