/*
 * Runs WelcomeActivity against a reset MallServer and checks what it stores on the way to Main.
 * The first test waits up to 60 s for Main. It then reads the server switches from IApp and from
 * the SystemSwitch preferences, along with the device model, OS release, a non-empty Imei and the
 * app version. The second checks that the pay switch reaches the same preferences whichever server
 * answer arrives first.
 */
package com.norbelia.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.norbelia.mall.ui.Main;
import com.norbelia.mall.ui.WelcomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.MallServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Before
	public void server() {
		Host.startServer();
		MallServer.reset();
	}

	@Test
	public void welcomeStoresTheServerSwitchesAndDevicePrefsThenReachesMain() {
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		Main main = Host.launchNext(Main.class, 60000);
		assertNotNull("the app reaches Main", main);

		IApp app = IApp.getInstance();
		assertEquals("1", app.getStrValue("isyyyopen"));
		assertEquals("1", app.getStrValue("freeMianMo"));
		SharedPreferences switches = app.getSharedPreferences("SystemSwitch", Context.MODE_PRIVATE);
		// Switches are stored under indexed keys, and index 0 holds freeMianMo's name and its open
		// flag "1".
		assertEquals("freeMianMo", switches.getString("systemSwitchName0", null));
		assertEquals("1", switches.getString("systemSwitchIsOpen0", null));

		assertEquals(Build.MODEL, app.getStrValue("PhoneModel"));
		assertEquals(Build.VERSION.RELEASE, app.getStrValue("SystemVersionName"));
		assertFalse(app.getStrValue("Imei").isEmpty());
		assertEquals("1.0", app.getStrValue("AppVersionName"));
	}

	@Test
	public void welcomeStoresThePaySwitchesWhicheverAnswerComesFirst() {
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		SharedPreferences switches = IApp.getInstance().getSharedPreferences("SystemSwitch", Context.MODE_PRIVATE);
		// The system switches are awaited for up to 30 s, then the pay switch gets up to 5 s more.
		assertTrue(Host.waitFor(() -> switches.contains("systemSwitchName0"), 30000));
		assertTrue(Host.waitFor(() -> "1".equals(switches.getString("paySwitchIsOpen2", null)), 5000));
	}
}
