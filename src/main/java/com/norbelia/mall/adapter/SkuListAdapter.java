/*
 * Fills the rows of the checkout item list from CartCacheBaseObject entries, using the
 * orderinfo_goods_item layout. Each row shows the item picture, the name, the price with a ￥
 * prefix and a count line. Views are cached in a ViewHolder in the row tag, and images load
 * through the shared ImageLoader with options built once in the constructor.
 */
package com.norbelia.mall.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.norbelia.mall.R;
import com.norbelia.mall.bean.CartCacheBaseObject;

import java.util.List;

/**
 * 结算清单适配器
 * 
 */
public class SkuListAdapter extends MyBaseAdapter {
	private Context context;
	private List<CartCacheBaseObject> list;
	private DisplayImageOptions options;

	/**
	 * The image options use item_defult for loading, failure and empty URIs. The RGB_565 setting
	 * and the reset of a recycled image match the flash-sale list.
	 */
	public SkuListAdapter(Context context, List<CartCacheBaseObject> list) {
		this.context = context;
		this.list = list;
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
	 * Swaps the list reference without copying and redraws; the list must not be null.
	 */
	public void setList(List<CartCacheBaseObject> list) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when none is offered for reuse. A reused row must already hold
		// the ViewHolder tag set below.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.orderinfo_goods_item,
					null);
			holder = new ViewHolder();
			holder.iv_jisuan_skulist_item_pic = (ImageView) convertView
					.findViewById(R.id.iv_jisuan_skulist_item_pic);
			holder.tv_jisuan_skulist_item_price = (TextView) convertView
					.findViewById(R.id.tv_jisuan_skulist_item_price);

			holder.tv_jisuan_skulist_item_name = (TextView) convertView
					.findViewById(R.id.tv_jisuan_skulist_item_name);

			holder.tv_jisuan_skulist_item_num = (TextView) convertView
					.findViewById(R.id.tv_jisuan_skulist_item_num);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CartCacheBaseObject baseObject = list.get(position);
		holder.tv_jisuan_skulist_item_name.setText(baseObject.getName());
		// The price is appended exactly as getPrices returns it, with no rounding; a value of 12.5
		// shows as "￥12.5".
		holder.tv_jisuan_skulist_item_price.setText("￥" + baseObject.getPrices());
		// The item count is wrapped in a sentence, so a count of 3 shows as "共3件商品".
		holder.tv_jisuan_skulist_item_num.setText("共" + baseObject.getNum() + "件商品");
		// Called on every bind so a recycled row's picture is replaced; resetViewBeforeLoading
		// blanks the old image first.
		ImageLoader.getInstance().displayImage(baseObject.getImageSrc(),
				holder.iv_jisuan_skulist_item_pic, options);

		return convertView;
	}

	static class ViewHolder {
		public ImageView iv_jisuan_skulist_item_pic;
		public TextView tv_jisuan_skulist_item_price;
		public TextView tv_jisuan_skulist_item_name;
		public TextView tv_jisuan_skulist_item_num;
	}

}
