/*
 * Lists AddressInfo entries in myaddress_item rows showing the name, the phone and an address
 * built from three region names followed by the street address. The type field switches every row
 * between edit mode (0, edit icon shown) and delete mode (any other value, delete icon shown);
 * setType redraws with the new mode. A delete tap is passed to the ClickCallBack given at
 * construction. An edit tap, on the icon or on the ll_1 area, starts EditAddressActivity with the
 * address as an extra.
 */
package com.norbelia.mall.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbelia.mall.R;
import com.norbelia.mall.bean.AddressInfo;
import com.norbelia.mall.manager.ClickCallBack;
import com.norbelia.mall.ui.EditAddressActivity;

import java.util.List;

public class MyAddressAdapter extends BaseAdapter {
	private Context context;
	private List<AddressInfo> list;
	private ClickCallBack back;
	/**
	 * Starts at 0, so rows open in edit mode until setType picks another value.
	 */
	private int type;

	public MyAddressAdapter(Context context, List<AddressInfo> list,
			ClickCallBack back) {
		super();
		this.context = context;
		this.list = list;
		this.back = back;
	}

	public void setList(List<AddressInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public void setType(int type) {
		this.type = type;
		// Redrawing makes every visible row switch its icons at once.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int pos) {
		return list.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.myaddress_item, null);
			holder = new ViewHolder();
			holder.tv_selectaddress_item_address = (TextView) convertView
					.findViewById(R.id.tv_selectaddress_item_address);
			holder.tv_selectaddress_item_name = (TextView) convertView
					.findViewById(R.id.tv_selectaddress_item_name);
			holder.tv_selectaddress_item_phone = (TextView) convertView
					.findViewById(R.id.tv_selectaddress_item_phone);
			holder.iv_selectaddress_item_del = (ImageView) convertView
					.findViewById(R.id.iv_selectaddress_item_del);
			holder.iv_edit = (ImageView) convertView.findViewById(R.id.iv_edit);
			holder.ll_1 = (LinearLayout) convertView.findViewById(R.id.ll_1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AddressInfo address = list.get(pos);
		holder.tv_selectaddress_item_name.setText(address.getName());
		holder.tv_selectaddress_item_phone.setText(address.getShouji());
		// The parts are joined with no separator, so the region names and street run together as
		// one string.
		holder.tv_selectaddress_item_address.setText(address.getCityName()
				+ address.getCity2Name()
				+ address.getCity3Name2() 
		+ address.getAddress());
		// Both branches set both icons, because a recycled row may still show the other mode's
		// icon.
		if (type == 0) {
			holder.iv_edit.setVisibility(View.VISIBLE);
			holder.iv_selectaddress_item_del.setVisibility(View.GONE);
		} else {
			holder.iv_edit.setVisibility(View.GONE);
			holder.iv_selectaddress_item_del.setVisibility(View.VISIBLE);
		}
		// New listeners are made on every bind, so a reused row acts on the address now at this
		// position, not the one it first showed.
		holder.iv_selectaddress_item_del.setOnClickListener(new DelListener(
				address));
		holder.iv_edit.setOnClickListener(new EditListener(address));
		holder.ll_1.setOnClickListener(new EditListener(address));
		return convertView;
	}

	static class ViewHolder {
		public TextView tv_selectaddress_item_address;
		public TextView tv_selectaddress_item_phone;
		public TextView tv_selectaddress_item_name;
		public ImageView iv_selectaddress_item_del;
		public ImageView iv_edit;
		public LinearLayout ll_1;
	}

	private class DelListener implements View.OnClickListener {
		private AddressInfo addressInfo;

		public DelListener(AddressInfo addressInfo) {
			this.addressInfo = addressInfo;
		}

		@Override
		public void onClick(View v) {
			// Only the callback is told; the adapter does not remove the address itself, so the
			// list changes on screen only after setList.
			back.PostExecute(addressInfo);
		}

	}

	private class EditListener implements View.OnClickListener {
		private AddressInfo addressInfo;

		public EditListener(AddressInfo addressInfo) {
			this.addressInfo = addressInfo;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// The whole AddressInfo travels in the Intent under the key addressInfo, which the
			// edit screen reads back.
			intent.putExtra("addressInfo", addressInfo);
			intent.setClass(context, EditAddressActivity.class);
			context.startActivity(intent);
		}

	}

}
