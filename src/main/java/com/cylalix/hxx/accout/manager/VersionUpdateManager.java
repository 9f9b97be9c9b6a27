/*
 * Checks for a new app version by parsing the client object of the response into a
 * VersionUpdateInfo wrapped in a VersionUpdateBean. paserJSON(ResultBean, String) sets that bean
 * as the payload only when the result has no code. The String overload and parseClient each return
 * an object even for empty or malformed input.
 */
package com.cylalix.hxx.accout.manager;

import android.content.Context;

import com.cylalix.hxx.accout.bean.VersionUpdateBean;
import com.cylalix.hxx.accout.bean.VersionUpdateInfo;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述 检测新版本
 */
public class VersionUpdateManager extends AbstractWebLoadManager<ResultBean> {

	public VersionUpdateManager(Context context, String mUrl) {
		super(context, mUrl);
	}

	@Override
	protected ResultBean paserJSON(ResultBean result, String json) {

		// 处理返回结果
		LogUtils.d("hxx", "版本更新---" + json);
		// 接口返回值判断
		if (StringUtil.isNullOrEmpty(result.getCode())) {
			result.setResult(paserJSON(json));
		}
		return result;
	}

	/**
	 * An empty body or invalid JSON returns a bean whose client was never set.
	 */
	protected VersionUpdateBean paserJSON(String json) {
		VersionUpdateBean bean = new VersionUpdateBean();
		if (!StringUtil.isNullOrEmpty(json)) {
			try {
				JSONObject jObject = new JSONObject(json);
				// optJSONObject yields null for a missing client, which parseClient turns into an
				// empty VersionUpdateInfo rather than null.
				bean.setClient(parseClient(jObject.optJSONObject("client")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return bean;
	}

	private VersionUpdateInfo parseClient(JSONObject obj) {
		VersionUpdateInfo bean = new VersionUpdateInfo();
		// Every field, including forced, vcod and vnum, is kept as a string; no conversion or
		// comparison happens here.
		if (obj != null) {
			bean.setCod(obj.optString("cod"));// 平台代码
			bean.setForced(obj.optString("forced"));// 是否强制更新
			bean.setName(obj.optString("name"));// 版本名称
			bean.setTime(obj.optString("time"));// 时间
			bean.setTxt(obj.optString("txt"));// 描述信息
			bean.setUrl(obj.optString("url"));// 网址
			bean.setVcod(obj.optString("vcod"));// 版本代码
			bean.setVnum(obj.optString("vnum"));// 版本号
		}
		return bean;
	}
}
