/*
 * Shows the account page: the signed-in user's name, or a guest prompt with a login entry, above
 * rows that lead to order lists and other account screens. processLogic registers a receiver for
 * the "refresh.mytiantian" broadcast, which BaseActivity.sendNotify also sends, and then calls
 * refresh. refresh either shows the guest view at once or posts a getUserinfo request, whose
 * answer reaches requestOnSuccess and is shown by showUser. onResume falls back to the guest view
 * when the token is gone, and onDestroy unregisters the receiver that processLogic registered.
 */
package com.norbelia.mall.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renrovel.apptrack.AppTrack_2011;
import com.norbelia.mall.IApp;
import com.norbelia.mall.R;
import com.norbelia.mall.bean.UserInfo;
import com.norbelia.mall.manager.HttpManager;
import com.norbelia.mall.manager.HttpManager.UrlType;
import com.norbelia.mall.net.RequestParams;
import com.norbelia.mall.util.ActivityControler;
import com.norbelia.mall.utils.IToast;
import com.norbelia.mall.utils.JSONUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 我的天天：用户信息（未登录时显示登录入口），订单、收藏、地址、消息、浏览历史、优惠券、晒单评价、更多
 */
public class MyTianTianFragment extends BaseFragment {

	/**
	 * The name view shows either the user's name or the guest text; the login view is visible only
	 * in the guest state.
	 */
	private TextView tv_mytiantian_name, tv_mytiantian_login;
	/**
	 * Every row that sends clicks to onClick; a new id here also needs a case in onClick's switch,
	 * or a signed-in user's tap falls to the default and does nothing.
	 */
	private int[] rowIds = { R.id.tv_mytiantian_allorder,
			R.id.tv_mytiantian_daifukuan, R.id.tv_mytiantian_daifahuo,
			R.id.tv_mytiantian_daishouhuo, R.id.tv_mytiantian_yiwancheng,
			R.id.tv_mytiantian_collect, R.id.tv_mytiantian_address,
			R.id.tv_mytiantian_msg, R.id.tv_mytiantian_history,
			R.id.tv_mytiantian_coupon, R.id.tv_mytiantian_sdpl,
			R.id.tv_mytiantian_goodssdorpj, R.id.tv_mytiantian_more };
	/**
	 * Kept from findViews so setListeners can look up the rows, which means findViews must run
	 * before setListeners.
	 */
	private View contentView;

	@Override
	protected int getContentView() {
		// Records a view of this page each time the layout id is asked for.
		AppTrack_2011.countView("我的天天");
		return R.layout.mytiantian;
	}

	@Override
	protected void findViews(View contentView) {
		this.contentView = contentView;
		tv_mytiantian_name = (TextView) contentView
				.findViewById(R.id.tv_mytiantian_name);
		tv_mytiantian_login = (TextView) contentView
				.findViewById(R.id.tv_mytiantian_login);
	}

	@Override
	protected void setHeader() {
		txt_title.setText("我的天天");
	}

	@Override
	protected void setListeners() {
		tv_mytiantian_login.setOnClickListener(this);
		// Each row shares this fragment as its listener, and onClick tells the rows apart by view
		// id.
		for (int id : rowIds) {
			contentView.findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	protected void setOnClickListener() {
		setListeners();
	}

	@Override
	protected void processLogic() {
		// This action string must match the one senders use, for example BaseActivity.sendNotify
		// after a favourite changes.
		IntentFilter intentFilter = new IntentFilter("refresh.mytiantian");
		getActivity().registerReceiver(mBroadcastReceiver, intentFilter);
		// This is the first load; later loads come only from the broadcast.
		refresh();
	}

	/**
	 * 登录、注册、绑定手机、收藏、用优惠券之后由各界面发来
	 */
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A receiver registered on a Context runs onReceive on the main thread, so refresh can
			// touch the views directly here.
			refresh();
		}
	};

	/**
	 * A user with a token is fetched from the server; a guest sees the login entry.
	 */
	private void refresh() {
		String token = IApp.getInstance().getToken();
		// A null token means guest, and no request is made; only null counts, so an empty token
		// string still goes to the server.
		if (token == null) {
			showGuest();
		} else {
			RequestParams params = HttpManager.getUserinfo(token);
			// The answer comes back to requestOnSuccess under the getUserinfo tag.
			requestServer(UrlType.getUserinfo, params);
		}
	}

	private void showGuest() {
		tv_mytiantian_name.setText("您还没有登录");
		tv_mytiantian_login.setVisibility(View.VISIBLE);
	}

