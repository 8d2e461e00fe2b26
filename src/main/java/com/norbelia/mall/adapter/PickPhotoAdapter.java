/*
 * Shows local photos in a three-column grid and lets the user toggle each photo's selection within
 * a remaining-slot budget. getView reuses rows whose tag is a ViewHolder created by inflate, and
 * bindData points that holder at the current PickPhotoData. The holder itself handles taps on the
 * image: it flips the data's checked flag, shows or hides the check mark, and adjusts the
 * adapter-wide total.
 */
package com.norbelia.mall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norbelia.mall.R;
import com.norbelia.mall.image.ImageHelper;
import com.norbelia.mall.model.PickPhotoData;
import com.norbelia.mall.util.DensityUtil;

import java.util.List;

public class PickPhotoAdapter extends BaseAdapter {
	private List<PickPhotoData> photos;
	private Context context;
	/**
	 * Remaining selectable slots; it is decremented when a photo is checked and incremented when
	 * one is unchecked.
	 */
	private int total;

	public PickPhotoAdapter(Context context, List<PickPhotoData> photos,
			int total) {
		this.context = context;
		this.photos = photos;
		this.total = total;
	}

	@Override
	public int getCount() {
		return photos == null ? 0 : photos.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = inflate(context, parent);
		}
		// Every view built by inflate carries a ViewHolder tag, so this cast holds for both new
		// and recycled views.
		ViewHolder viewHolder = (ViewHolder) v.getTag();
		viewHolder.bindData(photos.get(position));
		return v;

	}

	public View inflate(Context context, ViewGroup root) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.pick_photo_item, root, false);
		ViewHolder holder = new ViewHolder();

		holder.image = (ImageView) view.findViewById(R.id.image_pick_image);
		holder.checked = (ImageView) view.findViewById(R.id.image_pick_checked);
		// The holder is the click listener, so a tap acts on whichever PickPhotoData was bound
		// most recently.
		holder.image.setOnClickListener(holder);
		holder.setImageHeight(holder.image);
		holder.setImageHeight(holder.checked);

		view.setTag(holder);
		return view;

	}

	private class ViewHolder implements View.OnClickListener {

		PickPhotoData data;
		ImageView image;
		ImageView checked;
		int height;

		public void bindData(PickPhotoData data) {
			this.data = data;
			this.checked.setVisibility(this.data.checked ? View.VISIBLE
					: View.GONE);
			ImageHelper.displayLocalImage(this.data.path, this.image);
		}

		/**
		 * 设置View的高度与每列宽度相同（屏幕三列）
		 * 
		 * @param view
		 */
		private void setImageHeight(ImageView view) {
			// Computed once per holder and applied to both the image and the check mark. If the 4
			// dp margin converts to 12 px on a 1080 px wide screen, each cell is (1080 - 12) / 3 =
			// 356 px tall.
			if (height == 0) {
				int width = (context.getResources().getDisplayMetrics().widthPixels - DensityUtil
						.dip2px(context, 2 * 2)) / 3;
				height = width;
			}
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view
					.getLayoutParams();
			params.height = height;
		}

		@Override
		public void onClick(View v) {
			// Checking is blocked only when no slots remain, while unchecking always works. With
			// total 2: check A → 1, check B → 0, tapping C shows the toast, unchecking A → 1.
			if (!data.checked && total == 0) {
				Toast.makeText(context, "图片已达到上限", Toast.LENGTH_SHORT).show();
			} else {
				data.checked = !data.checked;
				this.checked.setVisibility(data.checked ? View.VISIBLE
						: View.GONE);
				total += (data.checked ? -1 : 1);
			}
		}

	}

	public interface OnSelectedChangeListener {
		void onSelectedChange(int selected);
	}

}
