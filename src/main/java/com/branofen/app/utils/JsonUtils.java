/*
 * Converts between JSON text and objects through one shared Gson instance.
 */
package com.branofen.app.utils;

import com.google.gson.Gson;

public class JsonUtils {
	/**
	 * Gson instances are thread-safe, so all callers share this one.
	 */
	private static final Gson GSON = new Gson();

	private JsonUtils() {
		throw new UnsupportedOperationException("cannot be instantiated");
	}

	/**
	 * json转对象,""或null得到null
	 */
	public static <T> T json2Obj(String json, Class<T> c) {
		return GSON.fromJson(json, c);
	}

	/**
	 * 对象转json
	 */
	public static String obj2Json(Object obj) {
		return GSON.toJson(obj);
	}
}
