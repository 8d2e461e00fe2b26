/*
 * Lists the user's saved addresses, marks the chosen one, and opens an edit screen from each row.
 * getView binds name, phone and the concatenated address, then compares autoids to decide which
 * row gets the mark. A match also records the address for getaddr. Selection comes from the
 * address passed at construction, or, if that is null, from the user's address.
 */
package com.norbelia.mall.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbelia.mall.R;
import com.norbelia.mall.bean.AddressInfo;
import com.norbelia.mall.bean.Useraddress;
import com.norbelia.mall.ui.AddAddressActivity;
import com.norbelia.mall.ui.EditAddressActivity;

import java.util.List;

public class SelectAddressAdapter extends BaseAdapter {

	private Context context;
	private List<AddressInfo> list;
	/**
	 * Set only when getView binds the matching row, so it stays null until that row has been
	 * drawn.
	 */
	private AddressInfo addr;
	/**
	 * Takes priority over userAddress; userAddress is consulted only when this is null.
	 */
	private AddressInfo selectedAddress;
	private Useraddress userAddress;

	public SelectAddressAdapter(Context context, List<AddressInfo> list,
			AddressInfo addressInfo, Useraddress userAddress) {
		this.context = context;
		this.list = list;
		selectedAddress = addressInfo;
		this.userAddress = userAddress;
	}

	public void setList(List<AddressInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		ViewHolder viewHolder;
		if (view == null) {
			view = View.inflate(context, R.layout.selectaddress_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_bianji = (TextView) view.findViewById(R.id.tv_bianji);
			viewHolder.iv_select = (ImageView) view.findViewById(R.id.iv_select);
			viewHolder.tv_selectaddress_item_address = (TextView) view
					.findViewById(R.id.tv_selectaddress_item_address);
			viewHolder.tv_selectaddress_item_name = (TextView) view
					.findViewById(R.id.tv_selectaddress_item_name);
			viewHolder.tv_selectaddress_item_phone = (TextView) view
					.findViewById(R.id.tv_selectaddress_item_phone);
			viewHolder.iv_selectaddress_item_select = (ImageView) view
					.findViewById(R.id.iv_selectaddress_item_select);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		AddressInfo addressInfo = list.get(position);

		viewHolder.tv_selectaddress_item_name.setText(addressInfo.getName());

		viewHolder.tv_selectaddress_item_phone
				.setText(addressInfo.getShouji());

		// Province, city, district and street are joined with no separator between them.
		viewHolder.tv_selectaddress_item_address.setText(addressInfo
				.getCityName()
				+ addressInfo.getCity2Name()
				+ addressInfo.getCity3Name2()
				+ addressInfo.getAddress());

		// A new listener per bind, so the edit link opens the address now at this row.
		viewHolder.tv_bianji.setOnClickListener(new MyOnClickListener(
				addressInfo));

		// 复用的行先清除选中标记
		viewHolder.iv_select.setVisibility(View.GONE);
		// Only the row whose autoid equals the selected one shows the mark; if neither reference
		// is set, no row is marked.
		if (selectedAddress != null) {
			if (selectedAddress.getAutoid().equals(addressInfo.getAutoid())) {
				addr = addressInfo;
				viewHolder.iv_select.setVisibility(View.VISIBLE);
			}
		} else if (userAddress != null) {
			if (userAddress.getAutoid().equals(addressInfo.getAutoid())) {
				addr = addressInfo;
				viewHolder.iv_select.setVisibility(View.VISIBLE);
			}
		}

		return view;
	}

	static class ViewHolder {
		public TextView tv_selectaddress_item_name;
		public ImageView iv_select;
		public TextView tv_selectaddress_item_phone;
		public TextView tv_selectaddress_item_address;
		public ImageView iv_selectaddress_item_select;
		public AddressInfo addressInfo;
		public TextView tv_bianji;
	}

	/**
	 * Returns the last matching address seen while binding, not a value computed from the list.
	 */
	public AddressInfo getaddr() {
		return addr;
	}

	class MyOnClickListener implements View.OnClickListener {
		public AddressInfo addressInfo;

		MyOnClickListener(AddressInfo addressInfo) {
			this.addressInfo = addressInfo;
		}

		@Override
		public void onClick(View v) {
			Intent intent;
			// The target screen is chosen by the tapped view's id; the address goes in the
			// "addressInfo" extra, so AddressInfo must be Serializable or Parcelable for putExtra
			// to accept it.
			switch (v.getId()) {
			case R.id.tv_selectaddress_item_address:
				intent = new Intent();
				intent.putExtra("addressInfo", addressInfo);
				intent.setClass(context, AddAddressActivity.class);
				context.startActivity(intent);
				break;
			case R.id.tv_bianji:
				intent = new Intent();
				intent.putExtra("addressInfo", addressInfo);
				intent.setClass(context, EditAddressActivity.class);
				context.startActivity(intent);
				break;
			}
		}
	}
}
