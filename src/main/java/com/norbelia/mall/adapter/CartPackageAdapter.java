/*
 * Shows the goods of one cart package in a list, one row each with name, price and quantity. The
 * three text views are found once per inflated row and kept in a ViewHolder tag. A null list
 * counts as zero rows.
 */
package com.norbelia.mall.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norbelia.mall.R;
import com.norbelia.mall.bean.CartCacheBaseObject;

import java.util.List;

/**
 * Goods of one cart package shown in the cart's package pop-up: name, package price and quantity.
 */
public class CartPackageAdapter extends BaseAdapter {

	private Activity context;
	private List<CartCacheBaseObject.CartCacheBasePackage> list;

	/**
	 * Takes the Activity that inflates the rows, plus the package goods; the list is stored as
	 * given, not copied.
	 */
	public CartPackageAdapter(Activity context,
			List<CartCacheBaseObject.CartCacheBasePackage> list) {
		this.context = context;
		this.list = list;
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
		// Only a newly inflated view needs its text views looked up; a recycled view already
		// carries its holder as the tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.cart_package_item, null);
			holder = new ViewHolder();
			holder.tv_cartpackage_item_name = (TextView) convertView
					.findViewById(R.id.tv_cartpackage_item_name);
			holder.tv_cartpackage_item_price = (TextView) convertView
					.findViewById(R.id.tv_cartpackage_item_price);
			holder.tv_cartpackage_item_num = (TextView) convertView
					.findViewById(R.id.tv_cartpackage_item_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CartCacheBaseObject.CartCacheBasePackage item = list.get(position);
		holder.tv_cartpackage_item_name.setText(item.getName());
		// The price is the item's getDiscP value after a yen sign, so 12.5 shows as "￥12.5".
		holder.tv_cartpackage_item_price.setText("￥" + item.getDiscP());
		// The quantity gets an "x" prefix, so a sku count of 2 shows as "x2".
		holder.tv_cartpackage_item_num.setText("x" + item.getSkuNum());
		return convertView;
	}

	static class ViewHolder {
		TextView tv_cartpackage_item_name;
		TextView tv_cartpackage_item_price;
		TextView tv_cartpackage_item_num;
	}
}
