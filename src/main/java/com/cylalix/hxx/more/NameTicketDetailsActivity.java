/*
 * Shows the details of one paper package, whose id arrives in the "package_id" intent extra, and
 * lists the papers inside it. onCreate injects the views, sizes the status and navigation spacers,
 * then posts a "hks.queryPackageInfo" request through NameTicketDetailsWebManager. The shared
 * listener fills the header fields and rebuilds the list adapter from the parsed bean. Once
 * resumed, the screen listens for login, pause and submit broadcasts and repeats the request with
 * the current person id. Tapping a paper sends a logged-out user to login; otherwise it opens a
 * screen chosen by that paper's exam status.
 */
package com.cylalix.hxx.more;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cylalix.hxx.BaseActivity;
import com.cylalix.hxx.HStudyApplication;
import com.cylalix.hxx.R;
import com.cylalix.hxx.accout.LoginActivity;
import com.cylalix.hxx.accout.bean.AamUserBeanUtils;
import com.cylalix.hxx.exam.SingleTestDetailsActivity;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.http.utils.UrlUtil;
import com.cylalix.hxx.http.utils.ZBasicNameValuePair;
import com.cylalix.hxx.markexampapers.MarkExamPapersMainActivity;
import com.cylalix.hxx.more.adapter.NameTicketDetailsAdapter;
import com.cylalix.hxx.more.bean.NameTicketDetailsBean;
import com.cylalix.hxx.more.bean.NameTicketDetailsListBean;
import com.cylalix.hxx.more.manager.NameTicketDetailsWebManager;
import com.cylalix.hxx.reporting.ResultsReportingActivity;
import com.cylalix.hxx.utils.DateTimeUtils;
import com.cylalix.hxx.utils.LoadingDialog;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.StringUtil;
import com.cylalix.hxx.view.ScrollListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.protocol.HTTP;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 名卷详情
 *
 */
public class NameTicketDetailsActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {

    @ViewInject(R.id.btn_common)
    private ImageButton mBack;// 返回按钮
    @ViewInject(R.id.ibtn_search)
    private ImageButton mSearch;// 搜索
    @ViewInject(R.id.back_btn)
    private ImageButton mNews;// 消息按钮
    @ViewInject(R.id.tv_title_name)
    private TextView mTitle;// 标题

    @ViewInject(R.id.tv_school)
    private TextView mSchool; // 学校
    @ViewInject(R.id.tv_total_sc)
    private TextView mTotalSc;// 总分
    @ViewInject(R.id.tv_package_name)
    private TextView mPkgName; // 套卷名称
    @ViewInject(R.id.tv_time)
    private TextView mTime;// 时间
    @ViewInject(R.id.tv_introduction)
    private TextView mIntroduction; // 简介

    @ViewInject(R.id.tv_number_student)
    private TextView mNumberStudent;// 考生数量
    @ViewInject(R.id.tv_av)
    private TextView mAv;// 平均分
    @ViewInject(R.id.tv_top_sc)
    private TextView mTopSc; // 最高分
    @ViewInject(R.id.ratingBar1)
    private RatingBar mRate; //评分
    @ViewInject(R.id.hot)
    private TextView hot;  //热度

    /**
     * Replaced in onCreate by the intent extra, which may be null; a null or empty id means no
     * request is ever made.
     */
    private String package_id = "";

    private String total_score = "";
    /**
     * Person id of the current user, read in onCreate and again on each broadcast; it is passed on
     * as "accountId" or "studentId" to the next screens.
     */
    private String studentId = "" ;

    @ViewInject(R.id.contact_list)
    private ScrollListView mRecommende;// 试卷列表
    private LoadingDialog dialog;

    private NameTicketDetailsAdapter mAdapter;

    private View navigation_view;
    private View status_view;

