/*
 * Backs an expandable list of categories. The groups are the given ProductTypeInfo items, and each
 * group's children are the items in that group's getThreeTypeList. A group row shows the category
 * name and a picture loaded through the shared ImageLoader. A child row shows only its name. Group
 * and child ids are plain positions, so hasStableIds reports false. setList swaps the groups and
 * redraws, and a null list shows no groups.
 */
package com.norbelia.mall.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.norbelia.mall.R;
import com.norbelia.mall.bean.ProductTypeInfo;

import java.util.List;

/**
 * Sub-categories of one category: each group is a second-level category (picture and name), its
 * children are that category's third-level categories (getThreeTypeList).
 */
public class ClassifySubAdapter extends BaseExpandableListAdapter {

	private Activity context;
	private List<ProductTypeInfo> list;
	private DisplayImageOptions options;

	public ClassifySubAdapter(Activity context, List<ProductTypeInfo> list) {
		this.context = context;
		this.list = list;
		// Built once and reused for every group picture. The same placeholder covers loading,
		// failure and empty URLs, and recycled rows are cleared before loading.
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
	 * Replaces the group list reference and redraws. Expanded state is kept by the list view, not
	 * by this adapter.
	 */
	public void setList(List<ProductTypeInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group whose child list is null counts as having no children, so it expands to nothing.
		List<ProductTypeInfo> children = list.get(groupPosition)
				.getThreeTypeList();
		return children == null ? 0 : children.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).getThreeTypeList().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The child id is the position inside its group, so two groups' first children both have
		// id 0.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// False, because ids are positions and change when the list changes.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.classifysub_group_item,
					null);
			holder = new GroupHolder();
			holder.iv_classifysub_group_icon = (ImageView) convertView
					.findViewById(R.id.iv_classifysub_group_icon);
			holder.tv_classifysub_group_name = (TextView) convertView
					.findViewById(R.id.tv_classifysub_group_name);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}
		ProductTypeInfo info = list.get(groupPosition);
		holder.tv_classifysub_group_name.setText(info.getTypeName());
		// Loading is asynchronous. The options reset a recycled row's picture first, so a picture
		// from another group does not stay visible.
		ImageLoader.getInstance().displayImage(info.getImgUrl(),
				holder.iv_classifysub_group_icon, options);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		TextView tv_classifysub_child_name;
		// Child rows have no holder; the text view is looked up on every bind.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.classifysub_child_item,
					null);
		}
		tv_classifysub_child_name = (TextView) convertView
				.findViewById(R.id.tv_classifysub_child_name);
		ProductTypeInfo info = list.get(groupPosition).getThreeTypeList()
				.get(childPosition);
		tv_classifysub_child_name.setText(info.getTypeName());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// True, so child clicks reach the list's child click listener.
		return true;
	}

	static class GroupHolder {
		ImageView iv_classifysub_group_icon;
		TextView tv_classifysub_group_name;
	}
}
