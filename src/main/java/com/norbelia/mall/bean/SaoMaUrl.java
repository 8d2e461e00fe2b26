/*
 * Two private string fields with no constructor, accessors or other members.
 */
package com.norbelia.mall.bean;

public class SaoMaUrl {

	private String CUrl;
	private String SUrl;

}
