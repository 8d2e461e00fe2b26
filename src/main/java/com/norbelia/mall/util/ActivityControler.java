/*
 * Builds explicit intents for the mall's screens and starts them from a caller Activity, or from a
 * Fragment for login and register. Most methods start a screen with no extras. The Bundle variants
 * copy a non-null bundle's entries into the intent and skip it when it is null. All login and
 * register overloads funnel into two private methods. These pick the Activity or the Fragment as
 * launcher and start for a result under Consts.RequestCode_Login, so the result returns to
 * whichever of the two launched it. A few methods add a flag, an external store link or array
 * extras instead.
 */
package com.norbelia.mall.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.norbelia.mall.ui.AboutActivity;
import com.norbelia.mall.ui.AddAddressActivity;
import com.norbelia.mall.ui.AppRecommendActivity;
import com.norbelia.mall.ui.BrowseHistoryActivity;
import com.norbelia.mall.ui.FeedBackActivity;
import com.norbelia.mall.ui.GoodsCommentActivity;
import com.norbelia.mall.ui.GoodsInfoActivity;
import com.norbelia.mall.ui.GoodsPingJiaActivity;
import com.norbelia.mall.ui.GoodsSdListActivity;
import com.norbelia.mall.ui.GoodsShaiDanActivity;
import com.norbelia.mall.ui.HelpActivity;
import com.norbelia.mall.ui.LoginActivity;
import com.norbelia.mall.ui.LogisticsActivity;
import com.norbelia.mall.ui.LogisticsInfoActivity;
import com.norbelia.mall.ui.Main;
import com.norbelia.mall.ui.MoreActivity;
import com.norbelia.mall.ui.MyAddressActivity;
import com.norbelia.mall.ui.MyCollectActivity;
import com.norbelia.mall.ui.MyGoodsSdOrPjActivity;
import com.norbelia.mall.ui.MyMsgCenterActivity;
import com.norbelia.mall.ui.MyOrderListActivity;
import com.norbelia.mall.ui.MySdAndPlActivity;
import com.norbelia.mall.ui.OrderInfoActivity;
import com.norbelia.mall.ui.RegisterActivity;
import com.norbelia.mall.ui.SearchActivity;
import com.norbelia.mall.ui.SearchResultActivity;
import com.norbelia.mall.ui.ServiceGradeActivity;
import com.norbelia.mall.ui.SettingActivity;
import com.norbelia.mall.ui.ShopQAActivity;
import com.norbelia.mall.ui.ViewPagerViewer;
import com.norbelia.mall.ui.WapActivity;
import com.norbelia.mall.ui.WelcomeActivity;
import com.norbelia.mall.ui.YaoYiYaoActivity;
import com.norbelia.mall.ui.YouHuiJuanActivity;

/**
 * 界面跳转工具类
 * 
 */
public class ActivityControler
{
	/**
	 * Generic launcher for any screen that needs no extras; cl must be an Activity declared in the
	 * app manifest, or startActivity throws ActivityNotFoundException.
	 */
	public static void startActivity(Activity act, Class<?> cl)
	{
		Intent intent = new Intent(act, cl);
		act.startActivity(intent);
	}

	/**
	 * A null bundle is allowed and just starts the screen without extras; every Bundle method
	 * below repeats the same null check.
	 */
	public static void startShopQAActivity(Activity act, Bundle bundle)
	{
		Intent intent = new Intent(act, ShopQAActivity.class);

		if (bundle != null)
			intent.putExtras(bundle);
		act.startActivity(intent);
	}

	/**
	 * The Fragment overloads call the fragment's own startActivityForResult, so the login result
	 * reaches the fragment's onActivityResult rather than only the host activity's.
	 */
	public static void startLogin(Fragment fragment)
	{
		startLogin(null, fragment, null);
	}

	/**
	 * next travels as the "next" extra for the login screen; a Class is Serializable, so it goes
	 * in through putExtra(String, Serializable).
	 */
	public static void startLogin(Fragment fragment, Class<?> next)
	{
		startLogin(null, fragment, next);
	}

	public static void startLogin(Activity act)
	{
		startLogin(act, null, null);
	}

	public static void startLogin(Activity act, Class<?> next)
	{
		startLogin(act, null, next);
	}

	/**
	 * Register mirrors the login overloads one for one, including the request code used for the
	 * result.
	 */
	public static void startRegister(Fragment fragment)
	{
		startRegister(null, fragment, null);
	}

	public static void startRegister(Fragment fragment, Class<?> next)
	{
		startRegister(null, fragment, next);
	}

	public static void startRegister(Activity act)
	{
		startRegister(act, null, null);
	}

