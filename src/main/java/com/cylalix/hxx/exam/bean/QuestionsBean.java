/*
 * Wraps a list of QuestionItemBean entries as one Serializable object. The list is stored and
 * returned as given and is null until setQuestions is called.
 */
package com.cylalix.hxx.exam.bean;

import java.io.Serializable;
import java.util.List;

public class QuestionsBean implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private List<QuestionItemBean> questions;

	public List<QuestionItemBean> getQuestions() {
		return questions;
	}
	public void setQuestions(List<QuestionItemBean> questions) {
		this.questions = questions;
	}
	
	

}
