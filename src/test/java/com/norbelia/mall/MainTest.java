/*
 * Checks Main's tab switching and its re-entry path with Robolectric. shown() reads whatever
 * fragment is in main_content after each tab click. The brand tab must show the very fragment
 * instance held in IApp.BrandSelling. The second test stops the activity, calls setBranch(3) and
 * restarts it, then expects the cart tab.
 */
package com.norbelia.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import com.norbelia.mall.fragment.CartFragment;
import com.norbelia.mall.fragment.ClassifyFragment;
import com.norbelia.mall.fragment.HomeFragment;
import com.norbelia.mall.fragment.MyTianTianFragment;
import com.norbelia.mall.ui.Main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.MallServer;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	@Before
	public void server() {
		Host.startServer();
		MallServer.reset();
	}

	private static Fragment shown(Main main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.main_content);
	}

	@Test
	public void tabsShowTheirFragments() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		assertTrue(shown(main) instanceof HomeFragment);
		main.findViewById(R.id.tab_brand).performClick();
		// Compared by identity, not by type.
		assertTrue(shown(main) == IApp.getInstance().BrandSelling);
		main.findViewById(R.id.tab_classify).performClick();
		assertTrue(shown(main) instanceof ClassifyFragment);
		main.findViewById(R.id.tab_cart).performClick();
		assertTrue(shown(main) instanceof CartFragment);
		main.findViewById(R.id.tab_mine).performClick();
		assertTrue(shown(main) instanceof MyTianTianFragment);
		// goToHomeFragment brings back the home fragment from another tab.
		main.goToHomeFragment();
		assertTrue(shown(main) instanceof HomeFragment);
	}

	@Test
	public void setBranchPicksTheTabOnTheNextEntry() {
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		Main main = controller.get();
		// Pausing and stopping stands for the user leaving Main.
		controller.pause().stop();
		main.setBranch(3);
		controller.restart().start().resume();
		assertTrue(shown(main) instanceof CartFragment);
		// After the restart, getInstance still returns this same activity.
		assertEquals(main, Main.getInstance());
	}
}
