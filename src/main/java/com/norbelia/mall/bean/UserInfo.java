/*
 * Carries account details between screens; being Serializable it can travel in an Intent or
 * Bundle, and serialVersionUID pins the stream format across builds.
 */
package com.norbelia.mall.bean;

import java.io.Serializable;

/**
 * 用户信息：注册时在页面间传递账号密码，登录后传递 id 和 token；getUserinfo 返回 IsBindMobile
 */
public class UserInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String pwd;
	private String pwd2;
	private String mobile;
	private String id;
	private String token;
	/**
	 * The constructor never sets IsBindMobile, so it stays 0 unless reflective mapping fills it
	 * from a response.
	 */
	private int IsBindMobile;

	public UserInfo(String name, String pwd, String pwd2, String mobile,
			String id, String token) {
		this.name = name;
		this.pwd = pwd;
		this.pwd2 = pwd2;
		this.mobile = mobile;
		this.id = id;
		this.token = token;
	}

	public String getName() {
		return name;
	}

	public String getPwd() {
		return pwd;
	}

	public String getId() {
		return id;
	}

	public String getToken() {
		return token;
	}

	public int getIsBindMobile() {
		return IsBindMobile;
	}
}
