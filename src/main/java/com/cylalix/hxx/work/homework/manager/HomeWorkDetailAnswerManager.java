/*
 * Submits a mixed homework answer and turns the server's reply into a WorkResponse. addHWAnswer
 * builds the JSON body and hands it to the inherited startWorkJSONObjectLoad, which adds session
 * fields and posts it. The base class later runs paserJSON off the main thread and passes its
 * result to the listener's OnEnd.
 */
package com.cylalix.hxx.work.homework.manager;

import android.text.TextUtils;

import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.StringUtil;
import com.cylalix.hxx.work.guidance.bean.WorkResponse;
import com.cylalix.hxx.work.http.UrlUtils;
import com.cylalix.hxx.work.manager.AbstractWebLoadManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
* @Description: 1.5.28	混合作业提交接口
 */
public class HomeWorkDetailAnswerManager extends
		AbstractWebLoadManager<WorkResponse> {
	public void addHWAnswer(String hwId, String userId, String username,
			String descriptions, JSONArray fileResource) {
		try {
			JSONObject params = new JSONObject();
			params.put("userId", userId);
			params.put("hwId", hwId);
			params.put("userName", username);
			// The descriptions key is always sent: null or empty text becomes an empty string, so
			// the key is never missing.
			if (!TextUtils.isEmpty(descriptions)) {
				params.put("descriptions", descriptions);
			} else {
				params.put("descriptions", "");
			}
			// fileResource is left out entirely when it is null or empty, rather than sent as an
			// empty array.
			if (fileResource != null && fileResource.length() > 0) {
				params.put("fileResource", fileResource);
			}
			String url = UrlUtils.COMMITBLENDHOMEWORK;
			startWorkJSONObjectLoad(url, params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected WorkResponse paserJSON(String data) {
		LogUtils.d("hxx", "------1.5.28	混合作业提交------" + data);
		// Empty input, or text that is not a JSON object, yields null, and that null still reaches
		// OnEnd.
		if (!StringUtil.isNullOrEmpty(data)) {
			try {
				JSONObject presenceJSON = new JSONObject(data);
				if (presenceJSON != null) {
					WorkResponse response = new WorkResponse();
					response.setDesc(presenceJSON.optString("desc"));
					response.setResult(presenceJSON.optString("result"));
					return response;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

}
