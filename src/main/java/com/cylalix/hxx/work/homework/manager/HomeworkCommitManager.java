/*
 * Submits a homework by user and homework id, and parses the reply into a HomeWorkCommitBean. The
 * bean carries desc, result and the aId from the nested data object. The request goes through
 * startWorkJSONObjectLoad, so session fields are added before posting.
 */
package com.cylalix.hxx.work.homework.manager;

import com.cylalix.hxx.utils.StringUtil;
import com.cylalix.hxx.work.homework.bean.HomeWorkCommitBean;
import com.cylalix.hxx.work.http.UrlUtils;
import com.cylalix.hxx.work.manager.AbstractWebLoadManager;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkCommitManager extends AbstractWebLoadManager<HomeWorkCommitBean> {
	public void request(String userId,String hwId){
		JSONObject params = new JSONObject();
		try {
			params.put("userId", userId);
			params.put("hwId", hwId);
			String url = UrlUtils.COMMITHOMEWORKT4;
			startWorkJSONObjectLoad(url, params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	protected HomeWorkCommitBean paserJSON(String data) {
		HomeWorkCommitBean homeWorkCommitBean = null;
		// Null or empty text returns null. Malformed JSON also returns null, because the bean is
		// created only after parsing succeeds.
		if(!StringUtil.isNullOrEmpty(data)){
			try {
				JSONObject jsonObject = new JSONObject(data);
				homeWorkCommitBean = new HomeWorkCommitBean();
				homeWorkCommitBean.setDesc(jsonObject.optString("desc"));
				homeWorkCommitBean.setResult(jsonObject.optString("result"));
				 JSONObject jsonObject1 = jsonObject.optJSONObject("data");
				 if (jsonObject1 != null) {
					 String aid = jsonObject1.optString("aId");
					 homeWorkCommitBean.setAid(aid);
				 }
				 
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return homeWorkCommitBean;
	}
	
}
