package com.norbelia.mall.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * Vertical LinearLayout that shows every row of an adapter at once (for a list inside another
 * scrolling list). bindLinearLayout() rebuilds the rows; a tap on a row is reported to the item
 * click listener with the row's adapter position.
 */
public class LinearLayoutForListView extends LinearLayout {

	private BaseAdapter adapter;
	private AdapterView.OnItemClickListener onItemClickListener;

	public LinearLayoutForListView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public LinearLayoutForListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		this.onItemClickListener = listener;
	}

	/**
	 * Replaces the shown rows by one view per adapter row.
	 */
	public void bindLinearLayout() {
		// Rows are rebuilt from nothing on every call. No view is recycled, so getView always gets
		// a null convertView.
		removeAllViews();
		if (adapter == null) {
			return;
		}
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			final View v = adapter.getView(i, null, this);
			// The row index and id are copied into finals so each click listener reports its own
			// row.
			final int position = i;
			final long id = adapter.getItemId(i);
			v.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					if (onItemClickListener != null) {
						// The AdapterView argument is always null because this layout is not an
						// AdapterView, so listeners must not use it.
						onItemClickListener.onItemClick(null, view, position, id);
					}
				}
			});
			addView(v);
		}
	}
}
