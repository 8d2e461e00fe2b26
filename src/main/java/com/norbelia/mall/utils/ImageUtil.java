/*
 * Scales an image's height to a target width through a long product: 720 for a 640x320 image gives
 * 360; a width of 0 or less gives 0.
 */
package com.norbelia.mall.utils;

/**
 * 图片尺寸
 */
public class ImageUtil {

	/** 图片按宽度 screenW 等比缩放后的高度 */
	public static int geth(int screenW, int bmpW, int bmpH) {
		if (bmpW <= 0)
			return 0;
		return (int) ((long) screenW * bmpH / bmpW);
	}
}
