/*
 * Forms the middle level of the same tree, holding one group's name and its questions, each a
 * WrongListLevel3Bean. JGROUP_NAME and JQUESTIONS equal the field names and serve as the JSON
 * keys; one instance is one entry of the sample's groups array.
 */
package com.cylalix.hxx.more.bean;

import java.io.Serializable;
import java.util.List;

public class WrongListLevel2Bean implements Serializable {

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

    public static final String JGROUP_NAME = "group_name";
    public static final String JQUESTIONS = "questions";

    private String group_name;
    /**
     * In the sample, sort values within a group can skip numbers, going from 1 to 7, so a
     * question's position in this list and its sort value are not the same.
     */
    private List<WrongListLevel3Bean> questions;

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public List<WrongListLevel3Bean> getQuestions() {
        return questions;
    }

    public void setQuestions(List<WrongListLevel3Bean> questions) {
        this.questions = questions;
    }
}
