/*
 * Lists group-buy filter choices, one row per element after a leading row that reads 全部, or 默认排序
 * for a list of strings. The class of element 0 picks how rows look: brands show name, count and a
 * gift icon, efficacies show a name, types show name and count, and strings appear as they are.
 * Tapping a row reports its position, leading row included, to an optional ClickCallBack.
 */
package com.norbelia.mall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbelia.mall.R;
import com.norbelia.mall.bean.GroupBuySXInfo;
import com.norbelia.mall.manager.ClickCallBack;

import java.util.List;

public class GroupCategoryAdapter extends BaseAdapter {
	/**
	 * All elements must be of one kind, since only the first element's class is checked when
	 * binding every row.
	 */
	private List<?> list;
	private Context context;
	private ClickCallBack back;
	
	public GroupCategoryAdapter(Context context, List<?> list) {
		this.context = context;
		this.list = list;
	}
	
	public GroupCategoryAdapter(Context context, List<?> list,ClickCallBack back) {
		this.context = context;
		this.list = list;
		this.back= back;
	}

	/**
	 * Swaps the list and redraws; a null or empty list gives no rows.
	 */
	public void setList(List<?> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * One extra row for the leading entry, e.g. 3 brands give 4 rows; an empty list gives none.
	 */
	@Override
	public int getCount() {
		// 第一行是"全部"或"默认排序"
		return list == null || list.isEmpty() ? 0 : list.size()+1;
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
			convertView = View.inflate(context, R.layout.groupbuy_category_item, null);

			holder = new ViewHolder();
			holder.tv_groupbuy_category_name = (TextView) convertView
					.findViewById(R.id.tv_groupbuy_category_name);
			holder.tv_groupbuy_category_num = (TextView) convertView
					.findViewById(R.id.tv_groupbuy_category_num);
			holder.iv_groupbuy_category_song = (ImageView) convertView
					.findViewById(R.id.iv_groupbuy_category_song);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// getCount reports no rows for an empty list, so list.get(0) is there.
		if(list.get(0) instanceof GroupBuySXInfo.BrandData){
			if (position == 0) {
				holder.tv_groupbuy_category_name.setText("全部");
			} else {
				// Rows after the leading one are shifted by one: row 1 shows element 0 and row n
				// shows element n-1.
				GroupBuySXInfo.BrandData  brandData = (GroupBuySXInfo.BrandData ) list
				.get(position - 1);
				holder.tv_groupbuy_category_name.setText(brandData.getBrandCNName());
				if(brandData.getCount()>0){
					holder.tv_groupbuy_category_num.setText("("+brandData.getCount()+")");
				}
				// Set both ways on each brand row so the icon follows this brand's flag.
				if(brandData.getManLiSongFlag()==1){
					holder.iv_groupbuy_category_song.setVisibility(View.VISIBLE);
				}else{
					holder.iv_groupbuy_category_song.setVisibility(View.GONE);
				}
			}
		}
		if(list.get(0) instanceof GroupBuySXInfo.EfficacyData){
			if (position == 0) {
				holder.tv_groupbuy_category_name.setText("全部");
			} else {
				GroupBuySXInfo.EfficacyData  efficacyData = (GroupBuySXInfo.EfficacyData ) list
				.get(position - 1);
				holder.tv_groupbuy_category_name.setText(efficacyData.getEfficacyName());
			}
		}
		if(list.get(0) instanceof GroupBuySXInfo.TypeData){
			if (position == 0) {
				holder.tv_groupbuy_category_name.setText("全部");
			} else {
				GroupBuySXInfo.TypeData  typeData = (GroupBuySXInfo.TypeData ) list
				.get(position - 1);
				holder.tv_groupbuy_category_name.setText(typeData.getType_Name());
				if(typeData.getCount()>0){
					holder.tv_groupbuy_category_num.setText("("+typeData.getCount()+")");
				}
			}
		}
		if(list.get(0) instanceof String ){
			if (position == 0) {
				// A list of strings gets 默认排序 as its leading row instead of 全部.
				holder.tv_groupbuy_category_name.setText("默认排序");
			} else {
				String  string= (String ) list
				.get(position - 1);
				holder.tv_groupbuy_category_name.setText(string);
				
			}
		}
		
		// A new listener on each bind captures this row's position, so a recycled view reports its
		// current row.
		convertView.setOnClickListener(new ViewClickListener(position));
		return convertView;
	}

	static class ViewHolder {
		TextView tv_groupbuy_category_name;
		TextView tv_groupbuy_category_num;
		ImageView iv_groupbuy_category_song;
	}
	
	private class ViewClickListener implements View.OnClickListener {
		private int posi;
		public ViewClickListener(int posi) {
			this.posi = posi;
		}

		@Override
		public void onClick(View v) {
			
				// Reports the row position, where 0 is the leading entry; nothing when built with the
				// constructor that takes no callback.
				if (back != null) {
					back.PostExecute(posi);
				}
		}
	}

}
