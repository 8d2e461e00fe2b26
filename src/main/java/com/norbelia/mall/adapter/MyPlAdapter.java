/*
 * Shows comments as rows of mysdandpl_pl_item with a title, creation date, shortened user id and
 * content text. The list is untyped, but getView casts each element to MyCommentInfo.MyComment, so
 * any other element type fails when its row is bound. setList replaces the list and redraws.
 */
package com.norbelia.mall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norbelia.mall.R;
import com.norbelia.mall.bean.MyCommentInfo;

import java.util.List;

public class MyPlAdapter extends BaseAdapter{

	private Context context;
	/**
	 * Must be non-null, since getCount calls size on it directly.
	 */
	private List<?> list;
	public MyPlAdapter(Context context, List<?> list) {
		super();
		this.context = context;
		this.list = list;
	}
	
	public void setList(List<?> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}
	
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (null == convertView) {
			convertView = View.inflate(context, R.layout.mysdandpl_pl_item, null);
			holder = new ViewHolder();
			holder.tv_mysdandpl_pl_item_content=(TextView)convertView.findViewById(R.id.tv_mysdandpl_pl_item_content);
			holder.tv_mysdandpl_pl_item_date=(TextView)convertView.findViewById(R.id.tv_mysdandpl_pl_item_date);
			holder.tv_mysdandpl_pl_item_name=(TextView)convertView.findViewById(R.id.tv_mysdandpl_pl_item_name);
			holder.tv_mysdandpl_pl_item_title=(TextView)convertView.findViewById(R.id.tv_mysdandpl_pl_item_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MyCommentInfo.MyComment info=(MyCommentInfo.MyComment) list.get(position);
		holder.tv_mysdandpl_pl_item_title.setText(info.getCommentTitle());
		holder.tv_mysdandpl_pl_item_date.setText(info.getCommentCreateDate());
		if (info.getUserId()!=null) {
			String showname=info.getUserId();
			// An id longer than four characters keeps only its first three, so abcdef becomes
			// abc***, while abcd stays whole as abcd***. A null id leaves the name label as it
			// was.
			if (info.getUserId().length()>4) {
				showname=info.getUserId().substring(0,3);
			}
			holder.tv_mysdandpl_pl_item_name.setText(showname+"***");
		}
		
		holder.tv_mysdandpl_pl_item_content.setText(info.getCommentContent());
		return convertView;
	}
	static class ViewHolder {
		public TextView tv_mysdandpl_pl_item_title;
		public TextView tv_mysdandpl_pl_item_name;
		public TextView tv_mysdandpl_pl_item_date;
		public TextView tv_mysdandpl_pl_item_content;
	}
}
