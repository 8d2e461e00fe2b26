/*
 * Tests the category tab, the search screen and the search results against the stub server, with
 * each screen built by Robolectric and the next one launched from the intent the previous screen
 * started. Before each test the server is reset, the tracking helper's recorded events are cleared
 * and the HotKeyInfo table is dropped, so search history starts empty. The helpers find shown list
 * rows by their text, wait for result lists to fill, and read the stored history through DBManager
 * as the search screen does. diag() adds the request pool's active and queued counts and the
 * server's request log to failure messages. Assertions compare shown texts with the stub catalog
 * and with the stored carts, history and tracked events.
 */
package com.norbelia.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.brarizo.mobile.BfdAgentHelper;
import com.norbelia.mall.bean.HotKeyInfo;
import com.norbelia.mall.bean.SearchProductInfo;
import com.norbelia.mall.db.DBManager;
import com.norbelia.mall.fragment.ClassifyFragment;
import com.norbelia.mall.fragment.ClassifySubFragment;
import com.norbelia.mall.ui.GoodsInfoActivity;
import com.norbelia.mall.ui.Main;
import com.norbelia.mall.ui.SearchActivity;
import com.norbelia.mall.ui.SearchResultActivity;
import com.norbelia.mall.utils.StrUtils;
import com.norbelia.mall.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.MallServer;

