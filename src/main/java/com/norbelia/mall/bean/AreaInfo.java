package com.norbelia.mall.bean;

/**
 * 省市区（adr.db 表 AreaInfo）；省的 ParentId 为 -1，市、区的 ParentId 为上一级的 CityId。
 * 基本类型和 String 字段就是表的列，province/city 不入库。
 */
public class AreaInfo {

	private int CityId;
	private String CityName;
	/**
	 * -1 marks a province; any other value is the CityId of the level above.
	 */
	private int ParentId;
	/**
	 * Not table columns; they stay null unless code sets them.
	 */
	private AreaInfo province;
	private AreaInfo city;

	public int getCityId() {
		return CityId;
	}

	public String getCityName() {
		return CityName;
	}

	public int getParentId() {
		return ParentId;
	}

	public AreaInfo getProvince() {
		return province;
	}

	public AreaInfo getCity() {
		return city;
	}
}
