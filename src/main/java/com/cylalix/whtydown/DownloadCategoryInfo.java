/*
 * Extends DownloadBean with the state of one download row that DownloadAdapter copies from its
 * cursor: the download id, file path, status, current and total byte counts, and control value,
 * plus a check string.
 */
package com.cylalix.whtydown;

public class DownloadCategoryInfo extends DownloadBean {
	private static final long serialVersionUID = 1L;
	private long downloadId;
	private String mFilePath;
	/**
	 * The status is kept as the raw integer from the row; callers such as DownloadAdapter
	 * interpret it.
	 */
	private int status;
	private long currentBytes;
	private long totalBytes;
	private int mControl;
	/**
	 * This class keeps its own appid, and the overriding getAppid and setAppid below read and
	 * write it, so the private appid field in DownloadBean is not touched through them.
	 */
	private String appid;
	private String check;

	public String getCheck() {
		return check;
	}

	public void setCheck(String check) {
		this.check = check;
	}

	public void setDownloadId(long uid) {
		downloadId = uid;
	}

	public long getDownloadId() {
		return downloadId;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	public void setCurrentBytes(long currentBytes) {
		this.currentBytes = currentBytes;
	}

	public long getCurrentBytes() {
		return currentBytes;
	}

	public void setTotalBytes(long totalBytes) {
		this.totalBytes = totalBytes;
	}

	public long getTotalBytes() {
		return totalBytes;
	}

	public void setControl(int control) {
		mControl = control;
	}

	public int getmControl() {
		return mControl;
	}

	public void setFilePath(String path) {
		mFilePath = path;
	}

	public String getFilePath() {
		return mFilePath;
	}

	@Override
	public String getAppid() {
		return appid;
	}

	@Override
	public void setAppid(String appid) {
		this.appid = appid;
	}
}
