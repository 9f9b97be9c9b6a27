/*
 * Builds an AnswerResultBean that describes a student's answers to one paper, grouped by question
 * group. The override parses only when the ResultBean's code is null or empty. The single-argument
 * paserJSON reads the student, package and paper identifiers from the top level, then walks
 * data.answerList and each group's questionAnswerList. Values are taken with fastjson getString,
 * so flags such as is_true keep their text form.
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
import com.cylalix.hxx.more.bean.AnswerListBean;
import com.cylalix.hxx.more.bean.AnswerResultBean;
import com.cylalix.hxx.more.bean.QuestionAnswerListBean;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class AnswerListWebManager extends AbstractWebLoadManager<ResultBean> {
    public AnswerListWebManager(Context context, String url) {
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
     * Never returns null: the bean is created before any check, so empty json or a JSONException
     * gives an AnswerResultBean with none of its fields set.
     */
    protected AnswerResultBean paserJSON(final String json) {
        AnswerResultBean mAnswerResultBean = new AnswerResultBean();
        List<AnswerListBean> answerList = new ArrayList<AnswerListBean>();
        if (!TextUtils.isEmpty(json)) {
            LogUtils.d("HXX", "json = " + json);
            try {
                JSONObject obj = JSON.parseObject(json);
                JSONObject data = obj.getJSONObject("data");
                // These four identifiers are read from the top level, beside "data" rather than
                // inside it, and a missing key leaves the field null.
                mAnswerResultBean.setStudentId(obj.getString("studentId"));
                mAnswerResultBean.setPackageId(obj.getString("packageId"));
                // The ep id is filled from its own "epId" key, separate from the package id.
                mAnswerResultBean.setEpId(obj.getString("epId"));
                mAnswerResultBean.setEpName(obj.getString("epName"));
                // Without a "data" object the answer list is never assigned; with one, it is
                // assigned even when answerList is missing or empty, which gives an empty list.
                if (data!=null){
                    JSONArray paperList = data.getJSONArray("answerList");
                    if (paperList != null && paperList.size() > 0) {
                        for (int i = 0; i < paperList.size(); i++) {
                            // Each group gets its own question list; a group whose
                            // questionAnswerList is missing or empty is still added, but
                            // setQuestionAnswerList is never called for it.
                            List<QuestionAnswerListBean> machieveSubjectList = new ArrayList<QuestionAnswerListBean>();
                            AnswerListBean mAchievementListBean = new AnswerListBean();
                            JSONObject paperjson = paperList.getJSONObject(i);
                            mAchievementListBean.setGroup_name(paperjson.getString("group_name"));
                            mAchievementListBean.setQuestions_count(paperjson.getString("questions_count"));
                            mAchievementListBean.setTotal_score(paperjson.getString("total_score"));
                            mAchievementListBean.setGroup_id(paperjson.getString("group_id"));
                            JSONArray userExamPaperList = paperjson.getJSONArray("questionAnswerList");
                            if (userExamPaperList != null && userExamPaperList.size() > 0) {
                                for (int j = 0; j < userExamPaperList.size(); j++) {
                                    QuestionAnswerListBean mAchievementSubjectListBean = new QuestionAnswerListBean();
                                    JSONObject paperjson1 = userExamPaperList.getJSONObject(j);
                                    mAchievementSubjectListBean.setQ_id(paperjson1.getString("q_id"));
                                    mAchievementSubjectListBean.setSort(paperjson1.getString("sort"));
                                    mAchievementSubjectListBean.setQ_answer(paperjson1.getString("q_answer"));
                                    mAchievementSubjectListBean.setIs_true(paperjson1.getString("is_true"));
                                    mAchievementSubjectListBean.setQ_type(paperjson1.getString("q_type"));
                                    machieveSubjectList.add(mAchievementSubjectListBean);
                                }
                                mAchievementListBean.setQuestionAnswerList(machieveSubjectList);
                            }
                            answerList.add(mAchievementListBean);
                        }

                    }
                    mAnswerResultBean.setAnswerList(answerList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        return mAnswerResultBean;
    }


}
