/*
 * Drives the login, registration, phone-binding and account-tab screens the way a person taps
 * them, under Robolectric, with Host starting MallServer and MallServer.reset called before each
 * test. Each test walks a chain of screens: it clicks a view, takes the activity that click starts
 * from Host.launchNext, types into its EditTexts with type, and polls with Host.waitFor wherever
 * the result depends on a server reply, since those replies arrive off the main thread. Outcomes
 * are checked three ways: toasts, the token and user id IApp holds, and what MallServer recorded.
 * Each screen whose code button is pressed through getCode is kept in counting, so the @After hook
 * can cancel its Timer.
 */
package com.norbelia.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.norbelia.mall.fragment.CartFragment;
import com.norbelia.mall.fragment.MyTianTianFragment;
import com.norbelia.mall.ui.BindPhoneActivity;
import com.norbelia.mall.ui.GetPwdActivity;
import com.norbelia.mall.ui.LoginActivity;
import com.norbelia.mall.ui.Main;
import com.norbelia.mall.ui.MyCollectActivity;
import com.norbelia.mall.ui.MyOrderListActivity;
import com.norbelia.mall.ui.RegisterActivity;
import com.norbelia.mall.ui.RegisterPhoneActivity;
import com.norbelia.mall.ui.ServiceTermActivity;
import com.norbelia.mall.ui.UserRegisterActivity;
import com.norbelia.mall.ui.UserRegisterPhoneActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import stubserver.MallServer;

