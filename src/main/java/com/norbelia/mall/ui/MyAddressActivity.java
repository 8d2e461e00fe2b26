/*
 * Manages delivery addresses: every onResume reloads the list for the current token, so it also
 * reflects changes made on the add or edit screens. The header button switches the adapter between
 * edit mode and delete mode. In delete mode the adapter calls delBack, which asks for
 * confirmation, sends deleteUserAddress and reloads the list on success. The add button is shown
 * only while fewer than five addresses exist.
 */
package com.norbelia.mall.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renrovel.apptrack.AppTrack_2011;
import com.norbelia.mall.IApp;
import com.norbelia.mall.R;
import com.norbelia.mall.adapter.MyAddressAdapter;
import com.norbelia.mall.bean.AddressInfo;
import com.norbelia.mall.manager.ClickCallBack;
import com.norbelia.mall.manager.HttpManager;
import com.norbelia.mall.manager.HttpManager.UrlType;
import com.norbelia.mall.net.RequestParams;
import com.norbelia.mall.util.ActivityControler;
import com.norbelia.mall.utils.IToast;
import com.norbelia.mall.utils.JSONUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONObject;

/**
 * 收货地址管理：点击地址进入编辑，标题栏右边切换到删除模式，最多5个地址
 */
public class MyAddressActivity extends BaseActivity {
	private ListView lv_myaddress;
	private View lv_empty;
	private TextView ibtn_header_right;
	private TextView tv_myaddress_add;
	private MyAddressAdapter adapter;
	private List<AddressInfo> list;
	/**
	 * 0编辑模式，1删除模式
	 */
	private int type = 0;

	@Override
	protected int getContentView() {
		AppTrack_2011.countView("收货地址管理");
		return R.layout.myaddress;
	}

	@Override
	protected void setHeader() {
		txt_title.setText("收货地址管理");
	}

	@Override
	protected void initView() {
		ibtn_header_right = (TextView) findViewById(R.id.ibtn_header_right);
		ibtn_header_right.setText("删除");
		lv_myaddress = (ListView) findViewById(R.id.lv_myaddress);
		lv_empty = findViewById(R.id.lv_empty);
		lv_myaddress.setEmptyView(lv_empty);
		tv_myaddress_add = (TextView) findViewById(R.id.tv_myaddress_add);
	}

	@Override
	protected void setListeners() {
		ibtn_header_right.setOnClickListener(this);
		tv_myaddress_add.setOnClickListener(this);
	}

	/**
	 * 列表在onResume中加载，新增、编辑地址回来后即刷新
	 */
	@Override
	protected void processLogic() {
	}

	private void getAddressList() {
		// The request is keyed by the login token held in IApp.
		RequestParams params = HttpManager.getUserAddressList(IApp.getInstance().getToken());
		requestServer(UrlType.getUserAddressList, params);
	}

	/**
	 * The adapter passes the tapped AddressInfo as params[0].
	 */
	ClickCallBack delBack = new ClickCallBack() {
		@Override
		public void PostExecute(Object... params) {
			final AddressInfo addressInfo = (AddressInfo) params[0];
			AlertDialog.Builder builder = new AlertDialog.Builder(MyAddressActivity.this);
			builder.setTitle("提示");
			builder.setMessage("确定要删除该地址吗?");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					RequestParams rp = HttpManager.deleteUserAddress(IApp.getInstance().getToken(),
							addressInfo.getAutoid());
					// The request is sent only after confirming; its result arrives in
					// requestOnSuccess under deleteUserAddress.
					requestServer(UrlType.deleteUserAddress, rp);
				}
			}).setNegativeButton("取消", null);
			builder.show();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_header_right:
			// Toggles 0 and 1; the label names the way out: "删除" while editing, "完成" while
			// deleting.
			type = type == 0 ? 1 : 0;
			ibtn_header_right.setText(type == 0 ? "删除" : "完成");
			// Before the first list arrives there is no adapter; the mode is applied when it is
			// created.
			if (adapter != null)
				adapter.setType(type);
			break;
		case R.id.tv_myaddress_add:
			ActivityControler.startAddAddressActivity(this);
			break;
		default:
			break;
		}
	}

	@Override
	protected void requestOnStart(UrlType tag) {
		// Every request shows the progress dialog, closed again on finish or failure.
		showProgressDialog("");
	}

	@Override
	protected void requestOnFinish(UrlType tag) {
		closeProgressDialog();
	}

	@Override
	protected void requestOnFailure(Throwable error, String content, UrlType tag) {
		closeProgressDialog();
	}

	@Override
	protected void requestOnSuccess(int statusCode, JSONObject response, UrlType tag) {
		if (tag == UrlType.getUserAddressList) {
			// A null result (no "AddressList") leaves the shown list and the add button unchanged.
			list = JSONUtil.getList(response, "AddressList", AddressInfo.class);
			if (list == null)
				return;
			// Four addresses keep the add button visible; five or more hide it.
			if (list.size() < 5) {
				tv_myaddress_add.setVisibility(View.VISIBLE);
			} else {
				tv_myaddress_add.setVisibility(View.GONE);
			}
			if (adapter == null) {
				adapter = new MyAddressAdapter(this, list, delBack);
				adapter.setType(type);
				lv_myaddress.setAdapter(adapter);
			} else {
				// Reusing the adapter keeps its current mode.
				adapter.setList(list);
			}
		}
		if (tag == UrlType.deleteUserAddress) {
			// A code of 0 counts as success; any other code shows the server's message.
			if (headerInfo.getCode() == 0) {
				IToast.makeText("删除成功");
				// The list is fetched again, which also re-evaluates the add button.
				getAddressList();
			} else {
				IToast.makeText(headerInfo.getMessage());
			}
		}
	}

	@Override
	public void onResume() {
		// Loaded before super.onResume, on the first show as well as after returning from another
		// screen.
		getAddressList();
		MobclickAgent.onPageStart("收货地址管理");
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("收货地址管理");
		MobclickAgent.onPause(this);
	}
}
