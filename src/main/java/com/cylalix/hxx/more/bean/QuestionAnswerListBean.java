/*
 * Records one question's id, sort key, given answer, a correctness flag and a type. It is the
 * element type of AnswerListBean.questionAnswerList.
 */
package com.cylalix.hxx.more.bean;

import java.io.Serializable;

public class QuestionAnswerListBean implements Serializable {

	public String q_id;
	public String sort;
	public String q_answer;
	/**
	 * A String rather than a boolean, so callers must compare its text.
	 */
	public String is_true;
	/**
	 * Private, so only getQ_type and setQ_type reach it.
	 */
	private String q_type;
	public QuestionAnswerListBean() {
	}
	public String getQ_id() {
		return q_id;
	}
	public void setQ_id(String q_id) {
		this.q_id = q_id;
	}
	public String getSort() {
		return sort;
	}
	public void setSort(String sort) {
		this.sort = sort;
	}
	public String getQ_answer() {
		return q_answer;
	}
	public void setQ_answer(String q_answer) {
		this.q_answer = q_answer;
	}
	public String getIs_true() {
		return is_true;
	}
	public void setIs_true(String is_true) {
		this.is_true = is_true;
	}
	public String getQ_type() {
		return q_type;
	}
	public void setQ_type(String q_type) {
		this.q_type = q_type;
	}
	
	
}
