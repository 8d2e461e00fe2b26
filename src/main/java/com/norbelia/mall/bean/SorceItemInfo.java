/*
 * One rating item of a review, as an ID and a display name.
 */
package com.norbelia.mall.bean;

/**
 * 晒单评分项
 */
public class SorceItemInfo {

	private String ItemID;
	private String ItemName;

	public String getItemID() {
		return ItemID;
	}

	public String getItemName() {
		return ItemName;
	}
}
