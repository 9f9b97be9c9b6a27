/*
 * Checks strings against precompiled patterns (digits only, all Chinese, no Chinese) and makes
 * UUID-based ids. NUMERIC and CHINESE must match the whole string, while CHINESE_CHAR is searched
 * for a single hit, which is why the same character class appears in two patterns.
 */
package com.cylalix.hxx.utils;

import java.util.UUID;
import java.util.regex.Pattern;

/**
 * 字符串工具. The empty checks are those of {@link com.cylalix.wicity.core.StringUtil}, which this
 * class extends, so both names answer the same.
 */
public class StringUtil extends com.cylalix.wicity.core.StringUtil {

	private static final Pattern NUMERIC = Pattern.compile("[0-9]+");
	/** 中文字符(基本汉字区) */
	private static final Pattern CHINESE_CHAR = Pattern.compile("[\\u4e00-\\u9fa5]");
	private static final Pattern CHINESE = Pattern.compile("[\\u4e00-\\u9fa5]+");

	/**
	 * Same as isNullOrEmpty.
	 */
	public static boolean isEmpty(String str) {
		return isNullOrEmpty(str);
	}

	/**
	 * True when the string is one or more digits 0-9, e.g. "13800000000"; false for "", "12a" or
	 * "-1".
	 */
	public static boolean isNumeric(String str) {
		// matches() needs the whole string to fit, so a sign, a space or a decimal point makes the
		// result false.
		return str != null && NUMERIC.matcher(str).matches();
	}

	/**
	 * True when every character is a Chinese character, e.g. "张三"; false for "", "张3" or "Tom".
	 */
	public static boolean isChinese(String str) {
		return str != null && CHINESE.matcher(str).matches();
	}

	/**
	 * True when the string holds no Chinese character, e.g. "abc123"; false for "abc中".
	 */
	public static boolean isNoChinese(String str) {
		// find() looks for one Chinese character anywhere and the result is negated, so "" counts
		// as having none and gives true.
		return str != null && !CHINESE_CHAR.matcher(str).find();
	}

	/**
	 * A new unique id (32 hex characters) on every call.
	 */
	public static String createId() {
		// Removing the four hyphens from the standard 36-character form leaves 32 hex digits.
		return UUID.randomUUID().toString().replace("-", "");
	}
}
