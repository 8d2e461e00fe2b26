/*
 * Binds Bfd_res items to searchreout_item rows with a picture, a name, an unrounded price and an
 * add-to-cart icon. Tapping the icon passes that row's iid and price to the ClickCallBack given at
 * construction, so the screen that owns the callback decides what adding to the cart does.
 * Pictures load through the shared ImageLoader with one options set built in the constructor.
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

public class TuiSearchAdapter extends BaseAdapter {
	
	public List list;
	/**
	 * Reassigned on every getView call, so it points at the last bound item, not at any particular
	 * row.
	 */
	private Bfd_res bfd;
	private Context mContext;
	private DisplayImageOptions options;
	private ClickCallBack cback;
	public TuiSearchAdapter(List list,Context mContext,ClickCallBack cback){
		this.list = list;
		this.cback = cback;
		this.mContext = mContext;
		
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)//设置下载的图片是否缓存在内存中
		.cacheOnDisc(true)//设置下载的图片是否缓存在sd卡中
		.imageScaleType(ImageScaleType.EXACTLY)//设置图片的缩放方式
		.bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型
		.showImageOnFail(R.drawable.item_defult)// 失败的显示的图片
		.showImageOnLoading(R.drawable.item_defult) // 加载图片时的图片
		.showImageForEmptyUri(R.drawable.item_defult)  // 加载空图片时的显示的图片
		.resetViewBeforeLoading(true)//在ImageView加载之前重置
		.displayer(new SimpleBitmapDisplayer())
		.build();

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the list element.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		bfd = (Bfd_res) list.get(position);
		// Each call inflates a new row and ignores convertView, so the listener set below is
		// attached to a fresh view.
		View view  = View.inflate(mContext, R.layout.searchreout_item, null);
		
		ImageView image_item= (ImageView) view.findViewById(R.id.im_srearch_tui1);
		TextView name_item= (TextView) view.findViewById(R.id.tv_search_title1);
		TextView money_item= (TextView) view.findViewById(R.id.tv_search_menoy1);
		//添加到购物车
		ImageView iv_addcart1 = (ImageView) view.findViewById(R.id.iv_addcart1);
		
		ImageLoader.getInstance().displayImage(bfd.getImg(), image_item, options);

		name_item.setText(bfd.getName());
		// The double is concatenated as is, so 12.5 shows as ￥12.5 with no fixed number of
		// decimals.
		money_item.setText("￥"+bfd.getPrice());
		
		// Copied into final locals because the listener runs later, when the bfd field may already
		// point at another item.
		final String iid=bfd.getIid();
		final double price=bfd.getPrice();
		iv_addcart1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				cback.PostExecute(iid,price);
			}
		});
		return view;
	}

}
