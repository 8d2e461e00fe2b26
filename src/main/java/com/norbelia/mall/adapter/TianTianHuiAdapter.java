/*
 * Shows daily-deal seckill products in tiantianhui_item rows, reusing views through a ViewHolder
 * in the row tag. Each bind writes the name, the seckill and sale prices, a discount label, the
 * talk count and one promotion badge. It also sets a countdown clock to the product's end time and
 * loads the image. The seckill button's listener passes that row's product to the ClickCallBack,
 * but only when the three-argument constructor supplied one.
 */
package com.norbelia.mall.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.norbelia.mall.R;
import com.norbelia.mall.bean.TianTianHuiProduct;
import com.norbelia.mall.manager.ClickCallBack;
import com.norbelia.mall.view.CustomDigitalClock;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class TianTianHuiAdapter extends MyBaseAdapter {
	private Context context;
	private List<TianTianHuiProduct.Product> list;
	private ClickCallBack back;
	private DisplayImageOptions options;

	/**
	 * Only this constructor builds the image options, and it leaves back null, so tapping the
	 * seckill button on an adapter made this way does nothing.
	 */
	public TianTianHuiAdapter(Context context, List<TianTianHuiProduct.Product> list) {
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
	 * This constructor keeps the callback so seckill taps reach it, but it does not assign the
	 * options field.
	 */
	public TianTianHuiAdapter(Context context, List<TianTianHuiProduct.Product> list,
			ClickCallBack back) {
		this.context = context;
		this.list = list;
		this.back = back;
	}

	public void setList(List<TianTianHuiProduct.Product> list) {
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

		// Inflated with a null parent, so the root's layout parameters from the XML are not
		// applied against the list.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.tiantianhui_item, null);
			holder.tv_tiantianhui_num = (TextView) convertView
					.findViewById(R.id.tv_tiantianhui_num);// 数量
			holder.tv_tiantianhui_zhekou = (TextView) convertView
					.findViewById(R.id.tv_tiantianhui_zhekou);// 折扣
			holder.iv_tiantianhui_oldprice = (TextView) convertView
					.findViewById(R.id.iv_tiantianhui_oldprice);// 原价
			holder.tv_tiantianhui_miaosha = (ImageView) convertView
					.findViewById(R.id.tv_tiantianhui_miaosha);// 一键秒杀
			holder.tv_tiantianhui_time = (CustomDigitalClock) convertView
					.findViewById(R.id.tv_tiantianhui_time);// 时间
			holder.ll_tiantianhui_item_type = (LinearLayout) convertView
					.findViewById(R.id.ll_tiantianhui_item_type);// 类型
			holder.iv_tiantianhui_name = (TextView) convertView
					.findViewById(R.id.iv_tiantianhui_name);// 名字
			holder.iv_tiantianhui_item_icon = (ImageView) convertView
					.findViewById(R.id.iv_tiantianhui_item_icon);// icon
			holder.iv_tiantianhui_newprice = (TextView) convertView
					.findViewById(R.id.iv_tiantianhui_newprice);// 现价
			// The clock's position is set only when the row is first inflated; a recycled row
			// keeps the position it was first made for.
			holder.tv_tiantianhui_time.setPosi(position);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		TianTianHuiProduct.Product product = list.get(position);
		holder.iv_tiantianhui_name.setText(product.getProductName());
		// Both prices are appended as returned, without rounding.
		holder.iv_tiantianhui_newprice.setText("￥" + product.getSecKillPrice());// 现价
		holder.iv_tiantianhui_oldprice.setText("￥" + product.getSalePrice());// 原价
		// Both prices are formatted to at most one decimal ("#.#") and parsed back before
		// dividing: 39.9 / 79.0 * 10 = 5.05 formats as "5.1折". The format writes "." as the
		// decimal mark in every locale, so the parse reads it back; a market price of 0 gives
		// "∞" or "NaN".
		DecimalFormat format = new DecimalFormat();
		format.applyPattern("#.#");
		format.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
		float vip = Float.parseFloat(format.format(product.getSecKillPrice()));
		float market = Float.parseFloat(format.format(product.getSalePrice()));

		// Dividing the rounded seckill price by the rounded sale price gives the fraction paid.
		// For example, 30 / 40 = 0.75, which times 10 prints as "7.5折".
		float zhekou = vip / market;
		String strzhekou = format.format(zhekou * 10);
		holder.tv_tiantianhui_zhekou.setText(strzhekou + "折");// 折扣
		// A ratio of 1 prints as "10" and hides the label. Any text containing "10" is also
		// hidden, such as "10.5" when the seckill price is higher.
		if (strzhekou.contains("10")) {
			holder.tv_tiantianhui_zhekou.setVisibility(View.GONE);// 折扣
		} else {
			holder.tv_tiantianhui_zhekou.setVisibility(View.VISIBLE);
		}

		holder.tv_tiantianhui_num.setText(product.getTalkCount() + "");// 数量

		/**
		 * 促销类型标识：满减、包邮、满送
		 */
		if (product.getIsManJian() == 1) {
			// The checks run in order, so one badge is shown: man-jian first, then free shipping,
			// then man-song.
			holder.ll_tiantianhui_item_type
					.setBackgroundResource(R.drawable.gouwuche_icon_5);
		} else if (product.getIsBaoyou() == 1) {
			holder.ll_tiantianhui_item_type
					.setBackgroundResource(R.drawable.gouwuche_icon_7);
		} else if (product.getIsManSong() == 1) {
			holder.ll_tiantianhui_item_type
					.setBackgroundResource(R.drawable.gouwuche_icon_6);
		} else {
			// Clears the background so a recycled row does not keep the previous product's badge.
			holder.ll_tiantianhui_item_type.setBackgroundColor(Color.TRANSPARENT);
		}

		// The end date string must be all digits: Long.parseLong throws a NumberFormatException
		// for null, empty or non-numeric text.
		String endDate = product.getEndDate();
		// Day display is switched off before the end time is given to the clock.
		holder.tv_tiantianhui_time.setShowDay(false);
		holder.tv_tiantianhui_time.setEndTime(Long.parseLong(endDate));

		ImageLoader.getInstance().displayImage(product.getImagePath(),
				holder.iv_tiantianhui_item_icon, options);
		/**
		 * 一键秒杀
		 */
		holder.tv_tiantianhui_miaosha.setOnClickListener(new AddCartListeneer(
				product));
		return convertView;
	}

	/**
	 * Caches the nine child views found once per inflated row.
	 */
	static class ViewHolder {
		public TextView tv_tiantianhui_num;
		public TextView tv_tiantianhui_zhekou;
		public TextView iv_tiantianhui_oldprice;
		public ImageView tv_tiantianhui_miaosha;
		public CustomDigitalClock tv_tiantianhui_time;
		public LinearLayout ll_tiantianhui_item_type;
		public TextView iv_tiantianhui_name;
		public ImageView iv_tiantianhui_item_icon;
		public TextView iv_tiantianhui_newprice;

	}

	private class AddCartListeneer implements View.OnClickListener {
		private TianTianHuiProduct.Product product;

		public AddCartListeneer(TianTianHuiProduct.Product product) {
			this.product = product;
		}

		@Override
		public void onClick(final View v) {
			if (back != null) {
				// Hands the captured product to the owner, which performs the seckill purchase
				// step.
				back.PostExecute(product);
			}
		}
	}

}