/**
 * Main's tab 2 (categories and sub-categories), the search screen with its hot words and its
 * SQLite history, and the search results with filter, sort, add to cart and recommendations.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassifySearchTest {
	@Before
	public void server() {
		Host.startServer();
		MallServer.reset();
		// Search events from earlier tests are cleared so that get(0) in the keyword test is that
		// test's own event.
		BfdAgentHelper.getInstance().clear();
		// Dropping HotKeyInfo removes the history saved by earlier tests; several tests expect an
		// empty history at start.
		new DBManager(IApp.getInstance()).dropTable("HotKeyInfo");
	}

	/** For a failure message: the shared request pool's state and the calls the server saw. */
	private static String diag() {
		// The app's shared executor for requests: its active and queued counts tell a request
		// still pending from one that was never sent, next to what the server log shows.
		java.util.concurrent.ThreadPoolExecutor p = com.norbelia.mall.net.HttpThreadPool.getInstance();
		return "results arrive (requests running " + p.getActiveCount() + ", queued " + p.getQueue().size()
				+ "; server saw " + MallServer.requestLog() + ")";
	}

	private static Fragment shown(Main main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.main_content);
	}

	private static String title(android.app.Activity a) {
		return ((TextView) a.findViewById(R.id.txt_title)).getText().toString();
	}

	/** The words stored in the search history, as the search screen reads them. */
	private static List<String> history() {
		// Returns an empty list rather than null when the database has no rows, in the order
		// DBManager gives them.
		List<String> words = new ArrayList<String>();
		List<HotKeyInfo> l = new DBManager(IApp.getInstance()).getSearchHisList();
		if (l != null) {
			for (HotKeyInfo k : l) {
				words.add(k.getHotKey());
			}
		}
		return words;
	}

	/** The shown row of a list that holds the given text. */
	private static View row(ListView lv, String text) {
		// A 30 ms pause lets the list lay out first; only rows attached as children are searched,
		// so a row scrolled out of view is not found and the AssertionError lists every text
		// shown.
		Host.waitFor(() -> false, 30);
		for (int i = 0; i < lv.getChildCount(); i++) {
			View c = lv.getChildAt(i);
			if (Host.texts(c).contains(text)) {
				return c;
			}
		}
		throw new AssertionError("no row with " + text + " in\n" + Host.texts(lv));
	}

	/** Search screen as the search button of the categories tab opens it. */
	private static SearchActivity searchFromMain() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.findViewById(R.id.tab_classify).performClick();
		// The search button sits in the header of the fragment shown for the categories tab, so it
		// is looked up in that fragment's view.
		shown(main).getView().findViewById(R.id.ibtn_header_right).performClick();
		SearchActivity search = Host.launchNext(SearchActivity.class, 5000);
		assertNotNull(search);
		return search;
	}

	/** Results as SearchActivity opens them for a keyword. */
	private static SearchResultActivity results(String keyword) {
		// The results screen reads its keyword from a HotKeyInfo in the serializable keyInfo
		// extra, built here as SearchActivity builds it.
		HotKeyInfo keyInfo = new HotKeyInfo();
		keyInfo.setHotKey(keyword);
		Bundle bundle = new Bundle();
		bundle.putSerializable("keyInfo", keyInfo);
		Intent intent = new Intent(IApp.getInstance(), SearchResultActivity.class).putExtras(bundle);
		SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
		waitForRows(result, 1);
		return result;
	}

	/**
	 * With min 1 the adapter must count at least 3 entries: header, footer and one product.
	 */
	private static void waitForRows(SearchResultActivity result, int min) {
		final XListView lv = (XListView) result.findViewById(R.id.lv_searchresult);
		// the list holds a pull-to-refresh header and a load-more footer beside the products
		assertTrue(diag(), Host.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() >= min + 2, 10000));
		// A short pause so the rows are laid out before their texts are read.
		Host.waitFor(() -> false, 30);
	}

	private static String shownResults(SearchResultActivity result) {
		return Host.texts(result.findViewById(R.id.lv_searchresult));
	}

	@Test
	public void aFailedCategoryLoadSaysSoAndAPullLoadsThem() {
		// With the server failing, the category load shows the 获取失败 toast.
		MallServer.setFailing(true);
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.findViewById(R.id.tab_classify).performClick();
		final XListView top = (XListView) shown(main).getView().findViewById(R.id.lv_classify);
		assertTrue(Host.waitFor(() -> "获取失败".equals(ShadowToast.getTextOfLatestToast()), 10000));
		ProductTest.pull(top);
		// After a failed pull the header settles back to 下拉刷新 instead of staying in its refreshing
		// state.
		assertTrue(Host.settle(() -> "下拉刷新".equals(ProductTest.header(top)), 10000));

		MallServer.setFailing(false);
		// Once the server answers again, another pull loads the categories.
		ProductTest.pull(top);
		assertTrue(Host.waitFor(() -> Host.texts(top).contains("护肤"), 10000));
	}

	@Test
	public void categoryLeadsToSubCategoriesAndThenToProductsOfThatType() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.findViewById(R.id.tab_classify).performClick();
		assertTrue(shown(main) instanceof ClassifyFragment);
		final XListView top = (XListView) shown(main).getView().findViewById(R.id.lv_classify);
		// At least three top categories are expected before their names are checked.
		assertTrue("the categories arrive", Host.waitFor(() -> top.getAdapter() != null && top.getAdapter().getCount() >= 3, 10000));
		String texts = Host.texts(top);
		assertTrue(texts, texts.contains("护肤") && texts.contains("彩妆") && texts.contains("身体护理"));

		// row 0 is the list's pull-to-refresh header: row 1 is 护肤
		top.performItemClick(row(top, "护肤"), 1, 1);
		// The tap swaps the fragment in the main content area for ClassifySubFragment, titled with
		// the chosen category.
		Host.waitFor(() -> shown(main) instanceof ClassifySubFragment, 5000);
		assertTrue(shown(main) instanceof ClassifySubFragment);
		assertEquals("护肤", ((TextView) shown(main).getView().findViewById(R.id.txt_title)).getText().toString());
		ExpandableListView sub = (ExpandableListView) shown(main).getView().findViewById(R.id.lv_classifysub);
		// Group 0 is expanded so its children are laid out and can be found as rows.
		sub.expandGroup(0);
		String subTexts = Host.texts(row(sub, "面部护理").getRootView());
		assertTrue(subTexts, subTexts.contains("面部护理") && subTexts.contains("面膜") && subTexts.contains("洁面"));

		// performItemClick needs a flat position, so group 0, child 0 is packed and converted; the
		// test takes 洁面 to be that child.
		int flat = sub.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
		sub.performItemClick(row(sub, "洁面"), flat, 0);
		SearchResultActivity result = Host.launchNext(SearchResultActivity.class, 5000);
		assertNotNull(result);
		waitForRows(result, 2);
		assertEquals("洁面", title(result));
		String found = shownResults(result);
		assertTrue(found, found.contains("雪颜水润洁面乳") && found.contains("海之蓝男士控油洁面"));
		assertTrue(found, !found.contains("面膜") && !found.contains("爽肤水"));
		// The results came from the by-type product call, not from a keyword search, as the
		// server's request log shows.
		assertTrue(MallServer.requestLog().toString(), MallServer.requestLog().toString().contains("getProductListByType"));

		// back from the results, the sub-categories' back button returns to the categories
		result.finish();
		// The sub-category header's left button swaps the fragment back to the categories.
		shown(main).getView().findViewById(R.id.ibtn_header_left).performClick();
		Host.waitFor(() -> shown(main) instanceof ClassifyFragment, 2000);
		assertTrue(shown(main) instanceof ClassifyFragment);
	}

	@Test
	public void keywordSearchShowsTheMatchingProductsAndIsStoredInTheHistory() {
		SearchActivity search = searchFromMain();
		((EditText) search.findViewById(R.id.et_search_input)).setText("面膜");
		// The header's right button on the search screen runs the search for the typed word.
		search.findViewById(R.id.ibtn_header_right).performClick();
		SearchResultActivity result = Host.launchNext(SearchResultActivity.class, 5000);
		assertNotNull(result);
		waitForRows(result, 2);
		assertEquals("面膜", title(result));
		String found = shownResults(result);
		assertTrue(found, found.contains("海之蓝深海补水面膜") && found.contains("海之蓝矿物泥清洁面膜"));
		assertTrue(found, !found.contains("洁面乳"));
		// The search is also recorded as a search event whose text is the keyword.
		assertEquals("面膜", BfdAgentHelper.getInstance().getEvents("search").get(0).getText());

		// The word is stored in the history at once, before the user comes back.
		assertEquals("[面膜]", history().toString());
		// back on the search screen, which opened with no history, the history tab now lists the word
		assertTrue(Host.texts(search.getWindow().getDecorView()).contains("暂无搜索记录"));
		search.findViewById(R.id.ll_search_history).performClick();
		final View del = search.findViewById(R.id.btn_search_delhis);
		assertTrue(Host.waitFor(() -> del.isShown(), 3000));
		assertTrue(Host.texts(search.findViewById(R.id.lv_search_result)).contains("面膜"));
		assertTrue(!Host.texts(search.getWindow().getDecorView()).contains("暂无搜索记录"));
	}

	@Test
	public void aHotWordOpensItsResultsAndJoinsTheHistory() {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		// the empty history is read in the background; its late answer would hide the hot words
		assertTrue(Host.waitFor(() -> search.findViewById(R.id.lv_empty).isShown(), 3000));
		search.findViewById(R.id.ll_search_hot).performClick();
		final ListView words = (ListView) search.findViewById(R.id.lv_search_result);
		// Six hot words come from the server, and on the hot tab the delete button stays hidden.
		assertTrue(Host.waitFor(() -> words.getAdapter() != null && words.getAdapter().getCount() == 6, 10000));
		String shown = Host.texts(search.findViewById(R.id.searchlist));
		assertTrue(shown, shown.contains("面膜") && shown.contains("防晒") && shown.contains("玫瑰"));
		assertEquals(View.GONE, search.findViewById(R.id.btn_search_delhis).getVisibility());

		View hot = row(words, "防晒");
		// A hot word opens its results as a typed word would and becomes the only history entry.
		words.performItemClick(hot, words.getPositionForView(hot), 0);
		SearchResultActivity result = Host.launchNext(SearchResultActivity.class, 5000);
		assertNotNull(result);
		waitForRows(result, 1);
		assertTrue(shownResults(result), shownResults(result).contains("轻氧清爽防晒霜"));
		assertEquals("[防晒]", history().toString());
	}

	@Test
	public void clearingTheHistoryEmptiesIt() {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		((EditText) search.findViewById(R.id.et_search_input)).setText("口红");
		// Each tap stores its word right away, so two searches give two history rows.
		search.findViewById(R.id.ibtn_header_right).performClick();
		((EditText) search.findViewById(R.id.et_search_input)).setText("玫瑰");
		search.findViewById(R.id.ibtn_header_right).performClick();
		assertEquals(2, history().size());
		// nobody is logged in: the rows carry no token
		assertNull(new DBManager(IApp.getInstance()).getSearchHisList().get(0).getToken());

		// A new search screen opens on the history and shows the delete button once the rows have
		// been read.
		SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
		final View del = again.findViewById(R.id.btn_search_delhis);
		assertTrue(Host.waitFor(() -> del.getVisibility() == View.VISIBLE, 3000));
		// the latest search comes first
		String list = Host.texts(again.findViewById(R.id.lv_search_result));
		assertTrue(list, list.indexOf("玫瑰") >= 0 && list.indexOf("玫瑰") < list.indexOf("口红"));

		// Deleting empties the table, hides the button and removes the words from the screen.
		del.performClick();
		assertTrue(Host.waitFor(() -> "清除成功".equals(ShadowToast.getTextOfLatestToast()), 3000));
		assertTrue(history().isEmpty());
		assertEquals(View.GONE, del.getVisibility());
		assertTrue(!Host.texts(again.getWindow().getDecorView()).contains("玫瑰"));

		SearchActivity later = Robolectric.buildActivity(SearchActivity.class).setup().get();
		// The wait is followed by its own assert, so a timeout fails on that assertion.
		Host.waitFor(() -> Host.texts(later.getWindow().getDecorView()).contains("暂无搜索记录"), 3000);
		assertTrue(Host.texts(later.getWindow().getDecorView()).contains("暂无搜索记录"));
	}

	@Test
	public void anEmptyKeywordIsRefused() {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		// Without text the search is refused by toast: nothing is started and nothing is stored.
		search.findViewById(R.id.ibtn_header_right).performClick();
		assertEquals("请输入您要搜索的内容", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(search).getNextStartedActivity());
		assertTrue(history().isEmpty());
	}

	@Test
	public void aFilterNarrowsTheResults() {
		// 保湿 matches three products of three brands.
		SearchResultActivity result = results("保湿");
		waitForRows(result, 3);
		String before = shownResults(result);
		assertTrue(before, before.contains("雪颜水润洁面乳") && before.contains("海之蓝深海补水面膜") && before.contains("花语玫瑰保湿面霜"));

		result.findViewById(R.id.tv_searchresult_filtrate).performClick();
		final ListView groups = (ListView) result.findViewById(R.id.lv_filtrate_group);
		// The filter groups arrive from the server before any can be chosen.
		assertTrue(Host.waitFor(() -> groups.getAdapter() != null && groups.getAdapter().getCount() > 0, 10000));
		ListView items = (ListView) result.findViewById(R.id.lv_filtrate_item);
		// all three share one efficacy: a group of a single option is listed too
		View efficacy = row(groups, "功效");
		// Choosing a group fills the item list with that group's options.
		groups.performItemClick(efficacy, groups.getPositionForView(efficacy), 0);
		assertTrue(Host.texts(items), Host.waitFor(() -> Host.texts(items).contains("补水保湿"), 2000));
		View brandGroup = row(groups, "品牌");
		groups.performItemClick(brandGroup, groups.getPositionForView(brandGroup), 0);
		Host.waitFor(() -> Host.texts(items).contains("雪颜"), 2000);
		String brands = Host.texts(items);
		// The brand options cover only the brands in the results, so 轻氧 is absent.
		assertTrue(brands, brands.contains("雪颜") && brands.contains("海之蓝") && brands.contains("花语") && !brands.contains("轻氧"));
		View blue = row(items, "海之蓝");
		items.performItemClick(blue, items.getPositionForView(blue), 0);
		// The tapped option shows its selection mark.
		assertEquals(View.VISIBLE, row(items, "海之蓝").findViewById(R.id.iv_filtrate_select).getVisibility());
		result.findViewById(R.id.btn_filtrate_ok).performClick();

		// After confirming, the test first waits for the 雪颜 product to go so it does not read the
		// old rows, then waits for at least one product.
		assertTrue(Host.waitFor(() -> !shownResults(result).contains("雪颜水润洁面乳"), 10000));
		waitForRows(result, 1);
		String after = shownResults(result);
		assertTrue(after, after.contains("海之蓝深海补水面膜") && !after.contains("花语玫瑰保湿面霜"));
		// The filter label counts the chosen options: 筛选(1) for one brand.
		assertEquals("筛选(1)", ((TextView) result.findViewById(R.id.tv_searchresult_filtrate)).getText().toString());
	}

	@Test
	public void theFooterLoadsTheNextPageUntilAllAreShown() {
		// every brand's English name holds an "o": all 12 products, in pages of 10
		SearchResultActivity result = results("o");
		final XListView lv = (XListView) result.findViewById(R.id.lv_searchresult);
		// Ten products make a count of 12 with the header and footer, and the footer is the last
		// adapter entry.
		waitForRows(result, 10);
		assertEquals(12, lv.getAdapter().getCount());
		// the footer, after the products, says more can be loaded, and loads it when tapped
		View footer = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		TextView hint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		assertEquals("加载更多", hint.getText().toString());
		footer.performClick();
		// The tap loads the last two products for 14 entries and the hint says all are loaded;
		// with the header at position 0, position 12 is the twelfth product.
		assertTrue(Host.waitFor(() -> lv.getAdapter().getCount() == 14, 10000));
		assertEquals("已加载全部", hint.getText().toString());
		assertEquals("P1012", ((SearchProductInfo.SearchProduct) lv.getAdapter().getItem(12)).getProduct_Code());
	}

	@Test
	public void sortingByPriceReordersTheResults() {
		SearchResultActivity result = results("洁面");
		waitForRows(result, 2);
		result.findViewById(R.id.tv_searchresult_sort).performClick();
		ListView sorts = (ListView) result.findViewById(R.id.lv_searchresult_sort);
		// Choosing a sort puts its name on the label and hides the sort list; the results then
		// reorder so that the men's cleanser comes before the 雪颜 one.
		row(sorts, "价格从低到高").performClick();
		assertEquals("价格从低到高", ((TextView) result.findViewById(R.id.tv_searchresult_sort)).getText().toString());
		assertEquals(View.GONE, sorts.getVisibility());
		assertTrue(Host.waitFor(() -> {
			String s = shownResults(result);
			return s.indexOf("海之蓝男士控油洁面") >= 0 && s.indexOf("海之蓝男士控油洁面") < s.indexOf("雪颜水润洁面乳");
		}, 10000));
	}

	@Test
	public void addToCartPutsTheProductInTheCartAndASoldOutOneShowsWhy() {
		SearchResultActivity result = results("面膜");
		waitForRows(result, 2);
		XListView lv = (XListView) result.findViewById(R.id.lv_searchresult);
		row(lv, "海之蓝深海补水面膜").findViewById(R.id.iv_search_result_item_addcart).performClick();
		assertTrue(Host.waitFor(() -> "已加入购物车".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// With nobody logged in the server keys the cart by the device udid from StrUtils.
		String udid = StrUtils.getUdid(IApp.getInstance());
		assertEquals(1, MallServer.cartLines(udid).size());
		assertTrue(MallServer.cartLines(udid).toString().contains("P1003"));

		Host.waitFor(() -> false, 1100); // the screen refuses adds less than a second apart
		// The second mask is sold out: the toast says so and the cart keeps its single line.
		row(lv, "海之蓝矿物泥清洁面膜").findViewById(R.id.iv_search_result_item_addcart).performClick();
		assertTrue(Host.waitFor(() -> "该商品已售罄".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertEquals(1, MallServer.cartLines(udid).size());
	}

	@Test
	public void aTappedResultOpensItsProductPage() {
		SearchResultActivity result = results("口红");
		XListView lv = (XListView) result.findViewById(R.id.lv_searchresult);
		View r = row(lv, "花语丝绒哑光口红");
		lv.performItemClick(r, lv.getPositionForView(r), 0);
		// The product page gets the product code as the productCode extra.
		Intent next = shadowOf(result).getNextStartedActivity();
		assertEquals(GoodsInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("P1006", next.getStringExtra("productCode"));
	}

	@Test
	public void noResultsShowRecommendationsFromWhatWasTracked() {
		// the user has shown interest in a product earlier
		com.brarizo.mobile.BfdAgent.onVisit(IApp.getInstance(), "P1005");
		HotKeyInfo keyInfo = new HotKeyInfo();
		keyInfo.setHotKey("不存在的商品");
		Bundle bundle = new Bundle();
		bundle.putSerializable("keyInfo", keyInfo);
		SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class,
				new Intent(IApp.getInstance(), SearchResultActivity.class).putExtras(bundle)).setup().get();
		final View empty = result.findViewById(R.id.lv_empty);
		// The empty view shows the apology and the recommendation list holds one product.
		assertTrue(diag(), Host.waitFor(() -> empty.isShown(), 10000));
		assertTrue(Host.texts(empty).contains("抱歉，没有找到相关商品"));
		final ListView tui = (ListView) result.findViewById(R.id.lv_searchresult_tui);
		assertTrue(Host.waitFor(() -> tui.getAdapter() != null && tui.getAdapter().getCount() == 1, 10000));
		// The row is taken from the list when it is laid out, otherwise made by the adapter, since
		// the click only needs a view.
		View r = tui.getChildCount() > 0 ? tui.getChildAt(0) : tui.getAdapter().getView(0, null, tui);
		tui.performItemClick(r, 0, 0);
		Intent next = shadowOf(result).getNextStartedActivity();
		assertEquals(GoodsInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("P1005", next.getStringExtra("productCode"));
	}
}
