/*
 * Shows a review post's pictures from a list of image URLs, one ImageView per cell. Loading goes
 * through the shared ImageLoader with options built once in the constructor, and a null list shows
 * no cells.
 */
package com.norbelia.mall.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.norbelia.mall.R;

import java.util.List;

/**
 * Pictures of one review post (image URLs), shown in the post's gallery.
 */
public class MySd_ImgsAdapter extends BaseAdapter {

	private Context context;
	private List<String> list;
	private DisplayImageOptions options;

	public MySd_ImgsAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
		// The same placeholder is shown while loading, on failure and for empty URLs.
		// resetViewBeforeLoading keeps a recycled cell from showing the previous picture.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnFail(R.drawable.item_defult)
				.showImageOnLoading(R.drawable.item_defult)
				.showImageForEmptyUri(R.drawable.item_defult)
				.resetViewBeforeLoading(true)
				.displayer(new SimpleBitmapDisplayer()).build();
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
		// A new cell is inflated only when none is recycled. No holder is kept, so the image view
		// is looked up on every bind.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.mysd_img_item, null);
		}
		ImageView iv_mysd_img_item = (ImageView) convertView
				.findViewById(R.id.iv_mysd_img_item);
		// Loads asynchronously. The URL at this position goes straight to the loader, and an empty
		// one shows the placeholder.
		ImageLoader.getInstance().displayImage(list.get(position),
				iv_mysd_img_item, options);
		return convertView;
	}
}
