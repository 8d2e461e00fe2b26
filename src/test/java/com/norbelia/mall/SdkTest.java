/*
 * Drives real app screens under Robolectric and checks what reaches the BfdAgentHelper tracker,
 * the MallServer beacon log and the push manager. Each test starts from a reset server and an
 * emptied event list, so the event and hit counts are per test. searchResults is the shared way
 * into a filled result list. The add-to-cart event it leads to is then compared with the price the
 * cart's recommendation row shows. Page views are counted by decoding beacon hits, and push start
 * is checked through the key and login type PushManager reports.
 */
package com.norbelia.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.baidu.push.Push;
import com.brarizo.mobile.BfdAgentHelper;
import com.norbelia.mall.bean.HotKeyInfo;
import com.norbelia.mall.ui.AboutActivity;
import com.norbelia.mall.ui.Main;
import com.norbelia.mall.ui.SearchActivity;
import com.norbelia.mall.ui.SearchResultActivity;
import com.norbelia.mall.ui.WelcomeActivity;

import java.net.URLDecoder;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.MallServer;

/** The SDK parts the app carries: tracking and recommendations, page counting, push start. */
@RunWith(RobolectricTestRunner.class)
public class SdkTest {
	@Before
	public void server() {
		Host.startServer();
		MallServer.reset();
		// Empties the recorded events so that each test's getEvents sizes count only its own
		// calls.
		BfdAgentHelper.getInstance().clear();
	}

	/**
	 * Opens the result screen with a HotKeyInfo under the keyInfo extra. It returns only once the
	 * adapter wrapped inside the list's header adapter has at least one row, waiting up to 60 s,
	 * so callers can read row 0 without checking for null or an empty list.
	 */
	private static SearchResultActivity searchResults(String word) {
		HotKeyInfo key = new HotKeyInfo();
		key.setHotKey(word);
		Intent intent = new Intent(IApp.getInstance(), SearchResultActivity.class);
		intent.putExtra("keyInfo", key);
		SearchResultActivity a = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
		ListView list = (ListView) a.findViewById(R.id.lv_searchresult);
		assertTrue("results show", Host.waitFor(() -> list.getAdapter() != null
				&& ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() > 0, 60000));
		return a;
	}

	@Test
	public void searchAndAddToCartReachTheEngineWithWordItemAndPrice() {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		((EditText) search.findViewById(R.id.et_search_input)).setText("面膜");
		// Clicking the header's right button submits the typed word, and exactly one search event
		// with that same text must be recorded.
		search.findViewById(R.id.ibtn_header_right).performClick();
		List<BfdAgentHelper.Event> searches = BfdAgentHelper.getInstance().getEvents("search");
		assertEquals(1, searches.size());
		assertEquals("面膜", searches.get(0).getText());

		SearchResultActivity results = searchResults("面膜");
		ListView list = (ListView) results.findViewById(R.id.lv_searchresult);
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// getView builds row 0 with no recycled view. Clicking its cart icon must record one
		// addCart event with a positive price and an item id.
		rows.getView(0, null, list).findViewById(R.id.iv_search_result_item_addcart).performClick();
		List<BfdAgentHelper.Event> adds = BfdAgentHelper.getInstance().getEvents("addCart");
		assertEquals(1, adds.size());
		assertTrue(adds.get(0).getPrice() > 0);
		assertNotNull(adds.get(0).getItemId());
	}

	@Test
	public void theCartsRecommendationsComeFromWhatWasTracked() {
		SearchResultActivity results = searchResults("口红");
		ListView list = (ListView) results.findViewById(R.id.lv_searchresult);
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		rows.getView(0, null, list).findViewById(R.id.iv_search_result_item_addcart).performClick();
		BfdAgentHelper.Event added = BfdAgentHelper.getInstance().getEvents("addCart").get(0);

		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.findViewById(R.id.tab_cart).performClick();
		ListView cart = (ListView) main.findViewById(R.id.xlist_cart);
		// Row 0 of the cart list holds the horizontal recommendation group. It is looked up once,
		// and the wait below polls its child count until recommendations fill it.
		LinearLayout recommended = (LinearLayout) ((HeaderViewListAdapter) cart.getAdapter()).getWrappedAdapter()
				.getView(0, null, cart).findViewById(R.id.hsv_viewgroup);
		assertTrue("the cart shows recommendations", Host.waitFor(
				() -> recommended != null && recommended.getChildCount() > 0, 60000));
		// Truncates the tracked price to one decimal. For example, 59.99 becomes 599.9, then is
		// cast to 599, then becomes 59.9, so the first recommendation must read ￥59.9.
		double price = (double) ((int) (added.getPrice() * 10.0)) / 10;
		TextView money = (TextView) recommended.getChildAt(0).findViewById(R.id.money_item);
		assertEquals("￥" + price, money.getText().toString());
	}

	/**
	 * Counts beacon hits that carry the About page's name as a whole &-delimited field. Decoding
	 * as UTF-8 first lets a percent-encoded name match as well.
	 */
	private static long aboutViews() throws Exception {
		long n = 0;
		for (String hit : MallServer.beaconHits()) {
			if (URLDecoder.decode(hit, "UTF-8").contains("&关于天天&")) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void afterTheStartOpeningAScreenSendsOnePageView() throws Exception {
		// The welcome screen runs first so the check applies after app start. Any hits it sends
		// are already included in before.
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		long before = aboutViews();
		Robolectric.buildActivity(AboutActivity.class).setup();
		assertTrue(Host.waitFor(() -> {
			try {
				return aboutViews() > before;
			} catch (Exception e) {
				return false;
			}
		}, 30000));
		// The condition never holds, so this is a fixed half-second pause. It gives a late
		// duplicate hit time to arrive before the exact check for one extra view.
		Host.waitFor(() -> false, 500);
		assertEquals(before + 1, aboutViews());
	}

	@Test
	public void pushStartHandsOnTheManifestApiKey() {
		Push.init();
		// Push start must hand PushManager the key from the manifest and login type 0.
		assertEquals("YOUR_BAIDU_PUSH_API_KEY", PushManager.getApiKey());
		assertEquals(0, PushManager.getLoginType());
	}
}
