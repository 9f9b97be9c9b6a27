/*
 * Upload settings: a Wi-Fi upload flag, plus cloud and wrong-answer upload flags, each with a
 * last-upload time kept as a string.
 */
package com.cylalix.bluetooth.note.model;

import com.google.gson.annotations.SerializedName;
import com.cylalix.bluetooth.note.util.PenDataStorageUtil;

public class UpSet extends BaseModel{

	/**
	 * The static PenDataStorageUtil.userAccount is read at call time, so each account gets its own
	 * key; for example, account "a1" gives "UpSet.keya1".
	 */
	public static String key(){
		return "UpSet.key"+PenDataStorageUtil.userAccount;
	}
	
	/** 是否开启Wifi上传 */
	public boolean wifi;
	
	/** 是否开启提交云端 */
	@SerializedName(value="isSynCloud")
	public boolean upedu;
	/** 最近一次提交云端的时间 */
	@SerializedName(value="synCloudLastTime")
	public String upeduTime;
	
	/** 是否开启错题集上传服务器 */
	@SerializedName(value="isSynErrorNote")
	public boolean uperror;
	/** 最近一次错题集上传服务器的时间 */
	@SerializedName(value="synErrorNoteLastTime")
	public String uperrorTime;
}
