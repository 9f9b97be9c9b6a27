/*
 * Parses one page of the wrong-question collection into a WrongBySubjectBean. paserJSON(String)
 * reads the paging counters from the top level and passes the "data" array to parseData. parseData
 * copies each question's fields into a WrongBySubjectInfoBean. The result is set on the ResultBean
 * whatever code it carries.
 */
package com.cylalix.hxx.more.manager;

import android.content.Context;

import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.more.bean.WrongBySubjectBean;
import com.cylalix.hxx.more.bean.WrongBySubjectInfoBean;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取错题集
 */
public class WrongBySubjectManager extends AbstractWebLoadManager<ResultBean> {
    public WrongBySubjectManager(Context context, String url) {
        super(context, url);
    }

    @Override
    protected ResultBean paserJSON(ResultBean resultBean, String json) {
        resultBean.setResult(paserJSON(json));
        return resultBean;
    }

    /**
     * Returns null for null or empty input. The bean is created before the JSON is parsed, so
     * malformed input yields a non-null bean with no fields set rather than null.
     */
    protected WrongBySubjectBean paserJSON(String json) {
        WrongBySubjectBean bean = null;
        if (!StringUtil.isNullOrEmpty(json)) {
            LogUtils.d("HXX", "json = " + json);
            try {
                bean = new WrongBySubjectBean();
                JSONObject obj = new JSONObject(json);
                // Server keys are renamed here: page becomes the current page, pageSize the show
                // count, and totalRecord the total result. A missing key reads as 0.
                bean.setCurrentPage(obj.optInt("page"));
                bean.setShowCount(obj.optInt("pageSize"));
                bean.setTotalPage(obj.optInt("totalPage"));
                bean.setTotalResult(obj.optInt("totalRecord"));
                // The data field becomes null when the "data" array is missing.
                bean.setData(parseData(obj.optJSONArray("data")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return bean;
    }

    /**
     * Returns null for a missing array and an empty list for an empty one. Each element must be an
     * object. On the first element that is not, getJSONObject throws, the loop stops, and the
     * questions read before it are still returned.
     */
    private List<WrongBySubjectInfoBean> parseData(JSONArray array) {
        List<WrongBySubjectInfoBean> list = null;
        if (array != null) {
            try {
                list = new ArrayList<WrongBySubjectInfoBean>();

                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);

                    WrongBySubjectInfoBean bean = new WrongBySubjectInfoBean();
                    bean.setChapter_code(obj.optString("chapter_code"));
                    bean.setCtime(obj.optString("ctime"));
                    bean.setDifficulty(obj.optString("difficulty"));
                    bean.setE_id(obj.optString("e_id"));
                    bean.setKnowledge_code(obj.optString("knowledge_code"));
                    bean.setKnowledge_name(obj.optString("knowledge_name"));
                    bean.setQ_analysis1(obj.optString("q_analysis1"));
                    bean.setQ_analysis2(obj.optString("q_analysis2"));
                    bean.setQ_body(obj.optString("q_body"));
                    bean.setQ_comment(obj.optString("q_comment"));
                    bean.setQ_title(obj.optString("q_title"));
                    bean.setQ_type_code(obj.optString("q_type_code"));
                    bean.setR_answer(obj.optString("r_answer"));
                    bean.setSource_code(obj.optString("source_code"));
                    bean.setSource_name(obj.optString("source_name"));
                    bean.setSubject_code(obj.optString("subject_code"));
                    bean.setSubject_name(obj.optString("subject_name"));
                    bean.setUsercode(obj.optString("usercode"));
                    bean.setW_answer(obj.optString("w_answer"));
                    bean.setQ_video_url(obj.optString("q_video_url"));
                    // Nine option fields are copied, opt_1 to opt_9, and any key the server omits
                    // is stored as "".
                    bean.setopt_1(obj.optString("opt_1"));
                    bean.setopt_2(obj.optString("opt_2"));
                    bean.setopt_3(obj.optString("opt_3"));
                    bean.setopt_4(obj.optString("opt_4"));
                    bean.setopt_5(obj.optString("opt_5"));
                    bean.setopt_6(obj.optString("opt_6"));
                    bean.setopt_7(obj.optString("opt_7"));
                    bean.setopt_8(obj.optString("opt_8"));
                    bean.setopt_9(obj.optString("opt_9"));
                    bean.setQ_type(obj.optString("q_type"));
                    list.add(bean);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return list;
    }
}
