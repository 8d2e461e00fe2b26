/*
 * Holds a total count with rules in two forms, one String and one List<String>. Each has its own
 * setter, so nothing keeps them in step.
 */
package com.norbelia.mall.bean;

import java.util.List;

public class YYYRuleInfo {
	public int getSumCount() {
		return sumCount;
	}

	public void setSumCount(int sumCount) {
		this.sumCount = sumCount;
	}

	public String getRuleList() {
		return ruleList;
	}

	public void setRuleList(String ruleList) {
		this.ruleList = ruleList;
	}

	public List<String> getRuleList02() {
		return ruleList02;
	}

	public void setRuleList02(List<String> ruleList02) {
		this.ruleList02 = ruleList02;
	}

	private int sumCount;
	private String ruleList;
	private List<String> ruleList02;

}
