/*
 * One shake result: a message, the current count and a gift flag as an int, all read-only.
 */
package com.norbelia.mall.bean;

/**
 * 摇一摇抽奖结果
 */
public class YYYActionInfo {

	private String Message;
	private int CurrCount;
	private int IsGift;

	public String getMessage() {
		return Message;
	}

	public int getCurrCount() {
		return CurrCount;
	}

	public int getIsGift() {
		return IsGift;
	}
}
