/*
 * Lenient Gson deserializer for Integer that reads the value as text and returns 0 when it does
 * not parse.
 */
package com.cylalix.bluetooth.note.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class BadIntegerDeserializer implements JsonDeserializer<Integer> {
	@Override
	public Integer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {
		Integer d ;
		try {
			d = Integer.parseInt(json.getAsString());
		} catch (NumberFormatException e) {
			// Integer.parseInt rejects decimals, so "3.5" ends here as 0, not 3.
			d = 0;
		}
		return d;
	}
}
