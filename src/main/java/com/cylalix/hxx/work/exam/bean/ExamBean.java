/*
 * Describes an online test with its questions and builds it from JSON. paserBean fills the header
 * fields when the object is present. It always hands the question array to
 * ExamQuestionBean.paserList, which parses each question together with its options and result.
 */
package com.cylalix.hxx.work.exam.bean;

import com.cylalix.hxx.work.bean.ExamQuestionBean;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

/**
 * 在线检测试卷: 章节、科目、出卷人、时间、班级与试题
 */
public class ExamBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String chapterName;
	private String subjectName;
	private String createrName;
	private String createTime;
	/**
	 * Taken from the JSON as given; nothing here checks it against the size of questionList.
	 */
	private int questionNum;
	private String classId;
	private List<ExamQuestionBean> questionList;

	/**
	 * 总是返回对象; json为空时试题为空列表
	 */
	public static ExamBean paserBean(JSONObject json) {
		ExamBean bean = new ExamBean();
		if (json != null) {
			bean.setId(json.optString("id"));
			bean.setChapterName(json.optString("chapterName"));
			bean.setSubjectName(json.optString("subjectName"));
			bean.setCreaterName(json.optString("createrName"));
			bean.setCreateTime(json.optString("createTime"));
			// optInt gives 0 when the count is missing or not a number.
			bean.setQuestionNum(json.optInt("questionNum"));
			// Like the other string fields, classId becomes an empty string when its key is
			// missing.
			bean.setClassId(json.optString("classId"));
		}
		// Kept outside the null check so the question list is an empty list, never null, even for
		// null JSON. A missing questionList key gives the same empty list.
		bean.setQuestionList(ExamQuestionBean.paserList(json == null ? null : json.optJSONArray("questionList")));
		return bean;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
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

	public int getQuestionNum() {
		return questionNum;
	}

	public void setQuestionNum(int questionNum) {
		this.questionNum = questionNum;
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public List<ExamQuestionBean> getQuestionList() {
		return questionList;
	}

	public void setQuestionList(List<ExamQuestionBean> questionList) {
		this.questionList = questionList;
	}
}
