/*
 * Carries one entry of the main rotating banner. On top of PicInfo it stores a link, a title and
 * its format, a content type, prices, product identifiers, discount text, a target type and code,
 * a time string, an activity style and a picture URL. Six accessor pairs override PicInfo, so code
 * that sees only a PicInfo still reads the values stored here.
 */
package com.norbelia.mall.bean;

/***
 * 主图轮播的信息
 * 
 */
public class ScrollADInfo extends PicInfo {
	/**
	 * These private fields are separate from any state PicInfo keeps. For each overridden accessor
	 * below, PicInfo's own value is neither read nor written through this class.
	 */
	private String URLaddress;
	private String Title;
	private String TitleFormat;
	/**
	 * The only int field here, so it reads 0 when never set, where the string fields read null.
	 */
	private int CotentType;
	private String VipPrice;
	private String SalePrice;
	private String BigType_Id;
	private String Product_Id;
	private String Product_Code;
	private String DiscountInfo;

	/**
	 * Stored and returned unchanged, with no check on what the caller puts in.
	 */
	private String ToType;
	private String ToCode;
	private String Times;
	private String ActivityStyle;

	private String PicURL;

	/**
	 * A title set here lands only in this class's Title field, not in PicInfo.
	 */
	@Override
	public String getTitle() {
		return Title;
	}

	@Override
	public void setTitle(String title) {
		Title = title;
	}

	public String getTitleFormat() {
		return TitleFormat;
	}

	public void setTitleFormat(String titleFormat) {
		TitleFormat = titleFormat;
	}

	@Override
	public String getURLaddress() {
		return URLaddress;
	}

	@Override
	public void setURLaddress(String uRLaddress) {
		URLaddress = uRLaddress;
	}

	public int getCotentType() {
		return CotentType;
	}

	public void setCotentType(int cotentType) {
		CotentType = cotentType;
	}

	@Override
	public String getPicURL() {
		return PicURL;
	}

	@Override
	public void setPicURL(String picURL) {
		PicURL = picURL;
	}

	public String getVipPrice() {
		return VipPrice;
	}

	public void setVipPrice(String vipPrice) {
		VipPrice = vipPrice;
	}

	public String getSalePrice() {
		return SalePrice;
	}

	public void setSalePrice(String salePrice) {
		SalePrice = salePrice;
	}

	public String getBigType_Id() {
		return BigType_Id;
	}

	public void setBigType_Id(String bigType_Id) {
		BigType_Id = bigType_Id;
	}

	public String getProduct_Id() {
		return Product_Id;
	}

	public void setProduct_Id(String product_Id) {
		Product_Id = product_Id;
	}

	@Override
	public String getProduct_Code() {
		return Product_Code;
	}

	@Override
	public void setProduct_Code(String product_Code) {
		Product_Code = product_Code;
	}

	public String getToType() {
		return ToType;
	}

	public void setToType(String toType) {
		ToType = toType;
	}

	public String getToCode() {
		return ToCode;
	}

	public void setToCode(String toCode) {
		ToCode = toCode;
	}

	public String getActivityStyle() {
		return ActivityStyle;
	}

	public void setActivityStyle(String activityStyle) {
		ActivityStyle = activityStyle;
	}

	@Override
	public String getDiscountInfo() {
		return DiscountInfo;
	}

	@Override
	public void setDiscountInfo(String discountInfo) {
		DiscountInfo = discountInfo;
	}

	@Override
	public String getTimes() {
		return Times;
	}

	@Override
	public void setTimes(String times) {
		Times = times;
	}

}
