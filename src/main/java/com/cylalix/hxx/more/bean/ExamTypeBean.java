/*
 * Holds one exam type entry with an id, a name and a select flag. parent_id, introduction, icon
 * and pId can be set but are never read back here.
 */
package com.cylalix.hxx.more.bean;

/**
 * An exam type from the dictionary (queryId 4), with its selected mark in the filter grid.
 */
public class ExamTypeBean {

	private String id;
	private String name;
	private String parent_id;
	private String introduction;
	private String icon;
	private String pId;
	/**
	 * select starts false. It records selection state next to the entry's own fields and has both
	 * a getter and a setter.
	 */
	private boolean select;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setpId(String pId) {
		this.pId = pId;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

}
