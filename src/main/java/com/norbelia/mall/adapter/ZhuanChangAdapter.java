/*
 * Renders ZhuanTiInfo.Product entries as zhuanchang_item rows showing VIP price, a rounded
 * discount label, name, comment count, picture and one promotion tag. Rows are recycled through a
 * ViewHolder stored in the view's tag, so getView resets every visibility and background it may
 * change. Each add-to-cart icon gets a listener bound to its row's product, which hands that
 * product to the ClickCallBack supplied at construction. setList swaps the data and triggers a
 * redraw, and a null list counts as empty.
 */
package com.norbelia.mall.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.norbelia.mall.R;
import com.norbelia.mall.bean.ZhuanTiInfo;
import com.norbelia.mall.manager.ClickCallBack;

import java.math.BigDecimal;
import java.util.List;

public class ZhuanChangAdapter extends BaseAdapter{
	
	private Context context;
	private List<ZhuanTiInfo.Product> list;
	private DisplayImageOptions options;
	/**
	 * Receives the product from each add-to-cart tap; one instance is shared by all rows.
	 */
	private ClickCallBack back;
	public ZhuanChangAdapter(Context context,List<ZhuanTiInfo.Product> list,ClickCallBack back){
		this.context = context;
		this.list = list;
		this.back = back;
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
	
	public void setList(List<ZhuanTiInfo.Product> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// A null list yields zero rows instead of an exception, so a null passed to the
		// constructor or to setList shows nothing.
		return (list == null) ? 0 : list.size();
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
		ViewHolder holder = null;
		// Only a fresh view is inflated and searched for its children; a recycled one brings its
		// ViewHolder from the tag.
		if(view==null){
			view = View.inflate(context, R.layout.zhuanchang_item, null);
			holder = new ViewHolder();
			holder.iv_zhuanchang_item_name = (TextView) view.findViewById(R.id.iv_zhuanchang_item_name);
			holder.iv_zhuanchang_item_icon = (ImageView) view.findViewById(R.id.iv_zhuanchang_item_icon);
			holder.tv_zhuanchang_item_num = (TextView) view.findViewById(R.id.tv_zhuanchang_item_num);
			holder.iv_zhuanchang_item_zhe = (TextView) view.findViewById(R.id.iv_zhuanchang_item_zhe);
			holder.iv_zhuanchang_item_addcart = (ImageView) view.findViewById(R.id.iv_zhuanchang_item_addcart);
			holder.iv_zhuanchang_item_type = (ImageView) view.findViewById(R.id.iv_zhuanchang_item_type);
			holder.iv_zhuanchang_item_manzeng = (ImageView) view.findViewById(R.id.iv_zhuanchang_item_manzeng);
			holder.iv_zhuanchang_item_soldout= (ImageView) view.findViewById(R.id.iv_zhuanchang_item_soldout);
			holder.iv_zhuanchang_item_newprice = (TextView) view.findViewById(R.id.iv_zhuanchang_item_newprice);
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}
		ZhuanTiInfo.Product item = list.get(position);
		
		holder.iv_zhuanchang_item_newprice.setText("￥"+item.getProductVipPrice());
		// 折扣 = 会员价 / 原价 * 10，四舍五入取整
		Float ratio =Float.valueOf(item.getProductVipPrice())/Float.valueOf(item.getProductSalePrice());
		
		// ratio*10 goes through BigDecimal with ROUND_HALF_UP so halves round up: a VIP price of
		// 60 over a sale price of 80 is 0.75, times 10 is 7.5, giving 8.
		int zhe =  new BigDecimal(ratio*10).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
		
		holder.iv_zhuanchang_item_zhe.setText(zhe+"折");
		// A rounded 10 shows no real discount, for example 96 over 100 gives 9.6, which rounds to
		// 10, so the label is hidden; the else branch shows it again on recycled rows.
		if(zhe==10){
			holder.iv_zhuanchang_item_zhe.setVisibility(View.GONE);
		}else{
			holder.iv_zhuanchang_item_zhe.setVisibility(View.VISIBLE);
		}
		
		holder.iv_zhuanchang_item_name.setText(item.getProductName());
		holder.tv_zhuanchang_item_num.setText(item.getTalkCount()+"人评论");
		
		ImageLoader.getInstance().displayImage(item.getImgUrl(), holder.iv_zhuanchang_item_icon,options);

		//	用于图片加载的动画效果
		final AlphaAnimation myAnimationAlpha  =new AlphaAnimation(0.1f, 1.0f);
		// The fade from 0.1 to full opacity over 500 ms restarts each time a row is bound,
		// including rows reused while scrolling.
		myAnimationAlpha .setDuration(500);
		holder.iv_zhuanchang_item_icon.startAnimation(myAnimationAlpha);

		//标签
		holder.iv_zhuanchang_item_manzeng.setVisibility(View.GONE);
		// The flags are checked in the order IsManJian, IsBaoYou, IsManZeng, so only the first set
		// flag shows a tag; the manzeng icon is hidden just above so a recycled row drops it
		// unless this item needs it.
		if(item.getIsManJian()==1){
			//满减
			holder.iv_zhuanchang_item_type.setBackgroundResource(R.drawable.gouwuche_icon_5);
		}else if(item.getIsBaoYou()==1){
			//包邮
			holder.iv_zhuanchang_item_type.setBackgroundResource(R.drawable.gouwuche_icon_7);
		}else if(item.getIsManZeng()==1){
			holder.iv_zhuanchang_item_type.setBackgroundColor(Color.TRANSPARENT);
			holder.iv_zhuanchang_item_manzeng.setVisibility(View.VISIBLE);
		}else{
			// Transparent clears a tag drawable left on the row by its previous item.
			holder.iv_zhuanchang_item_type.setBackgroundColor(Color.TRANSPARENT);
		}
		
		// A new listener per bind replaces the old one, so a recycled row's button reports the
		// product it now shows.
		holder.iv_zhuanchang_item_addcart.setOnClickListener(new AddCartListeneer(item));
		
		return view;
	}
	
	static class ViewHolder{
		TextView iv_zhuanchang_item_name;
		ImageView iv_zhuanchang_item_icon;
		TextView tv_zhuanchang_item_num;
		TextView iv_zhuanchang_item_zhe;
		ImageView iv_zhuanchang_item_addcart;
		ImageView iv_zhuanchang_item_type;
		ImageView iv_zhuanchang_item_manzeng;
		ImageView iv_zhuanchang_item_soldout;
		TextView iv_zhuanchang_item_newprice;
	}
	/**
	 * Keeps the product it was created for, so the callback gets the item the row showed when it
	 * was bound.
	 */
	private class AddCartListeneer implements View.OnClickListener{
		private ZhuanTiInfo.Product product;
		public AddCartListeneer(ZhuanTiInfo.Product product){
			this.product = product;
		}
		
		@Override
		public void onClick(View v) {
			back.PostExecute(product);
		}
		
	}
}
