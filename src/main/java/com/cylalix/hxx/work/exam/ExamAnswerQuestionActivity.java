/*
 * Runs one online exam: it reads a paper id from the launching intent, requests the paper for the
 * current user and shows one question per page in a ViewPager of fragments, with a bottom grid for
 * jumping between questions. Answers live in mAnswerMap, keyed by question index, and in
 * mAnswerList, which holds the answered indexes. Public methods change them, onPause saves them to
 * preferences under keys built from paper id and user id, and a later load of the same paper
 * restores them. The question list must be loaded before saved answers are restored, because
 * restoring checks each saved index against it. Submitting needs confirmation in a dialog and an
 * answer for every question; a successful submit closes this screen and opens the student's
 * analysis screen.
 */
package com.cylalix.hxx.work.exam;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import com.cylalix.hxx.BaseActivity;
import com.cylalix.hxx.R;
import com.cylalix.hxx.accout.bean.AamUserBeanUtils;
import com.cylalix.hxx.utils.DisplayUtil;
import com.cylalix.hxx.utils.PreferenceUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.cylalix.hxx.work.ExamAnalyzeDetailStudentActivity;
import com.cylalix.hxx.work.bean.ExamQuestionBean;
import com.cylalix.hxx.work.bean.ExamRequestBean;
import com.cylalix.hxx.work.dialog.NiftyDialogBuilder;
import com.cylalix.hxx.work.exam.bean.ExamBean;
import com.cylalix.hxx.work.manager.AbstractWebLoadManager;
import com.cylalix.hxx.work.manager.ExamAnswerDetailManager;
import com.cylalix.hxx.work.manager.ExamAnswerManager;
import com.cylalix.hxx.work.util.DateUtil;
import com.cylalix.hxx.work.view.SpringBackViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 在线考试详情-考试
 */
