/*
 * Address picker that loads the user's address list from the server, shows it through
 * SelectAddressAdapter, and validates a chosen address with an Order_checkAddress request before
 * returning it. A choice comes from tapping a row, or from pressing back or the header back button
 * while the adapter reports a selected address; without one, back leaves normally. When the check
 * succeeds, the activity finishes with result code 7, carrying the PayToPostInfo from the response
 * and the chosen AddressInfo. The list is requested again on every resume.
 */
package com.norbelia.mall.ui;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrovel.apptrack.AppTrack_2011;
import com.norbelia.mall.IApp;
import com.norbelia.mall.R;
import com.norbelia.mall.adapter.SelectAddressAdapter;
import com.norbelia.mall.bean.AddressInfo;
import com.norbelia.mall.bean.PayToPostInfo;
import com.norbelia.mall.bean.Useraddress;
import com.norbelia.mall.manager.HttpManager;
import com.norbelia.mall.net.RequestParams;
import com.norbelia.mall.util.ActivityControler;
import com.norbelia.mall.utils.JSONUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONObject;

/**
 * 选择地址页
 *
 */
public class SelectAddressActivity extends BaseActivity {
	private ListView lv_selectaddress;
	private TextView tv_selectaddress_address;
	private SelectAddressAdapter adapter;
	private List<AddressInfo> list;
	/**
	 * Starts as the address the caller passed in and is overwritten by the one the user chooses;
	 * it is returned in the result intent.
	 */
	private AddressInfo addressInfo;
	private AddressInfo addressInfotemp;
	private Useraddress userAddress;

	@Override
	protected int getContentView() {
		AppTrack_2011.countView("选择收货地址");
		return R.layout.selectaddress;
	}

	@Override
	protected void setHeader() {
		txt_title.setText("选择收货地址");
	}

	@Override
	protected void initView() {
		lv_selectaddress = (ListView) findViewById(R.id.lv_selectaddress);
		tv_selectaddress_address = (TextView) findViewById(R.id.tv_selectaddress_address);
	}

	@Override
	protected void setListeners() {
		tv_selectaddress_address.setOnClickListener(this);
		lv_selectaddress.setOnItemClickListener(itemClickListener);
		ibtn_header_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A selected address in the adapter turns back navigation into a check request,
				// and the screen then closes only if the check succeeds.
				if (adapter != null && adapter.getaddr() != null) {
					addressInfo = adapter.getaddr();
					selectAddress(adapter.getaddr());
				} else {
					finish();
				}
			}
		});
	}

	@Override
	protected void processLogic() {
		// Re-reads the caller's extras on every call, since onResume calls this method too.
		Intent intent = getIntent();
		if (intent != null) {
			addressInfo = (AddressInfo) intent
					.getSerializableExtra("addressInfo");
			userAddress = (Useraddress) intent
					.getSerializableExtra("userAddress");
		}
		RequestParams params = HttpManager.getUserAddressList(IApp
				.getInstance().getToken());
		requestServer(HttpManager.UrlType.getUserAddressList, params);
	}

	@Override
	protected void requestOnStart(HttpManager.UrlType tag) {
		showProgressDialog("");
	}

	@Override
	protected void requestOnFinish(HttpManager.UrlType tag) {
		closeProgressDialog();
	}

	@Override
	protected void requestOnFailure(Throwable error, String content, HttpManager.UrlType tag) {
		closeProgressDialog();
	}

	@Override
	protected void requestOnSuccess(int statusCode, JSONObject response,
			HttpManager.UrlType tag) {

		if (tag == HttpManager.UrlType.getUserAddressList) {
			this.list = JSONUtil.getList(response, "AddressList",
					AddressInfo.class);
			if (list != null) {

				// Adding is offered only below five addresses: 4 shows the add entry and 5 hides
				// it.
				if (list.size() < 5) {
					tv_selectaddress_address.setVisibility(View.VISIBLE);
				} else {
					tv_selectaddress_address.setVisibility(View.GONE);
				}

				// The first response builds the adapter with the caller's current selection and
				// user address; later responses only swap the list.
				if (adapter == null) {
					adapter = new SelectAddressAdapter(this, list, addressInfo,
							userAddress);
					lv_selectaddress.setAdapter(adapter);
				} else {
					adapter.setList(this.list);
					lv_selectaddress.setAdapter(adapter);
				}
			}
		}

		if (tag == HttpManager.UrlType.Order_checkAddress) {
			// Code 0 in the response header means the address passed; any other code leaves the
			// screen open.
			if (headerInfo.getCode() == 0) {
				PayToPostInfo payToPostInfo = JSONUtil.getObject(response,
						"PayToPostList", PayToPostInfo.class);
				Intent intent = new Intent();
				intent.putExtra("payToPostInfo", payToPostInfo);
				intent.putExtra("addressInfo", addressInfo);
				// Result code 7 reaches the caller along with the payToPostInfo and addressInfo
				// extras.
				setResult(7, intent);
				finish();
			}
		}
	}

	/**
	 * Sends the user id and the address autoid to the order address check; the reply arrives in
	 * requestOnSuccess tagged Order_checkAddress.
	 */
	private void selectAddress(AddressInfo addressInfo) {
		RequestParams params = HttpManager.Order_checkAddress(IApp
				.getInstance().getUserid(), addressInfo.getAutoid());
		 requestServer2("http://app.api.shop.example/Order.checkAddress",
		 HttpManager.UrlType.Order_checkAddress, params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_selectaddress_address:
			ActivityControler.startAddAddressActivity(this);
			break;
		}
	}

	@Override
	public void onResume() {
		// Reloads the address list whenever the screen returns, for example after the add-address
		// screen.
		processLogic();
		MobclickAgent.onPageStart("选择收货地址");
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("选择收货地址");
		MobclickAgent.onPause(this);
	}

	/**
	 * ListView子控件点击事件
	 */
	AdapterView.OnItemClickListener itemClickListener = new  AdapterView.OnItemClickListener () {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Records the tapped address so it goes into the result if the check passes.
			addressInfo = list.get(position);
			selectAddress(addressInfo);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back with a selected address starts the check instead of reaching the superclass, and
		// the method returns false in that case.
		if (keyCode == KeyEvent.KEYCODE_BACK && adapter != null
				&& adapter.getaddr() != null) {
			addressInfo = adapter.getaddr();
			selectAddress(adapter.getaddr());
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
}
