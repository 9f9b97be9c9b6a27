/*
 * Holds a grade's id, name, sort number and volume choice, each as a string.
 */
package com.cylalix.hxx.practice.bean;

/**
 * 年级信息
 */
public class GradesBean {

	private String gradeId;
	private String gradeName;
	/**
	 * sortNum is text, so ordering by it as a string puts "10" before "9" unless it is parsed
	 * first.
	 */
	private String sortNum;
	private String chooseVolume;

	public void setGradeId(String gradeId) {
		this.gradeId = gradeId;
	}

	public void setGradeName(String gradeName) {
		this.gradeName = gradeName;
	}

	public void setSortNum(String sortNum) {
		this.sortNum = sortNum;
	}

	public void setChooseVolume(String chooseVolume) {
		this.chooseVolume = chooseVolume;
	}

}
