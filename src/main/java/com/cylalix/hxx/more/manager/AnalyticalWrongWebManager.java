/*
 * Parses the wrong-question subject response into a list of AnalyticalWrongBean, one per entry of
 * the "data" array, each holding the subject name, subject code and error count as strings. The
 * override logs the raw JSON first and parses only when the ResultBean's code is null or empty.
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
import com.cylalix.hxx.more.bean.AnalyticalWrongBean;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class AnalyticalWrongWebManager extends AbstractWebLoadManager<ResultBean> {
    public AnalyticalWrongWebManager(Context context, String url) {
        super(context, url);
    }

    @Override
    protected ResultBean paserJSON(ResultBean resultBean, String json) {
        LogUtils.d("错题库获取科目信息---","json = " + json);

        if(StringUtil.isNullOrEmpty(resultBean.getCode())){
            resultBean.setResult(paserJSON(json));
        }
        return resultBean;
    }

    /**
     * Always returns a non-null list. It is empty when json is empty, when "data" is missing or
     * empty, or when parsing throws a JSONException before any entry is added. Camel-case keys
     * such as subjectCode map onto underscore setters such as setSubject_code.
     */
    protected List<AnalyticalWrongBean> paserJSON(final String json) {
        List<AnalyticalWrongBean> mentity = new ArrayList<AnalyticalWrongBean>();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject obj = JSON.parseObject(json);
                JSONArray paperPackage = obj.getJSONArray("data");
                mentity.clear();
                if (paperPackage != null && paperPackage.size() > 0) {
                    for (int i = 0; i < paperPackage.size(); i++) {
                        AnalyticalWrongBean mAnalyticalWrongBean = new AnalyticalWrongBean();
                        JSONObject paperjson = paperPackage.getJSONObject(i);
                        mAnalyticalWrongBean.setSubject_name(paperjson.getString("subjectName"));
                        mAnalyticalWrongBean.setSubject_code(paperjson.getString("subjectCode"));
                        mAnalyticalWrongBean.setError_count(paperjson.getString("errorCount"));
                        mentity.add(mAnalyticalWrongBean);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return mentity;
    }
}
