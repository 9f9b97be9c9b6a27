/*
 * Holds one page of VideoStudyBean play records from the exam package, with current page, page
 * size, total pages and total results as ints.
 */
package com.cylalix.hxx.practice.bean;

import com.cylalix.hxx.exam.bean.VideoStudyBean;

import java.util.List;

/**
 * 视频播放记录分页
 */
public class VideoStudyListBean {

	/**
	 * Ints default to 0, so a page that was never filled reports page 0 of 0.
	 */
	private int currentPage;
	private int showCount;
	private int totalPage;
	private int totalResult;
	/**
	 * Keeps the m prefix, so its accessors are getmVideoStudyList and setmVideoStudyList. Null
	 * until set; the setter stores the given list itself.
	 */
	private List<VideoStudyBean> mVideoStudyList;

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

	public void setTotalResult(int totalResult) {
		this.totalResult = totalResult;
	}

	public List<VideoStudyBean> getmVideoStudyList() {
		return mVideoStudyList;
	}

	public void setmVideoStudyList(List<VideoStudyBean> mVideoStudyList) {
		this.mVideoStudyList = mVideoStudyList;
	}
}
