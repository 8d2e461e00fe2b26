/*
 * Lists area names for spinners, one text row per AreaInfo. getDropDownView reuses getView, so the
 * closed spinner and its drop-down look the same.
 */
package com.norbelia.mall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norbelia.mall.R;
import com.norbelia.mall.bean.AreaInfo;

import java.util.List;

/**
 * Province, city or district names for the address spinners; the closed spinner and its drop-down
 * rows both show the area name.
 */
public class AreaAdapter extends BaseAdapter {

	private Context context;
	private List<AreaInfo> list;

	public AreaAdapter(Context context, List<AreaInfo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv_area_item_name;
		// There is no holder here; findViewById runs on every bind, new or recycled.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.area_item, null);
		}
		tv_area_item_name = (TextView) convertView
				.findViewById(R.id.tv_area_item_name);
		// The name comes from getCityName whatever the level, so provinces and districts show
		// through the same field.
		tv_area_item_name.setText(list.get(position).getCityName());
		return convertView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// Delegates so the drop-down rows use the same layout and text as the selected view.
		return getView(position, convertView, parent);
	}
}
