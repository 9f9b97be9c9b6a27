/*
 * Turns the detail response for one recommended school into a RecommendedSchoolsDetailsBean.
 * paserJSON runs the parse only when the ResultBean's code is null or empty, and then stores the
 * built bean as its result. paserBeanJSON first copies the school's own fields from the "data"
 * object. It then builds one RecommendedSchoolsDetailsListBean per element of that object's
 * "packagesList" array, in array order, and attaches the finished list to the school bean.
 */
package com.cylalix.hxx.more.manager;

import android.content.Context;

import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.more.bean.RecommendedSchoolsDetailsBean;
import com.cylalix.hxx.more.bean.RecommendedSchoolsDetailsListBean;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendedSchoolsDetailsWebManager extends
        AbstractWebLoadManager<ResultBean> {

    public RecommendedSchoolsDetailsWebManager(Context context, String url) {
        super(context, url);
    }

    /**
     * Always returns a bean, never null. For null or empty input or a missing "data" object it
     * comes back with no fields set, and malformed JSON fails in the JSONObject constructor, so
     * the bean is again returned empty. Missing string keys read as "" through optString, and
     * missing counts read as 0 through optInt.
     */
    private RecommendedSchoolsDetailsBean paserBeanJSON(String json) {

        RecommendedSchoolsDetailsBean mRecommendedSchoolsDetailsBean = new RecommendedSchoolsDetailsBean();
        List<RecommendedSchoolsDetailsListBean> mExamPaperList = new ArrayList<RecommendedSchoolsDetailsListBean>();
        if (!StringUtil.isNullOrEmpty(json)) {
            try {
                JSONObject obj = new JSONObject(json);
                if (obj != null) {
                    JSONObject dataObject = obj.optJSONObject("data");
                    if (dataObject != null) {
                        mRecommendedSchoolsDetailsBean.setSchoolId(dataObject
                                .optString("school_id"));
                        mRecommendedSchoolsDetailsBean.setSchoolName(dataObject
                                .optString("school_name"));
                        // The two top-level counts are read as ints, while the per-package
                        // exam_count further down is kept as a string.
                        mRecommendedSchoolsDetailsBean
                                .setPackages_count(dataObject.optInt("packages_count"));
                        mRecommendedSchoolsDetailsBean
                                .setExam_count(dataObject.optInt("exam_count"));
                        mRecommendedSchoolsDetailsBean
                                .setSchoolComment(dataObject
                                        .optString("school_comment"));
                        mRecommendedSchoolsDetailsBean
                                .setPackage_id(dataObject
                                        .optString("package_id"));
                        mRecommendedSchoolsDetailsBean.setState(dataObject
                                .optString("state"));
                        // The list is attached only when the array has at least one element. For a
                        // missing or empty "packagesList", setExamPaperList is never called, so
                        // the bean keeps its own default for that field.
                        JSONArray paperPackage = dataObject
                                .optJSONArray("packagesList");
                        if (paperPackage != null && paperPackage.length() > 0) {

                            // Indexes run from 0 to length minus 1, so a three-element array
                            // yields three list beans in the same order.
                            for (int i = 0; i < paperPackage.length(); i++) {

                                RecommendedSchoolsDetailsListBean mRecommendedSchoolsDetailsListBean = new RecommendedSchoolsDetailsListBean();
                                JSONObject paperjson = paperPackage
                                        .optJSONObject(i);
                                mRecommendedSchoolsDetailsListBean
                                        .setPackage_id(paperjson
                                                .optString("package_id"));
                                mRecommendedSchoolsDetailsListBean
                                        .setPackage_name(paperjson
                                                .optString("package_name"));
                                mRecommendedSchoolsDetailsListBean
                                        .setExam_count(paperjson
                                                .optString("exam_count"));
                                mRecommendedSchoolsDetailsListBean
                                        .setAvg_score(paperjson
                                                .optString("avg_score"));
                                mRecommendedSchoolsDetailsListBean
                                        .setMax_score(paperjson
                                                .optString("max_score"));
                                // 添加到集合
                                mExamPaperList
                                        .add(mRecommendedSchoolsDetailsListBean);
                            }

                            mRecommendedSchoolsDetailsBean
                                    .setExamPaperList(mExamPaperList);
                        }

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return mRecommendedSchoolsDetailsBean;
    }

    /**
     * The raw body is logged before the check either way. Any non-empty code skips parsing and
     * leaves the result unset.
     */
    @Override
    protected ResultBean paserJSON(ResultBean resultBean, String json) {
        LogUtils.d("hxx", "--11.1.23.	名校套卷---" + json);
        if (StringUtil.isNullOrEmpty(resultBean.getCode())) {
            resultBean.setResult(paserBeanJSON(json));
        }
        return resultBean;
    }
}
