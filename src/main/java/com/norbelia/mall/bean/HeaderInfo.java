/*
 * Status header of a response, with a code and a message. The setters let code fill one in by
 * hand.
 */
package com.norbelia.mall.bean;

/**
 * 响应头："Header":{"Code":0,"Message":"..."}；Code 为 0 表示成功
 */
public class HeaderInfo {

	private int Code;
	private String Message;

	public int getCode() {
		return Code;
	}

	public void setCode(int code) {
		Code = code;
	}

	public String getMessage() {
		return Message;
	}

	public void setMessage(String message) {
		Message = message;
	}
}
