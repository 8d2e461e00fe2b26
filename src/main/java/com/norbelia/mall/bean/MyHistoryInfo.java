/*
 * Flat, serializable snapshot of one product with price, score, comment-count and promotion flags,
 * plus a token and a group-buy id. Six setData overloads copy fields from different product beans
 * into this one shape. They turn numeric ids into strings and fill in fixed values where the
 * source has no matching field. None of the overloads touches Flash_ID, Activity or token, so
 * those keep whatever the constructor or setters gave them.
 */
package com.norbelia.mall.bean;

import java.io.Serializable;
import java.math.BigDecimal;

public class MyHistoryInfo implements Serializable {
	private int Flash_ID;
	private String Activity; // 添加类型
	private int GroupList_ID; // 团购编号(添加类型非团购，编号传0)
	private String Product_Id; // 商品编号
	private String Product_Code; // 商品编码
	private String Product_Name; // 商品名称
	private String BigType_Id;// 商品所属大类别
	private float Product_SalePrice; // 商品营销价格
	private float Product_VipPrice;// vip价格
	private String Img; // 商品图片
	private int ProductScore; // 产品综合评分
	private int CommentCount; // 商品评论数
	private int IsKill; // 是否秒杀
	private int IsManSong; // 是否满赠
	private int IsManJian;// 是否满减
	private int IsBaoyou;// 是否免邮
	private String token;

	public MyHistoryInfo() {
		super();
	}
	
	

	/**
	 * Fills everything except Flash_ID, Activity and GroupList_ID, which stay at 0, null and 0.
	 */
	public MyHistoryInfo(String token, String product_Id, String product_Code,
			String product_Name, String bigType_Id, float product_SalePrice,
			float product_VipPrice, String img, int productScore,
			int commentCount, int isKill, int isManSong, int isManJian,
			int isBaoyou) {
		super();
		this.token = token;
		Product_Id = product_Id;
		Product_Code = product_Code;
		Product_Name = product_Name;
		BigType_Id = bigType_Id;
		Product_SalePrice = product_SalePrice;
		Product_VipPrice = product_VipPrice;
		Img = img;
		ProductScore = productScore;
		CommentCount = commentCount;
		IsKill = isKill;
		IsManSong = isManSong;
		IsManJian = isManJian;
		IsBaoyou = isBaoyou;
	}



	public int getFlash_ID() {
		return Flash_ID;
	}

	public void setFlash_ID(int flash_ID) {
		Flash_ID = flash_ID;
	}

	public String getActivity() {
		return Activity;
	}

	public void setActivity(String activity) {
		Activity = activity;
	}

	public int getGroupList_ID() {
		return GroupList_ID;
	}

	public void setGroupList_ID(int groupList_ID) {
		GroupList_ID = groupList_ID;
	}

	public String getProduct_Id() {
		return Product_Id;
	}

	public void setProduct_Id(String product_Id) {
		Product_Id = product_Id;
	}

	public String getProduct_Code() {
		return Product_Code;
	}

	public void setProduct_Code(String product_Code) {
		Product_Code = product_Code;
	}

	public String getProduct_Name() {
		return Product_Name;
	}

	public void setProduct_Name(String product_Name) {
		Product_Name = product_Name;
	}

	public String getBigType_Id() {
		return BigType_Id;
	}

	public void setBigType_Id(String bigType_Id) {
		BigType_Id = bigType_Id;
	}

	public float getProduct_SalePrice() {
		return Product_SalePrice;
	}

	public void setProduct_SalePrice(float product_SalePrice) {
		Product_SalePrice = product_SalePrice;
	}

	public float getProduct_VipPrice() {
		return Product_VipPrice;
	}

	public void setProduct_VipPrice(float product_VipPrice) {
		Product_VipPrice = product_VipPrice;
	}

	public String getImg() {
		return Img;
	}

	public void setImg(String img) {
		Img = img;
	}

	public int getProductScore() {
		return ProductScore;
	}

	public void setProductScore(int productScore) {
		ProductScore = productScore;
	}

	public int getCommentCount() {
		return CommentCount;
	}

	public void setCommentCount(int commentCount) {
		CommentCount = commentCount;
	}

	public int getIsKill() {
		return IsKill;
	}

	public void setIsKill(int isKill) {
		IsKill = isKill;
	}

	public int getIsManSong() {
		return IsManSong;
	}

	public void setIsManSong(int isManSong) {
		IsManSong = isManSong;
	}

	public int getIsManJian() {
		return IsManJian;
	}

	public void setIsManJian(int isManJian) {
		IsManJian = isManJian;
	}

	public int getIsBaoyou() {
		return IsBaoyou;
	}

