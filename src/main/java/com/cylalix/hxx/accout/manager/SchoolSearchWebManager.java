/*
 * Parses a school search response into a list of InitSchoolBean, each holding the school id and
 * name of one entry in the top-level data array, using fastjson rather than org.json. The list
 * becomes the ResultBean payload only when the result carries no code.
 */
package com.cylalix.hxx.accout.manager;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.cylalix.hxx.bean.InitSchoolBean;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class SchoolSearchWebManager extends AbstractWebLoadManager<ResultBean> {

	public SchoolSearchWebManager(Context context, String mUrl) {
		super(context, mUrl);
	}

	@Override
	protected ResultBean paserJSON(ResultBean result, String json) {
		if (StringUtil.isNullOrEmpty(result.getCode())) {
			result.setResult(paserJSON(json));
		}
		return result;
	}

	/**
	 * Overloads paserJSON with a String-only signature and never returns null: an empty body, a
	 * missing data array or a fastjson parse error all give an empty list.
	 */
	protected List<InitSchoolBean> paserJSON(String json) {
		List<InitSchoolBean> mentity = new ArrayList<InitSchoolBean>();
		if (!TextUtils.isEmpty(json)) {
			LogUtils.d("HXX", "AdWebManager = " + json);
			try {
				// parseObject and getJSONArray are chained, so the body must be a JSON object; a
				// data key that is absent yields null, which the check below turns into an empty
				// list.
				JSONArray paperPackage = JSON.parseObject(json).getJSONArray("data");
				mentity.clear();
				if (paperPackage != null && paperPackage.size() > 0) {

					for (int i = 0; i < paperPackage.size(); i++) {
						InitSchoolBean mAdBean = new InitSchoolBean();
						JSONObject paperjson = paperPackage.getJSONObject(i);
						// fastjson getString returns null for a missing key, so an absent
						// school_id or school_name is stored as null rather than the entry being
						// skipped.
						mAdBean.setSchool_id(paperjson.getString("school_id"));
						mAdBean.setSchool_name(paperjson.getString("school_name"));
						mentity.add(mAdBean);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return mentity;
	}

}
