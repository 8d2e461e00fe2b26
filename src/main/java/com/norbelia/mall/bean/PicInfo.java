/*
 * Serializable picture entry: a title, a link address and an image address, plus optional time,
 * product code and discount text. All of these are held as strings with plain accessors.
 */
package com.norbelia.mall.bean;

import java.io.Serializable;

public class PicInfo implements Serializable {
	private String Title;// 主题
	private String URLaddress;// URL地址
	private String PicURL;// 图片地址
	private String Times;
	private String Product_Code;
	private String DiscountInfo;
	
	
	public PicInfo() {
		super();
	}
	/**
	 * Sets only the three core fields; Times, Product_Code and DiscountInfo stay null.
	 */
	public PicInfo(String title, String URLaddress, String picURL) {
		super();
		Title = title;
		// The parameter has the same name as the field, so this. is needed. Without it the
		// parameter would be assigned to itself and the field would stay null.
		this.URLaddress = URLaddress;
		PicURL = picURL;
	}
	public String getDiscountInfo() {
		return DiscountInfo;
	}
	public void setDiscountInfo(String discountInfo) {
		DiscountInfo = discountInfo;
	}
	public String getTimes() {
		return Times;
	}
	public void setTimes(String times) {
		Times = times;
	}
	public String getProduct_Code() {
		return Product_Code;
	}
	public void setProduct_Code(String product_Code) {
		Product_Code = product_Code;
	}
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public String getURLaddress() {
		return URLaddress;
	}
	public void setURLaddress(String URLaddress) {
		this.URLaddress = URLaddress;
	}
	public String getPicURL() {
		return PicURL;
	}
	public void setPicURL(String picURL) {
		PicURL = picURL;
	}
	
}
