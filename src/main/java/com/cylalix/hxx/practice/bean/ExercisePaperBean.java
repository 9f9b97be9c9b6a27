/*
 * Holds one question: its id, content text, option list and metadata strings such as degree, type,
 * difficulty, check status and creation date. praseExercisePaperBean builds one from a JSON
 * string. It reads the top-level keys with optString and turns each element of the optList array
 * into an ExerciseContentBean. The parser does not fill sub_answer or chapterTitle; callers set
 * those.
 */
package com.cylalix.hxx.practice.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 试题bean
 */
public class ExercisePaperBean implements Serializable{

	private String quesId;
	private String quesContent;
	/**
	 * The parser fills this with an empty list when optList is absent or empty. It is null only
	 * when the JSON string itself failed to parse.
	 */
	private List<ExerciseContentBean> mExerciseContentlist;
	private String degree;
	private String questypeId;
	private String difficId;
	private String checkStatus;
	private String createDate;
	private String  sub_answer;
	private String  chapterTitle;

	public String getQuesId() {
		return quesId;
	}

	public void setQuesId(String quesId) {
		this.quesId = quesId;
	}

	public String getQuesContent() {
		return quesContent;
	}

	public void setQuesContent(String quesContent) {
		this.quesContent = quesContent;
	}

	public String getDegree() {
		return degree;
	}

	public void setDegree(String degree) {
		this.degree = degree;
	}

	public String getQuestypeId() {
		return questypeId;
	}

	public void setQuestypeId(String questypeId) {
		this.questypeId = questypeId;
	}

	public String getDifficId() {
		return difficId;
	}

	public void setDifficId(String difficId) {
		this.difficId = difficId;
	}

	public String getCheckStatus() {
		return checkStatus;
	}

	public void setCheckStatus(String checkStatus) {
		this.checkStatus = checkStatus;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public List<ExerciseContentBean> getmExerciseContentlist() {
		return mExerciseContentlist;
	}

	public void setmExerciseContentlist(List<ExerciseContentBean> mExerciseContentlist) {
		this.mExerciseContentlist = mExerciseContentlist;
	}

	public String getSub_answer() {
		return sub_answer;
	}

	public void setSub_answer(String sub_answer) {
		this.sub_answer = sub_answer;
	}

	public String getChapterTitle() {
		return chapterTitle;
	}

	public void setChapterTitle(String chapterTitle) {
		this.chapterTitle = chapterTitle;
	}

	/**
	 * 解析试题json
	 */
	public static ExercisePaperBean praseExercisePaperBean(String jsonString) {
		ExercisePaperBean mExercisePaperBean = new ExercisePaperBean();
		try {
			// Only this constructor can throw JSONException here, because the opt reads return
			// defaults instead. A malformed string therefore prints the stack trace and yields a
			// bean with every field null.
			JSONObject json = new JSONObject(jsonString);
			mExercisePaperBean.setQuesId(json.optString("quesId"));
			mExercisePaperBean.setQuesContent(json.optString("quesContent"));
			mExercisePaperBean.setDegree(json.optString("degree"));
			mExercisePaperBean.setQuestypeId(json.optString("questypeId"));
			mExercisePaperBean.setDifficId(json.optString("difficId"));
			mExercisePaperBean.setCheckStatus(json.optString("checkStatus"));
			mExercisePaperBean.setCreateDate(json.optString("createDate"));
			List<ExerciseContentBean> mcontertlist = new ArrayList<ExerciseContentBean>();
			// optJSONArray gives null when the key is missing or is not an array, which leaves the
			// option list empty rather than null.
			JSONArray mcontentArray = json.optJSONArray("optList");
			if (mcontentArray != null) {
				if (mcontentArray.length() > 0) {
					// Options keep the array's order; for example, an optList of three objects
					// yields list entries 0, 1 and 2 in that order.
					for (int j = 0; j < mcontentArray.length(); j++) {
						ExerciseContentBean mExerciseContent = new ExerciseContentBean();
						JSONObject mcontentJson = mcontentArray.optJSONObject(j);
						mExerciseContent.setId(mcontentJson.optString("id"));
						mExerciseContent.setOpt(mcontentJson.optString("opt"));
						mExerciseContent.setQuestionId(mcontentJson.optString("questionId"));
						mExerciseContent.setStatus(mcontentJson.optString("status"));
						mcontertlist.add(mExerciseContent);
					}
				}
			}
			mExercisePaperBean.setmExerciseContentlist(mcontertlist);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mExercisePaperBean;
	}

}
