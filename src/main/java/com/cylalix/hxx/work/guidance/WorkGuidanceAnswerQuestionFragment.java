/*
 * Shows one exam question in a WebView page from the app assets and records the answer in the
 * hosting activity's shared answer map. The question bean, its position and the total count arrive
 * in the arguments bundle built by newInstance, and onCreate reads them back. Once the page
 * finishes loading, setWebData builds a JSON description of the question, including any answer
 * already stored for it, and passes it Base64-encoded to the page's init function. The page calls
 * back through the jslistener bridge when an option is clicked or a gap loses focus. Those
 * callbacks update the activity's mAnswerMap and mAnswerList, keyed by the question index as a
 * string.
 */
package com.cylalix.hxx.work.guidance;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import android.support.v4.app.Fragment;
import com.cylalix.hxx.R;
import com.cylalix.hxx.work.ExamUtil;
import com.cylalix.hxx.work.bean.ExamOptionBean;
import com.cylalix.hxx.work.bean.ExamQuestionBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkGuidanceAnswerQuestionFragment extends Fragment {

    private LayoutInflater mInflater;

    private WebView mWebView;
    /**
     * Zero-based position of this question in the set. It is compared with mTotalCount - 1 to
     * detect the last question and is also the answer-map key.
     */
    private int mIndex = 0;
    private int mTotalCount = 0;
    /**
     * Hosting activity, which owns the shared answer map, the answer list, the pager and the
     * last-question flag. The cast in onCreate requires this fragment to be hosted by that
     * activity.
     */
    private WorkGuidanceAnswerQuestionActivity mActivity;

    private ExamQuestionBean mQuestionBean;

    /**
     * Stores the question, its zero-based index and the total count in the arguments bundle so
     * they survive fragment re-creation. initData reads them back under the same keys.
     */
    public static Fragment newInstance(ExamQuestionBean questionBean, int index, int totalCount) {
        WorkGuidanceAnswerQuestionFragment candidateFragment = new WorkGuidanceAnswerQuestionFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("QuestionBean", questionBean);
        bundle.putInt("Index", index);
        bundle.putInt("TotalCount", totalCount);
        candidateFragment.setArguments(bundle);
        return candidateFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = ((WorkGuidanceAnswerQuestionActivity) getActivity());
        initData();
        initParams();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.exam_answer_question_fragment, null);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {// fragment可见时，若为最后一题则提示
            // The activity flag limits the toast to one showing, and a one-question set never
            // shows it. For mTotalCount 5, the toast fires when index 4 becomes visible.
            if (isLastQuestion(mIndex) && (!mActivity.getFromPageFromLast()) && (mTotalCount != 1)) {
                Toast.makeText(mActivity, "已是最后一题", Toast.LENGTH_SHORT).show();
                mActivity.setFromPageFromLast(true);
            }
        }

    }

    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mQuestionBean = (ExamQuestionBean) bundle.getSerializable("QuestionBean");
            mIndex = bundle.getInt("Index");
            mTotalCount = bundle.getInt("TotalCount");
        }
    }

    private void initParams() {
        mInflater = LayoutInflater.from(getActivity());
    }

    private void initViews(View view) {
        mWebView = (WebView) view.findViewById(R.id.webview);
        // 设置WebView支持js
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Data is pushed only after the page has loaded, so the init function that the
                // javascript: URL calls is already defined.
                setWebData();

            }

        });

        mWebView.loadUrl("file:///android_asset/exam/4.0_answerQuestion.html");

        // Registers the bridge under the name jslistener, which the page script uses to call the
        // JavaScriptInterface methods.
        mWebView.addJavascriptInterface(new JavaScriptInterface(), "jslistener");
    }

    /**
     * Builds one question object with content, type, index, id and an optionList, restores any
     * stored answer into it and hands it to the page. Any exception is logged, and the page is
     * then left without data.
     */
    private void setWebData() {
        try {
            JsonArray questionArry = new JsonArray();

            JsonObject questionObj = new JsonObject();
            JsonArray optionArry = new JsonArray();

            ExamQuestionBean formatBean = ExamUtil.formatExamQuestionBean(mQuestionBean);
            int type = mQuestionBean.getType();

            // Type 3 is the fill-in-the-gap case. Each input tag in the converted content becomes
            // one option entry, whose content is the text already typed for that gap or an empty
            // string when none is stored. With three tags and a stored array {"a", null, "c"}, the
            // entries get orderABC 0, 1, 2 and contents a, empty, c.
            if (type == 3) {
                String convertStr = ExamUtil.convertFillGapToHtml(mQuestionBean.getContent(), false);
                questionObj.addProperty("content", convertStr);

                String[] answerArray = (String[]) mActivity.mAnswerMap.get(mIndex + "");
                int inputTagNum = getInputTagNum(convertStr);

                for (int i = 0; i < inputTagNum; i++) {
                    JsonObject optionObj = new JsonObject();
                    optionObj.addProperty("orderABC", i + "");
                    if (answerArray != null && answerArray[i] != null) {
                        optionObj.addProperty("content", answerArray[i]);
                    } else {
                        optionObj.addProperty("content", "");
                    }
                    optionArry.add(optionObj);
                }
            } else {
                // For choice questions, the stored value is the list of selected zero-based option
                // positions. Options are labelled A to H by position and marked selected "1" when
                // their position is in that list, otherwise "0".
                List<Integer> optionList = (List<Integer>) mActivity.mAnswerMap.get(mIndex + "");
                String[] abc = new String[]{"A", "B", "C", "D", "E", "F", "G", "H"};
                for (int i = 0; i < formatBean.getOptionList().size(); i++) {
                    ExamOptionBean option = (ExamOptionBean) formatBean.getOptionList().get(i);
                    JsonObject optionObj = new JsonObject();
                    optionObj.addProperty("orderABC", abc[i]);
                    optionObj.addProperty("content", option.getContent());
                    optionObj.addProperty("selected", "0");
                    if (type != 3) {
                        if (optionList != null && optionList.size() > 0) {
                            for (int j = 0; j < optionList.size(); j++) {
                                if (optionList.get(j) == i) {
                                    optionObj.addProperty("selected", "1");
                                    break;
                                }
                            }
                        }
                    }
                    optionArry.add(optionObj);
                }
                // Choice questions send the raw question content, while the option texts come from
                // the formatted copy of the bean.
                questionObj.addProperty("content", mQuestionBean.getContent());
            }

            questionObj.addProperty("type", type + "");
            questionObj.addProperty("questionIndex", "" + mIndex);
            questionObj.addProperty("hasSubmit", "0");
            questionObj.addProperty("id", mQuestionBean.getId());
            questionObj.add("optionList", optionArry);
            questionArry.add(questionObj);

            Log.i("peng", "-----> questionObj = " + questionObj.toString());

            // Base64 with NO_WRAP keeps the payload free of quotes and line breaks, so it can sit
            // inside the single-quoted JavaScript string in the URL below. The page has to decode
            // it as UTF-8.
            String encodeJson = Base64.encodeToString(questionObj.toString().getBytes("UTF-8"), Base64.NO_WRAP);

            mWebView.loadUrl("javascript:init('" + encodeJson + "');");
        } catch (Exception e) {
            Log.e("peng", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Counts non-overlapping occurrences of "<input" by resuming each search just past the
     * previous match. "a<input/>b<input/>" gives 2, and text without the tag gives 0.
     */
    public int getInputTagNum(String content) {
        String inputStr = "<input";
        int count = 0;
        int fromindex = 0;
        int index = 0;
        while ((index = content.indexOf(inputStr, fromindex)) != -1) {
            fromindex = index + inputStr.length();
            count++;
        }
        return count;
    }

    /*
     * 单选题和多选题是否已回答
     */
    private boolean isAnswerFinished() {
        return false;
    }

    /**
     * True when index is the final zero-based position, mTotalCount - 1.
     */
    private boolean isLastQuestion(int index) {
        return (index == mTotalCount - 1);
    }

    /**
     * Moves the pager to the next question unless this is the last one.
     */
    private void setViewPagerItem(int index) {
        if (!isLastQuestion(index)) {
            mActivity.setViewPagerCurItem(index + 1);
        }
    }

    /**
     * Methods called from the page script. They run on a WebView background thread, so pager
     * changes are posted to the UI thread.
     */
    private class JavaScriptInterface {

        /**
         * Expects JSON with questionType, questionIndex and optionIndex as strings. Type "1"
         * toggles the option in the stored list and removes the map entry when nothing stays
         * selected. Every other type replaces the answer with that single option and moves on to
         * the next question. Clicking option 2 twice on a multi-choice question first stores [2],
         * then removes the option and the entry.
         */
        @JavascriptInterface
        public void clickOption(String result) {
            Log.i("peng", "clickOption---> result = " + result);
            try {
                JSONObject json = new JSONObject(result);
                String type = json.optString("questionType");
                String questionIndex = json.optString("questionIndex");
                String optionIndex = json.optString("optionIndex");

                if (type.equals("1")) {// 多选
                    List<Integer> optionList = (List<Integer>) mActivity.mAnswerMap.get(questionIndex);
                    if (optionList == null) {
                        optionList = new ArrayList<Integer>();
                    }
                    if (optionList.contains(Integer.valueOf(optionIndex))) {
                        optionList.remove(Integer.valueOf(optionIndex));
                        if (optionList.isEmpty()) {
                            mActivity.removeAnswerData(questionIndex);
                        } else {
                            mActivity.addAnswerData(questionIndex, optionList);
                        }
                    } else {
                        optionList.add(Integer.valueOf(optionIndex));
                        mActivity.addAnswerData(questionIndex, optionList);
                    }
                } else {// 单选、判断
                    mActivity.removeAnswerData(questionIndex);
                    List<Integer> optionList = new ArrayList<Integer>();
                    optionList.add(Integer.valueOf(optionIndex));
                    mActivity.addAnswerData(questionIndex, optionList);
                    // The pager may only be changed on the UI thread, and this callback arrives on
                    // the bridge thread.
                    mActivity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            setViewPagerItem(mIndex);
                        }
                    });
                }
            } catch (JSONException e) {
                Log.e("peng", e.getMessage());
                e.printStackTrace();
            }
        }

        /**
         * Only logs the payload; no answer state changes here or in fillGapOn and onSubmit.
         */
        @JavascriptInterface
        public void fillGapFocus(String result) {
            Log.i("peng", "fillGapFocus---> result = " + result);
        }

        /**
         * Saves the text of one gap when it loses focus. On the first blur for a question, an
         * array of fillCount slots is created. The question counts as finished only when no slot
         * is null or empty, and mAnswerList holds the indexes of finished questions. With
         * fillCount 3, blurring gap 1 with "x" stores {null, "x", null}, which is unfinished, so
         * the index is removed from the list.
         */
        @JavascriptInterface
        public void fillGapBlur(String result) {
            Log.i("peng", "fillGapBlur------> result = " + result);
            try {
                JSONObject json = new JSONObject(result);
                String questionIndex = json.optString("questionIndex");
                int optionIndex = Integer.valueOf(json.optString("optionIndex"));
                String answerText = json.optString("answerText");
                int fillCount = Integer.valueOf(json.optString("fillCount"));

                String[] answerArray = (String[]) mActivity.mAnswerMap.get(questionIndex);
                if (answerArray == null) {
                    answerArray = new String[fillCount];
                    answerArray[optionIndex] = answerText;
                } else {
                    answerArray[optionIndex] = answerText;
                }

                boolean finished = true;
                for (int i = 0; i < answerArray.length; i++) {
                    if (TextUtils.isEmpty(answerArray[i])) {
                        finished = false;
                        break;
                    }
                }

                // The array is put back so that a newly created one is stored under its question
                // index.
                mActivity.mAnswerMap.put(questionIndex, answerArray);

                if (finished) {
                    // A question re-blurred while complete is already listed and is not added
                    // again.
                    if (!mActivity.mAnswerList.contains(questionIndex)) {
                        mActivity.mAnswerList.add(questionIndex);
                    }
                } else {
                    mActivity.mAnswerList.remove(questionIndex);
                }

            } catch (JSONException e) {
                Log.e("peng", e.getMessage());
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void fillGapOn(String result) {
            Log.i("peng", "fillGapOn------> result = " + result);
        }

        @JavascriptInterface
        public void onSubmit(String result, int lastIndex) {
            Log.i("peng", "onSubmit------>result = " + result);
        }

    }
}
