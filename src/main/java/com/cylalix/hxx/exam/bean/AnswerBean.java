/*
 * Pairs an int question id with the answer string. The id is an int, unlike the string ids used by
 * most beans in this app.
 */
package com.cylalix.hxx.exam.bean;

/**
 * One objective answer: the question id and the letters chosen; sent in the answerList of pause and submit.
 */
public class AnswerBean {

	private int q_id;
	private String answer;

	public int getQ_id() {
		return q_id;
	}

	public void setQ_id(int q_id) {
		this.q_id = q_id;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

}
