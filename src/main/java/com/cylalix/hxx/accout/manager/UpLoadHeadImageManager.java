/*
 * Reads the server reply to a head image upload, copying its iconPath value into an
 * UploadHeadImageBean. That bean becomes the ResultBean payload only when the result carries no
 * code.
 */
package com.cylalix.hxx.accout.manager;

import android.content.Context;

import com.cylalix.hxx.accout.bean.UploadHeadImageBean;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UpLoadHeadImageManager extends AbstractWebLoadManager<ResultBean> {

	public UpLoadHeadImageManager(Context context, String mUrl) {
		super(context, mUrl);
	}

	@Override
	protected ResultBean paserJSON(ResultBean result, String json) {

		// 处理返回结果
		LogUtils.d("hxx", "上传头像-----" + json);
		// 接口返回值判断
		if (StringUtil.isNullOrEmpty(result.getCode())) {
			result.setResult(parseResult(json));
		}
		return result;
	}

	/**
	 * Always returns a bean: an empty body or malformed JSON leaves iconPath unset, and a missing
	 * iconPath key gives an empty string through optString.
	 */
	private UploadHeadImageBean parseResult(String json) {
		UploadHeadImageBean bean = new UploadHeadImageBean();
		try {
			if (!StringUtil.isNullOrEmpty(json)) {
				JSONObject jObject = new JSONObject(json);
				String imgUrl = jObject.optString("iconPath");
				bean.setIconPath(imgUrl);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bean;
	}
}
