/*
 * Holds one paper's figures inside NameTicketDetailsBean.paperList: title, subject, exam count,
 * average and maximum score, timing, status, the student's score and two beat values. Every field
 * is a public String with a matching getter and setter, and no field is derived from another.
 */
package com.cylalix.hxx.more.bean;

import java.io.Serializable;

public class NameTicketDetailsListBean implements Serializable {

	public String ep_id;
	public String ep_title;
	public String ep_subject_name;
	public String ep_exam_count;
	public String avg_score;
	public String max_score;
	/**
	 * Kept verbatim; no unit or format is enforced here.
	 */
	public String ep_timing;
	/**
	 * Status is free text; this class defines no allowed values.
	 */
	public String exam_status;
	/**
	 * Null when unset, so display or parsing code must handle a missing score as well as a
	 * non-numeric one.
	 */
	public String student_score;
	public String beatNum;
	public String schoolBeatNum;

	/**
	 * Empty body; all eleven fields start null.
	 */
	public NameTicketDetailsListBean() {
	}

	public String getEp_id() {
		return ep_id;
	}

	public void setEp_id(String ep_id) {
		this.ep_id = ep_id;
	}

	public String getEp_title() {
		return ep_title;
	}

	public void setEp_title(String ep_title) {
		this.ep_title = ep_title;
	}

	public String getEp_subject_name() {
		return ep_subject_name;
	}

	public void setEp_subject_name(String ep_subject_name) {
		this.ep_subject_name = ep_subject_name;
	}

	public String getEp_exam_count() {
		return ep_exam_count;
	}

	public void setEp_exam_count(String ep_exam_count) {
		this.ep_exam_count = ep_exam_count;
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

	public String getEp_timing() {
		return ep_timing;
	}

	public void setEp_timing(String ep_timing) {
		this.ep_timing = ep_timing;
	}

	public String getExam_status() {
		return exam_status;
	}

	public void setExam_status(String exam_status) {
		this.exam_status = exam_status;
	}

	public String getStudent_score() {
		return student_score;
	}

	public void setStudent_score(String student_score) {
		this.student_score = student_score;
	}

	public String getBeatNum() {
		return beatNum;
	}

	public void setBeatNum(String beatNum) {
		this.beatNum = beatNum;
	}

	public String getSchoolBeatNum() {
		return schoolBeatNum;
	}

	public void setSchoolBeatNum(String schoolBeatNum) {
		this.schoolBeatNum = schoolBeatNum;
	}

	
}
