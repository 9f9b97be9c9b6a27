/*
 * Null-or-empty checks for strings; the whitespace variant trims first, so a string of only
 * spaces, tabs or line breaks counts as blank.
 */
package com.cylalix.wicity.core;

/**
 * 字符串判空
 */
public class StringUtil {

	/**
	 * True for null and for "".
	 */
	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * True for null and for a string made only of whitespace, e.g. "  \n".
	 */
	public static boolean isNullOrWhitespaces(String str) {
		return str == null || str.trim().length() == 0;
	}
}
