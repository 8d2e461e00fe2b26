/*
 * A serialisable record of one delivery address, with every field a String read and written
 * through plain accessors with no validation. It holds recipient and contact details, a postal
 * code and the full address. It also holds three region levels, each as a name field plus a paired
 * code field, and flags, a default marker, a fee and a user id. Numeric-looking values such as the
 * fee therefore stay text.
 */
package com.norbelia.mall.bean;

import java.io.Serializable;

/***
 * 用户地址栏信息
 * 
 * 
 */
public class Useraddress implements Serializable {
	private String Address;// 详细地址
	private String Addresstype;// 地址简称
	private String Code;// 邮政编码
	private String Email;
	private String Autoid;
	private String Sex;
	private String Inshort; // 地址
	private String Typeid;
	private String Name;
	private String Shouji;
	/**
	 * Each region level has a name field and a paired field without "Name". The setters handle
	 * them separately, so setting one leaves the other unchanged.
	 */
	private String CityName;// 省市
	private String City;
	private String City2Name;// 市
	private String City2;
	private String City3Name2;// 区县
	private String City3;
	private String Flag;
	/**
	 * IsDefault and Flag are strings, so comparisons must use String.equals rather than ==, which
	 * tests identity.
	 */
	private String IsDefault;
	/**
	 * Held as text, so it must be parsed before it can be added to a price.
	 */
	private String Fee;// 邮费
	private String Checkway;
	private String Userid; // 用户id
	private String Phone;

	/**
	 * The accessors come in a different order from the fields, but each reads or writes only the
	 * field of the same name.
	 */
	public String getUserid() {
	    return Userid;
	}

	public void setUserid(String userid) {
	    Userid = userid;
	}

	public String getPhone() {
	    return Phone;
	}

	public void setPhone(String phone) {
	    Phone = phone;
	}

	public String getFlag() {
	    return Flag;
	}

	public void setFlag(String flag) {
	    Flag = flag;
	}

	public String getIsDefault() {
	    return IsDefault;
	}

	public void setIsDefault(String isDefault) {
	    IsDefault = isDefault;
	}

	public String getCityName() {
	    return CityName;
	}

	public void setCityName(String cityName) {
	    CityName = cityName;
	}

	public String getFee() {
	    return Fee;
	}

	public void setFee(String fee) {
	    Fee = fee;
	}

	public String getCity3Name2() {
	    return City3Name2;
	}

	public void setCity3Name2(String city3Name2) {
	    City3Name2 = city3Name2;
	}

	public String getCheckway() {
	    return Checkway;
	}

	public void setCheckway(String checkway) {
	    Checkway = checkway;
	}

	public String getCode() {
	    return Code;
	}

	public void setCode(String code) {
	    Code = code;
	}

	public String getCity2Name() {
	    return City2Name;
	}

	public void setCity2Name(String city2Name) {
	    City2Name = city2Name;
	}

	public String getAddresstype() {
	    return Addresstype;
	}

	public void setAddresstype(String addresstype) {
	    Addresstype = addresstype;
	}

	public String getCity() {
	    return City;
	}

	public void setCity(String city) {
	    City = city;
	}

	public String getName() {
	    return Name;
	}

	public void setName(String name) {
	    Name = name;
	}

	public String getEmail() {
	    return Email;
	}

	public void setEmail(String email) {
	    Email = email;
	}

	public String getCity2() {
	    return City2;
	}

	public void setCity2(String city2) {
	    City2 = city2;
	}

	public String getTypeid() {
	    return Typeid;
	}

	public void setTypeid(String typeid) {
	    Typeid = typeid;
	}

	public String getAutoid() {
	    return Autoid;
	}

	public void setAutoid(String autoid) {
	    Autoid = autoid;
	}

	public String getInshort() {
	    return Inshort;
	}

	public void setInshort(String inshort) {
	    Inshort = inshort;
	}

	public String getAddress() {
	    return Address;
	}

	public void setAddress(String address) {
	    Address = address;
	}

	public String getCity3() {
	    return City3;
	}

	public void setCity3(String city3) {
	    City3 = city3;
	}

	public String getShouji() {
	    return Shouji;
	}

	public void setShouji(String shouji) {
	    Shouji = shouji;
	}

	public String getSex() {
	    return Sex;
	}

	public void setSex(String sex) {
	    Sex = sex;
	}

}
