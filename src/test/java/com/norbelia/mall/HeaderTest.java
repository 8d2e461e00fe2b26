/*
 * Checks how the Header block of server answers is read and shown. JSONUtil.getHeaderData is fed
 * literal JSON, then LoginActivity is driven with a wrong password against MallServer and its
 * refusal is read from the latest toast. The @Before step starts the server and resets it, so each
 * test sees the same data.
 */
package com.norbelia.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.norbelia.mall.bean.HeaderInfo;
import com.norbelia.mall.ui.LoginActivity;
import com.norbelia.mall.utils.JSONUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.MallServer;

@RunWith(RobolectricTestRunner.class)
public class HeaderTest {
	@Before
	public void server() {
		Host.startServer();
		MallServer.reset();
	}

	@Test
	public void headerIsReadFromEveryAnswerAndAMissingOneIsAFailure() throws Exception {
		// An answer that carries Header yields its Code and Message. Other top-level keys, such as
		// X, do not affect the result.
		HeaderInfo ok = JSONUtil.getHeaderData(new JSONObject("{\"Header\":{\"Code\":0,\"Message\":\"ok\"},\"X\":1}"));
		assertEquals(0, ok.getCode());
		assertEquals("ok", ok.getMessage());
		HeaderInfo none = JSONUtil.getHeaderData(new JSONObject("{\"X\":1}"));
		// Without a Header key an object is still returned, with code -1, which callers treat as a
		// failure.
		assertEquals(-1, none.getCode());
	}

	@Test
	public void aFailureAnswerIsShownAsItsMessage() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_login_userid)).setText("test01");
		((EditText) login.findViewById(R.id.et_login_pwd)).setText("wrong");
		login.findViewById(R.id.btn_login).performClick();
		// The login answer arrives from a worker thread, so the main looper is idled for up to 15
		// s until the server's message shows as a toast.
		Host.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()), 15000);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		// A refused login leaves no token stored.
		assertNull(IApp.getInstance().getToken());
	}
}
