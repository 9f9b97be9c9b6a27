/*
 * Drives the home tab: it inflates one root view and reuses it, then wires four shortcut tiles,
 * three lists (exam tasks, enrollment papers, enrolled courses) and a banner carousel, and fills
 * them all from one home request. getData builds a form body with createHomeEntity and runs
 * HomeManager. On a parsed result it refills the backing lists that the adapters hold, toggles
 * each section's empty or hidden views, and rebuilds the carousel. A broadcast receiver,
 * registered in onActivityCreated and removed in onDestroy, re-runs getData on login, logout, task
 * and course events. The carousel pads its banner list with wrap-around copies, and a Timer thread
 * posts the next page index to a Handler every five seconds.
 */
package com.cylalix.hxx.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.cylalix.hxx.HStudyApplication;
import com.cylalix.hxx.R;
import com.cylalix.hxx.accout.bean.AamUserBean;
import com.cylalix.hxx.accout.bean.AamUserBeanUtils;
import com.cylalix.hxx.adapter.AdViewAdapter;
import com.cylalix.hxx.bean.AdBean;
import com.cylalix.hxx.exam.NameTicketActivity;
import com.cylalix.hxx.exam.SingleTestDetailsActivity;
import com.cylalix.hxx.find.huischool.HuiSchoolCoursesActivity;
import com.cylalix.hxx.find.huischool.HuiSchoolCoursesDetailActivity;
import com.cylalix.hxx.fragment.adapter.CoursesAdapter;
import com.cylalix.hxx.fragment.adapter.PapersAdapter;
import com.cylalix.hxx.fragment.adapter.TasksAdapter;
import com.cylalix.hxx.fragment.bean.BannersBean;
import com.cylalix.hxx.fragment.bean.CoursesBean;
import com.cylalix.hxx.fragment.bean.HomeBean;
import com.cylalix.hxx.fragment.bean.PapersBean;
import com.cylalix.hxx.fragment.bean.TasksBean;
import com.cylalix.hxx.fragment.manager.HomeManager;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.http.utils.UrlUtil;
import com.cylalix.hxx.http.utils.ZBasicNameValuePair;
import com.cylalix.hxx.markexampapers.MarkExamPapersMainActivity;
import com.cylalix.hxx.more.AnalyticalWrongAcitivity;
import com.cylalix.hxx.more.RecommendedSchoolsDetailsActivity;
import com.cylalix.hxx.practice.PracticeMainActivity;
import com.cylalix.hxx.task.MoreTaskActivity;
import com.cylalix.hxx.task.StageTestActivity;
import com.cylalix.hxx.utils.FilterUtil;
import com.cylalix.hxx.utils.LoadingDialog;
import com.cylalix.hxx.utils.PreferenceUtils;
import com.cylalix.hxx.utils.StringUtil;
import com.cylalix.hxx.view.AdvertNewView;
import com.cylalix.hxx.view.ScrollListView;
import com.cylalix.hxx.work.WorkTimeLineActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;

