/*
 * ScrollView subclass that adds no behaviour; its three constructors pass every argument to
 * ScrollView.
 */
package com.norbelia.mall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView of the goods detail screen.
 */
public class MyScrollViewEd extends ScrollView {

	public MyScrollViewEd(Context context) {
		super(context);
	}

	/**
	 * Used when the view is inflated from layout XML.
	 */
	public MyScrollViewEd(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScrollViewEd(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
