/*
 * Parses class lookup responses into a ClassInfoResult holding the class list and the "count",
 * "result" and "start" strings. The two-argument paserJSON delegates to the string overload only
 * when the response code is null or empty. That overload passes the "classinfolist" array to
 * parseClassInfo.
 */
package com.cylalix.hxx.accout.manager;

import android.content.Context;
import android.text.TextUtils;

import com.cylalix.hxx.accout.bean.ClassInfo;
import com.cylalix.hxx.accout.bean.ClassInfoResult;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetClassInfoManager extends AbstractWebLoadManager<ResultBean>{
    public GetClassInfoManager(Context context, String url) {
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
     * Always returns a bean: empty json or text that is not a JSON object leaves it blank, and
     * optString turns any missing top-level field into an empty string.
     */
    protected ClassInfoResult paserJSON(String json){
        ClassInfoResult bean = new ClassInfoResult();
        if(!TextUtils.isEmpty(json)){
            try {
                JSONObject obj = new JSONObject(json);
                bean.setClassinfolist(parseClassInfo(obj.optJSONArray("classinfolist")));
                bean.setCount(obj.optString("count"));
                bean.setResult(obj.optString("result"));
                bean.setStart(obj.optString("start"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return bean;

    }
    /**
     * A null array gives an empty list. getJSONObject throws on a non-object element, which ends
     * the loop but keeps the classes read before it; a bad third element returns two.
     */
    private List<ClassInfo> parseClassInfo(JSONArray array){
        List<ClassInfo> list = new ArrayList<ClassInfo>();
        if(array != null){
            try {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    ClassInfo bean = new ClassInfo();
                    bean.setClassid(obj.optString("classid"));
                    bean.setClassname(obj.optString("classname"));
                    list.add(bean);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }
}
