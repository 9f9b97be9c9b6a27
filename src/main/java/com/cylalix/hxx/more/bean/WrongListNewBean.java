/*
 * Describes one entry of a wrong-question list: subject, paper and source code/name pairs, an
 * error count, years, months and a q_code, all as public String fields with no accessors.
 */
package com.cylalix.hxx.more.bean;

import java.io.Serializable;

public class WrongListNewBean implements Serializable{

    /**
     * 	"subjectCode":"xxx",
    "subjectName":"xxx",
    "paperCode":"xxx",
    "paperName":"xxx",
    "sourceCode":"xxx",
    "sourceName":"xxx",
    "errorCount":1,
    "years":[
    2016,
    2015
    ],
    "months":[
    1,
    2
    ]
     */

    public String subjectCode;
    public String subjectName;
    public String paperCode;
    public String paperName;
    public String sourceName;
    public String sourceCode;
    public String errorCount;
    public String years;
    public String months;
    /**
     * q_code is not among the keys in the sample above.
     */
    public String q_code;
}
