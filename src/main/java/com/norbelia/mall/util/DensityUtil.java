/*
 * Converts dp to pixels with the screen density, rounded to nearest (2 dp at density 1.5 gives 3.0
 * + 0.5 → 3), and reads the screen width in pixels.
 */
package com.norbelia.mall.util;

import android.content.Context;

import com.norbelia.mall.IApp;

/**
 * dp 与 px 换算、屏幕宽度
 */
public class DensityUtil {

	public static int dip2px(Context context, int dip) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dip * scale + 0.5f);
	}

	public static int dip2px(int dip) {
		return dip2px(IApp.getInstance(), dip);
	}

	public static int getScreenWidth() {
		return IApp.getInstance().getResources().getDisplayMetrics().widthPixels;
	}
}
