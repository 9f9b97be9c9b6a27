/*
 * Holds the result for one question group of a paper: its name, total score, question count, qg_id
 * and the user's score, all as text. Each J-prefixed constant equals its field's name and serves
 * as the JSON key. Fields are public and also have accessors.
 */
package com.cylalix.hxx.more.bean;

import java.io.Serializable;

public class SubjectResultsGroupListBean implements Serializable {

    public static final String JGROUP_NAME = "group_name";
    public static final String JTOTAL_SCORE = "total_score";
    public static final String JQUESTIONS_COUNT = "questions_count";
    public static final String JQG_ID = "qg_id";
    public static final String JUSER_SCORE = "user_score";
    public String group_name; //组名
    public String total_score;//本组总分
    public String questions_count;//本组题数
    public String qg_id; //组号
    /**
     * user_score and total_score are both text, so a ratio such as 12 of 20, which gives 60
     * percent, needs both values parsed first.
     */
    public String user_score;//用户所得分数

    public String getQg_id() {
        return qg_id;
    }

    public void setQg_id(String qg_id) {
        this.qg_id = qg_id;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public String getQuestions_count() {
        return questions_count;
    }

    public void setQuestions_count(String questions_count) {
        this.questions_count = questions_count;
    }

    public String getTotal_score() {
        return total_score;
    }

    public void setTotal_score(String total_score) {
        this.total_score = total_score;
    }

    public String getUser_score() {
        return user_score;
    }

    public void setUser_score(String user_score) {
        this.user_score = user_score;
    }
}
