/*
 * Shows tracking steps as rows of logisticsinfo_item, each filled with the time and description of
 * one OrderProccingInfo. Rows are recycled through a holder stored in the view tag. setList swaps
 * the list and redraws, and a null list shows nothing.
 */
package com.norbelia.mall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbelia.mall.R;
import com.norbelia.mall.bean.OrderProccingInfo;

import java.util.List;

public class LogisticsInfoAdapter extends BaseAdapter {

	private List<OrderProccingInfo> list;
	private Context context;

	public LogisticsInfoAdapter(Context context, List<OrderProccingInfo> list) {
		this.context = context;
		this.list = list;
	}

	public void setList(List<OrderProccingInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be created before data arrives and
		// filled later through setList.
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
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.logisticsinfo_item,
					null);
			holder = new ViewHolder();
			holder.iv_logisticsinfo_item_icon2 = (ImageView) convertView
					.findViewById(R.id.iv_logisticsinfo_item_icon2);
			holder.iv_logisticsinfo_item_icon1 = (ImageView) convertView
					.findViewById(R.id.iv_logisticsinfo_item_icon1);
			holder.iv_logisticsinfo_item_content = (TextView) convertView
					.findViewById(R.id.iv_logisticsinfo_item_content);
			holder.iv_logisticsinfo_item_time = (TextView) convertView
					.findViewById(R.id.iv_logisticsinfo_item_time);
			holder.iv_logisticsinfo_item_icon3 = (ImageView) convertView
					.findViewById(R.id.iv_logisticsinfo_item_icon3);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Positions stay below getCount, so this lookup is always inside the list.
		OrderProccingInfo proccingInfo = list.get(position);
		holder.iv_logisticsinfo_item_time.setText(proccingInfo.getTimes());
		// Only the time and description change from row to row.
		holder.iv_logisticsinfo_item_content.setText(proccingInfo
				.getDescription());

		return convertView;
	}

	/**
	 * Stored in the row's tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		public ImageView iv_logisticsinfo_item_icon1;
		public ImageView iv_logisticsinfo_item_icon2;
		public ImageView iv_logisticsinfo_item_icon3;
		public TextView iv_logisticsinfo_item_content;
		public TextView iv_logisticsinfo_item_time;
	}
	
}
