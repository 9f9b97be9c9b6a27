/*
 * Requests the first page of up to 200 submitted homework entries for one user and parses the
 * reply with NewHomeworkList.paserShareWorkList. The request body is the same as in
 * NewHomeWorkManager.ShareWork; only the parser differs.
 */
package com.cylalix.hxx.work.manager;

import com.cylalix.hxx.utils.UIHelper;
import com.cylalix.hxx.work.bean.NewHomeworkList;
import com.cylalix.hxx.work.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareWorkManager extends AbstractWebLoadManager<NewHomeworkList> {

	/**
	 * 获取已提交的作业列表
	 */
	public void ShareWork( String userId, String userType) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userId", userId);
			jsonObject.put("userType", userType);
			jsonObject.put("versionPoint", "1");
			jsonObject.put("hasSubmit", "1");
			JSONObject jsonPage = new JSONObject();
			jsonPage.put("currPage", 1);
			jsonPage.put("pageSize", 200);
			jsonObject.put("pageInfo", jsonPage);
			String hwListUrl = com.cylalix.hxx.http.utils.UrlUtil.server("http://203.0.113.10:21214/coursecenter_api/hwGuidance/hwGuidanceListNew");
			startWorkJSONObjectLoad(hwListUrl, jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected NewHomeworkList paserJSON(String string) {
		UIHelper.log("作业首页时间列表json---", string);
		JSONObject jsonObject = JSONUtils.stringToJsonObject(string);
		NewHomeworkList newHomeWorkList = null;
		if (jsonObject != null) {
			// As in NewHomeWorkManager, null is passed as the starting list, and the method gives
			// null when the reply is not a JSON object.
			newHomeWorkList = NewHomeworkList.paserShareWorkList(newHomeWorkList, jsonObject);
		}
		return newHomeWorkList;
	}

}
