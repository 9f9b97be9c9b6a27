/*
 * Holds one score-release message: ids, title, publisher, publish date, read and status values, a
 * view URL, the exam, subject and paper it concerns, a query name, a code and a report type. It is
 * Serializable, so a whole message can be passed on through Java serialization. msgId, the
 * publisher fields, status, epId and queryName can only be written here.
 */
package com.cylalix.hxx.more.bean;

import java.io.Serializable;

/**
 * 成绩发布消息
 */
public class MessageBean implements Serializable {

	private String id;
	/**
	 * id and msgId are separate fields, and only id can be read back.
	 */
	private String msgId;
	private String title;
	private String publisherId;
	private String publisherName;
	private String publishDate;
	/**
	 * isRead and status are ints, and this code does not fix what their values mean.
	 */
	private int isRead;
	private int status;
	private String viewUrl;
	private String examId;
	private String subjectId;
	private String epId;
	private String queryName;
	private String code;
	private String reportType;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setPublisherId(String publisherId) {
		this.publisherId = publisherId;
	}

	public void setPublisherName(String publisherName) {
		this.publisherName = publisherName;
	}

	public String getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getViewUrl() {
		return viewUrl;
	}

	public void setViewUrl(String viewUrl) {
		this.viewUrl = viewUrl;
	}

	public String getExamId() {
		return examId;
	}

	public void setExamId(String examId) {
		this.examId = examId;
	}

	public String getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	public void setEpId(String epId) {
		this.epId = epId;
	}

	public void setQueryName(String queryName) {
		this.queryName = queryName;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getReportType() {
		return reportType;
	}

	public void setReportType(String reportType) {
		this.reportType = reportType;
	}

}
