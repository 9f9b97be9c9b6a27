/*
 * Decodes an exam report detail response. When the ResultBean's code is null or empty, the reply
 * is parsed with org.json, its "data" member is handed to Gson and mapped onto
 * ExamReportDetailBean, and that bean becomes the result.
 */
package com.cylalix.hxx.more.manager;

import android.content.Context;

import com.google.gson.Gson;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.reporting.bean.ExamReportDetailBean;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ExamPaperReportDetailManager extends AbstractWebLoadManager<ResultBean> {
    public ExamPaperReportDetailManager(Context context, String url) {
        super(context, url);
    }

    @Override
    protected ResultBean paserJSON(ResultBean resultBean, String json) {
        LogUtils.d("HXX", "常规检测报告详情 json = " + json);
        if (StringUtil.isNullOrEmpty(resultBean.getCode())) {
            try {
                JSONObject object = new JSONObject(json);
                if (object != null) {
                    Gson gson = new Gson();
                    // optString returns the "data" object as JSON text for Gson, or an empty
                    // string when the key is missing, in which case Gson produces null.
                    ExamReportDetailBean reportDetailBean = gson.fromJson(object.optString("data"), ExamReportDetailBean.class);
                    resultBean.setResult(reportDetailBean);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return resultBean;
    }
}