    /**
     * Bean from the last successful response; onItemClick reads the package id from it for
     * statuses 2, 3 and 4.
     */
    NameTicketDetailsBean mNameTicketDetailsBean;
    /**
     * Backs the list adapter and is replaced by the paper list of each successful response;
     * positions in onItemClick index into it.
     */
    List<NameTicketDetailsListBean> mentity = new ArrayList<NameTicketDetailsListBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this has to come
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.name_ticket_details);
        // Injection runs after setContentView so the @ViewInject fields resolve against the
        // inflated layout; it also binds the @Event handler backClick.
        x.view().inject(this);
        package_id = getIntent().getStringExtra("package_id");
        studentId = AamUserBeanUtils.getInstance().getAamUserBean().getPersonid();
        init();
    }

    @SuppressLint("NewApi")
    private void init() {
        // 设置状态栏背景
        setTintResource(R.drawable.bg_top);
        // The spacer views are only resized on KitKat and later; on older versions they keep the
        // size given in the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            navigation_view = findViewById(R.id.navigation_view);
            status_view = findViewById(R.id.status_view);
            // Each spacer is made full width and exactly as tall as the value returned by these
            // BaseActivity helpers.
            int statusheight = getStatusHeight(this);
            int navigationheight = getNavigationHeight(this);
            // 状态栏
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, statusheight);
            status_view.setLayoutParams(params);
            // 虚拟横栏
            LinearLayout.LayoutParams params_navigation = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, navigationheight);
            navigation_view.setLayoutParams(params_navigation);

        }

        mBack.setImageResource(R.drawable.ic_back);
        // The shared header's search and message buttons are hidden here, leaving only back and
        // the title.
        mSearch.setVisibility(View.INVISIBLE);
        mNews.setVisibility(View.INVISIBLE);
        mTitle.setText("名卷详情");
        mRecommende = (ScrollListView) findViewById(R.id.contact_list);
        initData();

    }

    private void initData() {

        // With a null or empty package id nothing is requested, and the views keep their layout
        // defaults.
        if (!TextUtils.isEmpty(package_id)) {
            if( HStudyApplication.isLogin){
                getReVo(package_id,studentId);   //登录后获取套卷详情
            }else{
                // Logged-out users pass an empty student id.
                getReVo(package_id,"");   //未登录获取套卷详情
            }
        }

    }
    /**
     * Stays true until the first OnStart, so only the initial load shows the loading dialog;
     * refreshes triggered by broadcasts load without it.
     */
    private boolean firstIn=true;
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // The person id is read again because after a login it differs from the value read in
            // onCreate; the refreshed request then uses it.
            if (action.equals("action.loginsuccess") || action.equals("action.pause") || action.equals("action.submit")) {
                studentId = AamUserBeanUtils.getInstance().getAamUserBean().getPersonid();
                getReVo(package_id,studentId);   //登录后获取套卷详情
            }
        }
    };
    @Override
    public void onResume() {
        super.onResume();

        // Three filters, each with one action, are registered with the same receiver instance,
        // which is unregistered in onDestroy.
        IntentFilter myIntentFilterUpdateGrade = new IntentFilter();
        myIntentFilterUpdateGrade.addAction("action.loginsuccess");
        getActivity().registerReceiver(this.mBroadcastReceiver, myIntentFilterUpdateGrade);

        IntentFilter myIntentFilterPauseExam = new IntentFilter();
        myIntentFilterPauseExam.addAction("action.pause");
        getActivity().registerReceiver(this.mBroadcastReceiver, myIntentFilterPauseExam);

        IntentFilter myIntentFilterSubmitExam = new IntentFilter();
        myIntentFilterSubmitExam.addAction("action.submit");
        getActivity().registerReceiver(this.mBroadcastReceiver, myIntentFilterSubmitExam);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
    }
    private void getReVo(String package_id, String studentid) {
        // A new manager is created for every call, but all of them share onReVoListenerad, so
        // initial loads and refreshes go through the same UI update.
        NameTicketDetailsWebManager reVoManager = new NameTicketDetailsWebManager(this, UrlUtil.ROOT_URL);
        reVoManager.setManagerListener(onReVoListenerad);
        reVoManager.startManager(reVoBuildHttpEntity(package_id,studentid));

    }

    /**
     * Sends packageId always and sessionId only when the stored session id is non-empty. The list
     * is passed with the method name "hks.queryPackageInfo" to UrlUtil.dealParams, and the result
     * is form-encoded as UTF-8.
     */
    private HttpEntity reVoBuildHttpEntity(String packageId, String studentid) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(ZBasicNameValuePair.createBasicNameValuePair("packageId",
                packageId));
        if(!StringUtil.isNullOrEmpty(AamUserBeanUtils.getInstance().getAamUserBean().getSessionId())){
            params.add(ZBasicNameValuePair.createBasicNameValuePair("sessionId",
                    AamUserBeanUtils.getInstance().getAamUserBean().getSessionId()));
        }
        List<NameValuePair> newparams = UrlUtil
                .dealParams(params, "hks.queryPackageInfo",
                        getActivity());

        HttpEntity entity = null;
        // If encoding fails, entity stays null and null is handed to startManager; UTF-8 is always
        // supported by Java, so this branch should not run.
        try {
            entity = new UrlEncodedFormEntity(newparams, HTTP.UTF_8);
        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();
        }
        // 日志中不输出sessionId
        LogUtils.d("hxx", "--套卷详情---packageId=" + packageId);
        return entity;
    }

    /**
     * xUtils binds this handler to the back button during inject().
     */
    @Event(R.id.btn_common)
    private void backClick(View v) {
        finish();
    }

    private AbstractWebLoadManager.OnWebLoadListener<ResultBean> onReVoListenerad = new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {

        @Override
        public void OnStart() {
            if (firstIn) {
                showDialog(NameTicketDetailsActivity.this);
            }
            firstIn = false;

        }

        @Override
        public void OnCancel() {
            // Cancel and error only close the dialog; whatever the views showed before stays on
            // screen.
            dismissLoaddialog();
        }

        @Override
        public void OnError(String error) {
            dismissLoaddialog();
        }

        @Override
        public void OnPaserComplete(ResultBean t) {
            dismissLoaddialog();
            // A response counts as success only when it is non-null and its code is null or empty.
            // On failure the fields are untouched, but the list block below still runs and
            // rebuilds the adapter from the previous mentity.
            if (t == null
                    || !StringUtil.isNullOrEmpty(t.getCode())) {

            } else {

                // The cast relies on the manager having parsed the result into a
                // NameTicketDetailsBean.
                mNameTicketDetailsBean = (NameTicketDetailsBean) t.getResult();
                total_score = mNameTicketDetailsBean.getTotal_score();

                // 学校
                mSchool.setText(mNameTicketDetailsBean.getSchool_name());

                // 总分
                mTotalSc.setText(mNameTicketDetailsBean.getTotal_score());

                // 套卷名称
                if (mNameTicketDetailsBean.getPackage_name() != null) {
                    mPkgName.setText(mNameTicketDetailsBean.getPackage_name()
                            .trim());
                }

                String time1 = mNameTicketDetailsBean.getCreate_date();
                if (!TextUtils.isEmpty(time1)) {
                    // create_date is a numeric string parsed with Long.parseLong and formatted by
                    // DateTimeUtils.getDate; the time view changes only when the formatted text is
                    // non-empty.
                    String timeStr = DateTimeUtils.getDate(Long
                            .parseLong(time1));
                    if (!TextUtils.isEmpty(timeStr)) {
                        // 时间
                        mTime.setText(timeStr);
                    }
                }

                // 简介
                mIntroduction.setText(mNameTicketDetailsBean
                        .getIntroduction());

                mNumberStudent.setText(mNameTicketDetailsBean.getExam_count());
                mAv.setText(mNameTicketDetailsBean.getAvg_score());
                mTopSc.setText(mNameTicketDetailsBean.getMax_score());
                // A hot_level of "3.5" sets the rating bar to 3.5 and the text to "3.5"; an empty
                // value leaves both unchanged.
                if (!StringUtil.isNullOrEmpty(mNameTicketDetailsBean.getHot_level())) {
                    mRate.setRating(Float.parseFloat(mNameTicketDetailsBean.getHot_level()));
                    hot.setText(mNameTicketDetailsBean.getHot_level());
                }

                // The old list is cleared before mentity points at the new paper list, which may
                // be null; the check below handles that.
                if (mentity != null) {
                    mentity.clear();
                }
                mentity = mNameTicketDetailsBean.getPaperList();
            }
            // A non-empty list gets a new adapter built with the current login flag. A null or
            // empty list removes the adapter, so the list shows nothing.
            if (mentity != null && mentity.size() > 0) {
                LogUtils.d("HXX", "mentity.size()>0");
                mAdapter = new NameTicketDetailsAdapter(getActivity(), mentity, HStudyApplication.isLogin);
                mRecommende.setOnItemClickListener(NameTicketDetailsActivity.this);
                mRecommende.setAdapter(mAdapter);
            } else {
                LogUtils.d("HXX", "mentity.size()<=0");
                mRecommende.setAdapter(null);
            }

        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A logged-out user is sent to the login screen whatever the paper's status.
        if (HStudyApplication.isLogin) {
            String examStatus = mentity.get(position).getExam_status();
            // equalsIgnoreCase on digit strings behaves like equals, and a null status matches no
            // branch, so nothing opens. Statuses "0", "1" and "5" all open
            // SingleTestDetailsActivity with identical extras.
            if ("0".equalsIgnoreCase(examStatus)) {

                Intent subjectIntent5 = new Intent(getActivity(),
                        SingleTestDetailsActivity.class);
                subjectIntent5.putExtra("accountId", studentId);
                subjectIntent5.putExtra("package_id", package_id);
                subjectIntent5.putExtra("ep_id", mentity.get(position).getEp_id());
                subjectIntent5.putExtra("isfromsingletest", true);
                getActivity().startActivity(subjectIntent5);

            } else if ("1".equalsIgnoreCase(examStatus)) {

                Intent subjectIntent5 = new Intent(getActivity(),
                        SingleTestDetailsActivity.class);
                subjectIntent5.putExtra("accountId", studentId);
                subjectIntent5.putExtra("package_id", package_id);
                subjectIntent5.putExtra("ep_id", mentity.get(position).getEp_id());
                subjectIntent5.putExtra("isfromsingletest", true);
                getActivity().startActivity(subjectIntent5);

            } else if ("2".equalsIgnoreCase(examStatus)) {//批卷套卷

                // Statuses 2 and 3 open the same screen with the same extras; exam_status is the
                // only extra that differs between them.
                Intent subjectIntent2 = new Intent(getActivity(),
                        MarkExamPapersMainActivity.class);

                subjectIntent2.putExtra("studentId", studentId);
                subjectIntent2.putExtra("epId", mentity.get(position).getEp_id());
                // The package id here comes from the response bean, not from the intent extra.
                subjectIntent2.putExtra("packageId", mNameTicketDetailsBean.getPackage_id());
                subjectIntent2.putExtra("exam_status", mentity.get(position).getExam_status());
                getActivity().startActivity(subjectIntent2);

            } else if ("3".equalsIgnoreCase(examStatus)) {//查卷套卷

                Intent subjectIntent3 = new Intent(getActivity(),
                        MarkExamPapersMainActivity.class);
                subjectIntent3.putExtra("studentId", studentId);
                subjectIntent3.putExtra("epId", mentity.get(position).getEp_id());
                subjectIntent3.putExtra("packageId", mNameTicketDetailsBean.getPackage_id());
                subjectIntent3.putExtra("exam_status", mentity.get(position).getExam_status());
                getActivity().startActivity(subjectIntent3);

            } else if ("4".equalsIgnoreCase(examStatus)) {

                // Status 4 opens the results report with only the ep id and the package id; any
                // other status does nothing.
                Intent subjectIntent4 = new Intent(this, ResultsReportingActivity.class);
                subjectIntent4.putExtra("ep_id", mentity.get(position).getEp_id());
                subjectIntent4.putExtra("packageId", mNameTicketDetailsBean.getPackage_id());
                startActivity(subjectIntent4);

            } else if ("5".equalsIgnoreCase(examStatus)) {

                Intent subjectIntent5 = new Intent(getActivity(),
                        SingleTestDetailsActivity.class);
                subjectIntent5.putExtra("accountId", studentId);
                subjectIntent5.putExtra("package_id", package_id);
                subjectIntent5.putExtra("ep_id", mentity.get(position).getEp_id());
                subjectIntent5.putExtra("isfromsingletest", true);
                getActivity().startActivity(subjectIntent5);

            }

        } else {
            Intent loginIntent = new Intent(this,
                    LoginActivity.class);
            startActivity(loginIntent);
        }
    }

}
