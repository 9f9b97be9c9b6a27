/*
 * Format checks built on Pattern.matches, which must match the whole string; null or empty input
 * is rejected first.
 */
package com.cylalix.bluetooth.note.common;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 格式校验
 */
public class RegexUtils {

	/**
	 * 全部由数字组成
	 */
	public static boolean isNumericS(String str) {
		return !TextUtils.isEmpty(str) && Pattern.matches("[0-9]+", str);
	}

	/**
	 * 手机号(1开头11位)或固定电话(区号可带横线，7-8位号码)
	 */
	public static boolean isPhoneOrMobile(String str) {
		// For example "021-12345678" and "12345678" pass, while "21-12345678" fails.
		return !TextUtils.isEmpty(str)
				&& (Pattern.matches("1[0-9]{10}", str) || Pattern.matches("(0[0-9]{2,3}-?)?[0-9]{7,8}", str));
	}

	/**
	 * 邮箱地址
	 */
	public static boolean isEmail(String str) {
		return !TextUtils.isEmpty(str)
				&& Pattern.matches("[\\w.%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}", str);
	}
}
