/*
 * Runs the mall's main screen: a bar of five tabs whose fragments take turns in R.id.main_content,
 * while other screens push fragments over the current tab on the back stack. A tab can be asked
 * for from outside through setBranch or the goTo methods; the request is kept in the static branch
 * and applied in onResume, so it also reaches a Main that is created later. The cart badge reads
 * IApp.cartNum, which the "refresh.cart" receiver updates from the server while the cart tab is
 * not shown. getPartnerConfigInfo separately copies up to three payment switches into the
 * "SystemSwitch" preferences.
 */
package com.norbelia.mall.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbelia.mall.IApp;
import com.norbelia.mall.R;
import com.norbelia.mall.bean.CartCacheObject;
import com.norbelia.mall.fragment.CartFragment;
import com.norbelia.mall.fragment.ClassifyFragment;
import com.norbelia.mall.fragment.HomeFragment;
import com.norbelia.mall.fragment.MyTianTianFragment;
import com.norbelia.mall.manager.HttpManager;
import com.norbelia.mall.net.JsonHttpResponseHandler;
import com.norbelia.mall.net.RequestParams;
import com.norbelia.mall.utils.JSONUtil;
import com.norbelia.mall.utils.LogUtil;
import com.norbelia.mall.utils.StrUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主界面：底部五个标签（首页、品牌闪购、分类、购物车、我的），其余界面压在它的回退栈上
 */
public class Main extends FragmentActivity implements View.OnClickListener {

	/**
	 * Set in onCreate and onResume and cleared in onDestroy only while it still points at this
	 * activity, so a finishing older Main cannot null out a newer one.
	 */
	public static Main instance;
	/**
	 * Pixel width of the default display, measured once in onCreate.
	 */
	public static int screenWidth;

	/**
	 * The tab to show on the next (re)entry, set through setBranch before Main is started; -1
	 * when none is pending. Static, so a newly created Main sees it too.
	 */
	private static int branch = -1;

	public CartFragment cartFragment;
	public TextView iv_cart_num;
	public BaseActivity goodInfoActivity;
	public BaseActivity goodsCommentActivity;
	public BaseActivity goodsDetailActivity;
	public BaseActivity shopQAActivity;

	private LinearLayout ll_main_bar;
	/**
	 * Indices of tabs and fragments match (0 home, 1 brand, 2 classify, 3 cart, 4 mine); onClick,
	 * the goTo methods and the receiver's fragments[3] check all rely on this order.
	 */
	private TextView[] tabs;
	private Fragment[] fragments;
	/**
	 * -1 before the first switch, so the first switchTab always performs a replace.
	 */
	private int currentTab = -1;
	/**
	 * True only between onResume and onPause; showTab uses it to decide whether a fragment
	 * transaction may run now or must wait for the next resume.
	 */
	private boolean isResumed;

	public static Main getInstance() {
		return instance;
	}

