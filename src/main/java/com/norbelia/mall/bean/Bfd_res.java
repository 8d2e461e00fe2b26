/*
 * One recommended item: its id, image address, name and price. There are getters only, so nothing
 * in this class sets them.
 */
package com.norbelia.mall.bean;

/**
 * 百分点推荐结果的一项
 */
public class Bfd_res {

	private String iid;
	private String img;
	private String name;
	private double price;

	public String getIid() {
		return iid;
	}

	public String getImg() {
		return img;
	}

	public String getName() {
		return name;
	}

	public double getPrice() {
		return price;
	}
}
