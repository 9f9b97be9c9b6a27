/*
 * Lenient Gson deserializer for Double that reads the value as text and returns 0.0 when it does
 * not parse; for example "3.5" gives 3.5, while "abc" or "" gives 0.0.
 */
package com.cylalix.bluetooth.note.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class BadDoubleDeserializer implements JsonDeserializer<Double> {
	@Override
	public Double deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {
		Double d ;
		try {
			d = Double.parseDouble(json.getAsString());
		} catch (NumberFormatException e) {
			// A parse failure is swallowed here, so bad numbers never abort the whole Gson read.
			d = 0.0;
		}
		return d;
	}
}
