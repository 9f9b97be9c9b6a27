/*
 * Holds one answer a student submitted: ids, description, time, praise state, and nested file and
 * teacher comment lists. The static parser fills it from JSON with opt* calls, so missing keys
 * give "" for strings and 0 for ints instead of throwing. If an array is absent, praisedNames and
 * evaluations stay null, while fileResources keeps its default empty list. The adapter reads the
 * last answer's aid and praise fields and changes them after a praise request succeeds.
 */
package com.cylalix.hxx.work.homework.bean;

import com.cylalix.hxx.work.bean.NewWorkExtraBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewWorkStudentSubmitAnswerBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String aid; //学生提交作业的唯一标识Id
    private String sid; //作业提交者（学生）Id
    private String hwId; //作业Id
    private String descriptions; //文字描述
    private List<NewWorkStudentSubmitCommentBean> evaluations; //老师评语信息
    private String answerTime; //答复时间
    /**
     * The adapter acts only on 0 and 1; optInt gives 0 when the key is missing, so a missing flag
     * counts as not praised.
     */
    private int isPraised; //	是否表扬信息。 1 表扬， 0 没有表扬
    private int praisedNum; //	表扬喜欢次数
    /**
     * Stays null unless the JSON has a praisedNames array.
     */
    private List<String> praisedNames;
    /**
     * Empty when the JSON has no fileResources array; the adapter passes this list to addAll.
     */
    private List<NewWorkExtraBean> fileResources = new ArrayList<NewWorkExtraBean>(); //文件列表

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getHwId() {
        return hwId;
    }

    public void setHwId(String hwId) {
        this.hwId = hwId;
    }

    public String getDescriptions() {
        return descriptions;
    }

    public void setDescriptions(String descriptions) {
        this.descriptions = descriptions;
    }

    public String getAnswerTime() {
        return answerTime;
    }

    public void setAnswerTime(String answerTime) {
        this.answerTime = answerTime;
    }

    public int getIsPraised() {
        return isPraised;
    }

    public void setIsPraised(int isPraised) {
        this.isPraised = isPraised;
    }

    public int getPraisedNum() {
        return praisedNum;
    }

    public void setPraisedNum(int praisedNum) {
        this.praisedNum = praisedNum;
    }

    public List<String> getPraisedNames() {
        return praisedNames;
    }

    public void setPraisedNames(List<String> praisedNames) {
        this.praisedNames = praisedNames;
    }

    public List<NewWorkExtraBean> getFileResources() {
        return fileResources;
    }

    public void setFileResources(List<NewWorkExtraBean> fileResources) {
        this.fileResources = fileResources;
    }

    public List<NewWorkStudentSubmitCommentBean> getEvaluations() {
        return evaluations;
    }

    public void setEvaluations(List<NewWorkStudentSubmitCommentBean> evaluations) {
        this.evaluations = evaluations;
    }


    /**
     * A null argument returns a bean with only the defaults: null strings, zero counts and an
     * empty file list.
     */
    public static NewWorkStudentSubmitAnswerBean parser(JSONObject jb) {
        NewWorkStudentSubmitAnswerBean cb = new NewWorkStudentSubmitAnswerBean();
        if (jb != null) {
            cb.setAid(jb.optString("aid"));
            cb.setSid(jb.optString("sid"));
            cb.setHwId(jb.optString("hwId"));
            cb.setDescriptions(jb.optString("descriptions"));
            cb.setAnswerTime(jb.optString("answerTime"));
            cb.setIsPraised(jb.optInt("isPraised"));
            cb.setPraisedNum(jb.optInt("praisedNum"));
            // An empty array still gives an empty list, not null.
            JSONArray pnArray = jb.optJSONArray("praisedNames");
            if (pnArray != null) {
                List<String> pnList = new ArrayList<String>();
                for (int i = 0; i < pnArray.length(); i++) {
                    pnList.add(pnArray.optString(i));
                }
                cb.setPraisedNames(pnList);
            }

            //fileResources
            JSONArray frArray = jb.optJSONArray("fileResources");
            if (frArray != null) {
                List<NewWorkExtraBean> fileList = new ArrayList<NewWorkExtraBean>();
                for (int y = 0; y < frArray.length(); y++) {
                    // optJSONObject returns null for a non-object element, and that null is passed
                    // on to parserNewWorkExtraBean unchanged.
                    final JSONObject frObject = frArray.optJSONObject(y);
                    fileList.add(NewWorkExtraBean.parserNewWorkExtraBean(frObject));
                }
                // This replaces the default empty list, keeping the JSON order of the files.
                cb.setFileResources(fileList);
            }

            //评语相关的
            JSONArray eArray = jb.optJSONArray("evaluations");
            if (eArray != null) {
                List<NewWorkStudentSubmitCommentBean> sscList = new ArrayList<NewWorkStudentSubmitCommentBean>();
                for (int j = 0; j < eArray.length(); j++) {
                    final JSONObject sscObject = eArray.optJSONObject(j);
                    sscList.add(NewWorkStudentSubmitCommentBean.parser(sscObject));
                }
                // Without an evaluations array this list stays null, so callers must check for
                // null.
                cb.setEvaluations(sscList);
            }
        }
        return cb;
    }
}
