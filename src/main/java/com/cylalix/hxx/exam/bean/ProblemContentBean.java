/*
 * Holds one exam question read from a JSON object: its id, body, up to eight option texts, audio
 * and video links, type, status, grouping and sort fields, score, answer, analysis and nested
 * sub-questions. parceProblemContent is the entry point. It parses the string, copies each key
 * into the matching setter with org.json's lenient opt readers, and passes the qList array to
 * parseQList, which builds one ComplexProblemContentBean per element. Most keys are named by the
 * public J* constants, and four are read by literal strings. The getters and setters only store
 * and return fields; nothing validates them or ties them together.
 */
package com.cylalix.hxx.exam.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProblemContentBean implements Serializable
{
    /**
     * Each J* constant is the JSON key for the field with the same name. parceProblemContent reads
     * through these constants, so changing a value changes which input key fills that field.
     */
    public final static String JQ_ID = "q_id";
    public final static String JQ_BODY = "q_body";
    public final static String JQ_AUDIO = "q_audio";
    public final static String JQ_TYPE = "q_type";
    public final static String JQ_INTRODUCTION = "q_introduction";
    public final static String JQ_STATUS = "q_status";

    /**
     * The option keys are numbered 1 to 8 and map one-to-one onto options_1 through options_8. A
     * question with fewer options gets, for each absent key, whatever optString returns by
     * default, not null.
     */
    public final static String JOPTIONS_1 = "options_1";

    public final static String JOPTIONS_2 = "options_2";

    public final static String JOPTIONS_3 = "options_3";

    public final static String JOPTIONS_4 = "options_4";

    public final static String JOPTIONS_5 = "options_5";

    public final static String JOPTIONS_6 = "options_6";

    public final static String JOPTIONS_7 = "options_7";

    public final static String JOPTIONS_8 = "options_8";

    public final static String JQG_ID = "qg_id";
    
    public final static String JSORT = "sort";
    
    public final static String JSUB_TOPICS = "sub_topics";
    
    /**
     * The qList key names a JSON array rather than a scalar, and it is the only key parsed into
     * nested beans.
     */
    public final static String JQLIST = "qList";
    
    public final static String JTOTAL_SCORE = "total_score";
    
    public final static String JSUB_ANSWER = "sub_answer";
    
    public final static String JQ_VEDIO_URL = "q_vedio_url";
    
    public final static String JQ_VEDIO_IMAGE_URL = "q_vedio_image_url";
    
    /**
     * When the key is absent this is NaN, not 0, because optDouble defaults to NaN. A sum over
     * several beans then becomes NaN if any one lacks the key: 5.0 + NaN gives NaN.
     */
    private  double total_score;
    /**
     * The int fields get 0 from optInt when the key is missing or not numeric, so a parsed 0
     * cannot be told apart from an absent value.
     */
    private  int q_id;
    private String q_body;
    private String q_audio;
    private  int q_type;
    private String q_introduction;
    private  int q_status;
    private String options_1;
    private String options_2;
    private String options_3;
    private String options_4;
    private String options_5;
    private String options_6;
    private String options_7;
    private String options_8;
    private  int qg_id;
    private  int sort;
    private  int sub_topics;
    private  String sub_answer;
    private String q_vedio_image_url;
    /**
     * When the bean comes from parceProblemContent, this list is always non-null, though it may be
     * empty, because parseQList always returns a list. A bean built by hand keeps null here until
     * setqList is called.
     */
    private List<ComplexProblemContentBean> qList;// 复合题型
    /**
     * q_answer, q_analysis, knowledge_name and user_score have no J* constant; parceProblemContent
     * reads them by literal key names. user_score is held as text, unlike the double total_score.
     */
    private String q_answer;
    private String q_analysis;
    private String knowledge_name;
    private String user_score;
    private String q_vedio_url;
    
    public double getTotal_score()
    {
        return total_score;
    }
    public void setTotal_score(double total_score)
    {
        this.total_score = total_score;
    }
    public  int getQ_id()
    {
        return q_id;
    }
    public void setQ_id( int q_id )
    {
        this.q_id = q_id;
    }
    public String getQ_body()
    {
        return q_body;
    }
    public void setQ_body( String q_body )
    {
        this.q_body = q_body;
    }
    public String getQ_audio()
    {
        return q_audio;
    }
    public void setQ_audio( String q_audio )
    {
        this.q_audio = q_audio;
    }
    public  int getQ_type()
    {
        return q_type;
    }
    public void setQ_type( int q_type )
    {
        this.q_type = q_type;
    }
    public String getQ_introduction()
    {
        return q_introduction;
    }
    public void setQ_introduction( String q_introduction )
    {
        this.q_introduction = q_introduction;
    }
    public  int getQ_status()
    {
        return q_status;
    }
    public void setQ_status( int q_status )
    {
        this.q_status = q_status;
    }
    public String getOptions_1()
    {
        return options_1;
    }
    public void setOptions_1( String options_1 )
    {
        this.options_1 = options_1;
    }
    public String getOptions_2()
    {
        return options_2;
    }
    public void setOptions_2( String options_2 )
    {
        this.options_2 = options_2;
    }
    public String getOptions_3()
    {
        return options_3;
    }
    public void setOptions_3( String options_3 )
    {
        this.options_3 = options_3;
    }
    public String getOptions_4()
    {
        return options_4;
    }
    public void setOptions_4( String options_4 )
    {
        this.options_4 = options_4;
    }
    public String getOptions_5()
    {
        return options_5;
    }
    public void setOptions_5( String options_5 )
    {
        this.options_5 = options_5;
    }
    public String getOptions_6()
    {
        return options_6;
    }
    public void setOptions_6( String options_6 )
    {
        this.options_6 = options_6;
    }
    public String getOptions_7()
    {
        return options_7;
    }
    public void setOptions_7( String options_7 )
    {
        this.options_7 = options_7;
    }
    public String getOptions_8()
    {
        return options_8;
    }
    public void setOptions_8( String options_8 )
    {
        this.options_8 = options_8;
    }
    public  int getQg_id()
    {
        return qg_id;
    }
    public void setQg_id( int qg_id )
    {
        this.qg_id = qg_id;
    }
    public  int getSort()
    {
        return sort;
    }
    public void setSort( int sort )
    {
        this.sort = sort;
    }
    
    public int getSub_topics()
    {
        return sub_topics;
    }
    
    public void setSub_topics( int sub_topics )
    {
        this.sub_topics = sub_topics;
    }
    
    
    
    public String getQ_answer()
    {
        return q_answer;
    }
    public void setQ_answer( String q_answer )
    {
        this.q_answer = q_answer;
    }
    
    
    
    public String getQ_analysis()
    {
        return q_analysis;
    }
    public void setQ_analysis( String q_analysis )
    {
        this.q_analysis = q_analysis;
    }
    
    public String getKnowledge_name()
    {
        return knowledge_name;
    }
    
    public void setKnowledge_name( String knowledge_name )
    {
        this.knowledge_name = knowledge_name;
    }
    
    public String getUser_score()
    {
        return user_score;
    }
    
    public void setUser_score( String user_score )
    {
        this.user_score = user_score;
    }
    
    public List<ComplexProblemContentBean> getqList()
    {
        return qList;
    }
    
    public void setqList( List<ComplexProblemContentBean> qList )
    {
        this.qList = qList;
    }
    
    
    public String getQ_vedio_url()
    {
        return q_vedio_url;
    }
    
    public void setQ_vedio_url( String q_vedio_url )
    {
        this.q_vedio_url = q_vedio_url;
    }
    
    
    public String getSub_answer()
    {
        return sub_answer;
    }
    
    public void setSub_answer( String sub_answer )
    {
        this.sub_answer = sub_answer;
    }
    
    
    public String getQ_vedio_image_url()
    {
        return q_vedio_image_url;
    }
    
    public void setQ_vedio_image_url( String q_vedio_image_url )
    {
        this.q_vedio_image_url = q_vedio_image_url;
    }
    
    /**
     * Returns null only when jsonStr is not a valid JSON object. In that case the constructor's
     * JSONException is caught and printed while pcBean is still null. Once the constructor
     * succeeds, every opt* call tolerates missing or mistyped keys, so input "{}" still yields a
     * bean with zeros, a NaN total_score and default strings.
     */
    public static ProblemContentBean parceProblemContent( String jsonStr )
    {
        
        JSONObject obj1;
        ProblemContentBean pcBean = null;
        try
        {
            obj1 = new JSONObject( jsonStr );
            // The bean is created only after the parse has succeeded, which is what makes the null
            // return mean invalid JSON.
            pcBean = new ProblemContentBean();
            
            pcBean.setOptions_1( obj1.optString( JOPTIONS_1 ) );
            pcBean.setOptions_2( obj1.optString( JOPTIONS_2 ) );
            pcBean.setOptions_3( obj1.optString( JOPTIONS_3 ) );
            pcBean.setOptions_4( obj1.optString( JOPTIONS_4 ) );
            pcBean.setOptions_5( obj1.optString( JOPTIONS_5 ) );
            pcBean.setOptions_6( obj1.optString( JOPTIONS_6 ) );
            pcBean.setOptions_7( obj1.optString( JOPTIONS_7 ) );
            pcBean.setOptions_8( obj1.optString( JOPTIONS_8 ) );
            
            pcBean.setQ_audio( obj1.optString( JQ_AUDIO ) );
            pcBean.setQ_body( obj1.optString( JQ_BODY ) );
            // optInt accepts numeric strings as well as numbers, so "q_id":"12" and "q_id":12 both
            // store 12, and a missing key stores 0.
            pcBean.setQ_id( obj1.optInt( JQ_ID ) );
            pcBean.setQ_introduction( obj1.optString( JQ_INTRODUCTION ) );
            pcBean.setQ_status( obj1.optInt( JQ_STATUS ) );
            pcBean.setQ_type( obj1.optInt( JQ_TYPE ) );
            
            pcBean.setSort( obj1.optInt( JSORT ) );
            pcBean.setQg_id( obj1.optInt( JQG_ID ) );
            pcBean.setSub_topics(obj1.optInt(JSUB_TOPICS));
            // optJSONArray gives null when qList is absent or is not an array; parseQList turns
            // that null into an empty list.
            pcBean.setqList( parseQList( obj1.optJSONArray( JQLIST ) ) );
            
            pcBean.setTotal_score( obj1.optDouble( JTOTAL_SCORE ) );
            pcBean.setQ_vedio_url( obj1.optString( JQ_VEDIO_URL ) );
            pcBean.setSub_answer( obj1.optString(JSUB_ANSWER) );
            pcBean.setQ_vedio_image_url( obj1.optString( JQ_VEDIO_IMAGE_URL ) );
            pcBean.setQ_answer( obj1.optString( "q_answer" ) );
            pcBean.setQ_analysis( obj1.optString( "q_analysis" ) );
            pcBean.setKnowledge_name( obj1.optString( "knowledge_name" ) );
            pcBean.setUser_score( obj1.optString( "user_score" ) );
            
        }
        catch ( JSONException e )
        {
            e.printStackTrace();
            
        }
        
        return pcBean;
    }
    
    /**
     * Builds one ComplexProblemContentBean per array element, keeping array order, and returns an
     * empty list for a null array. An element that is not a JSON object makes getJSONObject throw;
     * that element is skipped and the loop goes on. So for [obj, 5, obj] the list holds two
     * entries, and later entries shift down by one index.
     */
    private static List<ComplexProblemContentBean> parseQList( JSONArray array )
    {
        List<ComplexProblemContentBean> list = new ArrayList<ComplexProblemContentBean>();
        if ( array != null )
        {
            for ( int i = 0; i < array.length(); i++ )
            {
                // The try sits inside the loop so that one bad element drops only itself instead
                // of ending the whole list.
                try
                {
                    JSONObject obj = array.getJSONObject( i );
                    ComplexProblemContentBean bean = ComplexProblemContentBean.parceProblemContent( obj );
                    list.add( bean );
                }
                catch ( JSONException e )
                {
                    e.printStackTrace();
                }
                
            }
        }
        return list;
    }
	
}
