/*
 * Gson request body for the error-book upload, also cached in ACache under key as the last
 * accepted snapshot; userAccount is sent as "userId" and pageList as "noteList".
 */
package com.cylalix.bluetooth.note.cloudapi;

import com.google.gson.annotations.SerializedName;
import com.cylalix.bluetooth.note.model.BaseModel;

import java.util.List;

public class SyncErrorNotesInfo extends BaseModel{
	

	public static String key = "SyncErrorNotesInfo.key";
	
	@SerializedName("userId")
	public String userAccount ;
	
	public String userPlatformCode;
	
	@SerializedName("noteList")
	public List<SyncErrorPageInfo> pageList;
	/**
	 * Linear search by exact local path that returns the first match or null; the list must not be
	 * null.
	 */
	public static SyncErrorPageInfo getPageInfoByFilePath(List<SyncErrorPageInfo> syncpageList,String filepath) {
		for (int i = 0;i<syncpageList.size();i++) {
			SyncErrorPageInfo info = syncpageList.get(i);
			if (info.filePath.equals(filepath)) {
				return info;
			}
		}
		return null;
	}

}
