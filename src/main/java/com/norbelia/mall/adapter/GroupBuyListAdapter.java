/*
 * Binds group-buy products to rows of the groupbuy_item layout, showing name, group price, sale
 * price with 元, a rounded discount label, participant count, a cached image and one promotion
 * badge. getView reuses a holder kept in each row's tag and fades the row in on every bind. It
 * also attaches a fresh listener that hands the row's product to the ClickCallBack given at
 * construction. The private helpers build a transparent layer on the Activity's decor view and fly
 * a view from a start point to Constants.cart_location, moving and shrinking it at once.
 */
package com.norbelia.mall.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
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
import com.norbelia.mall.bean.GroupProductInfo;
import com.norbelia.mall.manager.ClickCallBack;

import java.math.BigDecimal;
import java.util.List;

public class GroupBuyListAdapter extends MyBaseAdapter {
	private List<GroupProductInfo> list;
	private Context context;
	/**
	 * Receives the product of a tapped add-to-cart button, so it must be non-null by the time any
	 * row's button is tapped.
	 */
	private ClickCallBack back;
	//动画层
	private ViewGroup anim_mask_layout;
	
	/**
	 * Shared by every row: images are cached in memory and on disk and decoded as RGB_565, and
	 * banner_list_def is shown while loading, on failure or for an empty URI. The view is cleared
	 * before each load so a recycled row does not keep showing the previous product's image.
	 */
	private DisplayImageOptions options;

	public GroupBuyListAdapter(Context context, List<GroupProductInfo> list,
			ClickCallBack back) {
		this.context = context;
		this.list = list;
		this.back = back;
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnFail(R.drawable.banner_list_def)
				.showImageOnLoading(R.drawable.banner_list_def)
				.showImageForEmptyUri(R.drawable.banner_list_def)
				.resetViewBeforeLoading(true)
				.displayer(new SimpleBitmapDisplayer()).build();
	}

