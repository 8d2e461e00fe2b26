/*
 * Binds search results into recycled rows showing name, VIP and sale prices, comment count, image,
 * a promotion badge and an add-to-cart button. getView caches view lookups in a ViewHolder tag and
 * rebinds all fields from the SearchProduct at the position. Each add-to-cart button gets a
 * listener holding its row's product, which forwards to the optional ClickCallBack. setList swaps
 * the data and refreshes.
 */
package com.norbelia.mall.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norbelia.mall.R;
import com.norbelia.mall.bean.SearchProductInfo;
import com.norbelia.mall.manager.ClickCallBack;

import java.util.List;

public class SearchResultAdapter extends MyBaseAdapter {
	private Context context;
	private List<SearchProductInfo.SearchProduct> list;
	private ClickCallBack back;

	/**
	 * Leaves back null, which makes the add-to-cart buttons inert.
	 */
	public SearchResultAdapter(Context context,
			List<SearchProductInfo.SearchProduct> list) {
		this.context = context;
		this.list = list;
	}

	public SearchResultAdapter(Context context,
			List<SearchProductInfo.SearchProduct> list, ClickCallBack back) {
		this.context = context;
		this.list = list;
		this.back = back;
	}

	/**
	 * Replaces the backing list and notifies observers so the rows are rebound.
	 */
	public void setList(List<SearchProductInfo.SearchProduct> list) {
		this.list = list;
		notifyDataSetChanged();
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
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		ViewHolder viewHolder;
		// Inflate and look up views only for new rows; recycled rows reuse the holder from their
		// tag.
		if (view == null) {
			view = View.inflate(context, R.layout.search_result_item, null);
			viewHolder = new ViewHolder();
			viewHolder.iv_search_result_item_name = (TextView) view
					.findViewById(R.id.iv_search_result_item_name);
			viewHolder.iv_search_result_item_icon = (ImageView) view
					.findViewById(R.id.iv_search_result_item_icon);
			viewHolder.tv_search_result_item_num = (TextView) view
					.findViewById(R.id.tv_search_result_item_num);
			viewHolder.iv_search_result_item_oldprice = (TextView) view
					.findViewById(R.id.iv_search_result_item_oldprice);
			viewHolder.iv_search_result_item_addcart = (ImageView) view
					.findViewById(R.id.iv_search_result_item_addcart);

			viewHolder.iv_search_result_item_type = (ImageView) view
					.findViewById(R.id.iv_search_result_item_type);

			viewHolder.iv_search_result_item_newprice = (TextView) view
					.findViewById(R.id.iv_search_result_item_newprice);

			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		final SearchProductInfo.SearchProduct product = list.get(position);

		// The VIP price goes in the new-price field and the sale price in the old-price field,
		// each concatenated without formatting.
		viewHolder.iv_search_result_item_newprice.setText("￥"
				+ product.getProduct_VipPrice());

		viewHolder.iv_search_result_item_oldprice.setText("￥"
				+ product.getProduct_SalePrice());
		viewHolder.iv_search_result_item_name
				.setText(product.getProduct_Name());

		// Adding "" turns the count into a string, so setText does not treat it as a resource id.
		viewHolder.tv_search_result_item_num.setText(product.getCommentCount()
				+ "");

		ImageLoader.getInstance().displayImage(product.getImg(),
				viewHolder.iv_search_result_item_icon, options);

		// Only one badge is shown, in the order full-reduction, free-shipping, gift: a product
		// with both IsBaoyou and IsManSong equal to 1 gets gouwuche_icon_7.
		if (product.getIsManJian() == 1) {
			viewHolder.iv_search_result_item_type
					.setBackgroundResource(R.drawable.gouwuche_icon_5);
		} else if (product.getIsBaoyou() == 1) {
			viewHolder.iv_search_result_item_type
					.setBackgroundResource(R.drawable.gouwuche_icon_7);
		} else if (product.getIsManSong() == 1) {
			viewHolder.iv_search_result_item_type
					.setBackgroundResource(R.drawable.gouwuche_icon_6);
		} else {
			// A transparent background clears any badge a recycled row carried over.
			viewHolder.iv_search_result_item_type.setBackgroundColor(Color.TRANSPARENT);
		}

		// A new listener per bind ties the button to the product now at this position.
		viewHolder.iv_search_result_item_addcart
				.setOnClickListener(new AddCartListeneer(product));

		return view;
	}

	static class ViewHolder {
		TextView iv_search_result_item_name;
		ImageView iv_search_result_item_icon;
		TextView tv_search_result_item_num;
		TextView iv_search_result_item_oldprice;
		ImageView iv_search_result_item_addcart;
		ImageView iv_search_result_item_type;
		TextView iv_search_result_item_newprice;
	}

	private class AddCartListeneer implements View.OnClickListener {
		private SearchProductInfo.SearchProduct product;

		public AddCartListeneer(SearchProductInfo.SearchProduct product) {
			this.product = product;
		}

		@Override
		public void onClick(View v) {
			// the two-argument constructor takes no callback, so there is nobody to tell
			if (back != null) {
				back.PostExecute(product);
			}
		}

	}

}
