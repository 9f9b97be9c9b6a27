/*
 * Top-level chapter record with the same chapter fields as ChaptersBean, minus the grade id, plus
 * the list of child chapters. SubjectChooseAdapter shows each one as a group row and copies its
 * fields into a fresh ChaptersBean when the group's button is tapped.
 */
package com.cylalix.hxx.practice.bean;

import java.io.Serializable;
import java.util.List;

/**
 *章节bean一级
 */
public class ChaptersParentBean implements Serializable{
	private String textbookId;
    private String chapterId;
    private String chapterTitle;
    private String chapterPid;
    private int chapterLevel;
    private String isLeaf;
    private String chapterPtitle;
    private int depth;
    /**
     * May be null, in which case SubjectChooseAdapter reports zero children. For Java
     * serialization to succeed, the list instance must itself be serializable, as ArrayList is.
     */
    private List<ChaptersBean> childlist;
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
	public List<ChaptersBean> getChildlist() {
		return childlist;
	}
	public void setChildlist(List<ChaptersBean> childlist) {
		this.childlist = childlist;
	}
}