	/**
	 * Keeps the given list reference and asks the attached list view to redraw.
	 */
	public void setList(List<GroupProductInfo> list) {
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
		ViewHolder holder = null;
		if (convertView == null) {

			// Falls back to the application instance when no context was given, so inflation still
			// works; the replacement is stored and used for later binds and clicks too.
			if (context == null) {
				context = IApp.getInstance();
			}
			convertView = View.inflate(context, R.layout.groupbuy_item, null);

			holder = new ViewHolder();
			holder.iv_group_item_icon = (ImageView) convertView
					.findViewById(R.id.iv_group_item_icon);
			holder.iv_group_item_newprice = (TextView) convertView
					.findViewById(R.id.iv_group_item_newprice);
			holder.tv_group_item_zhekou = (TextView) convertView
					.findViewById(R.id.tv_group_item_zhekou);
			holder.iv_group_item_addcart = (ImageView) convertView
					.findViewById(R.id.iv_group_item_addcart);
			holder.tv_group_item_num = (TextView) convertView
					.findViewById(R.id.tv_group_item_num);
			holder.iv_group_item_oldprice = (TextView) convertView
					.findViewById(R.id.iv_group_item_oldprice);
			holder.iv_group_item_type = (ImageView) convertView
					.findViewById(R.id.iv_group_item_type);
			holder.iv_group_item_manzeng = (ImageView) convertView
					.findViewById(R.id.iv_group_item_manzeng);
			holder.iv_group_item_name = (TextView) convertView
					.findViewById(R.id.iv_group_item_name);

			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
			// A recycled view without a holder tag is replaced by a fresh row from shanbuy_item;
			// the lookups below rely on that layout using the same view ids as groupbuy_item.
			if (holder == null) {
				convertView = View.inflate(context, R.layout.shanbuy_item, null);

				holder = new ViewHolder();
				holder.iv_group_item_icon = (ImageView) convertView
						.findViewById(R.id.iv_group_item_icon);
				holder.iv_group_item_newprice = (TextView) convertView
						.findViewById(R.id.iv_group_item_newprice);
				holder.tv_group_item_zhekou = (TextView) convertView
						.findViewById(R.id.tv_group_item_zhekou);
				holder.iv_group_item_addcart = (ImageView) convertView
						.findViewById(R.id.iv_group_item_addcart);
				holder.tv_group_item_num = (TextView) convertView
						.findViewById(R.id.tv_group_item_num);
				holder.iv_group_item_oldprice = (TextView) convertView
						.findViewById(R.id.iv_group_item_oldprice);
				holder.iv_group_item_type = (ImageView) convertView
						.findViewById(R.id.iv_group_item_type);
				holder.iv_group_item_manzeng = (ImageView) convertView
						.findViewById(R.id.iv_group_item_manzeng);
				holder.iv_group_item_name = (TextView) convertView
						.findViewById(R.id.iv_group_item_name);

				convertView.setTag(holder);
			}
		}
		final GroupProductInfo productInfo = list.get(position);
		holder.iv_group_item_name.setText(productInfo.getProduct_Name());
		// The group price is shown as the bare number, while the sale price gets the 元 suffix.
		holder.iv_group_item_newprice.setText(productInfo.getProduct_GroupBuyPrice()+"");
		holder.iv_group_item_oldprice.setText(productInfo.getProduct_SalePrice()+"元");
		// The discount is rounded half up to a whole number before display: 8.5 becomes 9 and
		// shows 9折, while 8.4 shows 8折.
		holder.tv_group_item_zhekou.setText(new BigDecimal(Float.valueOf(productInfo.getDiscount())).setScale(0,BigDecimal.ROUND_HALF_UP).intValue()+"折");
		
		// The same rounding decides visibility: a value that rounds to 10, such as 9.6, hides the
		// label. Any other value shows it, which also restores the label on a recycled row that
		// had hidden it.
		if(new BigDecimal(Float.valueOf(productInfo.getDiscount())).setScale(0,BigDecimal.ROUND_HALF_UP).intValue()==10){
			holder.tv_group_item_zhekou.setVisibility(View.GONE);
		} else {
			holder.tv_group_item_zhekou.setVisibility(View.VISIBLE);
		}
		
		// Concatenating with an empty string turns the number into text; passing a bare int to
		// setText would be read as a resource id.
		holder.tv_group_item_num.setText(productInfo.getGroupBuyPerson() + "");

		ImageLoader.getInstance().displayImage(productInfo.getGroupBuyImage(),
				holder.iv_group_item_icon, options);
		
		// Every bind, including rows recycled while scrolling, fades the whole row from 10% to
		// full opacity over 500 ms.
		AlphaAnimation myAnimationAlpha = new AlphaAnimation(0.1f, 1.0f);
		myAnimationAlpha.setDuration(500);
		convertView.startAnimation(myAnimationAlpha);
		
		// A new listener is set on each bind so the button reports this position's product rather
		// than the one a recycled row showed before.
		holder.iv_group_item_addcart
				.setOnClickListener(new AddCartListeneer(productInfo));

		// Only the first matching flag sets the icon, in the order full-reduction, free shipping,
		// gift. The gift icon is hidden first, so a recycled row does not keep it.
		holder.iv_group_item_manzeng.setVisibility(View.GONE);
		if (productInfo.getManLiJianFlag() == 1) {
			holder.iv_group_item_type
					.setBackgroundResource(R.drawable.gouwuche_icon_5);
		} else if (productInfo.getBaoYouFlag() == 1) {
			holder.iv_group_item_type
					.setBackgroundResource(R.drawable.gouwuche_icon_7);
		} else if (productInfo.getManLiSongFlag() == 1) {
			holder.iv_group_item_type.setBackgroundColor(Color.TRANSPARENT);
			holder.iv_group_item_manzeng.setVisibility(View.VISIBLE);
		} else {
			holder.iv_group_item_type.setBackgroundColor(Color.TRANSPARENT);
		}

		return convertView;
	}

	/**
	 * Captures the product of the row it was built for, so the click reports that product.
	 */
	private class AddCartListeneer implements View.OnClickListener {

		private GroupProductInfo productInfo;

		public AddCartListeneer(GroupProductInfo productInfo) {
			this.productInfo = productInfo;

		}

		@Override
		public void onClick(View v) {
			//飞到购物车的小图标
			ImageView iv = new ImageView(context);
			ImageLoader.getInstance().displayImage(productInfo.getGroupBuyImage(),
					iv);
			
			int[] start_location = new int[2]; // 保存坐标，一个是x坐标，一个是y坐标
			v.getLocationInWindow(start_location);
			// x is fixed at 40 pixels rather than the button's own x, and y is lifted 100 pixels
			// above the button's top in window coordinates; for example, a button at y 900 gives
			// 800.
			start_location[0] = 40;
			start_location[1]	= start_location[1]-100;
			
			// Passes the tapped product to the callback given at construction.
			back.PostExecute(productInfo);
		}
	}

