package com.norbelia.mall.adapter;

import android.graphics.Bitmap;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.norbelia.mall.R;

/**
 * Base of the product list adapters; holds the image options a subclass uses when it declares
 * none of its own.
 */
public abstract class MyBaseAdapter extends BaseAdapter {

	/**
	 * Built in the constructor, so it is ready before any getView call. A subclass may replace it
	 * with its own options.
	 */
	protected DisplayImageOptions options;

	public MyBaseAdapter() {
		super();
		// The images are cached in memory and on disc as RGB_565, with item_defult for loading,
		// failure and an empty URL. Resetting before loading keeps recycled product rows from
		// showing old pictures.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnFail(R.drawable.item_defult)
				.showImageOnLoading(R.drawable.item_defult)
				.showImageForEmptyUri(R.drawable.item_defult)
				.resetViewBeforeLoading(true)
				.displayer(new SimpleBitmapDisplayer()).build();
	}
}
