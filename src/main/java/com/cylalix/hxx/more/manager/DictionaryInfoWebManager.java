/*
 * Parses a dictionary response into a list of ExamTypeBean entries, each holding id, name,
 * parent_id, introduction, icon and pId as strings. The override parses only when the ResultBean's
 * code is null or empty. The entries are read from the "dictionaryList" array inside the top-level
 * "date" object.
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
import com.cylalix.hxx.more.bean.ExamTypeBean;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class DictionaryInfoWebManager extends AbstractWebLoadManager<ResultBean> {
    public DictionaryInfoWebManager(Context context, String url) {
        super(context, url);
    }

    @Override
    protected ResultBean paserJSON(ResultBean resultBean, String json) {
        if (StringUtil.isNullOrEmpty(resultBean.getCode())) {
            resultBean.setResult(paserJSON(json));
        }

        return resultBean;
    }

    /**
     * Returns null for null or empty json. Otherwise it returns a list, which is empty when "date"
     * is absent or its dictionaryList is missing or empty, and which holds any entries added
     * before a JSONException if one is thrown.
     */
    protected List<ExamTypeBean> paserJSON(final String json) {
        List<ExamTypeBean> mentity = null;
        if (!TextUtils.isEmpty(json)) {
            mentity = new ArrayList<ExamTypeBean>();
            LogUtils.d("HXX", "jsonDictionaryInfoWebManager = " + json);
            try {
                JSONObject obj = JSON.parseObject(json);
                // Entries are found only under a "date" object; if that key is absent the list
                // stays empty.
                JSONObject obj1 = obj.getJSONObject("date");

                if (obj1 != null) {
                    JSONArray paperPackage = obj1.getJSONArray("dictionaryList");
                    mentity.clear();
                    if (paperPackage != null && paperPackage.size() > 0) {
                        for (int i = 0; i < paperPackage.size(); i++) {
                            ExamTypeBean mExamTypeBean = new ExamTypeBean();
                            JSONObject paperjson = paperPackage.getJSONObject(i);
                            mExamTypeBean.setId(paperjson.getString("id"));
                            mExamTypeBean.setName(paperjson.getString("name"));
                            mExamTypeBean.setParent_id(paperjson.getString("parent_id"));
                            mExamTypeBean.setIntroduction(paperjson.getString("introduction"));
                            mExamTypeBean.setIcon(paperjson.getString("icon"));
                            mExamTypeBean.setpId(paperjson.getString("pId"));
                            mentity.add(mExamTypeBean);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        return mentity;
    }
}
