/*
 * Provides a shared instance, reached through getInstance, whose methods take a URI, display
 * options and a loading listener, with or without a target view.
 */
package com.norbelia.mall;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 图片的加载工具
 */
public class TTImageLoader {

	/**
	 * Created when the class is initialized, so every getInstance call returns this same object.
	 */
	private static TTImageLoader tt = new TTImageLoader();

	public static TTImageLoader getInstance() {
		return tt;
	}
	
	public void loadImage(String uri,
			 DisplayImageOptions options,
			ImageLoadingListener listener){}

	public void displayImage(String uri,
			ImageView imageView,
			DisplayImageOptions options,
			ImageLoadingListener listener){}
}