	public static void startRegister(Activity act, Class<?> next)
	{
		startRegister(act, null, next);
	}

	/**
	 * Precondition: at least one of act and fragment is non-null. act wins when both are given.
	 * With both null, fragment.getActivity() throws NullPointerException, and a detached fragment
	 * gives no context to build the intent with.
	 */
	private static void startLogin(Activity act, Fragment fragment, Class<?> next)
	{
		Intent intent = new Intent(act != null ? act : fragment.getActivity(), LoginActivity.class);
		// With next null the key is still put, holding null, so the receiver reads null for it.
		intent.putExtra("next", next);
		if (act != null)
		{
			// The result comes back to act.onActivityResult with request code
			// Consts.RequestCode_Login.
			act.startActivityForResult(intent, Consts.RequestCode_Login);
		} else
		{
			fragment.startActivityForResult(intent, Consts.RequestCode_Login);
		}
	}

	/**
	 * Same launcher choice, "next" extra and Consts.RequestCode_Login as startLogin, so a result
	 * handler checking that code treats register and login alike.
	 */
	private static void startRegister(Activity act, Fragment fragment, Class<?> next)
	{
		Intent intent = new Intent(act != null ? act : fragment.getActivity(), RegisterActivity.class);
		intent.putExtra("next", next);
		if (act != null)
		{
			act.startActivityForResult(intent, Consts.RequestCode_Login);
		} else
		{
			fragment.startActivityForResult(intent, Consts.RequestCode_Login);
		}
	}

	/**
	 * Plain start of Main with no flags; compare startRecommend, which first clears the screens
	 * above an existing Main.
	 */
	public static void startMain(Activity act)
	{
		Intent intent = new Intent(act, Main.class);
		act.startActivity(intent);
	}

	/**
	 * Unlike startLogin, this passes no "next" class and asks for no result, so the caller is not
	 * told when login finishes.
	 */
	public static void startLoginActivity(Activity act)
	{
		Intent intent = new Intent(act, LoginActivity.class);
		act.startActivity(intent);
	}

	public static void startSearchActivity(Activity act)
	{
		Intent intent = new Intent(act, SearchActivity.class);
		act.startActivity(intent);
	}

	public static void startSearchResultActivity(Activity act, Bundle bundle)
	{
		Intent intent = new Intent(act, SearchResultActivity.class);

		if (bundle != null)
			intent.putExtras(bundle);
		act.startActivity(intent);
	}

	public static void startMore(Activity act)
	{
		Intent intent = new Intent(act, MoreActivity.class);
		act.startActivity(intent);
	}

	public static void startAppRecommendActivity(Activity act)
	{
		Intent intent = new Intent(act, AppRecommendActivity.class);
		act.startActivity(intent);
	}

	public static void startHelpActivity(Activity act)
	{
		Intent intent = new Intent(act, HelpActivity.class);
		act.startActivity(intent);
	}

	public static void startSettingActivity(Activity act)
	{
		Intent intent = new Intent(act, SettingActivity.class);
		act.startActivity(intent);
	}

	public static void startFeedBackActivity(Activity act)
	{
		Intent intent = new Intent(act, FeedBackActivity.class);
		act.startActivity(intent);
	}

	public static void startMyAddressActivity(Activity act)
	{
		Intent intent = new Intent(act, MyAddressActivity.class);
		act.startActivity(intent);
	}

	public static void startMyGoodsSdOrPjActivity(Activity act)
	{
		Intent intent = new Intent(act, MyGoodsSdOrPjActivity.class);
		act.startActivity(intent);
	}

	public static void startMySdAndPlActivity(Activity act)
	{
		Intent intent = new Intent(act, MySdAndPlActivity.class);
		act.startActivity(intent);
	}

	public static void startMyOrderListActivity(Activity act, Bundle bundle)
	{
		Intent intent = new Intent(act, MyOrderListActivity.class);

		if (bundle != null)
			intent.putExtras(bundle);
		act.startActivity(intent);
	}

	public static void startGoodsInfoActivity(Activity act, Bundle bundle)
	{
		Intent intent = new Intent(act, GoodsInfoActivity.class);

		if (bundle != null)
			intent.putExtras(bundle);
		act.startActivity(intent);
	}

	public static void startGoodsPingJiaActivity(Activity act, Bundle bundle)
	{
		Intent intent = new Intent(act, GoodsPingJiaActivity.class);

		if (bundle != null)
			intent.putExtras(bundle);
		act.startActivity(intent);
	}

