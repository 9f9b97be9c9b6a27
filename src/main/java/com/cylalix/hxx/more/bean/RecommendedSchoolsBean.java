/*
 * Wraps one page of schools: the total, page size, current page and total page counters as
 * Strings, plus the RecommendedSchoolsListBean list for that page. The counters are stored as
 * given, so nothing checks that currentPage lies within totalPage or that the list length fits
 * showCount.
 */
package com.cylalix.hxx.more.bean;

import java.io.Serializable;
import java.util.List;

public class RecommendedSchoolsBean implements Serializable {

	public String totalResult;
	public String showCount;
	public String currentPage;
	public String totalPage;
	/**
	 * Reference kept as given; null until set.
	 */
	public List<RecommendedSchoolsListBean> schoolList;
	public RecommendedSchoolsBean() {
	}
	public String getTotalResult() {
		return totalResult;
	}
	public void setTotalResult(String totalResult) {
		this.totalResult = totalResult;
	}
	public String getShowCount() {
		return showCount;
	}
	public void setShowCount(String showCount) {
		this.showCount = showCount;
	}
	public String getCurrentPage() {
		return currentPage;
	}
	public void setCurrentPage(String currentPage) {
		this.currentPage = currentPage;
	}
	public String getTotalPage() {
		return totalPage;
	}
	public void setTotalPage(String totalPage) {
		this.totalPage = totalPage;
	}
	public List<RecommendedSchoolsListBean> getSchoolList() {
		return schoolList;
	}
	public void setSchoolList(List<RecommendedSchoolsListBean> schoolList) {
		this.schoolList = schoolList;
	}
	
	
}
