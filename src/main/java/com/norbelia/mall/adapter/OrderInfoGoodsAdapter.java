/*
 * Renders an order's products as list rows showing name, price, quantity and image, and decides
 * per row which evaluation controls are visible. getView reuses rows through ViewHolder tags and
 * binds the current Product on every call. The evaluation area depends on three inputs: the
 * order-wide isYiwancheng flag, each product's isTalk value, and a flag on the IApp singleton that
 * this adapter also clears. A ClickListener bound to each row passes the row's product and the
 * tapped control's id to the shared ClickCallBack.
 */
package com.norbelia.mall.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.norbelia.mall.IApp;
import com.norbelia.mall.R;
import com.norbelia.mall.bean.Product;
import com.norbelia.mall.manager.ClickCallBack;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class OrderInfoGoodsAdapter extends MyBaseAdapter {
	private Context context;
	private List<Product> list;
	private ClickCallBack back;
	/**
	 * When false, every row hides both the evaluation area and the evaluated label; when true,
	 * each product's isTalk and the IApp flag decide.
	 */
	private Boolean isYiwancheng;
	/**
	 * Parsed again on every bind; all rows of the order share it, so they all fall on the same
	 * side of the six-month cutoff.
	 */
	private String order_time;
	private DisplayImageOptions options;

	public OrderInfoGoodsAdapter(Context context, List<Product> list,
			ClickCallBack back, Boolean isYiwancheng, String order_time) {
		this.context = context;
		this.list = list;
		this.back = back;
		this.isYiwancheng = isYiwancheng;
		this.order_time = order_time;
		// Images are cached in memory and on disk, scaled exactly, and decoded as RGB_565;
		// item_defult is shown while loading, on failure and for an empty URI.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
				.showImageOnFail(R.drawable.item_defult)
				.showImageOnLoading(R.drawable.item_defult)
				.showImageForEmptyUri(R.drawable.item_defult)
				.resetViewBeforeLoading(true)// 设置图片在下载前是否重置，复位
				.displayer(new SimpleBitmapDisplayer()) // 不显示圆角
				.build();
	}

	/**
	 * Replaces the backing list and triggers a redraw; the image options are rebuilt with the same
	 * settings as in the constructor.
	 */
	public void setList(List<Product> list) {
		this.list = list;
		notifyDataSetChanged();
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
				.showImageOnFail(R.drawable.item_defult)
				.showImageOnLoading(R.drawable.item_defult)
				.showImageForEmptyUri(R.drawable.item_defult)
				.resetViewBeforeLoading(true)// 设置图片在下载前是否重置，复位
				.displayer(new SimpleBitmapDisplayer()) // 不显示圆角
				.build();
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
		if (view == null) {
			// Falls back to the application instance for inflation and stores it in the field, so
			// later inflations reuse it.
			if (context == null) {
				context = IApp.getInstance();
			}
			view = View.inflate(context, R.layout.orderinfo_goods_item, null);
			viewHolder = new ViewHolder();
			viewHolder.iv_jisuan_skulist_item_pic = (ImageView) view
					.findViewById(R.id.iv_jisuan_skulist_item_pic);
			viewHolder.tv_jisuan_skulist_item_price = (TextView) view
					.findViewById(R.id.tv_jisuan_skulist_item_price);
			viewHolder.tv_jisuan_skulist_item_name = (TextView) view
					.findViewById(R.id.tv_jisuan_skulist_item_name);
			viewHolder.tv_jisuan_skulist_item_num = (TextView) view
					.findViewById(R.id.tv_jisuan_skulist_item_num);

			viewHolder.tv_order_pj = (RelativeLayout) view
					.findViewById(R.id.tv_order_pj);

			viewHolder.tv_order_topj = (TextView) view
					.findViewById(R.id.tv_order_topj);
			viewHolder.tv_order_nopj = (TextView) view
					.findViewById(R.id.tv_order_nopj);

			viewHolder.tv_order_yipj = (TextView) view
					.findViewById(R.id.tv_order_yipj);

			// The tag carries the holder, so a recycled row skips the findViewById lookups.
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		Product product = list.get(position);
		viewHolder.tv_jisuan_skulist_item_name.setText(product.getProductName());
		// Rounds half-up to one decimal before display: 12.34 shows as "￥12.3" and 12.36 as
		// "￥12.4".
		BigDecimal bd = new BigDecimal(product.getProductPrice());
		float num = bd.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
		viewHolder.tv_jisuan_skulist_item_price.setText("￥" + num);
		viewHolder.tv_jisuan_skulist_item_num
				.setText(product.getProductNum() + "");

		// A new listener is set on each bind, so a recycled row reports the product now at its
		// position, together with tv_order_topj's id.
		viewHolder.tv_order_topj.setOnClickListener(new ClickListener(product,
				R.id.tv_order_topj));

		// 时间超过六个月不可以评论
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			Date date = sdf.parse(order_time);
			Date nowDate = new Date(System.currentTimeMillis());

			Calendar d1 = Calendar.getInstance();
			Calendar d2 = Calendar.getInstance();

			d1.setTime(date);
			d2.setTime(nowDate);

			// Whole days come from integer division by 86,400,000 ms, and months are counted as 30
			// days: 179 days gives 5 (evaluate shown), while 180 days gives 6 (evaluate hidden,
			// "not allowed" shown).
			long diff = d2.getTimeInMillis() - d1.getTimeInMillis();
			long days = diff / (1000 * 60 * 60 * 24);

			if (days / 30 >= 6) {
				viewHolder.tv_order_topj.setVisibility(View.GONE);
				viewHolder.tv_order_nopj.setVisibility(View.VISIBLE);
			} else {
				viewHolder.tv_order_topj.setVisibility(View.VISIBLE);
				viewHolder.tv_order_nopj.setVisibility(View.GONE);
			}
		} catch (ParseException e) {
			// On a parse failure the two labels keep whatever visibility the recycled row last
			// had.
			e.printStackTrace();
		}

		// Completed orders show the evaluation area when isTalk is nonzero and the IApp flag is
		// not true. If isTalk is zero or the flag is set, the "evaluated" label is shown instead.
		if (isYiwancheng == false) {
			viewHolder.tv_order_pj.setVisibility(View.GONE);
			viewHolder.tv_order_yipj.setVisibility(View.GONE);
		} else {
			if (product.getIsTalk() != 0
					&& IApp.getInstance().isOrderPingfen() != true) {
				// A negative isTalk passes the outer test but fails this one, so the row's
				// evaluation views are left unchanged.
				if (product.getIsTalk() >= 1) {
					viewHolder.tv_order_pj.setVisibility(View.VISIBLE);
					viewHolder.tv_order_yipj.setVisibility(View.GONE);
				}
			} else {
				viewHolder.tv_order_pj.setVisibility(View.GONE);
				viewHolder.tv_order_yipj.setVisibility(View.VISIBLE);
				// The flag is cleared on the first row that reaches here, so only that row is
				// forced to "evaluated" by it; later rows follow their own isTalk.
				IApp.getInstance().setOrderPingfen(false);
			}
		}

		// getProductImg takes priority, and getProductIMG is used only when the first is null.
		if (product.getProductImg() != null) {
			ImageLoader.getInstance().displayImage(product.getProductImg(),
					viewHolder.iv_jisuan_skulist_item_pic, options);
		} else if (product.getProductIMG() != null) {
			ImageLoader.getInstance().displayImage(product.getProductIMG(),
					viewHolder.iv_jisuan_skulist_item_pic, options);
		}

		return view;
	}

	static class ViewHolder {
		public ImageView iv_jisuan_skulist_item_pic;
		public TextView tv_jisuan_skulist_item_price;
		public TextView tv_jisuan_skulist_item_name;
		public TextView tv_jisuan_skulist_item_num;
		public RelativeLayout tv_order_pj;
		public TextView tv_order_yipj;
		public TextView tv_order_topj;
		public TextView tv_order_nopj;
	}

	private class ClickListener implements View.OnClickListener {
		private Product product;
		private int id;

		public ClickListener(Product product, int id) {
			this.product = product;
			this.id = id;
		}

		@Override
		public void onClick(View v) {
			// Passes the captured product and the view id so the callback can tell which control
			// was tapped.
			back.PostExecute(product, id);
		}
	}

}
