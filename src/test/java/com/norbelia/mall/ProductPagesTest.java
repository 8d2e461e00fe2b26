/*
 * Tests the sub-pages reached from a product page (detail, comments, Q&A with its ask form, and
 * show posts) against MallServer. It reuses ProductTest's static helpers for opening products,
 * logging in, reading list rows and driving pull-to-refresh and load-more on the lists. Each test
 * opens product P1003 and taps one of its rows through sub, which returns the started page.
 * Failure cases turn MallServer.setFailing on around a request, check that the list's header or
 * footer returns to its idle text, then turn it off and check that the same page loads on retry.
 */
package com.norbelia.mall;

import static com.norbelia.mall.ProductTest.drag;
import static com.norbelia.mall.ProductTest.footer;
import static com.norbelia.mall.ProductTest.header;
import static com.norbelia.mall.ProductTest.loadMore;
import static com.norbelia.mall.ProductTest.login;
import static com.norbelia.mall.ProductTest.main;
import static com.norbelia.mall.ProductTest.openProduct;
import static com.norbelia.mall.ProductTest.pull;
import static com.norbelia.mall.ProductTest.rows;
import static com.norbelia.mall.ProductTest.text;
import static com.norbelia.mall.ProductTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.norbelia.mall.fragment.CartFragment;
import com.norbelia.mall.ui.GoodsCommentActivity;
import com.norbelia.mall.ui.GoodsDetailActivity;
import com.norbelia.mall.ui.GoodsInfoActivity;
import com.norbelia.mall.ui.GoodsSdListActivity;
import com.norbelia.mall.ui.Main;
import com.norbelia.mall.ui.PublishAskActivity;
import com.norbelia.mall.ui.ShopQAActivity;
import com.norbelia.mall.utils.StrUtils;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.MallServer;

/** The product's sub-pages: detail, comments, Q&A with the ask form, show posts. */
@RunWith(RobolectricTestRunner.class)
public class ProductPagesTest {
	@Before
	public void server() {
		Host.startServer();
		MallServer.reset();
	}

	/**
	 * Clicks the row on the product page and waits up to 10 s for an activity of class cls; the
	 * assert means callers always get a non-null page.
	 */
	private static <T extends android.app.Activity> T sub(GoodsInfoActivity info, int row, Class<T> cls) {
		info.findViewById(row).performClick();
		T page = Host.launchNext(cls, 10000);
		assertNotNull(page);
		return page;
	}

	private static ListView list(android.app.Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	/** Comment rows (the comment adapter puts a title row and the type row first). */
	private static List<String> comments(GoodsCommentActivity page) {
		List<String> all = rows(list(page, R.id.lv_goodscomments));
		// Math.min keeps subList valid on a short list: with a single row it becomes subList(1,
		// 1), an empty list.
		return all.subList(Math.min(2, all.size()), all.size());
	}

	@Test
	public void detailShowsTheDescriptionAndSetsTheFavouriteOnAndOff() {
		Main main = main();
		// Favourites need a logged-in user; as a guest the tap opens the login screen instead.
		login();
		final GoodsDetailActivity detail = sub(openProduct(main, "P1003"), R.id.ll_goodsinfo_detail,
				GoodsDetailActivity.class);
		assertEquals("海之蓝深海补水面膜 10片", text(detail, R.id.tv_goodsdetail_goodsname));
		assertEquals("韩国", text(detail, R.id.tv_goodsdetail_location));
		// The description reaches the WebView as HTML through loadDataWithBaseURL, and the shadow
		// keeps the last call so its data can be searched.
		String html = shadowOf((WebView) detail.findViewById(R.id.wv_goodsdetail_content))
				.getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("一片一瓶精华"));
		detail.findViewById(R.id.iv_goodsdetail_collect).performClick();
		// The mark changes only after the server answers, so the text is polled; the server's
		// favourites list then confirms each change.
		assertTrue(Host.waitFor(() -> "已收藏".equals(text(detail, R.id.collect_jiarushoucang)), 10000));
		assertTrue(MallServer.favouritesOf("test01").contains("P1003"));
		detail.findViewById(R.id.iv_goodsdetail_collect).performClick();
		assertTrue(Host.waitFor(() -> "加入收藏".equals(text(detail, R.id.collect_jiarushoucang)), 10000));
		assertFalse(MallServer.favouritesOf("test01").contains("P1003"));
	}

