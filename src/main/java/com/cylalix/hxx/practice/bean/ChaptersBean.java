/*
 * Serializable chapter record passed between screens inside an Intent. It holds ids, a title, the
 * parent's id and title, a level, a depth and a leaf flag kept as a string. It is either a child
 * item from a ChaptersParentBean's childlist or is built from a parent's fields when a whole group
 * is chosen.
 */
package com.cylalix.hxx.practice.bean;

import java.io.Serializable;

/**
 * 章节bean
 */
public class ChaptersBean implements Serializable {

	private String textbookId;
	private String chapterId;
	private String chapterTitle;
	private String chapterPid;
	private int chapterLevel;
	private String isLeaf;
	private String chapterPtitle;
	private int depth;
	/**
	 * Has no counterpart in ChaptersParentBean. SubjectChooseAdapter sets it just before starting
	 * PracticeDoActivity; it is null unless set.
	 */
	private String synchronousGradeId;

	public String getChapterId() {
		return chapterId;
	}

	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	public String getChapterTitle() {
		return chapterTitle;
	}

	public void setChapterTitle(String chapterTitle) {
		this.chapterTitle = chapterTitle;
	}

	public String getChapterPid() {
		return chapterPid;
	}

	public void setChapterPid(String chapterPid) {
		this.chapterPid = chapterPid;
	}

	public String getTextbookId() {
		return textbookId;
	}

	public void setTextbookId(String textbookId) {
		this.textbookId = textbookId;
	}

	public int getChapterLevel() {
		return chapterLevel;
	}

	public void setChapterLevel(int chapterLevel) {
		this.chapterLevel = chapterLevel;
	}

	public String getIsLeaf() {
		return isLeaf;
	}

	public void setIsLeaf(String isLeaf) {
		this.isLeaf = isLeaf;
	}

	public String getChapterPtitle() {
		return chapterPtitle;
	}

	public void setChapterPtitle(String chapterPtitle) {
		this.chapterPtitle = chapterPtitle;
	}

	public int getDepth() {
		return depth;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	public String getSynchronousGradeId() {
		return synchronousGradeId;
	}

	public void setSynchronousGradeId(String synchronousGradeId) {
		this.synchronousGradeId = synchronousGradeId;
	}

}
