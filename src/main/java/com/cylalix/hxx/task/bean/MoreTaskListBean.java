/*
 * Read-only holder of page, totalPage and the MoreTaskBean list; with no setters, the fields can
 * only be filled by direct field access.
 */
package com.cylalix.hxx.task.bean;

import java.util.List;

/**
 * One page of hidden tasks as the task list call returns it, read whole by Gson.
 */
public class MoreTaskListBean {

	private int page;
	private int totalPage;
	private List<MoreTaskBean> data;

	public int getPage() {
		return page;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public List<MoreTaskBean> getData() {
		return data;
	}

}
