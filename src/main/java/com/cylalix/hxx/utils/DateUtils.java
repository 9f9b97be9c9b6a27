/*
 * Formats dates for display and for naming files; parserWorkDate only delegates to DateUtil, so
 * both classes give the same text.
 */
package com.cylalix.hxx.utils;

import com.cylalix.hxx.work.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtils {

	/**
	 * The current time as "yyyyMMddHHmmss", e.g. "20150308142503"; used to name recorded files.
	 */
	public static String getCurDateString2() {
		// A new SimpleDateFormat is made on each call because that class keeps mutable state and
		// is not safe to share between threads.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		return format.format(new Date());
	}

	/**
	 * 作业时间显示, the same conversion as {@link DateUtil#parserWorkDate(String)}.
	 */
	public static String parserWorkDate(String time) {
		return DateUtil.parserWorkDate(time);
	}
}
