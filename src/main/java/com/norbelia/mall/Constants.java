/*
 * Holds app-wide constants: the kinds of database task, and one shared two-element coordinate
 * array that callers write and read.
 */
package com.norbelia.mall;

/**
 * 常量
 */
public class Constants {

	/** 数据库操作类型（DBTask 的第一个参数） */
	public enum OPERTYPE {
		getProvinceList, getCityList, getAreaList, getHistoryList, delHistoryList, getSearchHisList, delSearchHisList
	}

	/** 底部购物车图标在窗口中的坐标（加入购物车动画的终点），由首页设置 */
	public static int[] cart_location = new int[2];
}
