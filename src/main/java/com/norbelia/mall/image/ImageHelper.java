/*
 * Wraps the shared ImageLoader with preset options that cache in memory and on disc; two presets
 * also show a local drawable while loading and on failure.
 */
package com.norbelia.mall.image;

import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norbelia.mall.R;

public class ImageHelper {

    public final static String	host = "http://203.0.113.10:8001/";

    public static DisplayImageOptions Options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().build();

    public static DisplayImageOptions DefaultBgOptions =
        new DisplayImageOptions.Builder().showStubImage(R.drawable.cover_default)
            .showImageOnFail(R.drawable.cover_default).cacheInMemory().cacheOnDisc().build();

    public static DisplayImageOptions DefaultAdOptions =
        new DisplayImageOptions.Builder().showStubImage(R.drawable.banner_list_def)
            .showImageOnFail(R.drawable.banner_list_def).cacheInMemory().cacheOnDisc().build();

    /**
     * Does nothing for a null or empty uri, so the view keeps whatever it showed before.
     */
    public static void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
        if (!TextUtils.isEmpty(uri)) ImageLoader.getInstance().displayImage(uri, imageView, options);
    }
    
    public static void displayLocalImage(String uri, ImageView imageView) {
    	ImageLoader.getInstance().displayImage("file://".concat(uri), imageView, DefaultBgOptions);
    }
}
