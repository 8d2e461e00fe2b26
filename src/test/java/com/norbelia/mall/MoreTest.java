/*
 * Reaches each More screen as a user does, through Main's account tab via MyAddressTest helpers
 * and the MoreActivity rows. Each started activity is launched with Host.launchNext. Tests then
 * drive those screens against MallServer: the update dialog and DownloadService progress, help
 * answers, feedback checks and storage, the recommended apps, the store link, the image and
 * update-reminder settings, and logout. Settings and login state live in IApp, so tests check them
 * there as well as on screen.
 */
package com.norbelia.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norbelia.mall.service.DownloadService;
import com.norbelia.mall.ui.AboutActivity;
import com.norbelia.mall.ui.AppRecommendActivity;
import com.norbelia.mall.ui.FeedBackActivity;
import com.norbelia.mall.ui.HelpActivity;
import com.norbelia.mall.ui.Main;
import com.norbelia.mall.ui.MoreActivity;
import com.norbelia.mall.ui.SettingActivity;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubserver.MallServer;

/** The More list and what it opens: About with the update download, Help, Feedback, apps, Settings. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {
	@Before
	public void server() {
		Host.startServer();
		MallServer.reset();
	}

	static String shown(Activity a) {
		return MyAddressTest.shown(a);
	}

	/** Main, account tab, 更多: the More list as a person reaches it. */
	static MoreActivity more() {
		Main main = MyAddressTest.mine();
		main.findViewById(R.id.tv_mytiantian_more).performClick();
		// Fails at once if MoreActivity is not started within three seconds.
		MoreActivity more = Host.launchNext(MoreActivity.class, 3000);
		assertNotNull(more);
		return more;
	}

	static <T extends Activity> T open(MoreActivity more, int row, Class<T> cls) {
		more.findViewById(row).performClick();
		T a = Host.launchNext(cls, 3000);
		// The class name is the failure message, showing which row opened nothing.
		assertNotNull(cls.getSimpleName(), a);
		return a;
	}

	@Test
	public void aboutFindsTheNewerVersionAndTheServiceDownloadsItWithProgress() {
		AboutActivity about = open(more(), R.id.tv_more_about, AboutActivity.class);
		assertEquals("v1.0", ((TextView) about.findViewById(R.id.app_version)).getText().toString());
		about.findViewById(R.id.check_update).performClick();
		// The update check is answered from a worker thread. updateDialog stays null until the
		// answer arrives, hence the null check before isShowing.
		assertTrue(Host.waitFor(() -> about.updateDialog != null && about.updateDialog.isShowing(), 8000));
		View dialog = about.updateDialog.getWindow().getDecorView();
		// The dialog title is 软件更新 followed by the version the server offers.
		assertEquals("软件更新3.0.0", ((TextView) dialog.findViewById(R.id.txt_loginInfo)).getText().toString());
		assertTrue(((TextView) dialog.findViewById(R.id.txt_isexit)).getText().toString().contains("购物车结算更流畅"));

		dialog.findViewById(R.id.txt_ok).performClick();
		// Confirming shows the progress row and records a DownloadService start. Robolectric does
		// not run started services itself, so the test builds the service from the captured
		// intent.
		assertTrue(dialog.findViewById(R.id.ll_down).isShown());
		Intent started = shadowOf(about).getNextStartedService();
		assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);

		TextView ok = (TextView) dialog.findViewById(R.id.txt_ok);
		// The OK button reading 安装 marks the end of the download. By then progress shows 100% and
		// 48 KB of 48 KB, matching the file's size on disk.
		assertTrue(Host.waitFor(() -> "安装".equals(ok.getText().toString()), 10000));
		assertEquals("100%", ((TextView) dialog.findViewById(R.id.tv_process)).getText().toString());
		assertEquals("48.0KB/48.0KB", ((TextView) dialog.findViewById(R.id.tv_state)).getText().toString());
		File apk = new File(com.norbelia.mall.utils.FileUtil.getRootPath() + "/tiantian/apk/mall.apk");
		assertEquals(48 * 1024, apk.length());
		// The downloading flag is cleared once the file is complete.
		assertFalse(IApp.getInstance().isDownload());
		// a non-forced update, once fetched, is not offered again
		assertTrue(IApp.getInstance().getBooleanValue("iscanceldown", false));

		// the stand-in package is not signed as this app, so it is not handed to the installer
		ok.performClick();
		assertNull(shadowOf(about).getNextStartedActivity());
	}

	@Test
	public void aCancelledUpdateIsOfferedAgainOnTheNextCheck() {
		AboutActivity about = open(more(), R.id.tv_more_about, AboutActivity.class);
		about.findViewById(R.id.check_update).performClick();
		assertTrue(Host.waitFor(() -> about.updateDialog != null && about.updateDialog.isShowing(), 8000));
		about.updateDialog.getWindow().getDecorView().findViewById(R.id.txt_cancel).performClick();
		assertFalse(about.updateDialog.isShowing());
		// Cancelling does not mark the update as dismissed, so the next check shows the dialog
		// again.
		about.findViewById(R.id.check_update).performClick();
		assertTrue(Host.waitFor(() -> about.updateDialog.isShowing(), 8000));
	}

	@Test
	public void helpListsTheQuestionsAndOpensAnAnswer() {
		HelpActivity help = open(more(), R.id.tv_more_help, HelpActivity.class);
		// settle lets delayed messages run while waiting. The questions are listed collapsed, so
		// no answer text shows yet.
		assertTrue(shown(help), Host.settle(() -> shown(help).contains("如何退换货？"), 8000));
		assertFalse(shown(help).contains("收货7天内商品未拆封可申请退换货。"));
		ExpandableListView lv = (ExpandableListView) help.findViewById(R.id.lv_help);
		int group = 3;
		// Clicking group 3, the return question, expands its answer.
		lv.performItemClick(lv.getChildAt(group), group, lv.getItemIdAtPosition(group));
		assertTrue(Host.settle(() -> shown(help).contains("收货7天内商品未拆封可申请退换货。"), 8000));
	}

	@Test
	public void feedbackNeedsTextAndPhoneAndIsStored() {
		// Logged in, so the stored feedback carries the user id.
		MyAddressTest.login();
		FeedBackActivity feedback = open(more(), R.id.tv_more_feedback, FeedBackActivity.class);
		View send = feedback.findViewById(R.id.ibtn_header_right);
		// Empty text is refused first and a missing phone number next, each with its own toast.
		// The log check below shows neither attempt reached the server.
		send.performClick();
		assertEquals("您尚未填写任何意见", ShadowToast.getTextOfLatestToast());
		((EditText) feedback.findViewById(R.id.tv_feedback_content)).setText("希望多上新品");
		send.performClick();
		assertEquals("请填写您的手机号码", ShadowToast.getTextOfLatestToast());
		assertTrue(MallServer.feedbackLog().isEmpty());

		((EditText) feedback.findViewById(R.id.tv_feedback_phone)).setText("13800000001");
		send.performClick();
		// A successful send closes the screen.
		assertTrue(Host.waitFor(feedback::isFinishing, 8000));
		assertEquals("提交成功,感谢您的反馈", ShadowToast.getTextOfLatestToast());
		List<Map<String, Object>> log = MallServer.feedbackLog();
		assertEquals(1, log.size());
		assertEquals("test01", log.get(0).get("userid"));
		assertEquals("13800000001", log.get(0).get("phone"));
		// Two spaces and the phone model are appended to the text before it is sent.
		assertTrue(log.get(0).get("desc").toString().startsWith("希望多上新品  我的手机型号:"));
	}

	@Test
	public void recommendedAppsListTheEnabledOnesAndOpenTheirDownload() {
		AppRecommendActivity apps = open(more(), R.id.tv_more_apprecommend, AppRecommendActivity.class);
		// Only apps enabled on the server are listed, so the disabled one must not appear.
		assertTrue(Host.settle(() -> shown(apps).contains("诺贝丽试用"), 8000));
		assertTrue(shown(apps).contains("诺贝丽美妆课堂"));
		assertFalse(shown(apps).contains("旧版工具"));
		ListView lv = (ListView) apps.findViewById(R.id.lv_apps);
		View row = null;
		// The row is found by its text. If none matches, row stays null and the click below
		// throws.
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (Host.texts(lv.getChildAt(i)).contains("诺贝丽试用")) {
				row = lv.getChildAt(i);
			}
		}
		row.findViewById(R.id.tv_app_item_down).performClick();
		Intent view = shadowOf(IApp.getInstance()).getNextStartedActivity();
		// Download opens a VIEW intent on the app's package address.
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://m.shop.example/download/try.apk", view.getDataString());
	}

	@Test
	public void moreOffersTheStoreRatingAndSettings() {
		MoreActivity more = more();
		more.findViewById(R.id.tv_more_evaluate).performClick();
		Intent rate = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		// Rating opens the store page of this app's package.
		assertEquals("market://details?id=com.norbelia.mall", rate.getDataString());
		assertNotNull(open(more, R.id.tv_more_setting, SettingActivity.class));
	}

	/** Whether the stand-in server was asked for the picture. */
	static boolean fetched(String path) {
		// The request log holds full URLs, so matching the picture host plus path tells whether
		// that picture was asked for.
		for (String r : MallServer.requestLog()) {
			if (r.endsWith("img.shop.example" + path)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void theImageSettingDecidesWhetherPicturesLoadOffWifi() {
		ConnectivityManager cm = (ConnectivityManager) IApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Mobile data, not Wi-Fi, is made the active network, so the isauto setting decides
		// whether pictures load.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		SettingActivity setting = open(more(), R.id.tv_more_setting, SettingActivity.class);
		CheckBox isauto = (CheckBox) setting.findViewById(R.id.cb_setting_isauto);
		// Loading pictures off Wi-Fi is on by default.
		assertTrue(isauto.isChecked());

		isauto.performClick();
		assertFalse(IApp.getInstance().getBooleanValue("isauto", true));
		ImageView iv = new ImageView(setting);
		IApp.getInstance().loadImage("http://img.shop.example/setting/off.png", iv);
		// settle's result is not checked here. Finding no request after 1.5 s is what shows the
		// picture was held back.
		Host.settle(() -> fetched("/setting/off.png"), 1500);
		assertFalse("off Wi-Fi with the setting off, no picture is fetched", fetched("/setting/off.png"));

		isauto.performClick();
		assertTrue(IApp.getInstance().getBooleanValue("isauto", false));
		IApp.getInstance().loadImage("http://img.shop.example/setting/on.png", iv);
		// Turned back on, the same kind of call does fetch the picture.
		assertTrue(Host.settle(() -> fetched("/setting/on.png"), 8000));
	}

	@Test
	public void theUpdateReminderSettingIsTheAboutScreensIscanceldown() {
		// Built directly, since this test does not need the path through More.
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		CheckBox update = (CheckBox) setting.findViewById(R.id.cb_setting_update);
		assertTrue(update.isChecked());
		update.performClick();
		// Unchecking stores iscanceldown as true. The box shows the inverse of that key, so a
		// fresh screen shows it checked again once the key is saved as false.
		assertTrue(IApp.getInstance().getBooleanValue("iscanceldown", false));
		IApp.getInstance().saveValue("iscanceldown", false);
		setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertTrue(((CheckBox) setting.findViewById(R.id.cb_setting_update)).isChecked());
	}

	@Test
	public void logoutAfterConfirmingForgetsTheUser() {
		MyAddressTest.login();
		MoreActivity more = more();
		SettingActivity setting = open(more, R.id.tv_more_setting, SettingActivity.class);
		View logout = setting.findViewById(R.id.btn_setting_logout);
		assertTrue(logout.isShown());
		logout.performClick();
		// The confirm dialog's positive button carries out the logout.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The token's removal is awaited for up to 8 s rather than checked at once.
		assertTrue(Host.waitFor(() -> IApp.getInstance().getToken() == null, 8000));
		assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
		// Without a user, the logout button is hidden, both on this screen and on a freshly built
		// one.
		assertFalse(logout.isShown());
		setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertFalse(setting.findViewById(R.id.btn_setting_logout).isShown());
	}
}
