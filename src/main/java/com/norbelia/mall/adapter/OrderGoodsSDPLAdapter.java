/*
 * Lists an order's Product entries in goodssdorpj_item rows showing the name, unit price with
 * quantity, an icon and two image buttons, pinglun and shaidan. Each button is drawn pressed and
 * disabled when its matching flag, isTalk or isShow, equals 1, and normal and enabled otherwise.
 * Taps on either button go to the ClickCallBack with the Product and the button's view id, so the
 * caller can tell the two apart.
 */
package com.norbelia.mall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norbelia.mall.R;
import com.norbelia.mall.bean.Product;
import com.norbelia.mall.manager.ClickCallBack;
import com.norbelia.mall.utils.LogUtil;

import java.util.List;

public class OrderGoodsSDPLAdapter extends BaseAdapter {

	private Context context;
	private List<Product> list;
	/**
	 * Receives the taps from both buttons of every row.
	 */
	private ClickCallBack back;

	public OrderGoodsSDPLAdapter(Context context, List<Product> list,
			ClickCallBack back) {
		super();
		this.context = context;
		this.list = list;
		this.back = back;
	}

	public void setList(List<Product> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The list must be non-null, since size is read without a check.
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
		ViewHolder holder = null;
		if (null == convertView) {
			convertView = View.inflate(context, R.layout.goodssdorpj_item,
					null);
			holder = new ViewHolder();
			holder.iv_goodssdorpj_item_pinglun = (ImageView) convertView
					.findViewById(R.id.iv_goodssdorpj_item_pinglun);
			holder.iv_goodssdorpj_item_shaidan = (ImageView) convertView
					.findViewById(R.id.iv_goodssdorpj_item_shaidan);
			holder.iv_goodssdorpj_item_icon = (ImageView) convertView
					.findViewById(R.id.iv_goodssdorpj_item_icon);
			holder.tv_goodssdorpj_item_price = (TextView) convertView
					.findViewById(R.id.tv_goodssdorpj_item_price);
			holder.tv_goodssdorpj_item_name = (TextView) convertView
					.findViewById(R.id.tv_goodssdorpj_item_name);
			holder.ll_iv_icon = (LinearLayout) convertView
					.findViewById(R.id.ll_iv_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Product product = list.get(position);
		holder.tv_goodssdorpj_item_name.setText(product.getProductName());
		// Builds text such as ￥12.5x2 for a price of 12.5 and a quantity of 2.
		holder.tv_goodssdorpj_item_price.setText("￥"
				+ product.getProductPrice() + "x" + product.getProductNum());
		LogUtil.i("product.getProductImg()===="+product.getProductImg());
		// Both branches set the drawable and all three flags, because a recycled row may carry the
		// opposite state from its previous product. Any isTalk value other than 1, including 0,
		// leaves the button enabled.
		if (product.getIsTalk()==1) {
			holder.iv_goodssdorpj_item_pinglun.setImageResource(R.drawable.dingdan_btn1_press);
			holder.iv_goodssdorpj_item_pinglun.setClickable(false);
			holder.iv_goodssdorpj_item_pinglun.setEnabled(false);
			holder.iv_goodssdorpj_item_pinglun.setFocusable(false);
		}else {
			holder.iv_goodssdorpj_item_pinglun.setImageResource(R.drawable.dingdan_btn1);
			holder.iv_goodssdorpj_item_pinglun.setClickable(true);
			holder.iv_goodssdorpj_item_pinglun.setEnabled(true);
			holder.iv_goodssdorpj_item_pinglun.setFocusable(true);
		}
		// The shaidan button follows the same rule, driven by isShow.
		if (product.getIsShow()==1) {
			holder.iv_goodssdorpj_item_shaidan.setImageResource(R.drawable.dingdan_btn2_press);
			holder.iv_goodssdorpj_item_shaidan.setClickable(false);
			holder.iv_goodssdorpj_item_shaidan.setEnabled(false);
			holder.iv_goodssdorpj_item_shaidan.setFocusable(false);
		}else {
			holder.iv_goodssdorpj_item_shaidan.setImageResource(R.drawable.dingdan_btn2);
			holder.iv_goodssdorpj_item_shaidan.setClickable(true);
			holder.iv_goodssdorpj_item_shaidan.setEnabled(true);
			holder.iv_goodssdorpj_item_shaidan.setFocusable(true);
		}

		
		// ProductIMG takes precedence over ProductImg, as in the order list.
		ImageLoader.getInstance().displayImage(product.getProductIMG() != null
				? product.getProductIMG() : product.getProductImg(), holder.iv_goodssdorpj_item_icon);
		// Listeners are replaced on each bind, so a recycled row reports the product it now shows;
		// a disabled button does not deliver clicks.
		holder.iv_goodssdorpj_item_pinglun
				.setOnClickListener(new ClickListener(product,
						R.id.iv_goodssdorpj_item_pinglun));
		holder.iv_goodssdorpj_item_shaidan
				.setOnClickListener(new ClickListener(product,
						R.id.iv_goodssdorpj_item_shaidan));

		return convertView;
	}

	/**
	 * Pairs one Product with the id of the button it was attached to.
	 */
	private class ClickListener implements View.OnClickListener {

		private Product product;
		private int id;

		public ClickListener(Product product, int id) {
			this.product = product;
			this.id = id;
		}

		@Override
		public void onClick(View v) {
			back.PostExecute(product, id);
		}

	}

	/**
	 * Holds one row's looked-up children and is stored in the row's tag, so reuse skips
	 * findViewById.
	 */
	static class ViewHolder {
		public TextView tv_goodssdorpj_item_name;
		public TextView tv_goodssdorpj_item_price;
		public ImageView iv_goodssdorpj_item_icon;
		public LinearLayout ll_iv_icon;
		public ImageView iv_goodssdorpj_item_pinglun;
		public ImageView iv_goodssdorpj_item_shaidan;
	}
}
