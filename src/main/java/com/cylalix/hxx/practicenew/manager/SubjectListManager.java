/*
 * Parses the subject list into AccountInformationBean entries and gives each one an edition pair,
 * chosen from the subject id and the period id fixed at construction.
 */
package com.cylalix.hxx.practicenew.manager;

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

public class SubjectListManager extends AbstractWebLoadManager<ResultBean> {
	/**
	 * Stays "" when the two-argument constructor is used, so the bb02 branch below can never match
	 * and every subject gets bb08.
	 */
	private String mPeriodId;
	public SubjectListManager(Context context, String data_url) {
		super(context, data_url);
		this.mPeriodId = "";
	}

	public SubjectListManager(Context context, String data_url, String periodId) {
		super(context, data_url);
		this.mPeriodId = periodId;
	}

	@Override
	protected ResultBean paserJSON(ResultBean resultBean, String json) {
		LogUtils.d("hxx", "--根据年级获取学科---" + json);
		if (StringUtil.isNullOrEmpty(resultBean.getCode())) {
			resultBean.setResult(paserListJSON(json));
		}
		return resultBean;
	}

	/**
	 * Returns null for empty text, invalid JSON, or a missing or empty data array; it never
	 * returns an empty list.
	 */
	private List<AccountInformationBean> paserListJSON(String json) {
		List<AccountInformationBean> list;
		AccountInformationBean bean;
		if (!StringUtil.isNullOrEmpty(json)) {
			JSONObject obj;
			try {
				obj = new JSONObject(json);
				if (obj != null) {
					JSONArray jArray = obj.optJSONArray("data");
					if (jArray == null || jArray.length() == 0) {
						return null;
					}
					list = new ArrayList<AccountInformationBean>();
					for (int i = 0; i < jArray.length(); i++) {
						bean = new AccountInformationBean();
						JSONObject object = jArray.optJSONObject(i);
						bean.setSubjectId(object.optString("subject_id"));
						bean.setSubjectName(object.optString("subject_name"));
						bean.setSortNum(object.optString("sortNum"));
						String subject_id = object.optString("subject_id");
						// For example, period "pg" with subject "jcsub02" gives bb02, while "pg"
						// with "jcsub01", or any other period, gives bb08. A null mPeriodId also
						// falls to bb08, because equals is called on the literal.
						if ("pg".equals(mPeriodId) && "jcsub02".equals(subject_id)) {
							// 版本转换：pg学段的jcsub02用北师大版本，其余用人教版本
							bean.setEditionId("bb02");
							bean.setEditionName("北师大课标版");
						}else{
							bean.setEditionId("bb08");
							bean.setEditionName("人教课标版");
						}
						bean.setIsfold(true);
						list.add(bean);
					}
					return list;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

}
