/*
 * Wraps one boolean flag, false until set, behind an is-getter and a setter.
 */
package com.norbelia.mall.bean;

public class MianMo {
	
	/**
	 * 获取面膜
	 * */
	private boolean getMianMo;

	public boolean isGetMianMo() {
		return getMianMo;
	}

	public void setGetMianMo(boolean getMianMo) {
		this.getMianMo = getMianMo;
	}
	
}
