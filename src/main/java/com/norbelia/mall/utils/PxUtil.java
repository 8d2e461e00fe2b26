/*
 * Turns dp into pixels, rounding to nearest: 3 dp at density 1.5 gives 4.5 + 0.5 → 5.
 */
package com.norbelia.mall.utils;

import android.content.Context;

/**
 * 尺寸换算
 */
public class PxUtil {

	public static int convertDIP2PX(Context context, int dip) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dip * scale + 0.5f);
	}
}
