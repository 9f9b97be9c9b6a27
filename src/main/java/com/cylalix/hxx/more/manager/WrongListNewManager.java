/*
 * Parses a flat JSON reply, whose "data" array lists paper entries, into a WrongListResp holding
 * one WrongListNewBean per element, with every field kept as a string. The loader calls the
 * two-argument paserJSON, which delegates to the public one-argument form only when the result
 * bean's code is empty.
 */
package com.cylalix.hxx.more.manager;

import android.content.Context;

import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.more.bean.WrongListNewBean;
import com.cylalix.hxx.more.bean.WrongListResp;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WrongListNewManager extends AbstractWebLoadManager<ResultBean> {

    public WrongListNewManager(Context context, String url) {
        super(context, url);
    }

    @Override
    protected ResultBean paserJSON(ResultBean mt, String json) {

        if(StringUtil.isNullOrEmpty(mt.getCode())) {
            mt.setResult(paserJSON(json));
        }
        return mt;
    }

    public WrongListResp paserJSON(String json) {

        WrongListResp datas = new WrongListResp();
        // Null or empty text returns null rather than an empty response.
        if (StringUtil.isNullOrEmpty(json)) {
            datas = null;
        }
        else {
            LogUtils.d("HXX", "json = " + json);
            try {
                JSONObject object = new JSONObject(json);
                ArrayList<WrongListNewBean> beans = new ArrayList<WrongListNewBean>();
                JSONArray datas_ = object.optJSONArray("data");
                // A reply without a "data" array still yields a response, holding an empty list.
                if (datas_ != null)
                {
                    for (int i = 0; i < datas_.length(); i++)
                    {
                        JSONObject jsb = datas_.optJSONObject(i);
                        WrongListNewBean bean = new WrongListNewBean();
                        // optString gives empty strings for absent keys and the text form of
                        // numbers, so "errorCount":3 becomes "3".
                        bean.errorCount = jsb.optString("errorCount");
                        bean.subjectCode = jsb.optString("subjectCode");
                        bean.subjectName = jsb.optString("subjectName");
                        bean.paperName = jsb.optString("paperName");
                        bean.sourceCode = jsb.optString("sourceCode");
                        bean.paperCode = jsb.optString("paperCode");
                        bean.sourceName = jsb.optString("sourceName");
                        bean.years =  jsb.optString("years");
                        bean.months =  jsb.optString("months");
                        beans.add(bean);
                    }
                }
                datas.datas = beans;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return datas;
    }

}
