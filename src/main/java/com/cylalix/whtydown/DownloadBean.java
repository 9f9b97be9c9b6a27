/*
 * Serializable description of a downloadable app, held as plain fields with getters and setters,
 * together with constants naming storage columns for the plugin flag, download URL, app id and
 * file path. generateSaveFileName is its only method that computes anything.
 */
package com.cylalix.whtydown;

import java.io.Serializable;
import java.util.UUID;

public class DownloadBean implements Serializable {
	/**
	 * A fixed serialVersionUID stops deserialization from failing over a computed UID mismatch.
	 */
	private static final long serialVersionUID = 1L;
	private String mPkg;
	private String mCls;
	private String mName;
	private String mIcon;
	private String mPackageName;
	private String downloadUrl;
	private String appid;
	private int mResId;
	private int mVersionCode;
	private int plugin;
	public static final String COLUMN_PLUGIN = "plugin";
	public static final String COLUMN_DOWNLOAD_URL = "download_url";
	public static final String COLUMN_APP_ID = "app_id";
	public static final String COLUMN_FILE_PATH = "file_path";


	public String getPkg() {
		return mPkg;
	}

	public void setPkg(String pkg) {
		mPkg = pkg;
	}

	public String getCls() {
		return mCls;
	}

	public void setCls(String cls) {
		mCls = cls;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public void setName(String name) {
		mName = name;
	}
	
	public String getName() {
		return mName;
	}
	
	public String generateSaveFileName() {
		// A fresh random UUID is appended on every call, so two calls never return the same name;
		// for example, the name "game" becomes "game-" followed by a 36-character UUID, and a null
		// name yields a name starting with "null-".
		return mName + "-" + getRndId() ;
	}

	private String getRndId() {
		return UUID.randomUUID().toString();
	}

	public void setResId(int resId) {
		mResId = resId;
	}
	
	public int getResId() {
		return mResId;
	}

	public void setIcon(String icon) {
		mIcon = icon;
	}

	public String getIcon() {
		return mIcon;
	}
	
	public void setVersionCode(int versionCode) {
		mVersionCode = versionCode;
	}
	
	public int getVersionCode() {
		return mVersionCode;
	}

	public void setPackageName(String packageName) {
		this.mPackageName = packageName;
	}
	
	public String getPackageName() {
		return mPackageName;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getAppid() {
		return appid;
	}

	public void setPlugin(int plugin) {
		this.plugin = plugin;
	}

	public int getPlugin() {
		return plugin;
	}
}
