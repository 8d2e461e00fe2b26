/*
 * One help-centre entry: a question and its answer, readable only.
 */
package com.norbelia.mall.bean;

/**
 * 帮助中心的一条问答
 */
public class HelpInfo {

	private String Question;
	private String Answer;

	public String getQuestion() {
		return Question;
	}

	public String getAnswer() {
		return Answer;
	}
}
