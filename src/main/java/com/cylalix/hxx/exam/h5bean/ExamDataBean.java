/*
 * Serializable holder for an exam's download URL and question count, both strings; the two
 * constants are the JSON keys ExamInfoManager reads, so renaming them changes what gets parsed.
 */
package com.cylalix.hxx.exam.h5bean;

import java.io.Serializable;

public class ExamDataBean implements Serializable {

	public static final String JEXAM_DOWN_URL = "exam_down_url";
	public static final String JQUESTIONS_COUNT = "questions_count";

	/**
	 * 试卷下载地址
	 */
	private String exam_down_url;

	/**
	 * 试卷题目数量
	 */
	private String questions_count;

	public String getExam_down_url() {
		return exam_down_url;
	}

	public void setExam_down_url(String exam_down_url) {
		this.exam_down_url = exam_down_url;
	}

	public String getQuestions_count() {
		return questions_count;
	}

	public void setQuestions_count(String questions_count) {
		this.questions_count = questions_count;
	}

}
