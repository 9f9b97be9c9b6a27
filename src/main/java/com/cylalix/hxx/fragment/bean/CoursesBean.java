/*
 * Holds one course the user is studying, for the home page. Every field is a string, counts
 * included. CoursesAdapter reads schedule and video_count as lessons learned and total lessons,
 * and purchase_number as the number of learners. course_code and type are only ever written here.
 */
package com.cylalix.hxx.fragment.bean;

/**
 * 首页在学课程
 */
public class CoursesBean {

	private String course_code;
	private String course_id;
	private String course_name;
	private String schedule;
	private String type;
	private String video_count;
	private String purchase_number;

	public void setCourse_code(String course_code) {
		this.course_code = course_code;
	}

	public String getCourse_id() {
		return course_id;
	}

	public void setCourse_id(String course_id) {
		this.course_id = course_id;
	}

	public String getCourse_name() {
		return course_name;
	}

	public void setCourse_name(String course_name) {
		this.course_name = course_name;
	}

	public String getSchedule() {
		return schedule;
	}

	public void setSchedule(String schedule) {
		this.schedule = schedule;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getVideo_count() {
		return video_count;
	}

	public void setVideo_count(String video_count) {
		this.video_count = video_count;
	}

	public String getPurchase_number() {
		return purchase_number;
	}

	public void setPurchase_number(String purchase_number) {
		this.purchase_number = purchase_number;
	}

}
