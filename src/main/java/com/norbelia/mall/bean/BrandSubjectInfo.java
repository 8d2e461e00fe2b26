/*
 * Holds one page of a brand's product listing: three int paging counters and a list of non-static
 * inner Product beans. Every member is a bare getter and setter pair, so nothing checks that
 * currPage stays within sumPageCount or that the list size matches pageCount. The setter stores
 * the caller's list reference, so later changes by the caller show through getProductList.
 */
package com.norbelia.mall.bean;

import java.io.Serializable;
import java.util.List;

/* 得到品牌所包含的商品 */
public class BrandSubjectInfo {
	/**
	 * Defaults to 0 until setCurrPage is called; this class fixes no base for page numbering.
	 */
	private int currPage;
	private int sumPageCount;
	private int pageCount;
	/**
	 * Null until setProductList runs, so iterating getProductList on a fresh object throws
	 * NullPointerException.
	 */
	private List<Product> productList;

	public int getCurrPage() {
		return currPage;
	}

	public void setCurrPage(int currPage) {
		this.currPage = currPage;
	}

	public int getSumPageCount() {
		return sumPageCount;
	}

	public void setSumPageCount(int sumPageCount) {
		this.sumPageCount = sumPageCount;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public List<Product> getProductList() {
		return productList;
	}

	public void setProductList(List<Product> productList) {
		this.productList = productList;
	}

	/**
	 * As a non-static inner class, a Product can only be created as outer.new Product(), and each
	 * one keeps a hidden link to its BrandSubjectInfo.
	 */
	@SuppressWarnings("serial")
	public class Product implements Serializable {
		/**
		 * Product_Id is an int and Product_Code a String; they are set separately, and neither is
		 * derived from the other.
		 */
		private int Product_Id;
		private String Product_Code;
		private String Product_Name;
		private String SubTitle;
		private String KeyWord;
		/**
		 * Prices are binary floats, so a value such as 0.1 is not exact, and sums over many
		 * products can drift by small amounts.
		 */
		private float Product_SalePrice;
		private float Product_VipPrice;
		private int Brand_Id;
		private String Img;
		private String Brand_CnName;
		private String Brand_EnName;
		private int BigType_Id;
		private int Type_Id;
		private int ProductScore;
		private int CommentCount;
		private int SaleQuantity;
		/**
		 * These flags are plain ints with no range check, so any number the setter receives is
		 * kept.
		 */
		private int IsKill;
		private int IsManSong;
		private int IsManJian;
		private int IsBaoyou;

		public int getProduct_Id() {
			return Product_Id;
		}

		public void setProduct_Id(int product_Id) {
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

		public String getSubTitle() {
			return SubTitle;
		}

		public void setSubTitle(String subTitle) {
			SubTitle = subTitle;
		}

		public String getKeyWord() {
			return KeyWord;
		}

		public void setKeyWord(String keyWord) {
			KeyWord = keyWord;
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

		public int getBrand_Id() {
			return Brand_Id;
		}

		public void setBrand_Id(int brand_Id) {
			Brand_Id = brand_Id;
		}

		public String getImg() {
			return Img;
		}

		public void setImg(String img) {
			Img = img;
		}

		public String getBrand_CnName() {
			return Brand_CnName;
		}

		public void setBrand_CnName(String brand_CnName) {
			Brand_CnName = brand_CnName;
		}

		public String getBrand_EnName() {
			return Brand_EnName;
		}

		public void setBrand_EnName(String brand_EnName) {
			Brand_EnName = brand_EnName;
		}

		public int getBigType_Id() {
			return BigType_Id;
		}

		public void setBigType_Id(int bigType_Id) {
			BigType_Id = bigType_Id;
		}

		public int getType_Id() {
			return Type_Id;
		}

		public void setType_Id(int type_Id) {
			Type_Id = type_Id;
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

		public int getSaleQuantity() {
			return SaleQuantity;
		}

		public void setSaleQuantity(int saleQuantity) {
			SaleQuantity = saleQuantity;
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

	}
}
