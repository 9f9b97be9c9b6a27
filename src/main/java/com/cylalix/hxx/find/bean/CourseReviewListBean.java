/*
 * One page of course reviews: the page number, total pages, total record count and the
 * CourseReviewBean entries on that page.
 */
package com.cylalix.hxx.find.bean;

import java.util.List;

/**
 * 课程评论分页列表
 */
public class CourseReviewListBean {

	private int page;
	private int totalPage;
	private int totalRecord;
	private List<CourseReviewBean> data;

	public int getPage() {
		return page;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public int getTotalRecord() {
		return totalRecord;
	}

	public List<CourseReviewBean> getData() {
		return data;
	}

}
