/*
 * Reads the platform API level from the string Build.VERSION.SDK, falling back to true or to 2
 * when it cannot be parsed.
 */
package com.cylalix.wicity.core;

import android.os.Build;

/**
 * 硬件检测辅助类
 */
public class Device {

	public static boolean isFroyoOrHigher() {
		boolean isFroyoOrHigher = true;
		try {
			isFroyoOrHigher = Integer.parseInt(Build.VERSION.SDK) >= 8;
		} catch (Throwable e) {
		}
		return isFroyoOrHigher;
	}

	/**
	 * 2.1-update1:7 2.1:7 2.2:8 2.3:9 2.3.3:10
	 * 
	 * @return
	 */
	public static int getVersion() {
		int version = 2;
		try {
			version = Integer.parseInt(Build.VERSION.SDK);
		} catch (Throwable e) {
		}
		return version;
	}
}
