/*
 * Holds one question-type group in two forms. One is the QuestionsBean list that backs the
 * expandable list children. The other is the answer-list form with QuestionItemBean entries, a
 * total score and an amount. parseGroup builds only the answer-list form from a JSON string and
 * leaves qList null. Parse errors are printed, not thrown, so callers get a bean back even when it
 * is only partly filled.
 */
package com.cylalix.hxx.exam.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupBean implements Serializable {
    private static final long serialVersionUID = 1L;
    
    /**
     * 题型名称
     * **/
    private String groupName;
    
    /**
     * 该题型下的所有题目
     */
    private List<QuestionsBean> qList;
    /**
     * 以下为answerList中添加的字段
     */
    private List<QuestionItemBean> questions;
    
    /**
     * Shown as-is inside the group heading, for example "(共20分)".
     */
    private String totalScore;
    
    private String totalAmount;
    
    public List<QuestionsBean> getqList() {
        return qList;
    }

    public void setqList(List<QuestionsBean> qList) {
        this.qList = qList;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public List<QuestionItemBean> getQuestions() {
        return questions;
    }

    public void setQuestions(List<QuestionItemBean> questions) {
        this.questions = questions;
    }

    public String getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(String totalScore) {
        this.totalScore = totalScore;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    /**
     * On malformed JSON, the JSONException is caught and a bean with every field null is returned.
     */
    public static GroupBean parseGroup(String json) {
        GroupBean bean = new GroupBean();
        try {
            JSONObject obj = new JSONObject(json);
            bean.setGroupName(obj.optString("groupName"));
            bean.setTotalAmount(obj.optString("totalAmount"));
            bean.setTotalScore(obj.optString("totalScore"));
            // optJSONArray returns null when the key is missing or not an array, and parseQuestion
            // then returns null.
            bean.setQuestions(parseQuestion(obj.optJSONArray("questions")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * Maps each array element to a QuestionItemBean with qId and sort. A non-object element makes
     * getJSONObject throw, and only the items before it are kept. Example:
     * [{"qId":5,"sort":"1"},7] gives a one-item list.
     */
    private static List<QuestionItemBean> parseQuestion(JSONArray array) {
        List<QuestionItemBean> list = null;
        if(array != null){
            list = new ArrayList<QuestionItemBean>();
            try {
                for(int i = 0;i<array.length();i++){
                    JSONObject obj = array.getJSONObject(i);
                    QuestionItemBean bean = new QuestionItemBean();
                    bean.setqId(obj.optInt("qId"));
                    // Read as a string, so a missing key gives "" and a decimal such as "3.0" is
                    // kept as written.
                    bean.setSort(obj.optString("sort"));
                    list.add(bean);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }
}
