/*
 * Holds a name and a score, both strings, so a score keeps whatever text it was set with.
 */
package com.cylalix.hxx.reporting.bean;

/**
 * 报告详情中的一行: 名称(科目或项目)和分数
 */
public class MessageSubjectBean {

	private String subjectName;
	private String score;

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

}