	private void showUser(String name) {
		tv_mytiantian_name.setText(name);
		tv_mytiantian_login.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Login, history and more are handled before the token test, so a guest can open them.
		if (v.getId() == R.id.tv_mytiantian_login) {
			// The same flag is set on the guest path below, so both ways into login behave alike.
			IApp.getInstance().setShowBindSkip(true);
			ActivityControler.startLoginActivity(getActivity());
			return;
		}
		if (v.getId() == R.id.tv_mytiantian_history) {
			ActivityControler.startBrowseHistoryActivity(getActivity());
			return;
		}
		if (v.getId() == R.id.tv_mytiantian_more) {
			ActivityControler.startMore(getActivity());
			return;
		}
		// The other rows belong to an account, so a guest is sent to log in first.
		if (IApp.getInstance().getToken() == null) {
			IToast.makeText("请先登录");
			IApp.getInstance().setShowBindSkip(true);
			ActivityControler.startLoginActivity(getActivity());
			return;
		}
		// Each of the five order rows maps to one state, from 0 for the all-orders row through 4
		// for the completed row.
		switch (v.getId()) {
		case R.id.tv_mytiantian_allorder:
			startOrderList(0);
			break;
		case R.id.tv_mytiantian_daifukuan:
			startOrderList(1);
			break;
		case R.id.tv_mytiantian_daifahuo:
			startOrderList(2);
			break;
		case R.id.tv_mytiantian_daishouhuo:
			startOrderList(3);
			break;
		case R.id.tv_mytiantian_yiwancheng:
			startOrderList(4);
			break;
		case R.id.tv_mytiantian_collect:
			ActivityControler.startMyCollectActivity(getActivity());
			break;
		case R.id.tv_mytiantian_address:
			ActivityControler.startMyAddressActivity(getActivity());
			break;
		case R.id.tv_mytiantian_msg:
			ActivityControler.startMsgCenterActivity(getActivity());
			break;
		case R.id.tv_mytiantian_coupon:
			ActivityControler.startYouHuiJuanActivity(getActivity());
			break;
		case R.id.tv_mytiantian_sdpl:
			ActivityControler.startMySdAndPlActivity(getActivity());
			break;
		case R.id.tv_mytiantian_goodssdorpj:
			ActivityControler.startMyGoodsSdOrPjActivity(getActivity());
			break;
		default:
			break;
		}
	}

	/**
	 * state: 0 全部, 1 待付款, 2 待发货, 3 待收货, 4 已完成 (the order list's "state")
	 */
	private void startOrderList(int state) {
		Bundle bundle = new Bundle();
		// For example, the daifahuo row calls startOrderList(2), so the order list opens with
		// state 2 in its extras.
		bundle.putInt("state", state);
		ActivityControler.startMyOrderListActivity(getActivity(), bundle);
	}

	@Override
	protected void requestOnStart(UrlType tag) {
		// A null message is passed, so the dialog shows without text.
		showProgressDialog_Frag(null);
	}

	@Override
	protected void requestOnFinish(UrlType tag) {
		closeProgressDialog_Frag();
	}

	@Override
	protected void requestOnFailure(Throwable error, String content,
			UrlType tag) {
		closeProgressDialog_Frag();
	}

	@Override
	protected void requestOnSuccess(int statusCode, JSONObject response,
			UrlType tag) {
		// The answer can arrive after the fragment is detached; at that point getActivity is null
		// and the views must not be touched.
		if (getActivity() == null)
			return;
		if (tag == UrlType.getUserinfo) {
			// A non-zero code toasts the server's message and falls back to the guest view.
			if (headerInfo.getCode() == 0) {
				UserInfo userInfo = JSONUtil.getObject(response,
						"UserInfo", UserInfo.class);
				String name = null;
				if (userInfo != null)
					name = userInfo.getName();
				// The name falls back to the user id, so a user whose UserInfo is missing or whose
				// name is "" still sees an identifier.
				if (name == null || name.length() == 0)
					name = IApp.getInstance().getUserid();
				showUser(name);
			} else {
				IToast.makeText(headerInfo.getMessage());
				showGuest();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Logging out elsewhere clears the token; the guest view follows without a request.
		if (IApp.getInstance().getToken() == null)
			showGuest();
		// onPageStart and onPageEnd in onPause are paired, so together they time one visit to this
		// page.
		MobclickAgent.onPageStart("我的天天");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("我的天天");
	}

	@Override
	public void onDestroy() {
		// This undoes the registration made in processLogic.
		getActivity().unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}
}
