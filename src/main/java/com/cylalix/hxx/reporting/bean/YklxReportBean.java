/*
 * Report with two beat values, an exam score and per-subject entries; YklxReportManager fills it
 * through the setters.
 */
package com.cylalix.hxx.reporting.bean;

import java.util.List;

public class YklxReportBean {
	private String beat_class;
	private String beat_grade;

	private String examScore;

	/**
	 * When YklxReportManager builds this bean, the list is never null; it is only empty when the
	 * response has no subject entries.
	 */
	private List<MessageSubjectBean> subjectBeanList;

	public String getBeat_class() {
		return beat_class;
	}

	public void setBeat_class(String beat_class) {
		this.beat_class = beat_class;
	}

	public String getBeat_grade() {
		return beat_grade;
	}

	public void setBeat_grade(String beat_grade) {
		this.beat_grade = beat_grade;
	}

	public List<MessageSubjectBean> getSubjectBeanList() {
		return subjectBeanList;
	}

	public void setSubjectBeanList(List<MessageSubjectBean> subjectBeanList) {
		this.subjectBeanList = subjectBeanList;
	}

	public String getExamScore() {
		return examScore;
	}

	public void setExamScore(String examScore) {
		this.examScore = examScore;
	}

}
