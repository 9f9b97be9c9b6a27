/*
 * Forwards debug lines to android.util.Log so callers share one entry point for logging.
 */
package com.cylalix.hxx.utils;

import android.util.Log;

/**
 * 日志输出
 */
public class LogUtils {

	/**
	 * Writes a debug line to the system log under the given tag.
	 */
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
