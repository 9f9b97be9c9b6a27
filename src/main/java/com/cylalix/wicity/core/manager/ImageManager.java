/*
 * Lazily created singleton that maps an image URL to a cache file path on external storage, with
 * the file name produced by ImageNameGenerator.
 */
package com.cylalix.wicity.core.manager;

import com.cylalix.hxx.utils.ImageNameGenerator;
import com.cylalix.wicity.core.StorageUtil;

import java.io.File;

/**
 * Image cache: where a downloaded image is kept on external storage.
 */
public class ImageManager {

	/** 图片缓存目录, under external storage */
	private static final String IMAGE_CACHE_DIR = "wicity_sc/images";

	private static ImageManager sInstance;

	private final ImageNameGenerator mNameGenerator = new ImageNameGenerator();

	private ImageManager() {
	}

	/**
	 * synchronized so that two threads calling it first at the same time still share one instance.
	 */
	public static synchronized ImageManager getInstance() {
		if (sInstance == null) {
			sInstance = new ImageManager();
		}
		return sInstance;
	}

	/**
	 * The cache file for url (it may not exist yet): wicity_sc/images/ on external storage, named
	 * by {@link ImageNameGenerator}.
	 */
	public File getImageCacheFile(String url) {
		// Builds the path only; neither the directory nor the file is created here.
		File dir = new File(StorageUtil.getExternalStorageDirectory(), IMAGE_CACHE_DIR);
		return new File(dir, mNameGenerator.generate(url));
	}
}
