/*
 * Decodes one member's results on a guidance's questions (rank, right and wrong counts, score,
 * correct rate, timing) from a JSON object, and a list of them from a JSON array. Each field is
 * filled straight from the key of the same name, with no checks or computed values.
 */
package com.cylalix.hxx.work.guidance.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WorkGuidanceQuestionMemberBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	/**
	 * rank and ranking come from two separate keys; the parser copies each from its own key and
	 * neither is computed from the other.
	 */
	private int rank;
	private int ranking;
	private int rightNum;
	private double score;
	private String source;
	private int status;
	private String userId;
	private String userName;
	private int wrongNum;
	/**
	 * finishTime and consumeTime stay as the raw strings from JSON and are not parsed into times
	 * or durations.
	 */
	private String finishTime;
	private double correctRate;
	private String consumeTime;
	
	/**
	 * A null object gives a bean with null strings and zero numbers; a present object with a
	 * missing key gives "" for strings, 0 for ints, and NaN for score and correctRate, because
	 * optDouble defaults to NaN.
	 */
	public static WorkGuidanceQuestionMemberBean parserBean(JSONObject jsonObject) {
		WorkGuidanceQuestionMemberBean bean = new WorkGuidanceQuestionMemberBean();
		if (jsonObject != null) {
			bean.setId(jsonObject.optString("id"));
			bean.setRank(jsonObject.optInt("rank"));
			bean.setRanking(jsonObject.optInt("ranking"));
			bean.setRightNum(jsonObject.optInt("rightNum"));
			bean.setScore(jsonObject.optDouble("score"));
			bean.setSource(jsonObject.optString("source"));
			bean.setStatus(jsonObject.optInt("status"));
			bean.setUserId(jsonObject.optString("userId"));
			bean.setUserName(jsonObject.optString("userName"));
			bean.setWrongNum(jsonObject.optInt("wrongNum"));
			bean.setFinishTime(jsonObject.optString("finishTime"));
			bean.setCorrectRate(jsonObject.optDouble("correctRate"));
			bean.setConsumeTime(jsonObject.optString("consumeTime"));
		}
		
		return bean;
	}
	
	public static List<WorkGuidanceQuestionMemberBean> parserList(JSONArray jsonArray) {
		List<WorkGuidanceQuestionMemberBean> list = new ArrayList<>();
		if (jsonArray != null) {
			for (int index = 0; index < jsonArray.length(); index++) {
				// Every element is added with no null filter, so the list has exactly one entry
				// per array index; a non-object element becomes an empty bean instead of being
				// skipped.
				list.add(WorkGuidanceQuestionMemberBean.parserBean(jsonArray.optJSONObject(index)));
			}
		}
		
		return list;
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public int getRank() {
		return rank;
	}
	public void setRank(int rank) {
		this.rank = rank;
	}
	public int getRanking() {
		return ranking;
	}
	public void setRanking(int ranking) {
		this.ranking = ranking;
	}
	public int getRightNum() {
		return rightNum;
	}
	public void setRightNum(int rightNum) {
		this.rightNum = rightNum;
	}
	public double getScore() {
		return score;
	}
	public void setScore(double score) {
		this.score = score;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public int getWrongNum() {
		return wrongNum;
	}
	public void setWrongNum(int wrongNum) {
		this.wrongNum = wrongNum;
	}
	public String getFinishTime() {
		return finishTime;
	}
	public void setFinishTime(String finishTime) {
		this.finishTime = finishTime;
	}
	public double getCorrectRate() {
		return correctRate;
	}
	public void setCorrectRate(double correctRate) {
		this.correctRate = correctRate;
	}
	public String getConsumeTime() {
		return consumeTime;
	}
	public void setConsumeTime(String consumeTime) {
		this.consumeTime = consumeTime;
	}
	
}
