/*
 * Parses JSON text into one object or a typed list with fastjson, turning null input or any
 * RuntimeException from the parser into a null result after printing the stack trace.
 */
package com.dalritra.android.util;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * JSON与对象的转换（fastjson，经由setter填充对象）。正文为null或无法解析时返回null。
 */
public class JsonUtil {

	public static <T> T getObject(String json, Class<T> clazz) {
		if (json == null) {
			return null;
		}
		try {
			return JSON.parseObject(json, clazz);
		} catch (RuntimeException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static <T> List<T> getArray(String json, Class<T> clazz) {
		if (json == null) {
			return null;
		}
		try {
			return JSON.parseArray(json, clazz);
		} catch (RuntimeException e) {
			e.printStackTrace();
			return null;
		}
	}
}
