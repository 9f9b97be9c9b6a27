/*
 * Parses the recommended paper-package response into a RecommendedVolumeBean, using fastjson
 * rather than org.json. The overriding paserJSON delegates to the one-argument overload only when
 * the ResultBean's code is null or empty. That overload logs the raw body and saves it to
 * preferences under "redata". It then reads the top-level "data" array and copies twenty-four
 * fields of each element into a RecommendedVolumeListBean, appending the beans in array order.
 */
package com.cylalix.hxx.more.manager;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.more.bean.RecommendedVolumeBean;
import com.cylalix.hxx.more.bean.RecommendedVolumeListBean;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.PreferenceUtils;
import com.cylalix.hxx.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class RecommendedVolumeWebManager extends AbstractWebLoadManager<ResultBean> {
	public RecommendedVolumeWebManager(Context context, String url) {
		super(context, url);
	}

	/**
	 * Shares its name with the one-argument overload below. The two differ only by parameter list,
	 * so the inner call resolves to the parser that returns the bean.
	 */
	@Override
	protected ResultBean paserJSON(ResultBean resultBean, String json) {
		if (StringUtil.isNullOrEmpty(resultBean.getCode())) {
			resultBean.setResult(paserJSON(json));
		}
		return resultBean;
	}

	/**
	 * Always returns a bean, which holds a package list only when "data" is a non-empty array.
	 * Empty input skips both saving and parsing.
	 */
	protected RecommendedVolumeBean paserJSON(String json) {
		LogUtils.d("HXX", "json = " + json);
		RecommendedVolumeBean mRecommendedVolume = new RecommendedVolumeBean();
		List<RecommendedVolumeListBean> mPaperPackage = new ArrayList<RecommendedVolumeListBean>();
		if (!StringUtil.isNullOrEmpty(json)) {
            // The body is stored before parsing, so it is saved even when parsing fails.
            // RecommendedSchoolsWebManager writes the same key.
            PreferenceUtils.getInstance().SetSettingString("redata", json);

            try {

            	// parseObject and getJSONArray come from fastjson, whose JSONException is
            	// unchecked. getJSONArray gives null for a missing "data" key, which the size
            	// check below handles.
            	JSONArray paperPackage = JSON.parseObject(json).getJSONArray("data");
                mPaperPackage.clear();
                if (paperPackage != null && paperPackage.size() > 0) {

                   for (int i = 0; i < paperPackage.size(); i++) {

                        RecommendedVolumeListBean mRecommendedVolumeListBean = new RecommendedVolumeListBean();
                	    JSONObject paperjson = paperPackage.getJSONObject(i);
                        // Unlike org.json's optString, fastjson's getString yields null rather
                        // than "" for a missing key, so absent fields reach the bean as null.
                        // Numeric values come back as their text form, e.g. 85 becomes "85".
                        mRecommendedVolumeListBean.setExam_count(paperjson.getString("exam_count"));
                        mRecommendedVolumeListBean.setEp_years_id(paperjson.getString("ep_years_id"));
                        mRecommendedVolumeListBean.setHot_level(paperjson.getString("hot_level"));
                        mRecommendedVolumeListBean.setSchool_name(paperjson.getString("school_name"));
                        mRecommendedVolumeListBean.setEp_exam_type_name(paperjson.getString("ep_exam_type_name"));
                        mRecommendedVolumeListBean.setEp_grade_id(paperjson.getString("ep_grade_id"));
                        mRecommendedVolumeListBean.setTotal_score(paperjson.getString("total_score"));
                        mRecommendedVolumeListBean.setPackage_name(paperjson.getString("package_name"));
                        mRecommendedVolumeListBean.setImpScore_time(paperjson.getString("impScore_time"));
                        mRecommendedVolumeListBean.setSchool_id(paperjson.getString("school_id"));
                        mRecommendedVolumeListBean.setImpScore_userId(paperjson.getString("impScore_userId"));
                        mRecommendedVolumeListBean.setCity(paperjson.getString("city"));
                        mRecommendedVolumeListBean.setEp_grade_name(paperjson.getString("ep_grade_name"));
                        mRecommendedVolumeListBean.setCreate_date(paperjson.getString("create_date"));
                        mRecommendedVolumeListBean.setEp_exam_type_id(paperjson.getString("ep_exam_type_id"));
                        mRecommendedVolumeListBean.setSubject_str(paperjson.getString("subject_str"));
                        mRecommendedVolumeListBean.setImpScore_status(paperjson.getString("impScore_status"));
                        mRecommendedVolumeListBean.setUpdate_date(paperjson.getString("update_date"));
                        mRecommendedVolumeListBean.setPush_status(paperjson.getString("push_status"));
                        mRecommendedVolumeListBean.setPackage_id(paperjson.getString("package_id"));
                        mRecommendedVolumeListBean.setIntroduction(paperjson.getString("introduction"));
                        mRecommendedVolumeListBean.setEp_years_name(paperjson.getString("ep_years_name"));
                        mRecommendedVolumeListBean.setAvg_score(paperjson.getString("avg_score"));
                        mRecommendedVolumeListBean.setMax_score(paperjson.getString("max_score"));
                        mPaperPackage.add(mRecommendedVolumeListBean);
                    }
                    // Set once after the loop, so for a missing or empty array the bean's list
                    // stays at its own default.
                    mRecommendedVolume.setPaperPackage(mPaperPackage);
                }
            } catch (JSONException e) {
                // A parse failure is only printed, and the bean is returned as it stood at that
                // point.
                e.printStackTrace();
            }
        }
        return mRecommendedVolume;
	}

}
