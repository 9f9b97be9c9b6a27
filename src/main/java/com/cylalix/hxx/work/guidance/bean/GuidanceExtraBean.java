/*
 * Carries one attachment in the form the preview page needs: id, name, size, extension and three
 * URLs. It has no parsing of its own.
 */
package com.cylalix.hxx.work.guidance.bean;

import java.io.Serializable;

/**
 * 预览页面用的附件信息: fileUrl1 下载地址, fileUrl2 / fileUrl4 预览地址
 */
public class GuidanceExtraBean implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized copies readable after the class changes, as long
	 * as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String resourceId;
	private String resourceName;
	/**
	 * Stored as a long, so sizes beyond Integer.MAX_VALUE fit.
	 */
	private long resourceSize;
	private String resourceExt;
	private String fileUrl1;
	private String fileUrl2;
	private String fileUrl4;

	public String getResourceId() {
		return resourceId;
	}
	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}
	public String getResourceName() {
		return resourceName;
	}
	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}
	public long getResourceSize() {
		return resourceSize;
	}
	public void setResourceSize(long resourceSize) {
		this.resourceSize = resourceSize;
	}
	public String getResourceExt() {
		return resourceExt;
	}
	public void setResourceExt(String resourceExt) {
		this.resourceExt = resourceExt;
	}
	public String getFileUrl1() {
		return fileUrl1;
	}
	public void setFileUrl1(String fileUrl1) {
		this.fileUrl1 = fileUrl1;
	}
	public String getFileUrl2() {
		return fileUrl2;
	}
	public void setFileUrl2(String fileUrl2) {
		this.fileUrl2 = fileUrl2;
	}
	public String getFileUrl4() {
		return fileUrl4;
	}
	public void setFileUrl4(String fileUrl4) {
		this.fileUrl4 = fileUrl4;
	}
}
