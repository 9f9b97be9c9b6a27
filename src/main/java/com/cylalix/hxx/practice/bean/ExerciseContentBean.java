/*
 * Holds one option of a question: its id, option text, the id of its question, and a status
 * string.
 */
package com.cylalix.hxx.practice.bean;

import java.io.Serializable;

/**
 * 试题选项
 */
public class ExerciseContentBean implements Serializable {

	private String id;
	private String opt;
	private String questionId;
	/**
	 * status is a free string; nothing here checks its value.
	 */
	private String status;

	public void setId(String id) {
		this.id = id;
	}

	public void setOpt(String opt) {
		this.opt = opt;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
