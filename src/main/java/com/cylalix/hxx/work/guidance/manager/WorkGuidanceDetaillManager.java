/*
 * Requests a guidance's detail for a user, optionally scoped to a child. The reply is handed to
 * NewWorkGuidanceDetailBean.parser through paserJSON.
 */
package com.cylalix.hxx.work.guidance.manager;

import android.text.TextUtils;

import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.UIHelper;
import com.cylalix.hxx.work.guidance.bean.NewWorkGuidanceDetailBean;
import com.cylalix.hxx.work.manager.AbstractWebLoadManager;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkGuidanceDetaillManager extends
		AbstractWebLoadManager<NewWorkGuidanceDetailBean> {

	public void request(String userId,String userName,String userType,String guidanceId,String childId) {
		try {
			JSONObject data = new JSONObject();
			data.put("userId", userId);
			data.put("userName", userName);
			data.put("userType", userType);
			data.put("guidanceId", guidanceId);
			//如果有孩子ID
			if(!TextUtils.isEmpty(childId)) {
				data.put("childId", childId);
			}
			
			LogUtils.d("hxx", "导学详情--"+data.toString());
			
			startWorkJSONObjectLoad(com.cylalix.hxx.http.utils.UrlUtil.server("http://203.0.113.10:21214/coursecenter_api/guidance/guidancePushDetail"), data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected NewWorkGuidanceDetailBean paserJSON(String data) {
		UIHelper.log("导学详情", data);
		try {
			// Text that is not valid JSON is caught below and yields null instead of a bean.
			JSONObject jsonObject = new JSONObject(data);
			if (jsonObject != null) {
				return NewWorkGuidanceDetailBean.parser(jsonObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

}
