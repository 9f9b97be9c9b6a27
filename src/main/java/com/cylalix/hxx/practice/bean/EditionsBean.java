/*
 * Holds a textbook edition's id and name. It is Serializable, so an instance can be written whole
 * by Java serialization; with no serialVersionUID declared, the runtime computes one from the
 * class.
 */
package com.cylalix.hxx.practice.bean;

import java.io.Serializable;

/**
 * 教材版本
 */
public class EditionsBean implements Serializable {

	private String editionId;
	private String editionName;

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

}
