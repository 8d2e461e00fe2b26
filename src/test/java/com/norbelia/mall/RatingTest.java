/*
 * Checks service ratings, product reviews and show posts with photos, against a stub mall server
 * reset before each test. Orders are first driven to completed on the server, then opened through
 * the order screens, and each submission is checked on three sides: the toast, the flag the server
 * stores on the order or item, and the user's own lists reloaded afterwards. Refused input is
 * checked to make no request, and failing or early server answers are checked to leave the
 * show-post and comment lists working.
 */
package com.norbelia.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TableLayout;

import com.norbelia.mall.bean.ShaiDanInfo;
import com.norbelia.mall.ui.GoodsPingJiaActivity;
import com.norbelia.mall.ui.GoodsShaiDanActivity;
import com.norbelia.mall.ui.Main;
import com.norbelia.mall.ui.MyGoodsSdOrPjActivity;
import com.norbelia.mall.ui.MySdAndPlActivity;
import com.norbelia.mall.ui.OrderInfoActivity;
import com.norbelia.mall.ui.ServiceGradeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubserver.MallServer;

/** Rating the service, reviewing and showing bought products (issue 9, job 5). */
@RunWith(RobolectricTestRunner.class)
public class RatingTest {
	@Before
	public void server() {
		// Each test starts from fresh orders, reviews and show posts on the stub server.
		Host.startServer();
		MallServer.reset();
	}

	private static String doneOrder(String... codes) {
		// The server marks the order paid, shipped and completed in that order, bringing it to the
		// state where reviews and ratings are offered.
		String no = OrderSteps.unpaidOrder(codes);
		MallServer.markPaid(no);
		MallServer.shipOrder(no);
		MallServer.completeOrder(no);
		return no;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> item(String no, String code) {
		// Reads the order from the server and returns the ProductList line with the given product
		// code, or null if none matches.
		for (Map<String, Object> p : (List<Map<String, Object>>) OrderSteps.order(no).get("ProductList")) {
			if (code.equals(p.get("productCode"))) {
				return p;
			}
		}
		return null;
	}

	private static List<View> scoreRows(TableLayout t) {
		List<View> rows = new ArrayList<View>();
		for (int k = 0; k < t.getChildCount(); k++) {
			// Only rows holding a score bar are counted, so other children of the table are
			// skipped.
			if (t.getChildAt(k).findViewById(R.id.rb_goodsshaidan_fenshu) != null) {
				rows.add(t.getChildAt(k));
			}
		}
		return rows;
	}

	private static int num(Object o) {
		// Server values come back as Object; going through Number lets the assertions compare ints
		// whatever numeric type the map holds.
		return ((Number) o).intValue();
	}

	@Test
	public void aProductReviewFromTheOrderIsStoredAndListedAsTheUsers() {
		String no = doneOrder("P1001");
		OrderInfoActivity info = OrderSteps.openFromList(no);
		ListView goods = (ListView) info.findViewById(R.id.lv_order_goods);
		View row = goods.getChildAt(0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_order_pj).getVisibility());
		// The review link of the first goods row opens the review screen for that product.
		row.findViewById(R.id.tv_order_topj).performClick();
		GoodsPingJiaActivity pj = Host.launchNext(GoodsPingJiaActivity.class, 5000);
		((RatingBar) pj.findViewById(R.id.rb_goodspingjia_defen)).setRating(5);
		((EditText) pj.findViewById(R.id.et_goodspingjia_content)).setText("洗得很干净，味道清爽");
		pj.findViewById(R.id.ibtn_header_right).performClick();
		assertTrue(Host.waitFor(pj::isFinishing, 5000));
		assertEquals("商品评论成功", ShadowToast.getTextOfLatestToast());
		// A stored review sets IsTalk on the order's item to 0; the refused review in the next
		// test leaves it at 1.
		assertEquals(0, num(item(no, "P1001").get("IsTalk")));

		MySdAndPlActivity mine = Robolectric.buildActivity(MySdAndPlActivity.class).setup().get();
		ListView lv = (ListView) mine.findViewById(R.id.lv_sdpls);
		// the show-post tab is shown first; its list is in before the user turns to 评论
		assertTrue(Host.waitFor(() -> lv.getAdapter() != null, 5000));
		// Turning to the comments tab must show the new review text.
		mine.findViewById(R.id.rb_mysdandpl_pl).performClick();
		assertTrue(Host.waitFor(() -> Host.texts(lv).contains("洗得很干净，味道清爽"), 5000));
	}

