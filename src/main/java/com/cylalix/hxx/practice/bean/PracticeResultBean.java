/*
 * Keeps one question's id, the given answer, its index and the right-or-wrong mark as strings. It
 * is Serializable, so the record can be written whole.
 */
package com.cylalix.hxx.practice.bean;

import java.io.Serializable;

/**
 * 练习中一道题的作答与判题结果
 */
public class PracticeResultBean implements Serializable {

	private String quesId;
	private String answer;
	private String index;
	/**
	 * A string, not a boolean, so callers compare its text, and null means it was never set.
	 */
	private String isRight;

	public String getQuesId() {
		return quesId;
	}

	public void setQuesId(String quesId) {
		this.quesId = quesId;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	public String getIsRight() {
		return isRight;
	}

	public void setIsRight(String isRight) {
		this.isRight = isRight;
	}

}
