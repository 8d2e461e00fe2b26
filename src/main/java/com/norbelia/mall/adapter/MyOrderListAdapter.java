/*
 * Binds a list of Order objects to rows of myorder_item1. Each row shows the order number, the
 * total price, the order time cut at its last colon, up to three product thumbnails and one of
 * four action bars. The adapter's state comes from the constructor or from setList and decides
 * which bar appears. A state of 0 hands that choice to each order's own status code. Thumbnails
 * load through the shared ImageLoader singleton with one DisplayImageOptions built here. Taps on
 * the pay, trace and buy-again labels go to the ClickCallBack along with the row's Order and the
 * id of the tapped view.
 */
package com.norbelia.mall.adapter;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.norbelia.mall.bean.Order;
import com.norbelia.mall.bean.Product;
import com.norbelia.mall.manager.ClickCallBack;

import java.util.List;

/**
 * List adapter for orders; every row shows the action bar of the list's state, or under 全部 (state 0)
 * the bar of its own order's state.
 */
public class MyOrderListAdapter extends MyBaseAdapter{	
	/**
	 * Adapter-wide bar selector in the range 0 to 4; setList replaces it together with the list.
	 */
	private int state;
	private Context context;
	/**
	 * May be null, in which case getCount reports no rows; getItem and getView expect a non-null
	 * list.
	 */
	private List<Order> list;
	/**
	 * Receives every tap on a row's pay, trace and buy-again labels.
	 */
	private ClickCallBack back;
	/**
	 * Shared by every thumbnail load. RGB_565 stores two bytes per pixel instead of four.
	 * resetViewBeforeLoading clears a recycled ImageView before its new image arrives, and
	 * item_defult shows while loading, on failure and for an empty URI.
	 */
	private DisplayImageOptions options;
	/**
	 * state picks which of the four action bars every row shows (1 to 4); 0 lets each order's own
	 * state pick it, and an order state with no bar (such as cancelled) shows none.
	 */
	public MyOrderListAdapter(Context context,List<Order> list,ClickCallBack back,int state) {
		super();
		this.context = context;
		this.list = list;
		this.back=back;
		this.state=state;
		options = new DisplayImageOptions.Builder()        
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.showImageOnFail(R.drawable.item_defult)
		.showImageOnLoading(R.drawable.item_defult)
		.showImageForEmptyUri(R.drawable.item_defult)
		.resetViewBeforeLoading(true)
		.displayer(new SimpleBitmapDisplayer()).build();
	}
	/**
	 * Swaps the data and the bar selector together and asks the list to redraw; the options
	 * rebuilt afterwards match those from the constructor.
	 */
	public void setList(List<Order> list,int state) {
		this.list = list;
		this.state=state;
		notifyDataSetChanged();
		options = new DisplayImageOptions.Builder()        
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.showImageOnFail(R.drawable.item_defult)
		.showImageOnLoading(R.drawable.item_defult)
		.showImageForEmptyUri(R.drawable.item_defult)
		.resetViewBeforeLoading(true)
		.displayer(new SimpleBitmapDisplayer()).build();
	}
	
	

	public int getCount() {
		// A null list counts as empty rather than failing.
		return list==null?0:list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so an id names a row slot rather than a particular
		// order.
		return position;
	}

