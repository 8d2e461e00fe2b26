/*
 * Fills recommendation rows from a list of Bfd_res items. Each getView call casts the element at
 * the requested position, inflates a row, loads its image through the shared ImageLoader and
 * writes the name and a one-decimal price.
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

public class BFDRecommendAdapter extends BaseAdapter {

    /**
     * This is a raw list, and getView casts every element it reads to Bfd_res, so the list must
     * hold only Bfd_res objects.
     */
    public List list;
    private Context mContext;
    /**
     * Holds the item bound by the most recent getView call and is overwritten on each call.
     */
    private Bfd_res bfd;
    private DisplayImageOptions options;

    public BFDRecommendAdapter(List list, Context context) {
        this.list = list;
        this.mContext = context;
        // Images are cached in memory and on disk as RGB_565 bitmaps. The same item_defult
        // drawable covers loading, failure and an empty address, and resetViewBeforeLoading clears
        // the view first.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).showImageOnFail(R.drawable.item_defult)
                .showImageOnLoading(R.drawable.item_defult).showImageForEmptyUri(R.drawable.item_defult)
                .resetViewBeforeLoading(true).displayer(new SimpleBitmapDisplayer()).build();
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
        // A new row is inflated on every call, and the passed convertView is not reused.
        convertView = View.inflate(mContext, R.layout.tui_item, null);
        ImageView image_item = (ImageView) convertView.findViewById(R.id.image_item);
        TextView name_item = (TextView) convertView.findViewById(R.id.name_item);
        TextView money_item = (TextView) convertView.findViewById(R.id.money_item);
        ImageLoader.getInstance().displayImage(bfd.getImg(), image_item, options);
        name_item.setText(bfd.getName());
        double price = bfd.getPrice();
        // Keeps one decimal, cutting off the rest: 12.38 becomes 123 / 10.0 = 12.3, shown as
        // "￥12.3".
        double shownPrice = (int) (price * 10) / 10.0;//保留一位小数
        money_item.setText("￥" + shownPrice);
        return convertView;
    }

}
