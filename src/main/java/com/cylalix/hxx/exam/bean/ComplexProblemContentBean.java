/*
 * Holds one sub-question of a compound question as parsed from JSON: body, audio and video links,
 * type and status, up to eight option strings, ordering and parent ids, and answer, analysis and
 * score data. parceProblemContent builds the bean and reads every field with the lenient opt*
 * accessors, so absent keys yield defaults instead of exceptions. The J* constants name the JSON
 * keys. Answer, analysis, knowledge name and user score have no constant and are read by literal
 * key. Each setter stores its value as given, with no checks.
 */
package com.cylalix.hxx.exam.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class ComplexProblemContentBean implements Serializable{
    /**
     * Read with optDouble, so a missing key leaves NaN here, not 0.
     */
    private double total_score;
    private int q_id;
    private String q_body;
    private String q_audio;
    private String q_vedio_url;
    private int q_type;
    private String q_introduction;
    private int q_status;
    /**
     * Eight fixed option slots; slots absent from the JSON become empty strings through optString.
     */
    private String options_1;
    private String options_2;
    private String options_3;
    private String options_4;
    private String options_5;
    private String options_6;
    private String options_7;
    private String options_8;
    /**
     * The int ids and sort come from optInt, so a missing key gives 0.
     */
    private int qg_id;
    /**
     * Stored as an int here, unlike the string sort kept in QuestionItemBean.
     */
    private int sort;
    private int parent_id;
    private String sub_answer;
    private String q_vedio_image_url;
    
    /**
     * These four fields are filled from literal keys in parceProblemContent rather than from J*
     * constants.
     */
    private String q_answer;
    private String q_analysis;
    private String knowledge_name;
    /**
     * Kept as text, so any numeric use must parse it first.
     */
    private String user_score;
    
    /**
     * Each constant is the JSON key for the field of the same name.
     */
    public static final String JQ_AUDIO = "q_audio";
    public static final String JQ_INTRODUCTION = "q_introduction";
    public static final String JQ_STATUS = "q_status";
    public static final String JQ_TYPE = "q_type";
    public static final String JQ_ID = "q_id";
    public static final String JQ_BODY = "q_body";
    public static final String JQ_VEDIO_URL = "q_vedio_url";
    public static final String JQ_VEDIO_IMAGE_URL="q_vedio_image_url";
    public static final String JQG_ID = "qg_id";
    /**
     * This key names the sub-question array; parceProblemContent does not read it.
     */
    public static final String JSUB_TOPICS = "sub_topics";
    public static final String JOPTIONS_1 = "options_1";
    public static final String JOPTIONS_2 = "options_2";
    public static final String JOPTIONS_3 = "options_3";
    public static final String JOPTIONS_4 = "options_4";
    public static final String JOPTIONS_5 = "options_5";
    public static final String JOPTIONS_6 = "options_6";
    public static final String JOPTIONS_7 = "options_7";
    public static final String JOPTIONS_8 = "options_8";
    public static final String JPARENT_ID = "parent_id";
    public static final String JSORT = "sort";
    public static final String JSUB_ANSWER="sub_answer";
    public static final String JTOTAL_SCORE = "total_score";
    
    public double getTotal_score() {
        return total_score;
    }

    public void setTotal_score(double total_score) {
        this.total_score = total_score;
    }

    public int getQ_id() {
        return q_id;
    }

    public void setQ_id(int q_id) {
        this.q_id = q_id;
    }

    public String getQ_body() {
        return q_body;
    }

    public void setQ_body(String q_body) {
        this.q_body = q_body;
    }

    public String getQ_audio() {
        return q_audio;
    }

    public void setQ_audio(String q_audio) {
        this.q_audio = q_audio;
    }

    public int getQ_type() {
        return q_type;
    }

    public void setQ_type(int q_type) {
        this.q_type = q_type;
    }

    public String getQ_introduction() {
        return q_introduction;
    }

    public void setQ_introduction(String q_introduction) {
        this.q_introduction = q_introduction;
    }

    public int getQ_status() {
        return q_status;
    }

    public void setQ_status(int q_status) {
        this.q_status = q_status;
    }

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

    public String getOptions_5() {
        return options_5;
    }

    public void setOptions_5(String options_5) {
        this.options_5 = options_5;
    }

    public String getOptions_6() {
        return options_6;
    }

    public void setOptions_6(String options_6) {
        this.options_6 = options_6;
    }

    public String getOptions_7() {
        return options_7;
    }

    public void setOptions_7(String options_7) {
        this.options_7 = options_7;
    }

    public String getOptions_8() {
        return options_8;
    }

    public void setOptions_8(String options_8) {
        this.options_8 = options_8;
    }

    public int getQg_id() {
        return qg_id;
    }

    public void setQg_id(int qg_id) {
        this.qg_id = qg_id;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getParent_id() {
        return parent_id;
    }

    public void setParent_id(int parent_id) {
        this.parent_id = parent_id;
    }

    public String getQ_answer() {
        return q_answer;
    }

    public void setQ_answer(String q_answer) {
        this.q_answer = q_answer;
    }

    public String getQ_analysis() {
        return q_analysis;
    }

    public void setQ_analysis(String q_analysis) {
        this.q_analysis = q_analysis;
    }

    public String getKnowledge_name() {
        return knowledge_name;
    }

    public void setKnowledge_name(String knowledge_name) {
        this.knowledge_name = knowledge_name;
    }

    public String getUser_score() {
        return user_score;
    }

    public void setUser_score(String user_score) {
        this.user_score = user_score;
    }

    public String getQ_vedio_url() {
        return q_vedio_url;
    }

    public void setQ_vedio_url(String q_vedio_url) {
        this.q_vedio_url = q_vedio_url;
    }

    public String getSub_answer() {
        return sub_answer;
    }
    
    public void setSub_answer(String sub_answer) {
        this.sub_answer = sub_answer;
    }

    public String getQ_vedio_image_url() {
        return q_vedio_image_url;
    }

    public void setQ_vedio_image_url(String q_vedio_image_url) {
        this.q_vedio_image_url = q_vedio_image_url;
    }

    /**
     * 解析复合题的每一道子题
     * **/
    public static ComplexProblemContentBean parceProblemContent(JSONObject jsonObject){
        // Builds a new bean from one sub-question object. Example: {"q_id":7,"sort":2} gives q_id
        // 7, sort 2, all eight options "", parent_id 0 and total_score NaN.
        ComplexProblemContentBean cpcBean = new ComplexProblemContentBean();
        cpcBean.setOptions_1(jsonObject.optString(JOPTIONS_1));
        cpcBean.setOptions_2(jsonObject.optString(JOPTIONS_2));
        cpcBean.setOptions_3(jsonObject.optString(JOPTIONS_3));
        cpcBean.setOptions_4(jsonObject.optString(JOPTIONS_4));
        cpcBean.setOptions_5(jsonObject.optString(JOPTIONS_5));
        cpcBean.setOptions_6(jsonObject.optString(JOPTIONS_6));
        cpcBean.setOptions_7(jsonObject.optString(JOPTIONS_7));
        cpcBean.setOptions_8(jsonObject.optString(JOPTIONS_8));
        cpcBean.setParent_id(jsonObject.optInt(JPARENT_ID));
        cpcBean.setQ_audio(jsonObject.optString(JQ_AUDIO));
        cpcBean.setQ_body(jsonObject.optString(JQ_BODY));
        cpcBean.setQ_id(jsonObject.optInt(JQ_ID));
        cpcBean.setQ_introduction(jsonObject.optString(JQ_INTRODUCTION));
        cpcBean.setQ_status(jsonObject.optInt(JQ_STATUS));
        cpcBean.setQ_type(jsonObject.optInt(JQ_TYPE));
        cpcBean.setSort(jsonObject.optInt(JSORT));
        cpcBean.setQg_id(jsonObject.optInt(JQG_ID));
        cpcBean.setTotal_score(jsonObject.optDouble(JTOTAL_SCORE));
        cpcBean.setQ_vedio_url(jsonObject.optString(JQ_VEDIO_URL));
        cpcBean.setSub_answer(jsonObject.optString(JSUB_ANSWER));
        cpcBean.setQ_vedio_image_url(jsonObject.optString(JQ_VEDIO_IMAGE_URL));
        // Literal keys with no matching constant.
        cpcBean.setQ_answer(jsonObject.optString("q_answer"));
        cpcBean.setQ_analysis(jsonObject.optString("q_analysis"));
        cpcBean.setKnowledge_name(jsonObject.optString("knowledge_name"));
        cpcBean.setUser_score(jsonObject.optString("user_score"));
        return cpcBean;
    }
}
