/*
 * Looks up a plugin's expected MD5 in the bundled asset plugin/pluginVersion.config, read as a
 * JSON object keyed by appId.
 */
package com.pelvirex.plugin.utils;

import android.content.Context;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionUtil {
	/**
	 * 获取新插件包的MD5
	 */
	public static String getNewVersionMD5(Context context, String appId){
		String str = null;
		try {
			str = FileUtil.readFileTxt(context.getAssets().open("plugin/pluginVersion.config"), "UTF-8");
			if (str != null){
				JSONObject json;
				try {
					json = new JSONObject(str);
					// optString yields an empty string for a missing key; null comes back only
					// when the asset cannot be read or parsed.
					return json.optString(appId);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
