/*
 * Holds one address string, readable only.
 */
package com.norbelia.mall.bean;

/**
 * 网页中活动链接对应的实际地址
 */
public class OtherUrl {

	private String Url;

	public String getUrl() {
		return Url;
	}
}
