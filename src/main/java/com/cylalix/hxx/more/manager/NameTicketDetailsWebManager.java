/*
 * Parses the details of one exam paper package into a NameTicketDetailsBean. The bean gets
 * package-level scores, counts and descriptive fields from the "data" object, plus a list of
 * NameTicketDetailsListBean rows for its papers. The override parses only when the ResultBean's
 * code is null or empty. Values are read with fastjson getString, so a numeric total_score such as
 * 150 becomes the text "150", and a missing key gives null.
 */
package com.cylalix.hxx.more.manager;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.more.bean.NameTicketDetailsBean;
import com.cylalix.hxx.more.bean.NameTicketDetailsListBean;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class NameTicketDetailsWebManager extends AbstractWebLoadManager<ResultBean> {
    public NameTicketDetailsWebManager(Context context, String url) {
        super(context, url);
    }

    @Override
    protected ResultBean paserJSON(ResultBean resultBean, String json) {
        if(StringUtil.isNullOrEmpty(resultBean.getCode())){
            resultBean.setResult(paserJSON(json));
        }

        return resultBean;
    }

    /**
     * Never returns null: the bean exists before any check, so empty json, a missing "data" object
     * or a JSONException each leave a bean whose fields are unset.
     */
    protected NameTicketDetailsBean paserJSON(final String json) {
        NameTicketDetailsBean mNameTicketDetailsBean = new NameTicketDetailsBean();
        List<NameTicketDetailsListBean> mentity = new ArrayList<NameTicketDetailsListBean>();
        if (!TextUtils.isEmpty(json)) {
            LogUtils.d("HXX", "json = " + json);
            try {
                JSONObject obj = JSON.parseObject(json);
                JSONObject entity = obj.getJSONObject("data");

                if (entity != null) {
                    // The package-level fields, including the student's own score and the beat
                    // counts, are all copied before the paper list is read, so they stay set even
                    // if a JSONException is thrown while reading the papers.
                    mNameTicketDetailsBean.setPackage_id(entity.getString("package_id"));
                    mNameTicketDetailsBean.setPackage_name(entity.getString("package_name"));
                    mNameTicketDetailsBean.setSchool_name(entity.getString("school_name"));
                    mNameTicketDetailsBean.setTotal_score(entity.getString("total_score"));
                    mNameTicketDetailsBean.setCreate_date(entity.getString("create_date"));
                    mNameTicketDetailsBean.setHot_level(entity.getString("hot_level"));
                    mNameTicketDetailsBean.setIntroduction(entity.getString("introduction"));
                    mNameTicketDetailsBean.setExam_count(entity.getString("exam_count"));
                    mNameTicketDetailsBean.setAvg_score(entity.getString("avg_score"));
                    mNameTicketDetailsBean.setMax_score(entity.getString("max_score"));
                    mNameTicketDetailsBean.setPackBeatNum(entity.getString("packBeatNum"));
                    mNameTicketDetailsBean.setPackSchoolBeatNum(entity.getString("packSchoolBeatNum"));
                    mNameTicketDetailsBean.setStudent_score(entity.getString("student_score"));
                    JSONArray paperPackage = entity.getJSONArray("paperList");
                    mentity.clear();
                    // setPaperList is called only for a non-empty paperList; a missing or empty
                    // array leaves the bean's paper list at its default rather than an empty list.
                    if (paperPackage != null && paperPackage.size() > 0) {
                        for (int i = 0; i < paperPackage.size(); i++) {
                            NameTicketDetailsListBean mNameTicketDetailsListBean = new NameTicketDetailsListBean();
                            JSONObject paperjson = paperPackage.getJSONObject(i);
                            // Each paper row carries its own counts and scores, separate from the
                            // package totals above, so avg_score, max_score and student_score here
                            // are per paper.
                            mNameTicketDetailsListBean.setEp_id(paperjson.getString("ep_id"));
                            mNameTicketDetailsListBean.setEp_title(paperjson.getString("ep_title"));
                            mNameTicketDetailsListBean.setEp_subject_name(paperjson.getString("ep_subject_name"));
                            mNameTicketDetailsListBean.setEp_exam_count(paperjson.getString("ep_exam_count"));
                            mNameTicketDetailsListBean.setAvg_score(paperjson.getString("avg_score"));
                            mNameTicketDetailsListBean.setMax_score(paperjson.getString("max_score"));
                            mNameTicketDetailsListBean.setEp_timing(paperjson.getString("ep_timing"));
                            mNameTicketDetailsListBean.setExam_status(paperjson.getString("exam_status"));
                            mNameTicketDetailsListBean.setStudent_score(paperjson.getString("student_score"));
                            mNameTicketDetailsListBean.setBeatNum(paperjson.getString("beatNum"));
                            mNameTicketDetailsListBean.setSchoolBeatNum(paperjson.getString("schoolBeatNum"));
                            paperjson.getString("exam_status");
                            mentity.add(mNameTicketDetailsListBean);
                        }
                        // The list is assigned after the loop, so the bean receives it only once
                        // every row has been read.
                        mNameTicketDetailsBean.setPaperList(mentity);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        return mNameTicketDetailsBean;
    }
}
