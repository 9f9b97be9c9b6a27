/*
 * A singleton that picks one cache directory when it is created, and deletes the files directly
 * inside a given directory on a background thread. init must be called with a Context before
 * getInstance, which otherwise throws IllegalArgumentException.
 */
package com.cylalix.wicity.core;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

/**
 * Cache辅助类
 * 
 */
public class CacheUtils {
	private static CacheUtils sInstance;
	private File cacheDir;

	public static CacheUtils init(Context context) {
		if (sInstance == null) {
			sInstance = new CacheUtils(context);
		}
		return sInstance;
	}

	public static CacheUtils getInstance() {
		if (sInstance == null) {
			throw new IllegalArgumentException("You must init first");
		}
		return sInstance;
	}

	public static boolean isFroyoOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}

	private CacheUtils(Context context) {
		// Context.getExternalCacheDir exists only from API 8, so older versions use the internal
		// cache.
		if (isFroyoOrLater()) {
			final boolean sdcardAvailable = StorageUtil.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
			if (sdcardAvailable) {
				cacheDir = context.getExternalCacheDir();
				// getExternalCacheDir can still return null when storage is unavailable.
				if (cacheDir == null) {
					cacheDir = context.getCacheDir();
				}
			} else {
				cacheDir = context.getCacheDir();
			}
		} else {
			cacheDir = context.getCacheDir();
		}
	}

	public File getCacheDir() {
		return cacheDir;
	}

	/**
	 * 删除给定路径的CacheFile
	 * 
	 * @param dir
	 * @return
	 */
	public boolean removeAllCacheFiles(final File dir) {
		if (dir != null) {
			Runnable clearCache = new Runnable() {
				public void run() {
					try {
						// Only direct children are deleted; File.delete fails on non-empty
						// subdirectories, and its result is ignored.
						String[] children = dir.list();
						if (children != null) {
							for (int i = 0; i < children.length; i++) {
								File file = new File(dir, children[i]);
								file.delete();
							}
						}
					} catch (SecurityException e) {

					}
				}
			};

			new Thread(clearCache).start();
		}
		// Returns true as soon as the thread has started, or at once for a null dir.
		return true;
	}
}
