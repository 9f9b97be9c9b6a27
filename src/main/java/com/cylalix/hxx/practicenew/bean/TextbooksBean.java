/*
 * Read-only holder of an edition's id and name with its VolumeBean children, the bottom level of
 * the period, subject and edition tree.
 */
package com.cylalix.hxx.practicenew.bean;

import com.cylalix.hxx.practice.bean.VolumeBean;

import java.util.List;

/**
 * 教材版本及其册别
 */
public class TextbooksBean {

	private String editionId;
	private String editionName;
	private List<VolumeBean> child;

	public String getEditionId() {
		return editionId;
	}

	public String getEditionName() {
		return editionName;
	}

	public List<VolumeBean> getChild() {
		return child;
	}
}
