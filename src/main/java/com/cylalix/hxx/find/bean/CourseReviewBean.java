/*
 * One course review with name, time, content and icon. It has getters but no setters, so its
 * values can only be read through this class.
 */
package com.cylalix.hxx.find.bean;

/**
 * 课程评论
 */
public class CourseReviewBean {

	private String name;
	private String review_time;
	private String review_content;
	private String usericon;

	public String getName() {
		return name;
	}

	public String getReview_time() {
		return review_time;
	}

	public String getReview_content() {
		return review_content;
	}

	public String getUsericon() {
		return usericon;
	}

}
