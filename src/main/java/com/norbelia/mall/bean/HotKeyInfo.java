/*
 * Serializable carrier for a hot-key string, an int sort value and a token, each reached only
 * through its plain getter and setter.
 */
package com.norbelia.mall.bean;

import java.io.Serializable;

public class HotKeyInfo implements Serializable {
	private String HotKey;
	   private int Sort;
	   private String token;
	public String getHotKey() {
		return HotKey;
	}
	public void setHotKey(String hotKey) {
		HotKey = hotKey;
	}
	public int getSort() {
		return Sort;
	}
	public void setSort(int sort) {
		Sort = sort;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
}
