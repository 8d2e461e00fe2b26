/*
 * Wraps a display count and a list of brand entries, each a non-static inner Product that can only
 * be created through an existing BrandInfo. Product stores its start and end times as wrapped
 * strings and returns only the digits inside them. getCurrTime builds its number from those
 * end-time digits and SmallSecond.
 */
package com.norbelia.mall.bean;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("serial")
/* 前台首页、买买买：推荐品牌 */
public class BrandInfo implements Serializable {
	private int showCount;
	private List<Product> productList;

	public BrandInfo() {
		super();
	}

	public BrandInfo(int showCount, List<Product> productList) {
		super();
		this.showCount = showCount;
		this.productList = productList;
	}

	public int getShowCount() {
		return showCount;
	}

	public void setShowCount(int showCount) {
		this.showCount = showCount;
	}

	public List<Product> getProductList() {
		return productList;
	}

	public void setProductList(List<Product> productList) {
		this.productList = productList;
	}

	/**
	 * As a non-static inner class, each Product keeps a hidden link to its BrandInfo, and
	 * serializing a Product also writes that enclosing object.
	 */
	@SuppressWarnings("serial")
	public class Product implements Serializable {
		private String BrandID; // 品牌ID
		private String UrlAddress;
		private String contentID; // 专题ID
		private String Title; // 标题
		private String PicUrl; // 品牌Logo
		private String BegTime;// 开始时间
		private String EndTime; // 结束时间
		private long CurrTime;
		private long SmallSecond;

		public Product() {
			super();
		}

		public Product(String contentID, String title, String picUrl,
				String begTime, String endTime) {
			super();
			this.contentID = contentID;
			Title = title;
			PicUrl = picUrl;
			BegTime = begTime;
			EndTime = endTime;
		}

		/**
		 * Recomputes CurrTime on every call and overwrites it, so a value passed to setCurrTime is
		 * lost on the next read; for example, end digits 1459958400000 and SmallSecond 1000 give
		 * 1459958399000. Long.parseLong throws NumberFormatException if the digits are not a plain
		 * long.
		 */
		public long getCurrTime() {
			CurrTime = Long.parseLong(getEndTime()) - SmallSecond;
			return CurrTime;
		}

		public void setCurrTime(long currTime) {
			CurrTime = currTime;
		}

		public long getSmallSecond() {
			return SmallSecond;
		}

		public void setSmallSecond(long smallSecond) {
			SmallSecond = smallSecond;
		}

		public String getBrandID() {
			return BrandID;
		}

		public void setBrandID(String brandID) {
			BrandID = brandID;
		}

		public String getUrlAddress() {
			return UrlAddress;
		}

		public void setUrlAddress(String urlAddress) {
			UrlAddress = urlAddress;
		}

		public String getContentID() {
			return contentID;
		}

		public void setContentID(String contentID) {
			this.contentID = contentID;
		}

		public String getTitle() {
			return Title;
		}

		public void setTitle(String title) {
			Title = title;
		}

		public String getPicUrl() {
			return PicUrl;
		}

		public void setPicUrl(String picUrl) {
			PicUrl = picUrl;
		}

		/**
		 * Returns the text between '(' and '+': for the sample, indexOf gives 5 and 19, so
		 * substring(6, 19) yields 1459958400000 and the +0800 offset is dropped. A string without
		 * '+' makes substring throw.
		 */
		public String getBegTime() {
			// /Date(1459958400000+0800)/
			return BegTime.substring(BegTime.indexOf("(") + 1,
					BegTime.indexOf("+"));
		}

		public void setBegTime(String begTime) {
			BegTime = begTime;
		}

		public String getEndTime() {
			return EndTime.substring(EndTime.indexOf("(") + 1,
					EndTime.indexOf("+"));
		}

		public void setEndTime(String endTime) {
			EndTime = endTime;
		}
	}
}
