/*
 * Carries one app record as a serializable bean, with a getter and setter per field and no checks,
 * so each stored value is exactly what its setter was given.
 */
package com.norbelia.mall.bean;

import java.io.Serializable;

@SuppressWarnings("serial")
public class AppInfo implements Serializable {
	private int ID;
	private String AppName;// app名称
	private String AppDesc;// app描述
	private String LogoImg;// app图标
	private String DownUrl;// app下载地址
	/**
	 * Kept as a raw int, so a value other than 0 or 1 is stored as given; CreateTime below is
	 * likewise kept as a String and never parsed here.
	 */
	private int Enable;// 0-停用 1-启用
	private String CreateTime;// 创建日期

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public String getAppName() {
		return AppName;
	}

	public void setAppName(String appName) {
		AppName = appName;
	}

	public String getAppDesc() {
		return AppDesc;
	}

	public void setAppDesc(String appDesc) {
		AppDesc = appDesc;
	}

	public String getLogoImg() {
		return LogoImg;
	}

	public void setLogoImg(String logoImg) {
		LogoImg = logoImg;
	}

	public String getDownUrl() {
		return DownUrl;
	}

	public void setDownUrl(String downUrl) {
		DownUrl = downUrl;
	}

	public int getEnable() {
		return Enable;
	}

	public void setEnable(int enable) {
		Enable = enable;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}

}
