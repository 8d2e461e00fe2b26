/*
 * Groups a sale tag and an end-time string with the SGProductInfo items under them. It is
 * serialisable, and the setter stores the given list reference as is.
 */
package com.norbelia.mall.bean;

import java.io.Serializable;
import java.util.List;

/***
 * 限时抢购界面总商品信息
 * 
 * 
 */
public class SGTotalList implements Serializable {
	private String SGTag;

	private String SGEndTime;

	private List<SGProductInfo> SGList;

	public String getSGTag() {
		return SGTag;
	}

	public void setSGTag(String sGTag) {
		SGTag = sGTag;
	}

	public String getSGEndTime() {
		return SGEndTime;
	}

	public void setSGEndTime(String sGEndTime) {
		SGEndTime = sGEndTime;
	}

	public List<SGProductInfo> getSGList() {
		return SGList;
	}

	public void setSGList(List<SGProductInfo> sGList) {
		SGList = sGList;
	}

}
