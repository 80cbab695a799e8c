/*
 * Converts between JSON text and objects through one shared Gson instance.
 */
package com.selritia.ydt.utils;

import com.google.gson.Gson;

/**
 * JSON 与对象互转（Gson）
 */
public class JsonUtils {

	private static final Gson GSON = new Gson();

	/**
	 * @return 对象；json 为 null 或无法解析时返回 null
	 */
	public static <T> T fromJson(String json, Class<T> cls) {
		if (json == null) {
			return null;
		}
		try {
			// Malformed JSON is logged and gives null, like a null input.
			return GSON.fromJson(json, cls);
		} catch (Exception e) {
			Logger.e(e);
			return null;
		}
	}

	public static String toJson(Object object) {
		return GSON.toJson(object);
	}
}
