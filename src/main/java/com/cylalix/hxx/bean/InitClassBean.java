/*
 * One grade: id, name and sort number, all strings. HxxLocalDatabase stores these rows and returns
 * them in insertion order.
 */
package com.cylalix.hxx.bean;

import java.io.Serializable;

/**
 * 年级
 */
public class InitClassBean implements Serializable {

	private String gradeId;
	private String gradeName;
	/**
	 * Kept as text, so ordering by it needs parsing first: as strings "10" sorts before "9".
	 */
	private String sortNum;

	public String getGradeId() {
		return gradeId;
	}

	public void setGradeId(String gradeId) {
		this.gradeId = gradeId;
	}

	public String getGradeName() {
		return gradeName;
	}

	public void setGradeName(String gradeName) {
		this.gradeName = gradeName;
	}

	public String getSortNum() {
		return sortNum;
	}

	public void setSortNum(String sortNum) {
		this.sortNum = sortNum;
	}

}
