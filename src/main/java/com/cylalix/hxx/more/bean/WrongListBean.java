/*
 * Wraps a single WrongListLevel1Bean under data, which stays null until setData is called.
 */
package com.cylalix.hxx.more.bean;

/**
 * Wrong-question catalogue of one paper: wraps the paper level of the tree.
 */
public class WrongListBean {

	private WrongListLevel1Bean data;

	public WrongListLevel1Bean getData() {
		return data;
	}

	public void setData(WrongListLevel1Bean data) {
		this.data = data;
	}

}
