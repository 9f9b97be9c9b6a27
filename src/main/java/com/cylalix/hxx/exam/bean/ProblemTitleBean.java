/*
 * Holds one section of an exam paper read from a JSON object: its group id, parent paper id, name,
 * introduction, question count, total score, sort order and creation time. parseProblemTitle
 * parses the string and copies each key through the J* constants using org.json's opt readers. The
 * remaining methods only store and return fields.
 */
package com.cylalix.hxx.exam.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *每份试卷分为几个部分
 */

public class ProblemTitleBean implements Serializable
{
    /**
     * Each constant is the JSON key for the field with the same name, and parseProblemTitle reads
     * only through these constants.
     */
    public final static String JQUESTIONS_COUNT = "questions_count";
    
    public final static String JGROUP_NAME = "group_name";
    
    public final static String JINTRODUCTION = "introduction";
    
    public final static String JTOTAL_SCORE = "total_score";
    
    public final static String JCREATE_DATE = "create_date";
    
    public final static String JEP_ID = "ep_id";
    
    public final static String JQG_ID = "qg_id";
    
    public final static String JSORT = "sort";
    
    private  int qg_id;
    
    private  int sort;
    
    /**
     * create_date is filled with optLong, so a missing key gives 0 and a value beyond the int
     * range is kept intact.
     */
    private  long create_date;
    
    private  int ep_id;
    
    private String group_name;
    
    private String introduction;
    
    private  int questions_count;
    
    /**
     * This stays NaN when the total_score key is absent, because optDouble defaults to NaN rather
     * than 0.
     */
    private  double total_score;
    
    public int getQg_id()
    {
        return qg_id;
    }
    
    public void setQg_id( int qg_id )
    {
        this.qg_id = qg_id;
    }
    
    public int getEp_id()
    {
        return ep_id;
    }
    
    public void setEp_id( int ep_id )
    {
        this.ep_id = ep_id;
    }
    
    public String getGroup_name()
    {
        return group_name;
    }
    
    public void setGroup_name( String group_name )
    {
        this.group_name = group_name;
    }
    
    public  int getQuestions_count()
    {
        return questions_count;
    }
    
    public void setQuestions_count( int questions_count )
    {
        this.questions_count = questions_count;
    }
    
    public double getTotal_score()
    {
        return total_score;
    }
    
    public void setTotal_score( double total_score )
    {
        this.total_score = total_score;
    }
    
    public String getIntroduction()
    {
        return introduction;
    }
    
    public void setIntroduction( String introduction )
    {
        this.introduction = introduction;
    }
    
    public  int getSort()
    {
        return sort;
    }
    
    public void setSort( int sort )
    {
        this.sort = sort;
    }
    
    public long getCreate_date()
    {
        return create_date;
    }
    
    public void setCreate_date( long create_date )
    {
        this.create_date = create_date;
    }
    
    
    
    /**
     * Returns null only when str is not a valid JSON object, since the JSONException is caught
     * before ptBean is assigned. The opt readers do not throw on missing keys, so "{}" yields a
     * bean with zero ids and counts, a NaN total_score and default strings.
     */
    public static ProblemTitleBean parseProblemTitle( String str )
    {
        ProblemTitleBean ptBean = null;
        
            JSONObject obj0;
            try
            {
                obj0 = new JSONObject(str);
                ptBean = new ProblemTitleBean();
                ptBean.setCreate_date( obj0.optLong( JCREATE_DATE ) );
                ptBean.setEp_id( obj0.optInt( JEP_ID ) );
                ptBean.setGroup_name( obj0.optString( JGROUP_NAME ) );
                ptBean.setIntroduction( obj0.optString( JINTRODUCTION ) );
                ptBean.setQg_id( obj0.optInt( JQG_ID ) );
                // questions_count is copied as given and is not checked against any list of
                // questions.
                ptBean.setQuestions_count( obj0.optInt( JQUESTIONS_COUNT ) );
                ptBean.setSort( obj0.optInt( JSORT ) );
                ptBean.setTotal_score( obj0.optDouble( JTOTAL_SCORE ) );
            }
            catch ( JSONException e )
            {
                e.printStackTrace();
            }
            
        
        return ptBean;
    
    }
    
    
}
