/*
 * Carries a list of notes together with the user id and platform code they belong to.
 */
package com.cylalix.bluetooth.note.model;

import com.cylalix.bluetooth.note.util.NoteInfo;

import java.util.List;

public class SyncLoseInfo extends BaseModel {

	public List<NoteInfo> noteList;
	public String userId;  //会员代码（用户是2B2C的区别标识）
	public String userPlatformCode;   //平台代码
	
}
