/*
 * Binds product categories to recycled rows, keeping each row's child views in a ViewHolder stored
 * as the row's tag. Each row shows the category name, its sub-category names joined by two spaces,
 * and an icon loaded through the shared image loader that fades in on every bind. setList replaces
 * the data and redraws.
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
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.norbelia.mall.R;
import com.norbelia.mall.bean.ProductTypeInfo;

import java.util.List;

public class ClassifyAdapter extends BaseAdapter {

	private Context context;
	private List<ProductTypeInfo> list;
	private DisplayImageOptions options;

	public ClassifyAdapter(Context context, List<ProductTypeInfo> list) {
		this.context = context;
		this.list = list;
		// A single placeholder drawable covers loading, failure and an empty URL, and
		// resetViewBeforeLoading clears a recycled row's previous icon first.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnFail(R.drawable.item_defult)
				.showImageOnLoading(R.drawable.item_defult)
				.showImageForEmptyUri(R.drawable.item_defult)
				.resetViewBeforeLoading(true)
				.displayer(new SimpleBitmapDisplayer()).build();
	}
	
	public void setList(List<ProductTypeInfo> list){
		this.list = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position, so ids do not follow items after setList.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.classify_item, null);
			holder = new ViewHolder();
			holder.iv_classify_icon = (ImageView) convertView
					.findViewById(R.id.iv_classify_icon);
			holder.tv_classify_name = (TextView) convertView
					.findViewById(R.id.tv_classify_name);
			holder.tv_classify_list = (TextView) convertView
					.findViewById(R.id.tv_classify_list);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ProductTypeInfo productTypeInfo = list.get(position);
		holder.tv_classify_name.setText(productTypeInfo.getTypeName());
		List<ProductTypeInfo> subInfos = productTypeInfo.getTypeList();
		// A null sub-list writes empty text so that a recycled row does not keep the previous
		// category's names. Sub-categories "A" and "B" give "A  B  ", including the trailing
		// spaces.
		if(subInfos != null){
			StringBuilder sb = new StringBuilder();
			for (ProductTypeInfo info : subInfos) {
				sb.append(info.getTypeName()).append("  ");
			}
			holder.tv_classify_list.setText(sb.toString());
		} else {
			holder.tv_classify_list.setText("");
		}
		ImageLoader.getInstance().displayImage(productTypeInfo.getImgUrl(),
				holder.iv_classify_icon, options);
		// 图标渐显
		AlphaAnimation myAnimationAlpha = new AlphaAnimation(0.1f, 1.0f);
		// The fade from 0.1 to 1.0 alpha over 500 ms starts again every time the row is bound,
		// including when a row scrolls back into view.
		myAnimationAlpha.setDuration(500);
		holder.iv_classify_icon.startAnimation(myAnimationAlpha);
		return convertView;
	}

	static class ViewHolder {
		ImageView iv_classify_icon;
		TextView tv_classify_name;
		TextView tv_classify_list;
	}

}
