/*
 * Holds one question record as String fields, mostly in code/name pairs for subject, source,
 * question type, knowledge point, group and paper, plus e_id, usercode, the question code and a
 * time value. Every field is public and also has a getter and setter over the same storage, so
 * direct writes and setter calls are interchangeable. Serializable lets a whole record go through
 * Java serialization, which works here because every field is a String.
 */
package com.cylalix.hxx.more.bean;

import java.io.Serializable;

public class ResolveListBean implements Serializable {

    /**
     *
     subject_code : 01
     source_code : 3
     q_type_code : 04
     knowledge_code : 0101030206
     q_code : 4017FB04
     ctime : 20602070
     subject_name :
     group_code : 1
     group_name : 选择题
     paper_code: xxxxx
     paper_name: xxxxx
     */

    public String e_id;

    /**
     * Like every getter here, returns null until the field is set, because the class assigns no
     * starting values.
     */
    public String getE_id() {
        return e_id;
    }

    public void setE_id(String e_id) {
        this.e_id = e_id;
    }

    /**
     * usercode and e_id are not among the keys listed in the sample above.
     */
    public String usercode;
    /**
     * 学科id
     */
    public String subject_code;
    /**
     * 来源id
     */
    public String source_code;
    /**
     * 来源名称
     */
    public String source_name;

    /**
     * 题型id
     */
    public String q_type_code;
    /**
     * Name fields such as this sit beside their code fields, but nothing keeps a code and its name
     * in step, so setting one leaves the other unchanged.
     */
    public String q_type_name;
    /**
     * 知识点id
     */
    public String knowledge_code;
    public String knowledge_name;
    /**
     * 题目id
     */
    public String q_code;
    /**
     * 时间戳
     */
    public String ctime;

    /**
     * 学科名称
     */
    public String subject_name;

    /**
     * group_code and group_name form a pair, as in the sample, where group code 1 appears beside
     * its group name.
     */
    public String group_code;
    public String group_name;

    /**
     * paper_code and paper_name close the field list and, like the rest, stay null until assigned.
     */
    public String paper_code;
    public String paper_name;


    public String getUsercode() {
        return usercode;
    }

    public void setUsercode(String usercode) {
        this.usercode = usercode;
    }


    public String getSubject_code() {
        return subject_code;
    }

    public void setSubject_code(String subject_code) {
        this.subject_code = subject_code;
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

    public String getQ_type_code() {
        return q_type_code;
    }

    public void setQ_type_code(String q_type_code) {
        this.q_type_code = q_type_code;
    }

    public String getQ_type_name() {
        return q_type_name;
    }

    public void setQ_type_name(String q_type_name) {
        this.q_type_name = q_type_name;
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

    public String getQ_code() {
        return q_code;
    }

    public void setQ_code(String q_code) {
        this.q_code = q_code;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public String getSubject_name() {
        return subject_name;
    }

    public void setSubject_name(String subject_name) {
        this.subject_name = subject_name;
    }

    public String getGroup_code() {
        return group_code;
    }

    public void setGroup_code(String group_code) {
        this.group_code = group_code;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public String getPaper_code() {
        return paper_code;
    }

    public void setPaper_code(String paper_code) {
        this.paper_code = paper_code;
    }

    public String getPaper_name() {
        return paper_name;
    }

    public void setPaper_name(String paper_name) {
        this.paper_name = paper_name;
    }
}
