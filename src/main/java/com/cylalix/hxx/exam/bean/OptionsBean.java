/*
 * Groups the ChoiceBean list for one question under an int q_id. AnswerBean uses the same id type,
 * so options and answers can be matched by id.
 */
package com.cylalix.hxx.exam.bean;

import java.util.List;

/**
 * The options shown for one objective question, keyed by its q_id.
 */
public class OptionsBean {

	private int q_id;
	private List<ChoiceBean> optionsList;

	public int getQ_id() {
		return q_id;
	}

	public void setQ_id(int q_id) {
		this.q_id = q_id;
	}

	public List<ChoiceBean> getOptionsList() {
		return optionsList;
	}

	public void setOptionsList(List<ChoiceBean> optionsList) {
		this.optionsList = optionsList;
	}

}
