/*
 * Holds the state of one payment: whether the pay screen has been opened, whether payment
 * succeeded, and the order number. IApp creates and keeps one instance during onCreate.
 */
package com.norbelia.mall;

/**
 * 用来保存微信支付的状态
 */
public class WXPayState {
	private boolean openPay; //支付界面是否打开过
	private boolean paySuccess; //是否支付成功
	private String orderNumber;
	
	public boolean isOpenPay() {
		return openPay;
	}
	public void setOpenPay(boolean openPay) {
		this.openPay = openPay;
	}
	public boolean isPaySuccess() {
		return paySuccess;
	}
	public void setPaySuccess(boolean paySuccess) {
		this.paySuccess = paySuccess;
	}
	public String getOrderNumber() {
		return orderNumber;
	}
	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}
	
}
