/*
 * Seller record read by Gson, with two helpers that split a distance in metres into a number and a
 * unit.
 */
package com.norbelia.mall.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TTSeller {
	
	@SerializedName("supplierId")
	public String id;
	
	@SerializedName("companyName") 
	public String name;
	
	public String description;
	public String details;
	public String address;
	@SerializedName("contactName")
	public String contact;
	public String distance;
	
	public String phone;
	public String imagePath;
	
	@SerializedName("imagePaths")
	public List<TTImage> images;
	
	public List<TTProductLite> products;
	public String modelName;
	
	
	/**
	 * Below 1000 returns the raw value, e.g. "800" gives "800.0"; otherwise whole kilometres,
	 * truncated, so "1500" gives "1". getUnit uses the same threshold, so the two agree.
	 */
	public String getDistanceKM() {
		double ds = Double.parseDouble(distance);
		if (ds < 1000) {
			return String.valueOf(ds);
		} else {
			return String.valueOf((int) (ds / 1000));
		}
	}
	
	public String getUnit() {
		double ds = Double.parseDouble(distance);
		if (ds < 1000) {
			return "米";
		} else {
			return "千米";
		}
	}
}
