/*
 * One page of courses: the page number, the total page count and that page's CourseBean entries.
 */
package com.cylalix.hxx.find.bean;

import java.util.List;

/**
 * 课程分页列表
 */
public class CourseListBean {

	private int page;
	private int totalPage;
	private List<CourseBean> data;

	public int getPage() {
		return page;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public List<CourseBean> getData() {
		return data;
	}

}
