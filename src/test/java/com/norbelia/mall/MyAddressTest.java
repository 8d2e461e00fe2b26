/*
 * Drives the address screens under Robolectric against the stub mall server. The tests log the
 * user in, open the address list from the account tab, add an address through three chained area
 * pickers, edit it and delete it, and check what the server stored. The static helpers are reused
 * by MyListsTest: login and mine give a logged-in account tab, next builds whatever activity a
 * click started, pick and quiet drive the pickers, and shown flattens a screen to text for
 * contains checks. Each test starts with the server reset and real spinner selection switched on,
 * and the After hook switches it off again.
 */
package com.norbelia.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.norbelia.mall.bean.AreaInfo;
import com.norbelia.mall.ui.AddAddressActivity;
import com.norbelia.mall.ui.EditAddressActivity;
import com.norbelia.mall.ui.LoginActivity;
import com.norbelia.mall.ui.Main;
import com.norbelia.mall.ui.MyAddressActivity;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.MallServer;

/** Addresses: the list from the account tab, adding with the area pickers, editing, deleting. */
@RunWith(RobolectricTestRunner.class)
public class MyAddressTest {
	@Before
	public void server() {
		// The server is reset after it starts, so each test begins from the reset state and not
		// from addresses an earlier test added.
		Host.startServer();
		MallServer.reset();
		// a picker tells its listener of a choice once, on the layout pass, as on a device (by default
		// Robolectric also calls the listener at once from setSelection, which runs the area chain twice)
		System.setProperty(REAL_SPINNER, "true");
	}

	@After
	public void spinners() {
		// The system property is process-wide, so it is cleared after every test and later test
		// classes keep Robolectric's default spinner behaviour.
		System.clearProperty(REAL_SPINNER);
	}

	/**
	 * Key of the Robolectric system property that server() sets and spinners() clears.
	 */
	static final String REAL_SPINNER = "robolectric.useRealSpinnerSelection";

