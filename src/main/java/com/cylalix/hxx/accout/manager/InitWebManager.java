/*
 * Parses the registration setup response with fastjson into an InitBean holding a grade list and a
 * school list. The two-argument paserJSON delegates to the string overload only when the response
 * code is null or empty. That overload reads both arrays from the object under "date" and always
 * returns a bean.
 */
package com.cylalix.hxx.accout.manager;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.cylalix.hxx.bean.InitBean;
import com.cylalix.hxx.bean.InitClassBean;
import com.cylalix.hxx.bean.InitSchoolBean;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 注册信息初始化
 *
 */
public class InitWebManager extends AbstractWebLoadManager<ResultBean> {

	public InitWebManager(Context context, String paramString) {
		super(context, paramString);
	}

	@Override
	protected ResultBean paserJSON(ResultBean resultBean, String json) {
		if (StringUtil.isNullOrEmpty(resultBean.getCode())) {
			resultBean.setResult(paserJSON(json));
		}
		return resultBean;
	}

	/**
	 * With empty json, no "date" object, or text fastjson cannot parse, the InitBean gets neither
	 * list. When "date" exists, both lists are set, and each is empty if its array is missing or
	 * empty.
	 */
	protected InitBean paserJSON(String json) {
		InitBean mInitBean = new InitBean();
		List<InitClassBean> mgradeList = new ArrayList<InitClassBean>();
		List<InitSchoolBean> mschoolList = new ArrayList<InitSchoolBean>();
		if (!TextUtils.isEmpty(json)) {
			LogUtils.d("HXX", "----注册信息初始化----- " + json);
			com.alibaba.fastjson.JSONObject obj = null;
			try {
				obj = JSON.parseObject(json);
				if (obj != null) {

					// The key read here is "date", so a payload stored under any other name yields
					// an InitBean with no lists.
					com.alibaba.fastjson.JSONObject data = obj.getJSONObject("date");
					if (data != null) {
						// getJSONArray returns null for an absent key, which the size check below
						// treats like an empty array.
						JSONArray gradeArray = data.getJSONArray("gradeList");
						mgradeList.clear();
						if (gradeArray != null && gradeArray.size() > 0) {
							for (int i = 0; i < gradeArray.size(); i++) {
								InitClassBean mInitClassBean = new InitClassBean();
								com.alibaba.fastjson.JSONObject gradeObj = gradeArray.getJSONObject(i);
								// fastjson's getString returns null for a missing key, so absent
								// fields stay null here instead of becoming empty strings as with
								// optString in the org.json managers.
								mInitClassBean.setGradeId(gradeObj.getString("grade_id"));
								mInitClassBean.setGradeName(gradeObj.getString("grade_name"));
								mInitClassBean.setSortNum(gradeObj.getString("sortNum"));
								mgradeList.add(mInitClassBean);
							}
						}
						mInitBean.setGradeList(mgradeList);
						JSONArray schoolArray = data.getJSONArray("schoolList");
						mschoolList.clear();
						if (schoolArray != null && schoolArray.size() > 0) {
							for (int i = 0; i < schoolArray.size(); i++) {
								InitSchoolBean mInitSchoolBean = new InitSchoolBean();
								com.alibaba.fastjson.JSONObject schoolObj = schoolArray.getJSONObject(i);
								mInitSchoolBean.setSchool_name(schoolObj.getString("school_name"));
								mInitSchoolBean.setSchool_id(schoolObj.getString("school_id"));
								mInitSchoolBean.setSchool_code(schoolObj.getString("school_code"));
								mschoolList.add(mInitSchoolBean);
							}
						}
						mInitBean.setSchoolList(mschoolList);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return mInitBean;
	}

}
