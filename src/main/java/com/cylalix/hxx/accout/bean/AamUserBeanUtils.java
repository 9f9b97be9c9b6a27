/*
 * Keeps one process-wide cache of the logged-in user, built lazily from the JSON stored in
 * preferences under "aamUserJson". init() must run before getInstance(); getAamUserBean() parses
 * on first use, and setAamUserBean() wipes both the stored string and the cache so the next read
 * parses again.
 */
package com.cylalix.hxx.accout.bean;

import android.content.Context;

import com.google.gson.Gson;
import com.cylalix.hxx.utils.PreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AamUserBeanUtils {

	private static AamUserBeanUtils mInstance;
	private AamUserBean aamUserBean;

	public AamUserBeanUtils(Context mContext) {

	}

	/**
	 * Throws instead of creating the instance, so a caller that runs before init() fails at once.
	 */
	public static final AamUserBeanUtils getInstance() {
		if (mInstance == null)
			throw new IllegalArgumentException("You must call init() method before call getInstance()");
		return mInstance;
	}

	/**
	 * Later calls keep the first instance, and the context is not stored.
	 */
	public static final void init(Context mContext) {
		if (mInstance == null)
			mInstance = new AamUserBeanUtils(mContext);
	}

	public AamUserBean getAamUserBean() {
		if (aamUserBean == null) {
			String aamUserJson = PreferenceUtils.getInstance().getSettingStr("aamUserJson", "");
			Gson gson = new Gson();
			aamUserBean = gson.fromJson(aamUserJson, AamUserBean.class);
			// A second pass with org.json sets the icon URL from logoMap's "2" entry; a parse
			// failure here is only logged.
			try {
				JSONObject obj = new JSONObject(aamUserJson);
				if (obj != null) {
					JSONObject logoMapObj = obj.optJSONObject("logoMap");
					if (logoMapObj != null) {
						String iconUrl = logoMapObj.optString("2");
						aamUserBean.setUserIcon(iconUrl);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return aamUserBean;
	}

	public void setAamUserBean() {
		PreferenceUtils.getInstance().SetSettingString("aamUserJson", "");
		aamUserBean = null;
	}
	/**
	 * Changes only the cached bean; the stored JSON is untouched, so a fresh parse from
	 * preferences drops the new number.
	 */
	public void setPhone(String phone) {
		if(aamUserBean != null){
			aamUserBean.setMobnum(phone);
		}
	}

}
