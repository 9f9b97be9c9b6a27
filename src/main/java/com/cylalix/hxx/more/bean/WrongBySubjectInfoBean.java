/*
 * Holds one question from a wrong-question list. It has ids, subject and source code/name pairs,
 * difficulty, question type codes, r_answer and w_answer, chapter and knowledge codes, title,
 * body, two analysis texts, a comment, a video URL and nine option slots. All state is private
 * Strings reached through getters and setters. The J-prefixed constants give the JSON keys, and
 * each equals its field's name. The sample above shows a full record, with unused options sent as
 * empty strings.
 */
package com.cylalix.hxx.more.bean;

import java.io.Serializable;

public class WrongBySubjectInfoBean implements Serializable {

    /**
     "e_id": "42048317",
     "subject_code": "04",
     "subject_name": "",
     "source_code": "4",
     "source_name": "考试",
     "difficulty": "1.0",
     "q_type_code": "0401",
     "q_type": 1,  //如果是选择题则不空
     "r_answer": "T",
     "w_answer": "T",
     "chapter_code": "0104050101",
     "knowledge_code": "0104050101",
     "knowledge_name": "风景诗Ⅱ",
     "q_title": "下列句子与课文内容完全吻合的一项是B ",
     "q_body": "",
     "q_analysis1": "",
     "q_analysis2": "",
     "q_comment": "",
     "q_video_url": "",
     "opt_1": "A、古道西风瘦马，夕阳西下；诗人身在古道天涯，断肠人赶着疲惫的瘦马疾奔。\\r\\n",
     "opt_2": "B、本文的作者只描绘了静态的和空间的景物。\\r\\n",
     "opt_3": "C、王国维赞赏《天净沙》通过静态的描写反映出过往行人复杂的心情，表达更深远的意思。\\r\\n",
     "opt_4": "D、王国维在《人间词话》中说:“有我之境，以物观物；无我之境，以我观物。故有我之境，有“以乐景写哀”者。\\r\\n",
     "opt_5": "",
     "opt_6": "",
     "opt_7": "",
     "opt_8": "",
     "opt_9": "",
     "ctime": "2010080213172800",
     "num": "50",
     "pg": "1",
     "rs": "10"
     */
    public static final String JE_ID = "e_id";
    /**
     * Key constants follow the field order, from ids through the option texts.
     */
    public static final String JUSERCODE = "usercode";
    public static final String JCTIME = "ctime";
    public static final String JSUBJECT_CODE = "subject_code";
    public static final String JSUBJECT_NAME = "subject_name";
    public static final String JSOURCE_CODE = "source_code";
    public static final String JSOURCE_NAME = "source_name";
    /**
     * difficulty is text, for example "1.0" in the sample, so it must be parsed, for instance with
     * Double.parseDouble, before any numeric use.
     */
    public static final String JDIFFICULTY = "difficulty";
    public static final String JQ_TYPE_CODE = "q_type_code";

    /**
     * These are the keys for the two answer fields; in the sample both hold "T", so the two values
     * can be equal.
     */
    public static final String JR_ANSWER = "r_answer";
    public static final String JW_ANSWER = "w_answer";
    /**
     * chapter_code and knowledge_code are separate keys, even though the sample gives them the
     * same value.
     */
    public static final String JCHAPTER_CODE = "chapter_code";
    public static final String JKNOWLEDGE_CODE = "knowledge_code";
    public static final String JKNOWLEDGE_NAME = "knowledge_name";
    public static final String JQ_TITLE = "q_title";
    public static final String JQ_BODY = "q_body";
    public static final String JQ_ANALYSIS1 = "q_analysis1";
    public static final String JQ_ANALYSIS2 = "q_analysis2";
    public static final String JQ_COMMENT = "q_comment";
    public static final String JQ_VIDEO_URL = "q_video_url";

    /**
     * There is one key per option slot, from opt_1 to opt_9, and no key exists for a tenth option.
     */
    public static final String JOPT_1 = "opt_1";
    public static final String JOPT_2 = "opt_2";
    public static final String JOPT_3 = "opt_3";
    public static final String JOPT_4 = "opt_4";
    public static final String JOPT_5 = "opt_5";
    public static final String JOPT_6 = "opt_6";
    public static final String JOPT_7 = "opt_7";
    public static final String JOPT_8 = "opt_8";
    public static final String JOPT_9 = "opt_9";

    /**
     * All fields stay null until set; none has a starting value.
     */
    private String e_id;
    private String usercode;
    private String ctime;
    private String subject_code;
    private String subject_name;
    private String source_code;
    private String source_name;
    /**
     * difficulty is kept as a String like every other field, so "1.0" and "1" are different values
     * when compared as text.
     */
    private String difficulty;
    private String q_type_code;
    private String r_answer;
    private String w_answer;
    private String chapter_code;
    private String knowledge_code;
    private String knowledge_name;
    private String q_title;
    private String q_body;
    private String q_analysis1;
    private String q_analysis2;
    private String q_comment;
    private String q_video_url;
    /**
     * q_type is separate from q_type_code and is the only field here with no matching key
     * constant. The sample gives it as the bare number 1, which this field can hold only as the
     * text "1".
     */
    private String q_type;

