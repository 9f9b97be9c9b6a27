/*
 * Formats the current system time as month-day and 24-hour hour:minute, with no year, in the
 * default locale and time zone.
 */
package com.cylalix.pulltorefresh.library.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

	public static String getCurrentTime() {

		long current_time = System.currentTimeMillis();
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
		Date date = new Date(current_time);
		return sdf.format(date);
	}
}
