/*
 * Builds recommendation rows for search results from a raw list of Bfd_res, each with an image,
 * name, price and an add-to-cart icon. Each getView call inflates a new searchreout_item view.
 * Tapping the icon passes that row's item id and price to the ClickCallBack supplied at
 * construction.
 */
package com.norbelia.mall.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.norbelia.mall.R;
import com.norbelia.mall.bean.Bfd_res;
import com.norbelia.mall.manager.ClickCallBack;

import java.util.List;

public class RecommendSearchAdapter extends BaseAdapter {
	private Context mContext;
	public List list;
	/**
	 * Overwritten on each getView, so it holds the most recently bound item.
	 */
	private Bfd_res bfd;
	private DisplayImageOptions options;
	private ClickCallBack cback;

	public RecommendSearchAdapter(List list, Context mContext,
			ClickCallBack cback) {
		this.list = list;
		this.cback = cback;
		this.mContext = mContext;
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
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		bfd = (Bfd_res) list.get(position);
		// The convertView argument is not used, so every row is inflated anew.
		View view = View.inflate(mContext, R.layout.searchreout_item, null);
		ImageView image_item = (ImageView) view
				.findViewById(R.id.im_srearch_tui1);

		TextView name_item = (TextView) view
				.findViewById(R.id.tv_search_title1);

		TextView money_item = (TextView) view
				.findViewById(R.id.tv_search_menoy1);

		ImageView iv_addcart1 = (ImageView) view
				.findViewById(R.id.iv_addcart1);

		ImageLoader.getInstance().displayImage(bfd.getImg(), image_item,
				options);
		name_item.setText(bfd.getName());
		// The price is concatenated as-is, with no rounding or truncation.
		money_item.setText("￥" + bfd.getPrice());

		// Final locals capture this row's values, so the click reports this row even after bfd
		// moves on to later rows.
		final String iid = bfd.getIid();
		final double price = bfd.getPrice();

		iv_addcart1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cback.PostExecute(iid, price);
			}
		});
		return view;
	}
}
