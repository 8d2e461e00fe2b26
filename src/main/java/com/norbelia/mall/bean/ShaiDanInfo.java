/*
 * Paged list of review posts: the total page count plus this page's posts. Each post carries a
 * title, publish time, user id and image URLs.
 */
package com.norbelia.mall.bean;

import java.util.List;

/**
 * 晒单列表（整个响应映射到此类）
 */
public class ShaiDanInfo {

	/**
	 * Total number of pages, which a caller can compare with the current page to stop loading
	 * more.
	 */
	private int SumPageCount;
	private List<ShowInfo> ShowList;

	public int getSumPageCount() {
		return SumPageCount;
	}

	public List<ShowInfo> getShowList() {
		return ShowList;
	}

	/** 一条晒单 */
	public static class ShowInfo {
		private String Title;
		private String PublishTime;
		private String UserID;
		private List<String> ImgList;

		public String getTitle() {
			return Title;
		}

		public String getPublishTime() {
			return PublishTime;
		}

		public String getUserID() {
			return UserID;
		}

		public List<String> getImgList() {
			return ImgList;
		}
	}
}
