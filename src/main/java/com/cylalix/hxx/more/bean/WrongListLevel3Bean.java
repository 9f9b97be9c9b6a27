/*
 * Forms the leaf of the tree, holding one question's id, its sort value and its is_true flag as
 * text. Each is stored under a key constant equal to the field name.
 */
package com.cylalix.hxx.more.bean;

import java.io.Serializable;

public class WrongListLevel3Bean implements Serializable {

    /**
     * 	"ep_title":"xxx",
    "groups":[
    {
    "group_name":"xxx",
    "questions":[
    {"q_id":"xxx","sort":1, "is_true":true},
    {"q_id":"xxx","sort":7, "is_true":false},
    ...
    ]
    },
    ...
    ]
     */

    public static final String JQ_ID = "q_id";
    public static final String JSORT = "sort";
    public static final String JIS_TRUE = "is_true";

    private String q_id;
    /**
     * sort is held as text, so ordering questions by it needs numeric parsing, because compared as
     * strings "7" comes after "10".
     */
    private String sort;
    /**
     * is_true is text as well, so testing it means comparing strings rather than reading a
     * boolean.
     */
    private String is_true;

    public String getQ_id() {
        return q_id;
    }

    public void setQ_id(String q_id) {
        this.q_id = q_id;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getIs_true() {
        return is_true;
    }

    public void setIs_true(String is_true) {
        this.is_true = is_true;
    }
}
