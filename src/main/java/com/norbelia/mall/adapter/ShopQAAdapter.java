/*
 * Shows shop question-and-answer entries, inflating shopqa_item once per row and reusing it
 * through a ViewHolder in the row's tag. Each bind writes the asker's user ID, the question text,
 * the answer text and the answer date from the ShopQA at that position.
 */
package com.norbelia.mall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbelia.mall.R;
import com.norbelia.mall.bean.ShopQAInfo;

import java.util.List;

public class ShopQAAdapter extends BaseAdapter {
	private List<ShopQAInfo.ShopQA> list;
	private Context context;

	public ShopQAAdapter(Context context, List<ShopQAInfo.ShopQA> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Replaces the list reference and redraws the list; a null list would make getCount throw.
	 */
	public void setList(List<ShopQAInfo.ShopQA> list) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A recycled row is assumed to carry the ViewHolder set here; there is no fallback for a
		// missing tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.shopqa_item, null);
			holder = new ViewHolder();

			holder.tv_shopqa_item_reply = (TextView) convertView
					.findViewById(R.id.tv_shopqa_item_reply);
			holder.ll_more_help = (LinearLayout) convertView
					.findViewById(R.id.ll_more_help);
			holder.tv_shopqa_item_askdate = (TextView) convertView
					.findViewById(R.id.tv_shopqa_item_askdate);
			holder.tv_shopqa_item_askcontent = (TextView) convertView
					.findViewById(R.id.tv_shopqa_item_askcontent);
			holder.tv_shopqa_item_askusername = (TextView) convertView
					.findViewById(R.id.tv_shopqa_item_askusername);
			holder.ll_more_setting = (LinearLayout) convertView
					.findViewById(R.id.ll_more_setting);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ShopQAInfo.ShopQA info = list.get(position);
		holder.tv_shopqa_item_askcontent.setText(info.getQucontent());// 提问人内容
		// The asker is shown by user ID, not by a display name.
		holder.tv_shopqa_item_askusername.setText(info.getUserID());// 提问人
		holder.tv_shopqa_item_reply.setText(info.getAncontent());// 回答内容
		holder.tv_shopqa_item_askdate.setText(info.getAndate());// 回答时间

		return convertView;

	}

	/**
	 * Holds child views found once per inflated row, so binds do not search the view tree again.
	 */
	static class ViewHolder {
		public TextView tv_shopqa_item_reply;
		public TextView tv_shopqa_item_askdate;
		public TextView tv_shopqa_item_askcontent;
		public TextView tv_shopqa_item_askusername;
		public LinearLayout ll_more_help;
		public LinearLayout ll_more_setting;
	}

}
