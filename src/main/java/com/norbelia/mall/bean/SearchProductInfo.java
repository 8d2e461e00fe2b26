/*
 * Holds the results of one product search: a list of SearchProduct records and a page count. The
 * outer class does not implement Serializable, while each nested SearchProduct does, so the
 * records can be serialised on their own. Each record stores ids as strings, prices as floats, and
 * score, comment count and promotion flags as ints.
 */
package com.norbelia.mall.bean;

import java.io.Serializable;
import java.util.List;

public class SearchProductInfo {
	private List<SearchProduct> productList; // 搜到的商品列表
	/**
	 * A plain int with no range check; it reads 0 when never set.
	 */
	private int pageCount; // 搜索的页数

	public List<SearchProduct> getProductList() {
		return productList;
	}

	public void setProductList(List<SearchProduct> productList) {
		this.productList = productList;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	/**
	 * A static nested class, so an instance is created and serialised without an enclosing
	 * SearchProductInfo.
	 */
	public static class SearchProduct implements Serializable {
		private String Product_Id; // 产品Id
		private String Product_Code; // 产品编号
		private String Product_Name; // 产品名字
		private String BigType_Id; // 产品类型Id
		/**
		 * A float holds prices in binary, so a value such as 0.1 is not exact. Summing many prices
		 * or formatting them can show rounding.
		 */
		private float Product_SalePrice;// 市场价
		private float Product_VipPrice;// 会员价
		private String Img;// 产品路径
		private int ProductScore; // 产品评分
		private int CommentCount; // 产品评论次数
		/**
		 * The 1/0 meaning is not enforced; any int can be stored and read back.
		 */
		private int IsKill; // 产品是否是特价 1是 0否
		/**
		 * IsManSong, IsManJian and IsBaoyou take any int value and default to 0 when not set.
		 */
		private int IsManSong; // 产品是否为满送
		private int IsManJian; // 产品是否为满减
		private int IsBaoyou; // 产品是否为包邮

		public String getProduct_Id() {
			return Product_Id;
		}

		public void setProduct_Id(String product_Id) {
			this.Product_Id = product_Id;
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
	}

}
