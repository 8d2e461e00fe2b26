/*
 * Shows SiteNewsInfo messages in rows of the msgcenter_item layout, each with its title, content
 * and creation date. setList swaps in a new backing list and redraws. Row views are reused through
 * a ViewHolder kept in each view's tag.
 */
package com.norbelia.mall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbelia.mall.R;
import com.norbelia.mall.bean.SiteNewsInfo;

import java.util.List;

public class MsgCenterAdapter extends BaseAdapter {
	private Context context;
	private List<SiteNewsInfo> list;

	public MsgCenterAdapter(Context context, List<SiteNewsInfo> list) {
		super();
		this.context = context;
		this.list = list;
	}

	public void setList(List<SiteNewsInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The list is stored as given by the constructor, so passing null makes this call fail.
		return list.size();
	}

	@Override
	public Object getItem(int pos) {
		return list.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// The position is returned as the id, so ids shift whenever setList changes the list.
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.msgcenter_item, null);
			holder = new ViewHolder();
			holder.tv_msgcenter_title = (TextView) convertView.findViewById(R.id.tv_msgcenter_title);
			holder.tv_msgcenter_content = (TextView) convertView.findViewById(R.id.tv_msgcenter_content);
			holder.tv_msgcenter_time = (TextView) convertView.findViewById(R.id.tv_msgcenter_time);
			holder.iv_msgcenter_arrow = (ImageView) convertView.findViewById(R.id.iv_msgcenter_arrow);
			convertView.setTag(holder);
		} else {
			// A recycled view is one this adapter inflated and tagged, so the cast finds the
			// holder set when the view was created.
			holder = (ViewHolder) convertView.getTag();
		}
		// All three texts are set on every bind, so a reused row never shows the previous message.
		SiteNewsInfo snf = list.get(pos);
		holder.tv_msgcenter_title.setText(snf.getTitle());
		holder.tv_msgcenter_content.setText(snf.getContents());
		holder.tv_msgcenter_time.setText(snf.getCreateDate());
		return convertView;
	}

	static class ViewHolder {
		public TextView tv_msgcenter_title;
		public TextView tv_msgcenter_content;
		public TextView tv_msgcenter_time;
		public ImageView iv_msgcenter_arrow;
	}
}
