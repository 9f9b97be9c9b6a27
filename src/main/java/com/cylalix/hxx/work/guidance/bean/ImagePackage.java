/*
 * Bundles the image URLs for a preview with a list of file names and a title. It is Serializable,
 * so the whole package can be passed as one value.
 */
package com.cylalix.hxx.work.guidance.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 图片预览的一组图片: 地址、文件名 (可为null) 与标题
 */
public class ImagePackage implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<String> urls;
	private List<String> fileNameList;
	private String title;

	public List<String> getUrls() {
		return urls;
	}
	public void setUrls(List<String> urls) {
		this.urls = urls;
	}
	public List<String> getFileNameList() {
		return fileNameList;
	}
	public void setFileNameList(List<String> fileNameList) {
		this.fileNameList = fileNameList;
	}
	public String getTitle() {
		return title;
	}
}
