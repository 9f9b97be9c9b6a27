/*
 * Pairs a video file path with its thumbnail path. Equality and hashing use only the path, so
 * items with the same path collapse in sets and match in list lookups.
 */
package com.cylalix.hxx.work.bean;

/**
 * 本地视频: 文件路径与缩略图路径; 同一路径视为同一项
 */
public class ImageItem {

	private String path;
	private String thumbPath;

	public ImageItem(String path, String thumbPath) {
		this.path = path;
		this.thumbPath = thumbPath;
	}

	public String getPath() {
		return path;
	}

	public String getThumbPath() {
		return thumbPath;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ImageItem && path != null && path.equals(((ImageItem) o).path);
	}

	@Override
	public int hashCode() {
		return path == null ? 0 : path.hashCode();
	}
}
