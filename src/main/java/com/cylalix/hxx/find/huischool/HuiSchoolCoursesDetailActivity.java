/*
 * Shows one course's detail screen, with a header video area above a three-page ViewPager: the
 * lesson directory as an expandable list, the course description, and a paged review list. The
 * course id comes from the "COURSE_ID" intent extra, and onCreate needs init, initView and
 * initVideoUI in that order, because each relies on views or fields the one before it set up. Each
 * server call builds a form entity from name/value pairs and passes it to a manager, whose
 * listener field updates the UI. The detail listener stores mCourseDetailBean and mCourseBean, and
 * the click handlers do nothing until both exist. Lesson playback is shared through playUrl,
 * onStart and isFirstPlay, which decide whether a lesson starts at once or waits for
 * surfaceCreated.
 */
package com.cylalix.hxx.find.huischool;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cylalix.hxx.BaseActivity;
import com.cylalix.hxx.HStudyApplication;
import com.cylalix.hxx.MainActivity;
import com.cylalix.hxx.R;
import com.cylalix.hxx.accout.LoginActivity;
import com.cylalix.hxx.accout.bean.AamUserBeanUtils;
import com.cylalix.hxx.find.adapter.CourseReviewListAdapter;
import com.cylalix.hxx.find.adapter.NormalViewPagerAdapter;
import com.cylalix.hxx.find.adapter.huiSchoolCourseDetailAdapter;
import com.cylalix.hxx.find.bean.CourseBean;
import com.cylalix.hxx.find.bean.CourseDetailBean;
import com.cylalix.hxx.find.bean.CourseDetailChildBean;
import com.cylalix.hxx.find.bean.CourseDetailParentBean;
import com.cylalix.hxx.find.bean.CourseReviewBean;
import com.cylalix.hxx.find.bean.CourseReviewListBean;
import com.cylalix.hxx.find.bean.OrderBean;
import com.cylalix.hxx.find.manager.CollectManager;
import com.cylalix.hxx.find.manager.CourseReviewManager;
import com.cylalix.hxx.find.manager.CreateOrderManager;
import com.cylalix.hxx.find.manager.HuiSchoolCoursesDetailManager;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.http.utils.UrlUtil;
import com.cylalix.hxx.http.utils.ZBasicNameValuePair;
import com.cylalix.hxx.markexampapers.PlayListener;
import com.cylalix.hxx.markexampapers.VideoPlayer;
import com.cylalix.hxx.practice.manager.EditionAddManager;
import com.cylalix.hxx.utils.DensityUtil;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.MathUtils;
import com.cylalix.hxx.utils.PreferenceUtils;
import com.cylalix.hxx.utils.StringUtil;
import com.cylalix.hxx.view.AutoListView;
import com.cylalix.hxx.view.CommonDialog;
import com.cylalix.hxx.view.WebImageView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class HuiSchoolCoursesDetailActivity extends BaseActivity implements View.OnClickListener, AutoListView.OnRefreshListener, AutoListView.OnLoadListener, SurfaceHolder.Callback {
    /**
     * Bound to the back_btn view but used as the favourite toggle: init gives it the star image,
     * and the back_btn case in onClick sends a collect or uncollect request.
     */
    @ViewInject(R.id.back_btn)
    private ImageButton mNews;
    /**
     * Bound to btn_common, which is the real exit button: its click stops the player and finishes
     * the activity.
     */
    @ViewInject(R.id.btn_common)
    private ImageButton mBack;
    private ViewPager viewPager;
    private ArrayList<View> views;
    @ViewInject(R.id.tv_title_name)
    private TextView mTitle;
    @ViewInject(R.id.ibtn_search)
    private ImageButton mSearch;
    /**
     * Page indices passed to setPosition; they follow the order in which getPagerList adds the
     * pages (directory, description, reviews).
     */
    public static final int TAB1 = 0;
    public static final int TAB2 = 1;
    public static final int TAB3 = 2;

    private TextView tv_tab1, tv_tab2, tab3_review, tab3_reviewcount;
    private LinearLayout tv_tab3;
    @ViewInject(R.id.course_tip)
    private TextView course_tip;

    private CourseReviewListAdapter mCourseReviewListAdapter;
    /**
     * Starts at -1 so the first setPosition(TAB1) differs from it and the tab styling is applied.
     */
    private int currentTab = -1;
    private View status_view, navigation_view;
    /**
     * Favourite state as the server sends it: "0" means not collected and any other value means
     * collected. The "1" here is replaced by the detail response in setCourseDetailData.
     */
    private String collectType = "1";

    /**
     * Set just before LoginActivity is opened, so that onResume reloads the course details once
     * when the user comes back.
     */
    private boolean isRefresh = false;
    /**
     * A new review dialog is built each time showAddReviewDialog runs.
     */
    private CommonDialog mCommonDialog;
    /**
     * The non-WiFi warning dialog is built once in checkNetState and reused afterwards.
     */
    private CommonDialog mCustomMenu;

    private TextView mAddreviewbtn, mReviewtitle;
    @ViewInject(R.id.start_btn)
    private Button start_btn;
    @ViewInject(R.id.start_btn_layout)
    private LinearLayout start_btn_layout;
    @ViewInject(R.id.video_img_layout)
    private FrameLayout video_img_layout;
    @ViewInject(R.id.wiv_video_bg)
    private WebImageView mImgView;

    private String course_id;

    @ViewInject(R.id.rly_header)
    private RelativeLayout rly_header;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before any content view is set, so this runs before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.huischool_course_detail);
        // Fills every @ViewInject field. It must run after setContentView, so the ids resolve, and
        // before init, which uses those fields at once.
        x.view().inject(this);
        course_id = getIntent().getStringExtra("COURSE_ID");
        init();
        initView();
        initVideoUI();
    }


    private void init() {


        // On API 19 and above the two spacer views are sized to the heights from getStatusHeight
        // and getNavigationHeight. On older versions they keep their layout sizes.
        setTintResource(R.drawable.bg_top);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            navigation_view = findViewById(R.id.navigation_view);
            status_view = findViewById(R.id.status_view);
            int statusheight = getStatusHeight(HuiSchoolCoursesDetailActivity.this);
            int navigationheight = getNavigationHeight(HuiSchoolCoursesDetailActivity.this);
            status_view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusheight));
            navigation_view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, navigationheight));
        }


        // mBack shows the back arrow and mNews the empty star. The star is swapped for the filled
        // one once setCourseDetailData sees the collected state.
        mBack.setImageResource(R.drawable.ic_back);
        mNews.setImageResource(R.drawable.new_star);
        mTitle.setText("课程详情");
        mBack.setOnClickListener(this);
        mNews.setOnClickListener(this);

        // INVISIBLE rather than GONE, so the header keeps the search button's space.
        mSearch.setVisibility(View.INVISIBLE);

        start_btn.setOnClickListener(this);
    }


    /**
     * These fields are filled by getPagerList from the inflated directory and description pages,
     * not from the activity layout.
     */
    private TextView mStudybtn, mSellview, mDescription_coursename, mVideo_count, mPurchase_number, mUseful_life, mStudent, mDescription;
    private LinearLayout sell_layout;

    private AutoListView mCoursesReviewListView;

    /**
     * 初始化控件
     */
    private void initView() {
        // Called from onCreate after init. Because getPagerList assigns expandableListView,
        // mCoursesReviewListView and the page text views, the pages must be built before
        // setPosition and before the child-click listener below.
        viewPager = (ViewPager) findViewById(R.id.tabs);
        tv_tab1 = (TextView) findViewById(R.id.tab1);
        tv_tab2 = (TextView) findViewById(R.id.tab2);
        tv_tab3 = (LinearLayout) findViewById(R.id.tab3);
        tab3_review = (TextView) findViewById(R.id.tab3_review);
        tab3_reviewcount = (TextView) findViewById(R.id.tab3_reviewcount);
        line_tab1 = findViewById(R.id.line_tab1);
        line_tab2 = findViewById(R.id.line_tab2);
        line_tab3 = findViewById(R.id.line_tab3);
        ViewTreeObserver observer = tv_tab1.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Each tab underline is made as wide as the first tab. The listener stays
                // registered, so this runs again on every layout pass; the underlines are only
                // resized when that width changed, since resizing itself causes another pass.
                if (line_tab1.getWidth() != tv_tab1.getWidth()) {
                    line_tab1.setLayoutParams(new LinearLayout.LayoutParams(tv_tab1.getWidth(), line_tab1.getHeight()));
                    line_tab2.setLayoutParams(new LinearLayout.LayoutParams(tv_tab1.getWidth(), line_tab1.getHeight()));
                    line_tab3.setLayoutParams(new LinearLayout.LayoutParams(tv_tab1.getWidth(), line_tab1.getHeight()));
                }

            }
        });

        // getPagerList also sets the views field itself, so this assignment stores the same list
        // again.
        views = getPagerList();// load pager view
        PagerAdapter adapter = new NormalViewPagerAdapter(views);

        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(pageChangeListener);
        // With currentTab still -1 this always applies the first-tab styling. TAB1 does not load
        // reviews.
        setPosition(TAB1);
        // Set so that, once the detail response arrives, mListener asks for review page 1 only to
        // fill the count in the third tab's label, without filling the list.
        isGetReviewCount = true;
        getCoursesDetail();
        // Each lesson tap goes through the network check before playback. Returning true marks the
        // click as handled.
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView arg0, View arg1, int arg2, int arg3, long arg4) {
                checkNetState(arg0, arg1, arg2, arg3, arg4);
                return true;
            }
        });

    }

    /**
     * Plays the tapped lesson at group arg2, child arg3 when allowed. A purchased course
     * (getPurchase "1") allows every lesson, while an unpurchased one allows only children whose
     * getIs_try is "1". Such trial plays set isOnlyTry, so no watch-history request is sent for
     * them. Nothing happens when the details have not loaded yet.
     */
    private void gotoplayVideo(ExpandableListView arg0, View arg1, int arg2, int arg3, long arg4) {
        boolean isCanPlay = false;
        boolean isOnlyTry = false;
        if (mCourseDetailBean != null && mCourseDetailBean.getData() != null) {
            CourseDetailParentBean bean = mCourseDetailBean.getData().get(arg2);
            if (bean != null) {
                CourseDetailChildBean childbean = bean.getChild().get(arg3);
                if ("1".equals(mCourseDetailBean.getPurchase())) {
                    isCanPlay = true;
                } else {
                    if (bean != null) {
                        if (childbean != null) {
                            if ("1".equals(childbean.getIs_try())) {
                                isCanPlay = true;
                                isOnlyTry = true;
                            }
                        }
                    }

                }
                if (isCanPlay) {

                    // Swaps the poster layout for the video layout, so the SurfaceView becomes
                    // visible and its surface can be created.
                    video_img_layout.setVisibility(View.GONE);
                    ll_video.setVisibility(View.VISIBLE);
                    playUrl = childbean.getVideo_path();
                    // On the first play the player may not exist yet, so only onStart is set and
                    // surfaceCreated starts playUrl. Later taps restart the existing player
                    // through changeVideoPlay.
                    if (isFirstPlay) {
                        isFirstPlay = false;
                        onStart = true;
                    } else {
                        changeVideoPlay();
                    }
                    if (!isOnlyTry) {
                        playVideoHistory(childbean);
                    }
                    // Marks only the tapped child as playing and clears every other child, so the
                    // adapter highlights one lesson. For example, a tap on group 1, child 2 leaves
                    // only data[1].child[2] true.
                    List<CourseDetailParentBean> parentlist = mCourseDetailBean.getData();
                    for (int i = 0; i < parentlist.size(); i++) {
                        List<CourseDetailChildBean> childlist = parentlist.get(i).getChild();
                        for (int j = 0; j < childlist.size(); j++) {
                            if (i == arg2 && j == arg3) {
                                mCourseDetailBean.getData().get(i).getChild().get(j).setIs_playing(true);
                            }else {
                                mCourseDetailBean.getData().get(i).getChild().get(j).setIs_playing(false);
                            }
                        }
                    }
                    courseAdapter.notifyDataSetChanged();
                }
            }
        }

    }

    /**
     * Switches the running player to the current playUrl. playMp starts nothing while the player
     * is playing, so the pause comes first. onStart ends as false, so a later surfaceCreated does
     * not start the lesson a second time.
     */
    private void changeVideoPlay() {
        onStart = false;
        tv_play_status.setImageResource(R.drawable.play_status_pause);
        progressBar.setProgress(0);
        if (play != null && play.isPlaying()) {
            play.pause();
        }
        onStart = true;
        playMp();
        onStart = false;
    }

    /**
     * Decides whether a lesson tap may play. With no active network a toast is shown; on WiFi, or
     * when the "CANNOWIFI" setting is true, it plays at once. On any other network the warning
     * dialog offers Settings, which opens MainActivity with the "SETWIFI_HUISCHOOL" extra and
     * finishes this screen, or Cancel, which plays anyway. The parameters are final because the
     * dialog listeners capture them.
     */
    private void checkNetState(final ExpandableListView arg0, final View arg1, final int arg2, final int arg3, final long arg4) {
        boolean isCanNoWifi = PreferenceUtils.getInstance().getSettingBool("CANNOWIFI", false);
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            Toast.makeText(getActivity(), "请检查网络连接", Toast.LENGTH_SHORT).show();
        } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI || isCanNoWifi) {
            gotoplayVideo(arg0, arg1, arg2, arg3, arg4);
        } else {
            // The dialog is created only once, but both button listeners are set again on every
            // call, so they always use the arguments of the latest tap.
            if (mCustomMenu == null)
                mCustomMenu = new CommonDialog(HuiSchoolCoursesDetailActivity.this, R.style.Loading, R.layout.tishi_dialog);
            TextView content = (TextView) mCustomMenu.findViewById(R.id.tv_tishi);
            content.setText("使用非WIFI网络播放/下载，会产生手机 流量，如有需要请去“设置”打开开关！");
            TextView setok = (TextView) mCustomMenu.findViewById(R.id.tv_ok);
            TextView setcancel = (TextView) mCustomMenu.findViewById(R.id.tv_cancel);
            setok.setText("设置");
            setok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismissDialog();
                    Intent intent = new Intent(HuiSchoolCoursesDetailActivity.this, MainActivity.class);
                    intent.putExtra("SETWIFI_HUISCHOOL", true);
                    startActivity(intent);
                    HuiSchoolCoursesDetailActivity.this.finish();

                }
            });
            setcancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismissDialog();
                    gotoplayVideo(arg0, arg1, arg2, arg3, arg4);
                }
            });
            mCustomMenu.setparams();
            mCustomMenu.show();
        }
    }

    protected void dismissDialog() {
        if (mCustomMenu != null && mCustomMenu.isShowing()) {
            mCustomMenu.dismiss();
        }
    }

    private ExpandableListView expandableListView;

    /**
     * Inflates the three pages in the order directory, description, reviews. That order must match
     * TAB1 to TAB3 and the indices that onClick passes to setCurrentItem. The buy button and the
     * add-review button get this activity as their click listener here.
     */
    private ArrayList<View> getPagerList() {
        views = new ArrayList<View>();
        LayoutInflater inflater = LayoutInflater.from(this);
        View view1 = inflater.inflate(R.layout.course_directory_view, null);
        expandableListView = (ExpandableListView) view1.findViewById(R.id.expandableListView1);
        mSellview = (TextView) view1.findViewById(R.id.sellview);
        mStudybtn = (TextView) view1.findViewById(R.id.studybtn);
        mStudybtn.setOnClickListener(this);
        sell_layout = (LinearLayout) view1.findViewById(R.id.sell_layout);
        View view2 = inflater.inflate(R.layout.course_description_view, null);
        mDescription_coursename = (TextView) view2.findViewById(R.id.description_coursename);
        mVideo_count = (TextView) view2.findViewById(R.id.tv_video_count);
        mPurchase_number = (TextView) view2.findViewById(R.id.tv_purchase_number);

        mUseful_life = (TextView) view2.findViewById(R.id.tv_useful_life);
        mStudent = (TextView) view2.findViewById(R.id.tv_student);
        mDescription = (TextView) view2.findViewById(R.id.tv_description);
        View view3 = inflater.inflate(R.layout.course_review_view, null);
        mCoursesReviewListView = (AutoListView) view3.findViewById(R.id.review_list);
        mCoursesReviewListView.setOnLoadListener(this);
        mCoursesReviewListView.setOnRefreshListener(this);
        mAddreviewbtn = (TextView) view3.findViewById(R.id.addreviewbtn);
        mReviewtitle = (TextView) view3.findViewById(R.id.reviewtitle);
        mAddreviewbtn.setOnClickListener(this);
        views.add(view1);
        views.add(view2);
        views.add(view3);
        return views;
    }

    private View line_tab1, line_tab2, line_tab3;

    /**
     * Does nothing when the position equals currentTab, so reselecting a tab or calling it again
     * for the same page sends no extra request. For the review tab, every switch to it builds a
     * new adapter over CourseReviewList and asks for page 1 with what = 0, so the list is replaced
     * rather than appended.
     */
    private void setPosition(int position) {
        if (position != currentTab) {
            currentTab = position;
            if (position == 0) {
                line_tab1.setVisibility(View.VISIBLE);
                line_tab2.setVisibility(View.INVISIBLE);
                line_tab3.setVisibility(View.INVISIBLE);
                tv_tab1.setTextColor(getResources().getColor(R.color.color_ff6d3f));
                tv_tab2.setTextColor(getResources().getColor(R.color.color_373737));
                tab3_review.setTextColor(getResources().getColor(R.color.color_373737));
                tab3_reviewcount.setTextColor(getResources().getColor(R.color.color_373737));
            } else if (position == 1) {
                line_tab2.setVisibility(View.VISIBLE);
                line_tab1.setVisibility(View.INVISIBLE);
                line_tab3.setVisibility(View.INVISIBLE);
                tv_tab2.setTextColor(getResources().getColor(R.color.color_ff6d3f));
                tv_tab1.setTextColor(getResources().getColor(R.color.color_373737));
                tab3_review.setTextColor(getResources().getColor(R.color.color_373737));
                tab3_reviewcount.setTextColor(getResources().getColor(R.color.color_373737));
            } else {
                line_tab3.setVisibility(View.VISIBLE);
                line_tab2.setVisibility(View.INVISIBLE);
                line_tab1.setVisibility(View.INVISIBLE);
                tab3_review.setTextColor(getResources().getColor(R.color.color_ff6d3f));
                tab3_reviewcount.setTextColor(getResources().getColor(R.color.color_ff6d3f));
                tv_tab2.setTextColor(getResources().getColor(R.color.color_373737));
                tv_tab1.setTextColor(getResources().getColor(R.color.color_373737));
                mCourseReviewListAdapter = new CourseReviewListAdapter(this, CourseReviewList);
                mCoursesReviewListView.setAdapter(mCourseReviewListAdapter);
                what = 0;
                // Cleared so that reviewListListener treats the coming response as list data and
                // not just the count.
                isGetReviewCount = false;
                currentPage = 1;
                getCoursesReviewList(currentPage);
            }
        }
    }

    /**
     * Click handler for the header, pager and video-start buttons. Every action that needs the
     * server first requires both detail beans. Without a login it sets isRefresh and opens
     * LoginActivity, so the details are reloaded when the user returns.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_tab1:
                viewPager.setCurrentItem(0);
                break;
            case R.id.ll_tab2:
                viewPager.setCurrentItem(1);
                break;
            case R.id.ll_tab3:
                viewPager.setCurrentItem(2);
                break;
            case R.id.back_btn:
                if (mCourseDetailBean != null && mCourseBean != null) {
                    if (HStudyApplication.isLogin) {
                        // Sends the opposite of the current state: "0" (not collected) sends type
                        // "1", and any other state sends "0". mCollectListener flips collectType
                        // only after the server answers "0".
                        if ("0".equals(collectType)) {
                            collectCourse("1");
                        } else {
                            collectCourse("0");
                        }
                    } else {
                        isRefresh = true;
                        Intent login_intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(login_intent);
                    }
                }
                break;
            case R.id.studybtn:
                if (mCourseDetailBean != null && mCourseBean != null) {
                    if (HStudyApplication.isLogin) {
                        createOrder();
                    } else {
                        isRefresh = true;
                        Intent login_intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(login_intent);
                    }
                }
                break;
            case R.id.addreviewbtn:
                if (mCourseDetailBean != null && mCourseBean != null) {
                    if (HStudyApplication.isLogin) {
                        showAddReviewDialog();
                    } else {
                        isRefresh = true;
                        Intent login_intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(login_intent);
                    }
                }
                break;
            // The "continue learning" button. A purchase value of exactly "0" stops here with a
            // toast, while any other value, null included, goes on to playback.
            case R.id.start_btn:
                if (mCourseDetailBean != null && mCourseBean != null) {
                    if (HStudyApplication.isLogin) {
                        String purchase = mCourseDetailBean.getPurchase();
                        if ("0".equals(purchase)) {
                            Toast.makeText(getActivity(), "您未购买该课程，请先购买", Toast.LENGTH_LONG).show();
                            return;
                        }
                        video_img_layout.setVisibility(View.GONE);
                        ll_video.setVisibility(View.VISIBLE);
                        if (mCourseDetailBean.getData() != null && mCourseDetailBean.getData().size() > 0) {
                            // With no last-lesson id it plays the first child of the first group
                            // and highlights only that child. The player is started later by
                            // surfaceCreated through onStart, as on a first tap.
                            if (StringUtil.isNullOrEmpty(mCourseDetailBean.getLastCourseId())) {
                                List<CourseDetailChildBean> childlist = mCourseDetailBean.getData().get(0).getChild();
                                if (childlist != null && childlist.size() > 0) {
                                    playUrl = childlist.get(0).getVideo_path();
                                    isFirstPlay = false;
                                    onStart = true;
                                    playVideoHistory(childlist.get(0));
                                }
                                List<CourseDetailParentBean> parentlist = mCourseDetailBean.getData();
                                for (int i = 0; i < parentlist.size(); i++) {
                                    List<CourseDetailChildBean> groupChildren = parentlist.get(i).getChild();
                                    for (int j = 0; j < groupChildren.size(); j++) {
                                        if (i == 0 && j == 0) {
                                            mCourseDetailBean.getData().get(i).getChild().get(j).setIs_playing(true);
                                        } else {
                                            mCourseDetailBean.getData().get(i).getChild().get(j).setIs_playing(false);
                                        }
                                    }
                                }
                                courseAdapter.notifyDataSetChanged();

                            } else {
                                // Resumes at the lesson after the last one watched. When the match
                                // is at (i, j) the target is (i, j+1); past the end of a group it
                                // is (i+1, 0) if the next group has children, and otherwise it
                                // stays (i, j). With group sizes [3, 2], last (0, 1) gives (0, 2),
                                // last (0, 2) gives (1, 0), and last (1, 1) stays at (1, 1). If no
                                // id matches, the target keeps its default (0, 0).
                                String lastCourseId = mCourseDetailBean.getLastCourseId();
                                int nextParentId = 0;
                                int nextChildId = 0;
                                boolean isRefleshlist = false;
                                List<CourseDetailParentBean> parentlist = mCourseDetailBean.getData();
                                for (int i = 0; i < parentlist.size(); i++) {
                                    List<CourseDetailChildBean> childlist = parentlist.get(i).getChild();
                                    for (int j = 0; j < childlist.size(); j++) {
                                        if (lastCourseId.equals(childlist.get(j).getDirectory_id())) {
                                            isRefleshlist = true;
                                            int lastParentId = i;
                                            int lastChildId = j;
                                            if (lastChildId == childlist.size() - 1) {
                                                if (lastParentId == parentlist.size() - 1) {
                                                    nextParentId = lastParentId;
                                                    nextChildId = lastChildId;
                                                } else if (parentlist.get((lastParentId + 1)).getChild() != null && parentlist.get((lastParentId + 1)).getChild().size() > 0) {
                                                    nextParentId = lastParentId + 1;
                                                    nextChildId = 0;
                                                } else {
                                                    nextParentId = lastParentId;
                                                    nextChildId = lastChildId;
                                                }
                                            } else {
                                                nextParentId = lastParentId;
                                                nextChildId = lastChildId + 1;
                                            }
                                        }
                                        // Highlighting is done in the same pass as the search.
                                        // That works because the target is never before the match,
                                        // and isRefleshlist is already true by the time the loop
                                        // reaches it.
                                        if (isRefleshlist && i == nextParentId && j == nextChildId) {
                                            mCourseDetailBean.getData().get(i).getChild().get(j).setIs_playing(true);
                                        } else {
                                            mCourseDetailBean.getData().get(i).getChild().get(j).setIs_playing(false);
                                        }
                                    }
                                }
                                courseAdapter.notifyDataSetChanged();
                                playUrl = parentlist.get((nextParentId)).getChild().get((nextChildId)).getVideo_path();
                                isFirstPlay = false;
                                onStart = true;
                                playVideoHistory(parentlist.get((nextParentId)).getChild().get((nextChildId)));

                            }
                        }

                    } else {
                        isRefresh = true;
                        Intent login_intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(login_intent);
                    }
                }
                break;
            // Stops playback before finishing, as the back key does in onKeyDown.
            case R.id.btn_common:
                if (play != null) {
                    play.stop();
                }
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Reloads only after a login detour. It returns to the first tab and clears isGetReviewCount,
     * so the detail reload does not trigger a count-only review request.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isRefresh) {
            isRefresh = false;
            setPosition(TAB1);
            isGetReviewCount = false;
            getCoursesDetail();
        }
    }

    private CourseDetailBean mCourseDetailBean;
    private CourseBean mCourseBean;

    /**
     * 日志用的参数文本，sessionId 的值被屏蔽
     */
    private String paramsForLog(List<NameValuePair> params) {
        StringBuilder builder = new StringBuilder("[");
        for (NameValuePair pair : params) {
            if (builder.length() > 1) {
                builder.append(", ");
            }
            builder.append(pair.getName()).append('=');
            builder.append("sessionId".equals(pair.getName()) ? "***" : pair.getValue());
        }
        return builder.append(']').toString();
    }

    /**
     * Detail request: the sessionId is added only when the user is logged in. The pairs go through
     * UrlUtil.dealParams with the method name "course.detail", and the returned list is what gets
     * encoded and logged. If encoding throws, the method returns null.
     */
    private HttpEntity createCoursesEntity() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(ZBasicNameValuePair.createBasicNameValuePair("courseId", course_id));
        if (HStudyApplication.isLogin) {
            params.add(ZBasicNameValuePair.createBasicNameValuePair("sessionId", AamUserBeanUtils.getInstance().getAamUserBean().getSessionId()));
        }
        final List<NameValuePair> newparams = UrlUtil.dealParams(params, "course.detail", this);
        HttpEntity entity = null;
        try {
            entity = new UrlEncodedFormEntity(newparams, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        LogUtils.d("------课程详情接口----", paramsForLog(newparams));
        return entity;
    }

    /**
     * The response reaches mListener, which stores the beans and may go on to request the review
     * count.
     */
    private void getCoursesDetail() {
        HuiSchoolCoursesDetailManager manager = new HuiSchoolCoursesDetailManager(getActivity(), UrlUtil.ROOT_URL);
        manager.setManagerListener(mListener);
        manager.startManager(createCoursesEntity());
    }

    private huiSchoolCourseDetailAdapter courseAdapter;

    /**
     * Fills the header and the pages from a detail response. The favourite star follows
     * getCollect, the tip text shows the last lesson name or a not-started message, and the buy
     * row is hidden only when getPurchase is "1". If the price can't be formatted, the exception
     * is caught and the rest still runs. The course image path, or "" when there is no course
     * object, is also handed to the directory adapter.
     */
    private void setCourseDetailData(CourseDetailBean bean) {
        collectType = bean.getCollect();
        if ("0".equals(collectType)) {
            mNews.setImageResource(R.drawable.new_star);
        } else {
            mNews.setImageResource(R.drawable.new_star_effect);
        }
        if (StringUtil.isNullOrEmpty(bean.getLastCourseName())) {
            course_tip.setText("你还没有开始学习");
        } else {
            course_tip.setText("上次学到:" + bean.getLastCourseName());
        }
        String videoImg_path = "";
        if (bean.getCourse() != null) {
            videoImg_path = bean.getCourse().getImg_path();
            if (StringUtil.isNullOrEmpty(videoImg_path)) {
                mImgView.setImageResource(R.drawable.error);
            } else {
                mImgView.setURLAsync(videoImg_path, R.drawable.error);
            }
            mDescription_coursename.setText(bean.getCourse().getCourse_name());
            mVideo_count.setText(bean.getCourse().getVideo_count() + "课时");
            mPurchase_number.setText(bean.getCourse().getPurchase_number() + "人在学");
            mUseful_life.setText(bean.getCourse().getUseful_life() + "天有效期");
            mStudent.setText(bean.getCourse().getStudents());
            mDescription.setText(bean.getCourse().getDescription());
            mReviewtitle.setText(bean.getCourse().getCourse_name());
            if ("1".equals(bean.getPurchase())) {
                sell_layout.setVisibility(View.GONE);
            } else {
                sell_layout.setVisibility(View.VISIBLE);
            }
            try {
                mSellview.setText("¥" + MathUtils.changeF2Y(bean.getCourse().getSell_price()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Builds a new adapter for every response and expands all groups. The group-click listener
        // returns true, which consumes the click, so groups cannot be collapsed.
        if (bean.getData() != null) {
            courseAdapter = new huiSchoolCourseDetailAdapter(this, bean.getData(), videoImg_path, bean.getPurchase());
            expandableListView.setAdapter(courseAdapter);
            expandableListView.setGroupIndicator(null);
            for (int i = 0; i < courseAdapter.getGroupCount(); i++) {
                expandableListView.expandGroup(i);
            }
            expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                @Override
                public boolean onGroupClick(ExpandableListView arg0, View arg1, int arg2, long arg3) {
                    return true;
                }
            });
        }
    }

    /**
     * Favourite request. It reads the sessionId without a login check, which holds because onClick
     * calls collectCourse only when the user is logged in.
     */
    private HttpEntity createCollectCoursesEntity(String type) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(ZBasicNameValuePair.createBasicNameValuePair("sessionId", AamUserBeanUtils.getInstance().getAamUserBean().getSessionId()));
        params.add(ZBasicNameValuePair.createBasicNameValuePair("courseId", course_id));
        params.add(ZBasicNameValuePair.createBasicNameValuePair("type", type));
        final List<NameValuePair> newparams = UrlUtil.dealParams(params, "course.collectionCourse", this);
        HttpEntity entity = null;
        try {
            entity = new UrlEncodedFormEntity(newparams, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        LogUtils.d("------收藏和取消收藏课程接口----", paramsForLog(newparams));
        return entity;
    }

    private void collectCourse(String type) {
        CollectManager manager = new CollectManager(this, UrlUtil.ROOT_URL);
        manager.setManagerListener(mCollectListener);
        manager.startManager(createCollectCoursesEntity(type));
    }

    /**
     * Order request with the course name and sell price from mCourseBean, relType "1" and the
     * course id. It is reached only from the studybtn case, after mCourseBean is set and login is
     * checked.
     */
    private HttpEntity createOrderEntity() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(ZBasicNameValuePair.createBasicNameValuePair("sessionId", AamUserBeanUtils.getInstance().getAamUserBean().getSessionId()));
        params.add(ZBasicNameValuePair.createBasicNameValuePair("orderName", mCourseBean.getCourse_name()));
        params.add(ZBasicNameValuePair.createBasicNameValuePair("orderPrice", mCourseBean.getSell_price()));
        params.add(ZBasicNameValuePair.createBasicNameValuePair("relType", "1"));
        params.add(ZBasicNameValuePair.createBasicNameValuePair("relId", course_id));
        final List<NameValuePair> newparams = UrlUtil.dealParams(params, "create.order", this);
        HttpEntity entity = null;
        try {
            entity = new UrlEncodedFormEntity(newparams, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        LogUtils.d("------统一下单接口----", paramsForLog(newparams));
        return entity;
    }

    private void createOrder() {
        CreateOrderManager manager = new CreateOrderManager(this, UrlUtil.ROOT_URL);
        manager.setManagerListener(mCreateOrderListener);
        manager.startManager(createOrderEntity());
    }

    /**
     * Watch-history request for one lesson. Unlike the other builders, it logs the list before
     * dealParams rather than the list that is sent.
     */
    private HttpEntity buildPlayVideoHttpEntity(CourseDetailChildBean mchildBean) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(ZBasicNameValuePair.createBasicNameValuePair("sessionId", AamUserBeanUtils.getInstance().getAamUserBean().getSessionId()));
        params.add(ZBasicNameValuePair.createBasicNameValuePair("courseId", mCourseBean.getCourse_id()));
        params.add(ZBasicNameValuePair.createBasicNameValuePair("directoryId", mchildBean.getDirectory_id()));
        params.add(ZBasicNameValuePair.createBasicNameValuePair("directoryName", mchildBean.getDirectory_name()));
        params.add(ZBasicNameValuePair.createBasicNameValuePair("videoCount", mCourseBean.getVideo_count()));
        final List<NameValuePair> newparams = UrlUtil.dealParams(params, "course.playvideo", this);
        HttpEntity entity = null;
        try {
            entity = new UrlEncodedFormEntity(newparams, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        LogUtils.d("------记录观看课程视频接口----", paramsForLog(params));
        return entity;
    }

    /**
     * Sets HuiSchoolMainActivity's static isRefresh flag before sending. The result listener
     * ignores every outcome, so a failure leaves playback unaffected.
     */
    private void playVideoHistory(CourseDetailChildBean mchildBean) {
        HuiSchoolMainActivity.isRefresh = true;
        EditionAddManager manager = new EditionAddManager(this, UrlUtil.ROOT_URL);
        manager.setManagerListener(mPlayVideoListener);
        manager.startManager(buildPlayVideoHttpEntity(mchildBean));
    }

    /**
     * pageSize ("10") and page are appended after dealParams, so they are sent but dealParams
     * never sees them. The log prints the full list as is.
     */
    private HttpEntity createCoursesReviewEntity(String currentPage) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(ZBasicNameValuePair.createBasicNameValuePair("courseId", course_id));
        final List<NameValuePair> newparams = UrlUtil.dealParams(params, "course.review", this);
        newparams.add(ZBasicNameValuePair.createBasicNameValuePair("pageSize", "10"));
        newparams.add(ZBasicNameValuePair.createBasicNameValuePair("page", currentPage));
        HttpEntity entity = null;
        try {
            entity = new UrlEncodedFormEntity(newparams, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        LogUtils.d("------课程讨论列表接口----", newparams.toString());
        return entity;
    }

    /**
     * The page number is sent as text, for example 2 becomes "2". The response goes to
     * reviewListListener, which reads the isGetReviewCount and what flags.
     */
    private void getCoursesReviewList(int currentPage) {
        CourseReviewManager manager = new CourseReviewManager(this, UrlUtil.ROOT_URL);
        manager.setManagerListener(reviewListListener);
        manager.startManager(createCoursesReviewEntity("" + currentPage));
    }

    /**
     * Review submission: the sessionId is added only when logged in, and the course code comes
     * from mCourseBean.
     */
    private HttpEntity createAddCoursesReviewEntity(String review) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(ZBasicNameValuePair.createBasicNameValuePair("courseId", course_id));
        params.add(ZBasicNameValuePair.createBasicNameValuePair("courseCode", mCourseBean.getCourse_code()));
        if (HStudyApplication.isLogin) {
            params.add(ZBasicNameValuePair.createBasicNameValuePair("sessionId", AamUserBeanUtils.getInstance().getAamUserBean().getSessionId()));
        }
        params.add(ZBasicNameValuePair.createBasicNameValuePair("review", review));
        final List<NameValuePair> newparams = UrlUtil.dealParams(params, "course.addReview", this);
        HttpEntity entity = null;
        try {
            entity = new UrlEncodedFormEntity(newparams, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        LogUtils.d("------评论课程接口----", paramsForLog(newparams));
        return entity;
    }

    /**
     * Reuses CollectManager for this request, but with mAddCourseReviewListener, which reloads the
     * first review page on success.
     */
    private void AddCourseReview(String review) {
        CollectManager manager = new CollectManager(this, UrlUtil.ROOT_URL);
        manager.setManagerListener(mAddCourseReviewListener);
        manager.startManager(createAddCoursesReviewEntity(review));
    }

    /**
     * When the text is empty, a toast is shown and the dialog stays open. Otherwise the review is
     * sent and the dialog is dismissed before any reply arrives.
     */
    private void showAddReviewDialog() {
        mCommonDialog = new CommonDialog(getActivity(), R.style.Loading, R.layout.course_addreview_dialog);
        final EditText reviewedt = (EditText) mCommonDialog.findViewById(R.id.reviewedt);
        TextView fabubtn = (TextView) mCommonDialog.findViewById(R.id.sendreviewbtn);
        fabubtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                String write = reviewedt.getText().toString();
                if (StringUtil.isNullOrEmpty(write)) {
                    Toast.makeText(HuiSchoolCoursesDetailActivity.this.getActivity(), "评价不能为空", Toast.LENGTH_LONG).show();
                } else {
                    AddCourseReview(write);
                    mCommonDialog.dismiss();
                }
            }
        });
        mCommonDialog.setparams();
        mCommonDialog.show();
    }

    /**
     * Here an empty result code counts as success. A sell price of exactly "0" is handled as an
     * immediate purchase: back to the first tab, details reloaded without the review count, and an
     * "action_course" broadcast sent. Any other price opens CourseSureOrderActivity with the
     * returned OrderBean and the course bean as extras.
     */
    private AbstractWebLoadManager.OnWebLoadListener<ResultBean> mCreateOrderListener = new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {

        @Override
        public void OnPaserComplete(ResultBean t) {
            dismissLoaddialog();
            if (t != null && TextUtils.isEmpty(t.getCode())) {
                if ("0".equals(mCourseBean.getSell_price())) {
                    setPosition(TAB1);
                    isGetReviewCount = false;
                    HuiSchoolMainActivity.isRefresh = true;
                    Toast.makeText(getActivity(), "购买课程成功", Toast.LENGTH_LONG).show();
                    getCoursesDetail();
                    Intent course_intent = new Intent("action_course");
                    sendBroadcast(course_intent);
                } else {
                    OrderBean mOrderBean = (OrderBean) t.getResult();
                    if (mOrderBean != null) {
                        Intent orderItent = new Intent(getActivity(), CourseSureOrderActivity.class);
                        orderItent.putExtra("CreateOrderBean", mOrderBean);
                        orderItent.putExtra("CourseBean", mCourseBean);
                        startActivity(orderItent);
                    }
                }
            }
        }

        @Override
        public void OnError(String error) {
            dismissLoaddialog();
        }

        @Override
        public void OnCancel() {
            dismissLoaddialog();
        }

        @Override
        public void OnStart() {
            showDialog(HuiSchoolCoursesDetailActivity.this);
        }
    };

    /**
     * Review paging state. what is 0 for replace (refresh) and 1 for append (load more); its
     * initial -1 makes the handler only notify the adapter. CourseReviewTempList holds just the
     * latest page, and CourseReviewList, the adapter's data, is changed only in the handler.
     */
    private int currentPage = 1;
    private int totalPage = 1;
    private int what = -1;
    private List<CourseReviewBean> CourseReviewList = new ArrayList<CourseReviewBean>();
    private List<CourseReviewBean> CourseReviewTempList = new ArrayList<CourseReviewBean>();
    private AbstractWebLoadManager.OnWebLoadListener<ResultBean> reviewListListener = new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {

        // On a count-only request the flag is used up and only the tab label changes, with no
        // message to the handler. Otherwise the page, total pages and count come from the
        // response, and the page's reviews are posted under the current what. A failed result code
        // still posts an empty page, so the list view's refresh or load state is completed. A null
        // result bean posts nothing.
        @Override
        public void OnPaserComplete(ResultBean t) {
            if (t != null && TextUtils.isEmpty(t.getCode())) {
                CourseReviewTempList.clear();
                CourseReviewListBean mCourseReviewListBean = (CourseReviewListBean) t.getResult();
                if (mCourseReviewListBean != null) {
                    if (isGetReviewCount) {
                        isGetReviewCount = false;
                        tab3_reviewcount.setText("(" + mCourseReviewListBean.getTotalRecord() + ")");
                    } else {
                        currentPage = mCourseReviewListBean.getPage();
                        totalPage = mCourseReviewListBean.getTotalPage();
                        tab3_reviewcount.setText("(" + mCourseReviewListBean.getTotalRecord() + ")");
                        if (mCourseReviewListBean.getData() != null) {
                            CourseReviewTempList.addAll(mCourseReviewListBean.getData());
                            Message msg = handler.obtainMessage();
                            msg.what = what;
                            handler.sendMessage(msg);
                        } else {
                            CourseReviewTempList.addAll(new ArrayList<CourseReviewBean>());
                            Message msg = handler.obtainMessage();
                            msg.what = what;
                            handler.sendMessage(msg);
                        }
                    }
                }
            } else {
                CourseReviewTempList.addAll(new ArrayList<CourseReviewBean>());
                Message msg = handler.obtainMessage();
                msg.what = what;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void OnError(String error) {
            // Errors are handled the same way as a cancel.
            OnCancel();
        }

        @Override
        public void OnCancel() {
            // Undoes the page increment from onLoad for a failed load-more. For example, a failed
            // request for page 2 puts currentPage back to 1, so the next onLoad asks for page 2
            // again.
            if (what == 1) {
                currentPage--;
                mCoursesReviewListView.onLoadComplete();
            }
        }

        @Override
        public void OnStart() {

        }
    };

    /**
     * Created during construction, so messages are handled on the main thread. Case 0 replaces the
     * list with the new page, and case 1 appends it. The size of the latest page is then passed to
     * setResultSize, including 0 for an empty page.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mCoursesReviewListView.onRefreshComplete();
                    CourseReviewList.clear();
                    CourseReviewList.addAll(CourseReviewTempList);
                    break;
                case 1:
                    mCoursesReviewListView.onLoadComplete();
                    CourseReviewList.addAll(CourseReviewTempList);
                    break;
                default:
                    break;
            }
            if (mCourseReviewListAdapter != null) {
                mCourseReviewListAdapter.notifyDataSetChanged();
            }
            mCoursesReviewListView.setResultSize(CourseReviewTempList.size());
        }
    };


    private AbstractWebLoadManager.OnWebLoadListener<ResultBean> mPlayVideoListener = new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {

        @Override
        public void OnPaserComplete(ResultBean t) {
        }

        @Override
        public void OnError(String error) {
        }

        @Override
        public void OnCancel() {
        }

        @Override
        public void OnStart() {
        }
    };

    /**
     * Success here needs the code "0". It then reloads review page 1 with what = 0, so the new
     * review shows at the top of a replaced list.
     */
    private AbstractWebLoadManager.OnWebLoadListener<ResultBean> mAddCourseReviewListener = new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {
        @Override
        public void OnPaserComplete(ResultBean t) {
            dismissLoaddialog();
            if (t != null && !TextUtils.isEmpty(t.getCode())) {
                if (t.getCode().equals("0")) {
                    Toast.makeText(getActivity(), "评价成功", Toast.LENGTH_LONG).show();
                    currentPage = 1;
                    what = 0;
                    getCoursesReviewList(currentPage);
                } else {
                    Toast.makeText(getActivity(), "评价失败", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getActivity(), "评价失败", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void OnError(String error) {
            dismissLoaddialog();
        }

        @Override
        public void OnCancel() {
            dismissLoaddialog();
        }

        @Override
        public void OnStart() {
            showDialog(getActivity());
        }
    };

    /**
     * True only while an initial detail load is pending, or while one is in flight after initView
     * set it. mListener then requests one review page, and reviewListListener uses that page only
     * for the count.
     */
    private boolean isGetReviewCount = false;

    /**
     * On code "0" it broadcasts "action_course", flips collectType and swaps the star image. On
     * failure the toast wording depends on the state before the request, which is left unchanged.
     */
    private AbstractWebLoadManager.OnWebLoadListener<ResultBean> mCollectListener = new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {
        @Override
        public void OnPaserComplete(ResultBean t) {
            dismissLoaddialog();
            if (t != null && !TextUtils.isEmpty(t.getCode())) {
                if (t.getCode().equals("0")) {
                    Intent course_intent = new Intent("action_course");
                    sendBroadcast(course_intent);
                    if ("0".equals(collectType)) {
                        collectType = "1";
                        Toast.makeText(getActivity(), "收藏成功", Toast.LENGTH_LONG).show();
                        mNews.setImageResource(R.drawable.new_star_effect);
                    } else {
                        collectType = "0";
                        Toast.makeText(getActivity(), "取消收藏成功", Toast.LENGTH_LONG).show();
                        mNews.setImageResource(R.drawable.new_star);
                    }
                } else {
                    if ("0".equals(collectType)) {
                        Toast.makeText(getActivity(), "收藏失败", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), "取消收藏失败", Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                if ("0".equals(collectType)) {
                    Toast.makeText(getActivity(), "收藏失败", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), "取消收藏失败", Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        public void OnError(String error) {
            dismissLoaddialog();
        }

        @Override
        public void OnCancel() {
            dismissLoaddialog();
        }

        @Override
        public void OnStart() {
            showDialog(getActivity());
        }
    };

    /**
     * Empty result code means success. setCourseDetailData runs before the beans are stored, so
     * the click handlers see the new data only after the screen is filled. If isGetReviewCount is
     * set, the count request for currentPage follows.
     */
    private AbstractWebLoadManager.OnWebLoadListener<ResultBean> mListener = new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {

        @Override
        public void OnPaserComplete(ResultBean t) {
            dismissLoaddialog();
            if (t != null && TextUtils.isEmpty(t.getCode())) {
                CourseDetailBean bean = (CourseDetailBean) t.getResult();
                if (bean != null) {
                    setCourseDetailData(bean);
                    mCourseDetailBean = (CourseDetailBean) bean;
                    mCourseBean = mCourseDetailBean.getCourse();
                }
                if (isGetReviewCount) {
                    getCoursesReviewList(currentPage);
                }
            }
        }

        @Override
        public void OnError(String error) {
            dismissLoaddialog();
        }

        @Override
        public void OnCancel() {
            dismissLoaddialog();
        }

        @Override
        public void OnStart() {
            showDialog(getActivity());
        }
    };

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int arg0) {

            // Swipes and setCurrentItem both end up here, so the tab styling and the review
            // loading follow the visible page.
            setPosition(arg0);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };


    private boolean pause = false;
    /**
     * Recorded from the SurfaceView each time its surface is created.
     */
    private int displayWidth;
    private int displayHeight;
    private LinearLayout ll_video;
    @ViewInject(R.id.contentlayout)
    private LinearLayout contentlayout;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private ImageView tv_play_change_full;
    private ImageView tv_play_status;
    private SeekBar progressBar;
    private TextView tv_current_time;
    private TextView tv_total_time;
    private LinearLayout loadingAnim;
    private TextView video_play_error_info;
    private RelativeLayout video_display;

    /**
     * Registers this activity as the surface callback, so surfaceCreated sets up the player. The
     * seek bar runs from 0 to 100, and the loading image's frame animation starts once here, if it
     * is an AnimationDrawable.
     */
    private void initVideoUI() {
        video_display = (RelativeLayout) findViewById(R.id.video_display);
        ll_video = (LinearLayout) findViewById(R.id.ll_video);
        surfaceView = (SurfaceView) findViewById(R.id.video_detail_surface_view);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        tv_play_change_full = (ImageView) findViewById(R.id.tv_play_change_full);
        tv_play_status = (ImageView) findViewById(R.id.tv_play_status);
        progressBar = (SeekBar) findViewById(R.id.video_progress_bar);
        progressBar.setMax(100);
        progressBar.setProgress(0);
        progressBar.setOnSeekBarChangeListener(seekBarListener);
        tv_play_change_full.setClickable(true);
        tv_play_change_full.setOnClickListener(new ControlOnClickListener());
        tv_play_status.setClickable(true);
        tv_play_status.setOnClickListener(new ControlOnClickListener());
        tv_current_time = (TextView) findViewById(R.id.tv_current_play_time);
        tv_total_time = (TextView) findViewById(R.id.tv_total_play_time);
        loadingAnim = (LinearLayout) findViewById(R.id.loading_anim);
        video_play_error_info = (TextView) findViewById(R.id.video_play_error_info);
        ImageView img_loading = (ImageView) findViewById(R.id.loadImg);
        Drawable drawable = img_loading.getDrawable();
        if (drawable != null && drawable instanceof AnimationDrawable) {
            AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
            animationDrawable.start();
        }
    }

    /**
     * 显示加载动画，缓冲时长
     */
    public void loadingAnimDisplay() {
        // Hides any error text first, so the loading view and the error message are never shown
        // together.
        playErrorMiss();
        if (loadingAnim != null) {
            loadingAnim.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏播放错误提示
     */
    public void playErrorMiss() {
        if (video_play_error_info != null) {
            video_play_error_info.setVisibility(View.GONE);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        LogUtils.d("hxx", "video----surfaceChanged----");
    }

    /**
     * Creates the player on the first surface only, then binds it to this holder and registers a
     * new listener on every creation. A play requested before the surface existed (onStart) starts
     * here and the flag is cleared.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        LogUtils.d("hxx", "video----surfaceCreated----");
        displayWidth = surfaceView.getWidth();
        displayHeight = surfaceView.getHeight();
        if (play == null) {
            play = new VideoPlayer();
        }
        play.setDisplay(holder);
        play.registerListener(new MyVideoPlayListener(progressBar));
        if (onStart) {
            loadingAnimDisplay();
            playMp();
            onStart = false;
        }
    }

    /**
     * Starts nothing if the player is already playing. With an empty playUrl only the loading view
     * appears. The seek bar stays disabled until onPrepared enables it, so it can't seek before
     * the video is ready.
     */
    private void playMp() {
        if (!play.isPlaying()) {
            loadingAnimDisplay();
            if (!StringUtil.isNullOrEmpty(playUrl)) {
                tv_play_status.setImageResource(R.drawable.play_status_pause);
                progressBar.setEnabled(false);
                play.playUrl(playUrl);
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    private VideoPlayer play;
    private boolean onStart;
    /**
     * Minute and second strings of the current position, rebuilt on every position update.
     */
    private String min = "", sec = "";
    private String playUrl = "";

    /**
     * Turns player callbacks into UI updates. Its progressBar field holds the same SeekBar that
     * surfaceCreated passes in, hiding the outer field of the same name.
     */
    public class MyVideoPlayListener extends PlayListener {

        private ProgressBar progressBar;

        public MyVideoPlayListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public void onPlayCurrPos(int postion, int duration) {
            LogUtils.d("hxx", " onPlayCurrPos Enter");
            // Position callbacks are skipped while the duration is zero or less, which also avoids
            // dividing by zero. For example, position 90000 ms of 360000 ms gives progress 100 *
            // 90000 / 360000 = 25 and the text "01:30/" and "06:00". The int product stays in
            // range up to about 21,474,836 ms.
            if (duration > 0) {
                progressBar.setProgress(progressBar.getMax() * postion / duration);
                min = String.format("%02d", postion / 1000 / 60);
                sec = String.format("%02d", (postion / 1000) % 60);
                tv_current_time.setText(min + ":" + sec + "/");
                String total_min = String.format("%02d", duration / 1000 / 60);
                String total_sec = String.format("%02d", (duration / 1000) % 60);
                tv_total_time.setText(total_min + ":" + total_sec);

            }
        }

        @Override
        public void onBufferingUpdate(int pos) {
            LogUtils.d("hxx", "video----onBufferingUpdate----");

        }

        @Override
        public void onCompletion() {
            LogUtils.d("hxx", "video----onCompletion----");
            tv_play_status.setImageResource(R.drawable.play_status_pause);
            progressBar.setProgress(0);
        }

        /**
         * Hides the loading view, pauses the player if it is still playing, and shows the
         * load-failed text in the video area.
         */
        @Override
        public void onError() {
            LogUtils.d("hxx", "video----onError----");
            loadingAnimMiss();
            if (play != null) {
                if (play.isPlaying()) {
                    play.pause();
                    tv_play_status.setImageResource(R.drawable.play_status_pause);
                }
            }
            showPlayError("加载失败");
        }

        /**
         * The video is ready: loading is hidden, the status image changes, and seeking is allowed
         * again.
         */
        @Override
        public void onPrepared() {
            LogUtils.d("hxx", "video----onPrepared----");
            loadingAnimMiss();
            tv_play_status.setImageResource(R.drawable.play_status_play);
            progressBar.setEnabled(true);
        }

        @Override
        public void onLoading() {
            LogUtils.d("hxx", "video----onLoading----");
            loadingAnimDisplay();
        }

        @Override
        public void onSeekComplete() {
            LogUtils.d("hxx", "video----onSeekComplete----");
            loadingAnimMiss();
        }

        @Override
        public void onPause() {
            LogUtils.d("hxx", "video----onPause----");
            loadingAnimMiss();
        }
    }

    public void loadingAnimMiss() {
        LogUtils.d("hxx", "video----loadingAnimMiss----");
        if (loadingAnim != null) {
            loadingAnim.setVisibility(View.GONE);
        }
    }

    public void showPlayError(String msg) {
        if (video_play_error_info != null) {
            loadingAnimMiss();
            video_play_error_info.setVisibility(View.VISIBLE);
            video_play_error_info.setText(msg);
        }
    }

    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        // Seeks only after the drag ends: the target is duration * progress / max. For example,
        // 600000 ms at progress 40 gives 240000 ms. Playback then resumes, with the loading view
        // shown until onSeekComplete hides it.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            LogUtils.d("hxx", "video----onStopTrackingTouch----");
            loadingAnimDisplay();
            play.setCurrPos(play.getDuration() * seekBar.getProgress() / seekBar.getMax());
            play.play();
            tv_play_status.setImageResource(R.drawable.play_status_play);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            LogUtils.d("hxx", "video----onStartTrackingTouch----");
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            LogUtils.d("hxx", "video----onProgressChanged----");
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LogUtils.d("hxx", "video----onConfigurationChanged----");
        // Landscape hides the header, the content layout, the poster and the pager, and makes the
        // video fill the screen. Portrait restores them with a video 200 dp tall. The poster stays
        // hidden in both cases, because this change only happens once video is showing.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            contentlayout.setVisibility(View.GONE);
            rly_header.setVisibility(View.GONE);
            video_img_layout.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            ll_video.setVisibility(View.VISIBLE);
            tv_play_change_full.setImageResource(R.drawable.full2);
            LinearLayout.LayoutParams pramas = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            ll_video.setLayoutParams(pramas);
            setTintColor(0xffbebec1);
        } else {
            contentlayout.setVisibility(View.VISIBLE);
            rly_header.setVisibility(View.VISIBLE);
            video_img_layout.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            ll_video.setVisibility(View.VISIBLE);
            tv_play_change_full.setImageResource(R.drawable.btn_mini_full_screen);
            LinearLayout.LayoutParams pramas = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 200));
            ll_video.setLayoutParams(pramas);
            setTintResource(R.drawable.bg_top);

        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * One listener class for the two video controls. Play/pause is ignored while the loading view
     * is shown. The full-screen button requests the other orientation, which leads to
     * onConfigurationChanged.
     */
    public class ControlOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_play_status:
                    if (!loadingAnim.isShown()) {
                        if (play.isPlaying()) {
                            play.pause();
                            tv_play_status.setImageResource(R.drawable.play_status_pause);
                        } else {
                            play.play();
                            tv_play_status.setImageResource(R.drawable.play_status_play);
                        }
                    }
                    break;
                case R.id.tv_play_change_full:
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        HuiSchoolCoursesDetailActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        HuiSchoolCoursesDetailActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                    break;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses when the screen leaves the foreground. Playback is not resumed by onResume, so
        // the user restarts it with the status button.
        if (play != null) {
            play.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (play != null) {
            play.stop();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back stops the player and finishes. The method returns false for every key, including
        // back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (play != null) {
                play.stop();
            }
            finish();
        }
        return false;
    }

    @Override
    public void onLoad() {
        // Loads the next page only while currentPage < totalPage, using what = 1 so the handler
        // appends. For example, at page 2 of 3 it requests page 3, and at page 3 of 3 it sends no
        // request and reports a result size of 0.
        if (currentPage < totalPage) {
            what = 1;
            currentPage++;
            getCoursesReviewList(currentPage);
        } else {
            mCoursesReviewListView.setResultSize(0);
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh always reloads from page 1 and replaces the list.
        what = 0;
        currentPage = 1;
        getCoursesReviewList(currentPage);
    }



    /**
     * True until the first lesson play. That first play relies on surfaceCreated, while later
     * plays restart the player directly through changeVideoPlay.
     */
    private boolean isFirstPlay = true;
}