    /**
     * These are nine fixed option slots, and a question with fewer options leaves the rest empty,
     * as opt_5 to opt_9 are in the sample's four-option question. In JSON the sample's "\\r\\n"
     * decodes to a literal backslash-r backslash-n, not to a line break.
     */
    private String opt_1;
    private String opt_2;
    private String opt_3;
    private String opt_4;
    private String opt_5;
    private String opt_6;
    private String opt_7;
    private String opt_8;
    private String opt_9;

    /**
     * Returns q_type as text; it has no key constant, unlike its neighbours.
     */
    public String getQ_type() {
        return q_type;
    }

    public void setQ_type(String q_type) {
        this.q_type = q_type;
    }

    public String getE_id() {
        return e_id;
    }

    public void setE_id(String e_id) {
        this.e_id = e_id;
    }

    public String getUsercode() {
        return usercode;
    }

    public void setUsercode(String usercode) {
        this.usercode = usercode;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public String getSubject_code() {
        return subject_code;
    }

    public void setSubject_code(String subject_code) {
        this.subject_code = subject_code;
    }

    public String getSubject_name() {
        return subject_name;
    }

    public void setSubject_name(String subject_name) {
        this.subject_name = subject_name;
    }

    public String getSource_code() {
        return source_code;
    }

    public void setSource_code(String source_code) {
        this.source_code = source_code;
    }

    public String getSource_name() {
        return source_name;
    }

    public void setSource_name(String source_name) {
        this.source_name = source_name;
    }

    public String getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(String difficulty) {
        this.difficulty = difficulty;
    }

    public String getQ_type_code() {
        return q_type_code;
    }

    public void setQ_type_code(String q_type_code) {
        this.q_type_code = q_type_code;
    }

    public String getR_answer() {
        return r_answer;
    }

    public void setR_answer(String r_answer) {
        this.r_answer = r_answer;
    }

    public String getW_answer() {
        return w_answer;
    }

    public void setW_answer(String w_answer) {
        this.w_answer = w_answer;
    }

    public String getChapter_code() {
        return chapter_code;
    }

    public void setChapter_code(String chapter_code) {
        this.chapter_code = chapter_code;
    }

    public String getKnowledge_code() {
        return knowledge_code;
    }

    public void setKnowledge_code(String knowledge_code) {
        this.knowledge_code = knowledge_code;
    }

    public String getKnowledge_name() {
        return knowledge_name;
    }

    public void setKnowledge_name(String knowledge_name) {
        this.knowledge_name = knowledge_name;
    }

    public String getQ_title() {
        return q_title;
    }

    public void setQ_title(String q_title) {
        this.q_title = q_title;
    }

    public String getQ_body() {
        return q_body;
    }

    public void setQ_body(String q_body) {
        this.q_body = q_body;
    }

    public String getQ_analysis1() {
        return q_analysis1;
    }

    public void setQ_analysis1(String q_analysis1) {
        this.q_analysis1 = q_analysis1;
    }

    public String getQ_analysis2() {
        return q_analysis2;
    }

    public void setQ_analysis2(String q_analysis2) {
        this.q_analysis2 = q_analysis2;
    }

    public String getQ_comment() {
        return q_comment;
    }

    public void setQ_comment(String q_comment) {
        this.q_comment = q_comment;
    }

    public String getQ_video_url() {
        return q_video_url;
    }

    public void setQ_video_url(String q_video_url) {
        this.q_video_url = q_video_url;
    }

    /**
     * The option accessors are spelled getopt_N and setopt_N with a lower-case o, unlike every
     * other accessor here, so callers must use exactly these names.
     */
    public String getopt_1() {
        return opt_1;
    }

    public void setopt_1(String opt_1) {
        this.opt_1 = opt_1;
    }

    public String getopt_2() {
        return opt_2;
    }

    public void setopt_2(String opt_2) {
        this.opt_2 = opt_2;
    }

    public String getopt_3() {
        return opt_3;
    }

    public void setopt_3(String opt_3) {
        this.opt_3 = opt_3;
    }

    public String getopt_4() {
        return opt_4;
    }

    public void setopt_4(String opt_4) {
        this.opt_4 = opt_4;
    }

    public String getopt_5() {
        return opt_5;
    }

    public void setopt_5(String opt_5) {
        this.opt_5 = opt_5;
    }

    public String getopt_6() {
        return opt_6;
    }

    public void setopt_6(String opt_6) {
        this.opt_6 = opt_6;
    }

    public String getopt_7() {
        return opt_7;
    }

    public void setopt_7(String opt_7) {
        this.opt_7 = opt_7;
    }

    public String getopt_8() {
        return opt_8;
    }

    public void setopt_8(String opt_8) {
        this.opt_8 = opt_8;
    }

    public String getopt_9() {
        return opt_9;
    }

    public void setopt_9(String opt_9) {
        this.opt_9 = opt_9;
    }
}
