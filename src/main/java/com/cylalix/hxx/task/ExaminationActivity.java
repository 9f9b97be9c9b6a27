/*
 * Lists the user's past exams in an expandable list where each group is a package and each child
 * is a paper. Pages of ten are fetched from "hks.queryHistoryExam" and appended to paperList,
 * which the adapter reads directly. A scroll listener requests the next page while mCurrentPage is
 * below mTotalPage. Receiving "action.pause" or "action.submit" clears the list and reloads from
 * page one. Tapping a group opens the package details. Tapping a child opens a paper screen chosen
 * by its marking status.
 */
package com.cylalix.hxx.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylalix.hxx.BaseActivity;
import com.cylalix.hxx.R;
import com.cylalix.hxx.accout.bean.AamUserBeanUtils;
import com.cylalix.hxx.exam.SingleTestDetailsActivity;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.http.utils.UrlUtil;
import com.cylalix.hxx.http.utils.ZBasicNameValuePair;
import com.cylalix.hxx.markexampapers.MarkExamPapersMainActivity;
import com.cylalix.hxx.more.NameTicketDetailsActivity;
import com.cylalix.hxx.more.adapter.ExaminationAdapter;
import com.cylalix.hxx.more.bean.AchievementBean;
import com.cylalix.hxx.more.bean.AchievementListBean;
import com.cylalix.hxx.more.bean.AchievementSubjectListBean;
import com.cylalix.hxx.more.manager.AchievementWebManager;
import com.cylalix.hxx.utils.LoadingDialog;
import com.cylalix.hxx.utils.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;

