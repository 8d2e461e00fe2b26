/*
 * Shows CoupenInfo coupons as youhuiquan_item1 rows with limit, rule, amount and validity range.
 * Rows are recycled through a ViewHolder kept in the view's tag, and setList swaps in new data and
 * asks the list to redraw. The isSelect flag, fixed at construction, decides whether a coupon's
 * isUsed value switches its background between the able and unable drawables.
 */
package com.norbelia.mall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbelia.mall.R;
import com.norbelia.mall.bean.CoupenInfo;

import java.util.List;

/**
 * 优惠券适配器
 */
public class YouHuiQuanAdapter extends BaseAdapter{
	
	
	private Context context;
	private List<CoupenInfo> list;
	/**
	 * Unboxed in getView; when true, coupons are styled by isUsed, and when false, every coupon
	 * gets the able background.
	 */
	private Boolean isSelect;

	public YouHuiQuanAdapter(Context context,List<CoupenInfo> list,Boolean isSelect){
		this.context = context;
		this.list = list;
		this.isSelect = isSelect;
	}
	
	
	/**
	 * Replaces the reference, then notifyDataSetChanged makes the list call getView again for its
	 * visible rows.
	 */
	public void setList(List<CoupenInfo> list) {
		this.list = list;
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
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		// A null view means there is no row to recycle, so the layout is inflated and its child
		// views are looked up once and stored in the tag.
		if(view == null){
			view =View.inflate(context, R.layout.youhuiquan_item1, null);
			holder = new ViewHolder();
			holder.tv_youhuiquan_item_date = (TextView) view.findViewById(R.id.tv_youhuiquan_item_date);
			holder.tv_youhuiquan_item_rule = (TextView) view.findViewById(R.id.tv_youhuiquan_item_rule);
			holder.tv_youhuiquan_item_range = (TextView) view.findViewById(R.id.tv_youhuiquan_item_range);
			holder.tv_youhuiquan_item_money = (TextView) view.findViewById(R.id.tv_youhuiquan_item_money);
			holder.ll_youhuiquan_item_bg = (LinearLayout) view.findViewById(R.id.ll_youhuiquan_item_bg);
			
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}
		CoupenInfo info = list.get(position);
		holder.tv_youhuiquan_item_rule.setText(info.getCardLimit());
		holder.tv_youhuiquan_item_range.setText(info.getCardRule());
		holder.tv_youhuiquan_item_money.setText("￥"+info.getCardMoney());
		holder.tv_youhuiquan_item_date.setText(info.getCardBeginDate()+"至"+info.getCardEndDate());

		// A background is set on every path because a recycled row still carries the drawable from
		// its previous coupon; with isSelect true, isUsed 1 gets the able drawable and any other
		// value the unable one.
		if(isSelect){
			if(info.getIsUsed()==1){
				holder.ll_youhuiquan_item_bg.setBackgroundResource(R.drawable.youjhuiquan_able);
			}else{
				holder.ll_youhuiquan_item_bg.setBackgroundResource(R.drawable.youjhuiquan_unable);
			}
		}else{
			holder.ll_youhuiquan_item_bg.setBackgroundResource(R.drawable.youjhuiquan_able);
		}
		
		return view;
	}
	
	static class ViewHolder{
		public TextView tv_youhuiquan_item_date;
		public TextView tv_youhuiquan_item_rule;
		public TextView tv_youhuiquan_item_range;
		public TextView tv_youhuiquan_item_money;
		public LinearLayout ll_youhuiquan_item_bg;
	}

}
