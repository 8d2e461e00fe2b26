/*
 * Binds ScrollInfo entries to brand banner rows with a picture, title, a "折起" discount line and a
 * countdown clock. The clock's unit label is picked from the remaining seconds each entry carries.
 * Rows are reused through a ViewHolder tag and reset on every bind. An inner ImageLoadingListener
 * can size an ImageView to the screen width once its bitmap arrives.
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
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.norbelia.mall.IApp;
import com.norbelia.mall.R;
import com.norbelia.mall.bean.ScrollInfo;
import com.norbelia.mall.manager.HttpManager;
import com.norbelia.mall.ui.Main;
import com.norbelia.mall.utils.ImageUtil;
import com.norbelia.mall.utils.StrUtils;
import com.norbelia.mall.view.myCustomDigitalClock;

import java.util.List;

public class BrandShanBuyAdapter extends BaseAdapter {

    private List<ScrollInfo> list;

    private Context context;

    private DisplayImageOptions options;

    public BrandShanBuyAdapter(Context context, List<ScrollInfo> list) {
        super();
        this.context = context;
        this.list = list;
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).showImageOnFail(R.drawable.banner_list_def)
                .showImageOnLoading(R.drawable.banner_list_def).showImageForEmptyUri(R.drawable.banner_list_def)
                .resetViewBeforeLoading(true).displayer(new SimpleBitmapDisplayer()).build();
    }

    /**
     * Leaves list and options unset. setList must be called before the adapter is attached,
     * because getCount reads list.
     */
    public BrandShanBuyAdapter(Context context) {
        super();
        this.context = context;
    }

    /**
     * Replaces the list reference and calls notifyDataSetChanged so the attached list rebinds its
     * rows.
     */
    public void setList(List<ScrollInfo> list) {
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

        ViewHolder holder;
        if (convertView == null) {// 这里的convertView是一个Listview.class定义的状态参数
            // Falls back to the application instance from IApp when no context was supplied, so
            // inflation always has a Context.
            if (context == null) {
                context = IApp.getInstance();
            }
            convertView = View.inflate(context, R.layout.brandshangou_item, null);
            holder = new ViewHolder();
            holder.iv_band_banner = (ImageView) convertView.findViewById(R.id.iv_band_banner);
            holder.grand_title = (TextView) convertView.findViewById(R.id.grand_title);
            holder.grand_zhe = (TextView) convertView.findViewById(R.id.grand_zhe);
            holder.tv_band_banner_timestyle = (TextView) convertView.findViewById(R.id.tv_band_banner_timestyle);
            holder.iv_band_banner_time = (myCustomDigitalClock) convertView.findViewById(R.id.iv_band_banner_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // A recycled view without a ViewHolder tag is replaced by a freshly inflated row, so
            // holder is never null after this block.
            if (holder == null) {
                convertView = View.inflate(context, R.layout.brandshangou_item, null);
                holder = new ViewHolder();
                holder.iv_band_banner = (ImageView) convertView.findViewById(R.id.iv_band_banner);
                holder.grand_title = (TextView) convertView.findViewById(R.id.grand_title);
                holder.grand_zhe = (TextView) convertView.findViewById(R.id.grand_zhe);
                holder.tv_band_banner_timestyle = (TextView) convertView.findViewById(R.id.tv_band_banner_timestyle);
                holder.iv_band_banner_time = (myCustomDigitalClock) convertView.findViewById(R.id.iv_band_banner_time);
                convertView.setTag(holder);
            }
        }
        // Resets the background to the default banner on every bind before the new image loads.
        holder.iv_band_banner.setBackgroundResource(R.drawable.brand_banner_def);
        // On devices whose model string is SCH-P729, the banner's layout height is forced to 338
        // pixels. Every other model keeps the height from the layout.
        if ("SCH-P729".equals(StrUtils.getPhoneModel().toString())) {
            ViewGroup.LayoutParams params = holder.iv_band_banner.getLayoutParams(); // 取控件当前的布局参数
            params.height = 338; // 控件的高强制设成338
            holder.iv_band_banner.setLayoutParams(params);
        }
        ScrollInfo info = list.get(position);
        ImageLoader.getInstance().displayImage(info.getPicURL(), holder.iv_band_banner, options);
        AlphaAnimation myAnimationAlpha = new AlphaAnimation(0.1f, 1.0f);
        myAnimationAlpha.setDuration(500);
        holder.iv_band_banner.startAnimation(myAnimationAlpha);

        holder.grand_title.setText(info.getTitle());
        holder.grand_zhe.setText(info.getDiscountInfo() + "折起");
        // times is already in seconds. For 5400, 5400/86400 = 0 days and 5400 % 86400 / 3600 = 1,
        // so mode 1 and the hour label are chosen. Below 3600 the minute label is used.
        long times = Long.valueOf(info.getTimes());
        if (times / 86400 != 0) {
            holder.iv_band_banner_time.setMyCurrentTime(true, 0, 0);
            holder.tv_band_banner_timestyle.setText("天    ");
        } else if (times % (24 * 60 * 60) / (60 * 60) != 0) {
            holder.iv_band_banner_time.setMyCurrentTime(true, 0, 1);
            holder.tv_band_banner_timestyle.setText("小时");
        } else {
            holder.iv_band_banner_time.setMyCurrentTime(true, 0, 2);
            holder.tv_band_banner_timestyle.setText("分钟");
        }
        // Converted to milliseconds for the clock: 5400 s becomes 5,400,000.
        holder.iv_band_banner_time.setEndTime(times * 1000);
        return convertView;
    }

    /**
     * Sizes the target ImageView when loading finishes. Cancel, failure and start do nothing.
     */
    private class MyImageLoadingListener implements ImageLoadingListener {
        private ImageView imageView;
        /**
         * Set only through the two-argument constructor.
         */
        private HttpManager.UrlType tag;

        public MyImageLoadingListener(ImageView imageView) {
            this.imageView = imageView;
        }

        public MyImageLoadingListener(ImageView imageView, HttpManager.UrlType tag) {
            this.imageView = imageView;
            this.tag = tag;
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // The view's width becomes Main.screenWidth, and its height comes from ImageUtil.geth
            // given that width and the bitmap's own width and height. The bitmap is then set
            // directly on the view.
            int w = Main.screenWidth;
            int h = ImageUtil.geth(w, loadedImage.getWidth(), loadedImage.getHeight());

            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.height = h;
            layoutParams.width = w;
            imageView.setLayoutParams(layoutParams);
            imageView.setImageBitmap(loadedImage);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }
    }

    // 将多个控件定义成一个
    static class ViewHolder {
        ImageView iv_band_banner;
        TextView grand_title;
        TextView grand_zhe;
        TextView tv_band_banner_timestyle;
        myCustomDigitalClock iv_band_banner_time;
    }
}
