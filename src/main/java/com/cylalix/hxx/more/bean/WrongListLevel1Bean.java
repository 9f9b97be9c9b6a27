/*
 * Forms the top level of a paper's question tree, as in the sample: the paper title and its
 * groups, each a WrongListLevel2Bean holding WrongListLevel3Bean questions. The two constants name
 * the JSON keys and equal the field names.
 */
package com.cylalix.hxx.more.bean;

import java.io.Serializable;
import java.util.List;

public class WrongListLevel1Bean implements Serializable{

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

    public static final String JEP_TITLE = "ep_title";
    public static final String JGROUPS = "groups";

    private String ep_title;
    /**
     * The groups list is stored and returned by reference and stays null until setGroups is
     * called.
     */
    private List<WrongListLevel2Bean> groups;

    public String getEp_title() {
        return ep_title;
    }

    public void setEp_title(String ep_title) {
        this.ep_title = ep_title;
    }

    public List<WrongListLevel2Bean> getGroups() {
        return groups;
    }

    public void setGroups(List<WrongListLevel2Bean> groups) {
        this.groups = groups;
    }
}
