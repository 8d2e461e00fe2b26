/*
 * One site message: title, body, creation date as text and a numeric content ID, read-only and
 * filled only by reflective mapping.
 */
package com.norbelia.mall.bean;

/**
 * 站内消息
 */
public class SiteNewsInfo {

	private String Title;
	private String Contents;
	private String CreateDate;
	private int ContentId;

	public String getTitle() {
		return Title;
	}

	public String getContents() {
		return Contents;
	}

	public String getCreateDate() {
		return CreateDate;
	}

	public int getContentId() {
		return ContentId;
	}
}
