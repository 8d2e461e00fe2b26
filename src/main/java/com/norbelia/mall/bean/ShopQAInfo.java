/*
 * A total count plus question-and-answer entries (question, user ID, answer, answer date); with no
 * setters, only reflective mapping fills them, and unfilled fields stay null or 0.
 */
package com.norbelia.mall.bean;

import java.util.List;

/**
 * 商品咨询列表
 */
public class ShopQAInfo {

	private int SumCount;
	private List<ShopQA> Advice;

	public int getSumCount() {
		return SumCount;
	}

	public List<ShopQA> getAdvice() {
		return Advice;
	}

	/** 一条咨询及回复 */
	public static class ShopQA {
		private String Qucontent;
		private String UserID;
		private String Ancontent;
		private String Andate;

		public String getQucontent() {
			return Qucontent;
		}

		public String getUserID() {
			return UserID;
		}

		public String getAncontent() {
			return Ancontent;
		}

		public String getAndate() {
			return Andate;
		}
	}
}
