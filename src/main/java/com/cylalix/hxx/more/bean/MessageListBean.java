/*
 * Holds one page of score-release messages with its paging values: page number, page size, total
 * record count and total page count, each written through its own setter.
 */
package com.cylalix.hxx.more.bean;

import java.util.List;

/**
 * 成绩发布消息分页
 */
public class MessageListBean {

	private int page;
	private int pageSize;
	private int totalRecord;
	private int totalPage;
	/**
	 * Stays null until setData is called; no empty list is created here.
	 */
	private List<MessageBean> data;

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setTotalRecord(int totalRecord) {
		this.totalRecord = totalRecord;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public List<MessageBean> getData() {
		return data;
	}

	public void setData(List<MessageBean> data) {
		this.data = data;
	}

}