	@Test
	public void anEmptyOrShortReviewIsRefusedWithoutAsking() {
		String no = doneOrder("P1001");
		OrderInfoActivity info = OrderSteps.openFromList(no);
		((ListView) info.findViewById(R.id.lv_order_goods)).getChildAt(0).findViewById(R.id.tv_order_topj)
				.performClick();
		GoodsPingJiaActivity pj = Host.launchNext(GoodsPingJiaActivity.class, 5000);
		// The request count taken here shows that neither refused submit reaches the server.
		int asked = MallServer.requestLog().size();
		pj.findViewById(R.id.ibtn_header_right).performClick();
		assertEquals("请先对商品评价", ShadowToast.getTextOfLatestToast());
		EditText et = (EditText) pj.findViewById(R.id.et_goodspingjia_content);
		et.setText("不错");
		pj.findViewById(R.id.ibtn_header_right).performClick();
		// Too short a text is refused with a toast and turns the text red.
		assertEquals("评论字过低，请继续输入", ShadowToast.getTextOfLatestToast());
		assertEquals(Color.RED, et.getCurrentTextColor());
		// The condition is never true, so the call only lets 300 ms pass for any late request.
		Host.waitFor(() -> false, 300);
		assertEquals(asked, MallServer.requestLog().size());
		assertFalse(pj.isFinishing());
		assertEquals(1, num(item(no, "P1001").get("IsTalk")));
	}

