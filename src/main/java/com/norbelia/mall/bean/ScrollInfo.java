/*
 * Adds a target type and target code to PicInfo's picture data. The two-argument constructor sets
 * both and leaves the PicInfo part as its no-argument constructor makes it.
 */
package com.norbelia.mall.bean;

/***
 * 滚动栏信息
 * 
 * 
 */
public class ScrollInfo extends PicInfo {

	private String ToType;
	private String ToCode;

	public ScrollInfo(String toType, String toCode) {
		super();
		ToType = toType;
		ToCode = toCode;
	}

	public ScrollInfo() {
		super();
	}

	public String getToType() {
		return ToType;
	}

	public void setToType(String toType) {
		ToType = toType;
	}

	public String getToCode() {
		return ToCode;
	}

	public void setToCode(String toCode) {
		ToCode = toCode;
	}

}
