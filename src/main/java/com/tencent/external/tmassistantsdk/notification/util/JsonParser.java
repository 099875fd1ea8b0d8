package com.tencent.external.tmassistantsdk.notification.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class JsonParser {

	/** The object of the given class that the JSON text describes; null for null or unreadable text. */
	public static Object fromJson(String json, Class<?> type) {
		if (json == null) {
			return null;
		}
		try {
			return new Gson().fromJson(json, type);
		} catch (JsonParseException e) {
			return null;
		}
	}
}
