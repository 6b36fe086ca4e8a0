/*
 * Null-tolerant string checks; contains returns true for an empty searchStr whenever str is
 * non-null, since indexOf of an empty string is 0.
 */
package com.dalritra.android.util;

/**
 * 字符串判断工具。
 */
public class StringUtils {

	/**
	 * null、空串或只有空白字符时为true。
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 任一参数为null时为false。
	 */
	public static boolean contains(String str, String searchStr) {
		if (str == null || searchStr == null) {
			return false;
		}
		return str.indexOf(searchStr) >= 0;
	}
}
