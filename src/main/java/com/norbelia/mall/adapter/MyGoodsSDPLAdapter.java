/*
 * Lists Product entries in mygoodssdorpj_item rows with a name, a thumbnail and two action
 * buttons, pinglun and shaidan. Each button's image and enabled state follow the product's
 * isTalked and isShowed flags. A tap on either button goes to the ClickCallBack with the product
 * and that button's resource id, so one callback can tell the two actions apart. Thumbnails load
 * through the shared ImageLoader with the options below and a fade-in.
 */
package com.norbelia.mall.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.norbelia.mall.R;
import com.norbelia.mall.bean.Product;
import com.norbelia.mall.manager.ClickCallBack;
import com.norbelia.mall.utils.LogUtil;

import java.util.List;

public class MyGoodsSDPLAdapter extends BaseAdapter {
	private Context context;
	private List<Product> list;
	private DisplayImageOptions options;
	private ClickCallBack back;

	public MyGoodsSDPLAdapter(Context context, List<Product> list,
			ClickCallBack back) {
		super();
		this.context = context;
		this.list = list;
		this.back = back;
		// Images are cached in memory and on disk, scaled exactly and decoded as RGB_565.
		// banner_list_def stands in while loading, on failure and for an empty URL. The recycled
		// view is cleared before each load.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).showImageOnFail(R.drawable.banner_list_def)
				.showImageOnLoading(R.drawable.banner_list_def)
				.showImageForEmptyUri(R.drawable.banner_list_def)
				.resetViewBeforeLoading(true)
				.displayer(new SimpleBitmapDisplayer()).build();
	}

	/**
	 * Replaces the backing list and redraws; the list is kept as given, not copied.
	 */
	public void setList(List<Product> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int pos) {
		return list.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// The position is returned as the id, so ids are not stable across setList calls.
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.mygoodssdorpj_item,
					null);
			holder = new ViewHolder();
			holder.iv_goodssdorpj_item_pinglun = (ImageView) convertView
					.findViewById(R.id.iv_goodssdorpj_item_pinglun);
			holder.iv_goodssdorpj_item_shaidan = (ImageView) convertView
					.findViewById(R.id.iv_goodssdorpj_item_shaidan);
			holder.iv_goodssdorpj_item_icon = (ImageView) convertView
					.findViewById(R.id.iv_goodssdorpj_item_icon);
			holder.tv_goodssdorpj_item_name = (TextView) convertView
					.findViewById(R.id.tv_goodssdorpj_item_name);
			holder.ll_iv_icon=(LinearLayout) convertView.findViewById(R.id.ll_iv_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Product product = list.get(pos);
		holder.tv_goodssdorpj_item_name.setText(product.getProductName());

		// Both image fields are logged on every bind, showing which of the two a product actually
		// carries.
		LogUtil.i("product.getProductIMG()==&&&&&&&&&&&&&&&&&&&==getProductImg="+product.getProductImg());
		LogUtil.i("product.getProductIMG()==&&&&&&&&&&&&&&&&&&&==getProductIMG="+product.getProductIMG());
		// The two image fields are tried in turn. When both are set, the second request for
		// productImg targets the same ImageView, so ImageLoader shows that one. Each load restarts
		// the 500 ms fade.
		if (product.getProductIMG()!=null) {
			ImageLoader.getInstance().displayImage(product.getProductIMG(), holder.iv_goodssdorpj_item_icon, options);
					AlphaAnimation myAnimationAlpha = new AlphaAnimation(0.1f, 1.0f);
					myAnimationAlpha.setDuration(500);
					holder.iv_goodssdorpj_item_icon.startAnimation(myAnimationAlpha);
		}
		
		if (product.getProductImg()!=null) {
					ImageLoader.getInstance().displayImage(product.getProductImg(), holder.iv_goodssdorpj_item_icon, options);
					AlphaAnimation myAnimationAlpha = new AlphaAnimation(0.1f, 1.0f);
					myAnimationAlpha.setDuration(500);
					holder.iv_goodssdorpj_item_icon.startAnimation(myAnimationAlpha);
		}
		
		// A flag of 0 shows the pressed drawable and turns off clickable, enabled and focusable.
		// Any other value turns all three back on; this is needed because a recycled row may carry
		// the other state.
		if (product.getIsTalked() == 0) {// 已评价
			holder.iv_goodssdorpj_item_pinglun
					.setImageResource(R.drawable.dingdan_btn1_press);
			holder.iv_goodssdorpj_item_pinglun.setClickable(false);
			holder.iv_goodssdorpj_item_pinglun.setEnabled(false);
			holder.iv_goodssdorpj_item_pinglun.setFocusable(false);
		} else {
			holder.iv_goodssdorpj_item_pinglun
					.setImageResource(R.drawable.dingdan_btn1);
			holder.iv_goodssdorpj_item_pinglun.setClickable(true);
			holder.iv_goodssdorpj_item_pinglun.setEnabled(true);
			holder.iv_goodssdorpj_item_pinglun.setFocusable(true);
		}
		// Same rule for the shaidan button, driven by isShowed: 0 disables it, any other value
		// enables it.
		if (product.getIsShowed() == 0) {
					holder.iv_goodssdorpj_item_shaidan
					.setImageResource(R.drawable.dingdan_btn2_press);
			holder.iv_goodssdorpj_item_shaidan.setClickable(false);
			holder.iv_goodssdorpj_item_shaidan.setEnabled(false);
			holder.iv_goodssdorpj_item_shaidan.setFocusable(false);
		} else {
			holder.iv_goodssdorpj_item_shaidan
					.setImageResource(R.drawable.dingdan_btn2);
			holder.iv_goodssdorpj_item_shaidan.setClickable(true);
			holder.iv_goodssdorpj_item_shaidan.setEnabled(true);
			holder.iv_goodssdorpj_item_shaidan.setFocusable(true);
		}
	
		// The listeners are rebuilt on every bind, so a reused button reports the product now
		// shown in this row. A button disabled above delivers no tap.
		holder.iv_goodssdorpj_item_pinglun
				.setOnClickListener(new ClickListener(product,
						R.id.iv_goodssdorpj_item_pinglun));
		holder.iv_goodssdorpj_item_shaidan
				.setOnClickListener(new ClickListener(product,
						R.id.iv_goodssdorpj_item_shaidan));
		return convertView;
	}

	static class ViewHolder {
		public ImageView iv_goodssdorpj_item_icon;
		public TextView tv_goodssdorpj_item_name;
		public ImageView iv_goodssdorpj_item_pinglun;
		public ImageView iv_goodssdorpj_item_shaidan;
		public LinearLayout ll_iv_icon;
	}

	private class ClickListener implements View.OnClickListener {
		private Product product;
		/**
		 * Holds the layout id of the tapped button; the callback compares it to tell pinglun from
		 * shaidan.
		 */
		private int id;

		public ClickListener(Product product, int id) {
			super();
			this.product = product;
			this.id = id;
		}

		@Override
		public void onClick(View v) {
			// Hands both the product and the button id to the callback supplied at construction;
			// the adapter itself changes no state.
			back.PostExecute(product, id);
		}

	}
}
