package com.cylalix.whtydown;

/**
 * 下载文件的类型判断
 */
public class FileUtils {

	public static boolean isApkFile(String path) {
		return path != null && path.toLowerCase().endsWith(".apk");
	}
}
