/*
 * Decodes one user's answers to a guidance item from JSON, and a list of such users from an array,
 * leaving out users whose answer array is missing or empty.
 */
package com.cylalix.hxx.work.guidance.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewWorkGuidanceUserAnswerBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String userId;
	private List<NewWorkGuidanceAnswerBean> answerList;
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public List<NewWorkGuidanceAnswerBean> getAnswerList() {
		return answerList;
	}
	public void setAnswerList(List<NewWorkGuidanceAnswerBean> answerList) {
		this.answerList = answerList;
	}
	
	/**
	 * Returns null when the object exists but its "answerList" is missing, not an array, or empty,
	 * even though userId was already read; a null object instead yields an empty non-null bean.
	 */
	public static NewWorkGuidanceUserAnswerBean parserBean(JSONObject jsonObject) {
		NewWorkGuidanceUserAnswerBean bean = new NewWorkGuidanceUserAnswerBean();
		if (jsonObject != null) {
			bean.setUserId(jsonObject.optString("userId"));
			JSONArray jsonArray = jsonObject.optJSONArray("answerList");
			if (jsonArray != null && jsonArray.length() > 0) {
				bean.setAnswerList(NewWorkGuidanceAnswerBean.parserList(jsonArray));
			} else {
				bean = null;
			}
		}
		return bean;
	}
	
	public static List<NewWorkGuidanceUserAnswerBean> parserList(JSONArray jsonArray) {
		List<NewWorkGuidanceUserAnswerBean> list = new ArrayList<>();
		if (jsonArray != null) {
			for (int index = 0; index < jsonArray.length(); index++) {
				// A non-object element gives null here, which parserBean turns into an empty bean,
				// so such elements are kept while users without answers are skipped.
				NewWorkGuidanceUserAnswerBean bean = NewWorkGuidanceUserAnswerBean.parserBean(jsonArray.optJSONObject(index));
				if (bean != null) {
					list.add(bean);
				}
			}
		}
		
		return list;
	}
}
