/*
 * Builds and fills a list row for an exchanged item, reusing the order_item layout. The static
 * inflate creates the view, caches its child views in a new holder stored as the view's tag, hides
 * the buy button and fixes the unit label. Each time the row is shown, bindData writes one
 * TTProductLite into those cached views.
 */
package com.norbelia.mall.holder;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbelia.mall.R;
import com.norbelia.mall.image.ImageHelper;
import com.norbelia.mall.model.TTProductLite;

public class  ExchangedItemViewHolder implements View.OnClickListener{
	private ImageView image;
	private TextView name;
	private TextView amount;
	private TextView description;
	private TextView totalPrice;
	private TextView unit;
	private Button buy;

	private View viewYZM;
	private TextView yzm;
	private TTProductLite product;
	private View view;
	public static View inflate(Activity context, ViewGroup viewGroup) {
		View view = LayoutInflater.from(context).inflate(R.layout.order_item,
				viewGroup, false);
		ExchangedItemViewHolder holder = new ExchangedItemViewHolder();
		holder.image = (ImageView) view.findViewById(R.id.image);
		holder.name = (TextView) view.findViewById(R.id.text_product_name);
		holder.amount = (TextView) view.findViewById(R.id.text_product_amount);
		holder.description = (TextView) view
				.findViewById(R.id.text_product_description);
		holder.totalPrice = (TextView) view
				.findViewById(R.id.text_product_total_price);
		holder.unit = (TextView) view.findViewById(R.id.text_unit);
		holder.buy = (Button) view.findViewById(R.id.button_buy);
		// The buy button is hidden once here and bindData never shows it again, so these rows
		// offer no button action.
		holder.buy.setVisibility(View.GONE);
		holder.viewYZM = view.findViewById(R.id.view_yzm);
		holder.yzm = (TextView) view.findViewById(R.id.text_yzm);
		holder.view= view;
		holder.unit.setText("积分");

		view.setTag(holder);
		return view;
	}

	public void bindData(TTProductLite productLite) {
		this.product = productLite;
		viewYZM.setVisibility(View.VISIBLE);

		ImageHelper.displayImage(productLite.imagePath, image,
				ImageHelper.DefaultBgOptions);
		name.setText(product.name);
		amount.setText("数量：" + product.amount);
		description.setText(product.description);
		totalPrice.setText(product.totalMoney);
		yzm.setText(product.groupVolumeId);
		// A used item (getUsed() == 1) gets the used-coupon background. Any other value passes 0,
		// which removes the background so a recycled row does not keep the stamp from an earlier
		// item.
		view.setBackgroundResource(product.getUsed() == 1 ? R.drawable.coupon_has_used : 0);
	}

	@Override
	public void onClick(View v) {
	}
}
