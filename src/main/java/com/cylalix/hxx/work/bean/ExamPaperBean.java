/*
 * Holds the header of a test paper and builds it from a JSON object. The static factory creates an
 * empty bean first and fills it only when the object is present, so callers always get a bean
 * back.
 */
package com.cylalix.hxx.work.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 检测试卷信息: 标题、科目、出卷人、时间
 */
public class ExamPaperBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String subjectName;
	private String createrName;
	private String createTime;

	/**
	 * 总是返回对象; json为空时各字段为null
	 */
	public static ExamPaperBean paserBean(JSONObject json) {
		ExamPaperBean bean = new ExamPaperBean();
		if (json != null) {
			// optString gives an empty string for a missing key, so when an object is present no
			// field stays null.
			bean.setTitle(json.optString("title"));
			bean.setSubjectName(json.optString("subjectName"));
			bean.setCreaterName(json.optString("createrName"));
			bean.setCreateTime(json.optString("createTime"));
		}
		return bean;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public String getCreaterName() {
		return createrName;
	}

	public void setCreaterName(String createrName) {
		this.createrName = createrName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