	/**
	 * Stored in the row's tag so a recycled row skips repeated findViewById lookups.
	 */
	static class ViewHolder {
		ImageView iv_group_item_icon;
		TextView iv_group_item_name;
		TextView iv_group_item_newprice;
		TextView iv_group_item_oldprice;
		TextView tv_group_item_num;
		TextView tv_group_item_zhekou;
		ImageView iv_group_item_type;
		ImageView iv_group_item_manzeng;
		ImageView iv_group_item_addcart;
	}
	
	/**
	 * 创建动画层
	 */
	private ViewGroup createAnimLayout() {
		// context must be an Activity here or the cast fails; the layer goes straight onto the
		// window's decor view so it can draw above the list.
		ViewGroup rootView = (ViewGroup) ((Activity) context).getWindow()
				.getDecorView();
		LinearLayout animLayout = new LinearLayout(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setId(Integer.MAX_VALUE);
		animLayout.setBackgroundResource(android.R.color.transparent);
		// The layer fills the decor view and has a transparent background, so only the views added
		// to it are seen.
		rootView.addView(animLayout);
		return animLayout;
	}
	
	/**
	 * 将View添加到动画层
	 */
	private View addViewToAnimLayout(final ViewGroup vg, final View view,
			int[] location) {
		// The location becomes the left and top margins, placing the view at that offset from the
		// layer's top-left corner.
		int x = location[0];
		int y = location[1];
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);
		// Returns the same view it was given, now carrying those layout params.
		return view;
	}
	
	/**
	 * 开启动画
	 */
	private void setAnim(final View v, int[] start_location) {
		// Each call creates and attaches a new layer; the field holds only the latest one.
		anim_mask_layout = null;
		anim_mask_layout = createAnimLayout();
		anim_mask_layout.addView(v);//把动画小球添加到动画层
		
		final View view = addViewToAnimLayout(anim_mask_layout, v,start_location);
		// Index 0 holds the target x and index 1 the target y.
		int[] end_location = Constants.cart_location;//这是用来存储动画结束位置的X、Y坐标
		
		ScaleAnimation scaleAnimation = null;
		TranslateAnimation translateAnimationX = null;
		TranslateAnimation translateAnimationY = null;
		AnimationSet set = null;
		
			// Offsets are relative to the start point: a start of (40, 800) and a cart at (600,
			// 1400) give endX 560 and endY 600.
			int endX = 0 - start_location[0] + end_location[0];// 动画位移的X坐标
			int endY = end_location[1] - start_location[1];// 动画位移得y坐标
			 // Shrinks from 1.5 times to normal size around the view's centre while it moves.
			 scaleAnimation = new ScaleAnimation(
					1.5f, 1f,1.5f,1f,
					Animation.RELATIVE_TO_SELF, 0.5f ,Animation.RELATIVE_TO_SELF, 0.5f);
			scaleAnimation.setRepeatCount(0);//动画重复执行的次数
			scaleAnimation.setFillAfter(true);

			 translateAnimationX = new TranslateAnimation(
					0, endX, 0, 0);
			translateAnimationX.setInterpolator(new LinearInterpolator());
			translateAnimationX.setRepeatCount(0);//动画重复执行的次数
			translateAnimationX.setFillAfter(true);

			 translateAnimationY = new TranslateAnimation(
					0, 0, 0, endY);
			// x moves at a steady rate while y accelerates, so the combined path curves instead of
			// running straight.
			translateAnimationY .setInterpolator(new AccelerateInterpolator());
			translateAnimationY.setRepeatCount(0);//动画重复执行的次数
			translateAnimationY.setFillAfter(true);

		// Passing false lets each child keep its own interpolator; the 800 ms duration set below
		// is applied to all three children.
		set = new AnimationSet(false);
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
				// The flying view is visible only for the run; onAnimationEnd hides it again.
				v.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			// 动画的结束
			@Override
			public void onAnimationEnd(Animation animation) {
				v.setVisibility(View.GONE);
			}
		});

	}
	
}
