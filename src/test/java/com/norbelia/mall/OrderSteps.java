package com.norbelia.mall;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norbelia.mall.manager.HttpManager;
import com.norbelia.mall.net.JsonHttpResponseHandler;
import com.norbelia.mall.net.RequestParams;
import com.norbelia.mall.ui.JieSuanActivity;
import com.norbelia.mall.ui.LoginActivity;
import com.norbelia.mall.ui.MyOrderListActivity;
import com.norbelia.mall.ui.OrderInfoActivity;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubserver.MallServer;

/**
 * Steps the order tests share: log the seeded user in through LoginActivity, give it an address and
 * cart lines through the app's own requests, and submit the cart on JieSuanActivity.
 */
final class OrderSteps {
	/**
	 * The seeded user of MallServer; its password is 123456.
	 */
	static final String USER = "test01";

	private OrderSteps() {
	}

	static void login() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_login_userid)).setText(USER);
		((EditText) login.findViewById(R.id.et_login_pwd)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		assertTrue("logged in", Host.waitFor(() -> IApp.getInstance().getToken() != null, 5000));
	}

	/** Posts with the app's client and waits for the answer; returns it. */
	static JSONObject post(String url, RequestParams params) {
		// A one-element array lets the anonymous handler hand the answer back.
		final JSONObject[] answer = new JSONObject[1];
		IApp.getInstance().client.post(IApp.getInstance(), url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				answer[0] = response;
			}
		});
		// Only onSuccess fills the answer. A failure leaves it null, and the assert below fails
		// after 5 s.
		Host.waitFor(() -> answer[0] != null, 5000);
		assertNotNull(url, answer[0]);
		return answer[0];
	}

	/** An address (广东省广州市天河区) and one of each product code in the cart. */
	static void fillCart(String... codes) {
		// The area codes are for 广东省, 广州市, 天河区.
		post("http://app.api.mall.example/addUserAddress", HttpManager.addUserAddress(IApp.getInstance().getToken(),
				"张三", "体育西路1号", 440000, 440100, 440106, "13800000001", "", ""));
		for (String code : codes) {
			post(HttpManager.ShoppingCartOther_addSku, HttpManager.ShoppingCartOther_addSku(code, 1, 1, 0));
		}
	}

	/** Submits the cart on JieSuanActivity (reached as from the cart tab) and returns the new order number. */
	static String submit() {
		// Counted first so the wait below can tell when the new order has arrived.
		int before = MallServer.orders(USER).size();
		JieSuanActivity js = Robolectric.buildActivity(JieSuanActivity.class).setup().get();
		// Submits only after the checkout lines have loaded.
		Host.waitFor(() -> js.baseObjects != null && js.baseObjects.size() > 0, 5000);
		js.findViewById(R.id.btn_jiesuan_submit).performClick();
		assertTrue("order submitted", Host.waitFor(() -> MallServer.orders(USER).size() > before, 5000));
		// Takes the first entry of the list as the order just placed.
		return (String) MallServer.orders(USER).get(0).get("OrderNo");
	}

	/** Logged in, one unpaid order of the given products; returns its number. */
	static String unpaidOrder(String... codes) {
		login();
		fillCart(codes);
		return submit();
	}

	/** The order's details opened from MyOrderListActivity (state 0) as a person does: from=list. */
	static OrderInfoActivity openFromList(String orderNo) {
		return detailsFromList(orderNo).get();
	}

	/**
	 * Clicks the first order row below the headers, then builds the details from the intent the
	 * list started for a result. Returning the controller lets a caller pause or finish the
	 * screen.
	 */
	static ActivityController<OrderInfoActivity> detailsFromList(String orderNo) {
		Bundle bundle = new Bundle();
		bundle.putInt("state", 0);
		Intent intent = new Intent(IApp.getInstance(), MyOrderListActivity.class).putExtras(bundle);
		MyOrderListActivity list = Robolectric.buildActivity(MyOrderListActivity.class, intent).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.lv_myorder);
		assertTrue("listed", Host.waitFor(() -> Host.texts(lv).contains(orderNo), 5000));
		// Header rows come first in the ListView, so the first order sits at the header count.
		int pos = lv.getHeaderViewsCount();
		lv.performItemClick(lv.getChildAt(pos), pos, pos);
		Intent opened = shadowOf(list).getNextStartedActivityForResult().intent;
		ActivityController<OrderInfoActivity> ic = Robolectric.buildActivity(OrderInfoActivity.class, opened).setup();
		TextView num = (TextView) ic.get().findViewById(R.id.tv_order_ordernum);
		// Fails unless that first row opened the wanted order.
		assertTrue("details", Host.waitFor(() -> orderNo.equals(num.getText().toString()), 5000));
		return ic;
	}

	/**
	 * Returns null when the user has no order with that number.
	 */
	static Map<String, Object> order(String orderNo) {
		List<Map<String, Object>> l = MallServer.orders(USER);
		for (Map<String, Object> o : l) {
			if (orderNo.equals(o.get("OrderNo"))) {
				return o;
			}
		}
		return null;
	}
}
