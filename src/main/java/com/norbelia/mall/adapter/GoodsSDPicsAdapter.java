/*
 * Shows picked review photos (URI strings) in a grid, then one "add" cell after them. getCount
 * reports one more cell than there are photos. getView uses position >= list.size() to choose the
 * add cell. Each photo cell's delete button sends the photo path and the button's id to the
 * ClickCallBack. setList swaps the list and redraws.
 */
package com.norbelia.mall.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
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
import com.norbelia.mall.manager.ClickCallBack;

import java.util.List;

/**
 * Photos picked for a product review (URI strings), followed by one "add" cell at position
 * list.size(), which the screen's item click turns into the photo picker. Each photo has a delete
 * button that reports (path, R.id.iv_goodssd_delpic) through the callback.
 */
public class GoodsSDPicsAdapter extends BaseAdapter {

	private Context context;
	private List<String> list;
	private ClickCallBack back;
	private DisplayImageOptions options;

	public GoodsSDPicsAdapter(Context context, List<String> list,
			ClickCallBack back) {
		this.context = context;
		this.list = list;
		this.back = back;
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnFail(R.drawable.item_defult)
				.showImageOnLoading(R.drawable.item_defult)
				.showImageForEmptyUri(R.drawable.item_defult)
				.resetViewBeforeLoading(true)
				.displayer(new SimpleBitmapDisplayer()).build();
	}

	public void setList(List<String> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The extra cell is the add cell. Three photos give four cells, and a null list still
		// gives one add cell.
		return list == null ? 1 : list.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// The add cell has no item, so it yields null.
		return list != null && position < list.size() ? list.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflating against the parent without attaching lets the row take its layout
			// parameters from the grid.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.goodssd_pic_item, parent, false);
			holder = new ViewHolder();
			holder.iv_goodssd_pic = (ImageView) convertView
					.findViewById(R.id.iv_goodssd_pic);
			holder.tv_goodssd_addpic = (TextView) convertView
					.findViewById(R.id.tv_goodssd_addpic);
			holder.iv_goodssd_delpic = convertView
					.findViewById(R.id.iv_goodssd_delpic);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Also true when the list is null, which matches the single add cell counted by getCount.
		if (list == null || position >= list.size()) {
			// the cell after the last photo adds a new one
			holder.iv_goodssd_pic.setVisibility(View.GONE);
			holder.iv_goodssd_delpic.setVisibility(View.GONE);
			// Clears the listener left from a photo cell, so a recycled add cell cannot report a
			// stale path.
			holder.iv_goodssd_delpic.setOnClickListener(null);
			holder.tv_goodssd_addpic.setVisibility(View.VISIBLE);
		} else {
			final String path = list.get(position);
			holder.tv_goodssd_addpic.setVisibility(View.GONE);
			holder.iv_goodssd_pic.setVisibility(View.VISIBLE);
			holder.iv_goodssd_delpic.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(path, holder.iv_goodssd_pic,
					options);
			holder.iv_goodssd_delpic.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// v.getId() is the delete button's own id, so the callback can tell this
					// action apart from others.
					back.PostExecute(path, v.getId());
				}
			});
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView iv_goodssd_pic;
		TextView tv_goodssd_addpic;
		View iv_goodssd_delpic;
	}
}
