/*
 * Wraps one page of paper packages with the same four String paging counters used by
 * RecommendedSchoolsBean and ResolveBean. It adds a RecommendedVolumeListBean list named
 * paperPackage.
 */
package com.cylalix.hxx.more.bean;

import java.io.Serializable;
import java.util.List;

public class RecommendedVolumeBean implements Serializable {

	public String totalResult;
	public String showCount;
	public String currentPage;
	public String totalPage;
	/**
	 * Stored and returned by reference. The list passed in must itself be Serializable, such as
	 * ArrayList, for Java serialization of the bean to succeed.
	 */
	public List<RecommendedVolumeListBean> paperPackage;
	public RecommendedVolumeBean() {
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
	public List<RecommendedVolumeListBean> getPaperPackage() {
		return paperPackage;
	}
	public void setPaperPackage(List<RecommendedVolumeListBean> paperPackage) {
		this.paperPackage = paperPackage;
	}
	
	
}
