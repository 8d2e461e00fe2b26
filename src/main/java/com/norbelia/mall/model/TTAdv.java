/*
 * Advertisement record of public string fields plus an int content type.
 */
package com.norbelia.mall.model;

public class TTAdv {

	public int CotentType;
	public String DiscountInfo;
	public String Product_Id;
	public String Product_Code;
	public String PicURL;
	public String SalePrice;
	public String Title;
	public String TitleFormat;
	public String URLaddress;
	public String VipPrice;
	public String BigType_Id;
	public String ToCode;
	public String ActivityStyle;
	public String Times;
	public String ToType;
	

  /**
   * Builds an ad carrying only a picture path, with ToCode set to "-100" and every other field
   * left null or zero.
   */
  public static TTAdv fromPath(String path) {
    TTAdv adv = new TTAdv();
    adv.PicURL = path;
    adv.ToCode = "-100";

    return adv;
  }
}
