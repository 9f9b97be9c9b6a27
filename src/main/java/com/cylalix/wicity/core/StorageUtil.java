package com.cylalix.wicity.core;

import android.os.Environment;

import java.io.File;

/**
 * 外部存储
 */
public class StorageUtil {

	/**
	 * The external storage state, e.g. Environment.MEDIA_MOUNTED.
	 */
	public static String getExternalStorageState() {
		return Environment.getExternalStorageState();
	}

	/**
	 * The root folder of external storage.
	 */
	public static File getExternalStorageDirectory() {
		return Environment.getExternalStorageDirectory();
	}
}
