/*
 * Describes one paper package in RecommendedVolumeBean.paperPackage with a wide, flat set of
 * public String fields. These cover identity and school; year, grade and exam type as id and name
 * pairs; city; scores and counts; several status and date fields; and a subject string. No field
 * is derived from another, so each id and name pair stays consistent only if whoever sets it sets
 * both halves together. Because every value is text, the reader must parse numeric fields and
 * format date fields.
 */
package com.cylalix.hxx.more.bean;

import java.io.Serializable;

public class RecommendedVolumeListBean implements Serializable {

	public String exam_count;
	/**
	 * Year, grade and exam type each come as an id plus a display name (ep_years_name,
	 * ep_grade_name, ep_exam_type_name). Changing one half without the other leaves them out of
	 * step.
	 */
	public String ep_years_id;
	public String hot_level;
	public String school_name;
	public String ep_exam_type_name;
	public String ep_grade_id;
	/**
	 * Total, average and maximum score are independent strings. For example, avg_score "85.5" and
	 * max_score "100" are not checked against total_score or against each other.
	 */
	public String total_score;
	public String package_name;
	/**
	 * The three impScore fields (time, user id and status) are separate values; setting one does
	 * not touch the others.
	 */
	public String impScore_time;
	public String school_id;
	public String impScore_userId;
	public String city;
	public String ep_grade_name;
	/**
	 * Both create_date and update_date are unparsed text, so ordering by them is correct only if
	 * their format sorts lexically.
	 */
	public String create_date;
	public String ep_exam_type_id;
	/**
	 * A single string; this class does not split or validate it.
	 */
	public String subject_str;
	public String impScore_status;
	public String update_date;
	/**
	 * Status is held as text, with no allowed set defined here.
	 */
	public String push_status;
	public String package_id;
	public String introduction;
	public String ep_years_name;
	public String avg_score;
	public String max_score;
	/**
	 * Empty body; all 24 fields start null.
	 */
	public RecommendedVolumeListBean() {

	}
	public String getExam_count() {
		return exam_count;
	}
	public void setExam_count(String exam_count) {
		this.exam_count = exam_count;
	}
	public String getEp_years_id() {
		return ep_years_id;
	}
	public void setEp_years_id(String ep_years_id) {
		this.ep_years_id = ep_years_id;
	}
	public String getHot_level() {
		return hot_level;
	}
	public void setHot_level(String hot_level) {
		this.hot_level = hot_level;
	}
	public String getSchool_name() {
		return school_name;
	}
	public void setSchool_name(String school_name) {
		this.school_name = school_name;
	}
	public String getEp_exam_type_name() {
		return ep_exam_type_name;
	}
	public void setEp_exam_type_name(String ep_exam_type_name) {
		this.ep_exam_type_name = ep_exam_type_name;
	}
	public String getEp_grade_id() {
		return ep_grade_id;
	}
	public void setEp_grade_id(String ep_grade_id) {
		this.ep_grade_id = ep_grade_id;
	}
	public String getTotal_score() {
		return total_score;
	}
	public void setTotal_score(String total_score) {
		this.total_score = total_score;
	}
	public String getPackage_name() {
		return package_name;
	}
	public void setPackage_name(String package_name) {
		this.package_name = package_name;
	}
	public String getImpScore_time() {
		return impScore_time;
	}
	public void setImpScore_time(String impScore_time) {
		this.impScore_time = impScore_time;
	}
	public String getSchool_id() {
		return school_id;
	}
	public void setSchool_id(String school_id) {
		this.school_id = school_id;
	}
	public String getImpScore_userId() {
		return impScore_userId;
	}
	public void setImpScore_userId(String impScore_userId) {
		this.impScore_userId = impScore_userId;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getEp_grade_name() {
		return ep_grade_name;
	}
	public void setEp_grade_name(String ep_grade_name) {
		this.ep_grade_name = ep_grade_name;
	}
	public String getCreate_date() {
		return create_date;
	}
	public void setCreate_date(String create_date) {
		this.create_date = create_date;
	}
	public String getEp_exam_type_id() {
		return ep_exam_type_id;
	}
	public void setEp_exam_type_id(String ep_exam_type_id) {
		this.ep_exam_type_id = ep_exam_type_id;
	}
	public String getSubject_str() {
		return subject_str;
	}
	public void setSubject_str(String subject_str) {
		this.subject_str = subject_str;
	}
	public String getImpScore_status() {
		return impScore_status;
	}
	public void setImpScore_status(String impScore_status) {
		this.impScore_status = impScore_status;
	}
	public String getUpdate_date() {
		return update_date;
	}
	public void setUpdate_date(String update_date) {
		this.update_date = update_date;
	}
	public String getPush_status() {
		return push_status;
	}
	public void setPush_status(String push_status) {
		this.push_status = push_status;
	}
	public String getPackage_id() {
		return package_id;
	}
	public void setPackage_id(String package_id) {
		this.package_id = package_id;
	}
	public String getIntroduction() {
		return introduction;
	}
	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}
	public String getEp_years_name() {
		return ep_years_name;
	}
	public void setEp_years_name(String ep_years_name) {
		this.ep_years_name = ep_years_name;
	}
	public String getAvg_score() {
		return avg_score;
	}
	public void setAvg_score(String avg_score) {
		this.avg_score = avg_score;
	}
	public String getMax_score() {
		return max_score;
	}
	public void setMax_score(String max_score) {
		this.max_score = max_score;
	}
}
