/*
 * Presents one supplied view as the only row of a list. getCount is 1 once a view is given through
 * the two-argument constructor or setView, and 0 otherwise. getView hands back that view for the
 * row.
 */
package com.norbelia.mall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.norbelia.mall.bean.SGTotalList;
import com.norbelia.mall.manager.ClickCallBack;

import java.util.List;

public class MainBannerAdapter extends MyBaseAdapter {
	private Context context;
	private ClickCallBack back;
	private View topView;

	public MainBannerAdapter(Context context, View top) {
		this.context = context;
		this.topView = top;
	}

	public MainBannerAdapter(Context context, List<SGTotalList> sgTotalList,
			ClickCallBack back) {
		this.context = context;
		this.back = back;
	}

	public void setList(List<SGTotalList> sgTotalList, ClickCallBack back) {
		this.back = back;
		notifyDataSetChanged();
	}

	/**
	 * Replacing the view and redrawing shows the new one, and passing null removes the row.
	 */
	public void setView(View top) {
		this.topView = top;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return topView == null ? 0 : 1;
	}

	@Override
	public Object getItem(int position) {
		// The single row carries no data item, so null is returned.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns the same view every time, ignoring recycling; getCount shows no row until one is
	 * supplied.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return topView;
	}

	static class ViewHolder {

	}
}
