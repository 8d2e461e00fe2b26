/*
 * A serialisable product category node, exposed only through getters and setters with no checks.
 * Each node can hold two nested lists of further ProductTypeInfo objects, so one type builds a
 * whole category tree.
 */
package com.norbelia.mall.bean;

import java.io.Serializable;
import java.util.List;

/***
 * 商品分类实体信息
 * 
 * 
 */
public class ProductTypeInfo implements Serializable {

	private int TypeID;
	private String TypeName;
	/**
	 * The parent id is a String, while the node's own TypeID is an int. Matching a child to its
	 * parent therefore needs a conversion on one side.
	 */
	private String parTypeID;
	private List<ProductTypeInfo> typeList;
	private List<ProductTypeInfo> ThreeTypeList;
	
	private String ImgUrl;//二级分类图片地址
	

	public ProductTypeInfo() {
		super();

	}

	/**
	 * Sets the id, name, parent id and child list. ImgUrl and ThreeTypeList stay null until their
	 * setters run.
	 */
	public ProductTypeInfo(int typeID, String typeName, String parTypeID,
			List<ProductTypeInfo> typeList) {
		super();
		TypeID = typeID;
		TypeName = typeName;
		this.parTypeID = parTypeID;
		this.typeList = typeList;
	}

	public String getImgUrl() {
		return ImgUrl;
	}

	public void setImgUrl(String imgUrl) {
		ImgUrl = imgUrl;
	}

	public int getTypeID() {
		return TypeID;
	}

	public void setTypeID(int typeID) {
		TypeID = typeID;
	}

	public String getTypeName() {
		return TypeName;
	}

	public void setTypeName(String typeName) {
		TypeName = typeName;
	}

	public String getParTypeID() {
		return parTypeID;
	}

	public void setParTypeID(String parTypeID) {
		this.parTypeID = parTypeID;
	}

	public List<ProductTypeInfo> getTypeList() {
		return typeList;
	}

	public void setTypeList(List<ProductTypeInfo> typeList) {
		this.typeList = typeList;
	}

	public List<ProductTypeInfo> getThreeTypeList() {
		return ThreeTypeList;
	}

	public void setThreeTypeList(List<ProductTypeInfo> threeTypeList) {
		ThreeTypeList = threeTypeList;
	}
	
	
}
