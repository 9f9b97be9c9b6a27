/*
 * Carries one school's detail record: its name and comment text, a package id and a state string,
 * two integer counts, and the list of package rows of type RecommendedSchoolsDetailsListBean.
 * Every field goes in and out through plain accessors with no checks, so values are kept exactly
 * as given.
 */
package com.cylalix.hxx.more.bean;

import java.util.List;

/**
 * A school's paper-package page: school, counts, subscribe state and its packages.
 */
public class RecommendedSchoolsDetailsBean {

	private String schoolId;
	private String schoolName;
	private String schoolComment;
	private String package_id;
	/**
	 * state is a free string, and no allowed values are checked here.
	 */
	private String state;
	/**
	 * Both counts are ints, so they read 0 when never set, unlike the package rows' exam_count,
	 * which is a string and reads null.
	 */
	private int packages_count;
	private int exam_count;
	/**
	 * Null until setExamPaperList is called; the getter returns that same list, so changes made
	 * through it show here.
	 */
	private List<RecommendedSchoolsDetailsListBean> examPaperList;

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getSchoolComment() {
		return schoolComment;
	}

	public void setSchoolComment(String schoolComment) {
		this.schoolComment = schoolComment;
	}

	public String getPackage_id() {
		return package_id;
	}

	public void setPackage_id(String package_id) {
		this.package_id = package_id;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public int getPackages_count() {
		return packages_count;
	}

	public void setPackages_count(int packages_count) {
		this.packages_count = packages_count;
	}

	public int getExam_count() {
		return exam_count;
	}

	public void setExam_count(int exam_count) {
		this.exam_count = exam_count;
	}

	public List<RecommendedSchoolsDetailsListBean> getExamPaperList() {
		return examPaperList;
	}

	public void setExamPaperList(List<RecommendedSchoolsDetailsListBean> examPaperList) {
		this.examPaperList = examPaperList;
	}

}
