/*
 * Subject entry with an id and a name, plus a static key string.
 */
package com.cylalix.bluetooth.note.model;

public class Subject extends BaseModel {

	/** 科目id */
	public String subjectId;
	/** 科目名称 */
	public String subjectName;
	
	public static String key = "Subject.key";
}
