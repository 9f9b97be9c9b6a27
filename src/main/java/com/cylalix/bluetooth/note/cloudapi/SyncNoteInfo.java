/*
 * Gson model of one note's pages with an archive time; userAccount is serialized as "userId".
 */
package com.cylalix.bluetooth.note.cloudapi;

import com.google.gson.annotations.SerializedName;
import com.cylalix.bluetooth.note.model.BaseModel;

import java.util.List;

public class SyncNoteInfo extends BaseModel{
	
	@SerializedName("userId")
	public String userAccount ;
	
	public String userPlatformCode;
	
	public String noteId;
	
	public String archiveTime;
	public List<SyncPageInfo> pageList;

}
