/*
 * A serialisable int id and title pair, built either empty and filled through setters or in one
 * step through the two-argument constructor.
 */
package com.norbelia.mall.bean;

import java.io.Serializable;

public class PushInfo implements Serializable {

	private int InfoID;
	private String InfoTitle;

	public PushInfo(int infoID, String infoTitle) {
		super();
		InfoID = infoID;
		InfoTitle = infoTitle;
	}

	public PushInfo() {
		super();
	}

	public int getInfoID() {
		return InfoID;
	}

	public void setInfoID(int infoID) {
		InfoID = infoID;
	}

	public String getInfoTitle() {
		return InfoTitle;
	}

	public void setInfoTitle(String infoTitle) {
		InfoTitle = infoTitle;
	}

}
