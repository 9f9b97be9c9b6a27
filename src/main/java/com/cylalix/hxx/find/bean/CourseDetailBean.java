/*
 * Holds the course-detail reply for one course: the course itself, a two-level directory tree of
 * CourseDetailParentBean entries that each hold CourseDetailChildBean leaves, the collect and
 * purchase flags, and the id and name of the item last studied. It is a plain mutable holder; each
 * getter returns the stored reference and each setter replaces it without checks.
 */
package com.cylalix.hxx.find.bean;

import java.util.List;

public class CourseDetailBean {

	/**
	 * 课程信息
	 */
	private CourseBean course;
	/**
	 * 左边课程目录信息
	 */
	private List<CourseDetailParentBean> data;
	/**
	 * 是否已收藏
	 */
	private String collect;
	/**
	 * 是否已购买
	 */
	private String purchase;
	/**
	 * 上次学习名称
	 */
	private String lastCourseName;
	
	/**
	 * 上次学习id
	 */
	private String lastCourseId;

	public CourseBean getCourse() {
		return course;
	}

	public void setCourse(CourseBean course) {
		this.course = course;
	}

	/**
	 * Returns the stored list itself, so a caller that edits it edits this bean; the value stays
	 * null until setData runs.
	 */
	public List<CourseDetailParentBean> getData() {
		return data;
	}

	public void setData(List<CourseDetailParentBean> data) {
		this.data = data;
	}

	public String getCollect() {
		return collect;
	}

	public void setCollect(String collect) {
		this.collect = collect;
	}

	public String getPurchase() {
		return purchase;
	}

	public void setPurchase(String purchase) {
		this.purchase = purchase;
	}

	public String getLastCourseName() {
		return lastCourseName;
	}

	public void setLastCourseName(String lastCourseName) {
		this.lastCourseName = lastCourseName;
	}

	public String getLastCourseId() {
		return lastCourseId;
	}

	public void setLastCourseId(String lastCourseId) {
		this.lastCourseId = lastCourseId;
	}
	
}
