/*
 * Feeds a list view one text row per rule. The row number shown comes from the rule's position in
 * the list.
 */
package com.norbelia.mall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norbelia.mall.R;
import com.norbelia.mall.bean.ZhuanTiInfo;

import java.util.List;

/**
 * Rules of a special-offer activity, one numbered rule per row.
 */
public class ActivityRulesAdapter extends BaseAdapter {

	private Context context;
	private List<ZhuanTiInfo.ZhuanTiRule> list;

	public ActivityRulesAdapter(Context context, List<ZhuanTiInfo.ZhuanTiRule> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows instead of failing.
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
		// A fresh row is inflated and its text view cached in the tag. A recycled row reuses the
		// cached holder, so findViewById runs once per row view.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.activityrules_item, null);
			holder = new ViewHolder();
			holder.tv_activityrules_item_rule = (TextView) convertView
					.findViewById(R.id.tv_activityrules_item_rule);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ZhuanTiInfo.ZhuanTiRule rule = list.get(position);
		// Position 0 shows as "1、" followed by the rule text, position 1 as "2、…", so numbering
		// starts at 1.
		holder.tv_activityrules_item_rule.setText((position + 1) + "、"
				+ rule.getRuleItem());
		return convertView;
	}

	static class ViewHolder {
		TextView tv_activityrules_item_rule;
	}
}
