/*
 * Thin gate over android.util.Log: each method logs at its level only while the static DEBUG flag
 * is true, so logging is off by default.
 */
package com.pelvirex.plugin.utils;

import android.util.Log;

/**
 * Plugin loader log: written to the system log only while DEBUG is on
 * (ProxyManager.setShowDebug).
 */
public class DebugLog {

	/**
	 * Public and mutable, with no synchronisation; callers see whatever value was last set.
	 */
	public static boolean DEBUG = false;

	public static void i(String tag, String msg) {
		if (DEBUG) {
			Log.i(tag, msg);
		}
	}

	public static void d(String tag, String msg) {
		if (DEBUG) {
			Log.d(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if (DEBUG) {
			Log.w(tag, msg);
		}
	}

	public static void w(String tag, String msg, Throwable tr) {
		if (DEBUG) {
			Log.w(tag, msg, tr);
		}
	}
}