	@Test
	public void aServiceRatingIsStoredOnceAndTheOrderShowsItRated() {
		String no = doneOrder("P1001");
		ActivityController<OrderInfoActivity> ic = OrderSteps.detailsFromList(no);
		OrderInfoActivity info = ic.get();
		assertEquals(View.VISIBLE, info.findViewById(R.id.tv_myorder_tograde).getVisibility());
		info.findViewById(R.id.tv_myorder_tograde).performClick();
		// The rating link's intent is kept so that a second rating screen can be built from the
		// same one later.
		Intent gradeIntent = shadowOf(IApp.getInstance()).getNextStartedActivity();
		ServiceGradeActivity grade = Robolectric.buildActivity(ServiceGradeActivity.class, gradeIntent).setup().get();
		((RatingBar) grade.findViewById(R.id.rb_servicegrade_sudu)).setRating(5);
		((RatingBar) grade.findViewById(R.id.rb_servicegrade_service)).setRating(4);
		((RatingBar) grade.findViewById(R.id.rb_servicegrade_goodsbaozhuang)).setRating(3);
		grade.findViewById(R.id.ibtn_header_right).performClick();
		assertTrue(Host.waitFor(grade::isFinishing, 5000));
		assertEquals("评分成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, num(OrderSteps.order(no).get("IsTalkPoint")));
		// Pausing and resuming the order page makes it re-read the order, which now shows it
		// rated.
		ic.pause().resume();
		assertEquals(View.VISIBLE, info.findViewById(R.id.tv_myorder_alreadygrade).getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.tv_myorder_tograde).getVisibility());

		// a second rating of the same order is refused with the server's message
		ServiceGradeActivity again = Robolectric.buildActivity(ServiceGradeActivity.class, gradeIntent).setup().get();
		again.findViewById(R.id.ibtn_header_right).performClick();
		assertTrue(Host.waitFor(() -> "您已评价过该订单的服务".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertFalse(again.isFinishing());
	}

	@Test
	public void myShowPostsAndCommentsStayUsableWhenEarlyOrFailing() throws InterruptedException {
		ProductTest.login();
		MallServer.setFailing(true);
		MySdAndPlActivity mine = Robolectric.buildActivity(MySdAndPlActivity.class).setup().get();
		ListView lv = (ListView) mine.findViewById(R.id.lv_sdpls);
		// the show-post list failed: pulled up, then down; 评论 is tapped while that answer is on its way
		ProductTest.drag(lv, 300, 100);
		MallServer.setFailing(false);
		ProductTest.pull(lv);
		Thread.sleep(1000);
		mine.findViewById(R.id.rb_mysdandpl_pl).performClick();
		assertTrue(Host.waitFor(() -> Host.texts(lv).contains("补水效果很好，敷完脸水水的"), 5000));

		// a refresh the server fails stops its header
		MallServer.setFailing(true);
		ProductTest.pull(lv);
		assertEquals("正在加载...", ProductTest.header(lv));
		assertTrue(Host.waitFor(() -> "下拉刷新".equals(ProductTest.header(lv)), 5000));
	}

	@Test
	public void aShowPostWithAPhotoIsStoredAndShownAsTheUsers() throws IOException {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		String no = doneOrder("P1001");
		// The mine tab's link opens the bought-products list, built here from the intent Main
		// started.
		main.findViewById(R.id.tab_mine).performClick();
		main.findViewById(R.id.tv_mytiantian_goodssdorpj).performClick();
		ActivityController<MyGoodsSdOrPjActivity> gc = Robolectric.buildActivity(MyGoodsSdOrPjActivity.class,
				shadowOf(IApp.getInstance()).getNextStartedActivity()).setup();
		ListView bought = (ListView) gc.get().findViewById(R.id.lv_mygoodssdorpj);
		assertTrue(Host.waitFor(() -> Host.texts(bought).contains("雪颜水润洁面乳"), 5000));
		View share = bought.getChildAt(0).findViewById(R.id.iv_goodssdorpj_item_shaidan);
		// The share button is enabled only while the product has no show post.
		assertTrue(share.isEnabled());
		share.performClick();
		GoodsShaiDanActivity sd = Host.launchNext(GoodsShaiDanActivity.class, 5000);
		TableLayout scores = (TableLayout) sd.findViewById(R.id.tl_goodsshaidan_sorces);
		assertTrue(Host.waitFor(() -> scoreRows(scores).size() == 3, 5000));

		// a photo from the album, cropped
		sd.findViewById(R.id.iv_goodsshaidan_addpic).performClick();
		PopupWindow pop = shadowOf(IApp.getInstance()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.btn_picselect_album).performClick();
		ShadowActivity ssd = shadowOf(sd);
		ShadowActivity.IntentForResult pick = ssd.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		ssd.receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		ShadowActivity.IntentForResult crop = ssd.getNextStartedActivityForResult();
		Uri out = crop.intent.getParcelableExtra("output");
		// The test writes a few bytes at the crop's output path itself, so the page finds a file
		// there when the crop result arrives.
		FileOutputStream f = new FileOutputStream(new File(out.getPath()));
		f.write(new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3, 4, (byte) 0xFF, (byte) 0xD9 });
		f.close();
		ssd.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("output", out));
		GridView pics = (GridView) sd.findViewById(R.id.gv_goodsshaidan_pic);
		assertEquals(View.VISIBLE, pics.getVisibility());
		assertTrue(pics.getAdapter().getCount() >= 1);

		((RatingBar) scoreRows(scores).get(0).findViewById(R.id.rb_goodsshaidan_fenshu)).setRating(4);
		((EditText) sd.findViewById(R.id.et_goodsshaidan_content)).setText("用了一周，皮肤清爽不紧绷");
		sd.findViewById(R.id.ibtn_header_right).performClick();
		assertTrue(Host.waitFor(sd::isFinishing, 5000));
		assertEquals("晒单成功，获得10积分", ShadowToast.getTextOfLatestToast());

		// back on the list the share button is done
		gc.pause().resume();
		assertTrue(Host.waitFor(() -> !bought.getChildAt(0).findViewById(R.id.iv_goodssdorpj_item_shaidan)
				.isEnabled(), 5000));

		MySdAndPlActivity mine = Robolectric.buildActivity(MySdAndPlActivity.class).setup().get();
		ListView lv = (ListView) mine.findViewById(R.id.lv_sdpls);
		assertTrue(Host.waitFor(() -> Host.texts(lv).contains("用了一周，皮肤清爽不紧绷"), 5000));
		// The first item after the header is the new post, stored with the one photo as an image
		// path on the server.
		ShaiDanInfo.ShowInfo post = (ShaiDanInfo.ShowInfo) lv.getAdapter().getItem(lv.getHeaderViewsCount());
		assertEquals(1, post.getImgList().size());
		assertTrue(post.getImgList().get(0), post.getImgList().get(0).contains("img.shop.example/show/"));
		assertNotNull(no);
	}
}
