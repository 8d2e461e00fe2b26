/*
 * Binds AppInfo items to rows showing logo, name and description. The logo is loaded
 * asynchronously through the shared ImageLoader with options built once in the constructor. Each
 * bind attaches a fresh click listener to the download text; that listener opens the item's
 * download URL with ACTION_VIEW. setList swaps the whole list and redraws, and a null list shows
 * nothing.
 */
package com.norbelia.mall.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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
import com.norbelia.mall.bean.AppInfo;
import com.norbelia.mall.utils.StrUtils;

import java.util.List;

/**
 * Recommended apps: logo, name, description and a download button that opens the app's download
 * address in the browser.
 */
public class AppAdapter extends BaseAdapter {

	private Context context;
	private List<AppInfo> list;
	private DisplayImageOptions options;

	public AppAdapter(Context context, List<AppInfo> list) {
		this.context = context;
		this.list = list;
		// The same placeholder is shown while loading, on failure and for an empty URI.
		// resetViewBeforeLoading clears a recycled row's old logo before the new one arrives.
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
	 * Replaces the list reference without copying it, then asks the view to redraw every row.
	 */
	public void setList(List<AppInfo> list) {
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.apprecommend_item, null);
			holder = new ViewHolder();
			holder.iv_app_item_logo = (ImageView) convertView
					.findViewById(R.id.iv_app_item_logo);
			holder.tv_app_item_name = (TextView) convertView
					.findViewById(R.id.tv_app_item_name);
			holder.tv_app_item_desc = (TextView) convertView
					.findViewById(R.id.tv_app_item_desc);
			holder.tv_app_item_down = (TextView) convertView
					.findViewById(R.id.tv_app_item_down);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Final so the click listener below keeps the item bound at this moment, even after the
		// row is recycled.
		final AppInfo info = list.get(position);
		holder.tv_app_item_name.setText(info.getAppName());
		holder.tv_app_item_desc.setText(info.getAppDesc());
		ImageLoader.getInstance().displayImage(info.getLogoImg(),
				holder.iv_app_item_logo, options);
		// Set on every bind so a recycled row never keeps the listener for the item it showed
		// before.
		holder.tv_app_item_down.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty or missing URL makes the tap do nothing instead of starting an intent
				// with a bad Uri.
				if (StrUtils.isEmpty(info.getDownUrl())) {
					return;
				}
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(info
						.getDownUrl()));
				// The adapter holds a plain Context, and starting an activity from a non-Activity
				// context requires FLAG_ACTIVITY_NEW_TASK.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		ImageView iv_app_item_logo;
		TextView tv_app_item_name;
		TextView tv_app_item_desc;
		TextView tv_app_item_down;
	}
}
