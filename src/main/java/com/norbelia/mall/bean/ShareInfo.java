/*
 * Share title, text, picture and link; with no setters or constructor, only reflective mapping
 * fills these fields.
 */
package com.norbelia.mall.bean;

/**
 * 分享内容
 */
public class ShareInfo {

	private String Title;
	private String Content;
	private String Pic;
	private String Url;

	public String getTitle() {
		return Title;
	}

	public String getContent() {
		return Content;
	}

	public String getPic() {
		return Pic;
	}

	public String getUrl() {
		return Url;
	}
}
