/*
 * Describes a wrong-question source as a code and a display name, and builds the fixed list of
 * choices from the three code constants.
 */
package com.cylalix.hxx.more.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WrongSourceBean implements Serializable {

    //0   全部,3  练习,4   考试

    public static final String CODE_ALL = "0";
    public static final String CODE_EXERCISE = "3";
    public static final String CODE_EXAM = "4";
    private String sourceName; //来源名称
    private String sourceCode;//来源id

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getSourceCode() {
        return sourceCode;
    }

    public void setSourceCode(String sourceCode) {
        this.sourceCode = sourceCode;
    }

    /**
     * Builds a new list on every call in the order CODE_ALL, CODE_EXAM, CODE_EXERCISE, so the
     * codes come out as "0", "4", "3" rather than ascending. A caller indexing by position finds
     * the exam choice at index 1.
     */
    public static List<WrongSourceBean> setListData() {
        List<WrongSourceBean> list = new ArrayList<WrongSourceBean>();
        list.add(setBeanData(CODE_ALL, "全部"));
        list.add(setBeanData(CODE_EXAM, "考试"));
        list.add(setBeanData(CODE_EXERCISE, "练习"));
        return list;
    }

    /**
     * Works as a static factory that fills a fresh bean from the two arguments and changes no
     * existing object.
     */
    public static WrongSourceBean setBeanData(String sourceId, String sourceName) {
        WrongSourceBean bean = new WrongSourceBean();
        bean.setSourceCode(sourceId);
        bean.setSourceName(sourceName);
        return bean;
    }
}
