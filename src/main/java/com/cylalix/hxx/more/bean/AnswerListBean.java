/*
 * Groups question answers under a group id and name, with a question count and total score carried
 * as text beside the nested QuestionAnswerListBean list. The count is stored, not derived, so
 * nothing keeps questions_count equal to questionAnswerList.size().
 */
package com.cylalix.hxx.more.bean;

import java.io.Serializable;
import java.util.List;

public class AnswerListBean implements Serializable {

	public String group_name;
	public String questions_count;
	public String total_score;
	public String group_id;
	/**
	 * Stored and returned by reference. It is null until set, so callers must guard before
	 * iterating.
	 */
	public List<QuestionAnswerListBean> questionAnswerList;

	public AnswerListBean() {
	}

	public String getGroup_name() {
		return group_name;
	}

	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}

	public String getQuestions_count() {
		return questions_count;
	}

	public void setQuestions_count(String questions_count) {
		this.questions_count = questions_count;
	}

	public String getTotal_score() {
		return total_score;
	}

	public void setTotal_score(String total_score) {
		this.total_score = total_score;
	}

	public String getGroup_id() {
		return group_id;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	public List<QuestionAnswerListBean> getQuestionAnswerList() {
		return questionAnswerList;
	}

	public void setQuestionAnswerList(
			List<QuestionAnswerListBean> questionAnswerList) {
		this.questionAnswerList = questionAnswerList;
	}
	
}
