/*
 * Parses text into a JSONObject and returns null for null input, malformed text, or JSON that is
 * not an object, such as an array.
 */
package com.cylalix.bluetooth.note.common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据转换
 */
public class DataUtils {

	/**
	 * 字符串转 JSONObject，不是 JSON 对象时返回 null
	 */
	public static JSONObject stringToJsonObject(String string) {
		if (string == null) {
			return null;
		}
		try {
			return new JSONObject(string);
		} catch (JSONException e) {
			return null;
		}
	}
}
