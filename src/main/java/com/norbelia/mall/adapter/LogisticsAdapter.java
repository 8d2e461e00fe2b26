/*
 * Shows a parcel's tracking steps as rows of time and description, caching both text views in a
 * ViewHolder tag. setList swaps the list and redraws, and a null list shows nothing.
 */
package com.norbelia.mall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norbelia.mall.R;
import com.norbelia.mall.bean.ExpressInfo.ExpressTrack;

import java.util.List;

/**
 * Tracking steps of a parcel, each showing its time and description; uses the same row as the
 * order tracking list.
 */
public class LogisticsAdapter extends BaseAdapter {

	private Context context;
	private List<ExpressTrack> list;

	public LogisticsAdapter(Context context, List<ExpressTrack> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Replaces the reference without copying, so later changes to the passed list show on the next
	 * redraw.
	 */
	public void setList(List<ExpressTrack> list) {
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
		// Inflate and look up views once per new row; recycled rows reuse the holder from their
		// tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.logisticsinfo_item,
					null);
			holder = new ViewHolder();
			holder.iv_logisticsinfo_item_content = (TextView) convertView
					.findViewById(R.id.iv_logisticsinfo_item_content);
			holder.iv_logisticsinfo_item_time = (TextView) convertView
					.findViewById(R.id.iv_logisticsinfo_item_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each row shows the step's result time and its context text.
		ExpressTrack track = list.get(position);
		holder.iv_logisticsinfo_item_time.setText(track.getResult_Time());
		holder.iv_logisticsinfo_item_content.setText(track.getResult_context());
		return convertView;
	}

	static class ViewHolder {
		public TextView iv_logisticsinfo_item_content;
		public TextView iv_logisticsinfo_item_time;
	}
}
