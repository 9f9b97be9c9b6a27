/*
 * Reads the current textbook and volume from a response. paserBeanJSON logs the response and, when
 * its "result" field equals "000000", maps the first entry of "data" to a TextbooksBean.
 * paserJSON, the overridden hook, stores that bean or null with no code check.
 */
package com.cylalix.hxx.practice.manager;

import android.content.Context;

import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.practice.bean.TextbooksBean;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取教材版本Manager
 */
public class TextbooksListManager extends AbstractWebLoadManager<ResultBean> {
	
	public TextbooksListManager(Context context,String serverUrl) {
		super(context,serverUrl);
	}


	/**
	 * Returns null for an empty or invalid response, any other result code, or a missing or empty
	 * "data" array. Entries after the first are ignored.
	 */
	protected TextbooksBean paserBeanJSON(String result) {
		LogUtils.d("hxx", "----------获取教材版本-----------"+result);
		if (!StringUtil.isNullOrEmpty(result)) {
			JSONObject jObject;
			try {
				jObject = new JSONObject(result);
				if (jObject != null) {
					String resultCode = jObject.optString("result");
					if ("000000".equals(resultCode)) {
						JSONArray jArray = jObject.optJSONArray("data");
						if (jArray != null && jArray.length() > 0) {
							TextbooksBean bean = new TextbooksBean();
							JSONObject object = jArray.optJSONObject(0);
							bean.setTextbookId(object.optString("textbookId"));
							bean.setTextbookName(object.optString("textbookName"));
							bean.setVolumeId(object.optString("volumeId"));
							bean.setVolumeName(object.optString("volumeName"));		
							return bean;
						}	
					}
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return null;
	}

	@Override
	protected ResultBean paserJSON(ResultBean resultBean, String result) {
		resultBean.setResult(paserBeanJSON(result));
		return resultBean;
	}

}
