/*
 * Reads the server's reply to a wrong-question upload as a two-element string array, with "rc" at
 * index 0 and "tips" at index 1. The result is set whatever code the ResultBean carries.
 */
package com.cylalix.hxx.more.manager;

import android.content.Context;

import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传错题
 */
public class UploadWrongManager extends AbstractWebLoadManager<ResultBean> {
    public UploadWrongManager(Context context, String url) {
        super(context, url);
    }

    @Override
    protected ResultBean paserJSON(ResultBean resultBean, String json) {
        resultBean.setResult(paserJSON(json));
        return resultBean;
    }

    /**
     * Returns null for null or empty input. Malformed JSON leaves both entries null, while a
     * missing key yields "" through optString.
     */
    protected String[] paserJSON(String json) {

        String[] strs = new String[2];
        if (StringUtil.isNullOrEmpty(json)) {
            strs = null;
        } else {
            LogUtils.d("HXX", "json = " + json);
            try {
                JSONObject obj = new JSONObject(json);
                strs[0] = obj.optString("rc");
                strs[1] = obj.optString("tips");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return strs;
    }
}
