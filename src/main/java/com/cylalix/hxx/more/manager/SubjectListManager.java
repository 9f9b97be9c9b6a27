/*
 * Parses a three-level subject tree into a SubjectResp: school periods, the grades in each period,
 * and the subjects in each grade. paserJSON(String) reads "periodSubjectList" and, for each
 * period, calls parseChildOut on its "child" array. parseChildOut in turn calls parseChild on each
 * grade's own "child" array. Beans at each level are created through the enclosing bean's
 * inner-class constructor, so a parent must exist before its children.
 */
package com.cylalix.hxx.more.manager;

import android.content.Context;

import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.more.bean.SubjectResp;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubjectListManager extends AbstractWebLoadManager<ResultBean> {
    public SubjectListManager(Context context, String url) {
        super(context, url);
    }

    /**
     * Unlike most managers in this package, the result is set whatever code the ResultBean
     * carries.
     */
    @Override
    protected ResultBean paserJSON(ResultBean resultBean, String json) {
        resultBean.setResult(paserJSON(json));
        return resultBean;
    }

    /**
     * Returns null for null or empty input. For malformed JSON the JSONException is printed, and
     * the SubjectResp comes back with peridChildses never assigned.
     */
    public SubjectResp paserJSON(String json) {
        SubjectResp resp = new SubjectResp();
        if (StringUtil.isNullOrEmpty(json)) {
            resp = null;
        } else {
            LogUtils.d("HXX", "json = " + json);
            try {
                JSONObject obj = new JSONObject(json);

                ArrayList<SubjectResp.PeridChilds> beans = new ArrayList<SubjectResp.PeridChilds>();
                JSONArray datas = obj.optJSONArray("periodSubjectList");
                // A missing "periodSubjectList" leaves an empty period list rather than null.
                if (datas != null)
                    for (int i = 0; i < datas.length(); i++) {
                        JSONObject jsb = datas.optJSONObject(i);
                        // Inner-class instantiation through resp.new needs a non-null resp, which
                        // the else branch guarantees.
                        SubjectResp.PeridChilds bean = resp.new PeridChilds();
                        bean.periodId = jsb.optString("periodId");
                        bean.periodName = jsb.optString("periodName");
                        JSONArray childJsons = jsb.optJSONArray("child");
                        parseChildOut(bean, childJsons);
                        beans.add(bean);
                    }
                resp.peridChildses = beans;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return resp;
    }

    /**
     * Fills bean.childs with one subject per element of childJsons. A null array gives an empty
     * list, never null.
     */
    private void parseChild(SubjectResp.PeridChilds.ChildOut bean, JSONArray childJsons) {
        ArrayList<SubjectResp.PeridChilds.ChildOut.Child> beans = new ArrayList<SubjectResp.PeridChilds.ChildOut.Child>();
        if (childJsons != null)
            for (int i = 0; i < childJsons.length(); i++) {
                JSONObject jsb = childJsons.optJSONObject(i);
                SubjectResp.PeridChilds.ChildOut.Child child = bean.new Child();
                child.subjectId = jsb.optString("subjectId");
                child.subjectName = jsb.optString("subjectName");
                beans.add(child);
            }
        bean.childs = beans;
    }

    /**
     * Builds the grades of one period and calls parseChild for each grade before adding it, so
     * every grade added already carries its subject list. A null array gives an empty list.
     */
    private void parseChildOut(SubjectResp.PeridChilds bean, JSONArray childJsons) {
        ArrayList<SubjectResp.PeridChilds.ChildOut> beans = new ArrayList<SubjectResp.PeridChilds.ChildOut>();
        if (childJsons != null)
            for (int i = 0; i < childJsons.length(); i++) {
                JSONObject jsb = childJsons.optJSONObject(i);
                SubjectResp.PeridChilds.ChildOut child = bean.new ChildOut();
                child.gradeId = jsb.optString("gradeId");
                child.gradeName = jsb.optString("gradeName");
                JSONArray childIn = jsb.optJSONArray("child");
                parseChild(child, childIn);
                beans.add(child);
            }
        bean.childs = beans;
    }
}
