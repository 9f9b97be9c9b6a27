/*
 * Extends the question record with review data: the correct answer, the comment, the question
 * answer, the user's answer and an isRight flag, plus content and sort.
 * praseExerciseResolvePaperBean repeats the base parser's steps on the same keys, including the
 * optList options, and then reads the five review keys. content and sort are not read from JSON,
 * so sort stays 0 and content stays null unless set.
 */
package com.cylalix.hxx.practice.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 习题解析bean
 */
public class PracticeResolveBean extends ExercisePaperBean implements Serializable{

	private String content;
	private String answer;
	private String quesComment;
	private String quesAnswer;
	private String  userQuesAnswer;
	/**
	 * Kept as the raw JSON string. A missing key does not leave it null, because optString
	 * supplies a default.
	 */
	private String  isRight;
	private int sort;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getQuesComment() {
		return quesComment;
	}

	public void setQuesComment(String quesComment) {
		this.quesComment = quesComment;
	}

	public String getQuesAnswer() {
		return quesAnswer;
	}

	public void setQuesAnswer(String quesAnswer) {
		this.quesAnswer = quesAnswer;
	}

	public String getUserQuesAnswer() {
		return userQuesAnswer;
	}

	public void setUserQuesAnswer(String userQuesAnswer) {
		this.userQuesAnswer = userQuesAnswer;
	}

	public String getIsRight() {
		return isRight;
	}

	public void setIsRight(String isRight) {
		this.isRight = isRight;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	/**
	 * 解析习题解析json
	 */
	public static PracticeResolveBean praseExerciseResolvePaperBean(String jsonString) {
		// As in the base parser, a malformed string prints the exception and returns this bean
		// with all fields null, including the option list.
		PracticeResolveBean mPracticeResolveBean = new PracticeResolveBean();
		try {
			JSONObject json = new JSONObject(jsonString);
			mPracticeResolveBean.setQuesId(json.optString("quesId"));
			mPracticeResolveBean.setQuesContent(json.optString("quesContent"));
			mPracticeResolveBean.setDegree(json.optString("degree"));
			mPracticeResolveBean.setQuestypeId(json.optString("questypeId"));
			mPracticeResolveBean.setDifficId(json.optString("difficId"));
			mPracticeResolveBean.setCheckStatus(json.optString("checkStatus"));
			mPracticeResolveBean.setCreateDate(json.optString("createDate"));
			List<ExerciseContentBean> mcontertlist = new ArrayList<ExerciseContentBean>();
			JSONArray mcontentArray = json.optJSONArray("optList");
			if (mcontentArray != null) {
				if (mcontentArray.length() > 0) {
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
			// The review keys are read after the options. Since only the JSONObject constructor
			// can throw, this order does not affect which fields get set.
			mPracticeResolveBean.setmExerciseContentlist(mcontertlist);
			mPracticeResolveBean.setAnswer(json.optString("answer"));
			mPracticeResolveBean.setQuesComment(json.optString("quesComment"));
			mPracticeResolveBean.setQuesAnswer(json.optString("quesAnswer"));
			mPracticeResolveBean.setUserQuesAnswer(json.optString("userQuesAnswer"));
			mPracticeResolveBean.setIsRight(json.optString("isRight"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mPracticeResolveBean;
	}

}
