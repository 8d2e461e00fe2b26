/*
 * Shows search keywords, one text row per HotKeyInfo, with the text view cached in a ViewHolder
 * tag. setList replaces the items and redraws, and a null list shows nothing.
 */
package com.norbelia.mall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norbelia.mall.R;
import com.norbelia.mall.bean.HotKeyInfo;

import java.util.List;

/**
 * Search keywords (history or hot words), one keyword per row.
 */
public class SearchHotKeyAdapter extends BaseAdapter {

	private Context context;
	private List<HotKeyInfo> list;

	public SearchHotKeyAdapter(Context context, List<HotKeyInfo> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Replaces the list reference and redraws, for example after history is cleared or new hot
	 * words arrive.
	 */
	public void setList(List<HotKeyInfo> list) {
		this.list = list;
		notifyDataSetChanged();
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
		ViewHolder holder;
		// Only a new row is inflated and has its text view looked up; recycled rows reuse the tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.search_hotkey_item, null);
			holder = new ViewHolder();
			holder.tv_search_hotkey_item_name = (TextView) convertView
					.findViewById(R.id.tv_search_hotkey_item_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The row text is the item's getHotKey value.
		holder.tv_search_hotkey_item_name.setText(list.get(position).getHotKey());
		return convertView;
	}

	static class ViewHolder {
		TextView tv_search_hotkey_item_name;
	}
}
