/*
 * Describes one school entry in RecommendedSchoolsBean.schoolList: id, name, a package id, exam
 * and package counts, an update time and a state. All are public Strings with matching accessors.
 */
package com.cylalix.hxx.more.bean;

import java.io.Serializable;

public class RecommendedSchoolsListBean implements Serializable {

	public String school_id;
	public String school_name;
	public String package_id;
	public String exam_count;
	/**
	 * The time is plain text; no parsing or time zone handling happens here.
	 */
	public String update_time;
	/**
	 * Counts arrive as text, so parse them with care: null or an empty string makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	public String packages_count;
	public String state;
	/**
	 * Empty body; every field starts null.
	 */
	public RecommendedSchoolsListBean() {

	}

	public String getSchool_id() {
		return school_id;
	}

	public void setSchool_id(String school_id) {
		this.school_id = school_id;
	}

	public String getSchool_name() {
		return school_name;
	}

	public void setSchool_name(String school_name) {
		this.school_name = school_name;
	}

	public String getPackage_id() {
		return package_id;
	}

	public void setPackage_id(String package_id) {
		this.package_id = package_id;
	}

	public String getExam_count() {
		return exam_count;
	}

	public void setExam_count(String exam_count) {
		this.exam_count = exam_count;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	public String getPackages_count() {
		return packages_count;
	}

	public void setPackages_count(String packages_count) {
		this.packages_count = packages_count;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
	
	
}
