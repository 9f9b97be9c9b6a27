/*
 * Turns a paged achievement response into an AchievementBean that holds package rows, each with
 * its own list of per-subject paper rows. The overriding paserJSON(ResultBean, String) fills the
 * result only when the ResultBean's code is null or empty. It then hands the text to the
 * single-argument paserJSON, which reads the top-level paging fields, then the "data" array, then
 * each entry's "paperList" array. All values are read with fastjson getString, so numbers arrive
 * as their text form, for example a score of 95 becomes "95".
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
import com.cylalix.hxx.more.bean.AchievementBean;
import com.cylalix.hxx.more.bean.AchievementListBean;
import com.cylalix.hxx.more.bean.AchievementSubjectListBean;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class AchievementWebManager extends AbstractWebLoadManager<ResultBean> {
    private String falg = "";
    public AchievementWebManager(Context context, String url,String falg) {
        super(context, url);
        this.falg = falg;
    }

    /**
     * A non-empty code on the incoming ResultBean leaves its result untouched, so the bean is
     * returned exactly as received; only a null or empty code starts parsing.
     */
    @Override
    protected ResultBean paserJSON(ResultBean resultBean, String json) {
        if(StringUtil.isNullOrEmpty(resultBean.getCode())){
            resultBean.setResult(paserJSON(json));
        }

        return resultBean;
    }

    /**
     * Returns null only when json is null or empty. Once parsing starts the bean already exists,
     * so a JSONException from malformed text returns an AchievementBean whose fields and paper
     * list stay unset.
     */
    protected AchievementBean paserJSON(final String json) {
        AchievementBean mAchievementBean = null;
        if (!TextUtils.isEmpty(json)){
            LogUtils.d("HXX","json = " + json);
            try {
                mAchievementBean = new AchievementBean();
                List<AchievementListBean> machieveList = new ArrayList<AchievementListBean>();
                JSONObject obj = JSON.parseObject(json);
                // The four paging values are copied under different names: totalRecord into
                // totalResult, pageSize into showCount, page into currentPage, and totalPage
                // unchanged; a missing key gives null.
                mAchievementBean.setTotalResult(obj.getString("totalRecord"));
                mAchievementBean.setShowCount(obj.getString("pageSize"));
                mAchievementBean.setCurrentPage(obj.getString("page"));
                mAchievementBean.setTotalPage(obj.getString("totalPage"));
                JSONArray paperList = obj.getJSONArray("data");
                // The paper list is assigned only when "data" is present: a missing array leaves
                // it unset, while an empty array [] assigns an empty list.
                if (paperList!=null){
                    machieveList.clear();
                    if(paperList != null && paperList.size() > 0) {
                        for (int i = 0; i < paperList.size();i++){
                            // A fresh subject list for each package keeps the rows of one package
                            // out of the next package's list.
                            List<AchievementSubjectListBean> machieveSubjectList = new ArrayList<AchievementSubjectListBean>();
                            AchievementListBean mAchievementListBean = new AchievementListBean();
                            JSONObject paperjson = paperList.getJSONObject(i);
                            mAchievementListBean.setPackage_id(paperjson.getString("package_id"));
                            mAchievementListBean.setPackage_url(paperjson.getString("package_url"));
                            mAchievementListBean.setScore(paperjson.getString("score"));
                            mAchievementListBean.setPackage_name(paperjson.getString("package_name"));
                            mAchievementListBean.setSort(paperjson.getString("sort"));
                            JSONArray userExamPaperList = paperjson.getJSONArray("paperList");
                            // A package whose "paperList" is missing or empty never has
                            // setUserExamPaperList called, so a package sent with "paperList": []
                            // is added with no list assigned rather than an empty one.
                            if (userExamPaperList!=null && userExamPaperList.size() > 0){
                                for (int j = 0; j<userExamPaperList.size(); j++){
                                    AchievementSubjectListBean mAchievementSubjectListBean = new AchievementSubjectListBean();
                                    JSONObject paperjson1 = userExamPaperList.getJSONObject(j);
                                    mAchievementSubjectListBean.setEp_id(paperjson1.getString("ep_id"));
                                    mAchievementSubjectListBean.setScore(paperjson1.getString("score"));
                                    mAchievementSubjectListBean.setEp_subject_id(paperjson1.getString("ep_subject_id"));
                                    mAchievementSubjectListBean.setMarking_status(paperjson1.getString("marking_status"));
                                    mAchievementSubjectListBean.setEp_subject_name(paperjson1.getString("ep_subject_name"));
                                    mAchievementSubjectListBean.setSort(paperjson1.getString("sort"));
                                    mAchievementSubjectListBean.setEp_url(paperjson1.getString("ep_url"));
                                    machieveSubjectList.add(mAchievementSubjectListBean);
                                }
                                mAchievementListBean.setUserExamPaperList(machieveSubjectList);
                            }
                            machieveList .add(mAchievementListBean);
                        }
                    }
                    mAchievementBean.setPaperList(machieveList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return mAchievementBean;
    }

}