	public void setIsBaoyou(int isBaoyou) {
		IsBaoyou = isBaoyou;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * Copies a search result field by field. GroupList_ID is forced to 0, the value the field's
	 * comment gives for non-group items. A null data throws NullPointerException on the first
	 * getter call.
	 */
	public void setData(SearchProductInfo.SearchProduct data) {
		GroupList_ID = 0;
		Product_Id = data.getProduct_Id();
		Product_Code = data.getProduct_Code();
		Product_Name = data.getProduct_Name();
		BigType_Id = data.getBigType_Id();
		Product_SalePrice = data.getProduct_SalePrice();
		Product_VipPrice = data.getProduct_VipPrice();
		Img = data.getImg();
		ProductScore = data.getProductScore();
		CommentCount = data.getCommentCount();
		IsKill = data.getIsKill();
		IsManSong = data.getIsManSong();
		IsManJian = data.getIsManJian();
		IsBaoyou = data.getIsBaoyou();
	}
	
	/**
	 * Brand-subject products get their id turned into text with String.valueOf and their big type
	 * with string concatenation. ProductScore is fixed at 4 and IsKill at 1 instead of being read
	 * from data, so every such entry gets the same score and kill flag.
	 */
	public void setData(BrandSubjectInfo.Product data) {
		GroupList_ID = 0;
		Product_Id = String.valueOf(data.getProduct_Id());
		Product_Code = data.getProduct_Code();
		Product_Name = data.getProduct_Name();
		BigType_Id = data.getBigType_Id()+"";
		Product_SalePrice = data.getProduct_SalePrice();
		Product_VipPrice = data.getProduct_VipPrice();
		Img = data.getImg();
		ProductScore = 4;
		CommentCount = data.getCommentCount();
		IsKill = 1;
		IsManSong = data.getIsManSong();
		IsManJian = data.getIsManJian();
		IsBaoyou = data.getIsBaoyou();
	}
	
	/**
	 * Product_Id and Product_Code both take the product code, so here the two fields are equal.
	 * The comment count comes from the talk count and the image from the image path. Score and
	 * kill flag are fixed at 4 and 1, as in the brand-subject overload.
	 */
	public void setData(TianTianHuiProduct.Product data) {
		GroupList_ID = 0;
		Product_Id = data.getProductCode();
		Product_Code = data.getProductCode();
		Product_Name = data.getProductName();
		BigType_Id = ""+data.getBigTypeId();
		Product_SalePrice = data.getSalePrice();
		Product_VipPrice = data.getVipPrice();
		Img = data.getImagePath();
		ProductScore = 4;
		CommentCount = data.getTalkCount();
		IsKill = 1;
		IsManSong = data.getIsManSong();
		IsManJian = data.getIsManJian();
		IsBaoyou = data.getIsBaoyou();
	}
	
	/**
	 * This is the only overload that keeps a real GroupList_ID. The group-buy price goes into
	 * Product_VipPrice, BigType_Id is the text "0", and all four promotion flags are cleared to 0.
	 */
	public void setData(GroupProductInfo data) {
		GroupList_ID = data.getGroupList_ID();
		Product_Id = data.getProduct_Id()+"";
		Product_Code = data.getProduct_Code();
		Product_Name = data.getProduct_Name();
		BigType_Id = "0";
		Product_SalePrice = data.getProduct_SalePrice();
		Product_VipPrice = data.getProduct_GroupBuyPrice();
		Img = data.getGroupBuyImage();
		ProductScore = data.getProductScore();
		CommentCount = data.getCommentcount();
		IsKill = 0;
		IsManSong = 0;
		IsManJian = 0;
		IsBaoyou = 0;
	}
	
	/**
	 * Flash-sale items store their flash id as Product_Id, fix BigType_Id at "17" and use the
	 * buyer count as CommentCount. Score and all flags are 0.
	 */
	public void setData(SGProductInfo data) {
		GroupList_ID = 0;
		Product_Id = data.getFlashID();
		Product_Code = data.getProductCode();
		Product_Name = data.getProductName();
		BigType_Id = "17";
		// Both prices are rounded half-up to one decimal through BigDecimal, e.g. 12.25 becomes
		// 12.3 and 9.96 becomes 10.0. The float is widened to double and taken at its exact binary
		// value, so 0.35f, which is stored slightly below 0.35, rounds to 0.3.
		Product_SalePrice = new BigDecimal(
				Float.valueOf(data.getProductPrice()).floatValue())
				.setScale(1, BigDecimal.ROUND_HALF_UP)
				.floatValue();
		Product_VipPrice = new BigDecimal(
				Float.valueOf(data.getProductSGPrice()).floatValue())
				.setScale(1, BigDecimal.ROUND_HALF_UP)
				.floatValue();
		Img = data.getProductImg();
		ProductScore = 0;
		CommentCount = data.getBuyPerson();
		IsKill = 0;
		IsManSong = 0;
		IsManJian = 0;
		IsBaoyou = 0;
	}
	
	/**
	 * Topic products take ProductScore from the good-talk count and their other flags from data,
	 * except IsKill, which is derived from status. Status 2 gives 1, and any other status, such as
	 * 0 or 3, gives 0.
	 */
	public void setData(ZhuanTiInfo.Product data) {
		GroupList_ID = 0;
		Product_Id = data.getProductId()+"";
		Product_Code = data.getProductCode();
		Product_Name = data.getProductName();
		BigType_Id = "0";
		Product_SalePrice = data.getProductSalePrice();
		Product_VipPrice = data.getProductVipPrice();
		Img = data.getImgUrl();
		ProductScore = data.getGoodTalk();
		CommentCount = data.getTalkCount();
		if (data.getStatus()==2) {
			IsKill = 1;
		}else {
			IsKill = 0;
		}
		IsManSong = data.getIsManZeng();
		IsManJian = data.getIsManJian();
		IsBaoyou = data.getIsBaoYou();
	}
}
