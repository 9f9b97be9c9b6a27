/*
 * Holds a student's answer to one question and parses it, singly or as a list, from JSON.
 * paserList maps every array slot through paserBean.
 */
package com.cylalix.hxx.work.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 作答结果: 学生答案与对错 (status 1 正确, 2 错误)
 */
public class ExamResultBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userAnswer;
	private int status;

	/**
	 * 总是返回对象; json为空时为未作答的空结果
	 */
	public static ExamResultBean paserBean(JSONObject json) {
		ExamResultBean bean = new ExamResultBean();
		if (json != null) {
			bean.setUserAnswer(json.optString("userAnswer"));
			// A missing status reads as 0 through optInt, the same value an empty result keeps.
			bean.setStatus(json.optInt("status"));
		}
		return bean;
	}

	public static List<ExamResultBean> paserList(JSONArray jsonArray) {
		List<ExamResultBean> list = new ArrayList<ExamResultBean>();
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				// Elements that are not objects still add an empty result, so the list size always
				// matches the array length.
				list.add(paserBean(jsonArray.optJSONObject(i)));
			}
		}
		return list;
	}

	public String getUserAnswer() {
		return userAnswer;
	}

	public void setUserAnswer(String userAnswer) {
		this.userAnswer = userAnswer;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
