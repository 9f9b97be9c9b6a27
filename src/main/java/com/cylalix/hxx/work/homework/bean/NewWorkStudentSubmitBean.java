/*
 * Holds one student's row in the homework detail, built from JSON by the static parser. The
 * answers list keeps every answer the student submitted in JSON order. The adapter pools their
 * files and reads the last one for time and praise. Missing string keys become "" and a missing
 * isCommit becomes 0; an absent answers array leaves answers null, which the adapter checks for.
 */
package com.cylalix.hxx.work.homework.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewWorkStudentSubmitBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String stuSubId;//学生提交作业Id
    private String cid;
    private String hwId;
    /**
     * Filled with optInt, so it is 0 when the key is absent.
     */
    private int isCommit;
    private String sName;
    private String sid;
    private String score;//老师评分
    private List<NewWorkStudentSubmitAnswerBean> answers; //学生提交的全部作答信息（增量）

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getHwId() {
        return hwId;
    }

    public void setHwId(String hwId) {
        this.hwId = hwId;
    }

    public int getIsCommit() {
        return isCommit;
    }

    public void setIsCommit(int isCommit) {
        this.isCommit = isCommit;
    }

    public String getsName() {
        return sName;
    }

    public void setsName(String sName) {
        this.sName = sName;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getStuSubId() {
        return stuSubId;
    }

    public void setStuSubId(String stuSubId) {
        this.stuSubId = stuSubId;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public List<NewWorkStudentSubmitAnswerBean> getAnswers() {
        return answers;
    }

    public void setAnswers(List<NewWorkStudentSubmitAnswerBean> answers) {
        this.answers = answers;
    }


    /**
     * A null argument returns a bean whose fields are all null or 0.
     */
    public static NewWorkStudentSubmitBean parser(JSONObject jb) {
        NewWorkStudentSubmitBean cb = new NewWorkStudentSubmitBean();
        if (jb != null) {
            cb.setCid(jb.optString("cid"));
            cb.setSid(jb.optString("sid"));
            cb.setHwId(jb.optString("hwId"));
            cb.setsName(jb.optString("sName"));
            cb.setStuSubId(jb.optString("stuSubId"));
            cb.setIsCommit(jb.optInt("isCommit"));
            cb.setScore(jb.optString("score"));
            // An absent array leaves answers null; an empty array gives an empty list.
            JSONArray array = jb.optJSONArray("answers");
            if (array != null) {
                List<NewWorkStudentSubmitAnswerBean> list = new ArrayList<NewWorkStudentSubmitAnswerBean>();
                for (int i = 0; i < array.length(); i++) {
                    // A null element still gives an answer bean, because the answer parser returns
                    // an empty bean for null input.
                    final JSONObject object = array.optJSONObject(i);
                    list.add(NewWorkStudentSubmitAnswerBean.parser(object));
                }
                cb.setAnswers(list);
            }
        }
        return cb;
    }


}
