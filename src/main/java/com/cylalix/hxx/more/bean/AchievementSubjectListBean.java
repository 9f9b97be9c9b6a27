/*
 * Describes one paper within a package: its id, subject, score, sort key, a marking status and a
 * URL, all as Strings. It is the innermost level, under AchievementListBean.userExamPaperList.
 */
package com.cylalix.hxx.more.bean;

import java.io.Serializable;

public class AchievementSubjectListBean implements Serializable {

	public String ep_id;
	public String score;
	public String sort;
	public String ep_subject_id;
	/**
	 * Kept as raw text; the values it may take are not checked here.
	 */
	public String marking_status;
	public String ep_subject_name;
	/**
	 * Private, unlike the rest, so it is reachable only through getEp_url and setEp_url.
	 */
	private String ep_url;
	public AchievementSubjectListBean() {
	}
	public String getEp_id() {
		return ep_id;
	}
	public void setEp_id(String ep_id) {
		this.ep_id = ep_id;
	}
	public String getScore() {
		return score;
	}
	public void setScore(String score) {
		this.score = score;
	}
	public String getMarking_status() {
		return marking_status;
	}
	public void setMarking_status(String marking_status) {
		this.marking_status = marking_status;
	}
	public String getEp_subject_name() {
		return ep_subject_name;
	}
	public void setEp_subject_name(String ep_subject_name) {
		this.ep_subject_name = ep_subject_name;
	}
	public String getSort() {
		return sort;
	}
	public void setSort(String sort) {
		this.sort = sort;
	}
	public String getEp_subject_id() {
		return ep_subject_id;
	}
	public void setEp_subject_id(String ep_subject_id) {
		this.ep_subject_id = ep_subject_id;
	}
	public String getEp_url() {
		return ep_url;
	}
	public void setEp_url(String ep_url) {
		this.ep_url = ep_url;
	}
	
	
}
