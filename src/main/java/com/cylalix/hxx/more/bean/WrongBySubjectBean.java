/*
 * Holds WrongBySubjectInfoBean entries together with the current page, page size, total page and
 * total result counts.
 */
package com.cylalix.hxx.more.bean;

import java.util.List;

/**
 * One page of wrong questions with its paging values.
 */
public class WrongBySubjectBean {

	/**
	 * Paging fields are plain ints that default to 0 until they are set.
	 */
	private int currentPage;
	private int showCount;
	private int totalPage;
	private int totalResult;
	/**
	 * setData stores the given list itself without copying it, and the field stays null until
	 * then.
	 */
	private List<WrongBySubjectInfoBean> data;

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public void setShowCount(int showCount) {
		this.showCount = showCount;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public int getTotalResult() {
		return totalResult;
	}

	public void setTotalResult(int totalResult) {
		this.totalResult = totalResult;
	}

	public List<WrongBySubjectInfoBean> getData() {
		return data;
	}

	public void setData(List<WrongBySubjectInfoBean> data) {
		this.data = data;
	}

}