	/**
	 * A screen added to the cart ("refresh.cart"): while the cart tab is not up (CartFragment then
	 * listens itself), the badge takes the count from the server's cart.
	 */
	private final BroadcastReceiver cartReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The cart fragment is attached only while the cart tab is showing, and then it
			// handles the refresh itself.
			if (fragments[3].isAdded())
				return;
			String userId = IApp.getInstance().getUserid();
			// Without a logged-in user the device id from StrUtils.getUdid serves as the cart key,
			// so a guest's cart is still counted.
			if (userId == null)
				userId = StrUtils.getUdid(Main.this);
			IApp.getInstance().client.post(Main.this, HttpManager.ShoppingCart_getList,
					HttpManager.ShoppingCart_getList(userId), new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, JSONObject response) {
							CartCacheObject cart = JSONUtil.getObject(response,
									"CartCacheObject", CartCacheObject.class);
							// A response without "CartCacheObject" leaves the stored count and the
							// badge as they were.
							if (cart != null) {
								// Stored on IApp rather than locally, so the showCartNum call in
								// onResume shows the same count.
								IApp.getInstance().cartNum = cart.getTotalNum();
								showCartNum();
							}
						}
					});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		IApp.getInstance().mainInstance = this;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		setContentView(R.layout.main);

		ll_main_bar = (LinearLayout) findViewById(R.id.ll_main_bar);
		iv_cart_num = (TextView) findViewById(R.id.iv_cart_num);
		tabs = new TextView[] { (TextView) findViewById(R.id.tab_home),
				(TextView) findViewById(R.id.tab_brand),
				(TextView) findViewById(R.id.tab_classify),
				(TextView) findViewById(R.id.tab_cart),
				(TextView) findViewById(R.id.tab_mine) };
		for (TextView tab : tabs) {
			tab.setOnClickListener(this);
		}
		// Same order as tabs; the brand fragment is taken from IApp instead of being created here.
		fragments = new Fragment[] { new HomeFragment(),
				IApp.getInstance().BrandSelling, ClassifyFragment.newInstance(),
				CartFragment.newInstance(), new MyTianTianFragment() };
		// With no pending request the first resume shows home; a tab set earlier through setBranch
		// takes precedence.
		if (branch < 0)
			branch = 0;
		// Registered for the whole life of the activity, not only while it is resumed, so the
		// badge follows cart changes made on screens opened above Main.
		registerReceiver(cartReceiver, new IntentFilter("refresh.cart"));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent current; the tab itself still comes from branch, applied in onResume.
		setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isResumed = true;
		instance = this;
		IApp.getInstance().mainInstance = this;
		// branch is reset before switching so a request is applied once: setBranch(3), then
		// starting Main, shows the cart and leaves branch at -1.
		if (branch >= 0) {
			int tab = branch;
			branch = -1;
			switchTab(tab);
		}
		// Other screens may have changed the cart count while Main was hidden.
		showCartNum();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		// Cleared before super.onPause, so any showTab from now on is deferred to the next resume.
		isResumed = false;
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(cartReceiver);
		if (instance == this)
			instance = null;
		super.onDestroy();
	}

	/**
	 * Remembers the tab (0 首页 … 3 购物车, 4 我的) to show the next time Main comes to the front.
	 */
	public void setBranch(int index) {
		branch = index;
	}

	public void goToHomeFragment() {
		showTab(0);
	}

	public void goToCartFragment() {
		showTab(3);
	}

	public void goToMyTianTianFragment() {
		showTab(4);
	}

	public void hideMainbar() {
		ll_main_bar.setVisibility(View.GONE);
	}

	public void showMainbar() {
		ll_main_bar.setVisibility(View.VISIBLE);
	}

	/**
	 * While Main is behind another screen, the switch waits for its return.
	 */
	private void showTab(int index) {
		if (isResumed)
			switchTab(index);
		else
			branch = index;
	}

	/**
	 * Drops the fragments pushed over the current tab and shows the tab's own fragment.
	 */
	private void switchTab(int index) {
		FragmentManager fm = getSupportFragmentManager();
		// Passing null with POP_BACK_STACK_INCLUSIVE removes every back-stack entry synchronously,
		// so the replace below acts on the bare tab.
		if (fm.getBackStackEntryCount() > 0)
			fm.popBackStackImmediate(null,
					FragmentManager.POP_BACK_STACK_INCLUSIVE);
		// Replaces when the tab changes or when the container holds some other fragment; tapping
		// the tab that is already showing only clears the stack.
		if (index != currentTab
				|| fm.findFragmentById(R.id.main_content) != fragments[index]) {
			fm.beginTransaction().replace(R.id.main_content, fragments[index])
					.commit();
			// Runs the replace at once so the fragment is in place before the tab state is
			// updated.
			fm.executePendingTransactions();
		}
		currentTab = index;
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setSelected(i == index);
			// The selected tab gets one text colour and all the others a second one.
			tabs[i].setTextColor(i == index ? 0xFFE4393C : 0xFF666666);
		}
		// Pushed screens may have hidden the bar through hideMainbar.
		showMainbar();
	}

	/**
	 * 购物车角标：购物车中有商品时显示件数
	 */
	private void showCartNum() {
		int num = IApp.getInstance().cartNum;
		// Zero or a negative count hides the badge.
		if (num > 0) {
			iv_cart_num.setVisibility(View.VISIBLE);
			// Concatenated to a String because setText(int) would treat the number as a resource
			// id.
			iv_cart_num.setText(num + "");
		} else {
			iv_cart_num.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_home:
			switchTab(0);
			break;
		case R.id.tab_brand:
			switchTab(1);
			break;
		case R.id.tab_classify:
			switchTab(2);
			break;
		case R.id.tab_cart:
			switchTab(3);
			break;
		case R.id.tab_mine:
			switchTab(4);
			break;
		default:
			break;
		}
	}

	/**
	 * Pops a fragment pushed over the current tab; on a tab's own page it asks whether to quit.
	 */
	@Override
	public void onBackPressed() {
		FragmentManager fm = getSupportFragmentManager();
		// Unlike switchTab this pops a single entry asynchronously, going back one screen at a
		// time.
		if (fm.getBackStackEntryCount() > 0) {
			fm.popBackStack();
			return;
		}
		showExitDialog();
	}

	/**
	 * 弹出退出提示对话框
	 */
	private void showExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("您确定要退出吗");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Quitting is left to IApp.exit.
				IApp.getInstance().exit();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * Loads the payment partners' switches (getPayList) into the "SystemSwitch" preferences,
	 * where the pay screens read paySwitchName0-2 / paySwitchIsOpen0-2 ("0" = under maintenance).
	 */
	public void getPartnerConfigInfo() {
		RequestParams params = HttpManager.getPayList();
		// The path is the enum constant's name appended to a fixed base URL.
		String url = "https://api.mall.example/"
				+ HttpManager.UrlType.getPayList.toString();
		IApp.getInstance().client.get(url, params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						super.onSuccess(statusCode, response);
						// optJSONArray returns null when "PayList" is missing or is not an array,
						// which is logged and ignored.
						JSONArray payList = response.optJSONArray("PayList");
						if (payList == null) {
							LogUtil.i("getPayList::no PayList in " + response);
							return;
						}
						SharedPreferences.Editor editor = getSharedPreferences(
								"SystemSwitch", Context.MODE_PRIVATE).edit();
						// At most three entries are stored (indices 0 to 2); with five partners
						// only the first three are written, and keys for indices the response
						// lacks keep their earlier values.
						for (int i = 0; i < payList.length() && i < 3; i++) {
							JSONObject jo = payList.optJSONObject(i);
							// A non-object entry is skipped, leaving that index's keys as before.
							if (jo == null)
								continue;
							// optString gives "" for a missing field, so a partner without a name
							// is stored as an empty string.
							editor.putString("paySwitchName" + i,
									jo.optString("PayName"));
							editor.putString("paySwitchIsOpen" + i,
									jo.optString("IsOpen"));
						}
						// commit writes synchronously, so the values are on disk before onSuccess
						// returns.
						editor.commit();
					}
				});
	}
}
