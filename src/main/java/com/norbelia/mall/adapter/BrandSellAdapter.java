/*
 * Binds brand sale entries to rows with a banner picture, a title and a countdown clock. The
 * clock's unit label is days, hours or minutes, depending on how far each entry's end time lies
 * from its current time. Rows are reused through a ViewHolder tag, and the countdown length is end
 * time minus current time, in milliseconds.
 */
package com.norbelia.mall.adapter;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.norbelia.mall.bean.BrandInfo;
import com.norbelia.mall.view.myCustomDigitalClock;

import java.util.List;

public class BrandSellAdapter extends BaseAdapter {

    private List<BrandInfo.Product> list;

    private Context context;

    private DisplayImageOptions options;

    public BrandSellAdapter(Context context, List<BrandInfo.Product> list) {
        super();
        this.context = context;
        this.list = list;
        // Images are cached in memory and on disk as RGB_565 bitmaps. banner_list_def is shown
        // while loading, on failure and for an empty address.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).showImageOnFail(R.drawable.banner_list_def)
                .showImageOnLoading(R.drawable.banner_list_def).showImageForEmptyUri(R.drawable.banner_list_def)
                .resetViewBeforeLoading(true).displayer(new SimpleBitmapDisplayer()).build();
    }

    /**
     * Replaces the list reference and calls notifyDataSetChanged so the attached list rebinds its
     * rows.
     */
    public void setList(List<BrandInfo.Product> list) {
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
            convertView = View.inflate(context, R.layout.brandselling_item2, null);
            holder = new ViewHolder();
            holder.iv_brandselling_item_pic = (ImageView) convertView.findViewById(R.id.iv_brandselling_item_pic);
            holder.tv_brandselling_item_name = (TextView) convertView.findViewById(R.id.tv_brandselling_item_name);
            holder.tv_brandselling_item_time = (myCustomDigitalClock) convertView.findViewById(
                    R.id.tv_brandselling_item_time);
            holder.grand_zhe = (TextView) convertView.findViewById(R.id.grand_zhe);
            holder.tv_brandselling_item_timestyle = (TextView) convertView.findViewById(R.id.tv_brandselling_item_timestyle);
            convertView.setTag(holder);

        }
        // Runs for both new and recycled rows. A recycled convertView must carry a ViewHolder tag,
        // which only the views inflated above are given.
        holder = (ViewHolder) convertView.getTag();// 用于获取存进去的状态
        String imgUrl = list.get(position).getPicUrl();
        holder.iv_brandselling_item_pic.setTag(imgUrl);
        convertView.setTag(holder);
        // Shows the placeholder at once so a recycled row does not keep the previous picture while
        // the new one loads.
        holder.iv_brandselling_item_pic.setImageResource(R.drawable.banner_list_def);
        BrandInfo.Product info = list.get(position);
        ImageLoader.getInstance().displayImage(info.getPicUrl(), holder.iv_brandselling_item_pic, options);
        AlphaAnimation myAnimationAlpha = new AlphaAnimation(0.1f, 1.0f);
        myAnimationAlpha.setDuration(500);
        holder.iv_brandselling_item_pic.startAnimation(myAnimationAlpha);
        holder.tv_brandselling_item_name.setText(info.getTitle());
        // The millisecond difference is turned into whole seconds, which select the label below.
        long times = (Long.valueOf(info.getEndTime()) - Long.valueOf(info.getCurrTime())) / 1000;// 转换为秒级
        // Any remaining time of at least one full day selects mode 0 and the day label. For a
        // difference of 90,000,000 ms, times is 90000, and 90000/86400 = 1, so days are shown.
        if (times / 86400 != 0) {
            holder.tv_brandselling_item_time.setMyCurrentTime(true, 0, 0);
            holder.tv_brandselling_item_timestyle.setText("天    ");
        } else if (times % (24 * 60 * 60) / (60 * 60) != 0) {
            holder.tv_brandselling_item_time.setMyCurrentTime(true, 0, 1);
            holder.tv_brandselling_item_timestyle.setText("小时");
        } else {
            holder.tv_brandselling_item_time.setMyCurrentTime(true, 0, 2);
            holder.tv_brandselling_item_timestyle.setText("分钟");
        }
        // The clock receives the difference in milliseconds, not the seconds value used to pick
        // the label.
        long endTime = Long.valueOf(info.getEndTime()) - Long.valueOf(info.getCurrTime());
        holder.tv_brandselling_item_time.setEndTime(endTime);
        return convertView;
    }

    // 将多个控件定义成一个
    static class ViewHolder {
        ImageView iv_brandselling_item_pic;
        TextView tv_brandselling_item_name;
        myCustomDigitalClock tv_brandselling_item_time;
        TextView grand_zhe;
        TextView tv_brandselling_item_timestyle;

    }
}
