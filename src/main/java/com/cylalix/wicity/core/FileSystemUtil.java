package com.cylalix.wicity.core;

import java.io.File;

/**
 * 文件系统操作
 */
public class FileSystemUtil {

	/**
	 * Deletes everything inside dir, sub-folders included, and keeps dir itself. Returns false
	 * when dir is not a folder or something could not be deleted.
	 */
	public static boolean cleanDir(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return false;
		}
		boolean result = true;
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					result &= cleanDir(file);
				}
				result &= file.delete();
			}
		}
		return result;
	}
}
