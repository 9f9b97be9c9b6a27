/*
 * One course: ids, name, image path, video and purchase counts, useful life, students,
 * description, price, finish flag and schedule, all strings. It is Serializable so a course can be
 * passed whole between screens, and it is the element type of CourseListBean pages.
 */
package com.cylalix.hxx.find.bean;

import java.io.Serializable;

/**
 * 课程
 */
public class CourseBean implements Serializable {

	private String course_id;
	private String course_code;
	private String course_name;
	private String img_path;
	/**
	 * Counts are text, so they need parsing before comparison: as strings "12" sorts below "9".
	 */
	private String video_count;
	private String purchase_number;
	private String useful_life;
	private String students;
	private String description;
	/**
	 * Price as text. Arithmetic needs parsing first, and "9.90" and "9.9" differ as strings though
	 * they are equal amounts.
	 */
	private String sell_price;
	/**
	 * Finish flag kept as text; getIs_finish returns it unparsed.
	 */
	private String is_finish;
	private String schedule;

	public String getCourse_id() {
		return course_id;
	}

	public void setCourse_id(String course_id) {
		this.course_id = course_id;
	}

	public String getCourse_code() {
		return course_code;
	}

	public void setCourse_code(String course_code) {
		this.course_code = course_code;
	}

	public String getCourse_name() {
		return course_name;
	}

	public void setCourse_name(String course_name) {
		this.course_name = course_name;
	}

	public String getImg_path() {
		return img_path;
	}

	public void setImg_path(String img_path) {
		this.img_path = img_path;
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

	public String getUseful_life() {
		return useful_life;
	}

	public String getStudents() {
		return students;
	}

	public String getDescription() {
		return description;
	}

	public String getSell_price() {
		return sell_price;
	}

	public void setSell_price(String sell_price) {
		this.sell_price = sell_price;
	}

	public String getIs_finish() {
		return is_finish;
	}

	public String getSchedule() {
		return schedule;
	}

}
