/*
 * Holds one settings row: image, name, value and id strings, plus a list of ChildItemBean options.
 */
package com.cylalix.hxx.practicenew.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 教材/册别设置项
 */
public class PESVBean {

	private String itemImg;
	private String itemName;
	private String itemValue;
	private String itemId;
	/**
	 * 没有选项时为空列表, 适配器直接读取其大小
	 */
	private List<ChildItemBean> childList = new ArrayList<ChildItemBean>();

	public String getItemImg() {
		return itemImg;
	}

	public void setItemImg(String itemImg) {
		this.itemImg = itemImg;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getItemValue() {
		return itemValue;
	}

	public void setItemValue(String itemValue) {
		this.itemValue = itemValue;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	/**
	 * Returns the stored list itself, so adding to it changes this bean's options.
	 */
	public List<ChildItemBean> getChildList() {
		return childList;
	}

	/**
	 * Pass a list, not null; the empty default is what lets readers call size() without a null
	 * check.
	 */
	public void setChildList(List<ChildItemBean> childList) {
		this.childList = childList;
	}

}
