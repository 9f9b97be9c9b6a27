/*
 * Turns a wrong-list JSON reply into a three-level bean tree: the response holds one level-1 bean
 * with a title and groups, each group (level 2) holds a name and its questions (level 3). The
 * overriding paserJSON is the entry the loader base class calls; it passes the raw text to the
 * one-argument paserJSON, which walks down through parseData, parseGroup and parseQuestions. Each
 * level returns null when its JSON node is missing, so callers must check every level for null.
 */
package com.cylalix.hxx.more.manager;

import android.content.Context;

import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.more.bean.WrongListBean;
import com.cylalix.hxx.more.bean.WrongListLevel1Bean;
import com.cylalix.hxx.more.bean.WrongListLevel2Bean;
import com.cylalix.hxx.more.bean.WrongListLevel3Bean;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WrongListManager extends AbstractWebLoadManager<ResultBean> {

    public WrongListManager(Context context, String url) {
        super(context, url);
    }

    @Override
    protected ResultBean paserJSON(ResultBean mt, String json) {

        // The reply is parsed only when isNullOrEmpty reports the result bean's code as empty;
        // otherwise mt comes back unchanged with no result set.
        if(StringUtil.isNullOrEmpty(mt.getCode())) {
            mt.setResult((Object)paserJSON(json));
        }
        return mt;
    }
    protected WrongListBean paserJSON(String json) {
        WrongListBean  mWrongListBean = new WrongListBean();
        // Null or empty text yields a null bean, while text that fails to parse as a JSON object
        // yields a bean whose data was never set.
        if(StringUtil.isNullOrEmpty(json)) {
            mWrongListBean = null;
        }else {
            LogUtils.d("HXX", "json = " + json);
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONObject data =  jsonObject.optJSONObject("data");
                WrongListLevel1Bean dataBean = parseData(data);
                mWrongListBean.setData(dataBean);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return mWrongListBean;
    }

    private WrongListLevel1Bean parseData(JSONObject data) {
        WrongListLevel1Bean dataBean = null;
        if(data != null) {
            dataBean = new WrongListLevel1Bean();
            dataBean.setEp_title(data.optString("ep_title"));
            JSONArray groups = data.optJSONArray("groups");
            dataBean.setGroups(parseGroup(groups));
        }
        return dataBean;
    }

    private List<WrongListLevel2Bean> parseGroup(JSONArray array) {
        List<WrongListLevel2Bean> groupsList = null;
        if(array != null) {
            groupsList = new ArrayList<WrongListLevel2Bean>();
            // An element that is not a JSON object makes getJSONObject throw, and only that
            // element is skipped; for [{"group_name":"A"}, 5] the list ends with one group, whose
            // questions are null because the key is absent.
            for(int i=0;i<array.length();i++) {
                JSONObject jsonObject = null;
                 try {
                     jsonObject = array.getJSONObject(i);
                     WrongListLevel2Bean level2Bean = new WrongListLevel2Bean();
                     level2Bean.setGroup_name(jsonObject.optString("group_name"));
                     level2Bean.setQuestions(parseQuestions(jsonObject.optJSONArray("questions")));
                     groupsList.add(level2Bean);
                 } catch (JSONException e) {
                     e.printStackTrace();
                 }
            }
        }
        return groupsList;
    }


    private List<WrongListLevel3Bean> parseQuestions(JSONArray array) {
        List<WrongListLevel3Bean> groupsList = null;
        if(array != null) {
            groupsList = new ArrayList<WrongListLevel3Bean>();
            for(int i=0; i<array.length(); i++) {
                try {
                    WrongListLevel3Bean level2Bean = new WrongListLevel3Bean();
                    JSONObject jsonObject = array.getJSONObject(i);
                    // optString turns missing keys into empty strings and numbers into their text,
                    // so a question {"q_id":7} gets q_id "7" and empty is_true and sort.
                    level2Bean.setIs_true(jsonObject.optString("is_true"));
                    level2Bean.setQ_id(jsonObject.optString("q_id"));
                    level2Bean.setSort(jsonObject.optString("sort"));
                    groupsList.add(level2Bean);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return groupsList;
    }
}
