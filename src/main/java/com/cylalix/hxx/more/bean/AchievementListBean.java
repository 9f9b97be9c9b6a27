/*
 * Describes one package entry with its score, sort key and URL, and nests the per-paper
 * AchievementSubjectListBean list beneath it. This makes it the middle level under
 * AchievementBean.paperList.
 */
package com.cylalix.hxx.more.bean;

import java.io.Serializable;
import java.util.List;

public class AchievementListBean implements Serializable {

	public String package_id;
	public String score;
	public String package_name;
	/**
	 * Held as text, so ordering by it compares strings unless the caller parses it: "10" sorts
	 * before "9".
	 */
	public String sort;
	/**
	 * Reference kept as given; null until set.
	 */
	public List<AchievementSubjectListBean> userExamPaperList;
	public String package_url;
	/**
	 * Private, unlike the other fields, so only getType and setType reach it.
	 */
	private String type;

	public AchievementListBean() {
	}

	public String getPackage_id() {
		return package_id;
	}

	public void setPackage_id(String package_id) {
		this.package_id = package_id;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getPackage_name() {
		return package_name;
	}

	public void setPackage_name(String package_name) {
		this.package_name = package_name;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public List<AchievementSubjectListBean> getUserExamPaperList() {
		return userExamPaperList;
	}

	public void setUserExamPaperList(
			List<AchievementSubjectListBean> userExamPaperList) {
		this.userExamPaperList = userExamPaperList;
	}

	public String getPackage_url() {
		return package_url;
	}

	public void setPackage_url(String package_url) {
		this.package_url = package_url;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
	
	
}
