/*
 * Result of a gift claim: a status flag and a message, readable only.
 */
package com.norbelia.mall.bean;

/**
 * 领取礼品结果；IsGift 为 1 表示领取成功
 */
public class Gift {

	private int IsGift;
	private String Message;

	public int getIsGift() {
		return IsGift;
	}

	public String getMessage() {
		return Message;
	}
}