	public static void startGoodsShaiDanActivity(Activity act, Bundle bundle)
	{
		Intent intent = new Intent(act, GoodsShaiDanActivity.class);

		if (bundle != null)
			intent.putExtras(bundle);
		act.startActivity(intent);
	}

	public static void startGoodsCommentActivity(Activity act, Bundle bundle)
	{
		Intent intent = new Intent(act, GoodsCommentActivity.class);

		if (bundle != null)
			intent.putExtras(bundle);
		act.startActivity(intent);
	}

	public static void startGoodsSdListActivity(Activity act, Bundle bundle)
	{
		Intent intent = new Intent(act, GoodsSdListActivity.class);

		if (bundle != null)
			intent.putExtras(bundle);
		act.startActivity(intent);
	}

	public static void startOrderInfoActivity(Activity act, Bundle bundle)
	{
		Intent intent = new Intent(act, OrderInfoActivity.class);

		if (bundle != null)
			intent.putExtras(bundle);
		// The only Bundle method that starts for a result: the outcome reaches
		// act.onActivityResult under request code 100.
		act.startActivityForResult(intent, 100);
	}

	public static void startLogisticsInfoActivity(Activity act, Bundle bundle)
	{
		Intent intent = new Intent(act, LogisticsInfoActivity.class);

		if (bundle != null)
			intent.putExtras(bundle);
		act.startActivity(intent);
	}

	public static void startLogisticsActivity(Activity act, Bundle bundle)
	{
		Intent intent = new Intent(act, LogisticsActivity.class);

		if (bundle != null)
			intent.putExtras(bundle);
		act.startActivity(intent);
	}

	public static void startServiceGradeActivity(Activity act, Bundle bundle)
	{
		Intent intent = new Intent(act, ServiceGradeActivity.class);

		if (bundle != null)
			intent.putExtras(bundle);
		act.startActivity(intent);
	}

	public static void startYouHuiJuanActivity(Activity act)
	{
		Intent intent = new Intent(act, YouHuiJuanActivity.class);
		act.startActivity(intent);
	}

	public static void startMyCollectActivity(Activity act)
	{
		Intent intent = new Intent(act, MyCollectActivity.class);
		act.startActivity(intent);
	}

	public static void startBrowseHistoryActivity(Activity act)
	{
		Intent intent = new Intent(act, BrowseHistoryActivity.class);
		act.startActivity(intent);
	}

	public static void startMsgCenterActivity(Activity act)
	{
		Intent intent = new Intent(act, MyMsgCenterActivity.class);
		act.startActivity(intent);
	}

	public static void startYaoYiYaoActivity(Activity act)
	{
		Intent intent = new Intent(act, YaoYiYaoActivity.class);
		act.startActivity(intent);
	}

	public static void startWapActivity(Activity act)
	{
		Intent intent = new Intent(act, WapActivity.class);
		act.startActivity(intent);
	}

	public static void startAddAddressActivity(Activity act)
	{
		Intent intent = new Intent(act, AddAddressActivity.class);
		act.startActivity(intent);
	}

	/**
	 * Opens Main. FLAG_ACTIVITY_CLEAR_TOP finishes every activity above an existing Main in the
	 * task, returning the user to Main instead of stacking another screen on top.
	 */
	public static void startRecommend(Activity act)
	{
		Intent intent = new Intent(act, Main.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		act.startActivity(intent);
	}

	public static void startAbout(Activity act)
	{
		Intent intent = new Intent(act, AboutActivity.class);
		act.startActivity(intent);
	}

	/**
	 * Same target as startFeedBackActivity; the two calls behave identically.
	 */
	public static void startFeedback(Activity act)
	{
		Intent intent = new Intent(act, FeedBackActivity.class);
		act.startActivity(intent);
	}

	/**
	 * Implicit intent for the store listing of this app's own package, built from
	 * getPackageName(). If no installed app handles the market scheme, startActivity throws
	 * ActivityNotFoundException, which is not caught here.
	 */
	public static void startEvaluateApp(Activity act)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=" + act.getPackageName()));
		act.startActivity(intent);
	}

	public static void startWelcome(Activity act)
	{
		Intent intent = new Intent(act, WelcomeActivity.class);
		act.startActivity(intent);
	}

	/**
	 * paths goes in as a String array extra and current as an int extra under the keys "paths" and
	 * "current"; renaming a key here requires the same change where the viewer reads it.
	 */
	public static void startViewPagerViewer(Activity act, String[] paths, int current)
	{
		Intent intent = new Intent(act, ViewPagerViewer.class);
		intent.putExtra("paths", paths);
		intent.putExtra("current", current);
		act.startActivity(intent);
	}
}