public class ExaminationActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, ExpandableListView.OnGroupClickListener,
        ExpandableListView.OnChildClickListener, View.OnClickListener {


    private TextView title;
    private ImageView left_button;
    private ExpandableListView mRecommende;
    private ExaminationAdapter mAdapter;
    /**
     * Shared by reference with mAdapter, so clearing or appending here followed by
     * notifyDataSetChanged is all it takes to refresh the rows.
     */
    public List<AchievementListBean> paperList = new ArrayList<>();
    private ImageView mTiShiIcon;
    private TextView mTiShiYu;
    private LoadingDialog dialog;
    private LinearLayout mNoNetwork;
    private String accountid = "";
    private View navigation_view;
    private View status_view;
    /**
     * One-based page counter. It is advanced before a page is requested and stepped back when that
     * request fails.
     */
    public int mCurrentPage = 1;
    /**
     * Stays 0 until the first response sets it, so no later page can be requested before page one
     * arrives. Example: with a total of 3, idle scrolls at the bottom request pages 2 and 3, then
     * 3 < 3 stops paging.
     */
    public int mTotalPage = 0;
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals("action.pause") || action.equals("action.submit")) {
                // Clears rows and resets the page before fetching page one, so the reloaded list
                // does not repeat old pages.
                paperList.clear();
                mCurrentPage = 1;
                getAchieve("1", "10", accountid);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_examination);
        initView();
        // Registers the same receiver once for each action, each with its own filter.
        final IntentFilter pauseIntentFilter = new IntentFilter();
        pauseIntentFilter.addAction("action.pause");
        getActivity().registerReceiver(mBroadcastReceiver,
                pauseIntentFilter);
        final IntentFilter submitIntentFilter = new IntentFilter();
        submitIntentFilter.addAction("action.submit");
        getActivity().registerReceiver(mBroadcastReceiver,
                submitIntentFilter);
    }

    private void initView() {
        setTintResource(R.drawable.bg_top);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            navigation_view = findViewById(R.id.navigation_view);
            status_view = findViewById(R.id.status_view);
            int statusheight = getStatusHeight(this);
            int navigationheight = getNavigationHeight(this);
            status_view.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, statusheight));
            navigation_view.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, navigationheight));
        }
        title = (TextView) findViewById(R.id.title);
        title.setText("考试");
        left_button = (ImageView) findViewById(R.id.left_btn);
        left_button.setOnClickListener(this);
        mTiShiIcon = (ImageView) findViewById(R.id.iv_tishi_icon);
        mTiShiYu = (TextView) findViewById(R.id.tv_tishi_yu);
        mNoNetwork = (LinearLayout) findViewById(R.id.lly_no_network);
        mRecommende = (ExpandableListView) findViewById(R.id.contact_list);
        // A null indicator hides the default expand arrow on every group.
        mRecommende.setGroupIndicator(null);
        mRecommende.setOnChildClickListener(this);
        mRecommende.setOnGroupClickListener(this);
        mAdapter = new ExaminationAdapter(this, paperList);
        mRecommende.setAdapter(mAdapter);
        // Expects mTotalPage to hold the total page count from the last successful response.
        mRecommende.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Load the next page once scrolling stops at the last item
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                    if (mCurrentPage < mTotalPage) {
                        mCurrentPage = mCurrentPage + 1;
                        getAchieve(mCurrentPage + "", "10", accountid);
                    }

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // Read before startGetDate, which passes it to getAchieve and on to the request builder.
        accountid = AamUserBeanUtils.getInstance().getAamUserBean()
                .getPersonid();

        startGetDate();
    }

    /**
     * Clears rows first. Then it either fetches page one or shows the no-network panel without
     * sending any request.
     */
    public void startGetDate() {
        paperList.clear();
        if (this != null) {

            boolean mNetWork = isNetworkAvailable(this);
            if (mNetWork == true) {
                mRecommende.setVisibility(View.VISIBLE);
                mNoNetwork.setVisibility(View.GONE);
                getAchieve("1", "10", accountid);
            } else {
                mRecommende.setVisibility(View.GONE);
                mNoNetwork.setVisibility(View.VISIBLE);
                mTiShiIcon.setImageResource(R.drawable.no_network);
                mTiShiYu.setText("当前没有网络");
            }
        }
    }

    /**
     * 判断网络是否连接
     *
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    private void getAchieve(String CurrentPage, String shouCount,
                            String studentId) {
        AchievementWebManager appManager = new AchievementWebManager(

                ExaminationActivity
                        .this, UrlUtil.ROOT_URL, "1");

        appManager
                .setManagerListener(new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {

                    @Override
                    public void OnStart() {
                        showDialog(ExaminationActivity.this);
                    }

                    // Shows the same empty-state panel that a failed first page shows.
                    @Override
                    public void OnCancel() {
                        mRecommende.setVisibility(View.GONE);
                        mNoNetwork.setVisibility(View.VISIBLE);
                        mTiShiIcon.setImageResource(R.drawable.no_message);
                        mTiShiYu.setText("您还没有参加考试");
                    }

                    @Override
                    public void OnError(String error) {
                        dismissLoaddialog();
                        // A failure on a later page leaves the rows already shown and undoes the
                        // page advance, so the next idle scroll at the bottom retries that page.
                        // Example: page 3 fails, the counter goes back to 2, and the next scroll
                        // asks for 3 again.
                        if (mCurrentPage > 1) {
                            mCurrentPage = mCurrentPage - 1;
                            return;
                        }
                        mRecommende.setVisibility(View.GONE);
                        mNoNetwork.setVisibility(View.VISIBLE);
                        mTiShiIcon.setImageResource(R.drawable.no_message);
                        mTiShiYu.setText("您还没有参加考试");
                    }

                    @Override
                    public void OnPaserComplete(ResultBean t) {

                        dismissLoaddialog();
                        if (t != null) {
                            // An empty or null code marks success, as the inline comment says. Any
                            // other code shows the empty-state panel.
                            if (StringUtil.isNullOrEmpty(t.getCode())) {// 代表没有错误
                                AchievementBean aBean = (AchievementBean) t
                                        .getResult();
                                // Integer.parseInt throws NumberFormatException unless
                                // getTotalPage is a decimal integer string.
                                mTotalPage = Integer.parseInt(aBean
                                        .getTotalPage());
                                // Pages are appended, not replaced. Resetting is left to the
                                // broadcast receiver and startGetDate.
                                paperList.addAll(aBean.getPaperList());
                                // Tests the accumulated list, so an empty later page still leaves
                                // earlier rows visible.
                                if (null != paperList && paperList.size() > 0) {
                                    mRecommende.setVisibility(View.VISIBLE);
                                    mNoNetwork.setVisibility(View.GONE);
                                    mAdapter.notifyDataSetChanged();
                                    // Every group is expanded after each load so all papers show.
                                    // onGroupClick returns true, so a tap never collapses them.
                                    for (int i = 0; i < mAdapter
                                            .getGroupCount(); i++) {
                                        mRecommende.expandGroup(i);
                                    }
                                } else {
                                    mRecommende.setVisibility(View.GONE);
                                    mNoNetwork.setVisibility(View.VISIBLE);
                                    mTiShiIcon
                                            .setImageResource(R.drawable.no_message);
                                    mTiShiYu
                                            .setText("您还没有参加考试");
                                }

                            } else {
                                mRecommende.setVisibility(View.GONE);
                                mNoNetwork.setVisibility(View.VISIBLE);
                                mTiShiIcon.setImageResource(R.drawable.no_message);
                                mTiShiYu
                                        .setText("您还没有参加考试");
                            }
                        } else {
                            mRecommende.setVisibility(View.GONE);
                            mNoNetwork.setVisibility(View.VISIBLE);
                            mTiShiIcon.setImageResource(R.drawable.no_message);
                            mTiShiYu
                                    .setText("您还没有参加考试");
                        }
                    }
                });
        appManager.startManager(buildHttpEntity(CurrentPage, shouCount,
                studentId));
    }

    /**
     * sessionId and eType go through dealParams with the method name. page and pageSize are added
     * to the returned list afterwards, so they stay outside that processing.
     */
    private HttpEntity buildHttpEntity(String CurrentPage, String shouCount,
                                       String studentId) {
        HttpEntity entity = null;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(ZBasicNameValuePair.createBasicNameValuePair("sessionId",
                AamUserBeanUtils.getInstance().getAamUserBean().getSessionId()));
        params.add(ZBasicNameValuePair.createBasicNameValuePair("eType", "1"));
        List<NameValuePair> newparams = UrlUtil.dealParams(params,
                "hks.queryHistoryExam", ExaminationActivity.this);
        newparams
                .add(ZBasicNameValuePair.createBasicNameValuePair("page", CurrentPage));
        newparams
                .add(ZBasicNameValuePair.createBasicNameValuePair("pageSize", shouCount));
        try {
            entity = new UrlEncodedFormEntity(newparams, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return entity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Returning true consumes the tap, so the list performs no expand or collapse of its own and
     * the tap only opens the package details.
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

        Intent resultIntent = new Intent(ExaminationActivity.this,
                NameTicketDetailsActivity.class);
        resultIntent.putExtra("package_id",
                paperList.get(groupPosition).getPackage_id());
        resultIntent.putExtra("package_name", paperList.get(groupPosition).getPackage_name());
        getActivity().startActivity(resultIntent);

        return true;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Status "1" opens the single-test details with isfromsingletest set. Statuses "2" and "3"
        // open the marking screen with the same extras, passing the status through as exam_status.
        // Any other or null status opens nothing. The literal is the receiver, so a null status
        // does not throw. Returning false lets the list handle the tap as well.
        AchievementSubjectListBean mAchievementSubjectListBean = (AchievementSubjectListBean) paperList.get(groupPosition)
                .getUserExamPaperList().get(childPosition);
        String examStatus = ((AchievementSubjectListBean) paperList.get(groupPosition).getUserExamPaperList()
                .get(childPosition)).getMarking_status();
        if ("1".equalsIgnoreCase(examStatus)) {
            Intent subjectIntent5 = new Intent(ExaminationActivity.this,
                    SingleTestDetailsActivity.class);
            subjectIntent5.putExtra("accountId", accountid);
            subjectIntent5.putExtra("package_id", paperList.get(groupPosition).getPackage_id());
            subjectIntent5.putExtra("ep_id", mAchievementSubjectListBean.getEp_id());
            subjectIntent5.putExtra("isfromsingletest", true);
            getActivity().startActivity(subjectIntent5);
        } else if ("2".equalsIgnoreCase(examStatus)) {
            Intent subjectIntent2 = new Intent(
                    ExaminationActivity.this,
                    MarkExamPapersMainActivity.class);
            subjectIntent2.putExtra("studentId", accountid);
            subjectIntent2.putExtra("epId", mAchievementSubjectListBean.getEp_id());
            subjectIntent2.putExtra("packageId", paperList.get(groupPosition).getPackage_id());
            subjectIntent2.putExtra("exam_status",
                    mAchievementSubjectListBean.getMarking_status());
            getActivity().startActivity(subjectIntent2);
        } else if ("3".equalsIgnoreCase(examStatus)) {
            Intent subjectIntent3 = new Intent(
                    ExaminationActivity.this,
                    MarkExamPapersMainActivity.class);
            subjectIntent3.putExtra("studentId", accountid);
            subjectIntent3.putExtra("epId", mAchievementSubjectListBean.getEp_id());
            subjectIntent3.putExtra("packageId", paperList.get(groupPosition).getPackage_id());
            subjectIntent3.putExtra("exam_status",
                    mAchievementSubjectListBean.getMarking_status());
            getActivity().startActivity(subjectIntent3);
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Only the back button is wired to this listener, and it closes the screen.
            case R.id.left_btn:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the receiver registered in onCreate.
        unregisterReceiver(mBroadcastReceiver);
    }

}
