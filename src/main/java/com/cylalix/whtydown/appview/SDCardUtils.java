/*
 * Picks a base directory path: the external storage root when it is mounted, otherwise the app's
 * internal files directory.
 */
package com.cylalix.whtydown.appview;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * SD卡相关的辅助类
 */
public class SDCardUtils {

	/**
	 * 获取SD卡根目录。<br>
	 * 
	 * 如果SD卡不存在就返回应用内部文件目录。
	 * 
	 * @param context
	 * @return
	 */
	public static String getSDCardFolder(Context context) {
		String path;
		if (SDCard_MOUNTED()) {
			// SD卡mounted
			File f = StorageUtil.getExternalStorageDirectory();
			path = f.getAbsolutePath();
		} else {
			File file = context.getFilesDir();
			path = file.getAbsolutePath();
		}
		return path;
	}

	public static boolean SDCard_MOUNTED() {
		// Only MEDIA_MOUNTED counts, so read-only or shared storage makes getSDCardFolder fall
		// back to internal storage.
		return StorageUtil.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
}
