/*
 * Persists per-app bookkeeping in a private SharedPreferences file named by RECORD_NAME: a version
 * code, an installed MD5 string and a modification time for each appId. Each setter commits
 * synchronously, so a later getter on the same file sees the value. Getters return 0 or an empty
 * string for ids never stored.
 */
package com.pelvirex.plugin.record;

import android.content.Context;
import android.content.SharedPreferences;

public class AppInfoRecords {
	private SharedPreferences preferences;
	public static final String RECORD_NAME = "AppInfoRecords";
	public static final String KEY_VERSION_CODE = "versionCode";
	public static final String KEY_MD5 = "md5";
	public static final String KEY_APP_ID = "appId";
	public static final String KEY_MODIFY_TIME = "modifyTime";
	public AppInfoRecords(Context context){
		preferences = context.getSharedPreferences(RECORD_NAME, 0);
	}
	/**
	 * setVersionCode:(设置APP的版本). <br/>
	 */
	public void setVersionCode(String appId, int versionCode){
		SharedPreferences.Editor editor = preferences.edit();
		// The version code is stored under the bare appId, while the other values use appId plus a
		// suffix, e.g. "demo" and "demomd5".
		editor.putInt(appId, versionCode);
		editor.commit();
	}
	/**
	 * getVersionCode:(获取APP的版本). <br/>
	 */
	public int getVersionCode(String appId){
		return preferences.getInt(appId, 0);
	}
	
	public void setInstalledMD5(String appId, String md5){
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(appId + KEY_MD5, md5);
		editor.commit();
	}
	
	public String getInstalledMD5(String appId){
		return preferences.getString(appId + KEY_MD5, "");
	}
	
	public void setModifyTime(String appId, long modifyTime){
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(appId + KEY_MODIFY_TIME, modifyTime);
		editor.commit();
	}
	
	public long getModifyTime(String appId){
		return preferences.getLong(appId + KEY_MODIFY_TIME, 0);
	}
	
}
