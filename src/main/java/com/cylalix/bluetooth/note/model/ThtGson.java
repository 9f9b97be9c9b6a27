/*
 * Builds a Gson that reads int and double fields through BadIntegerDeserializer and
 * BadDoubleDeserializer.
 */
package com.cylalix.bluetooth.note.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * 解析服务器返回用的 Gson: 数字字段遇到解析不了的字符串时记 0，不让整个解析失败
 */
public class ThtGson {

	public static Gson genGson() {
		// Each adapter is registered for both the boxed and the primitive type, because Gson picks
		// an adapter by the exact field type.
		return new GsonBuilder()
				.registerTypeAdapter(Integer.class, new BadIntegerDeserializer())
				.registerTypeAdapter(int.class, new BadIntegerDeserializer())
				.registerTypeAdapter(Double.class, new BadDoubleDeserializer())
				.registerTypeAdapter(double.class, new BadDoubleDeserializer())
				.create();
	}
}
