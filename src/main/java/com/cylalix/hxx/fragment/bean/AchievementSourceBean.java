/*
 * Serializable pair of a source code and a display name, with three code constants and static
 * factories. initData returns two beans, CODE_TEST "常规测验" followed by CODE_EXAM "阶段考试"; setData
 * builds a single bean from the given values.
 */
package com.cylalix.hxx.fragment.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AchievementSourceBean implements Serializable {

    /**
     * The codes are strings, so callers compare them with equals rather than as numbers.
     */
    public static final String CODE_ONLINE_EXAM = "1";
    public static final String CODE_EXAM = "2";
    public static final String CODE_TEST = "3";

    private String sourceCode;
    private String sourceName;

    public String getSourceCode() {
        return sourceCode;
    }

    public void setSourceCode(String sourceCode) {
        this.sourceCode = sourceCode;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }


    /**
     * Each call returns a new mutable ArrayList, so callers may change it without affecting later
     * calls.
     */
    public static List<AchievementSourceBean> initData() {
        List<AchievementSourceBean> list = new ArrayList<AchievementSourceBean>();
        list.add(setData(CODE_TEST, "常规测验"));
        list.add(setData(CODE_EXAM, "阶段考试"));
        return list;
    }

    public static AchievementSourceBean setData(String sourceCode, String sourceName) {
        AchievementSourceBean bean = new AchievementSourceBean();
        bean.setSourceCode(sourceCode);
        bean.setSourceName(sourceName);
        return bean;
    }

}
