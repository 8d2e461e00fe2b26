/*
 * A serialisable bean for one product in a time-limited sale, with each field behind a plain
 * getter and setter. It holds identifiers, tags, a name, two price strings, a buyer count, an
 * image reference, a stock flag and an end time. Prices are strings, so any arithmetic needs
 * parsing first.
 */
package com.norbelia.mall.bean;

import java.io.Serializable;

/***
 * 限时抢购商品信息
 * 
 * 
 */
@SuppressWarnings("serial")
public class SGProductInfo implements Serializable {

	private String FlashID;

	private String FlashTag;

	private String ProductTag;

	private String ProductCode;

	private String ProductName;

	private String ProductPrice;

	private String ProductSGPrice;

	/**
	 * BuyPerson, IsStock and EndTimes are ints and read as 0 when never set.
	 */
	private int BuyPerson;

	private String ProductImg;

	private int IsStock;

	private int EndTimes;

	public String getFlashID() {
		return FlashID;
	}

	public void setFlashID(String flashID) {
		FlashID = flashID;
	}

	public String getFlashTag() {
		return FlashTag;
	}

	public void setFlashTag(String flashTag) {
		FlashTag = flashTag;
	}

	public String getProductTag() {
		return ProductTag;
	}

	public void setProductTag(String productTag) {
		ProductTag = productTag;
	}

	public String getProductCode() {
		return ProductCode;
	}

	public void setProductCode(String productCode) {
		ProductCode = productCode;
	}

	public String getProductName() {
		return ProductName;
	}

	public void setProductName(String productName) {
		ProductName = productName;
	}

	public String getProductPrice() {
		return ProductPrice;
	}

	public void setProductPrice(String productPrice) {
		ProductPrice = productPrice;
	}

	public String getProductSGPrice() {
		return ProductSGPrice;
	}

	public void setProductSGPrice(String productSGPrice) {
		ProductSGPrice = productSGPrice;
	}

	public int getBuyPerson() {
		return BuyPerson;
	}

	public void setBuyPerson(int buyPerson) {
		BuyPerson = buyPerson;
	}

	public String getProductImg() {
		return ProductImg;
	}

	public void setProductImg(String productImg) {
		ProductImg = productImg;
	}

	public int getIsStock() {
		return IsStock;
	}

	public void setIsStock(int isStock) {
		IsStock = isStock;
	}

	public int getEndTimes() {
		return EndTimes;
	}

	public void setEndTimes(int endTimes) {
		EndTimes = endTimes;
	}

}
