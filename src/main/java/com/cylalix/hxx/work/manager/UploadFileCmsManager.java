/*
 * Reports a finished cloud upload to the CMS gateway. send posts the object key, user id, file
 * name, MD5 and byte length, and paserJSON logs the reply and returns it unchanged, so callers
 * parse it themselves.
 */
package com.cylalix.hxx.work.manager;

import android.util.Log;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadFileCmsManager extends AbstractWebLoadManager<String> {
	
	public void send(String bosKey, String userId, File file, String fileMD5){
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("bosKey", bosKey);
			jsonObject.put("userId", userId);
			jsonObject.put("fileName", file.getName());
			jsonObject.put("md5", fileMD5);
			// java.io.File.length() gives 0 for a file that does not exist, and that 0 is sent as
			// is.
			jsonObject.put("fileLength", file.length());

			String url = com.cylalix.hxx.http.utils.UrlUtil.server("http://files.example:22005/cms-gateway//finishUploadBosFile");
			startWorkJSONObjectLoad(url, jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String paserJSON(String string) {
		Log.i("dev", "UploadFileCmsManager, string = "+string);
		return string;
	}
}
