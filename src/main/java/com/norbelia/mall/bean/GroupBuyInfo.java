/*
 * Holds one page of group-buy products: a status flag and message, paging counters and the list of
 * GroupProductInfo entries. Unlike the detail response, it is not Serializable, and getData
 * returns the stored list reference itself.
 */
package com.norbelia.mall.bean;

import java.util.List;

public class GroupBuyInfo {

	private boolean ErrorCode;

	private String Message;

	private int Pages;

	/**
	 * Named PagesSiz here, not PagesSize as in GroupBuyDetailInfo. Renaming the field means
	 * renaming its getter and setter too.
	 */
	private int PagesSiz;

	private int PageIndex;

	private List<GroupProductInfo> Data;

	public boolean getErrorCode() {
		return ErrorCode;
	}

	public void setErrorCode(boolean errorCode) {
		this.ErrorCode = errorCode;
	}

	public String getMessage() {
		return Message;
	}

	public void setMessage(String message) {
		this.Message = message;
	}

	public int getPages() {
		return Pages;
	}

	public void setPages(int pages) {
		this.Pages = pages;
	}

	public int getPagesSiz() {
		return PagesSiz;
	}

	public void setPagesSiz(int pagesSiz) {
		this.PagesSiz = pagesSiz;
	}

	public int getPageIndex() {
		return PageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.PageIndex = pageIndex;
	}

	public List<GroupProductInfo> getData() {
		return Data;
	}

	public void setData(List<GroupProductInfo> data) {
		this.Data = data;
	}

}
