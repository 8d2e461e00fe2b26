/*
 * Shows product comments below two fixed header rows. Position 0 returns titleView, position 1
 * returns typeView, and each later position shows comment posi - 2. getCount adds 2 to the comment
 * count, or returns just 2 when there is no list. Comment rows come from goodscomment_item and are
 * recycled through a ViewHolder in the view tag. The date shown is the text before the first space
 * of the comment's create date.
 */
package com.norbelia.mall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norbelia.mall.R;
import com.norbelia.mall.bean.GoodsCommentInfo;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 商品评论适配器
 */
public class GoodsCommentAdapter extends BaseAdapter {

    /**
     * Returned as is for position 0. It is never given a holder, so getListView must handle it if
     * it comes back as a recycled view.
     */
    private View titleView;
    private View typeView;

    private List<GoodsCommentInfo.Comment> list;
    private Context context;

    /**
     * The list stays null here, so only the two header rows exist until setList is called.
     */
    public GoodsCommentAdapter(Context context, View titleView, View typeView) {
        super();
        this.context = context;
        this.titleView = titleView;
        this.typeView = typeView;
    }

    public GoodsCommentAdapter(Context context, List<GoodsCommentInfo.Comment> list) {
        super();
        this.context = context;
        this.list = list;
        // No headers given: empty rows hold positions 0 and 1.
        this.titleView = new View(context);
        this.typeView = new View(context);
    }

    public void setList(List<GoodsCommentInfo.Comment> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (list == null) {
            return 2;
        }
        // For example, 3 comments give 5 rows: headers at 0 and 1 and comments at 2, 3 and 4.
        return list.size() + 2;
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
        // Headers ignore convertView and always return the same instances.
        if (posi == 0) {
            return titleView;
        } else if (posi == 1) {
            return typeView;
        } else {
            return getListView(convertView, posi);
        }
    }

    /**
     * Binds the comment at posi - 2, using a recycled row when it carries a holder.
     */
    private View getListView(View view, int posi) {
        ViewHolder holder = null;
        if (view == null) {
            view = View.inflate(context, R.layout.goodscomment_item,
                    null);
            holder = new ViewHolder();
            holder.tv_goodscomment_item_date = (TextView) view
                    .findViewById(R.id.tv_goodscomment_item_date);
            holder.tv_goodscomment_item_content = (TextView) view
                    .findViewById(R.id.tv_goodscomment_item_content);
            holder.tv_goodscomment_item_username = (TextView) view
                    .findViewById(R.id.tv_goodscomment_item_username);
            holder.rb_goodscomment_item_pingfen = (RatingBar) view
                    .findViewById(R.id.rb_goodscomment_item_pingfen);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
            // A recycled view without a tag is a header view. It is not reused, and a fresh
            // comment row is inflated in its place.
            if (holder == null) {
                view = View.inflate(context, R.layout.goodscomment_item,
                        null);
                holder = new ViewHolder();
                holder.tv_goodscomment_item_date = (TextView) view
                        .findViewById(R.id.tv_goodscomment_item_date);
                holder.tv_goodscomment_item_content = (TextView) view
                        .findViewById(R.id.tv_goodscomment_item_content);
                holder.tv_goodscomment_item_username = (TextView) view
                        .findViewById(R.id.tv_goodscomment_item_username);
                holder.rb_goodscomment_item_pingfen = (RatingBar) view
                        .findViewById(R.id.rb_goodscomment_item_pingfen);

                view.setTag(holder);

            }
        }
        GoodsCommentInfo.Comment comment = list.get(posi - 2);
        holder.tv_goodscomment_item_username.setText(comment.getNickName());
        holder.tv_goodscomment_item_content.setText(comment
                .getCommentContent());
        // substringBefore keeps the text before the first space: "abc def" becomes "abc". Text
        // with no space is kept whole, and null stays null.
        String time = StringUtils.substringBefore(
                comment.getCommentCreateDate(), " ");
        holder.tv_goodscomment_item_date.setText(time);
        // The author level goes straight into the rating bar's progress value.
        holder.rb_goodscomment_item_pingfen.setProgress(comment
                .getAuthorLevel());
        return view;
    }

    /**
     * Caches the comment row's child views. It is stored as the row's tag.
     */
    static class ViewHolder {

        public TextView tv_goodscomment_item_date;
        public TextView tv_goodscomment_item_content;
        public TextView tv_goodscomment_item_username;

        public RatingBar rb_goodscomment_item_pingfen;

    }

}
