/*
 * Parses a report response field by field into a YklxReportBean: three strings from the data
 * object, plus an examDataList array turned into MessageSubjectBean entries with a subject name
 * and score. The result is set only when resultbean has a null or empty code and the JSON holds a
 * data object; otherwise resultbean is returned unchanged.
 */
package com.cylalix.hxx.reporting.manager;

import android.content.Context;

import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.reporting.bean.MessageSubjectBean;
import com.cylalix.hxx.reporting.bean.YklxReportBean;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YklxReportManager extends AbstractWebLoadManager<ResultBean> {

	public YklxReportManager(Context context, String url) {
		super(context, url);

	}

	@Override
	protected ResultBean paserJSON(ResultBean resultbean, String json) {
		LogUtils.d("hxx", "------易考乐学阶段考试报告详情----" + json);
		// When resultbean already has a code, nothing is parsed and it is returned as is.
		if (StringUtil.isNullOrEmpty(resultbean.getCode())) {
			if (json != null) {
				try {
					// Only this constructor can throw here; malformed text ends in the catch,
					// leaving resultbean without a result.
					JSONObject jsonObject = new JSONObject(json);
					if(jsonObject != null){
						JSONObject dataobject = jsonObject.optJSONObject("data");
						if(dataobject != null){
							YklxReportBean yklxReportBean = new YklxReportBean();
							
							// optString yields an empty string rather than null for a missing key,
							// so these setters never receive null for absent fields.
							yklxReportBean.setBeat_class(dataobject.optString("beat_class"));
							yklxReportBean.setBeat_grade(dataobject.optString("beat_grade"));
							yklxReportBean.setExamScore(dataobject.optString("examScore"));
							
							JSONArray jsonArray = dataobject.optJSONArray("examDataList");
							// The list is created before the array check, so the bean always gets
							// a list, empty when examDataList is absent or empty.
							List<MessageSubjectBean> subjectBeanList = new ArrayList<MessageSubjectBean>();
							if(jsonArray != null && jsonArray.length() != 0){
								for(int i = 0; i < jsonArray.length(); i++){
									JSONObject object = jsonArray.optJSONObject(i);
									// Array entries that are not objects are skipped rather than
									// added as blank beans.
									if(object != null){
										MessageSubjectBean bean = new MessageSubjectBean();
										bean.setSubjectName(object.optString("subjectName"));
										bean.setScore(object.optString("score"));
										subjectBeanList.add(bean);
									}
								}
							}
							yklxReportBean.setSubjectBeanList(subjectBeanList);
							resultbean.setResult(yklxReportBean);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return resultbean;

	}

}
