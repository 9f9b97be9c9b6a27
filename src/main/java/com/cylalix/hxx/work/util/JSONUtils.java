package com.cylalix.hxx.work.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {

	/**
	 * 字符串转JSONObject, 不是合法JSON时返回null
	 */
	public static JSONObject stringToJsonObject(String string) {
		try {
			return new JSONObject(string);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
