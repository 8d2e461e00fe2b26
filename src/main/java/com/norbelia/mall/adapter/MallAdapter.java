/*
 * Binds a list of ScrollInfo entries to rows of the mall_item layout. Each row shows a banner
 * image that the shared ImageLoader loads with a fade-in, a title, a discount label, and a
 * countdown clock whose unit label comes from the remaining seconds. The adapter holds the list by
 * reference, and setList replaces it and triggers a redraw. getCount and getView read the list
 * directly, so it must not be null. Rows are reused through a ViewHolder stored as each row view's
 * tag.
 */
package com.norbelia.mall.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.norbelia.mall.IApp;
import com.norbelia.mall.R;
import com.norbelia.mall.bean.ScrollInfo;
import com.norbelia.mall.manager.HttpManager;
import com.norbelia.mall.utils.StrUtils;
import com.norbelia.mall.view.myCustomDigitalClock;

import java.util.ArrayList;
import java.util.List;

public class MallAdapter extends BaseAdapter {
	private Context context;
	private List<ScrollInfo> list;
	/**
	 * Display settings shared by every row: images are cached in memory and on disk, scaled
	 * exactly to the view and decoded as RGB_565 to use less memory per pixel. banner_list_def is
	 * shown while loading, on failure and for an empty URL. resetViewBeforeLoading clears a
	 * recycled view, so the previous row's banner does not linger while the new one loads.
	 */
	private DisplayImageOptions options;

	/**
	 * Starts with an empty list until setList is called.
	 */
	public MallAdapter(Context context) {
		// Passing a non-null list keeps getCount and getView from failing before setList is
		// called.
		this(context, new ArrayList<ScrollInfo>());
	}

	public MallAdapter(Context context, List<ScrollInfo> list) {
		super();
		this.context = context;
		this.list = list;
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).showImageOnFail(R.drawable.banner_list_def)
				.showImageOnLoading(R.drawable.banner_list_def)
				.showImageForEmptyUri(R.drawable.banner_list_def)
				.resetViewBeforeLoading(true)
				.displayer(new SimpleBitmapDisplayer()).build();
	}

	public void setList(List<ScrollInfo> list) {
		// The caller's list is kept as given, so later edits to it only reach the screen after
		// another notifyDataSetChanged.
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int pos) {
		return list.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// The position doubles as the id, so ids are not stable across setList calls.
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// With no context given, the application instance from IApp is used and kept in the
			// field for later rows.
			if (context == null) {
				context = IApp.getInstance();
			}
			convertView = View.inflate(context, R.layout.mall_item, null);
			holder = new ViewHolder();
			holder.iv_band_banner = (ImageView) convertView
					.findViewById(R.id.iv_band_banner);
			holder.grand_title = (TextView) convertView
					.findViewById(R.id.grand_title);
			holder.grand_zhe = (TextView) convertView
					.findViewById(R.id.grand_zhe);
			holder.tv_band_banner_timestyle = (TextView) convertView
					.findViewById(R.id.tv_band_banner_timestyle);
			holder.iv_band_banner_time = (myCustomDigitalClock) convertView
					.findViewById(R.id.iv_band_banner_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// A recycled view that carries no ViewHolder tag is dropped, and a fresh row is
			// inflated and tagged exactly as in the null case.
			if (holder == null) {
				convertView = View.inflate(context, R.layout.mall_item, null);
				holder = new ViewHolder();
				holder.iv_band_banner = (ImageView) convertView
						.findViewById(R.id.iv_band_banner);
				holder.grand_title = (TextView) convertView
						.findViewById(R.id.grand_title);
				holder.grand_zhe = (TextView) convertView
						.findViewById(R.id.grand_zhe);
				holder.tv_band_banner_timestyle = (TextView) convertView
						.findViewById(R.id.tv_band_banner_timestyle);
				holder.iv_band_banner_time = (myCustomDigitalClock) convertView
						.findViewById(R.id.iv_band_banner_time);
				convertView.setTag(holder);
			}
		}

		// The background is reset on every bind because a recycled view still holds the previous
		// row's background.
		holder.iv_band_banner.setBackgroundResource(R.drawable.brand_banner_def);

		// On one specific phone model the banner gets a fixed height of 338 pixels; every other
		// model keeps the height from the layout.
		if ("SCH-P729".equals(StrUtils.getPhoneModel().toString())) {
			ViewGroup.LayoutParams linearParams =holder.iv_band_banner.getLayoutParams();
			linearParams.height = 338;
			holder.iv_band_banner.setLayoutParams(linearParams); // 使控件按照设置的值发生作用。
		}
		ScrollInfo si = list.get(pos);
		ImageLoader.getInstance().displayImage(
				si.getPicURL(),
				holder.iv_band_banner, options);

		// Each bind restarts a 500 ms fade from 10% to full opacity, so rows scrolled back into
		// view fade in again.
		AlphaAnimation myAnimationAlpha = new AlphaAnimation(0.1f, 1.0f);
		myAnimationAlpha.setDuration(500);
		holder.iv_band_banner.startAnimation(myAnimationAlpha);

		holder.grand_title.setText(si.getTitle());
		holder.grand_zhe.setText(si.getDiscountInfo() + "折起");
		// The remaining time is in seconds, since it is multiplied by 1000 below to get
		// milliseconds. The label follows the largest non-zero unit. For 90000, 90000/86400 = 1,
		// so days. For 7200, there are 0 days and 7200%86400/3600 = 2, so hours. For 1800, or for
		// 0, both tests fail and minutes is used.
		long time = Long.valueOf(si.getTimes());
		if (time / 86400 != 0) {
			holder.iv_band_banner_time.setMyCurrentTime(true, 0, 0);
			holder.tv_band_banner_timestyle.setText("天   ");
		} else if (time % 86400 / 3600 != 0) {
			holder.iv_band_banner_time.setMyCurrentTime(true, 0, 1);
			holder.tv_band_banner_timestyle.setText("小时");
		} else {
			holder.iv_band_banner_time.setMyCurrentTime(true, 0, 2);
			holder.tv_band_banner_timestyle.setText("分钟");
		}
		//转换剩余时间 为毫秒
		holder.iv_band_banner_time.setEndTime(time * 1000);
		return convertView;
	}

	private class MyImageLoadingListener implements ImageLoadingListener {
		private ImageView imageView;
		private HttpManager.UrlType tag;

		public MyImageLoadingListener(ImageView imageView) {
			super();
			this.imageView = imageView;
		}

		public MyImageLoadingListener(ImageView imageView, HttpManager.UrlType tag) {
			super();
			this.imageView = imageView;
			this.tag = tag;
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	}

	// 视图持有者 只需要初始化一次 会提升listview的效率
	static class ViewHolder {
		TextView grand_title;
		TextView grand_zhe;
		ImageView iv_band_banner;
		TextView tv_band_banner_timestyle;
		myCustomDigitalClock iv_band_banner_time;
	}
}
