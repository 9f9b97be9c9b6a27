/*
 * Pairs an image path with a selection flag, both handled through plain getters and setters. A new
 * instance starts unselected.
 */
package com.cylalix.hxx.markexampapers.uploadimage;

/**
 * 相册中的一张图片: 路径和是否被选中
 */
public class ImageBean {

	private String url;
	private boolean status;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

}
