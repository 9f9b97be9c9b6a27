/*
 * Names one student a guidance was pushed to. parserList turns the JSON array into beans and keeps
 * the array order.
 */
package com.cylalix.hxx.work.guidance.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 导学推送到的一名学生
 */
public class NewWorkGuidanceStudentBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String studentId;
	private String studentName;

	public String getStudentId() {
		return studentId;
	}
	public void setStudentId(String studentId) {
		this.studentId = studentId;
	}
	public String getStudentName() {
		return studentName;
	}
	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}

	public static List<NewWorkGuidanceStudentBean> parserList(JSONArray jsonArray) {
		List<NewWorkGuidanceStudentBean> list = new ArrayList<NewWorkGuidanceStudentBean>();
		if (jsonArray != null) {
			for (int index = 0; index < jsonArray.length(); index++) {
				JSONObject jsonObject = jsonArray.optJSONObject(index);
				// A bean is added for every slot. A slot that is not an object yields a bean with
				// a null id and name, which GuidanceDetailsAdapter shows as a blank name.
				NewWorkGuidanceStudentBean bean = new NewWorkGuidanceStudentBean();
				if (jsonObject != null) {
					// Keys missing from an object become empty strings through optString.
					bean.setStudentId(jsonObject.optString("studentId"));
					bean.setStudentName(jsonObject.optString("studentName"));
				}
				list.add(bean);
			}
		}
		return list;
	}
}
