/*
 * Reduces a JSON array of join records to the user ids they carry. The class itself holds no
 * state.
 */
package com.cylalix.hxx.work.guidance.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 已参与 (查看过) 不需作答导学的用户, 解析为用户id列表
 */
public class NewWorkGuidanceJoinBean {

	public static List<String> parserList(JSONArray jsonArray) {
		List<String> list = new ArrayList<String>();
		if (jsonArray != null) {
			for (int index = 0; index < jsonArray.length(); index++) {
				JSONObject jsonObject = jsonArray.optJSONObject(index);
				// Slots that are not objects are skipped, so the list can be shorter than the
				// array.
				if (jsonObject != null) {
					list.add(jsonObject.optString("userId"));
				}
			}
		}
		return list;
	}
}