	/**
	 * Logs test01 in through the real login screen and waits up to 8 s for the app to hold a
	 * token; a token still null after that fails the test.
	 */
	static void login() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_login_userid)).setText("test01");
		((EditText) login.findViewById(R.id.et_login_pwd)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		assertTrue(Host.waitFor(() -> IApp.getInstance().getToken() != null, 8000));
	}

	static Main mine() {
		// Opens the main screen, switches to the account tab, and drains the main looper so the
		// tab's entries exist before callers click them.
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.findViewById(R.id.tab_mine).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	static String picked(Spinner sp) {
		// Returns the name of the current choice, or null while the picker has nothing to choose
		// yet; the cast assumes every item is an AreaInfo.
		Object o = sp.getSelectedItem();
		return o == null ? null : ((AreaInfo) o).getCityName();
	}

	/** Like Host.launchNext, but hands back the controller so that the test can bring the screen back. */
	static <T extends android.app.Activity> ActivityController<T> next(Class<T> cls, long ms) {
		// Takes the intent the last click started; null means nothing was started, and the
		// assertion message names the expected class.
		Intent next = Host.nextIntent(cls, ms);
		assertNotNull("started " + cls.getSimpleName(), next);
		// setup runs create, start and resume, and the controller is returned so a test can later
		// call pause().resume().
		return Robolectric.buildActivity(cls, next).setup();
	}

	/** Picks the named area in a spinner, as a person taps it in the drop-down. */
	static void pick(Spinner sp, String name) {
		// A picker's items come from a server request made after the level above was chosen, so it
		// is waited for before it is searched.
		assertTrue("areas loaded", Host.settle(() -> sp.getAdapter() != null && sp.getAdapter().getCount() > 0, 8000));
		for (int i = 0; i < sp.getAdapter().getCount(); i++) {
			if (name.equals(((AreaInfo) sp.getAdapter().getItem(i)).getCityName())) {
				// Only sets the selection; with real spinner selection the listener runs on the
				// next layout pass, which quiet then waits out.
				sp.setSelection(i);
				return;
			}
		}
		// Fails with the area's name when the current list lacks it, for example a city asked for
		// before its province was picked.
		throw new AssertionError(name + " not offered");
	}

	/** Lets the pickers' chain of loads run out: no picker changes its list or choice for a while. */
	static void quiet(android.app.Activity a) {
		// The province, city and district pickers, in that order.
		int[] ids = { R.id.sp_sheng, R.id.sp_shi, R.id.sp_qu };
		String last = null;
		long end = System.currentTimeMillis() + 8000;
		while (System.currentTimeMillis() < end) {
			StringBuilder now = new StringBuilder();
			for (int id : ids) {
				Spinner sp = (Spinner) a.findViewById(id);
				// The snapshot holds each adapter's identity and its chosen name, so a reload that
				// brings a new adapter with the same names still counts as a change.
				now.append(System.identityHashCode(sp.getAdapter())).append(':').append(picked(sp)).append(' ');
			}
			// Two equal snapshots in a row count as settled. If the chain never settles, the loop
			// ends after 8 s without failing and leaves it to later assertions.
			if (now.toString().equals(last)) {
				return;
			}
			last = now.toString();
			// A condition that is never true turns settle into a pause of up to 400 ms between
			// snapshots.
			Host.settle(() -> false, 400);
		}
	}

	static void type(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String shown(android.app.Activity a) {
		// All visible text in the activity's window as one string.
		return Host.texts(a.getWindow().getDecorView());
	}

	@Test
	public void addEditAndDeleteAnAddress() {
		login();
		mine().findViewById(R.id.tv_mytiantian_address).performClick();
		ActivityController<MyAddressActivity> list = next(MyAddressActivity.class, 3000);
		MyAddressActivity my = list.get();
		// A fresh user has no addresses, so the list shows its empty message.
		assertTrue(Host.settle(() -> shown(my).contains("暂无收货地址"), 8000));

		// add, with the areas picked one level after the other
		my.findViewById(R.id.tv_myaddress_add).performClick();
		AddAddressActivity add = next(AddAddressActivity.class, 3000).get();
		Spinner sheng = (Spinner) add.findViewById(R.id.sp_sheng), shi = (Spinner) add.findViewById(R.id.sp_shi),
				qu = (Spinner) add.findViewById(R.id.sp_qu);
		// the form fills its three pickers with the first areas, one level after the other
		assertTrue(Host.settle(() -> "东城区".equals(picked(qu)), 8000));
		quiet(add);
		// Picking a province sets off loads of its cities and then its districts; quiet waits for
		// both before the assertions.
		pick(sheng, "广东省");
		quiet(add);
		// After a province change, the city and district fall back to the first entries of the new
		// lists: 广州市 and 越秀区 here.
		assertEquals("广州市", picked(shi));
		assertEquals("越秀区", picked(qu));
		pick(qu, "天河区");
		quiet(add);
		type(add, R.id.et_addaddress_name, "张三");
		type(add, R.id.et_addaddress_phone, "13800000002");
		type(add, R.id.et_addaddress_detailaddress, "天河路1号");
		// The header's right button saves; a success toasts and finishes the form.
		add.findViewById(R.id.ibtn_header_right).performClick();
		assertTrue(Host.settle(add::isFinishing, 8000));
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		List<Map<String, Object>> saved = MallServer.addressesOf("test01");
		assertEquals(1, saved.size());
		// The server stores one numeric code per level, under City, City2 and City3: 440000,
		// 440100 and 440106 for the picked 广东省, 广州市 and 天河区.
		assertEquals(440000, ((Number) saved.get(0).get("City")).intValue());
		assertEquals(440100, ((Number) saved.get(0).get("City2")).intValue());
		assertEquals(440106, ((Number) saved.get(0).get("City3")).intValue());

		// pause then resume makes the list reload as it would on returning from the form. The row
		// then shows province, city, district and street joined with no separators.
		list.pause().resume();
		assertTrue(Host.settle(() -> shown(my).contains("广东省广州市天河区天河路1号"), 8000));
		assertTrue(shown(my).contains("张三"));

		// edit: the form opens on the address's own areas
		ListView lv = (ListView) my.findViewById(R.id.lv_myaddress);
		// ll_1 in the first row opens the edit form for that address.
		lv.getChildAt(0).findViewById(R.id.ll_1).performClick();
		EditAddressActivity edit = next(EditAddressActivity.class, 3000).get();
		Spinner eqv = (Spinner) edit.findViewById(R.id.sp_qu);
		// The failure message lists all three pickers and the latest toast, so a timeout shows
		// which level stopped short.
		assertTrue(picked((Spinner) edit.findViewById(R.id.sp_sheng)) + "/" + picked((Spinner) edit.findViewById(R.id.sp_shi))
				+ "/" + picked(eqv) + " " + ShadowToast.getTextOfLatestToast(), Host.settle(() -> "天河区".equals(picked(eqv)), 8000));
		quiet(edit);
		assertEquals("广东省", picked((Spinner) edit.findViewById(R.id.sp_sheng)));
		assertEquals("广州市", picked((Spinner) edit.findViewById(R.id.sp_shi)));
		type(edit, R.id.et_addaddress_name, "李四");
		// Only the district changes; the province and city the form opened with must stay.
		pick(eqv, "海珠区");
		quiet(edit);
		edit.findViewById(R.id.ibtn_header_right).performClick();
		assertTrue(Host.settle(edit::isFinishing, 8000));
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		list.pause().resume();
		assertTrue(Host.settle(() -> shown(my).contains("广东省广州市海珠区天河路1号"), 8000));
		assertTrue(shown(my).contains("李四"));

		// delete, from the delete mode, after confirming
		my.findViewById(R.id.ibtn_header_right).performClick();
		// The header button put the list into delete mode, which gives each row a delete icon; the
		// delete goes out only after the dialog is confirmed.
		lv.getChildAt(0).findViewById(R.id.iv_selectaddress_item_del).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Host.settle(() -> shown(my).contains("暂无收货地址"), 8000));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// The server is checked as well, not only the list's empty message.
		assertTrue(MallServer.addressesOf("test01").isEmpty());
	}

	static String areas(android.app.Activity a) {
		// The three pickers' choices as province/city/district, with null for any picker not yet
		// filled.
		return picked((Spinner) a.findViewById(R.id.sp_sheng)) + "/" + picked((Spinner) a.findViewById(R.id.sp_shi)) + "/"
				+ picked((Spinner) a.findViewById(R.id.sp_qu));
	}

	@Test
	public void theAddressFormsKeepTheirAreasWhenTheyComeBack() {
		login();
		ActivityController<AddAddressActivity> ac = Robolectric.buildActivity(AddAddressActivity.class).setup();
		AddAddressActivity add = ac.get();
		assertTrue(Host.settle(() -> "东城区".equals(picked((Spinner) add.findViewById(R.id.sp_qu))), 8000));
		quiet(add);
		pick((Spinner) add.findViewById(R.id.sp_sheng), "广东省");
		quiet(add);
		pick((Spinner) add.findViewById(R.id.sp_qu), "天河区");
		quiet(add);
		// If resume refilled the pickers, the choice would fall back to the first areas and the
		// next assertion would fail.
		ac.pause().resume();
		quiet(add);
		assertEquals("广东省/广州市/天河区", areas(add));

		// editing, after coming back another province brings its own cities and districts
		assertTrue(Host.post("addUserAddress", "token", IApp.getInstance().getToken(), "name", "张三", "address", "天河路1号",
				"provice", "440000", "city", "440100", "area", "440106", "shouji", "13800000002").contains("添加成功"));
		// The address was added by a direct request rather than through the form, so the edit
		// starts from a saved 广东省/广州市/天河区 address.
		MyAddressActivity my = Robolectric.buildActivity(MyAddressActivity.class).setup().get();
		ListView lv = (ListView) my.findViewById(R.id.lv_myaddress);
		assertTrue(Host.settle(() -> lv.getChildCount() > 0, 8000));
		lv.getChildAt(0).findViewById(R.id.ll_1).performClick();
		ActivityController<EditAddressActivity> ec = next(EditAddressActivity.class, 3000);
		EditAddressActivity edit = ec.get();
		// The edit form first shows the saved address's own areas, not the defaults.
		assertTrue(Host.settle(() -> "广东省/广州市/天河区".equals(areas(edit)), 8000));
		quiet(edit);
		// The resume comes between the load and the new pick, so the pick must still reach 杭州市 and
		// 上城区 afterwards.
		ec.pause().resume();
		pick((Spinner) edit.findViewById(R.id.sp_sheng), "浙江省");
		quiet(edit);
		assertEquals("浙江省/杭州市/上城区", areas(edit));
	}

	@Test
	public void wrongFieldsAreRefusedBeforeAnythingIsSent() {
		login();
		AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class).setup().get();
		assertTrue(Host.settle(() -> picked((Spinner) add.findViewById(R.id.sp_qu)) != null, 8000));
		quiet(add);
		// Each row holds name, phone, detail address and the expected toast. In order they are: an
		// empty name, a non-Chinese name, a nine-character name over the eight-character limit, an
		// empty phone, a short phone, an empty address, and an address with no Chinese characters.
		String[][] cases = { { "", "13800000002", "天河路1号", "请输入收货人姓名" },
				{ "Tom", "13800000002", "天河路1号", "收货人姓名必须为汉字" },
				{ "欧阳张三李四王五赵", "13800000002", "天河路1号", "收货人姓名不能超过8个汉字" },
				{ "张三", "", "天河路1号", "请输入联系人手机" },
				{ "张三", "12345", "天河路1号", "手机号码非法" },
				{ "张三", "13800000002", "", "请输入收货地址" },
				{ "张三", "13800000002", "Road 1", "收货地址必须包含汉字" } };
		for (String[] c : cases) {
			type(add, R.id.et_addaddress_name, c[0]);
			type(add, R.id.et_addaddress_phone, c[1]);
			type(add, R.id.et_addaddress_detailaddress, c[2]);
			add.findViewById(R.id.ibtn_header_right).performClick();
			// A short pause lets the toast the click posted appear before it is read.
			Host.settle(() -> false, 100);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		assertTrue(!add.isFinishing());
		assertTrue(MallServer.addressesOf("test01").isEmpty());
		// The request log shows that no add request went out at all, which the empty address list
		// alone cannot show.
		for (String r : MallServer.requestLog()) {
			assertTrue(r, !r.endsWith("/addUserAddress"));
		}
	}

	@Test
	public void withFiveAddressesTheListOffersNoMore() {
		login();
		String token = IApp.getInstance().getToken();
		for (int i = 1; i <= 5; i++) {
			assertTrue(Host.post("addUserAddress", "token", token, "name", "张三", "address", "天河路" + i + "号", "provice",
					"440000", "city", "440100", "area", "440106", "shouji", "13800000002").contains("添加成功"));
		}
		MyAddressActivity my = Robolectric.buildActivity(MyAddressActivity.class).setup().get();
		ListView lv = (ListView) my.findViewById(R.id.lv_myaddress);
		// Checking before the five rows arrive would test the empty list instead.
		assertTrue(Host.settle(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 5, 8000));
		assertTrue(!my.findViewById(R.id.tv_myaddress_add).isShown());
	}
}
