/*
 * Opens each listed screen through Robolectric's full setup and checks the text of its
 * R.id.txt_title view, so each screen must inflate a layout carrying that id. TestActivity is
 * checked instead for tv_cart_nums, a view of the goodsinfo layout.
 */
package com.norbelia.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.widget.TextView;

import com.norbelia.mall.ui.AreaActivity;
import com.norbelia.mall.ui.GetgistActivity;
import com.norbelia.mall.ui.OrderGoodsSdOrPjActivity;
import com.norbelia.mall.ui.PayMethodActivity;
import com.norbelia.mall.ui.SKUListActivity;
import com.norbelia.mall.ui.ServiceTermActivity;
import com.norbelia.mall.ui.SubmitOrderActivity;
import com.norbelia.mall.ui.TecentAppActivity;
import com.norbelia.mall.ui.TestActivity;
import com.norbelia.mall.ui.TianTianHuiActivity;
import com.norbelia.mall.ui.TransMethodActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaceholderScreensTest {
	/**
	 * Fails with the screen's class name in the message when it has no txt_title view, rather than
	 * with a NullPointerException at getText.
	 */
	private static String title(Class<? extends Activity> cls) {
		Activity a = Robolectric.buildActivity(cls).setup().get();
		TextView title = (TextView) a.findViewById(R.id.txt_title);
		assertNotNull(cls.getSimpleName() + " has a title", title);
		return title.getText().toString();
	}

	@Test
	public void placeholderScreensOpenWithTheirTitles() {
		assertEquals("test", title(AreaActivity.class));
		assertEquals("test", title(GetgistActivity.class));
		assertEquals("商品晒单", title(OrderGoodsSdOrPjActivity.class));
		assertEquals("选择付款方式", title(PayMethodActivity.class));
		assertEquals("关于天天网", title(SKUListActivity.class));
		assertEquals("提交订单", title(SubmitOrderActivity.class));
		assertEquals("关于天天网", title(TecentAppActivity.class));
		assertEquals("天天惠", title(TianTianHuiActivity.class));
		assertEquals("关于天天网", title(TransMethodActivity.class));
		assertEquals("服务条款", title(ServiceTermActivity.class));
		Activity test = Robolectric.buildActivity(TestActivity.class).setup().get();
		assertNotNull("TestActivity shows the goodsinfo layout", test.findViewById(R.id.tv_cart_nums));
	}
}
