/*
 * Holds a volume's id and name together with the grade and period ids it belongs to.
 */
package com.cylalix.hxx.practice.bean;

/**
 * 册别信息
 */
public class VolumeBean {

	private String volumeId;
	private String volumeName;
	private String gradeId;
	/**
	 * periodsId and gradeId are stored as given; nothing here checks that they fit the volume.
	 */
	private String periodsId;

	public String getVolumeId() {
		return volumeId;
	}

	public void setVolumeId(String volumeId) {
		this.volumeId = volumeId;
	}

	public String getVolumeName() {
		return volumeName;
	}

	public void setVolumeName(String volumeName) {
		this.volumeName = volumeName;
	}

	public String getGradeId() {
		return gradeId;
	}

	public void setGradeId(String gradeId) {
		this.gradeId = gradeId;
	}

	public String getPeriodsId() {
		return periodsId;
	}

	public void setPeriodsId(String periodsId) {
		this.periodsId = periodsId;
	}

}
