/*
 * Binds the products of a brand subject to rows showing name, VIP price, a rounded discount badge,
 * buyer count, picture and at most one promotion marker. Taps on a row's cart icon go to a
 * ClickCallBack. getView reuses rows through a ViewHolder stored as the view's tag, so every view
 * whose state depends on the product is reset on each call. setList swaps the backing list and
 * asks the attached list to redraw.
 */
package com.norbelia.mall.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import com.norbelia.mall.bean.BrandSubjectInfo;
import com.norbelia.mall.manager.ClickCallBack;

import java.math.BigDecimal;
import java.util.List;

public class BrandListAdapter extends MyBaseAdapter {

    /**
     * getCount, getItem and getView all read this list directly, so it must be non-null before the
     * adapter is shown.
     */
    private List<BrandSubjectInfo.Product> list;

    private Context context;

    private ClickCallBack back;

    private DisplayImageOptions options;

    public BrandListAdapter(Context context, List<BrandSubjectInfo.Product> list) {
        super();
        this.context = context;
        this.list = list;

        // Images are cached in memory and on disk as RGB_565 bitmaps. item_defult is shown while
        // loading, on failure and for an empty address.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).showImageOnFail(R.drawable.item_defult)
                .showImageOnLoading(R.drawable.item_defult).showImageForEmptyUri(R.drawable.item_defult)
                .resetViewBeforeLoading(true).displayer(new SimpleBitmapDisplayer()).build();
    }

    /**
     * Only this constructor sets back, which AddCartListeneer calls on every tap; without it a tap
     * does nothing.
     */
    public BrandListAdapter(Context context, List<BrandSubjectInfo.Product> list, ClickCallBack back) {
        super();
        this.context = context;
        this.list = list;
        this.back = back;
        // Builds display options identical to those of the first constructor.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).showImageOnFail(R.drawable.item_defult)
                .showImageOnLoading(R.drawable.item_defult).showImageForEmptyUri(R.drawable.item_defult)
                .resetViewBeforeLoading(true).displayer(new SimpleBitmapDisplayer()).build();
    }

