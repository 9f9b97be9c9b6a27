/*
 * Shows the analysis of one answered exam question to a student by handing it to a local HTML page
 * in a WebView. newInstance packs the question bean and its index into the fragment arguments, and
 * onCreate reads them back through initData; for type 2 questions it also builds a two-option list
 * from the answer letters. onCreateView wires up the WebView. Only after the page finishes loading
 * does setWebData serialize the question to JSON and call the page's init function. ExamUtil
 * rewrites the shared question bean's option list in place for type 2.
 */
package com.cylalix.hxx.work;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import android.support.v4.app.Fragment;
import com.cylalix.hxx.R;
import com.cylalix.hxx.work.bean.ExamOptionBean;
import com.cylalix.hxx.work.bean.ExamQuestionBean;
import com.cylalix.hxx.work.util.DateUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 考试等模块 - 题目分析 - 学生Fragment（有答案）
 *
 */
public class ExamAnalyzeQuestionStudentFragment extends Fragment{
    
    private ExamQuestionBean mQuestionBean;
    private ExamAnalyzeQuestionActivity mActivity;
    private List<ExamOptionBean> mOptionList;
    private int mIndex;
    private String mPaperQuestionId;
    private LayoutInflater mInflater;
    private TextView mQuestionTitleTv;
    private TextView mAnalyzeTv;
    private LinearLayout mQuestionOptionLayout;
    private TextView mRightAnswerTv;
    private WebView mWebView;
    private String analyze;
    private int mQuestionType;
    
