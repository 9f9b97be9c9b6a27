/*
 * Parses the subject list and gives each subject a fixed edition, chosen from the period id
 * supplied at construction. paserJSON logs the response and parses it only when resultBean has no
 * code.
 */
package com.cylalix.hxx.practice.manager;

import android.content.Context;

import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.more.bean.AccountInformationBean;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubjectListManager extends
		AbstractWebLoadManager<ResultBean> {
	/**
	 * Stays empty when the two-argument constructor is used, so every subject then takes the
	 * "bb08" branch.
	 */
	private String mPeriodId = "";

	public SubjectListManager(Context context,String serverUrl) {
		super(context,serverUrl);
	}
	
	public SubjectListManager(Context context,String serverUrl,String periodId) {
		super(context,serverUrl);
		mPeriodId = periodId;
	}

	/**
	 * Returns null for an empty or invalid response, and also when "data" is missing or empty.
	 */
	private List<AccountInformationBean> paserListJSON(String result) {
		if (!StringUtil.isNullOrEmpty(result)) {
			JSONObject jObject;
			try {
				jObject = new JSONObject(result);
				if (jObject != null) {
					JSONArray jArray = jObject.optJSONArray("data");
					if (jArray != null && jArray.length() != 0) {
						List<AccountInformationBean> list = new ArrayList<AccountInformationBean>();
						for (int i = 0; i < jArray.length(); i++) {
							AccountInformationBean bean = new AccountInformationBean();
							JSONObject object = jArray.optJSONObject(i);
							bean.setSubjectId(object.optString("subject_id"));
							bean.setSubjectName(object.optString("subject_name"));
							bean.setSortNum(object.optString("sortNum"));
							String subject_id = object.optString("subject_id");

							// Only the pair of period "pg" and subject "jcsub02" gets edition
							// "bb02". Every other pair gets "bb08", including an entry with a
							// missing subject_id.
							if ("pg".equals(mPeriodId)&&"jcsub02".equals(subject_id)) {
								bean.setEditionId("bb02");
								bean.setEditionName("北师大课标版");
							}else{
								bean.setEditionId("bb08");
								bean.setEditionName("人教课标版");
							}			
						
							// Every subject is marked folded.
							bean.setIsfold(true);
							list.add(bean);
						}
						return list;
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
		LogUtils.d("hxx", "--根据年级获取学科---"+result);
		if(StringUtil.isNullOrEmpty(resultBean.getCode())){
			resultBean.setResult(paserListJSON(result));
		}
		return resultBean;
	}

}
