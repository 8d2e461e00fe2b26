/*
 * Expandable help list: each group row shows a question and has exactly one child row with its
 * answer. Group and child rows inflate their own layouts and look up their text view on each bind.
 * setList replaces the items and redraws, and a null list shows no groups.
 */
package com.norbelia.mall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.norbelia.mall.R;
import com.norbelia.mall.bean.HelpInfo;

import java.util.List;

/**
 * Help centre: each group is a question, its single child is the answer.
 */
public class HelpsAdapter extends BaseExpandableListAdapter {

	private Context context;
	private List<HelpInfo> list;

	public HelpsAdapter(Context context, List<HelpInfo> list) {
		this.context = context;
		this.list = list;
	}

	public void setList(List<HelpInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Fixed at one, so every question expands to exactly one answer row.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns the answer string, not the HelpInfo, whatever the child position.
		return list.get(groupPosition).getAnswer();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Rows are inflated only when none is recycled; no holder is kept, so the text view is
		// found on each bind.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.help_group_item, null);
		}
		TextView tv_help_item_question = (TextView) convertView
				.findViewById(R.id.tv_help_item_question);
		tv_help_item_question.setText(list.get(groupPosition).getQuestion());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.help_child_item, null);
		}
		TextView tv_help_item_answer = (TextView) convertView
				.findViewById(R.id.tv_help_item_answer);
		tv_help_item_answer.setText(list.get(groupPosition).getAnswer());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// False, so tapping an answer row does not fire a child click.
		return false;
	}
}
