/*
 * Sends like and unlike requests for guidance answers and for homework, each method building a
 * JSON body and passing it with an endpoint to the inherited startWorkJSONObjectLoad. The server's
 * reply comes back through paserJSON, which turns it into a PraiseBean. The overload is chosen by
 * argument count: three strings like a guidance answer, two cancel that like, and four like
 * homework. Cancelling a homework like needs its own method name because its three-string
 * signature would clash with the guidance like.
 */
package com.cylalix.hxx.work.guidance.manager;

import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.StringUtil;
import com.cylalix.hxx.work.guidance.bean.PraiseBean;
import com.cylalix.hxx.work.manager.AbstractWebLoadManager;

import org.json.JSONException;
import org.json.JSONObject;

public class PraiseManager extends
		AbstractWebLoadManager<PraiseBean> {
	/**
	 * 点赞导学
	 * @param userId
	 * @param answerId
	 * @param userName
	 */
	public void request(String userId, String answerId,String userName) {
		try {
			JSONObject data = new JSONObject();
			data.put("userId", userId);
			data.put("answerId", answerId);
			data.put("userName", userName);
			// The endpoint string is passed through UrlUtil.server before the load starts; every
			// request in this class follows the same pattern.
			startWorkJSONObjectLoad(com.cylalix.hxx.http.utils.UrlUtil.server("http://203.0.113.10:21214/coursecenter_api/guidance/praise"), data);
		} catch (JSONException e) {
			// A JSONException here happens before startWorkJSONObjectLoad, so no request is sent
			// and the caller is not told.
			e.printStackTrace();
		}
	}
	/**
	 * 取消点赞导学
	 * @param userId
	 * @param answerId
	 */
	public void request(String userId, String answerId) {
		try {
			JSONObject data = new JSONObject();
			data.put("userId", userId);
			data.put("answerId", answerId);
			startWorkJSONObjectLoad(com.cylalix.hxx.http.utils.UrlUtil.server("http://203.0.113.10:21214/coursecenter_api/guidance/cancelPraise"), data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 点赞作业
	 * @param aid
	 * @param ownerId
	 * @param ownerName
	 * @param hwId
	 */
	public void request(String aid,String ownerId, String ownerName,String hwId ) {
		try {
			JSONObject data = new JSONObject();
			data.put("aid", aid);
			data.put("ownerId", ownerId);
			data.put("ownerName", ownerName);
			data.put("hwId", hwId);
			startWorkJSONObjectLoad(com.cylalix.hxx.http.utils.UrlUtil.server("http://203.0.113.10:21214/coursecenter_api/homeWork/praised"), data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 取消点赞作业
	 * @param aid
	 * @param userId
	 * @param hwId
	 */
	public void request_cancel(String aid, String userId, String hwId) {
		try {
			JSONObject data = new JSONObject();
			data.put("aid", aid);
			data.put("userId", userId);
			data.put("hwId", hwId);
			startWorkJSONObjectLoad(com.cylalix.hxx.http.utils.UrlUtil.server("http://203.0.113.10:21214/coursecenter_api/homeWork/deletePraised"), data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected PraiseBean paserJSON(String data) {
		LogUtils.d("hxx", "点赞----"+data);
		PraiseBean praiseBean = null;
		// A null or empty reply returns null. Non-empty text that is not valid JSON still returns
		// a PraiseBean, but with no fields set.
		if (!StringUtil.isNullOrEmpty(data)) {
			praiseBean = new PraiseBean();
			try {
				JSONObject obj = new JSONObject(data);
				// optString yields an empty string, not null, when a key is missing.
				praiseBean.setDesc(obj.optString("desc"));
				praiseBean.setResult(obj.optString("result"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return praiseBean;
	}

}
