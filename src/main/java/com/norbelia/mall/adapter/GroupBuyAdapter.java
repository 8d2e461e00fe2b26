/*
 * Lists group-buy products below up to two optional header views: viewpager first, then viewclass.
 * getCount adds one row for each header present. getView returns the headers for the leading
 * positions and hands every other position to getListView with "where" equal to the number of
 * headers. Each product row bound also sends an empty message to the handler with that same
 * number. getListView shows list.get(posi - where) with its name, group-buy price, sale price,
 * discount, comment count, a fading-in image and a promotion badge. Tapping the add-cart view
 * passes the product to ClickCallBack.PostExecute.
 */
package com.norbelia.mall.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.norbelia.mall.R;
import com.norbelia.mall.bean.GroupProductInfo;
import com.norbelia.mall.manager.ClickCallBack;
import com.norbelia.mall.utils.LogUtil;

import java.util.List;

/**
 * 団购活动商品适配器
 */
public class GroupBuyAdapter extends MyBaseAdapter {

	/**
	 * May stay null with some constructors. getCount then counts zero products.
	 */
	private List<GroupProductInfo> list;

	/**
	 * When non-null, this header always takes position 0.
	 */
	private View viewpager;

	/**
	 * This header comes right after viewpager: position 1 when viewpager is set, otherwise
	 * position 0.
	 */
	private View viewclass;

	private Context context;

	/**
	 * Null unless a constructor received it. AddCartListeneer checks it before calling.
	 */
	private ClickCallBack back;
	// Receives the header-count notes; the constructors that take no handler keep this one.
	private Handler handler = new Handler();

	private DisplayImageOptions options;
	/**
	 * Only this constructor builds the image options. They use memory and disk caching, RGB_565
	 * decoding, the item_defult placeholder, and a reset of the view before each load.
	 */
	public GroupBuyAdapter(Context context, List<GroupProductInfo> list,
			ClickCallBack back, View viewpager, View viewclass) {
		this.context = context;
		this.list = list;
		this.back = back;
		this.viewpager = viewpager;
		this.viewclass = viewclass;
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
         .displayer(new SimpleBitmapDisplayer())  
         .build();  
	}

	public GroupBuyAdapter(Context context, List<GroupProductInfo> list,
			ClickCallBack back, View viewpager) {
		this.context = context;
		this.list = list;
		this.back = back;
		this.viewpager = viewpager;
		notifyDataSetChanged();
	}

