/*
 * Carries one attachment of the homework being written, with its type kept as a numeric string.
 */
package com.cylalix.hxx.work.bean;

/**
 * 写作业页面的一个附件: 类型 ("2"图片 "3"音频 "4"视频)、资源id、本地路径、音频时长
 */
public class WorkBean {

	private String extraTypeStr;
	private String resourceId;
	private String url;
	private String voice_lenght;

	public String getExtraTypeStr() {
		return extraTypeStr;
	}

	public void setExtraTypeStr(String extraTypeStr) {
		this.extraTypeStr = extraTypeStr;
	}

	/**
	 * 附件类型序号: 图片1 音频2 视频3 (同 HandinWorkActivity.HOMEWORK_TYPE_FOR_*)
	 */
	public int getExtraType() {
		// Shifts the type code down by one, so "2" gives 1, "3" gives 2 and "4" gives 3. A null or
		// non-numeric type throws NumberFormatException.
		return Integer.parseInt(extraTypeStr) - 1;
	}

	public String getResourceId() {
		return resourceId;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getVoice_lenght() {
		return voice_lenght;
	}

	public void setVoice_lenght(String voice_lenght) {
		this.voice_lenght = voice_lenght;
	}
}
