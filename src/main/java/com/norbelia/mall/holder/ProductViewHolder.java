/*
 * Caches the child views of a product_item row and fills them from a TTProduct. inflate stores a
 * new holder as the view's tag. bindProduct writes the name, prices, distance, sold count and
 * creation time, and can also show a short month-and-day label. The one-argument bindProduct is
 * the same as passing false, which hides that label.
 */
package com.norbelia.mall.holder;

import android.content.Context;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbelia.mall.R;
import com.norbelia.mall.image.ImageHelper;
import com.norbelia.mall.model.TTProduct;

import java.util.Locale;

public class ProductViewHolder {
	TextView name;
	TextView time;
	TextView distance;
	TextView marketPrice;
	ImageView image;
	TextView description;
	TextView price;
	TextView soldout;
	TextView date;

	public static View inflate(Context context, ViewGroup vgParent) {
		View view = LayoutInflater.from(context).inflate(R.layout.product_item,
				vgParent, false);
		ProductViewHolder holder = new ProductViewHolder();
		holder.image = (ImageView) view.findViewById(R.id.image);
		holder.name = (TextView) view.findViewById(R.id.text_product_name);
		holder.time = (TextView) view.findViewById(R.id.text_product_time);
		holder.description = (TextView) view
				.findViewById(R.id.text_product_discription);
		holder.price = (TextView) view.findViewById(R.id.text_product_price);
		holder.marketPrice = (TextView) view.findViewById(R.id.text_product_market_price);
		holder.distance = (TextView) view
				.findViewById(R.id.text_product_distance);
		holder.soldout = (TextView) view.findViewById(R.id.text_product_soldout);
		holder.date = (TextView) view.findViewById(R.id.text_date);

		view.setTag(holder);
		return view;
	}

	public void bindProduct(TTProduct product) {
		bindProduct(product, false);
	}

	public void bindProduct(TTProduct product, boolean showDate) {
		ImageHelper.displayImage(product.imagePath, image,
				ImageHelper.DefaultBgOptions);
		name.setText(product.name);
		time.setText(product.getCreateTime());
		description.setText(product.description);
		price.setText(product.price);
		marketPrice.setText(product.scprice + "元");
		distance.setText(product.getDistance());
		soldout.setText(product.soldout + "人");
		date.setVisibility(showDate ? View.VISIBLE : View.GONE);
		if (showDate) {
			// This local shadows the date field, so the label view below has to be reached as
			// this.date.
			Time date=new Time();
			date.set(product.createTime);
			// Time.month counts from 0, hence the +1. A creation time in the third month on day 5
			// gives month 2 and monthDay 5, formatted as 3月5号. Locale.CHINA fixes how the digits
			// are written.
			String formateStr=String.format(Locale.CHINA, "%d月%d号", date.month+1,date.monthDay);
			this.date.setText(formateStr);
		}
	}
}
