/*
 * Holds one saved delivery address of a user as a plain serializable bean. Each private field is
 * read and written only through its own getter and setter, with no validation or derived values,
 * so an unset int reads 0, an unset String reads null and isChecked starts false. Each of the
 * three region levels comes as an int code plus a separate name String, and nothing here keeps a
 * code and its name in step.
 */
package com.norbelia.mall.bean;

import java.io.Serializable;

/* 得到用户常用地址 */
@SuppressWarnings("serial")
public class AddressInfo implements Serializable {
	/**
	 * No serialVersionUID is declared, so Java derives one from the class shape; adding, removing
	 * or retyping a field changes it, and copies serialized earlier can then no longer be read.
	 */
	private String Autoid;
	private String Userid;
	private String Address;// 收货地址
	private String Name;// 收货人
	private int City;// 省
	private String CityName;
	private int City2;// 市
	private String City2Name;
	private int City3;// 区
	/**
	 * Its accessors are getCity3Name2 and setCity3Name2, so code that looks the property up by
	 * name must use that spelling.
	 */
	private String City3Name2;
	private String Phone;// 固定电话
	private String Shouji;// 手机
	private String Email;// 邮箱
	private String Code;// 邮编
	private String Sex;
	private int IsDefault;// 是否默认地址。1，是；0，否
	/**
	 * Accessed through isChecked() and setChecked(), the bean pattern for a boolean property
	 * called checked.
	 */
	private boolean isChecked;
	private int Fee;
	private int Checkway;
	private int Typeid;

	public int getCheckway() {
		return Checkway;
	}

	public void setCheckway(int checkway) {
		Checkway = checkway;
	}

	public int getFee() {
		return Fee;
	}

	public void setFee(int fee) {
		Fee = fee;
	}

	public int getTypeid() {
		return Typeid;
	}

	public void setTypeid(int typeid) {
		Typeid = typeid;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public String getAutoid() {
		return Autoid;
	}

	public void setAutoid(String autoid) {
		Autoid = autoid;
	}

	public String getUserid() {
		return Userid;
	}

	public void setUserid(String userid) {
		Userid = userid;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		Address = address;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public int getCity() {
		return City;
	}

	public void setCity(int city) {
		City = city;
	}

	public String getPhone() {
		return Phone;
	}

	public void setPhone(String phone) {
		Phone = phone;
	}

	public String getShouji() {
		return Shouji;
	}

	public void setShouji(String shouji) {
		Shouji = shouji;
	}

	public String getEmail() {
		return Email;
	}

	public void setEmail(String email) {
		Email = email;
	}

	public String getCode() {
		return Code;
	}

	public void setCode(String code) {
		Code = code;
	}

	public String getSex() {
		return Sex;
	}

	public void setSex(String sex) {
		Sex = sex;
	}

	public int getCity2() {
		return City2;
	}

	public void setCity2(int city2) {
		City2 = city2;
	}

	public int getCity3() {
		return City3;
	}

	public void setCity3(int city3) {
		City3 = city3;
	}

	public int getIsDefault() {
		return IsDefault;
	}

	public void setIsDefault(int isDefault) {
		IsDefault = isDefault;
	}

	public String getCityName() {
		return CityName;
	}

	public void setCityName(String cityName) {
		CityName = cityName;
	}

	public String getCity2Name() {
		return City2Name;
	}

	public void setCity2Name(String city2Name) {
		City2Name = city2Name;
	}

	public String getCity3Name2() {
		return City3Name2;
	}

	public void setCity3Name2(String city3Name2) {
		City3Name2 = city3Name2;
	}

}
