/*
 * Converts between JSON text and beans or lists with one shared Gson. A null input or the text
 * "null" gives null, and malformed JSON throws Gson's unchecked JsonSyntaxException.
 */
package com.drarevio.common.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * JSON to and from beans with Gson: the JSON keys are the field names.
 */
public class JsonUtil {

	private static final Gson gson = new Gson();

	public static <T> T json2Bean(String json, Class<T> cls) {
		return gson.fromJson(json, cls);
	}

	public static <T> List<T> json2List(String json, TypeToken<List<T>> token) {
		return gson.fromJson(json, token.getType());
	}

	public static String bean2Json(Object obj) {
		return gson.toJson(obj);
	}

	public static String list2Json(List<?> list) {
		return gson.toJson(list);
	}
}