public class ExamAnswerQuestionActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Preference key for the one-time swipe guide; tapping the guide stores false under it, so the
     * guide is not shown again.
     */
    private static String SHOW_GUIDE = "ANSWER_QUESTION_GUIDE_SHOW";
    private ExamBean mExamBean;
    private MyViewPagerAdapter mPagerAdapter;
    /**
     * Zero-based page now shown. It is persisted as the last index on pause and restored from
     * preferences when the paper loads, and the bottom counter always shows it plus one.
     */
    private int mPagerIndex;
    private GridView mGridView;
    private MyGridAdapter mGridAdapter;
    private RelativeLayout mWebLayout;
    private RelativeLayout mRefreshLayout;
    private LinearLayout mBottomLayout;
    private View mCoverView;
    private TextView mCommitTv;
    private RelativeLayout mBottomMoreLayout;
    private TextView mQuestionCurIndexTv;
    private TextView mQuestionNumTv;
    private RelativeLayout mGuideLayout;
    private EditText mFoucsEdit;
    private LinearLayout mHeaderLayout;
    private TextView mChapterTv;
    private TextView mSubjectTv;
    private TextView mTeacherNameTv;
    private TextView mTimeTv;
    private View mHeaderCoverView;
    private String mPaperId;

    /**
     * One list object shared by both adapters: the pager adapter keeps this reference, so
     * requestData refills it with clear and addAll instead of replacing it.
     */
    private List<ExamQuestionBean> mQuestionList = new ArrayList<>();

    /**
     * Guard shared by requestData and sendAnswer, so only one network call of either kind runs at
     * a time; each listener clears it when its call ends.
     */
    private boolean isRequesting = false;

    private String nextActivity;

    /**
     * Flag held only for callers through setFromPageFromLast and getFromPageFromLast.
     */
    private boolean mPrePageFromLast = false;
    //保存的Map
    public HashMap<String, Object> mAnswerMap = new HashMap<>();
    //保存答过的题目的Index
    public List<String> mAnswerList = new ArrayList<>();
    private SpringBackViewPager mViewPager;
    /**
     * Current user's person id, used in both requests and as the suffix of every saved-progress
     * preference key.
     */
    String mUserId = "";
    SystemBarTintManager mTintManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before the content view is set, or the
        // framework rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exam_answer_question_activity);
        mUserId = AamUserBeanUtils.getInstance().getAamUserBean().getPersonid();

        // Order matters: the paper id must be read before requestData uses it, and every view must
        // exist before the request callbacks touch them.
        initData();
        initParams();
        initViews();

        requestData();

        setTintResource(R.drawable.bg_top);

        // From API 19 on, the status_view and navigation_view placeholders are sized to the
        // heights returned by getStatusHeight and getNavigationHeight, so the layout keeps clear
        // of the system bars.
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            View navigation_view = findViewById(R.id.navigation_view);
            View status_view = findViewById(R.id.status_view);

            int top = getStatusHeight(ExamAnswerQuestionActivity.this);
            int bottom = getNavigationHeight(ExamAnswerQuestionActivity.this);

            LinearLayout.LayoutParams statusLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, top);
            LinearLayout.LayoutParams navigationLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bottom);

            status_view.setLayoutParams(statusLayoutParams);
            navigation_view.setLayoutParams(navigationLayoutParams);
        }
    }

    @Override
    public void onPause() {
        // Saving here keeps answers and the current page across leaving the screen; nothing is
        // written until the paper has loaded, because saveAnswerData needs mExamBean.
        saveAnswerData();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra leaves mPaperId null, and that null is still passed to the request.
            mPaperId = intent.getStringExtra("PaperId");
        }
    }

    private void initParams() {

    }

    private void initViews() {
        initTitleView();
        findViewById(R.id.right_btn).setVisibility(View.GONE);

        initHeaderView();
        initViewPager();
        initBottomView();
    }

    private void initTitleView() {
        View backBtn = findViewById(R.id.left_btn);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);

        TextView title = (TextView) findViewById(R.id.title);
        title.setText("在线检测");

        mGuideLayout = (RelativeLayout) findViewById(R.id.layout_guide);
        mGuideLayout.setOnClickListener(this);
    }

    private void initBottomView() {
        mRefreshLayout = (RelativeLayout) findViewById(R.id.layout_refresh);
        mWebLayout = (RelativeLayout) findViewById(R.id.layout_web);
        mBottomLayout = (LinearLayout) findViewById(R.id.layout_bottom);
        mCoverView = findViewById(R.id.view_cover);
        mCommitTv = (TextView) findViewById(R.id.tv_commit);
        mBottomMoreLayout = (RelativeLayout) findViewById(R.id.layout_bottom_more);
        mQuestionCurIndexTv = (TextView) findViewById(R.id.tv_bottom_cur_index);
        mQuestionNumTv = (TextView) findViewById(R.id.tv_bottom_count);
        mGridView = (GridView) findViewById(R.id.gridView);

        mRefreshLayout.setOnClickListener(this);
        mCommitTv.setOnClickListener(this);
        mCoverView.setOnClickListener(this);
        mBottomMoreLayout.setOnClickListener(this);


        // Spaces five grid cells of 37dp evenly between 17dp side margins; for example, a 1080px
        // screen where dip2px gives 111 and 51 yields (1080 - 555 - 102) / 4 = 105px between
        // columns, rounded down by integer division.
        int screenWidth = DisplayUtil.getScreenWidth(this);
        int item_width = DisplayUtil.dip2px(this, 37);
        int margin17 = DisplayUtil.dip2px(this, 17);
        int spacing = (screenWidth - item_width * 5 - margin17 * 2) / (5 - 1);

        mGridView.setHorizontalSpacing(spacing);
        mGridAdapter = new MyGridAdapter(this);
        mGridView.setAdapter(mGridAdapter);

        // The grid starts hidden; hideBottomView only acts while the grid is not GONE, so this
        // call also applies the collapsed layout weights.
        hideBottomView();
    }

    private void initHeaderView() {
        mFoucsEdit = (EditText) findViewById(R.id.edit_foucs);
        mHeaderLayout = (LinearLayout) findViewById(R.id.layout_header);
        mHeaderCoverView = findViewById(R.id.view_header_cover);
        mChapterTv = (TextView) findViewById(R.id.tv_chapter_name);
        mSubjectTv = (TextView) findViewById(R.id.tv_subject);
        mTeacherNameTv = (TextView) findViewById(R.id.tv_teacher_name);
        mTimeTv = (TextView) findViewById(R.id.tv_time);

        mHeaderCoverView.setOnClickListener(this);
    }

    private void initViewPager() {
        mViewPager = (SpringBackViewPager) findViewById(R.id.viewPager);

        mViewPager = (SpringBackViewPager) findViewById(R.id.viewPager);
        // Runs before any data arrives, so the adapter starts with an empty shared list and is
        // refreshed in requestData's success branch.
        mPagerAdapter = new MyViewPagerAdapter(getSupportFragmentManager(), mQuestionList);
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        mViewPager.setAdapter(mPagerAdapter);
        // Keeps one page on each side of the current question alive.
        mViewPager.setOffscreenPageLimit(1);

        // mPagerIndex is still 0 here; the restored index is applied after loading through
        // setViewPagerCurItem.
        mViewPager.setCurrentItem(mPagerIndex);
        mViewPager.setCurrentIndex(mPagerIndex);
    }

    private void setHeaderViewData(){
        mChapterTv.setText(mExamBean.getChapterName());
        mSubjectTv.setText(mExamBean.getSubjectName());
        mTeacherNameTv.setText(mExamBean.getCreaterName());
        // Requires mExamBean, so it is only called after a successful load.
        mTimeTv.setText(DateUtil.parserWorkDate(mExamBean.getCreateTime()));
    }

    private void showGuideLayout() {
        // The guide shows only while the preference is unset or true (default true) and the paper
        // has at least two questions, since one page leaves nothing to swipe to.
        if (PreferenceUtils.getInstance().getSettingBool(SHOW_GUIDE, true)
                && mQuestionList != null && mQuestionList.size() > 1) {
            mGuideLayout.setVisibility(View.VISIBLE);
        } else {
            mGuideLayout.setVisibility(View.GONE);
        }
    }

    private void notifyGridAdapter() {
        if (mGridAdapter != null) {
            mGridAdapter.notifyDataSetChanged();
        }
    }

    private void setQuestionNum(int num) {
        // Total comes from the paper's question count field, not from the size of the loaded list.
        mQuestionNumTv.setText("/" + String.valueOf(num));
    }

    private void setQuestionCurIndex(int num) {
        mQuestionCurIndexTv.setText(String.valueOf(num));
    }

    /**
     * 加载本地上次保存的答案数据
     */
    private void loadLastAnswerData() {
        HashMap<String, Object> answerMapData = readAnswerMap();
        List<String> answerListData = readAnswerList();
        int index = readAnswerLastIndex();
        // Restores only when both the map and the list were saved; otherwise mPagerIndex keeps its
        // value and the saved index is ignored. Entries are added to the existing collections, not
        // swapped in.
        if (answerMapData != null && answerListData != null) {
            mAnswerMap.putAll(answerMapData);
            mAnswerList.addAll(answerListData);
            mPagerIndex = index;
        }
    }

    /**
     * 保存答案数据到本地
     */
    private void saveAnswerData() {
        // Skipped before the paper has loaded, since the key needs the exam id; each key combines
        // a prefix, the exam id and the user id, so progress is kept apart per paper and per user.
        if(mExamBean != null) {
            Gson gson = new Gson();
            String answerMapDataJson = gson.toJson(
                    mAnswerMap,
                    new TypeToken<HashMap<String, Object>>() {
                    }.getType());
            String answerListDataJson = gson.toJson(
                    mAnswerList, new TypeToken<List<String>>() {
                    }.getType());

            PreferenceUtils.getInstance().SetSettingString("AnswerMap_" + mExamBean.getId() + "_" + mUserId, answerMapDataJson);
            PreferenceUtils.getInstance().SetSettingString("AnswerList_" + mExamBean.getId() + "_" + mUserId, answerListDataJson);
            PreferenceUtils.getInstance().SetSettingInt("AnswerLastIndex_" + mExamBean.getId() + "_" + mUserId, mPagerIndex);
        }
    }

    /**
     * 读取本地保存的答题进度
     */
    private int readAnswerLastIndex() {
        // Defaults to the first page when nothing was saved.
        int data = PreferenceUtils.getInstance().getSettingInt("AnswerLastIndex_" + mExamBean.getId() + "_" + mUserId, 0);
        return data;
    }

    /**
     * 读取本地保存的答案选项数据
     */
    private HashMap<String, Object> readAnswerMap() {
        HashMap<String, Object> data = null;
        // An empty or missing value returns null, which makes loadLastAnswerData skip restoring.
        String json = PreferenceUtils.getInstance().getSettingStr("AnswerMap_" + mExamBean.getId() + "_" + mUserId, "");
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            HashMap<String, Object> answerMapData = gson
                    .fromJson(
                            json,
                            new TypeToken<HashMap<String, Object>>() {
                            }.getType());
            data = new HashMap<>();
            for (Map.Entry<String, Object> entry : answerMapData.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                // Saved keys are question indexes as strings; keys that fall outside the freshly
                // loaded question list, left from a paper that had more questions, are skipped.
                int questionIndex = Integer.valueOf(key);
                if (questionIndex >= mQuestionList.size()) {
                    continue;
                }
                int type = mQuestionList.get(questionIndex).getType();

                // Gson reads JSON arrays in an Object-typed map as ArrayList, so each saved answer
                // comes back as a list.
                ArrayList<Object> abc = (ArrayList<Object>) value;
                // A question of type 3 gets its answer rebuilt as a String array; every other type
                // gets a list of integers.
                if (type == 3) {
                    String[] arr = new String[abc.size()];
                    for (int i = 0; i < abc.size(); i++) {
                        String subStr = (String) abc.get(i);
                        arr[i] = subStr;
                    }
                    data.put(key, arr);
                } else {
                    List<Integer> list = new ArrayList<>();
                    for (int i = 0; i < abc.size(); i++) {
                        //Gson坑爹的将数据转化成了double
                        double sub = Double.parseDouble("" + abc.get(i));
                        int subInt = (int) sub;
                        list.add(subInt);
                    }
                    data.put(key, list);
                }
            }
        }
        return data;
    }

    /**
     * 读取本地保存的答题序号
     */
    private List<String> readAnswerList() {
        List<String> data = null;
        String json = PreferenceUtils.getInstance().getSettingStr("AnswerList_" + mExamBean.getId() + "_" + mUserId, "");
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            // Returns the saved answered indexes as strings, matching how addAnswerData and the
            // grid store and look them up.
            data = gson.fromJson(
                    json, new TypeToken<List<String>>() {
                    }.getType());
        }
        return data;
    }

    private void showBottomView() {
        // Acts only on a state change, so repeated taps on the more button don't reset the layout.
        if (mGridView.getVisibility() != View.VISIBLE) {
            mGridView.setVisibility(View.VISIBLE);
            mCoverView.setVisibility(View.VISIBLE);
            mHeaderCoverView.setVisibility(View.VISIBLE);
            if (mGridAdapter != null) {
                mGridAdapter.notifyDataSetChanged();
            }
            // With more than 30 questions the grid would be tall, so the question area and bottom
            // area split the height 4:6; otherwise the 500:1 weights give spare height to the
            // question area and the bottom wraps its content.
            if (mQuestionList != null && mQuestionList.size() > 30) {
                mWebLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 4));
                mBottomLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 6));
            } else {
                mWebLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 500));
                mBottomLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
        }
    }

    private void hideBottomView() {
        // Resets to the same 500:1 weights that showBottomView uses for short papers.
        if (mGridView.getVisibility() != View.GONE) {
            mGridView.setVisibility(View.GONE);
            mCoverView.setVisibility(View.GONE);
            mHeaderCoverView.setVisibility(View.GONE);
            mWebLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 500));
            mBottomLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
    }

    private void hideInputMethod() {
        // Hides the soft keyboard attached to this window, if one is showing.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;
            case R.id.layout_guide:
                mGuideLayout.setVisibility(View.GONE);
                // Persisting false stops showGuideLayout from showing the guide again on any
                // paper.
                PreferenceUtils.getInstance().SetSettingBoolean(SHOW_GUIDE, false);
                break;
            case R.id.view_header_cover:
            // Tapping either dim cover outside the grid closes it.
            case R.id.view_cover:
                hideBottomView();
                break;
            case R.id.layout_refresh:
                requestData();
                break;
            case R.id.tv_commit:
                hideInputMethod();
                // Moves focus to the placeholder edit field, so no question input keeps focus
                // while the dialog or grid is open.
                mFoucsEdit.setFocusable(true);
                mFoucsEdit.requestFocus();
                final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(this);
                dialogBuilder
                        .withTitle("提交后将不可更改，确认提交？")
                        .withMessage(null)
                        .withDividerColor(null)
                        .withButtonLeftText("取消")
                        .withButtonRightText("确定")
                        .setButtonLeftClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogBuilder.dismiss();
                            }
                        })
                        .setButtonRightClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The dialog is dismissed first; sendAnswer may only toast if
                                // questions are unanswered.
                                dialogBuilder.dismiss();
                                sendAnswer();
                            }
                        })
                        .show();
                break;
            case R.id.layout_bottom_more:
                hideInputMethod();
                mFoucsEdit.setFocusable(true);
                mFoucsEdit.requestFocus();
                showBottomView();
                break;

        }
    }

    /**
     * 请求数据
     */
    private void requestData() {
        // Requests made while one is running are dropped, so repeated taps on the refresh layout
        // send only one request.
        if (!isRequesting) {
            isRequesting = true;
            ExamAnswerDetailManager manager = new ExamAnswerDetailManager();
            manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<ExamRequestBean>() {
                @Override
                public void OnStart() {
                    showDialog(ExamAnswerQuestionActivity.this);
                }

                @Override
                public void OnError(String code) {
                    // Error text is shown only when present, and the dialog is dismissed only
                    // while the activity is alive; the refresh layout is always shown so the user
                    // can retry.
                    if (!TextUtils.isEmpty(code) && !isFinishing()) {
                    	Toast.makeText(ExamAnswerQuestionActivity.this, code, Toast.LENGTH_SHORT).show();
                    }
                    if (!isFinishing()) {
                        dismissLoaddialog();
                    }
                    mRefreshLayout.setVisibility(View.VISIBLE);
                    isRequesting = false;
                }

                @Override
                public void OnEnd(ExamRequestBean bean) {
                    if (!isFinishing()) {
                        dismissLoaddialog();
                    }
                    // A null bean or result only clears the request flag, leaving the views as
                    // they were.
                    if(bean != null && bean.getResult() != null) {
                        // Only the result code compared here counts as success; any other code
                        // shows the refresh layout and a failure toast.
                        if (bean.getResult().equals("000000")) {
                            mRefreshLayout.setVisibility(View.GONE);
                            mExamBean = bean.getBean();
                            mQuestionList.clear();
                            mQuestionList.addAll(mExamBean.getQuestionList());
                            // Must follow the list refill: readAnswerMap looks up each saved index
                            // in mQuestionList to choose how to rebuild its answer.
                            loadLastAnswerData();
                            // The pager's page count is set before the adapter refresh, and the
                            // restored page is selected after it, so the target page exists when
                            // it is selected.
                            mViewPager.setPagerCount(mQuestionList.size());
                            if (mPagerAdapter != null) {
                                mPagerAdapter.notifyDataSetChanged();
                            }
                            setViewPagerCurItem(mPagerIndex);
                            setHeaderViewData();
                            setQuestionNum(mExamBean.getQuestionNum());
                            setQuestionCurIndex(mPagerIndex + 1);
                            notifyGridAdapter();
                            showGuideLayout();
                        } else {
                            mRefreshLayout.setVisibility(View.VISIBLE);
                            Toast.makeText(ExamAnswerQuestionActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    isRequesting = false;
                }
            });
            manager.request(mUserId, mPaperId);
        }
    }

    /**
     * 提交答案
     */
    private void sendAnswer() {
        // Does nothing before a paper has loaded or when it has no questions.
        if (mExamBean == null || mQuestionList.isEmpty()) {
            return;
        }
        // Counts answered questions through mAnswerList; for example, 10 questions with 7 indexes
        // recorded shows a toast asking for the remaining 3.
        if (mAnswerList.size() < mQuestionList.size()) {
            Toast.makeText(this, String.format("还有%d道题未完成，请完成后提交", mQuestionList.size() - mAnswerList.size()), Toast.LENGTH_SHORT).show();
        } else {
            if (!isRequesting) {
                isRequesting = true;
                ExamAnswerManager manager = new ExamAnswerManager();
                manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
                    @Override
                    public void OnStart() {
                        showDialog(ExamAnswerQuestionActivity.this);
                    }

                    @Override
                    public void OnError(String code) {
                        isRequesting = false;
                        dismissLoaddialog();
                    }

                    @Override
                    public void OnEnd(String bean) {
                        dismissLoaddialog();
                        if (bean != null) {
                            // Any parsing failure, such as a missing desc, result or data field,
                            // is caught and ignored; the flag is still cleared below.
                            try {
                                JSONObject jsonObject = new JSONObject(bean);
                                String desc = jsonObject.getString("desc");
                                String result = jsonObject.getString("result");
                                Log.e("devlog", "sendAnswer, result = " + result + " desc = " + desc);
                                // On success, the right-answer count is read and this screen
                                // finishes. A broadcast on the workhandin action is then sent and
                                // the analysis screen opens for this student and exam id.
                                if (result.equals("000000")) {
                                    JSONObject obj = jsonObject.getJSONObject("data");
                                    int rightNum = obj.getInt("rightNum");
                                    sendSubmitSuccessMsg(rightNum);
                                    finish();
                                    Intent workhandinIntent = new Intent("action_guidance_workhandin");
                                    ExamAnswerQuestionActivity.this.sendBroadcast(workhandinIntent);
                                    Intent intent = new Intent(ExamAnswerQuestionActivity.this, ExamAnalyzeDetailStudentActivity.class);
                                    intent.putExtra("StudentId", mUserId);
                                    intent.putExtra("PaperId", mExamBean.getId());
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(ExamAnswerQuestionActivity.this, desc, Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                            }
                        }
                        isRequesting = false;
                    }
                });
                // The guard above ensures the loaded list is not empty, so the first question's
                // paper id is what gets submitted.
                String paperId = mExamBean.getQuestionList().get(0).getPaperId();
                manager.send(mUserId, paperId, mAnswerMap, mQuestionList);
                HashMap<String, Object> examAnswerMap = new HashMap<>();
            }
        }
    }

    //组装提交成功消息的参数（未发出）
    private void sendSubmitSuccessMsg(int rightNum) {
        Bundle extra = new Bundle();
        // Packs submit status, exam id, class id and the right-answer count into a bundle.
        extra.putBoolean("exam_submitSuccess", true);
        extra.putString("hwId", mExamBean.getId());
        extra.putString("classId", mExamBean.getClassId());
        extra.putInt("rightNum", rightNum);
        extra.putInt("hasSubmit", 2);
    }

    @Override
    public void onBackPressed() {
        // Closes the screen directly; onPause still runs and saves progress.
        finish();
    }

    public void setViewPagerCurItem(int index) {
        if (mViewPager != null) {
            // Both the pager's current item and its own index are set, so the two stay in step.
            mViewPager.setCurrentItem(index);
            mViewPager.setCurrentIndex(index);
        }
    }

    public void setFromPageFromLast(boolean fromLast) {
        mPrePageFromLast = fromLast;
    }

    public boolean getFromPageFromLast() {
        return mPrePageFromLast;
    }

    /**
     * An index is kept in mAnswerList once, so answering a question again does not inflate the
     * answered count checked in sendAnswer.
     */
    public void addAnswerData(String index, List<Integer> pos) {
        // Indexes are question positions as strings; a second answer for the same index replaces
        // the earlier one in the map.
        mAnswerMap.put(index, pos);
        if (!mAnswerList.contains(index)) {
            mAnswerList.add(index);
        }
    }

    /**
     * Clears both structures, so the grid cell turns unanswered and sendAnswer counts one fewer
     * answered question.
     */
    public void removeAnswerData(String index) {
        mAnswerMap.remove(index);
        mAnswerList.remove(index);
    }

    class MyGridAdapter extends BaseAdapter {

        private LayoutInflater mLayoutInflater;

        public MyGridAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The grid shares mQuestionList with the pager, so it has one cell per loaded
            // question.
            return mQuestionList == null ? 0 : mQuestionList.size();
        }

        @Override
        public Object getItem(int position) {
            return mQuestionList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // Each cell is inflated once; recycled views reuse the tag holder and only get new
                // text, colours and listener.
                convertView = mLayoutInflater.inflate(R.layout.exam_answer_question_bottom_grid_item, null);
                holder.tv_question_item = (TextView) convertView.findViewById(R.id.tv_question_item);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            setView(position, holder);
            return convertView;
        }

        private void setView(final int position, final ViewHolder holder) {
            // Cells are labelled from 1 while the answer lookup uses the zero-based position as a
            // string.
            holder.tv_question_item.setText(String.valueOf(position + 1));
            if (mAnswerList.contains(String.valueOf(position))) {
                holder.tv_question_item.setBackgroundResource(R.drawable.icon_exam_option_selected_pressed);
                holder.tv_question_item.setTextColor(Color.parseColor("#ffffff"));
            } else {
                holder.tv_question_item.setBackgroundResource(R.drawable.icon_exam_bottom_uncheck_selector);
                holder.tv_question_item.setTextColor(Color.parseColor("#999999"));
            }
            holder.tv_question_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Jumping closes the grid and sets the counter straight away instead of
                    // waiting for the page change callback.
                    holder.tv_question_item.setSelected(true);

                    setViewPagerCurItem(position);
                    setQuestionCurIndex(position + 1);
                    hideBottomView();
                }
            });
        }

        class ViewHolder {
            TextView tv_question_item;
        }
    }

    class MyViewPagerAdapter extends FragmentStatePagerAdapter {
        private List<ExamQuestionBean> questionList;

        public MyViewPagerAdapter(FragmentManager fm, List<ExamQuestionBean> list) {
            super(fm);
            questionList = list;
        }

        @Override
        public Fragment getItem(int position) {
            ExamQuestionBean examMemberBean = questionList.get(position);
            return ExamAnswerQuestionFragment.newInstance(examMemberBean, position, questionList.size());
        }

        @Override
        public int getCount() {
            return questionList.size();
        }
    }


    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // Records the page for saving on pause and keeps the custom pager index and bottom
            // counter in step with swipes.
            mPagerIndex = position;
            mViewPager.setCurrentItem(mPagerIndex);
            mViewPager.setCurrentIndex(mPagerIndex);
            setQuestionCurIndex(mPagerIndex + 1);
        }
    }
}