    /**
     * Replaces the list reference and calls notifyDataSetChanged so the attached list calls
     * getCount and getView again.
     */
    public void setList(List<BrandSubjectInfo.Product> list) {
        this.list = list;
        this.notifyDataSetChanged();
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
        /*
         * 在第一次调用getView()方法的时候 convertView是一个null的，做单独的
         */
        ViewHolder holder;
        if (convertView == null) {// 这里的convertView是一个Listview.class定义的状态参数
            convertView = View.inflate(context, R.layout.zhuanchang_item, null);
            holder = new ViewHolder();
            holder.iv_zhuanchang_item_name = (TextView) convertView.findViewById(R.id.iv_zhuanchang_item_name);
            holder.iv_zhuanchang_item_icon = (ImageView) convertView.findViewById(R.id.iv_zhuanchang_item_icon);
            holder.tv_zhuanchang_item_num = (TextView) convertView.findViewById(R.id.tv_zhuanchang_item_num);
            holder.iv_zhuanchang_item_zhe = (TextView) convertView.findViewById(R.id.iv_zhuanchang_item_zhe);
            holder.iv_zhuanchang_item_addcart = (ImageView) convertView.findViewById(R.id.iv_zhuanchang_item_addcart);
            holder.iv_zhuanchang_item_type = (ImageView) convertView.findViewById(R.id.iv_zhuanchang_item_type);
            holder.iv_zhuanchang_item_manzeng = (ImageView) convertView.findViewById(R.id.iv_zhuanchang_item_manzeng);
            holder.iv_zhuanchang_item_newprice = (TextView) convertView.findViewById(R.id.iv_zhuanchang_item_newprice);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();// 用于获取存进去的状态
            // A recycled view that carries no ViewHolder tag is dropped and a fresh row is
            // inflated, so holder is never null after this block.
            if (holder == null) {
                convertView = View.inflate(context, R.layout.zhuanchang_item, null);
                holder = new ViewHolder();
                holder.iv_zhuanchang_item_name = (TextView) convertView.findViewById(R.id.iv_zhuanchang_item_name);
                holder.iv_zhuanchang_item_icon = (ImageView) convertView.findViewById(R.id.iv_zhuanchang_item_icon);
                holder.tv_zhuanchang_item_num = (TextView) convertView.findViewById(R.id.tv_zhuanchang_item_num);
                holder.iv_zhuanchang_item_zhe = (TextView) convertView.findViewById(R.id.iv_zhuanchang_item_zhe);
                holder.iv_zhuanchang_item_addcart = (ImageView) convertView.findViewById(R.id.iv_zhuanchang_item_addcart);
                holder.iv_zhuanchang_item_type = (ImageView) convertView.findViewById(R.id.iv_zhuanchang_item_type);
                holder.iv_zhuanchang_item_manzeng = (ImageView) convertView.findViewById(R.id.iv_zhuanchang_item_manzeng);
                holder.iv_zhuanchang_item_newprice = (TextView) convertView.findViewById(R.id.iv_zhuanchang_item_newprice);
                convertView.setTag(holder);
            }
        }
        BrandSubjectInfo.Product product = list.get(position);
        holder.iv_zhuanchang_item_newprice.setText("￥" + product.getProduct_VipPrice());
        // The discount is in tenths: VIP price divided by sale price, times 10, rounded half up to
        // a whole number. For VIP 59 and sale 99 that is 59/99 = 0.596, times 10 = 5.96, which
        // rounds to 6 and shows "6折". A sale price of 0 makes the quotient infinite or NaN, and
        // the BigDecimal constructor then throws NumberFormatException.
        int zhe = new BigDecimal((Float.valueOf(product.getProduct_VipPrice()).floatValue() / Float.valueOf(
                product.getProduct_SalePrice()).floatValue()) * 10).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        holder.iv_zhuanchang_item_zhe.setText(zhe + "折");
        // The badge is made visible again first because a recycled row may still have it hidden
        // from a product shown earlier.
        holder.iv_zhuanchang_item_zhe.setVisibility(View.VISIBLE);
        // A ratio of 10 means no discount (for example VIP 100 and sale 100), so the badge is
        // hidden.
        if (zhe == 10) {
            holder.iv_zhuanchang_item_zhe.setVisibility(View.GONE);
        }
        holder.iv_zhuanchang_item_name.setText(product.getProduct_Name());
        holder.tv_zhuanchang_item_num.setText(product.getSaleQuantity() + "人购买");
        ImageLoader.getInstance().displayImage(product.getImg(), holder.iv_zhuanchang_item_icon, options);
        // Fades the picture in from 10% to full opacity over 500 ms on every bind, including
        // rebinds of a recycled row.
        AlphaAnimation myAnimationAlpha = new AlphaAnimation(0.1f, 1.0f);
        myAnimationAlpha.setDuration(500);
        holder.iv_zhuanchang_item_icon.startAnimation(myAnimationAlpha);
        // The gift marker is hidden first and shown again only in the IsManSong branch, so a
        // recycled row never keeps it for another product.
        holder.iv_zhuanchang_item_manzeng.setVisibility(View.GONE);
        // Only one marker is chosen, checked in this order: IsManJian, then IsBaoyou, then
        // IsManSong. A product with both IsManJian and IsBaoyou equal to 1 shows only the
        // gouwuche_icon_5 background.
        if (product.getIsManJian() == 1) {
            holder.iv_zhuanchang_item_type.setBackgroundResource(R.drawable.gouwuche_icon_5);
        } else if (product.getIsBaoyou() == 1) {
            holder.iv_zhuanchang_item_type.setBackgroundResource(R.drawable.gouwuche_icon_7);
        } else if (product.getIsManSong() == 1) {
            holder.iv_zhuanchang_item_type.setBackgroundColor(Color.TRANSPARENT);
            holder.iv_zhuanchang_item_manzeng.setVisibility(View.VISIBLE);
        }else {
            holder.iv_zhuanchang_item_type.setBackgroundColor(Color.TRANSPARENT);
        }
        // A new listener bound to this row's product replaces the old one, so a recycled row
        // reports the product it now shows.
        holder.iv_zhuanchang_item_addcart.setOnClickListener(new AddCartListeneer(product));
        return convertView;
    }

    // 将多个控件定义成一个
    static class ViewHolder {
        TextView iv_zhuanchang_item_name;
        ImageView iv_zhuanchang_item_icon;
        TextView iv_zhuanchang_item_zhe;
        TextView tv_zhuanchang_item_num;
        ImageView iv_zhuanchang_item_addcart;
        ImageView iv_zhuanchang_item_type;
        ImageView iv_zhuanchang_item_manzeng;
        TextView iv_zhuanchang_item_newprice;

    }

    /**
     * Keeps the product captured when the row was bound and hands it to back on each click.
     */
    private class AddCartListeneer implements View.OnClickListener {

        private BrandSubjectInfo.Product product;

        public AddCartListeneer(BrandSubjectInfo.Product mProduct) {
            product = mProduct;
        }

        @Override
        public void onClick(View v) {
            if (back != null) {
                back.PostExecute(product);
            }
        }
    }
}