	public GroupBuyAdapter(Context context, List<GroupProductInfo> list) {
		this.context = context;
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * A caller-supplied handler replaces the default one, so the header-count messages go to the
	 * caller.
	 */
	public GroupBuyAdapter(Context context, ClickCallBack back,
			List<GroupProductInfo> list, Handler handler) {
		this.context = context;
		this.back = back;
		this.list = list;
		this.handler = handler;
		notifyDataSetChanged();
	}

	public GroupBuyAdapter(Context context, ClickCallBack back, Handler handler) {
		this.context = context;
		this.back = back;
		this.handler = handler;
		notifyDataSetChanged();
	}

	public GroupBuyAdapter(Context context, View viewpager) {
		this.context = context;
		this.viewpager = viewpager;
		notifyDataSetChanged();
	}

	public void setList(List<GroupProductInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * Adding or removing a header changes getCount and shifts every product to a different
	 * position.
	 */
	public void setviewpager(View viewpager) {
		this.viewpager = viewpager;
		notifyDataSetChanged();
	}

	public void setviewclass(int index, View viewclass) {
		this.viewclass = viewclass;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// For example, 5 products give 7 rows with both headers, 6 with either one and 5 with
		// none.
		int count = list == null ? 0: list.size();
		
		if (viewclass != null && viewpager!=null) {
			return count + 2;
		} else if (viewclass == null && viewpager != null) {
			return count + 1;
		}else if (viewclass != null && viewpager == null) {
			return count + 1;
		}
		return count;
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
	public View getView(int posi, View convertView, ViewGroup parent) {
		if (posi == 0) {
			if (viewpager != null) {
				convertView = viewpager;
			} else if (viewpager == null && viewclass != null) {
				convertView = viewclass;
			} else if (viewpager == null && viewclass == null && list.size() > 0) {
				// The message's what is 0 here, the header count, and a message is sent on every
				// bind, so scrolling sends many of them.
				handler.sendEmptyMessage(posi);
				convertView = getListView(convertView, posi, 0);
			}
		} else if (posi == 1) {
			// With both headers present, position 1 is viewclass.
			if (viewpager != null && viewclass != null) {
				convertView = viewclass;
			} else if (viewpager != null && viewclass == null && list.size() > 0) {
				handler.sendEmptyMessage(posi);
				convertView = getListView(convertView, posi, 1);
			}else if (viewpager == null && viewclass != null && list.size() > 0) {
				handler.sendEmptyMessage(posi);
				convertView = getListView(convertView, posi, 1);
			}else if (viewpager == null && viewclass == null && list.size() > 0) {
				// With no headers, position 1 is the second product, and the header count is 0.
				handler.sendEmptyMessage(0);
				convertView = getListView(convertView, posi, 0);
			}
		} else if (posi == 2) {
			// Position 2 is the first product when there are two headers, the second product
			// when there is one, and the third when there is none.
			if (viewpager == null && viewclass != null) {
				handler.sendEmptyMessage(1);
				convertView = getListView(convertView, posi, 1);
			} else if (viewpager != null && viewclass == null) {
				handler.sendEmptyMessage(1);
				convertView = getListView(convertView, posi, 1);
			} else if (viewpager == null && viewclass == null) {
				handler.sendEmptyMessage(0);
				convertView = getListView(convertView, posi, 0);
			}else {
				handler.sendEmptyMessage(2);
				convertView = getListView(convertView, posi, 2);
			}
		} else {
			// Positions 3 and above use the same offsets as position 2: subtract the number of
			// headers present.
			if (viewpager == null && viewclass != null) {
				handler.sendEmptyMessage(1);
				convertView = getListView(convertView, posi, 1);
			} else if (viewpager != null && viewclass == null) {
				handler.sendEmptyMessage(1);
				convertView = getListView(convertView, posi, 1);
			} else if (viewpager == null && viewclass == null) {
				handler.sendEmptyMessage(0);
				convertView = getListView(convertView, posi, 0);
			}else {
				handler.sendEmptyMessage(2);
				convertView = getListView(convertView, posi, 2);
			}
		}
		return convertView;
	}

	/**
	 * Product rows only. "where" is the header count above the products, so with both headers,
	 * posi 4 shows list.get(2).
	 */
	private View getListView(View convertView, int posi, int where) {
		ViewHolder holder = null;
		if (convertView == null) {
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
			holder.iv_group_item_name = (TextView) convertView
					.findViewById(R.id.iv_group_item_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// Header views carry no tag, so a null holder marks a header that came back for reuse.
			if (holder == null) {
				// The recycled view is a header view without a holder, so inflate a new row
				LogUtil.i("holder===="+holder+";;;posi===="+posi);
				holder = new ViewHolder();

				convertView = View
						.inflate(context, R.layout.groupbuy_item, null);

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
				holder.iv_group_item_name = (TextView) convertView
						.findViewById(R.id.iv_group_item_name);

				convertView.setTag(holder);
			}
		}
		// sub equals where for 0, 1 and 2, and any other value leaves it at 0.
		int sub = 0;
		if (where == 0) {
			sub = 0;
		} else if (where == 1) {
			sub = 1;
		} else if (where == 2) {
			sub = 2;
		}
		GroupProductInfo productInfo = list.get(posi - sub);
		LogUtil.i("posi===="+posi+";list===="+list.size()+";where==="+where+";sub====="+sub);
		holder.iv_group_item_name.setText(productInfo.getProduct_Name());
		holder.iv_group_item_newprice.setText(productInfo
				.getProduct_GroupBuyPrice() + "");
		holder.iv_group_item_oldprice.setText(productInfo.getProduct_SalePrice()
				+ "元");
		holder.tv_group_item_zhekou.setText(productInfo.getDiscount() + "折");
		// The discount label is hidden when getDiscount returns 10 and shown otherwise. Both
		// branches are needed because rows are recycled.
		if (productInfo.getDiscount() == 10) {
			holder.tv_group_item_zhekou.setVisibility(View.GONE);
		} else {
			holder.tv_group_item_zhekou.setVisibility(View.VISIBLE);
		}
		holder.tv_group_item_num.setText(productInfo.getCommentcount() + "");
		
		ImageLoader.getInstance().displayImage(productInfo.getGroupBuyImage(), holder.iv_group_item_icon, options);
		// Fades the image from 10% to full opacity over 500 ms. It restarts on every bind,
		// including rebinding during scrolling.
		AlphaAnimation myAnimationAlpha = new AlphaAnimation(0.1f,1.0f);   
		myAnimationAlpha.setDuration(500);   
		holder.iv_group_item_icon.startAnimation(myAnimationAlpha);
		
		// A new listener on every bind makes a recycled row hand over the product it now shows.
		holder.iv_group_item_addcart.setOnClickListener(new AddCartListeneer(
				productInfo));
		// Only one badge shows, checked in this order: ManLiJian, then BaoYou, then ManLiSong. The
		// transparent fallback clears a badge left on a recycled row.
		if (productInfo.getManLiJianFlag() ==1) {
			holder.iv_group_item_type.setBackgroundResource(R.drawable.gouwuche_icon_5);
		} else if (productInfo.getBaoYouFlag() ==1) {
			holder.iv_group_item_type.setBackgroundResource(R.drawable.gouwuche_icon_7);
		}else if (productInfo.getManLiSongFlag() ==1) {
			holder.iv_group_item_type.setBackgroundResource(R.drawable.gouwuche_icon_6);
		}else {
			holder.iv_group_item_type.setBackgroundColor(Color.TRANSPARENT);
		}
		return convertView;
	}

	/**
	 * Holds one product and gives it to the adapter's callback when the add-cart view is tapped.
	 */
	private class AddCartListeneer implements View.OnClickListener {
		private GroupProductInfo productInfo;

		public AddCartListeneer(GroupProductInfo productInfo) {
			this.productInfo = productInfo;
		}

		@Override
		public void onClick(View v) {
			// Hands the tapped product to the callback given at construction, if one was.
			if (back != null) {
				back.PostExecute(productInfo);
			}
		}
	}

	/**
	 * Caches the product row's child views. Header views never hold one.
	 */
	static class ViewHolder {

		ImageView iv_group_item_icon;
		TextView iv_group_item_newprice;
		TextView tv_group_item_zhekou;
		ImageView iv_group_item_addcart;
		TextView tv_group_item_num;
		TextView iv_group_item_oldprice;
		TextView iv_group_item_name;
		ImageView iv_group_item_type;// 實際做的是设置背景图片so这样写


	}

}
