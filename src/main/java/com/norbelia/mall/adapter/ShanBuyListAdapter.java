/*
 * Binds a list of flash-sale products to rows of the shanbuy_item layout, reusing each row's views
 * through a ViewHolder stored in the row's tag. getView fills in the stock state, name, sale price
 * to one decimal, original price rounded to a whole number, a discount label, the buyer count and
 * the product image. Each add-to-cart button gets a new listener that holds that row's product,
 * and a tap hands the product to the ClickCallBack given at construction. setAnim and its two
 * helpers fly a view from a start point to the cart position in Constants.cart_location, on a
 * transparent layer laid over the activity window.
 */
package com.norbelia.mall.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.norbelia.mall.Constants;
import com.norbelia.mall.IApp;
import com.norbelia.mall.R;
import com.norbelia.mall.bean.SGProductInfo;
import com.norbelia.mall.manager.ClickCallBack;

import java.math.BigDecimal;
import java.util.List;

/**
 * 闪购
 * 
 */
public class ShanBuyListAdapter extends MyBaseAdapter {
	private Context context;
	private List<SGProductInfo> list;
	private DisplayImageOptions options;
	/**
	 * Overlay that holds the flying view; setAnim replaces it with a newly created layer on every
	 * call.
	 */
	private ViewGroup anim_mask_layout;// 动画层
	private ClickCallBack back;

