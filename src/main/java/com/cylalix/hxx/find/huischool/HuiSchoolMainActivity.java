/*
 * Shows the signed-in user's course list with pull-to-refresh and load-more paging, or a sign-in
 * prompt when nobody is logged in. onResume decides which layout to show and, when isRefresh is
 * set, requests page 1. getMyCourse builds a form request and hands it to a course list manager
 * whose listener copies the reply into mCourseBeanListTemp. The listener then posts a message
 * tagged with the current mode (what) to handler, which replaces or extends mCourseBeanList,
 * refreshes the adapter and toggles the empty-state views. Clicks open the collection, download,
 * booking, login, course-centre, search and detail screens.
 */
package com.cylalix.hxx.find.huischool;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylalix.hxx.BaseActivity;
import com.cylalix.hxx.HStudyApplication;
import com.cylalix.hxx.R;
import com.cylalix.hxx.accout.LoginActivity;
import com.cylalix.hxx.accout.bean.AamUserBeanUtils;
import com.cylalix.hxx.find.adapter.HuiSchoolCoursesListAdapter;
import com.cylalix.hxx.find.bean.CourseBean;
import com.cylalix.hxx.find.bean.CourseListBean;
import com.cylalix.hxx.find.manager.HuiSchoolCoursesListManager;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.http.utils.UrlUtil;
import com.cylalix.hxx.http.utils.ZBasicNameValuePair;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.StringUtil;
import com.cylalix.hxx.view.AutoListView;
import com.cylalix.whtydown.DownloadPage;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class HuiSchoolMainActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener, AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
	/**我的收藏*/
	@ViewInject(R.id.my_collect)
	private TextView my_collect;
	/**我的下载*/
	@ViewInject(R.id.my_download)
	private TextView my_download;
	/**已预约课程*/
	@ViewInject(R.id.my_booking)
	private TextView my_booking;
	/**未登录时的选课中心按钮*/
	@ViewInject(R.id.choosecoursebtn_unlogin)
	private Button mChoosecoursebtn_unlogin;
	/**未登录时显示的布局*/
	@ViewInject(R.id.huischool_login)
	private LinearLayout mHuischool_login;
	/**已登录 显示我的课程以上*/
	@ViewInject(R.id.huischool)
	private LinearLayout mHuischool;
	/*返回*/
	@ViewInject(R.id.btn_common)
	private ImageButton mBack;
	/*title*/
	@ViewInject(R.id.tv_title_name)
	private TextView mTitle;
	/*搜索*/
	@ViewInject(R.id.ibtn_search)
	private ImageButton mSearch;
	/*搜索按钮*/
	@ViewInject(R.id.back_btn)
	private ImageButton mNews;
	/*登录按钮*/
	@ViewInject(R.id.loginbtn)
	private Button mLoginbtn;
	/*登录后的选课中心按钮*/
	@ViewInject(R.id.choosecoursebtn_login)
	private Button mChoosecoursebtn_login;
	/*没有课程时options*/
	@ViewInject(R.id.nocourse_layout)
	private LinearLayout  mNocourse_layout;
	/*自定义列表*/
	@ViewInject(R.id.listView)
	private AutoListView mListView;
	/*我的课程*/
	@ViewInject(R.id.mycourseview)
	private TextView mycourseview;
	/**
	 * Placeholders for the status and navigation bars; they are looked up and sized only on API 19
	 * and above, and stay null below that.
	 */
	private View status_view;
	private View navigation_view;
	private HuiSchoolCoursesListAdapter adapter;
	/**
	 * mCourseBeanList backs the adapter. mCourseBeanListTemp holds only the latest reply's
	 * courses, which the listener fills and handler reads.
	 */
	List<CourseBean> mCourseBeanList = new ArrayList<CourseBean>();
	List<CourseBean> mCourseBeanListTemp = new ArrayList<CourseBean>();
	/**
	 * Paging state: the server reply overwrites both values, and onLoad compares them before
	 * asking for the next page.
	 */
	private int currentPage = 1;
    private int totalPage = 1;
    /**
     * Mode of the request in flight. It is copied into each message, so handler knows whether to
     * replace the list or append to it.
     */
    private int what = -1;//-1无状态 0刷新 1加载
    /**
     * Static, so it outlives this instance. onResume reloads only while it is true and clears it
     * at once, so one change triggers one reload.
     */
    public static boolean isRefresh = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 滚去头部
		super.onCreate(savedInstanceState);
		setContentView(R.layout.huischool_main);
		x.view().inject(this);
		// Forces the first onResume after creation to pick a layout and, if logged in, load page
		// 1.
		isRefresh  = true;
		init();
	}

	private void init() {
		setTintResource(R.drawable.bg_top);
		// On API 19 and above the placeholder views are set to the heights returned by
		// getStatusHeight and getNavigationHeight.
		if (Build.VERSION.SDK_INT >= 19) {
			navigation_view = (View) findViewById(R.id.navigation_view);
			status_view =  (View) findViewById(R.id.status_view);
            int statusheight = getStatusHeight(this);
            int navigationheight = getNavigationHeight(this);
            status_view.setLayoutParams(new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, statusheight));
            navigation_view.setLayoutParams(new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, navigationheight));
        }
		
		mBack.setImageResource(R.drawable.ic_back);
		mNews.setImageResource(R.drawable.ic_search);
		mSearch.setVisibility(View.INVISIBLE);
		mNews.setVisibility(View.VISIBLE);
		mTitle.setText("慧学堂");
		mBack.setOnClickListener(this);
		mNews.setOnClickListener(this);
		mLoginbtn.setOnClickListener(this);
		mChoosecoursebtn_unlogin.setOnClickListener(this);
		mChoosecoursebtn_login.setOnClickListener(this);
		my_collect.setOnClickListener(this);
		my_download.setOnClickListener(this);
		my_booking.setOnClickListener(this);
		
		// The adapter is given the same list object that handler mutates, so notifyDataSetChanged
		// alone updates the rows.
		adapter = new HuiSchoolCoursesListAdapter(this,mCourseBeanList, 2);
		mListView.setOnItemClickListener(this);
		mListView.setOnLoadListener(this);
		mListView.setOnRefreshListener(this);
		mListView.setAdapter(adapter);
		what = 0;
	}
	
	/** 创建我的课程请求body实体 */
	private HttpEntity createMyCourseEntity(String currentPage) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(ZBasicNameValuePair.createBasicNameValuePair(
				"sessionId", AamUserBeanUtils.getInstance().getAamUserBean().getSessionId()));

		// The session id passes through dealParams with the method name. page and pageSize are
		// appended afterwards, so they are not among the params dealParams receives.
		List<NameValuePair> newparams = UrlUtil.dealParams(params,
				"course.myCourse", this);
		
		newparams.add(ZBasicNameValuePair.createBasicNameValuePair(
				"page", currentPage));

		newparams.add(ZBasicNameValuePair.createBasicNameValuePair(
				"pageSize", "10"));

		// If UTF-8 encoding throws, null is returned and passed on to startManager.
		HttpEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(newparams, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		LogUtils.d("------"+ "我的课程列表接口" + "----", newparams.toString() ); 
		return entity;
	}
		
	private void getMyCourse(int currentPage) {
		HuiSchoolCoursesListManager manager = new HuiSchoolCoursesListManager(this,UrlUtil.ROOT_URL); 
		manager.setManagerListener(mCoursesListListener);
		// The page number is sent as a decimal string; for example, 2 becomes "2".
		manager.startManager(createMyCourseEntity(currentPage + ""));
	}
	
	private AbstractWebLoadManager.OnWebLoadListener<ResultBean> mCoursesListListener = new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {

		@Override
		public void OnStart() {
			showDialog(getActivity());
		}

		@Override
		public void OnCancel() {
			dismissLoaddialog(); 
			// A cancelled or failed load-more undoes the increment made in onLoad, so the same
			// page is asked for again next time; a failed refresh only stops the spinner.
			if (what == 1) {
				currentPage--;
				mListView.onLoadComplete();
			} else {
				mListView.onRefreshComplete();
			}
		}

		@Override
		public void OnError(String error) {
			// Errors take the same path as a cancel, so the shown list stays unchanged.
			OnCancel();
		}

		@Override
		public void OnPaserComplete(ResultBean result) {
			dismissLoaddialog(); 

			mCourseBeanListTemp.clear();
				
			// A non-empty code counts as failure. An empty batch is still posted, so a refresh
			// empties the list and shows the no-course layout, while a load adds nothing.
			if (result == null || !StringUtil.isNullOrEmpty(result.getCode())) {
				mCourseBeanListTemp.addAll(new ArrayList<CourseBean>());
				Message msg = handler.obtainMessage();
				msg.what = what;

				handler.sendMessage(msg);
				return;
			}
			
			CourseListBean mCourseListBean = (CourseListBean) result.getResult();
			if (mCourseListBean != null) {
				// Counters come from the reply. For example, page 2 of totalPage 2 stops further
				// loads.
				currentPage = mCourseListBean.getPage(); 
				totalPage = mCourseListBean.getTotalPage();  
				if (mCourseListBean.getData() != null) {
					mCourseBeanListTemp.addAll(mCourseListBean.getData());
					Message msg = handler.obtainMessage();
					msg.what = what;
					handler.sendMessage(msg);
					
				} else {  
					mCourseBeanListTemp.addAll(new ArrayList<CourseBean>());
					Message msg = handler.obtainMessage();
					msg.what = what;
					handler.sendMessage(msg);
				}
			} else { 
				mCourseBeanListTemp.addAll(new ArrayList<CourseBean>());
				Message msg = handler.obtainMessage();
				msg.what = what;
				handler.sendMessage(msg);
			}
			 
		} 
	};

	/**
	 * Declared without a Looper, so it binds to the thread that builds the activity, and list
	 * changes run there rather than on the listener's thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:  
				mListView.onRefreshComplete();
				mCourseBeanList.clear();
				mCourseBeanList.addAll(mCourseBeanListTemp);
				break;
			case 1:
				mListView.onLoadComplete();
				mCourseBeanList.addAll(mCourseBeanListTemp);

				break;
			}
			 
			adapter.notifyDataSetChanged();
			// Passes the size of this batch only, not of the whole list; 0 when nothing arrived.
			mListView.setResultSize(mCourseBeanListTemp.size());
			
			// Emptiness is judged on the combined list, so a load that brings nothing keeps the
			// earlier rows visible.
			if (mCourseBeanList.size() == 0) {
				mNocourse_layout.setVisibility(View.VISIBLE);
				mycourseview.setVisibility(View.GONE);
				mListView.setVisibility(View.GONE);
			} else {
				mListView.setVisibility(View.VISIBLE);
				mycourseview.setVisibility(View.VISIBLE);
				mNocourse_layout.setVisibility(View.GONE);
			}
		}
	};
	
	 /** 加载更多 */
    @Override
    public void onLoad() { 
        // With currentPage 1 and totalPage 3, page 2 is requested in append mode. With 3 and 3, no
        // request is made and 0 is reported to the list.
        if (currentPage < totalPage) {
        	what = 1;
			currentPage++;
			getMyCourse(currentPage);
		} else { 
			mListView.setResultSize(0);
		}
    }

    /** 刷新 */
    @Override
    public void onRefresh() {
    	what = 0;
		// A refresh always asks for page 1 and, with what set to 0, replaces the list; the reply
		// sets the page counter, so a failed refresh keeps counting from the pages shown.
		getMyCourse(1);
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item is read through the parent's adapter at the clicked position and cast to
		// CourseBean; its course id opens the detail screen.
		CourseBean bean = (CourseBean) parent.getAdapter().getItem(position);
		Intent intent = new Intent(getActivity(),
				HuiSchoolCoursesDetailActivity.class);
		intent.putExtra("COURSE_ID", bean.getCourse_id());
		startActivity(intent);
	}
	

	@Override
	public void onResume() {
		super.onResume();
		// If logged in, the course panel is shown and page 1 is requested. Otherwise the sign-in
		// layout is shown and nothing is requested.
		if (isRefresh) {     //如果登录状态改变了就刷新此页面
			isRefresh = false;
		if (HStudyApplication.isLogin) {
			mHuischool.setVisibility(View.VISIBLE);
			mHuischool_login.setVisibility(View.GONE);
			// Reloads from the first page, replacing what is shown.
			what = 0;
			getMyCourse(1);
			
		} else {
			mHuischool.setVisibility(View.GONE);
			mHuischool_login.setVisibility(View.VISIBLE);

				}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 我的收藏
		case R.id.my_collect:
			Intent myCollectIntent = new Intent(getActivity(),
					MyCollectActivity.class);
			startActivity(myCollectIntent);
			break;
		// 我的下载
		case R.id.my_download:
			Intent myDownLoadIntent = new Intent(getActivity(),
					DownloadPage.class);
			startActivity(myDownLoadIntent);
			break;
		// 已预约课程
		case R.id.my_booking:
			Intent myOrderIntent = new Intent(getActivity(),
					MyOrderActivity.class);
			startActivity(myOrderIntent);
			break;
		// Login, the signed-out course centre and search set isRefresh, so returning from them
		// reloads. Collect, download, booking and the signed-in course centre do not.
		case R.id.loginbtn: //点击登录
			isRefresh = true;
			Intent loginIntent = new Intent(getActivity(),
					LoginActivity.class);
			startActivity(loginIntent);
			break;
		case R.id.choosecoursebtn_unlogin://未登录时点击选课中心
			isRefresh = true;
			Intent courseIntent = new Intent(getActivity(),
					HuiSchoolCoursesActivity.class);
			startActivity(courseIntent);
			break;
		case R.id.choosecoursebtn_login://登录后点击选课中心
			Intent courseLoginIntent = new Intent(getActivity(),
					HuiSchoolCoursesActivity.class);
			startActivity(courseLoginIntent);
			break;
			
		case R.id.btn_common:  //返回键
			finish();
			break;
		// back_btn is the view held in mNews, which init gives the search icon; it opens the
		// search screen.
		case R.id.back_btn:   //点击搜索键
			isRefresh  = true;
			Intent intent = new Intent(getActivity(),HuiSchoolSearchActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
		
	}

}
