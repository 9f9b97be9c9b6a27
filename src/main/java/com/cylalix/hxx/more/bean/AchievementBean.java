/*
 * Wraps one page of a paged result: a result code, paging counters and a list of
 * AchievementListBean entries. All counters are Strings, so any arithmetic on them needs the
 * caller to parse them, and parsing fails on null or non-numeric text.
 */
package com.cylalix.hxx.more.bean;

import java.io.Serializable;
import java.util.List;

public class AchievementBean implements Serializable {
	public String result_code;
	public String totalResult;
	public String showCount;
	public String currentPage;
	public String totalPage;
	/**
	 * Returned and stored by reference. Each element is itself Serializable, which Java
	 * serialization of this bean needs.
	 */
	public List<AchievementListBean> paperList;

	public AchievementBean() {
	}

	public String getResult_code() {
		return result_code;
	}

	public void setResult_code(String result_code) {
		this.result_code = result_code;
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

	public List<AchievementListBean> getPaperList() {
		return paperList;
	}

	public void setPaperList(List<AchievementListBean> paperList) {
		this.paperList = paperList;
	}
}