	@Test
	public void detailAddsToTheCartAndGoesToTheCartTab() {
		// The controller of Main is kept so the test can run it through the lifecycle that a
		// return to the front would cause.
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		GoodsDetailActivity detail = sub(openProduct(controller.get(), "P1003"), R.id.ll_goodsinfo_detail,
				GoodsDetailActivity.class);
		detail.findViewById(R.id.iv_goodsdetail_addcart).performClick();
		assertTrue(Host.waitFor(() -> "已加入购物车".equals(toast()), 10000));
		assertEquals("P1003", MallServer.cartLines(StrUtils.getUdid(IApp.getInstance())).get(0).get("skuid"));
		detail.findViewById(R.id.iv_goodsdetail_gotocart).performClick();
		// Robolectric records started intents without starting them, so the target of the "go to
		// cart" tap is read from the intent.
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(Main.class.getName(), next.getComponent().getClassName());
		// Main is single-task: the running one comes back to the front
		controller.pause().stop().restart().start().resume();
		// After the restart cycle Main must show CartFragment in main_content, the tab the detail
		// page asked for.
		Fragment shown = controller.get().getSupportFragmentManager().findFragmentById(R.id.main_content);
		assertTrue(shown instanceof CartFragment);
	}

	@Test
	public void detailSharesTheProductThroughTheSystemChooser() {
		GoodsDetailActivity detail = sub(openProduct(main(), "P1003"), R.id.ll_goodsinfo_detail,
				GoodsDetailActivity.class);
		detail.findViewById(R.id.ibtn_header_right).performClick();
		PopupWindow popup = shadowOf(IApp.getInstance()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.btn_share_weixin).performClick();
		// The share tap starts a system chooser whose wrapped intent carries the product name as
		// subject and the product's page address for P1003 in its text.
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("海之蓝深海补水面膜 10片", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://m.shop.example/product/productinfo/P1003"));
	}

	@Test
	public void commentsShowTheGoodOnesAndPageOn() {
		final GoodsCommentActivity page = sub(openProduct(main(), "P1003"), R.id.ll_goodsinfo_comment,
				GoodsCommentActivity.class);
		final ListView lv = list(page, R.id.lv_goodscomments);
		// The first page gives 15 comment rows, while the good tab's label counts 16, so one more
		// row is left for the second page.
		assertTrue(Host.waitFor(() -> comments(page).size() == 15, 10000));
		assertTrue(comments(page).get(0), comments(page).get(0).contains("补水效果很好，敷完脸水水的"));
		assertEquals("好评(16)", text(page, R.id.rb_goodscomment_good));
		loadMore(lv);
		assertTrue(Host.waitFor(() -> comments(page).size() == 16, 10000));
		assertTrue(comments(page).get(15).contains("朋友推荐的，果然不错"));
		// With all 16 loaded the footer switches from "加载更多" to "已加载全部".
		assertEquals("已加载全部", footer(lv));
	}

	@Test
	public void aFailedCommentPageEndsItsSpinnerAndIsAskedForAgain() {
		final GoodsCommentActivity page = sub(openProduct(main(), "P1003"), R.id.ll_goodsinfo_comment,
				GoodsCommentActivity.class);
		final ListView lv = list(page, R.id.lv_goodscomments);
		assertTrue(Host.waitFor(() -> comments(page).size() == 15, 10000));
		// While the server fails, the load-more request fails; the footer going back to "加载更多"
		// shows that its spinner stopped and the list stayed at 15.
		MallServer.setFailing(true);
		loadMore(lv);
		assertTrue(Host.waitFor(() -> "加载更多".equals(footer(lv)), 10000));
		MallServer.setFailing(false);
		loadMore(lv);
		assertTrue(Host.waitFor(() -> comments(page).size() == 16, 10000));
	}

	@Test
	public void commentTabsShowTheirKind() {
		final GoodsCommentActivity page = sub(openProduct(main(), "P1003"), R.id.ll_goodsinfo_comment,
				GoodsCommentActivity.class);
		assertTrue(Host.waitFor(() -> comments(page).size() == 15, 10000));
		// The middle tab holds one comment; the bad tab holds none and its label shows the count
		// 0.
		page.findViewById(R.id.rb_goodscomment_middle).performClick();
		assertTrue(Host.waitFor(() -> comments(page).size() == 1, 10000));
		assertTrue(comments(page).get(0).contains("还行，精华有点少"));
		page.findViewById(R.id.rb_goodscomment_bad).performClick();
		assertTrue(Host.waitFor(() -> comments(page).isEmpty() && "差评(0)".equals(
				text(page, R.id.rb_goodscomment_bad)), 10000));
	}

	@Test
	public void questionsShowAndPageOn() {
		final ShopQAActivity page = sub(openProduct(main(), "P1003"), R.id.ll_goodsinfo_qa, ShopQAActivity.class);
		final ListView lv = list(page, R.id.lv_shopqas);
		// The Q&A list also pages by 15; row 0 shows both the question and its answer.
		assertTrue(Host.waitFor(() -> rows(lv).size() == 15, 10000));
		assertTrue(rows(lv).get(0), rows(lv).get(0).contains("今天下单什么时候发货？"));
		assertTrue(rows(lv).get(0).contains("亲，下午四点前的订单当天发货。"));
		loadMore(lv);
		// page 2 is added under page 1
		assertTrue(Host.waitFor(() -> rows(lv).toString().contains("周末发货吗？"), 10000));
		// 16 rows with row 0 unchanged show that page 2 was appended rather than replacing page 1;
		// footer() reads "" because the footer content is hidden once all are loaded.
		assertEquals(16, rows(lv).size());
		assertTrue(rows(lv).get(0), rows(lv).get(0).contains("今天下单什么时候发货？"));
		assertEquals("", footer(lv));
	}

	@Test
	public void aFailedQuestionPageStopsItsSpinnerAndLoadsAgain() {
		final ShopQAActivity page = sub(openProduct(main(), "P1003"), R.id.ll_goodsinfo_qa, ShopQAActivity.class);
		final ListView lv = list(page, R.id.lv_shopqas);
		assertTrue(Host.waitFor(() -> rows(lv).size() == 15, 10000));
		MallServer.setFailing(true);
		pull(lv);
		// The header reads "正在加载..." straight after pull, so the refresh started; it then returns
		// to "下拉刷新" when the failed request ends.
		assertEquals("正在加载...", header(lv));
		assertTrue(Host.waitFor(() -> "下拉刷新".equals(header(lv)), 10000));
		loadMore(lv);
		assertTrue(Host.waitFor(() -> "加载更多".equals(footer(lv)), 10000));
		MallServer.setFailing(false);
		// the same page 2 is asked for again
		loadMore(lv);
		assertTrue(Host.waitFor(() -> rows(lv).size() == 16, 10000));
		// The retried page 2 gives exactly one extra row, so the failed request did not advance
		// the page count.
		assertTrue(rows(lv).get(15), rows(lv).get(15).contains("周末发货吗？"));
	}

	@Test
	public void questionTabsShowTheirKind() {
		final ShopQAActivity page = sub(openProduct(main(), "P1003"), R.id.ll_goodsinfo_qa, ShopQAActivity.class);
		final ListView lv = list(page, R.id.lv_shopqas);
		assertTrue(Host.waitFor(() -> rows(lv).size() == 15, 10000));
		// all kinds come first; each tab then shows its own kind
		page.findViewById(R.id.rb_1).performClick();
		// Tab rb_1 holds 5 questions and rb_4 holds 3 for this product.
		assertTrue(Host.waitFor(() -> rows(lv).size() == 5, 10000));
		assertTrue(rows(lv).get(0).contains("敏感肌可以用吗？"));
		page.findViewById(R.id.rb_4).performClick();
		assertTrue(Host.waitFor(() -> rows(lv).size() == 3, 10000));
		assertTrue(rows(lv).get(0).contains("能开发票吗？"));
		// a refresh keeps the tab's kind
		pull(lv);
		// Checking the header right after pull proves a refresh was started before its result is
		// checked.
		assertEquals("正在加载...", header(lv));
		assertTrue(Host.waitFor(() -> "下拉刷新".equals(header(lv)), 10000));
		assertEquals(3, rows(lv).size());
		assertTrue(rows(lv).get(0).contains("能开发票吗？"));
	}

	/** The ask form as ShopQA opens it: "发表咨询", a kind in the dialog (-1: the one shown checked), "确定". */
	private static PublishAskActivity askForm(ShopQAActivity page, int kind) {
		// The header button opens a dialog of question kinds; clickOnItem picks one by index, and
		// a negative kind leaves the item shown checked; pressing the dialog's negative button
		// opens the ask form.
		page.findViewById(R.id.ibtn_header_right).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (kind >= 0) {
			shadowOf(dialog).clickOnItem(kind);
		}
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		PublishAskActivity ask = Host.launchNext(PublishAskActivity.class, 10000);
		assertNotNull(ask);
		return ask;
	}

	@Test
	public void askingAQuestionAddsItToTheQA() {
		Main main = main();
		login();
		GoodsInfoActivity info = openProduct(main, "P1003");
		ShopQAActivity page = sub(info, R.id.ll_goodsinfo_qa, ShopQAActivity.class);
		// Dialog item 1 is the kind that tab rb_2 later shows.
		PublishAskActivity ask = askForm(page, 1);
		((EditText) ask.findViewById(R.id.et_content)).setText("请问这周六能送到吗？");
		// On the ask form the header button sends the question.
		ask.findViewById(R.id.ibtn_header_right).performClick();
		assertTrue(Host.waitFor(() -> "发表成功".equals(toast()), 10000));
		assertTrue(ask.isFinishing());
		// opened again, the Q&A starts with the new question; it is of the kind picked (库存配送)
		final ShopQAActivity again = sub(info, R.id.ll_goodsinfo_qa, ShopQAActivity.class);
		final ListView lv = list(again, R.id.lv_shopqas);
		assertTrue(Host.waitFor(() -> rows(lv).size() == 15, 10000));
		assertTrue(rows(lv).get(0), rows(lv).get(0).contains("请问这周六能送到吗？"));
		again.findViewById(R.id.rb_2).performClick();
		// The new question is row 0 both in the full list and under rb_2, the tab of the kind
		// picked at item 1.
		assertTrue(Host.waitFor(() -> rows(lv).size() == 6 && rows(lv).get(0).contains("请问这周六能送到吗？"), 10000));
	}

	@Test
	public void theAskFormTakesTheKindTheDialogShowsChecked() {
		Main main = main();
		login();
		GoodsInfoActivity info = openProduct(main, "P1003");
		// Kind -1 leaves the preselected kind; the question then shows under rb_1, which grows
		// from the 5 rows of questionTabsShowTheirKind to 6.
		PublishAskActivity ask = askForm(sub(info, R.id.ll_goodsinfo_qa, ShopQAActivity.class), -1);
		((EditText) ask.findViewById(R.id.et_content)).setText("请问保质期多久？");
		ask.findViewById(R.id.ibtn_header_right).performClick();
		assertTrue(Host.waitFor(() -> "发表成功".equals(toast()), 10000));
		// 商品咨询, the kind shown checked
		final ShopQAActivity again = sub(info, R.id.ll_goodsinfo_qa, ShopQAActivity.class);
		final ListView lv = list(again, R.id.lv_shopqas);
		assertTrue(Host.waitFor(() -> rows(lv).size() == 15, 10000));
		again.findViewById(R.id.rb_1).performClick();
		assertTrue(Host.waitFor(() -> rows(lv).size() == 6 && rows(lv).get(0).contains("请问保质期多久？"), 10000));
	}

	@Test
	public void theAskFormRefusesTooShortAndTooLongText() {
		Main main = main();
		login();
		ShopQAActivity page = sub(openProduct(main, "P1003"), R.id.ll_goodsinfo_qa, ShopQAActivity.class);
		// Nothing is typed at first, so the first send hits the 5-character minimum; the
		// 31-character text then hits the 30-character maximum.
		PublishAskActivity ask = askForm(page, 0);
		ask.findViewById(R.id.ibtn_header_right).performClick();
		assertEquals("您输入的内容不足5个字符", toast());
		((EditText) ask.findViewById(R.id.et_content)).setText("1234567890123456789012345678901");
		ask.findViewById(R.id.ibtn_header_right).performClick();
		assertEquals("您输入的内容超过了30字符", toast());
		// A condition that is never true makes waitFor simply let 300 ms pass, time for any
		// request to reach the server before the log is read.
		Host.waitFor(() -> false, 300);
		assertFalse(ask.isFinishing());
		// The request log holds no SubmitZixunToProduct call, so neither refused text was sent.
		assertFalse(MallServer.requestLog().toString().contains("SubmitZixunToProduct"));
	}

	@Test
	public void showPostsShowAndPageOn() {
		final GoodsSdListActivity page = sub(openProduct(main(), "P1003"), R.id.ll_goodsinfo_sd,
				GoodsSdListActivity.class);
		final ListView lv = list(page, R.id.lv_sdpls);
		// The page title is the product name followed by "的晒单".
		assertEquals("海之蓝深海补水面膜 10片的晒单", text(page, R.id.tv_goodssdslist_name));
		assertTrue(Host.waitFor(() -> rows(lv).size() == 15, 10000));
		assertTrue(rows(lv).get(0), rows(lv).get(0).contains("补水面膜晒单"));
		assertEquals("加载更多", footer(lv));
		loadMore(lv);
		assertTrue(Host.waitFor(() -> rows(lv).size() == 16, 10000));
		assertTrue(rows(lv).get(15).contains("全家都在用"));
		assertEquals("已加载全部", footer(lv));
	}

	@Test
	public void showPostsPulledUpWithoutAPageOrFailingStayUsable() {
		GoodsInfoActivity info = openProduct(main(), "P1003");
		// Failing is turned on before the page opens, so its first page request fails and the list
		// starts empty.
		MallServer.setFailing(true);
		final GoodsSdListActivity page = sub(info, R.id.ll_goodsinfo_sd, GoodsSdListActivity.class);
		final ListView lv = list(page, R.id.lv_sdpls);
		// the first page failed: pulled up, then down again
		drag(lv, 300, 100);
		MallServer.setFailing(false);
		// With the server working again, a pull down loads the first page of 15.
		pull(lv);
		assertTrue(Host.waitFor(() -> rows(lv).size() == 15, 10000));

		MallServer.setFailing(true);
		// A failed load-more leaves the footer at "加载更多"; the retry then brings the 16th post.
		loadMore(lv);
		assertTrue(Host.waitFor(() -> "加载更多".equals(footer(lv)), 10000));
		MallServer.setFailing(false);
		loadMore(lv);
		assertTrue(Host.waitFor(() -> rows(lv).size() == 16, 10000));
		assertTrue(rows(lv).get(15).contains("全家都在用"));
	}
}
