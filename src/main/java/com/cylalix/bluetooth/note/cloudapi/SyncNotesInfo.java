/*
 * Carries a user's account, platform code and synced pages, and finds a page in a list by its file
 * path.
 */
package com.cylalix.bluetooth.note.cloudapi;

import com.google.gson.annotations.SerializedName;
import com.cylalix.bluetooth.note.model.BaseModel;

import java.util.List;

public class SyncNotesInfo extends BaseModel{
	/**
	 * Gson maps this field to and from the JSON name userId.
	 */
	@SerializedName(value =  "userId")
	public String userAccount;//1. userAccount
	public String userPlatformCode;//2. userPlatformCode

	public List<SyncPageInfo> pageList;//3. pageList

	public static String key = "SyncNotesInfo.key";
	public static String everkey = "SyncNotesInfoEver.key";
	/**
	 * 在同步后的pageList中查找pageInfo
	 * @param syncpageList
	 * @param filePath
	 * @return
	 */
	public static SyncPageInfo getPageInfoByFilePath(List<SyncPageInfo> syncpageList,String filePath){
		// The first page in list order with an equal filePath wins; an empty list or no match
		// returns null.
		for(int i=0;i<syncpageList.size();i++){
			SyncPageInfo pageInfo = (SyncPageInfo) syncpageList.get(i);
			if(pageInfo.filePath.equals(filePath)){
				return pageInfo;
			}
		}
		return null;
	}

}