/**
 * 主页
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {
    private LinearLayout ll_work;
    private LinearLayout ll_nameTicket;
    private LinearLayout ll_exercise;
    private LinearLayout ll_wrong;
    private ImageView ad_default;
    private AdvertNewView viewpager;
    /**
     * Number of real banners, which is the number of dots to draw; it stays 0 until setupADView
     * runs.
     */
    private int dot_count = 0;
    private LinearLayout flag_layout;
    private RelativeLayout mParentAd;
    private TextView mAdTtile;
    private LinearLayout ll_course;
    private LinearLayout nodata_papers;
    private LinearLayout nodata_course;
    private LinearLayout ll_job;
    private AdViewAdapter adAdapter;
    private Context context;
    /**
     * List handed to the pager. With more than one banner it is [last, all banners, first], so a
     * swipe past either end lands on a copy that onPageSelected swaps for the real page.
     */
    private List<AdBean> allItems;
    /**
     * The real banners, without the wrap-around copies; after setupADView this is the same list
     * object as temp.
     */
    private List<AdBean> items;
    /**
     * Scratch list that both loaders clear and then refill with AdBeans built from the banners.
     */
    private List<AdBean> temp = new ArrayList<AdBean>();
    /**
     * Auto-scroll timer; it is created in onPageSelected, cancelled there before each restart, and
     * cancelled in onDestroy.
     */
    private Timer timer = null;
    private ScrollListView mRecommende;
    private ImageView mMoreRecommend;
    private ImageView mMoreCourse;
    private ImageView mMoreJob;
    private ScrollListView mcourse;
    private ScrollListView mJob;
    private DisplayImageOptions options;
    /**
     * Connectivity, checked once in initUI; getData does nothing while this is false.
     */
    private boolean mNetWork = false;
    /**
     * Inflated once and kept across view re-creations, see onCreateView.
     */
    private View root;
    private TextView goto_order;
    private TextView goto_study;
    private LoadingDialog dialog;
    //==================实体=====================
    private List<PapersBean> papersList = new ArrayList<PapersBean>();
    /**
     * The four backing lists are handed to their adapters once in initUI and afterwards only
     * cleared and refilled in place, so each adapter keeps seeing the same object; assigning a new
     * list would detach it from its adapter.
     */
    private List<CoursesBean> coursesList = new ArrayList<CoursesBean>();
    private List<BannersBean> bannersList = new ArrayList<BannersBean>();
    private List<TasksBean> tasksList = new ArrayList<TasksBean>();//考试任务
    private PapersAdapter papersAdapter = null;
    private CoursesAdapter coursesAdapter = null;
    private TasksAdapter tasksAdapter = null;
    
    /*
     * 创建fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //复用已创建的布局，先从旧的父布局中移除
        if(root == null) {
            // Inflated without a parent because the fragment manager attaches it. Once created,
            // root is kept, so a later onCreateView returns the same view, and its listeners and
            // list contents carry over.
            root = inflater.inflate(R.layout.fragment_home, null);
        }
        // A view can have only one parent. If the kept root is still attached to a container from
        // an earlier pass, it must be detached here, or adding it again throws
        // IllegalStateException.
        ViewGroup parent = (ViewGroup)root.getParent();
        if(parent != null) {
            parent.removeView(root);
        }
        return root;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Stored for building the carousel's dot views and its adapter.
        context = getActivity();
        // initUI runs before the receiver is registered, and initUI itself makes the first getData
        // call.
        initUI();
        //注册广播 
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("action.loginsuccess");
        myIntentFilter.addAction("action.logout");
        myIntentFilter.addAction("action.tasks");
        myIntentFilter.addAction("action.submit");
        myIntentFilter.addAction("action.SubscribePaperPackage");
        myIntentFilter.addAction("action.tasks.begin.end");
        myIntentFilter.addAction("action_course");
        // Each action in the filter triggers a reload in mBroadcastReceiver. This registration is
        // paired with unregisterReceiver in onDestroy, so the receiver stays active for the
        // fragment's whole life, not only while the tab is visible.
        getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    /**
     * Looks up every view under root, attaches adapters and click handlers, checks connectivity,
     * then calls getData. The lookups must come before getData, because its callbacks toggle these
     * views.
     */
    private void initUI() {
        mParentAd = (RelativeLayout)root.findViewById(R.id.adlayout);
        //招生信息
        mMoreRecommend = (ImageView)root.findViewById(R.id.iv_more);
        mMoreRecommend.setOnClickListener(this);
        //在学课程
        mMoreCourse = (ImageView)root.findViewById(R.id.iv_course_more);
        mMoreCourse.setOnClickListener(this);
        //考试任务
        mMoreJob = (ImageView)root.findViewById(R.id.iv_job_more);
        mMoreJob.setOnClickListener(this);
        //考试任务,自定义list列表
        mJob = (ScrollListView)root.findViewById(R.id.job_list);
        tasksAdapter = new TasksAdapter(tasksList,getActivity());
        mJob.setAdapter(tasksAdapter);
        mJob.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                
                // The position indexes tasksList directly; this works because the adapter was
                // built on this same list. rel_type picks the screen: 1 opens a test and branches
                // on state, 2 does nothing, 3 opens a stage test, and any other value is ignored.
                TasksBean tasksBean = tasksList.get(position);
                String type = tasksBean.getRel_type();
                if("1".equals(type)) {
                    String state = tasksBean.getState();
                    // State 1 goes to the test details and state 2 to the marked paper; other
                    // states do nothing. The two screens read different extra keys: package_id and
                    // ep_id for the first, packageId and epId for the second.
                    if("1".equals(state)) {
                        //直接进入详情
                        Intent tasksIntent01 = new Intent(getActivity(), SingleTestDetailsActivity.class);
                        tasksIntent01.putExtra("package_id", tasksBean.getPackage_id());
                        tasksIntent01.putExtra("ep_id", tasksBean.getEp_id());
                        startActivity(tasksIntent01);
                    } else if("2".equals(state)) {
                        //直接进入结果详情
                        Intent tasksIntent02 = new Intent(getActivity(), MarkExamPapersMainActivity.class);
                        tasksIntent02.putExtra("packageId", tasksBean.getPackage_id());
                        tasksIntent02.putExtra("epId", tasksBean.getEp_id());
                        startActivity(tasksIntent02);
                    }
                } else if("2".equals(type)) {//导练暂时没有
                } else if("3".equals(type)) {
                    //跳转到分段测试详情
                    Intent tasksIntent2 = new Intent(getActivity(), StageTestActivity.class);
                    // The whole bean is passed, so TasksBean must be Serializable or Parcelable
                    // for this putExtra overload to apply.
                    tasksIntent2.putExtra("tasksBean", tasksBean);
                    startActivity(tasksIntent2);
                }
            }
        });
        
        //招生信息,自定义list列表
        mRecommende = (ScrollListView)root.findViewById(R.id.papers_list);
        papersAdapter = new PapersAdapter(papersList,getActivity());
        mRecommende.setAdapter(papersAdapter);
        mRecommende.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //进入招生详情页面
                Intent papersIntent = new Intent(getActivity(), RecommendedSchoolsDetailsActivity.class);
                // The school id comes from the tapped row; papersList is the adapter's own list,
                // so the positions line up.
                papersIntent.putExtra("SchoolId", papersList.get(position).getSchool_id());
                getActivity().startActivity(papersIntent);
            }
        });
        
        //在学课程,自定义list列表
        mcourse = (ScrollListView)root.findViewById(R.id.course_list);
        coursesAdapter = new CoursesAdapter(coursesList,getActivity());
        mcourse.setAdapter(coursesAdapter);
        
        mcourse.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 进入课程详情页面
                Intent courseIntent = new Intent(getActivity(), HuiSchoolCoursesDetailActivity.class);
                courseIntent.putExtra("COURSE_ID", coursesList.get(position).getCourse_id());
                getActivity().startActivity(courseIntent);
            }
        });
        //招生信息没数据展示图案
        nodata_papers = (LinearLayout)root.findViewById(R.id.nodata_papers);
        // Both empty-state views start hidden; the loaders show them when their section comes back
        // empty.
        nodata_papers.setVisibility(View.GONE);
        //在学课程没数据展示图案
        nodata_course = (LinearLayout)root.findViewById(R.id.nodata_course);
        nodata_course.setVisibility(View.GONE);
        //跳转去报名
        goto_order = (TextView)root.findViewById(R.id.goto_order);
        goto_order.setOnClickListener(this);
        //跳转去学习
        goto_study = (TextView)root.findViewById(R.id.goto_study);
        goto_study.setOnClickListener(this);
        // Checked only here, once per view setup; getData relies on this stored value and does not
        // check again.
        mNetWork = isNetworkAvailable(getActivity());
        //菜单
        ll_work = (LinearLayout)root.findViewById(R.id.ll_work);
        ll_nameTicket = (LinearLayout)root.findViewById(R.id.ll_nameTicket);
        ll_exercise = (LinearLayout)root.findViewById(R.id.ll_exercise);
        ll_wrong = (LinearLayout)root.findViewById(R.id.ll_wrong);
        // Container for the whole task section; it is hidden when there are no tasks.
        ll_job = (LinearLayout)root.findViewById(R.id.joblayout);
        ll_course = (LinearLayout)root.findViewById(R.id.ll_course);

        ll_work.setOnClickListener(this);
        ll_nameTicket.setOnClickListener(this);
        ll_exercise.setOnClickListener(this);
        ll_wrong.setOnClickListener(this);
        ll_course.setOnClickListener(this);
        // First load; broadcasts and setUserVisibleHint also call getData later.
        getData();
    }
    
    /** 判断网络状态 */
    public static boolean isNetworkAvailable(Context context) {
        // Returns true only when there is an active network whose state is CONNECTED; a missing
        // ConnectivityManager or no active network gives false.
        ConnectivityManager connectivity = (ConnectivityManager)context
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
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onActivityCreated.
        getActivity().unregisterReceiver(mBroadcastReceiver);
        if (timer != null) {
            // Stops the timer thread, so no further page indexes are posted.
            timer.cancel();
            timer = null;
        }
        // Drops page switches the timer has already queued, which would otherwise run against the
        // pager after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
    }
    
    @Override
    public void loaddata(String desc) {
        
    }

    /**
     * Precondition: items_temp must not be empty, because its last element is read
     * unconditionally; both callers call this only when at least one banner exists. Example:
     * banners A, B, C give allItems C, A, B, C, A and dot_count 3, while a single banner A gives
     * allItems A with no padding.
     */
    private void setupADView(List<AdBean> items_temp) {
        allItems = new ArrayList<AdBean>();
        items = new ArrayList<AdBean>();
        // This keeps a reference to the caller's list rather than a copy, so items is temp itself
        // and is emptied whenever a loader clears temp.
        items = items_temp;
        allItems.add(items.get(items.size() - 1));
        if (items.size() > 1) {
            allItems.addAll(items);
            allItems.add(items.get(0));
        }
        dot_count = items.size();
        // initAdView must run before the adapter is set, because it looks up viewpager and the dot
        // layout used just below.
        initAdView();
        // Each load makes a new adapter and replaces the previous one on the pager.
        adAdapter = new AdViewAdapter<AdBean>(context, allItems, options);
        viewpager.setAdapter(adAdapter);
        ad_default.setVisibility(View.GONE);
        viewpager.setVisibility(View.VISIBLE);
        // Index 1 is the first real banner, skipping the leading copy of the last one.
        if (items.size() > 1) {
            viewpager.setCurrentItem(1);
        }
        generatePageControl(0);
    }
    
    /**
     * Receives page indexes from ScrollTimerTask in msg.what. It is bound to the looper of the
     * thread that constructs the fragment, so the pager is moved there and not on the Timer
     * thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            viewpager.setCurrentItem(msg.what);
            // With padding, pager indexes 1..N map to dots 0..N-1; with a single unpadded banner,
            // the index is the dot.
            if (allItems.size() > 2) {
                generatePageControl(msg.what - 1);
            } else {
                generatePageControl(msg.what);
            }
        }

    };
    
    /**
     * Runs on the Timer's own thread and only works out the next index, which it hands to the
     * handler.
     */
    private class ScrollTimerTask extends TimerTask {
        
        @Override
        public void run() {
            int count = allItems.size();
            // With one banner (count 1) the index stays 0, so the pager is just kept on its only
            // page.
            int index = 0;
            if (count > 2) {
                try {
                    index = viewpager.getCurrentItem();
                    // Cycles through the real pages 1..N. Example with 3 banners (count 5):
                    // current 1 gives 2, 2 gives 3, and 3 gives 3 % 3 + 1 = 1, jumping straight
                    // back to the first real page. If reading the pager throws, index stays 0.
                    index = (index) % (count - 2) + 1;
                } catch (Exception e) {
                }
            }
            handler.sendEmptyMessage(index);
        }
    }

    /**
     * Called from setupADView on every load, so the view lookups and the page-change listener are
     * set again each time.
     */
    private void initAdView() {
        viewpager = (AdvertNewView)root.findViewById(R.id.viewpager);
        viewpager.setPagerView(new ViewPager(context));

        ad_default = (ImageView)root.findViewById(R.id.ad_default);

        flag_layout = (LinearLayout)root.findViewById(R.id.page_layout);
        mAdTtile = (TextView)root.findViewById(R.id.tv_ad_title);

        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Positions 0 and N+1 are the padding copies, and selecting one jumps without
                // animation to the real page it mirrors. Example with 3 banners: position 0 (copy
                // of C) jumps to 3 with dot 2, and position 4 (copy of A) jumps to 1 with dot 0.
                if (allItems.size() > 2) {
                    if (position < 1) {// 首位之前，跳转到末尾（N）
                        int index = items.size();
                        viewpager.setCurrentItem(index, false);
                        generatePageControl(index - 1);
                    } else if (position > items.size()) {// 末位之后，跳转到首位（1）
                        viewpager.setCurrentItem(1, false);// 不能写0，否则还是跳转到末尾
                        generatePageControl(0);
                    } else {
                        generatePageControl(position - 1);
                    }
                } else {
                    generatePageControl(position);
                }
                // Every selection, swiped or timed, restarts the timer, so auto-scroll waits a
                // full five seconds after any page change. The previous timer is cancelled first
                // so timers do not stack.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                timer = new Timer();
                timer.schedule(new ScrollTimerTask(), 5000, 5000);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }
    
    /**
     * Rebuilds the dots from scratch on every call: dot_count image views, with the one at
     * position marked selected. A position outside 0..dot_count-1 leaves every dot unselected, and
     * the row is hidden when there are fewer than two banners.
     */
    private void generatePageControl(int position) {
        flag_layout.removeAllViews();
            
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // A 3-pixel gap after each dot; layout margins are raw pixels, not dp.
        params.rightMargin = 3;
        if(dot_count<2){
            flag_layout.setVisibility(View.GONE);
        }else{
            flag_layout.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < dot_count; i++) {
            ImageView image = new ImageView(context);
            image.setLayoutParams(params);
            if (i == position) {
                image.setImageResource(R.drawable.point_selected);
            } else {
                image.setImageResource(R.drawable.point_normal);
            }
            flag_layout.addView(image);
        }        
    }
    
    /**
     * One LoadingDialog is created lazily and then reused. Each call updates its message and shows
     * it only if it is not already showing. Nothing is shown while the activity is finishing.
     */
    protected void showDialog(String msg) {
        if(!getActivity().isFinishing()){
            if (dialog == null) {
                // 显示loadingView
                dialog = new LoadingDialog(getActivity(), R.style.Loading);
            }
            dialog.setMessage(msg);
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    }
    
    protected void showDialog() {
        showDialog("获取资源... ");
    }
    // 消失dialog
    protected void dismissLoaddialog() {
        // Does nothing if no dialog was ever created.
        if (dialog != null) {
            dialog.dismiss();
        }     
    }
    /**
     * 可见且用户已登录时，若有数据为空则重新加载
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Reloads whenever the tab becomes visible to a logged-in user and any of the four lists
        // is empty, so a user with, say, no tasks triggers a fresh request on every visit. If this
        // runs before initUI, mNetWork is still false and getData makes no request.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if(HStudyApplication.isLogin){//用户登录了
                if(papersList==null||coursesList==null||bannersList==null||tasksList==null ||
                        papersList.size()==0||coursesList.size()==0||bannersList.size()==0||tasksList.size()==0) {
                    getData();
                }
            }
          }
    }
    
    /**
     * Rebuilds the sections from JSON stored under the homeData preference, following the network
     * path in getData. Here, courses and tasks are shown only for a logged-in user, and papersList
     * is cleared without being refilled and without its views being changed.
     */
    private void getCache() {
        String homeJson = PreferenceUtils.getInstance().getSettingStr("homeData", "");
        Gson gson = new Gson();
        HomeBean homeBean = (HomeBean) gson.fromJson(homeJson, HomeBean.class);
        papersList.clear();
        coursesList.clear();
        bannersList.clear();
        tasksList.clear();
        temp.clear();
        // 在学课程
        if (HStudyApplication.isLogin && homeBean.getCourses()!=null&&homeBean.getCourses().size() > 0) {
            coursesList.addAll(homeBean.getCourses());
            mcourse.setVisibility(View.VISIBLE);
            nodata_course.setVisibility(View.GONE);
            mMoreCourse.setVisibility(View.VISIBLE);
            coursesAdapter.notifyDataSetChanged();
        } else {
            mcourse.setVisibility(View.GONE);
            nodata_course.setVisibility(View.VISIBLE);
            mMoreCourse.setVisibility(View.INVISIBLE);
        }
        // banners
        if (homeBean.getBanners()!=null &&homeBean.getBanners().size() > 0) {
            bannersList.addAll(homeBean.getBanners());
            for (int i = 0; i < bannersList.size(); i++) {
                BannersBean bean = bannersList.get(i);
                AdBean adBean = new AdBean();
                adBean.setTitle(bean.getBanner_name());
                adBean.setImg(bean.getPic_url());
                adBean.setDownloadpath(bean.getLocation_url());
                temp.add(adBean);
            }
            setupADView(temp);
        } 
        
        // 考试任务
        if (HStudyApplication.isLogin && homeBean.getTasks()!=null && homeBean.getTasks().size() > 0) {
            tasksList.addAll(homeBean.getTasks());
            ll_job.setVisibility(View.VISIBLE);
            mMoreJob.setVisibility(View.VISIBLE);
            //任务个数只有一个的时候标记为true
            if(tasksList.size()==1){
                for (int i = 0; i < tasksList.size(); i++) {
                    TasksBean bean = tasksList.get(i);
                    bean.setFlag(true);
                }
            }else{
                for (int i = 0; i < tasksList.size(); i++) {
                    TasksBean bean = tasksList.get(i);
                    bean.setFlag(false);
                }
            }
            tasksAdapter.notifyDataSetChanged();
        }else{
            ll_job.setVisibility(View.GONE);
            mMoreJob.setVisibility(View.INVISIBLE);
        }
    }
    
    @Override
    public void onClick(View v) {
        // Several entries lead to the same screen. iv_more, goto_order and ll_nameTicket all open
        // NameTicketActivity, while iv_course_more, goto_study and ll_course all open
        // HuiSchoolCoursesActivity. Navigation goes through FilterUtil.next rather than
        // startActivity.
        switch (v.getId()) {
        case R.id.iv_more://报名招生
            FilterUtil.next(getActivity(), NameTicketActivity.class);
            break;
        case R.id.iv_job_more://考试任务
            FilterUtil.next(getActivity(), MoreTaskActivity.class);
            break;
        case R.id.goto_order://去报名
            FilterUtil.next(getActivity(), NameTicketActivity.class);
            break;
        case R.id.iv_course_more://在学课程
            FilterUtil.next(getActivity(), HuiSchoolCoursesActivity.class);
            break;
        case R.id.goto_study://去学习
            FilterUtil.next(getActivity(), HuiSchoolCoursesActivity.class);
            break;
        case R.id.ll_nameTicket://报名
            FilterUtil.next(getActivity(), NameTicketActivity.class);
            break;
        case R.id.ll_work://作业
            FilterUtil.next(getActivity(), WorkTimeLineActivity.class);
            break;
        case R.id.ll_exercise:// 练习
            FilterUtil.next(getActivity(), PracticeMainActivity.class);
            break;
        case R.id.ll_course:// 课程
            FilterUtil.next(getActivity(), HuiSchoolCoursesActivity.class);
            break;
        case R.id.ll_wrong: // 错题
            FilterUtil.next(getActivity(), AnalyticalWrongAcitivity.class);
            break;
        default:
            break;
        }
    }

    /**
     * 广播
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Repeats the registered filter; every one of these actions simply reloads the whole
            // home page.
            if (action.equals("action.loginsuccess")||action.equals("action.logout")||action.equals("action.tasks")||action.equals("action.submit")||
                    action.equals("action.SubscribePaperPackage")||action.equals("action.tasks.begin.end")||action.equals("action_course")) {
                getData();
            }
        }
    };
    
    /**
     * Sends the home request only if mNetWork was true when initUI ran; otherwise it returns
     * without doing anything. Each call builds a new HomeManager and listener. The loading dialog
     * is shown on start and dismissed on cancel, on error and on completion.
     */
    public void getData() {
        if (mNetWork) {// 有网络
            HomeManager manager = new HomeManager(getActivity(), UrlUtil.ROOT_URL);
            manager.setManagerListener(new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {

                @Override
                public void OnStart() {
                    showDialog();
                } 

                @Override
                public void OnCancel() {
                    dismissLoaddialog(); 
                }

                @Override
                public void OnError(String error) {
                    dismissLoaddialog();
                }

                @Override
                public void OnPaserComplete(ResultBean result) {
                    dismissLoaddialog();
                    // The success branch needs a non-null result whose code
                    // StringUtil.isNullOrEmpty reports as empty; the payload is then cast to
                    // HomeBean. Each list is cleared, refilled in place and its adapter notified.
                    // A null or empty section hides its list and its more icon; for courses and
                    // papers, the empty-state view is also shown.
                    if(result!=null&&StringUtil.isNullOrEmpty(result.getCode())){
                        HomeBean homeBean  = (HomeBean)result.getResult();
                        papersList.clear();
                        coursesList.clear();
                        bannersList.clear();
                        tasksList.clear();
                        temp.clear();
                        // 在学课程
                        if (homeBean.getCourses()!=null&& homeBean.getCourses().size() > 0) {
                            coursesList.addAll(homeBean.getCourses());
                            mcourse.setVisibility(View.VISIBLE);
                            nodata_course.setVisibility(View.GONE);
                            mMoreCourse.setVisibility(View.VISIBLE);
                            coursesAdapter.notifyDataSetChanged();
                        } else {
                            mcourse.setVisibility(View.GONE);
                            nodata_course.setVisibility(View.VISIBLE);
                            mMoreCourse.setVisibility(View.INVISIBLE);
                        }
                        // 招生信息
                        if (homeBean.getPapers()!=null&& homeBean.getPapers().size() > 0) {
                            papersList.addAll(homeBean.getPapers());
                            mRecommende.setVisibility(View.VISIBLE);
                            nodata_papers.setVisibility(View.GONE);
                            mMoreRecommend.setVisibility(View.VISIBLE);
                            papersAdapter.notifyDataSetChanged();
                        } else {
                            mRecommende.setVisibility(View.GONE);
                            nodata_papers.setVisibility(View.VISIBLE);
                            mMoreRecommend.setVisibility(View.INVISIBLE);
                        }
                        // banners
                        if (homeBean.getBanners()!=null&& homeBean.getBanners().size() > 0) {
                            bannersList.addAll(homeBean.getBanners());
                            for (int i = 0; i < bannersList.size(); i++) {
                                BannersBean bean = bannersList.get(i);
                                AdBean adBean = new AdBean();
                                adBean.setTitle(bean.getBanner_name());
                                adBean.setImg(bean.getPic_url());
                                adBean.setDownloadpath(bean.getLocation_url());
                                temp.add(adBean);
                            }
                            setupADView(temp);
                        } 
                
                        // 考试任务
                        if (homeBean.getTasks()!=null&& homeBean.getTasks().size() > 0) {
                            tasksList.addAll(homeBean.getTasks());
                            mMoreJob.setVisibility(View.VISIBLE);
                            ll_job.setVisibility(View.VISIBLE);
                                //任务个数只有一个的时候标记为true
                            if(tasksList.size()==1){
                                for (int i = 0; i < tasksList.size(); i++) {
                                    TasksBean bean = tasksList.get(i);
                                    bean.setFlag(true);
                                }
                            }else{
                                for (int i = 0; i < tasksList.size(); i++) {
                                    TasksBean bean = tasksList.get(i);
                                    bean.setFlag(false);
                                }
                            }
                            tasksAdapter.notifyDataSetChanged();
                        }else{
                            ll_job.setVisibility(View.GONE);
                            mMoreJob.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        ll_job.setVisibility(View.GONE);
                        mMoreJob.setVisibility(View.INVISIBLE);
    
                        mRecommende.setVisibility(View.GONE);
                        mMoreRecommend.setVisibility(View.INVISIBLE);
                        mcourse.setVisibility(View.GONE);
                        nodata_course.setVisibility(View.VISIBLE);
                        mMoreCourse.setVisibility(View.INVISIBLE);
                    }
                }
                
            });
            // The request starts only after the listener is attached, so OnStart can show the
            // dialog.
            manager.startManager(createHomeEntity());
        }    
    }
    
    /**
     * Builds the URL-encoded request body. A sessionId pair is added only for a logged-in user,
     * and only when FilterUtil.canGoNext() also returns true; otherwise the request goes out
     * without it. UrlUtil.dealParams then processes the list for the account.loginIndex call.
     */
    private HttpEntity createHomeEntity() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        AamUserBean aamUserBean = AamUserBeanUtils.getInstance().getAamUserBean();

        if(HStudyApplication.isLogin){//用户登录了
            if(FilterUtil.canGoNext()){
                params.add(ZBasicNameValuePair.createBasicNameValuePair("sessionId", aamUserBean.getSessionId()));
            }
        }
        List<NameValuePair> newparams = UrlUtil.dealParams(params, "account.loginIndex",getActivity());
        HttpEntity entity = null;
        try {
            // Every Java runtime must support UTF-8, so the catch is not expected to run; if it
            // did, null would be returned.
            entity = new UrlEncodedFormEntity(newparams, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return entity;
    }
}
