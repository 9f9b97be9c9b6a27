/*
 * Serializable record of one sub-question as held in ExamListBean's qList: its group name, sort
 * and score, body with four option slots, standard and user answers, user score, chapter,
 * knowledge point, analysis, parent id and video URL. It only stores values; each getter returns
 * what its setter last stored, strings start null, numbers zero and isReadOver false.
 */
package com.cylalix.hxx.exam.h5bean;

import java.io.Serializable;

public class QListBean implements Serializable {

    /**
     * 试卷分组名
     */
    private String group_name;

    /**
     * 排序
     */
    private int sort;

    /**
     * 题目总分
     */
    private float total_score;

    /**
     * 题目编号
     */
    private int q_id;

    /**
     * 题目类型
     */
    private int q_type;

    /**
     * 题目类容
     */
    private String q_body;

    /**
     * 选项一
     */
    private String options_1;

    /**
     * 选项2
     */
    private String options_2;

    /**
     * 选项3
     */
    private String options_3;

    /**
     * 选项4
     */
    private String options_4;

    /**
     * 标准答案
     */
    private String q_answer;

    /**
     * 用户选择或填空答案
     */
    private String sub_answer;

    /**
     * 题目所在章节名称
     */
    private String q_chapter_name;

    /**
     * 知识点名称
     */
    private String knowledge_name;

    /**
     * 题目分组id
     */
    private int qg_id;
    /**
     * 题目解答
     */
    private String q_analysis;

    /**
     * 子题目的父id
     */
    private String parent_id;

    /**
     * 用户本题得分
     */
    private String user_score;

    /**
     * 题视频地址
     */
    private String q_video_url;

    private boolean isReadOver;


    /**
     * Named q_video_url here but q_vedio_url in ExamListBean, so copying a question between the
     * two types must map this property by hand.
     */
    public String getQ_video_url() {
        return q_video_url;
    }

    public void setQ_video_url(String q_video_url) {
        this.q_video_url = q_video_url;
    }

    /**
     * The user score is a String while total_score is a float, so comparing or summing them needs
     * a parse first.
     */
    public String getUser_score() {
        return user_score;
    }

    public void setUser_score(String user_score) {
        this.user_score = user_score;
    }

    /**
     * qg_id is an int and stays 0 when never set, which callers cannot tell apart from a real id
     * of 0.
     */
    public int getQg_id() {
        return qg_id;
    }

    public void setQg_id(int qg_id) {
        this.qg_id = qg_id;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    /**
     * Sort is an int here but a float in ExamListBean, so values moved from that bean need a cast.
     */
    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public float getTotal_score() {
        return total_score;
    }

    public void setTotal_score(float total_score) {
        this.total_score = total_score;
    }

    public int getQ_id() {
        return q_id;
    }

    public void setQ_id(int q_id) {
        this.q_id = q_id;
    }

    public int getQ_type() {
        return q_type;
    }

    public void setQ_type(int q_type) {
        this.q_type = q_type;
    }

    public String getQ_body() {
        return q_body;
    }

    public void setQ_body(String q_body) {
        this.q_body = q_body;
    }

    /**
     * Only four option slots exist, and nothing here ties q_answer or sub_answer to them.
     */
    public String getOptions_1() {
        return options_1;
    }

    public void setOptions_1(String options_1) {
        this.options_1 = options_1;
    }

    public String getOptions_2() {
        return options_2;
    }

    public void setOptions_2(String options_2) {
        this.options_2 = options_2;
    }

    public String getOptions_3() {
        return options_3;
    }

    public void setOptions_3(String options_3) {
        this.options_3 = options_3;
    }

    public String getOptions_4() {
        return options_4;
    }

    public void setOptions_4(String options_4) {
        this.options_4 = options_4;
    }

    public String getQ_answer() {
        return q_answer;
    }

    public void setQ_answer(String q_answer) {
        this.q_answer = q_answer;
    }

    public String getSub_answer() {
        return sub_answer;
    }

    public void setSub_answer(String sub_answer) {
        this.sub_answer = sub_answer;
    }

    public String getQ_chapter_name() {
        return q_chapter_name;
    }

    public void setQ_chapter_name(String q_chapter_name) {
        this.q_chapter_name = q_chapter_name;
    }

    public String getKnowledge_name() {
        return knowledge_name;
    }

    public void setKnowledge_name(String knowledge_name) {
        this.knowledge_name = knowledge_name;
    }

    public String getQ_analysis() {
        return q_analysis;
    }

    public void setQ_analysis(String q_analysis) {
        this.q_analysis = q_analysis;
    }

    /**
     * parent_id is a String while q_id is an int, so matching a sub-question to its parent needs a
     * conversion.
     */
    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public boolean isReadOver() {
        return isReadOver;
    }

    /**
     * Plain flag with no link to the answers; setting it does not change sub_answer or user_score.
     */
    public void setReadOver(boolean isReadOver) {
        this.isReadOver = isReadOver;
    }

}
