/*
 * Parses the filter options used for famous papers, a subject list and a year list, into a
 * TemporaryScreenBean. paserJSON parses only when the ResultBean's code is null or empty.
 * parseResult builds the bean and hands the "subject" and "year" arrays to parseSubject and
 * parseYear, which turn each element's id and name into a bean.
 */
package com.cylalix.hxx.more.manager;

import android.content.Context;

import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.more.bean.AccountInformationBean;
import com.cylalix.hxx.more.bean.TemporaryScreenBean;
import com.cylalix.hxx.more.bean.YearsBean;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 临时筛选，名卷中使用
 */
public class TemporaryScreenManager extends AbstractWebLoadManager<ResultBean> {
    public TemporaryScreenManager(Context context, String url) {
        super(context, url);
    }

    @Override
    protected ResultBean paserJSON(ResultBean resultBean, String json) {
        if (StringUtil.isNullOrEmpty(resultBean.getCode())) {
            resultBean.setResult(parseResult(json));
        }
        return resultBean;
    }

    /**
     * Returns null for null or empty input. For malformed JSON it returns a bean with neither list
     * set.
     */
    private TemporaryScreenBean parseResult(String json) {
        TemporaryScreenBean bean = null;
        if (!StringUtil.isNullOrEmpty(json)) {
            LogUtils.d("hxx", "名卷筛选---" + json);
            bean = new TemporaryScreenBean();
            try {
                JSONObject obj = new JSONObject(json);

                if (obj != null) {
                    bean.setSubject(parseSubject(obj.optJSONArray("subject")));
                    bean.setYear(parseYear(obj.optJSONArray("year")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return bean;
    }

    /**
     * Returns null when the "subject" array is missing and an empty list when it is present but
     * empty. getJSONObject throws for any element that is not an object. Because the exception is
     * caught outside the loop, the list keeps the elements read before it, e.g. a bad third
     * element leaves two.
     */
    private List<AccountInformationBean> parseSubject(JSONArray array) {
        List<AccountInformationBean> list = null;
        if (array != null) {
            try {
                list = new ArrayList<AccountInformationBean>();

                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    AccountInformationBean bean = new AccountInformationBean();
                    bean.setSubjectId(obj.optString("subject_id"));
                    bean.setSubjectName(obj.optString("subject_name"));
                    list.add(bean);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return list;
    }

    /**
     * Follows the same rules as parseSubject for the "year" array: null when the array is missing,
     * and on a non-object element the years read so far are kept.
     */
    private List<YearsBean> parseYear(JSONArray array) {
        List<YearsBean> list = null;
        if (array != null) {
            try {
                list = new ArrayList<YearsBean>();

                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    YearsBean bean = new YearsBean();
                    bean.setId(obj.optString("id"));
                    bean.setName(obj.optString("name"));
                    list.add(bean);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return list;
    }
}
