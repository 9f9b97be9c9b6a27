/*
 * Holds a textbook's id and name together with the id and name of its volume; only textbookId has
 * a getter.
 */
package com.cylalix.hxx.practice.bean;

/**
 * 教材信息
 */
public class TextbooksBean {

	private String textbookId;
	private String textbookName;
	/**
	 * The volume sits flat on the textbook as two strings instead of a nested VolumeBean list.
	 */
	private String volumeId;
	private String volumeName;

	public String getTextbookId() {
		return textbookId;
	}

	public void setTextbookId(String textbookId) {
		this.textbookId = textbookId;
	}

	public void setTextbookName(String textbookName) {
		this.textbookName = textbookName;
	}

	public void setVolumeId(String volumeId) {
		this.volumeId = volumeId;
	}

	public void setVolumeName(String volumeName) {
		this.volumeName = volumeName;
	}
}
