/*
 * Binds a list of collection entries to rows of R.layout.mycollect_item. Each row shows the name,
 * the VIP price and the sale price, both prefixed with "￥", with the sale price struck through,
 * and loads the entry's image through ImageLoader. Two image views per row forward the row's entry
 * to ClickCallBack.PostExecute. iv_mycollect_item_cancelcollect sends type 0 and
 * iv_mycollect_item_addcart sends type 1, and either does so only when a callback was given.
 * Inflated rows keep a ViewHolder in their tag so later binds skip findViewById, and setList swaps
 * the data and redraws.
 */
package com.norbelia.mall.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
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
import com.norbelia.mall.bean.CollectionInfo;
import com.norbelia.mall.manager.ClickCallBack;

import java.util.List;

/**
 * 收藏适配器
 */
public class CollectionlAdapter extends MyBaseAdapter {

	/**
	 * Backing data for every row. getCount calls size() on it directly, so it must be non-null
	 * before the list view asks for rows.
	 */
	private List<CollectionInfo.Collection> list;

	/**
	 * Null when the two-argument constructor is used. CollectionListener checks for null before
	 * each call.
	 */
	private ClickCallBack callBack;

	private Context context;

	/**
	 * In-memory and disk caching, RGB_565 decoding, the item_defult drawable while loading, on
	 * failure and for an empty URI, and clearing of the view before each load.
	 */
	private DisplayImageOptions options;
	/**
	 * Only this constructor builds the image options; it stores no click callback, so taps do
	 * nothing.
	 */
	public CollectionlAdapter(Context context,
			List<CollectionInfo.Collection> list) {
		this.context = context;
		this.list = list;
		 options = new DisplayImageOptions.Builder()  
         .cacheInMemory(true)  
         .cacheOnDisc(true)  
         .imageScaleType(ImageScaleType.EXACTLY)  
         .bitmapConfig(Bitmap.Config.RGB_565)  
         .showImageOnFail(R.drawable.item_defult)  
         .showImageOnLoading(R.drawable.item_defult)  
         .showImageForEmptyUri(R.drawable.item_defult)  
         .resetViewBeforeLoading(true)  
         .displayer(new SimpleBitmapDisplayer())  
         .build();  
	}

	/**
	 * Keeps the callback so taps on either row button reach PostExecute.
	 */
	public CollectionlAdapter(Context context,
			List<CollectionInfo.Collection> list, ClickCallBack callBack) {
		super();
		this.context = context;
		this.list = list;
		this.callBack = callBack;
	}
	/**
	 * Stores the given list reference itself and tells the attached list view to rebuild its rows.
	 */
	public void setList(List<CollectionInfo.Collection> list) {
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
		// The id is the position itself, so ids shift when entries are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a fresh row is inflated and has its child views looked up. The holder goes into the
		// tag so recycled rows can reuse those lookups.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.mycollect_item, null);
			holder = new ViewHolder();
			holder.iv_mycollect_item_oldprice = (TextView) convertView
					.findViewById(R.id.iv_mycollect_item_oldprice);
			holder.iv_mycollect_item_addcart = (ImageView) convertView
					.findViewById(R.id.iv_mycollect_item_addcart);
			holder.iv_mycollect_item_cancelcollect = (ImageView) convertView
					.findViewById(R.id.iv_mycollect_item_cancelcollect);
			holder.ll_mycollect_item_type = (LinearLayout) convertView
					.findViewById(R.id.ll_mycollect_item_type);
			holder.ll_iv_icon = (LinearLayout) convertView
					.findViewById(R.id.ll_iv_icon);
			holder.iv_mycollect_item_icon = (ImageView) convertView
					.findViewById(R.id.iv_mycollect_item_icon);
			holder.tv_mycollect_item_price = (TextView) convertView
					.findViewById(R.id.tv_mycollect_item_price);
			holder.tv_mycollect_item_name = (TextView) convertView
					.findViewById(R.id.tv_mycollect_item_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every bind rewrites all shown fields and listeners, because a recycled row still holds
		// the values of the entry it showed before.
		CollectionInfo.Collection collection = list.get(position);
		holder.tv_mycollect_item_name.setText(collection.getProductname());
		holder.tv_mycollect_item_price.setText("￥"+collection.getProductVipPrice());
		holder.iv_mycollect_item_oldprice.setText("￥"+collection.getProductSalePrice());
		// The strike-through is set again on each bind rather than only once at inflation.
		holder.iv_mycollect_item_oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);


		// With resetViewBeforeLoading, a recycled row's old image is cleared before the new URL
		// loads, so it never flashes the previous entry's picture.
		ImageLoader.getInstance().displayImage(collection.getImgUrl(), holder.iv_mycollect_item_icon, options);
		
		// New listeners are made on every bind so a recycled row reports the entry it now shows,
		// not the one it was inflated for.
		holder.iv_mycollect_item_cancelcollect.setOnClickListener(new CollectionListener(collection, 0));
		holder.iv_mycollect_item_addcart.setOnClickListener(new CollectionListener(collection, 1));
		return convertView;
	}

	/**
	 * Pairs one entry with a fixed type code and passes both to the adapter's callback when
	 * clicked.
	 */
	private class CollectionListener implements View.OnClickListener {
		private int type;
		private CollectionInfo.Collection collection;
		public CollectionListener(CollectionInfo.Collection collection,int type) {
			this.collection = collection;
			this.type = type;
		}

		@Override
		public void onClick(View v) {
			if (callBack != null) {
				callBack.PostExecute(collection, type);
			}
		}
	}

	/**
	 * Caches the row's child views found at inflation; it is stored as the row's tag.
	 */
	static class ViewHolder {

		public LinearLayout ll_mycollect_item_type;
		public LinearLayout ll_iv_icon;
		public TextView tv_mycollect_item_price;
		public TextView iv_mycollect_item_oldprice;
		
		public ImageView iv_mycollect_item_addcart;
		public ImageView iv_mycollect_item_cancelcollect;
		
		public ImageView iv_mycollect_item_icon;
		public TextView tv_mycollect_item_name;
		
	}
}
