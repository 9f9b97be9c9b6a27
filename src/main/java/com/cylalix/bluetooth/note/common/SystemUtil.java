/*
 * Reads this app's version code and name from the package manager through the AppContext
 * singleton, and checks whether any activity can handle an Intent.
 */
package com.cylalix.bluetooth.note.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.cylalix.bluetooth.note.AppContext;

/**
 * 应用版本与系统能力
 */
public class SystemUtil {

	private static PackageInfo getPackageInfo() {
		try {
			// Requires AppContext.onCreate to have run; before that, getInstance returns null.
			AppContext context = AppContext.getInstance();
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// The callers turn this null into 0 or an empty string.
			return null;
		}
	}

	/**
	 * 当前应用的版本号，取不到时为 0
	 */
	public static int getAppVersionCode() {
		PackageInfo info = getPackageInfo();
		return info == null ? 0 : info.versionCode;
	}

	/**
	 * 当前应用的版本名，取不到时为空串
	 */
	public static String getAppVersionName() {
		PackageInfo info = getPackageInfo();
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	/**
	 * 是否有应用能处理这个 Intent
	 */
	public static boolean isIntentAvailable(Context context, Intent intent) {
		// MATCH_DEFAULT_ONLY keeps only activities in the default category, which are the ones an
		// implicit startActivity resolves to.
		return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}
}
