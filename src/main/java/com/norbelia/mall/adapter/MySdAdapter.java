/*
 * Shows rows of mysdandpl_sd_item for ShaiDanInfo.ShowInfo elements, each with a title, publish
 * time, shortened user id and a horizontal AlignLeftGallery of that entry's images. getView casts
 * each element of the untyped list, and setList replaces the list and redraws. The list must be
 * non-null, because getCount reads its size directly.
 */
package com.norbelia.mall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norbelia.mall.R;
import com.norbelia.mall.bean.ShaiDanInfo;
import com.norbelia.mall.view.AlignLeftGallery;

import java.util.List;

public class MySdAdapter extends BaseAdapter {

	private Context context;
	private List<?> list;

	public MySdAdapter(Context context, List<?> list) {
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
			convertView = View.inflate(context, R.layout.mysdandpl_sd_item, null);
			holder = new ViewHolder();
			holder.tv_mysdandpl_sd_item_title=(TextView)convertView.findViewById(R.id.tv_mysdandpl_sd_item_title);
			holder.tv_mysdandpl_sd_item_name=(TextView)convertView.findViewById(R.id.tv_mysdandpl_sd_item_name);
			holder.g_mysdandpl_sd_item_imgs=(AlignLeftGallery)convertView.findViewById(R.id.g_mysdandpl_sd_item_imgs);
			holder.tv_mysdandpl_sd_item_date=(TextView)convertView.findViewById(R.id.tv_mysdandpl_sd_item_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ShaiDanInfo.ShowInfo info=(ShaiDanInfo.ShowInfo) list.get(position);
		holder.tv_mysdandpl_sd_item_title.setText(info.getTitle());
		holder.tv_mysdandpl_sd_item_date.setText(info.getPublishTime());
		if (info.getUserID()!=null) {
			String showname=info.getUserID();
			// Same rule as the comment list: an id longer than four characters, such as user12,
			// shows as use***, and an id of four or fewer characters keeps all of them before the
			// ***.
			if (info.getUserID().length()>4) {
				showname=info.getUserID().substring(0,3);
			}
			holder.tv_mysdandpl_sd_item_name.setText(showname+"***");
		}
		// A fresh MySd_ImgsAdapter is built on each bind, so a recycled row's gallery shows this
		// entry's image list rather than the previous one.
		MySd_ImgsAdapter adapter=new MySd_ImgsAdapter(context, info.getImgList());
		holder.g_mysdandpl_sd_item_imgs.setAdapter(adapter);
		return convertView;
	}

	static class ViewHolder {
		public TextView tv_mysdandpl_sd_item_title;
		public TextView tv_mysdandpl_sd_item_name;
		public TextView tv_mysdandpl_sd_item_date;
		public AlignLeftGallery g_mysdandpl_sd_item_imgs;
	}
}
