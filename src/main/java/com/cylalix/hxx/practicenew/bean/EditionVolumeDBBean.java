/*
 * Holds one stored choice: the person and subject it belongs to, plus the chosen edition and
 * volume, each as an id and a name.
 */
package com.cylalix.hxx.practicenew.bean;

/**
 * 练习所选的教材版本与册别，按人员和学科存在本地库
 */
public class EditionVolumeDBBean {

	private String person_id;
	private String subjectId;
	/**
	 * Each of edition and volume is an id plus a name, so set both of a pair together or they can
	 * disagree.
	 */
	private String editionId;
	private String editionName;
	private String volumeId;
	private String volumeName;

	public String getPerson_id() {
		return person_id;
	}

	public void setPerson_id(String person_id) {
		this.person_id = person_id;
	}

	public String getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	public String getEditionId() {
		return editionId;
	}

	public void setEditionId(String editionId) {
		this.editionId = editionId;
	}

	public String getEditionName() {
		return editionName;
	}

	public void setEditionName(String editionName) {
		this.editionName = editionName;
	}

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

}
