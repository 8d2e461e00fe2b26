/*
 * Shows filter options as rows holding a name and a selection mark. The mark is visible when the
 * option's own selected flag is set, or when selectfiltrates holds an entry with the same id and
 * an equal name. Rows are recycled through a ViewHolder kept in the view tag. setList replaces
 * both lists at once and redraws.
 */
package com.norbelia.mall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbelia.mall.R;
import com.norbelia.mall.bean.FiltrateInfo;

import java.util.List;

/**
 * 筛选适配器
 */
public class FiltrateAdapter extends BaseAdapter {

    private List<FiltrateInfo.Filtrate> list;
    /**
     * Optional list of already chosen filters. It is null after the two-argument constructor, and
     * then only isSelected decides the mark.
     */
    private List<FiltrateInfo.Filtrate> selectfiltrates;
    private Context context;

    public FiltrateAdapter(Context context, List<FiltrateInfo.Filtrate> list,
                           List<FiltrateInfo.Filtrate> selectfiltrates) {
        super();
        this.context = context;
        this.list = list;
        this.selectfiltrates = selectfiltrates;
    }

    public FiltrateAdapter(Context context, List<FiltrateInfo.Filtrate> list) {
        super();
        this.context = context;
        this.list = list;
    }

    /**
     * Both lists are swapped together, so the match check in getView always runs against the
     * selection given with this data.
     */
    public void setList(List<FiltrateInfo.Filtrate> list, List<FiltrateInfo.Filtrate> selectfiltrates) {
        this.list = list;
        this.selectfiltrates = selectfiltrates;
        notifyDataSetChanged();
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
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.filtrate_item, null);
            holder = new ViewHolder();
            holder.tv_filtrate_name = (TextView) convertView
                    .findViewById(R.id.tv_filtrate_name);
            holder.iv_filtrate_select = (ImageView) convertView
                    .findViewById(R.id.iv_filtrate_select);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FiltrateInfo.Filtrate filtrate = list.get(position);
        holder.tv_filtrate_name.setText(filtrate.getName());
        // Visibility is set both ways on every bind because a recycled row may still show the
        // previous option's mark. INVISIBLE keeps the mark's space so names stay aligned.
        if (filtrate.isSelected()) {
            holder.iv_filtrate_select.setVisibility(View.VISIBLE);
        } else {
            holder.iv_filtrate_select.setVisibility(View.INVISIBLE);
        }

        // 判断之前选中
        if (selectfiltrates != null) {
            for (FiltrateInfo.Filtrate filt : selectfiltrates) {
                // The selected entry's name is the receiver of equals, so it must not be null.
                if (filt.getId() == filtrate.getId()
                        && filt.getName().equals(filtrate.getName())) {
                    holder.iv_filtrate_select.setVisibility(View.VISIBLE);
                    // One match is enough, so the scan stops at the first.
                    break;
                }
            }
        }
        return convertView;
    }

    static class ViewHolder {
        TextView tv_filtrate_name;
        ImageView iv_filtrate_select;

    }
}
