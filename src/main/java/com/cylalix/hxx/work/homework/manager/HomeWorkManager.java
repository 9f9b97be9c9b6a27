/*
 * Fetches homework detail with the list of student submissions and parses it into a
 * HomeWorkDetailsBean. request posts userId, hwId, a fixed userType and paging through
 * startWorkJSONObjectLoad. The base class then runs paserJSON in the background and delivers the
 * bean to the listener.
 */
package com.cylalix.hxx.work.homework.manager;

import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.UIHelper;
import com.cylalix.hxx.work.homework.bean.HomeWorkDetailsBean;
import com.cylalix.hxx.work.homework.bean.HomeWorkInfoBean;
import com.cylalix.hxx.work.homework.bean.NewWorkStudentSubmitBean;
import com.cylalix.hxx.work.http.UrlUtils;
import com.cylalix.hxx.work.manager.AbstractWebLoadManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeWorkManager extends AbstractWebLoadManager<HomeWorkDetailsBean> {
	
	public void request(int currentPage, String userId, String hwId) {
		JSONObject params = new JSONObject();
		try {
			params.put("userId", userId);
			params.put("hwId", hwId);
			params.put("userType", 0);
			JSONObject pageJson = new JSONObject();
			pageJson.put("currPage", currentPage);
			// The page size is fixed at 1000, so only currPage varies between calls.
			pageJson.put("pageSize", 1000);
			params.put("pageInfo", pageJson);
			String url = UrlUtils.HOMEWORKDETAILNEW;
			LogUtils.d("hxx", "课后作业详情--" + params.toString());
			startWorkJSONObjectLoad(url, params);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}


	@Override
	protected HomeWorkDetailsBean paserJSON(String data) {
		UIHelper.log("课后作业详情--", data);
		// Stays null when data is not a JSON object, because the JSONException is caught before a
		// bean is made. Otherwise a bean is returned even when the data section is missing.
		HomeWorkDetailsBean homeWorkDetailBean = null;
		List<NewWorkStudentSubmitBean> items = null;
		try {
			JSONObject jsonObject = new JSONObject(data);
			if(jsonObject!=null){
				homeWorkDetailBean = new HomeWorkDetailsBean();
				JSONObject jObject = jsonObject.optJSONObject("data");
				if(jObject!=null){
					JSONArray studentJsonArray = jObject.optJSONArray("students");
					if(studentJsonArray!=null){
						items = new ArrayList<NewWorkStudentSubmitBean>();
						for(int i = 0;i<studentJsonArray.length();i++){
							JSONObject obj = studentJsonArray.optJSONObject(i);
							NewWorkStudentSubmitBean bean = NewWorkStudentSubmitBean.parser(obj);
							items.add(bean);
						}
					}
					JSONObject hwln = jObject.optJSONObject("hwInfo");
					HomeWorkInfoBean hworkBean = HomeWorkInfoBean.parser(hwln);
					// hwInfo is set only when HomeWorkInfoBean.parser returns non-null, so the
					// bean keeps its default otherwise.
					if(hworkBean!=null) homeWorkDetailBean.setHwInfo(hworkBean);
				}
				String result = jsonObject.optString("result");
				homeWorkDetailBean.setResult(result);
				
			}
			
			// Students are set only for a non-empty array. For
			// {"result":"1","data":{"students":[]}} the bean gets result "1" and no students list.
			if(items!=null && items.size()>0){
				homeWorkDetailBean.setStudents(items);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return homeWorkDetailBean;
	}

}
