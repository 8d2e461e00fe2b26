/*
 * One progress step of an order: its time text and description.
 */
package com.norbelia.mall.bean;

/**
 * 订单处理进度的一步
 */
public class OrderProccingInfo {

	private String Times;
	private String Description;

	public String getTimes() {
		return Times;
	}

	public String getDescription() {
		return Description;
	}
}
