/*
 * One home screen advert with an image, a title and a download path. It is Serializable, so it can
 * be passed whole between components.
 */
package com.cylalix.hxx.bean;

import java.io.Serializable;

/**
 * 首页广告
 */
public class AdBean implements Serializable {

	private String img;
	private String title;
	private String downloadpath;

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDownloadpath(String downloadpath) {
		this.downloadpath = downloadpath;
	}

}
