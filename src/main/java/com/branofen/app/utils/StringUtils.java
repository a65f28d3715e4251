/*
 * String checks that accept null arguments.
 */
package com.branofen.app.utils;

public class StringUtils {
	private StringUtils() {
		throw new UnsupportedOperationException("cannot be instantiated");
	}

	/**
	 * 是否为空字符串(null、""或只有空白)
	 */
	public static boolean isEmptyString(String str) {
		// trim drops characters up to U+0020, so a string of only spaces, tabs or newlines counts
		// as empty.
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 比较两个字符串是否相同,两者都为null时也相同
	 */
	public static boolean isEqualsString(String str1, String str2) {
		return str1 == null ? str2 == null : str1.equals(str2);
	}
}
