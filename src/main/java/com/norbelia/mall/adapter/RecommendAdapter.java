/*
 * Builds recommendation rows, each showing a Bfd_res image, name and price from an untyped list.
 * Every getView call inflates a fresh tui_item view and loads the image through the shared
 * ImageLoader with fixed cache and placeholder options.
 */
package com.norbelia.mall.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.norbelia.mall.R;
import com.norbelia.mall.bean.Bfd_res;

import java.util.List;

public class RecommendAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Raw List whose elements are cast to Bfd_res in getView; any other element type fails that
	 * cast.
	 */
	public List list;
	/**
	 * Holds the item most recently bound by getView.
	 */
	private Bfd_res bfd;
	private DisplayImageOptions options;

	public RecommendAdapter(List list, Context mContext) {
		this.list = list;
		this.mContext = mContext;
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
				.showImageOnFail(R.drawable.item_defult)
				.showImageOnLoading(R.drawable.item_defult)
				.showImageForEmptyUri(R.drawable.item_defult)
				.resetViewBeforeLoading(true)// 设置图片在下载前是否重置，复位
				.displayer(new SimpleBitmapDisplayer()) // 不显示圆角
				.build();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the list element.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		bfd = (Bfd_res) list.get(position);
		// The convertView argument is not used, so each call creates and populates a new view.
		View view = View.inflate(mContext, R.layout.tui_item, null);
		ImageView image_item = (ImageView) view
				.findViewById(R.id.image_item);

		TextView name_item = (TextView) view.findViewById(R.id.name_item);

		TextView money_item = (TextView) view.findViewById(R.id.money_item);

		ImageLoader.getInstance().displayImage(bfd.getImg(), image_item,
				options);
		name_item.setText(bfd.getName());

		// Truncates to one decimal instead of rounding: 12.38 → 123.8 → 123 → 12.3, so it shows as
		// "￥12.3".
		double price = (double) ((int) (bfd.getPrice() * 10.0)) / 10;

		money_item.setText("￥" + price);
		return view;
	}
}
