/*
 * Shows one points-mall product as a square image with its name and price, inflated from
 * points_mall_item_cell. The image is sized in the constructor, and setData fills the views or
 * hides the cell.
 */
package com.norbelia.mall.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbelia.mall.R;
import com.norbelia.mall.image.ImageHelper;
import com.norbelia.mall.model.TTProduct;
import com.norbelia.mall.util.DensityUtil;

public class PointsMallCellView extends RelativeLayout implements View.OnClickListener{
	private ImageView image;
	private TextView name;
	private TextView score;
	private TTProduct product;
	public PointsMallCellView(Context context,AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.points_mall_item_cell, this, true);
		image = (ImageView) findViewById(R.id.image);
		image.setOnClickListener(this);
		name = (TextView) findViewById(R.id.text_gift_name);
		score = (TextView) findViewById(R.id.text_gift_points);
		int screenWidth = DensityUtil.getScreenWidth();
		// Half of the screen width minus 30 dip: if dip2px(30) gives 90 on a 1080 px screen, each
		// side is (1080 - 90) / 2 = 495 px.
		int width = (screenWidth - DensityUtil.dip2px(30))/2;
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)image.getLayoutParams();
		params.width = width;
		params.height = width;
	}

	public void setData(TTProduct product) {
		this.product = product;
		// INVISIBLE rather than GONE, so an empty cell keeps its space in the layout.
		if(product == null) {
			this.setVisibility(INVISIBLE);
		} else {
			this.setVisibility(VISIBLE);
			ImageHelper.displayImage(product.imagePath, image, ImageHelper.DefaultBgOptions);
			name.setText(product.name);
			score.setText(product.price);
		}
	}

	@Override
	public void onClick(View v) {
		if(product == null) {
			return;
		}
	}
}
