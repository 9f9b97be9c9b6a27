/*
 * Records one user who liked an answer, and parses a JSON array of such records into beans.
 */
package com.cylalix.hxx.work.guidance.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 给回答点赞的一个用户
 */
public class NewWorkGuidancePraiseBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String userId;

	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}

	public static List<NewWorkGuidancePraiseBean> parserList(JSONArray jsonArray) {
		List<NewWorkGuidancePraiseBean> list = new ArrayList<NewWorkGuidancePraiseBean>();
		if (jsonArray != null) {
			for (int index = 0; index < jsonArray.length(); index++) {
				JSONObject jsonObject = jsonArray.optJSONObject(index);
				// A bean is created for every slot, even one that is not an object. The list
				// length therefore always equals the array length, and those extra beans have a
				// null userId.
				NewWorkGuidancePraiseBean bean = new NewWorkGuidancePraiseBean();
				if (jsonObject != null) {
					bean.setUserId(jsonObject.optString("userId"));
				}
				list.add(bean);
			}
		}
		return list;
	}
}