/** Issue 8: login, the two registration flows and the account tab, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Host.startServer runs before MallServer.reset, so the reset acts on a running server. The
	 * tests then rely on test01 and test02 logging in with password 123456.
	 */
	@Before
	public void server() {
		Host.startServer();
		MallServer.reset();
	}

	/**
	 * Runs after every test, whether it passed or failed, so a countdown started in one test
	 * cannot tick into the next.
	 */
	@After
	public void stopCountdowns() {
		stopCountdowns(counting);
	}

	/** Screens whose 60-second countdown (a java.util.Timer) was started by a test. */
	static final List<Activity> counting = new ArrayList<Activity>();

	/** Clicks "获取验证码", as a person does. */
	static void getCode(Activity a) {
		// The screen is recorded before the click, so its timer is still cancelled in @After even
		// if the click or a later assertion throws.
		counting.add(a);
		a.findViewById(R.id.et_register_getcode).performClick();
	}

	/**
	 * The countdown runs on its own thread in real time; stopped here so that it does not post
	 * into the next test's main looper.
	 */
	static void stopCountdowns(List<Activity> screens) {
		// Reads each screen's private field named timer by reflection. getDeclaredField looks only
		// at the screen's own class, and a missing field surfaces as an AssertionError rather than
		// being skipped.
		for (Activity a : screens) {
			try {
				Field f = a.getClass().getDeclaredField("timer");
				f.setAccessible(true);
				Timer t = (Timer) f.get(a);
				// A screen whose timer field holds null is passed over.
				if (t != null)
					t.cancel();
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		}
		// The list is static and outlives a single test, so it is emptied here to keep finished
		// screens from piling up across tests.
		screens.clear();
	}

	/**
	 * The fragment Main currently shows in its content container; tests check its type to know
	 * which tab is up.
	 */
	static Fragment shown(Main main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.main_content);
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * True only once MallServer has issued a code for this mobile and the screen has stored that
	 * same code as a key in its private "code" preferences. While no code exists yet, smsCode
	 * gives null and the result is false.
	 */
	static boolean codeStored(Activity a, String mobile) {
		String code = MallServer.smsCode(mobile);
		return code != null && a.getSharedPreferences("code", Context.MODE_PRIVATE).contains(code);
	}

	/** Main's account tab, as a person opens it. */
	static Main accountTab() {
		// setup() takes Main through create, start and resume, so its views and tab bar respond to
		// the click.
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.findViewById(R.id.tab_mine).performClick();
		assertTrue(shown(main) instanceof MyTianTianFragment);
		return main;
	}

	@Test
	public void registerByNameThenLogInAndTheAccountTabShowsTheUser() {
		// Name-first registration from the account tab: login prompt, register screen, phone step
		// with its SMS code, then logging in with the new account on the LoginActivity that stayed
		// open underneath.
		Main main = accountTab();
		View tab = shown(main).getView();
		assertTrue(Host.texts(tab).contains("您还没有登录"));
		tab.findViewById(R.id.tv_mytiantian_login).performClick();
		LoginActivity login = Host.launchNext(LoginActivity.class, 2000);
		login.findViewById(R.id.tv_login_register).performClick();
		RegisterActivity reg = Host.launchNext(RegisterActivity.class, 2000);
		type(reg, R.id.et_register_name, "xiaoming");
		type(reg, R.id.et_register_pwd, "abc123");
		type(reg, R.id.et_register_ppwd, "abc123");
		reg.findViewById(R.id.btn_register_ok).performClick();
		final RegisterPhoneActivity phone = Host.launchNext(RegisterPhoneActivity.class, 2000);
		// RegisterActivity finishes once it opens the phone step, so closing the phone step leads
		// back to LoginActivity.
		assertTrue(reg.isFinishing());
		type(phone, R.id.et_register_phone, "13900000002");
		getCode(phone);
		// The code is read only after both server and screen have it, because the request runs
		// asynchronously.
		assertTrue(Host.waitFor(() -> codeStored(phone, "13900000002"), 10000));
		type(phone, R.id.et_register_code, MallServer.smsCode("13900000002"));
		phone.findViewById(R.id.et_register_login).performClick();
		assertTrue(Host.waitFor(() -> phone.isFinishing(), 10000));
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertTrue(MallServer.hasUser("xiaoming"));

		// login is the same LoginActivity opened at the start of this test.
		type(login, R.id.et_login_userid, "xiaoming");
		type(login, R.id.et_login_pwd, "abc123");
		login.findViewById(R.id.btn_login).performClick();
		// Both conditions are polled together, because the tab shows the user only after the login
		// reply has come back and LoginActivity has finished.
		assertTrue(Host.waitFor(() -> login.isFinishing() && Host.texts(tab).contains("xiaoming"), 10000));
		assertEquals(MallServer.tokenOf("xiaoming"), IApp.getInstance().getToken());
		assertEquals("xiaoming", IApp.getInstance().getUserid());
		assertFalse(tab.findViewById(R.id.tv_mytiantian_login).isShown());
		// the password went over TLS, at registration and at login
		List<String> tls = MallServer.tlsLog();
		// The whole log is the failure message, so a failed run shows which requests were seen.
		assertTrue(tls.toString(), tls.contains("POST app.api.mall.example/regUser") && tls.contains("POST app.api.mall.example/loginUser"));
	}

	@Test
	public void registerByPhone() {
		// Phone-first registration: the code is checked on UserRegisterPhoneActivity, the password
		// is set on UserRegisterActivity, and the account is then known by its phone number, as
		// the tab text and the token show.
		Main main = accountTab();
		final View tab = shown(main).getView();
		tab.findViewById(R.id.tv_mytiantian_login).performClick();
		LoginActivity login = Host.launchNext(LoginActivity.class, 2000);
		login.findViewById(R.id.tv_login_registerphone).performClick();
		final UserRegisterPhoneActivity phone = Host.launchNext(UserRegisterPhoneActivity.class, 2000);
		phone.findViewById(R.id.tv_serviceterm).performClick();
		// Opening the terms page does not close the phone screen; typing continues on phone.
		assertNotNull(Host.launchNext(ServiceTermActivity.class, 2000));
		type(phone, R.id.et_register_phone, "13900000005");
		getCode(phone);
		// Only the server side is awaited here, not codeStored.
		assertTrue(Host.waitFor(() -> MallServer.smsCode("13900000005") != null, 10000));
		type(phone, R.id.et_register_code, MallServer.smsCode("13900000005"));
		phone.findViewById(R.id.tv_registerphone_next).performClick();
		final UserRegisterActivity pwd = Host.launchNext(UserRegisterActivity.class, 2000);
		type(pwd, R.id.et_register_pwd, "abc123");
		pwd.findViewById(R.id.tv_register_ok).performClick();
		assertTrue(Host.waitFor(() -> pwd.isFinishing() && Host.texts(tab).contains("13900000005"), 10000));
		assertEquals(MallServer.tokenOf("13900000005"), IApp.getInstance().getToken());
	}

	@Test
	public void aTakenUserIdIsRefused() {
		// test01 already exists on the server. The refusal comes only at the last step, after the
		// SMS code, from the server's reply.
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg, R.id.et_register_name, "test01");
		type(reg, R.id.et_register_pwd, "abc123");
		type(reg, R.id.et_register_ppwd, "abc123");
		reg.findViewById(R.id.btn_register_ok).performClick();
		final RegisterPhoneActivity phone = Host.launchNext(RegisterPhoneActivity.class, 2000);
		type(phone, R.id.et_register_phone, "13900000003");
		getCode(phone);
		assertTrue(Host.waitFor(() -> codeStored(phone, "13900000003"), 10000));
		type(phone, R.id.et_register_code, MallServer.smsCode("13900000003"));
		phone.findViewById(R.id.et_register_login).performClick();
		assertTrue(Host.waitFor(() -> "该用户名已被注册".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// The phone step stays open and no token is saved, so nothing was logged in.
		assertFalse(phone.isFinishing());
		assertNull(IApp.getInstance().getToken());
	}

	/** RegisterActivity's first step done, as a person fills it: the phone step it opens. */
	static RegisterPhoneActivity phoneStep(String name) {
		// The fixed password abc123 passes the local checks in emptyOrMismatchedFieldsAreRefused:
		// it has six characters and both fields match.
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg, R.id.et_register_name, name);
		type(reg, R.id.et_register_pwd, "abc123");
		type(reg, R.id.et_register_ppwd, "abc123");
		reg.findViewById(R.id.btn_register_ok).performClick();
		return Host.launchNext(RegisterPhoneActivity.class, 2000);
	}

	/** test02, who has no phone yet, logs in: the bind screen it is sent to. */
	static BindPhoneActivity bindStep() {
		// Logs in straight from LoginActivity, without the tab. test02's login leads to
		// BindPhoneActivity instead of a saved token, and the longer 10-second wait covers the
		// server round trip.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_login_userid, "test02");
		type(login, R.id.et_login_pwd, "123456");
		login.findViewById(R.id.btn_login).performClick();
		return Host.launchNext(BindPhoneActivity.class, 10000);
	}

	@Test
	public void aCodeSentToAnotherPhoneNeitherRegistersNorBindsThisOne() {
		// Two phone steps for the same name. The code sent to the ...11 phone is later typed on
		// the screen that asked for ...12.
		RegisterPhoneActivity first = phoneStep("xiaoli");
		type(first, R.id.et_register_phone, "13900000011");
		getCode(first);
		assertTrue(Host.waitFor(() -> codeStored(first, "13900000011"), 10000));
		// other belongs to the first phone. The second phone's own code is issued too, so the
		// refusal below shows that the server ties each code to its phone rather than accepting
		// any code it has issued.
		String other = MallServer.smsCode("13900000011");
		RegisterPhoneActivity phone = phoneStep("xiaoli");
		type(phone, R.id.et_register_phone, "13900000012");
		getCode(phone);
		assertTrue(Host.waitFor(() -> codeStored(phone, "13900000012"), 10000));
		type(phone, R.id.et_register_code, other);
		phone.findViewById(R.id.et_register_login).performClick();
		assertTrue(Host.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// The failed code left no account named xiaoli behind.
		assertFalse(MallServer.hasUser("xiaoli"));

		// The same check on the bind screen, asking again for ...12 and typing the first phone's
		// code.
		BindPhoneActivity bind = bindStep();
		type(bind, R.id.et_register_phone, "13900000012");
		getCode(bind);
		assertTrue(Host.waitFor(() -> codeStored(bind, "13900000012"), 10000));
		type(bind, R.id.et_register_code, other);
		// Reset so that the wait below sees the bind screen's toast and not the identical toast
		// the registration step left.
		ShadowToast.reset();
		bind.findViewById(R.id.et_register_login).performClick();
		assertTrue(Host.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertFalse(bind.isFinishing());
	}

	@Test
	public void aCodeRequestThatSendsNothingLeavesTheButtonFree() {
		// With the phone field empty, the click is refused locally with a toast and no request, so
		// the assertion needs no wait.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_login_registerphone).performClick();
		UserRegisterPhoneActivity phone = Host.launchNext(UserRegisterPhoneActivity.class, 2000);
		getCode(phone);
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		type(phone, R.id.et_register_phone, "13900000013");
		// setFailing makes MallServer fail the code request. The button must then keep its
		// original label and stay clickable instead of counting down.
		MallServer.setFailing(true);
		getCode(phone);
		assertTrue(Host.waitFor(() -> "获取失败".equals(ShadowToast.getTextOfLatestToast()), 10000));
		TextView button = (TextView) phone.findViewById(R.id.et_register_getcode);
		assertEquals("获取验证码", button.getText().toString());
		assertTrue(button.isClickable());
		MallServer.setFailing(false);
		getCode(phone);
		// After the failure, the same button sends a request that succeeds.
		assertTrue(Host.waitFor(() -> MallServer.smsCode("13900000013") != null, 10000));

		// the other two code screens do the same
		for (Activity a : new Activity[] { phoneStep("xiaoqiang"), bindStep() }) {
			// phoneStep and bindStep each open a fresh screen. getCode adds both to counting, so
			// their timers are cancelled in @After as well.
			type(a, R.id.et_register_phone, "13900000014");
			MallServer.setFailing(true);
			// Without this reset, a "获取失败" toast left by an earlier request would satisfy the wait
			// at once.
			ShadowToast.reset();
			getCode(a);
			assertTrue(Host.waitFor(() -> "获取失败".equals(ShadowToast.getTextOfLatestToast()), 10000));
			assertTrue(a.findViewById(R.id.et_register_getcode).isClickable());
			MallServer.setFailing(false);
		}
	}

	@Test
	public void loggingInFromTheCartsPromptReturnsToTheCart() {
		// A guest opens the cart tab. The cart's login link is awaited because it appears only
		// after the cart has loaded.
		final Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.findViewById(R.id.tab_cart).performClick();
		final View cart = shown(main).getView();
		assertTrue(Host.waitFor(() -> cart.findViewById(R.id.tv_cart_login).isShown(), 10000));
		cart.findViewById(R.id.tv_cart_login).performClick();
		LoginActivity login = Host.launchNext(LoginActivity.class, 2000);
		type(login, R.id.et_login_userid, "test01");
		type(login, R.id.et_login_pwd, "123456");
		login.findViewById(R.id.btn_login).performClick();
		// After login the cart fragment stays on screen and shows its logged-in empty view, which
		// is the view test01's cart shows in CartTest when it is empty.
		assertTrue(Host.waitFor(() -> login.isFinishing() && cart.findViewById(R.id.ll_cart_login_empty).isShown(), 10000));
		assertTrue(shown(main) instanceof CartFragment);
		assertFalse(cart.findViewById(R.id.ll_cart_unlogin_empty).isShown());
		assertEquals(MallServer.tokenOf("test01"), IApp.getInstance().getToken());
	}

	@Test
	public void aGuestsCartLinesStayInTheCartAfterLoggingInAtCheckout() {
		// Two of P1001 go into the guest cart, which is keyed by this device's id from
		// CartTest.guest().
		CartTest.add(CartTest.guest(), "P1001", 2);
		Main main = CartTest.cartTab();
		assertTrue(Host.waitFor(() -> CartTest.shows(main, 1), 15000));
		main.findViewById(R.id.iv_cart_topay).performClick();
		LoginActivity login = Host.launchNext(LoginActivity.class, 5000);
		type(login, R.id.et_login_userid, "test01");
		type(login, R.id.et_login_pwd, "123456");
		login.findViewById(R.id.btn_login).performClick();
		// Logging in moves the guest's line onto test01: one line is then under test01 and none is
		// left under the guest id.
		assertTrue(Host.waitFor(() -> login.isFinishing() && MallServer.cartLines("test01").size() == 1, 10000));
		assertTrue(MallServer.cartLines(CartTest.guest()).isEmpty());
		// The tab must then show that line again, now loaded for the logged-in user.
		assertTrue(Host.waitFor(() -> CartTest.shows(main, 1)
				&& Host.texts(CartTest.rows(main)).contains("雪颜水润洁面乳"), 10000));
	}

	@Test
	public void aUserWithoutAPhoneBindsOneOnLogin() {
		// test02 has no phone, so login stops at the bind screen and no token is saved yet.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_login_userid, "test02");
		type(login, R.id.et_login_pwd, "123456");
		login.findViewById(R.id.btn_login).performClick();
		final BindPhoneActivity bind = Host.launchNext(BindPhoneActivity.class, 10000);
		assertNotNull(bind);
		assertNull(IApp.getInstance().getToken());
		assertTrue(bind.findViewById(R.id.ibtn_header_right).isShown());
		type(bind, R.id.et_register_phone, "13900000004");
		getCode(bind);
		assertTrue(Host.waitFor(() -> codeStored(bind, "13900000004"), 10000));
		type(bind, R.id.et_register_code, MallServer.smsCode("13900000004"));
		bind.findViewById(R.id.et_register_login).performClick();
		assertTrue(Host.waitFor(() -> bind.isFinishing(), 10000));
		assertEquals(100, shadowOf(bind).getResultCode());
		assertEquals("success", shadowOf(bind).getResultIntent().getStringExtra("result"));
		// The bind screen's result (code 100, extra result=success) is handed to LoginActivity
		// with receiveResult, as would happen on return. LoginActivity then finishes and test02's
		// token is saved.
		shadowOf(login).receiveResult(bind.getIntent(), 100, shadowOf(bind).getResultIntent());
		assertTrue(login.isFinishing());
		assertEquals(MallServer.tokenOf("test02"), IApp.getInstance().getToken());
		assertEquals("test02", IApp.getInstance().getUserid());

		// the bound phone is now the account's: it logs in without asking to bind again
		final LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The bound phone number is used as the user id, with test02's password.
		type(again, R.id.et_login_userid, "13900000004");
		type(again, R.id.et_login_pwd, "123456");
		again.findViewById(R.id.btn_login).performClick();
		assertTrue(Host.waitFor(() -> again.isFinishing(), 10000));
		assertEquals(MallServer.tokenOf("test02"), IApp.getInstance().getToken());
	}

	@Test
	public void forgottenPasswordOpensTheFindPasswordPage() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_login_getpwd).performClick();
		GetPwdActivity page = Host.launchNext(GetPwdActivity.class, 2000);
		assertEquals("找回密码", page.txt_title.getText().toString());
		WebView web = (WebView) page.findViewById(R.id.wv_getpwd);
		// The page's WebView is checked through the last URL its shadow recorded.
		assertEquals("https://m.shop.example/login/findpwd", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void theAccountTabSendsAGuestToLogInAndAUserToTheMyScreens() {
		Main main = accountTab();
		View tab = shown(main).getView();
		// As a guest, the pending-payment entry only toasts and opens LoginActivity.
		tab.findViewById(R.id.tv_mytiantian_daifukuan).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		final LoginActivity login = Host.launchNext(LoginActivity.class, 2000);
		type(login, R.id.et_login_userid, "test01");
		type(login, R.id.et_login_pwd, "123456");
		login.findViewById(R.id.btn_login).performClick();
		// After login the tab shows test01's display name, which differs from the id.
		assertTrue(Host.waitFor(() -> login.isFinishing() && Host.texts(tab).contains("小鱼"), 10000));
		tab.findViewById(R.id.tv_mytiantian_daifukuan).performClick();
		Intent orders = shadowOf(main).getNextStartedActivity();
		assertEquals(MyOrderListActivity.class.getName(), orders.getComponent().getClassName());
		// -1 is only the default for a missing extra; the entry must put state 1 into the intent.
		assertEquals(1, orders.getIntExtra("state", -1));
		tab.findViewById(R.id.tv_mytiantian_collect).performClick();
		assertEquals(MyCollectActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void emptyOrMismatchedFieldsAreRefused() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Fields are checked in order, user id first and password second. Each click with an empty
		// field only toasts.
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_login_userid, "test01");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg, R.id.et_register_name, "xiaoming");
		type(reg, R.id.et_register_pwd, "abc123");
		type(reg, R.id.et_register_ppwd, "abc124");
		reg.findViewById(R.id.btn_register_ok).performClick();
		assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
		// Now the passwords match but have five characters, so the length check refuses them.
		type(reg, R.id.et_register_pwd, "abc12");
		type(reg, R.id.et_register_ppwd, "abc12");
		reg.findViewById(R.id.btn_register_ok).performClick();
		assertEquals("密码长度至少六位", ShadowToast.getTextOfLatestToast());
		// Neither refused form closed its screen.
		assertFalse(reg.isFinishing());
		assertFalse(login.isFinishing());
	}
}
