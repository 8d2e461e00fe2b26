/*
 * Robolectric tests that drive the registration screens against the stub MallServer and move the
 * clock forward: one checks that the sixty-second wait between SMS codes holds even on a freshly
 * opened screen, the other that a wrong code is refused and a right one stops working after five
 * minutes.
 */
package com.norbelia.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.norbelia.mall.ui.LoginActivity;
import com.norbelia.mall.ui.RegisterActivity;
import com.norbelia.mall.ui.RegisterPhoneActivity;
import com.norbelia.mall.ui.UserRegisterPhoneActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.MallServer;

/**
 * Issue 8: the SMS code's times. The screens read System.currentTimeMillis(); with their package
 * instrumented that is Robolectric's clock, which idleFor moves on without waiting.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = { "com.norbelia.mall.ui" })
public class AccountClockTest {
	@Before
	public void server() {
		Host.startServer();
		MallServer.reset();
	}

	// Runs after each test, so countdowns listed in AccountTest.counting are stopped before the
	// next test starts.
	@After
	public void stopCountdowns() {
		AccountTest.stopCountdowns(AccountTest.counting);
	}

	// Runs the main-looper tasks due within d and advances the clock by d, taking no real time.
	private static void idleFor(Duration d) {
		shadowOf(Looper.getMainLooper()).idleFor(d);
	}

	@Test
	public void aNewCodeWaitsSixtySecondsEvenOnANewScreen() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_login_registerphone).performClick();
		final UserRegisterPhoneActivity first = Host.launchNext(UserRegisterPhoneActivity.class, 2000);
		AccountTest.type(first, R.id.et_register_phone, "13900000006");
		final TextView getcode = (TextView) first.findViewById(R.id.et_register_getcode);
		AccountTest.getCode(first);
		// Polls for up to 10000 ms until the server holds a code for the number and the button
		// shows its countdown.
		Host.waitFor(() -> MallServer.smsCode("13900000006") != null && getcode.getText().toString().endsWith("秒后重新获取"), 10000);
		// 5[0-9] accepts 50 to 59 seconds left, so at most ten seconds have passed since the code
		// was sent.
		assertTrue(getcode.getText() + " / " + MallServer.smsCode("13900000006"),
				getcode.getText().toString().matches("5[0-9]秒后重新获取") && MallServer.smsCode("13900000006") != null);
		assertFalse(getcode.isClickable());
		String sent = MallServer.smsCode("13900000006");
		// The header back button finishes the first screen; a second screen then opens fresh for
		// the same number.
		first.findViewById(R.id.ibtn_header_left).performClick();
		assertTrue(first.isFinishing());

		login.findViewById(R.id.tv_login_registerphone).performClick();
		UserRegisterPhoneActivity second = Host.launchNext(UserRegisterPhoneActivity.class, 2000);
		AccountTest.type(second, R.id.et_register_phone, "13900000006");
		AccountTest.getCode(second);
		// The new screen still reports the full 60 seconds, so the wait does not belong to a
		// single screen.
		assertEquals("获取验证码时间过短，请再等60秒后尝试", ShadowToast.getTextOfLatestToast());
		idleFor(Duration.ofSeconds(30));
		AccountTest.getCode(second);
		// 60 - 30 = 30 seconds remain, and the server still holds the first code.
		assertEquals("获取验证码时间过短，请再等30秒后尝试", ShadowToast.getTextOfLatestToast());
		assertEquals(sent, MallServer.smsCode("13900000006"));
		// 30 + 31 = 61 seconds is past the wait, so this request sends a new code.
		idleFor(Duration.ofSeconds(31));
		AccountTest.getCode(second);
		assertTrue(Host.waitFor(() -> !sent.equals(MallServer.smsCode("13900000006")), 10000));
	}

	@Test
	public void theSmsCodeMustMatchAndLastsFiveMinutes() {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		AccountTest.type(reg, R.id.et_register_name, "xiaohong");
		AccountTest.type(reg, R.id.et_register_pwd, "abc123");
		AccountTest.type(reg, R.id.et_register_ppwd, "abc123");
		reg.findViewById(R.id.btn_register_ok).performClick();
		final RegisterPhoneActivity phone = Host.launchNext(RegisterPhoneActivity.class, 2000);
		AccountTest.type(phone, R.id.et_register_phone, "13900000007");
		AccountTest.getCode(phone);
		assertTrue(Host.waitFor(() -> AccountTest.codeStored(phone, "13900000007"), 10000));
		String code = MallServer.smsCode("13900000007");
		// Picks a six-digit code that differs from the real one, whatever the server chose.
		AccountTest.type(phone, R.id.et_register_code, code.equals("000000") ? "000001" : "000000");
		phone.findViewById(R.id.et_register_login).performClick();
		assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());
		AccountTest.type(phone, R.id.et_register_code, code);
		// Five minutes and one second later the right code is refused as expired.
		idleFor(Duration.ofMinutes(5).plusSeconds(1));
		phone.findViewById(R.id.et_register_login).performClick();
		assertEquals("验证码已失效", ShadowToast.getTextOfLatestToast());
		// Lets 300 ms pass so a request the click might have started can reach the server before
		// the checks.
		Host.waitFor(() -> false, 300);
		assertFalse(MallServer.hasUser("xiaohong"));
		assertFalse(phone.isFinishing());
	}
}
