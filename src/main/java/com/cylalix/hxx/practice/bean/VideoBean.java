/*
 * Holds one recommended video: product code and name, creation time, image and thumbnail links,
 * resource id, fid, view count, and the chapter it belongs to.
 */
package com.cylalix.hxx.practice.bean;

/**
 * 推荐视频
 */
public class VideoBean {

	private String productCode;
	private String productName;
	private String createTime;
	private String imageUrl;
	private String thumbnailUrl;
	/**
	 * resId has both getter and setter, unlike productCode and fid, which here can only be
	 * written.
	 */
	private String resId;
	private String fid;
	/**
	 * viewCount is an int and defaults to 0, while the string fields stay null until set.
	 */
	private int viewCount;
	/**
	 * Chapter id and name are stored on each video, so videos of one chapter each carry their own
	 * copy.
	 */
	private String chapterId;
	private String chapterName;

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public String getResId() {
		return resId;
	}

	public void setResId(String resId) {
		this.resId = resId;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public int getViewCount() {
		return viewCount;
	}

	public void setViewCount(int viewCount) {
		this.viewCount = viewCount;
	}

	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}
}
