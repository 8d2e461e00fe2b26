/*
 * Binds a list of Bfd_res items to tui_item rows, each showing a picture, a name and a price cut
 * to one decimal. The constructor builds one set of image options, and every getView call passes
 * it to the shared ImageLoader, which loads the picture into the row's ImageView.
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

import java.util.List;

public class TuiAdapter extends BaseAdapter {
	
	/**
	 * A raw list whose elements are cast to Bfd_res one row at a time; getCount reads its size, so
	 * it must not be null.
	 */
	public List list;
	/**
	 * Reassigned on each getView call, so it holds only the most recently bound item.
	 */
	private Bfd_res bfd;
	private Context mContext;
	private DisplayImageOptions options;
	
	public TuiAdapter(List list,Context mContext){
		this.list = list;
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
		// Returns the position itself, the same value as getItemId, not the list element.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		bfd = (Bfd_res) list.get(position);
		// A new row is inflated on every call and convertView is not reused, so nothing from an
		// earlier item carries over.
		View view  = View.inflate(mContext, R.layout.tui_item, null);
		
		ImageView image_item= (ImageView) view.findViewById(R.id.image_item);
		TextView name_item= (TextView) view.findViewById(R.id.name_item);
		TextView money_item= (TextView) view.findViewById(R.id.money_item);
		
		ImageLoader.getInstance().displayImage(bfd.getImg(), image_item, options);

		name_item.setText(bfd.getName());
		// 价格保留一位小数
		double price = (int) (bfd.getPrice()*10)/10.0;
		
		// The int cast drops digits past the first decimal instead of rounding: 12.37 becomes
		// 123.7, then 123, then 12.3.
		money_item.setText("￥"+price);
		
		
		return view;
	}

}