	/**
	 * Reuses convertView when the list offers one and reads its cached ViewHolder from the tag;
	 * otherwise it inflates a new row and looks up every child once. All fields are then rebound
	 * for the order at position, because a recycled row still carries the previous order's
	 * content.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (null == convertView) {
			convertView = View.inflate(context, R.layout.myorder_item1, null);
			holder = new ViewHolder();
			holder.lv_myorder_daishouhuo=(LinearLayout)convertView.findViewById(R.id.lv_myorder_daishouhuo);
			holder.ll_myorder_over=(LinearLayout)convertView.findViewById(R.id.ll_myorder_over);
			holder.tv_myorder_pay=(TextView)convertView.findViewById(R.id.tv_myorder_pay);
			holder.tv_myorder_buyagain=(TextView)convertView.findViewById(R.id.tv_myorder_buyagain);
			holder.tv_myorder_price1=(TextView)convertView.findViewById(R.id.tv_myorder_price1);	
			holder.tv_myorder_price2=(TextView)convertView.findViewById(R.id.tv_myorder_price2);
			holder.tv_myorder_price3=(TextView)convertView.findViewById(R.id.tv_myorder_price3);
			holder.tv_myorder_price4=(TextView)convertView.findViewById(R.id.tv_myorder_price4);
			holder.tv_myorder_ordertrace=(TextView)convertView.findViewById(R.id.tv_myorder_ordertrace);
			holder.tv_myorder_number=(TextView)convertView.findViewById(R.id.tv_myorder_number);
			holder.tv_myorder_time=(TextView)convertView.findViewById(R.id.tv_myorder_time);
			holder.lv_myorder_daifukuan=(LinearLayout)convertView.findViewById(R.id.lv_myorder_daifukuan);
			holder.lv_myorder_daifahuo=(LinearLayout)convertView.findViewById(R.id.lv_myorder_daifahuo);
			holder.order_goods1=(ImageView)convertView.findViewById(R.id.order_goods1);
			holder.order_goods2=(ImageView)convertView.findViewById(R.id.order_goods2);
			holder.order_goods3=(ImageView)convertView.findViewById(R.id.order_goods3);
			holder.order_goodsbg2=(LinearLayout)convertView.findViewById(R.id.order_goodsbg2);
			holder.order_goodsbg3=(LinearLayout)convertView.findViewById(R.id.order_goodsbg3);
			// The tag links the row to its holder, so later reuse skips findViewById.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
			Order order=list.get(position);
			holder.tv_myorder_number.setText(order.getOrderNo());
			// All four price labels get the same total, prefixed with the ￥ sign.
			holder.tv_myorder_price1.setText("￥"+order.getOrderTotalPrice());
			holder.tv_myorder_price2.setText("￥"+order.getOrderTotalPrice());
			holder.tv_myorder_price3.setText("￥"+order.getOrderTotalPrice());
			holder.tv_myorder_price4.setText("￥"+order.getOrderTotalPrice());
			String time=order.getOrderTimes();
			// Cuts at the last colon, so a value ending in 12:30:45 displays as 12:30; the value
			// must contain a colon.
			holder.tv_myorder_time.setText(time.substring(0,time.lastIndexOf(":")));
			List<Product> product_list = order.getProductList();
			// One product fills only the first slot and hides the second and third frames, and two
			// products fill two slots and hide the third. Three or more fill all three slots, so
			// any product past the third is not shown.
			if (product_list.size() >0) {
				if (product_list.size()==1) {
					// ProductIMG is preferred and ProductImg is used only when ProductIMG is null;
					// with both null, no load starts for this slot.
					if (product_list.get(0).getProductIMG() != null) {
						ImageLoader.getInstance().displayImage(
								product_list.get(0).getProductIMG(),
								holder.order_goods1, options);
					}else if (product_list.get(0).getProductImg() != null) {
						ImageLoader.getInstance().displayImage(
								product_list.get(0).getProductImg(),
								holder.order_goods1, options);
					}
					holder.order_goodsbg2.setVisibility(View.GONE);
					holder.order_goodsbg3.setVisibility(View.GONE);
				}else if (product_list.size()==2) {
					if (product_list.get(0).getProductIMG() != null) {
						ImageLoader.getInstance().displayImage(
								product_list.get(0).getProductIMG(),
								holder.order_goods1, options);
					}else if (product_list.get(0).getProductImg() != null) {
						ImageLoader.getInstance().displayImage(
								product_list.get(0).getProductImg(),
								holder.order_goods1, options);
					}
					if (product_list.get(1).getProductIMG() != null) {
						ImageLoader.getInstance().displayImage(
								product_list.get(1).getProductIMG(),
								holder.order_goods2, options);
					}else if (product_list.get(1).getProductImg() != null) {
						ImageLoader.getInstance().displayImage(
								product_list.get(1).getProductImg(),
								holder.order_goods2, options);
					}
					holder.order_goodsbg2.setVisibility(View.VISIBLE);
					holder.order_goodsbg3.setVisibility(View.GONE);
				}else {
					if (product_list.get(0).getProductIMG() != null) {
						ImageLoader.getInstance().displayImage(
								product_list.get(0).getProductIMG(),
								holder.order_goods1, options);
					}else if (product_list.get(0).getProductImg() != null) {
						ImageLoader.getInstance().displayImage(
								product_list.get(0).getProductImg(),
								holder.order_goods1, options);
					}
					if (product_list.get(1).getProductIMG() != null) {
						ImageLoader.getInstance().displayImage(
								product_list.get(1).getProductIMG(),
								holder.order_goods2, options);
					}else if (product_list.get(1).getProductImg() != null) {
						ImageLoader.getInstance().displayImage(
								product_list.get(1).getProductImg(),
								holder.order_goods2, options);
					}
					if (product_list.get(2).getProductIMG() != null) {
						ImageLoader.getInstance().displayImage(
								product_list.get(2).getProductIMG(),
								holder.order_goods3, options);
					}else if (product_list.get(2).getProductImg() != null) {
						ImageLoader.getInstance().displayImage(
								product_list.get(2).getProductImg(),
								holder.order_goods3, options);
					}
					holder.order_goodsbg2.setVisibility(View.VISIBLE);
					holder.order_goodsbg3.setVisibility(View.VISIBLE);
				}
			}
			
			// The checks are separate ifs that all set every bar, so exactly one bar is visible for
			// states 1 to 4 and none for 0. Under 全部 the order's own state picks the bar, mapped as
			// OrderInfoActivity.setData maps it.
			int stats = order.getOrderStats();
			// Worked example with this.state 0: an order with stats 30 maps to 4 and shows
			// ll_myorder_over, stats 15 maps to 2 and shows lv_myorder_daifahuo, and stats 7
			// matches no list, maps to 0 and hides every bar. A non-zero adapter state overrides
			// the order's status entirely.
			int state = this.state != 0 ? this.state : stats == 1 ? 1 : stats == 5 ? 3
					: stats == 28 || stats == 29 || stats == 30 || stats == 32 ? 4
					: stats == 2 || stats == 15 || stats == 3 || stats == 4 || stats == 6 || stats == 33 || stats == 34 ? 2 : 0;
			if (state==1) {
				holder.lv_myorder_daifukuan.setVisibility(View.VISIBLE);
				holder.lv_myorder_daishouhuo.setVisibility(View.GONE);
				holder.ll_myorder_over.setVisibility(View.GONE);
				holder.lv_myorder_daifahuo.setVisibility(View.GONE);
			}
			if (state==2) {
				holder.lv_myorder_daifukuan.setVisibility(View.GONE);
				holder.lv_myorder_daishouhuo.setVisibility(View.GONE);
				holder.ll_myorder_over.setVisibility(View.GONE);
				holder.lv_myorder_daifahuo.setVisibility(View.VISIBLE);
			}
			if (state==3) {
				holder.lv_myorder_daishouhuo.setVisibility(View.VISIBLE);
				holder.lv_myorder_daifukuan.setVisibility(View.GONE);
				holder.ll_myorder_over.setVisibility(View.GONE);
				holder.lv_myorder_daifahuo.setVisibility(View.GONE);
			}
			if (state==4) {
				holder.ll_myorder_over.setVisibility(View.VISIBLE);
				holder.lv_myorder_daishouhuo.setVisibility(View.GONE);
				holder.lv_myorder_daifukuan.setVisibility(View.GONE);
				holder.lv_myorder_daifahuo.setVisibility(View.GONE);
			}
			if (state==0) {
				holder.ll_myorder_over.setVisibility(View.GONE);
				holder.lv_myorder_daishouhuo.setVisibility(View.GONE);
				holder.lv_myorder_daifukuan.setVisibility(View.GONE);
				holder.lv_myorder_daifahuo.setVisibility(View.GONE);
			}
			// New listeners are attached on every bind, so a recycled row reports the order it now
			// shows, not the one it was first built for.
			holder.tv_myorder_pay.setOnClickListener(new ClickListener(order,R.id.tv_myorder_pay));
			holder.tv_myorder_ordertrace.setOnClickListener(new ClickListener(order,R.id.tv_myorder_ordertrace));
			holder.tv_myorder_buyagain.setOnClickListener(new ClickListener(order,R.id.tv_myorder_buyagain));
			return convertView;
	}
	/**
	 * Carries one Order and the id of the tapped view, which lets a single ClickCallBack tell pay,
	 * trace and buy-again apart.
	 */
	private class ClickListener implements View.OnClickListener {
		private Order order;
		private int id;
		public ClickListener(Order order,int id) {
			this.order = order;
			this.id=id;
		}
		public void onClick(View v) {
			back.PostExecute(order,id);
		}
	}
	/**
	 * Caches a row's child views; one instance lives in the tag of each inflated row.
	 */
	static class ViewHolder {
		public LinearLayout lv_myorder_daishouhuo,ll_myorder_over;
		public LinearLayout lv_myorder_daifukuan,lv_myorder_daifahuo;
		public LinearLayout order_goodsbg2,order_goodsbg3;
		public TextView tv_myorder_pay,tv_myorder_buyagain,tv_myorder_price1,tv_myorder_price2,
		tv_myorder_price3,tv_myorder_price4,tv_myorder_ordertrace,tv_myorder_number,tv_myorder_time;
		public ImageView order_goods1,order_goods2,order_goods3;
	}
}
