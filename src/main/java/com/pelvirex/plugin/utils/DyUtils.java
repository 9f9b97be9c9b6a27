/*
 * Reads package metadata, including declared activities, directly from an apk file through
 * PackageManager without installing it.
 */
package com.pelvirex.plugin.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 插件包信息
 */
public class DyUtils {

	/**
	 * The package information (with its activities) read from the apk file at apkPath, or null
	 * when it is not a readable apk.
	 */
	public static PackageInfo getPackageInfo(Context context, String apkPath) {
		return context.getPackageManager().getPackageArchiveInfo(apkPath,
				PackageManager.GET_ACTIVITIES);
	}
}
