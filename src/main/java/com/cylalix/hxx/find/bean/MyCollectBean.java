/*
 * Holds one page of the user's collection list: page number, page size, page and record totals,
 * and the CourseBean items. pageSize and totalRecord can only be set, while page, totalPage and
 * data can also be read back.
 */
package com.cylalix.hxx.find.bean;

import java.util.List;

/**
 * 我的收藏分页列表
 */
public class MyCollectBean {

	private int page;
	private int pageSize;
	private int totalPage;
	private int totalRecord;
	private List<CourseBean> data;

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public void setTotalRecord(int totalRecord) {
		this.totalRecord = totalRecord;
	}

	public List<CourseBean> getData() {
		return data;
	}

	public void setData(List<CourseBean> data) {
		this.data = data;
	}

}
