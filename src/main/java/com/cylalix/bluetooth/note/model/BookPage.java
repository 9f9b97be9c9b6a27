/*
 * Per-page model: page number, cover image path, selection flag, note info and a modification
 * time.
 */
package com.cylalix.bluetooth.note.model;

import com.cylalix.bluetooth.note.util.NoteInfo;

public class BookPage extends BaseModel {

	/** 页 */
	public int page;
	/** 封面path */
	public String pathImage;
	/** 是否选中 */
	public boolean check;
	/** 笔记信息 */
	public NoteInfo noteInfo ;
	public long lastModified ;
	
	public static String key = "BookPage.key";

}
