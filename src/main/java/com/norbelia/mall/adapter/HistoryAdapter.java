/*
 * Shows history entries in the search_result_item row layout: VIP price and sale price with a ￥
 * prefix, name, comment count and an image loaded through the shared loader. Rows reuse a holder
 * kept in the view tag. Each row's add-to-cart button hands that row's MyHistoryInfo to the
 * ClickCallBack when one was supplied. The two constructors differ only in the callback and in the
 * placeholder drawable.
 */
package com.norbelia.mall.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.norbelia.mall.R;
import com.norbelia.mall.bean.MyHistoryInfo;
import com.norbelia.mall.manager.ClickCallBack;

import java.util.List;

public class HistoryAdapter extends MyBaseAdapter {
	private List<MyHistoryInfo> list;
	private Context context;
	/**
	 * Built once per adapter and cached in memory and on disk; recycled rows are cleared before
	 * loading so an old image is not left behind.
	 */
	private DisplayImageOptions options;
	private ClickCallBack back;

	/**
	 * Built without a callback, so tapping add-to-cart does nothing.
	 */
	public HistoryAdapter(Context context, List<MyHistoryInfo> list) {
		this.context = context;
		this.list = list;
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnFail(R.drawable.item_defult)
				.showImageOnLoading(R.drawable.item_defult)
				.showImageForEmptyUri(R.drawable.item_defult)
				.resetViewBeforeLoading(true)
				.displayer(new SimpleBitmapDisplayer()).build();
	}

	/**
	 * Uses banner_list_def as the loading, failure and empty-URI placeholder, where the shorter
	 * constructor uses item_defult.
	 */
	public HistoryAdapter(Context context, List<MyHistoryInfo> list,
			ClickCallBack back) {
		this.context = context;
		this.list = list;
		this.back= back;
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnFail(R.drawable.banner_list_def)
				.showImageOnLoading(R.drawable.banner_list_def)
				.showImageForEmptyUri(R.drawable.banner_list_def)
				.resetViewBeforeLoading(true)
				.displayer(new SimpleBitmapDisplayer()).build();
	}

	/**
	 * Swaps the list and redraws; null is accepted and shows no rows.
	 */
	public void setList(List<MyHistoryInfo> list) {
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
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.search_result_item,
					null);

			holder = new ViewHolder();
			holder.iv_search_result_item_name = (TextView) convertView
					.findViewById(R.id.iv_search_result_item_name);
			holder.iv_search_result_item_icon = (ImageView) convertView
					.findViewById(R.id.iv_search_result_item_icon);
			holder.tv_search_result_item_num = (TextView) convertView
					.findViewById(R.id.tv_search_result_item_num);
			holder.iv_search_result_item_oldprice = (TextView) convertView
					.findViewById(R.id.iv_search_result_item_oldprice);
			holder.iv_search_result_item_addcart = (ImageView) convertView
					.findViewById(R.id.iv_search_result_item_addcart);
			holder.iv_search_result_item_type = (ImageView) convertView
					.findViewById(R.id.iv_search_result_item_type);
			holder.iv_search_result_item_newprice = (TextView) convertView
					.findViewById(R.id.iv_search_result_item_newprice);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		// Positions run from 0 to getCount minus 1 and index the list directly, with no offset.
		MyHistoryInfo product = list.get(position);
		
		holder.iv_search_result_item_newprice.setText("￥"+ product.getProduct_VipPrice());
		holder.iv_search_result_item_oldprice.setText("￥" + product.getProduct_SalePrice());
		holder.iv_search_result_item_name.setText(product.getProduct_Name());
		// Concatenation turns the count into text; a bare int passed to setText would be read as a
		// resource id.
		holder.tv_search_result_item_num.setText(product.getCommentCount()+"");
		ImageLoader.getInstance().displayImage(product.getImg(),holder.iv_search_result_item_icon, options);
		// Each bind sets a new listener so the button refers to this row's product, not to what a
		// recycled row held before.
		holder.iv_search_result_item_addcart.setOnClickListener(new AddCartListeneer(product));

		return convertView;
	}
	
	private class AddCartListeneer implements View.OnClickListener {
		
		private MyHistoryInfo product;
		
		public AddCartListeneer(MyHistoryInfo product) {
			this.product = product;
			
		}

		@Override
		public void onClick(View v) {
			if (back != null) {
				back.PostExecute(this.product);
			}
		}
	}

	/**
	 * Kept in the row's tag so a recycled row skips the findViewById lookups.
	 */
	static class ViewHolder {
		ImageView iv_search_result_item_icon;
		TextView iv_search_result_item_name;
		TextView iv_search_result_item_newprice;
		TextView iv_search_result_item_oldprice;
		TextView tv_search_result_item_num;
		ImageView iv_search_result_item_type;
		ImageView iv_search_result_item_addcart;
	}
}