	/**
	 * The image options are built once and shared by every row. item_defult is shown while
	 * loading, on failure and for an empty URI. RGB_565 uses 2 bytes per pixel instead of 4 for
	 * ARGB_8888. resetViewBeforeLoading clears a recycled row's old picture before the new one
	 * arrives.
	 */
	public ShanBuyListAdapter(Context context, List<SGProductInfo> list,
			ClickCallBack back) {
		this.context = context;
		this.list = list;
		this.back = back;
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
	 * Swaps the reference rather than copying, then asks the list to redraw. The list must not be
	 * null, since getCount calls size() on it.
	 */
	public void setList(List<SGProductInfo> list) {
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
		if (convertView == null) {
			// Falls back to the application instance when no context was supplied, so inflation
			// still works. Only this branch does so; the tag-less branch below uses the context as
			// given.
			if (context == null) {
				context = IApp.getInstance();
			}
			convertView = View.inflate(context, R.layout.shanbuy_item, null);
			holder = new ViewHolder();
			holder.iv_group_item_icon = (ImageView) convertView
					.findViewById(R.id.iv_group_item_icon);
			holder.iv_group_item_soldout = (ImageView) convertView
					.findViewById(R.id.iv_group_item_soldout);

			holder.iv_group_item_newprice = (TextView) convertView
					.findViewById(R.id.iv_group_item_newprice);// 特卖价
			holder.tv_group_item_zhekou = (TextView) convertView
					.findViewById(R.id.tv_group_item_zhekou);// 折扣
			holder.iv_group_item_addcart = (ImageView) convertView
					.findViewById(R.id.iv_group_item_addcart);// 加入购物车
			holder.tv_group_item_num = (TextView) convertView
					.findViewById(R.id.tv_group_item_num);// 达成人数
			holder.iv_group_item_oldprice = (TextView) convertView
					.findViewById(R.id.iv_group_item_oldprice);// 原价
			holder.iv_group_item_type = (ImageView) convertView
					.findViewById(R.id.iv_group_item_type);// 类型
			holder.iv_group_item_name = (TextView) convertView
					.findViewById(R.id.iv_group_item_name);// 名称

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// A recycled row that carries no ViewHolder tag is dropped and a fresh row is
			// inflated, so the holder below is never null.
			if (holder == null) {
				convertView = View.inflate(context, R.layout.shanbuy_item, null);
				holder = new ViewHolder();
				holder.iv_group_item_icon = (ImageView) convertView
						.findViewById(R.id.iv_group_item_icon);
				holder.iv_group_item_soldout = (ImageView) convertView
						.findViewById(R.id.iv_group_item_soldout);

				holder.iv_group_item_newprice = (TextView) convertView
						.findViewById(R.id.iv_group_item_newprice);// 特卖价
				holder.tv_group_item_zhekou = (TextView) convertView
						.findViewById(R.id.tv_group_item_zhekou);// 折扣
				holder.iv_group_item_addcart = (ImageView) convertView
						.findViewById(R.id.iv_group_item_addcart);// 加入购物车
				holder.tv_group_item_num = (TextView) convertView
						.findViewById(R.id.tv_group_item_num);// 人数
				holder.iv_group_item_oldprice = (TextView) convertView
						.findViewById(R.id.iv_group_item_oldprice);// 原价
				holder.iv_group_item_type = (ImageView) convertView
						.findViewById(R.id.iv_group_item_type);// 类型
				holder.iv_group_item_name = (TextView) convertView
						.findViewById(R.id.iv_group_item_name);// 名称

				convertView.setTag(holder);
			}
		}

		SGProductInfo sgProductinfo = list.get(position);
		// An isStock of 0 shows the sold-out mark and hides the add-to-cart button. INVISIBLE
		// keeps both views' space, so the row layout does not shift between states.
		if (sgProductinfo.getIsStock() == 0) {
			holder.iv_group_item_soldout.setVisibility(View.VISIBLE);
			holder.iv_group_item_addcart.setVisibility(View.INVISIBLE);
		} else {
			holder.iv_group_item_soldout.setVisibility(View.INVISIBLE);
			holder.iv_group_item_addcart.setVisibility(View.VISIBLE);
		}

		holder.iv_group_item_name
				.setText(sgProductinfo.getProductName());// 名称
		// Rounds the sale price half-up to one decimal and prints it through float toString: 12.34
		// gives "12.3", and a whole 12 gives "12.0".
		holder.iv_group_item_newprice.setText(new BigDecimal(Float.valueOf(
				sgProductinfo.getProductSGPrice()).floatValue()).setScale(1,
				BigDecimal.ROUND_HALF_UP).floatValue()
				+ "");// 保留1位小数

		// Math.round on a float rounds halves up to an int, so 99.5 is shown as "100元" and 99.4 as
		// "99元".
		holder.iv_group_item_oldprice.setText(Math.round(Float.valueOf(sgProductinfo.getProductPrice())) +"元");// 四舍五入取整
		// The discount in tenths is sale / original * 10. For example, 45 / 100 * 10 = 4.5, which
		// rounds half-up to "5折". An original price of 0 makes the quotient infinite or NaN, which
		// new BigDecimal rejects with a NumberFormatException.
		BigDecimal discount = new BigDecimal(Float.valueOf(sgProductinfo
				.getProductSGPrice()).floatValue()
				/ Float.valueOf(sgProductinfo.getProductPrice()).floatValue()
				* 10);
		int zhe = discount.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
		holder.tv_group_item_zhekou.setText(zhe + "折");// 折扣

		// A rounded value of 10 means no visible discount; for example, 96 / 100 gives 9.6, which
		// rounds to 10. The label is then removed with GONE so it takes no space.
		if (zhe==10) {
			holder.tv_group_item_zhekou.setVisibility(View.GONE);// 折扣
		} else {
			holder.tv_group_item_zhekou.setVisibility(View.VISIBLE);
		}
		holder.tv_group_item_num.setText(sgProductinfo.getBuyPerson() + "");
		ImageLoader.getInstance().displayImage(sgProductinfo.getProductImg(),
				holder.iv_group_item_icon, options);

		// A new listener is set on every bind so a recycled button always carries the product of
		// the row now shown.
		holder.iv_group_item_addcart
				.setOnClickListener(new AddCartListeneer(sgProductinfo));
		return convertView;
	}

	/**
	 * Requires the context to be an Activity, because of the cast. Each call adds another
	 * full-screen, transparent LinearLayout to the window's decor view, with the id
	 * Integer.MAX_VALUE.
	 */
	private ViewGroup createAnimLayout() {
		ViewGroup rootView = (ViewGroup) ((Activity) context).getWindow()
				.getDecorView();
		LinearLayout animLayout = new LinearLayout(this.context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setId(Integer.MAX_VALUE);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}

	/**
	 * Places the view by setting its left and top margins to the given window coordinates. The
	 * margins only take effect because the view sits inside the LinearLayout layer.
	 */
	private View addViewToAnimLayout(final ViewGroup parent, final View view,
			int[] location) {
		int x = location[0];
		int y = location[1];

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);
		return view;
	}

	private void setAnim(final View v, int[] start_location) {
		anim_mask_layout = null;
		anim_mask_layout = createAnimLayout();
		// The view is added to the layer before its LayoutParams are replaced, so the later
		// margins are the ones the layer lays out.
		anim_mask_layout.addView(v);// 把动画小球添加到动画层
		final View view = addViewToAnimLayout(anim_mask_layout, v,
				start_location);
		int[] end_location = Constants.cart_location;// 这是用来存储动画结束位置的X坐标和Y坐标

		// 计算位移
		int endX = end_location[0] - start_location[0];// 动画位移的X坐标
		int endY = end_location[1] - start_location[1];// 动画位移的y坐标

		// Shrinks the view from 1.5x to its normal size around its own centre while it moves.
		ScaleAnimation scaleAnimation = new ScaleAnimation(1.5f, 1.0f, 1.5f,
				1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setRepeatCount(0);

		scaleAnimation.setFillAfter(true);

		// Horizontal motion is linear and vertical motion is accelerated, so together they trace a
		// falling arc rather than a straight line.
		TranslateAnimation translateAnimationX = new TranslateAnimation(0,
				endX, 0, 0);
		translateAnimationX.setInterpolator(new LinearInterpolator());
		translateAnimationX.setRepeatCount(0);
		translateAnimationX.setFillAfter(true);

		TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0,
				0, endY);
		translateAnimationY.setInterpolator(new AccelerateInterpolator());
		translateAnimationY.setRepeatCount(0);
		translateAnimationY.setFillAfter(true);

		// false lets each child keep its own interpolator. setDuration on the set applies the 800
		// ms duration to all three children.
		AnimationSet set = new AnimationSet(false);

		// The set does not keep its end transform; the view is hidden at the end instead.
		set.setFillAfter(false);
		set.addAnimation(translateAnimationY);
		set.addAnimation(translateAnimationX);
		set.addAnimation(scaleAnimation);
		set.setDuration(800);// 动画的执行时间
		view.startAnimation(set);
		// 动画监听事件
		set.setAnimationListener(new Animation.AnimationListener() {
			// 动画的开始
			@Override
			public void onAnimationStart(Animation animation) {
				// Made visible only once the animation begins, so it never shows at its start spot
				// untransformed.
				v.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			// 动画的结束
			@Override
			public void onAnimationEnd(Animation animation) {
				// Hidden at the end so the view does not stay over the cart after it arrives.
				v.setVisibility(View.GONE);
			}
		});

	}

	/**
	 * Caches the row's child views so that findViewById runs once per inflated row, not on every
	 * bind.
	 */
	static class ViewHolder {
		ImageView iv_group_item_icon;
		ImageView iv_group_item_soldout;
		ImageView iv_group_item_type;
		TextView iv_group_item_name;
		TextView iv_group_item_newprice;
		TextView tv_group_item_zhekou;
		ImageView iv_group_item_addcart;
		TextView tv_group_item_num;
		TextView iv_group_item_oldprice;

	}

	/**
	 * 点击加入购物车监听
	 * 
	 */
	private class AddCartListeneer implements View.OnClickListener {
		/**
		 * The product this button's row was bound to.
		 */
		private SGProductInfo sgProductinfo;

		public AddCartListeneer(SGProductInfo sgProductinfo) {
			this.sgProductinfo = sgProductinfo;
		}

		@Override
		public void onClick(final View v) {
			ImageView iv = new ImageView(context);
			ImageLoader.getInstance().displayImage(sgProductinfo.getProductImg(), iv);

			int[] start_location = new int[2];
			v.getLocationInWindow(start_location);
			start_location[0] = 40;
			start_location[1] = start_location[1] - 100;

			// Passes the product to the owner's callback, which decides what adding to the cart
			// does.
			back.PostExecute(sgProductinfo);

		}

	}

}
