/*
 * Holds a product count and a list of daily-deal products. Each Product stores prices as floats,
 * flags as ints and begin and end dates as raw strings. The date getters return only the text
 * between "(" and "+", and getCurrTime parses getEndDate's result as a long. The outer class is
 * not Serializable; the nested Product is.
 */
package com.norbelia.mall.bean;

import java.io.Serializable;
import java.util.List;

/***
 * 天天惠商品
 * 
 * 
 */
public class TianTianHuiProduct {

	/**
	 * Set on its own; nothing ties it to the size of productList.
	 */
	private int productCount;
	private List<Product> productList;

	public int getProductCount() {
		return productCount;
	}

	public void setProductCount(int productCount) {
		this.productCount = productCount;
	}

	public List<Product> getProductList() {
		return productList;
	}

	public void setProductList(List<Product> productList) {
		this.productList = productList;
	}

	/**
	 * Static nested class: it is built and serialised without an enclosing TianTianHuiProduct.
	 */
	public static class Product implements Serializable {

		private int SecKill_Id; // 天天惠活动id
		private String ProductCode; // 商品编码
		private String ProductName; // 商品名字
		private float SecKillPrice; // 商品秒杀价格
		private float SalePrice; // 市场价
		private float VipPrice; // 会员价
		private int BigTypeId; // 商品的分类
		private String BeginDate; // 活动开始时间
		private String EndDate; // 活动结束时间
		private String ImagePath; // 商品图片
		private int TalkCount; // 评论次数
		private int IsManJian; // 是否为满减（1是，0不是）
		private int IsManSong; // 是否为满送（1是，0不是）
		private int IsBaoyou; // 是否为包邮（1是，0不是）
		/**
		 * getCurrTime subtracts this from the parsed end-date number, so the result means
		 * something only when both use the same unit.
		 */
		private long SecKillTime;// 后台返回的剩余时间
		private long CurrTime; // 活动剩余时间

		/**
		 * Recomputes on every call as the end-date number minus SecKillTime and stores the result
		 * in CurrTime, so any value from setCurrTime is overwritten. Example: EndDate "a(5000+b)"
		 * with SecKillTime 1200 gives 3800. It throws NumberFormatException if the cut text is not
		 * a plain integer.
		 */
		public long getCurrTime() {
			CurrTime = Long.parseLong(getEndDate()) - SecKillTime;
			return CurrTime;
		}

		public void setCurrTime(long currTime) {
			CurrTime = currTime;
		}

		public long getSecKillTime() {
			return SecKillTime;
		}

		public void setSecKillTime(long secKillTime) {
			SecKillTime = secKillTime;
		}

		public int getSecKill_Id() {
			return SecKill_Id;
		}

		public void setSecKill_Id(int secKill_Id) {
			SecKill_Id = secKill_Id;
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

		public float getSecKillPrice() {
			return SecKillPrice;
		}

		public void setSecKillPrice(float secKillPrice) {
			SecKillPrice = secKillPrice;
		}

		public float getSalePrice() {
			return SalePrice;
		}

		public void setSalePrice(float salePrice) {
			SalePrice = salePrice;
		}

		public float getVipPrice() {
			return VipPrice;
		}

		public void setVipPrice(float vipPrice) {
			VipPrice = vipPrice;
		}

		public int getBigTypeId() {
			return BigTypeId;
		}

		public void setBigTypeId(int bigTypeId) {
			BigTypeId = bigTypeId;
		}

		// 取出日期串中"("与"+"之间的部分
		public String getBeginDate() {
			// For "a(12345+b)" this returns "12345". If "(" is absent, the cut starts at index 0.
			// If "+" is absent or comes before "(", substring throws
			// StringIndexOutOfBoundsException.
			return BeginDate.substring(BeginDate.indexOf("(") + 1, BeginDate.indexOf("+"));
		}

		public void setBeginDate(String beginDate) {
			this.BeginDate = beginDate;
		}

		public String getEndDate() {
			// Same cut as getBeginDate, applied to EndDate; getCurrTime relies on it.
			return EndDate.substring(EndDate.indexOf("(") + 1, EndDate.indexOf("+"));
		}

		public void setEndDate(String endDate) {
			EndDate = endDate;
		}

		public String getImagePath() {
			return ImagePath;
		}

		public void setImagePath(String imagePath) {
			ImagePath = imagePath;
		}

		public int getTalkCount() {
			return TalkCount;
		}

		public void setTalkCount(int talkCount) {
			TalkCount = talkCount;
		}

		public int getIsManJian() {
			return IsManJian;
		}

		public void setIsManJian(int isManJian) {
			IsManJian = isManJian;
		}

		public int getIsManSong() {
			return IsManSong;
		}

		public void setIsManSong(int isManSong) {
			IsManSong = isManSong;
		}

		public int getIsBaoyou() {
			return IsBaoyou;
		}

		public void setIsBaoyou(int isBaoyou) {
			IsBaoyou = isBaoyou;
		}

	}
}
