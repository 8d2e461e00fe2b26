/*
 * Serializable line item of an order: id, name, quantity, unit price, order id, two image fields
 * and several int flags, each with a plain getter and setter. No line total is computed here;
 * quantity and price are stored separately.
 */
package com.norbelia.mall.bean;

import java.io.Serializable;

public class Product implements Serializable {

	private int ProductID;// 商品ID
	private String ProductName;// 商品名称
	private int ProductNum;// 商品数量
	private float ProductPrice;// 商品单价
	/**
	 * ProductImg and ProductIMG are two distinct fields whose names differ only in case. Each has
	 * its own getter and setter, and setting one leaves the other unchanged.
	 */
	private String ProductImg;// 商品小图标
	private String OrderID;// 订单ID
	private String ProductIMG;// 商品图片
	/**
	 * IsTalked, IsShowed, IsTalk and IsShow are four separate int fields, each 0 until set. The
	 * names come in look-alike pairs, but none of the four is derived from another.
	 */
	private int IsTalked;
	private int IsShowed;
	private int IsTalk;
	private int IsShow;// 商品是否可以显示

	private int isskip;

	// 商品code
	private String productCode;

	public int getIsskip() {
		return isskip;
	}

	public void setIsskip(int isskip) {
		this.isskip = isskip;
	}

	public int getProductID() {
		return ProductID;
	}

	public void setProductID(int productID) {
		ProductID = productID;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getProductName() {
		return ProductName;
	}

	public void setProductName(String productName) {
		this.ProductName = productName;
	}

	public int getProductNum() {
		return ProductNum;
	}

	public void setProductNum(int productNum) {
		this.ProductNum = productNum;
	}

	public float getProductPrice() {
		return ProductPrice;
	}

	public void setProductPrice(float productPrice) {
		this.ProductPrice = productPrice;
	}

	public String getProductImg() {
		return ProductImg;
	}

	public void setProductImg(String productImg) {
		this.ProductImg = productImg;
	}

	public String getOrderID() {
		return OrderID;
	}

	public void setOrderID(String orderID) {
		this.OrderID = orderID;
	}

	public String getProductIMG() {
		return ProductIMG;
	}

	public void setProductIMG(String productIMG) {
		this.ProductIMG = productIMG;
	}

	public int getIsTalked() {
		return IsTalked;
	}

	public void setIsTalked(int isTalked) {
		this.IsTalked = isTalked;
	}

	public int getIsShowed() {
		return IsShowed;
	}

	public void setIsShowed(int isShowed) {
		this.IsShowed = isShowed;
	}

	public int getIsTalk() {
		return IsTalk;
	}

	public void setIsTalk(int isTalk) {
		this.IsTalk = isTalk;
	}

	public int getIsShow() {
		return IsShow;
	}

	public void setIsShow(int isShow) {
		this.IsShow = isShow;
	}

}