    /**
     * The bean (which must be Serializable) and the index travel in the arguments Bundle so they
     * survive fragment re-creation; initData reads them back under the same keys, QuestionBean and
     * Index.
     */
    public static Fragment newInstance(ExamQuestionBean questionBean,int index){
        ExamAnalyzeQuestionStudentFragment fragment = new ExamAnalyzeQuestionStudentFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("QuestionBean", questionBean);
        bundle.putInt("Index", index);
        fragment.setArguments(bundle);
        return fragment;
    }
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast ties this fragment to ExamAnalyzeQuestionActivity; any other host activity
        // throws ClassCastException here.
        mActivity = (ExamAnalyzeQuestionActivity) getActivity();
        initParams();
        initData();
    }

    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.exam_analyze_question_student_fragment,null);
        initViews(view);
        return view;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    private void initData() {
        Bundle bundle = getArguments();
        if(bundle != null){
            mQuestionBean = (ExamQuestionBean) bundle.getSerializable("QuestionBean");
            mIndex = bundle.getInt("Index");
            mPaperQuestionId = mQuestionBean.getId();
            mQuestionType = mQuestionBean.getType();
            // Type 2 is the two-choice kind: its options are generated from the answer letters
            // instead of being taken from the bean's own option list.
            if(mQuestionType == 2){
                mOptionList = getStudentTfngOptionList();
            }else{
                mOptionList = mQuestionBean.getOptionList();
            }
        }
    }

    private void initParams() {
        mInflater = LayoutInflater.from(getActivity());
    }
    
    /** 
     * 构造学生答案选项
     * @return 
     */
    private List<ExamOptionBean> getStudentTfngOptionList(){
        // Both answer strings go through DateUtil.letterToNum and are compared against option
        // indexes 0 and 1. If either maps to -1, an empty list is returned.
        // ExamUtil.formatExamQuestionBean differs here: it only gives up when the correct answer
        // is -1.
        List<ExamOptionBean> tempOptionList = new ArrayList<ExamOptionBean>();
        String answer = mQuestionBean.getAnswer();
        String userAnswer = mQuestionBean.getResult().getUserAnswer();
        int rightAnswer = DateUtil.letterToNum(answer);
        int userAnswser = DateUtil.letterToNum(userAnswer);
        if(rightAnswer == -1 || userAnswser == -1){
            return tempOptionList;
        }
        // Example: if the correct answer maps to 1 and the student's to 0, option A gets isRight 0
        // and selected 1, and option B gets isRight 1 and selected 0. An index of 2 or more marks
        // neither option.
        for(int i = 0; i < 2; i++){
            ExamOptionBean optionBean = new ExamOptionBean();
            if(i == 0){
                optionBean.setOrderABC("A");
                optionBean.setContent("对");
            }else{
                optionBean.setOrderABC("B");
                optionBean.setContent("错");
            }
            optionBean.setOrderNum(i);
            if(i == rightAnswer){
                optionBean.setIsRight(1);
            }else{
                optionBean.setIsRight(0);
            }
            
            if(i == userAnswser){
                optionBean.setSelected(1);
            }else{
                optionBean.setSelected(0);
            }
            tempOptionList.add(optionBean);
        }
        return tempOptionList;
    }

    private void initViews(View view) {
        mQuestionTitleTv = (TextView) view.findViewById(R.id.tv_question_title);
        mQuestionOptionLayout = (LinearLayout) view.findViewById(R.id.layout_question_option);
        mRightAnswerTv = (TextView) view.findViewById(R.id.tv_answer);
        mAnalyzeTv = (TextView) view.findViewById(R.id.tv_analyze);
        mWebView = (WebView) view.findViewById(R.id.webview);
        
        // JavaScript must be enabled because the data is pushed by calling init() through a
        // javascript: URL once the page has loaded.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl("file:///android_asset/exam/4.0_analyzeQuestionStudent.html");
        // Loading is asynchronous, so a client set right after loadUrl still receives
        // onPageFinished. Pushing the data any earlier would run before the page defines init.
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                setWebData();
            }
        });
    }

    private void setWebData() {
        // For type 2 the formatted bean is the same object as mQuestionBean, with its option list
        // replaced by the two generated options.
        int type = mQuestionBean.getType();
        ExamQuestionBean formatBean = ExamUtil.formatExamQuestionBean(mQuestionBean);
        JsonArray questionArray = new JsonArray();
        JsonObject questionObj = new JsonObject();
        JsonArray optionArry = new JsonArray();
        // Type 3 is the fill-in-the-gap case: the content becomes HTML with disabled input boxes,
        // and the @@ separators in both answers become commas. Its options carry orderNum instead
        // of selected and orderABC.
        if(type == 3){
            questionObj.addProperty("content", ExamUtil.convertFillGapToHtml(mQuestionBean.getContent(), true));
            questionObj.addProperty("userAnswer", ExamUtil.convertFillGapAnswer(mQuestionBean.getResult().getUserAnswer()));
            questionObj.addProperty("answer", ExamUtil.convertFillGapAnswer(mQuestionBean.getAnswer()));
            for (ExamOptionBean option : formatBean.getOptionList()) {
                JsonObject optionObj = new JsonObject();
                optionObj.addProperty("content", option.getContent());
                optionObj.addProperty("isRight", option.getIsRight());
                optionObj.addProperty("orderNum", option.getOrderNum());
                optionArry.add(optionObj);
            }
        }else{
            // Every other type sends content and answers unchanged, and each option carries its
            // selected flag and letter so the page can mark the student's choice.
            questionObj.addProperty("content", mQuestionBean.getContent());
            questionObj.addProperty("userAnswer", mQuestionBean.getResult().getUserAnswer());
            questionObj.addProperty("answer", mQuestionBean.getAnswer());
            for (ExamOptionBean option : formatBean.getOptionList()) {
                JsonObject optionObj = new JsonObject();
                optionObj.addProperty("content", option.getContent());
                optionObj.addProperty("isRight", option.getIsRight());
                optionObj.addProperty("selected", option.getSelected());
                optionObj.addProperty("orderABC", option.getOrderABC());
                optionArry.add(optionObj);
            }
        }
        questionObj.addProperty("userType","0");
        questionObj.addProperty("type", type);
        questionObj.add("optionList", optionArry);
        // A non-empty analyze string takes precedence over the bean's own analysis text.
        if(!TextUtils.isEmpty(analyze)){
            questionObj.addProperty("analysis", analyze);
        }else{
            questionObj.addProperty("analysis", mQuestionBean.getAnalysis());    
        }
        // The page always receives an array holding this single question object.
        questionArray.add(questionObj);
        android.util.Log.i("ExamAnalyze", "questionArray = " + questionArray.toString());
        try {
            // Base64 with NO_WRAP turns the JSON into one line of letters, digits, plus, slash and
            // equals signs. That way quotes or line breaks in the question text cannot break the
            // single-quoted JavaScript string, and the page decodes it. The catch is needed
            // because getBytes with a charset name declares UnsupportedEncodingException.
            String encodeJson = Base64.encodeToString(questionArray.toString().getBytes("UTF-8"),Base64.NO_WRAP);
            mWebView.loadUrl("javascript:init('"+ encodeJson +"');");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private String getAnswer(ExamQuestionBean bean) {
        String answer = "正确答案是  ";
        String rightAnswer = bean.getAnswer();
        String studentAnswer = bean.getResult().getUserAnswer();
        if(rightAnswer.equals(studentAnswer)){
            answer += "<font color='#2bc8a0'>"+rightAnswer+"</font>";
        }else{
            answer += "<font color='#2bc8a0'>"+rightAnswer+"</font>" +
                    "    你选择的是  <font color='#ff5a5a'>"+studentAnswer+"</font>";
        }
        return answer;
    }
}
