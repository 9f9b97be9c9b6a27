/*
 * Parses the home-page list of recommended schools into a list of RecommendedSchoolsListBean.
 * paserJSON parses only when the ResultBean's code is null or empty. paserRecommendedSchoolsJSON
 * first saves the raw body to preferences under "redata", then maps each element of the top-level
 * "data" array to a bean with Gson.
 */
package com.cylalix.hxx.more.manager;

import android.content.Context;

import com.google.gson.Gson;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.more.bean.RecommendedSchoolsListBean;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.PreferenceUtils;
import com.cylalix.hxx.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐名校套卷，用于app首页。
 */
public class RecommendedSchoolsWebManager extends
        AbstractWebLoadManager<ResultBean> {
    /**
     * 构造函数
     * 
     * @param context
     * @param url
     */
    public RecommendedSchoolsWebManager(Context context, String url) {
        super(context, url);
    }

    /**
     * Returns an empty list, never null, for empty input, a missing or empty "data" array, or JSON
     * that fails to parse.
     */
    private List<RecommendedSchoolsListBean> paserRecommendedSchoolsJSON(
            String json) {
        List<RecommendedSchoolsListBean> mSchoolList = new ArrayList<RecommendedSchoolsListBean>();

        if (!StringUtil.isNullOrEmpty(json)) {
            // The body is saved before parsing, so even a body that later fails to parse is
            // stored. RecommendedVolumeWebManager writes the same "redata" key, so whichever runs
            // last leaves its body there.
            PreferenceUtils.getInstance().SetSettingString("redata", json);

            try {
                JSONObject obj = new JSONObject(json);
                if (obj != null) {
                    JSONArray paperPackage = obj.optJSONArray("data");
                    if (paperPackage != null && paperPackage.length() > 0) {

                        for (int i = 0; i < paperPackage.length(); i++) {

                            Gson gson = new Gson();
                            RecommendedSchoolsListBean mRecommendedSchoolsListBean = gson
                                    .fromJson(paperPackage.optString(i)
                                            .toString(),
                                            RecommendedSchoolsListBean.class);

                            mSchoolList.add(mRecommendedSchoolsListBean);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return mSchoolList;
    }

    @Override
    protected ResultBean paserJSON(ResultBean resultBean, String json) {
        // Any non-empty code leaves the result unset.
        LogUtils.d("hxx", "--名校推荐(用于app首页)---" + json);
        if (StringUtil.isNullOrEmpty(resultBean.getCode())) {
            resultBean.setResult(paserRecommendedSchoolsJSON(json));
        }
        return resultBean;
    }
}
