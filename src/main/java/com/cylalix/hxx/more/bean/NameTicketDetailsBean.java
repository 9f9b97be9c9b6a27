/*
 * Carries the detail of one package: its identity and school, creation date, a scoring summary
 * (total, average, maximum and the student's own score), counts and two beat values. It also holds
 * a list of NameTicketDetailsListBean with the per-paper figures. Package-level and per-paper
 * scores sit side by side as independent Strings, and nothing here computes one from the other. So
 * avg_score and max_score at this level need not match any aggregate of paperList.
 */
package com.cylalix.hxx.more.bean;

import java.io.Serializable;
import java.util.List;

public class NameTicketDetailsBean implements Serializable {

	public String package_id;
	public String school_name;
	/**
	 * Scores and counts in this block are text. Comparing them as strings misorders values, since
	 * "95" is greater than "100" lexically, so parse before comparing.
	 */
	public String total_score;
	public String create_date;
	public String hot_level;
	public String introduction;
	public String exam_count;
	public String avg_score;
	public String max_score;
	/**
	 * These two beat values have paper-level counterparts in NameTicketDetailsListBean.beatNum and
	 * schoolBeatNum.
	 */
	public String packBeatNum;
	public String packSchoolBeatNum;
	public String student_score;
	public String package_name;
	/**
	 * The list reference passes straight through getPaperList and setPaperList without copying.
	 */
	public List<NameTicketDetailsListBean> paperList;
	
	
	/**
	 * Empty body; every field starts null.
	 */
	public NameTicketDetailsBean() {
		
	}


	public String getPackage_id() {
		return package_id;
	}


	public void setPackage_id(String package_id) {
		this.package_id = package_id;
	}


	public String getSchool_name() {
		return school_name;
	}


	public void setSchool_name(String school_name) {
		this.school_name = school_name;
	}


	public String getTotal_score() {
		return total_score;
	}


	public void setTotal_score(String total_score) {
		this.total_score = total_score;
	}


	public String getCreate_date() {
		return create_date;
	}


	public void setCreate_date(String create_date) {
		this.create_date = create_date;
	}


	public String getHot_level() {
		return hot_level;
	}


	public void setHot_level(String hot_level) {
		this.hot_level = hot_level;
	}


	public String getIntroduction() {
		return introduction;
	}


	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}


	public String getExam_count() {
		return exam_count;
	}


	public void setExam_count(String exam_count) {
		this.exam_count = exam_count;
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



	public List<NameTicketDetailsListBean> getPaperList() {
		return paperList;
	}


	public void setPaperList(List<NameTicketDetailsListBean> paperList) {
		this.paperList = paperList;
	}


	public String getPackBeatNum() {
		return packBeatNum;
	}


	public void setPackBeatNum(String packBeatNum) {
		this.packBeatNum = packBeatNum;
	}


	public String getPackSchoolBeatNum() {
		return packSchoolBeatNum;
	}


	public void setPackSchoolBeatNum(String packSchoolBeatNum) {
		this.packSchoolBeatNum = packSchoolBeatNum;
	}


	public String getStudent_score() {
		return student_score;
	}


	public void setStudent_score(String student_score) {
		this.student_score = student_score;
	}


	public String getPackage_name() {
		return package_name;
	}


	public void setPackage_name(String package_name) {
		this.package_name = package_name;
	}


	
	
}
