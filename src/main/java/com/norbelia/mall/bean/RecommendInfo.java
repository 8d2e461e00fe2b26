/*
 * Adds price, type and product identifiers, all strings, to PicInfo, so one object carries both
 * PicInfo's picture data and these fields.
 */
package com.norbelia.mall.bean;

/***
 * 产品分类中的为您推荐
 * 
 * 
 */
public class RecommendInfo extends PicInfo {

	private String VipPrice;
	private String SalePrice;
	private String BigType_Id;
	private String Product_Id;
	private String Product_Code;

	/**
	 * Sets only the five fields here; the PicInfo part is left as PicInfo's no-argument
	 * constructor makes it.
	 */
	public RecommendInfo(String vipPrice, String salePrice, String bigType_Id,
			String product_Id, String product_Code) {
		super();
		VipPrice = vipPrice;
		SalePrice = salePrice;
		BigType_Id = bigType_Id;
		Product_Id = product_Id;
		Product_Code = product_Code;
	}

	public RecommendInfo() {
		super();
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

	/**
	 * Overrides PicInfo's accessor, so a caller holding this object as a PicInfo reads and writes
	 * this class's own Product_Code field.
	 */
	@Override
	public String getProduct_Code() {
		return Product_Code;
	}

	@Override
	public void setProduct_Code(String product_Code) {
		Product_Code = product_Code;
	}

}
