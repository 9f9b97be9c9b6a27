/*
 * Shows the logged-in student's homework history as a timeline grouped by creation date, with
 * pull-to-refresh and paged load-more. initView sets up the list and requests page 1.
 * getHomeWorkList sends a NewHomeWorkManager request, and its listener copies the returned page
 * into workTempList and posts a handler message. The message code comes from the shared mode field
 * what, which is set before every request: 0 replaces the list and 1 appends to it. The handler
 * merges the page into tempList, rebuilds one WorkTimeLineBean per date and refreshes the adapter.
 * Hand-in broadcasts reload page 1, and leaving the screen broadcasts "action.refresh".
 */
package com.cylalix.hxx.work;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cylalix.hxx.BaseActivity;
import com.cylalix.hxx.R;
import com.cylalix.hxx.accout.bean.AamUserBeanUtils;
import com.cylalix.hxx.view.AutoListView;
import com.cylalix.hxx.view.SwipeRefreshAndMoreLoadLayout;
import com.cylalix.hxx.work.adapter.WorkTimeLineAdapter;
import com.cylalix.hxx.work.bean.NewHomeWorkItem;
import com.cylalix.hxx.work.bean.NewHomeworkList;
import com.cylalix.hxx.work.bean.WorkTimeLineBean;
import com.cylalix.hxx.work.manager.AbstractWebLoadManager;
import com.cylalix.hxx.work.manager.NewHomeWorkManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The activity is its own click, refresh and load-more listener, so initView registers this for
 * all three roles.
 */
public class WorkTimeLineActivity extends BaseActivity implements
		View.OnClickListener , SwipeRefreshLayout.OnRefreshListener , SwipeRefreshAndMoreLoadLayout.OnLoadMoreListener{
	
	@ViewInject(R.id.refreshView)
	private SwipeRefreshAndMoreLoadLayout mRefreshLayout;
	@ViewInject(R.id.mListView)
	private ListView mListView;
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.right_btn)
	private ImageView right_button;
	@ViewInject(R.id.left_btn)
	private ImageView left_button;
	@ViewInject(R.id.ll_nothing)
	private LinearLayout ll_nothing;
	
	/**
	 * status_view and navigation_view are looked up only on KitKat and later, so on older versions
	 * they stay null.
	 */
	private View status_view;
	private View navigation_view;
	@ViewInject(R.id.arrow)
	private ImageView arrow;
	
	/**
	 * currentPage and totalPage are overwritten from each successful response, and onLoadMore
	 * compares them to decide whether another page exists.
	 */
	private int currentPage = 1;
	private int totalPage = 1;
	/**
	 * The mode is -1 before any request, 0 for a refresh that replaces the list and 1 for a
	 * load-more that appends. The handler treats -1 as "regroup only".
	 */
	private int what = -1 ;
	private WorkTimeLineAdapter workTimeLineAdapter = null;
	/**
	 * workList is the adapter's backing list. The handler clears and refills it with one entry per
	 * distinct date.
	 */
	private List<WorkTimeLineBean> workList = new ArrayList<WorkTimeLineBean>();
	/**
	 * tempList holds every item shown so far across pages, and it is the source for grouping.
	 */
	private List<NewHomeWorkItem> tempList = new ArrayList<NewHomeWorkItem>();
	/**
	 * workTempList holds only the most recent page; OnEnd clears it before each fill.
	 */
	private List<NewHomeWorkItem> workTempList = new ArrayList<NewHomeWorkItem>();
	@ViewInject(R.id.subjectName)
	private TextView subjectName;  
	
	/**
	 * isWorkTimeLineActivity is set true on every request and false in onDestroy; canLoad is true
	 * while currentPage < totalPage.
	 */
	public static boolean isWorkTimeLineActivity = false ; 
	public static boolean canLoad = false ; 
	@ViewInject(R.id.mAutoListView)
	private AutoListView mAutoListView;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before any content is set, so it comes ahead of
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_timeline);
		// Injection fills the @ViewInject fields from the inflated layout, so it must follow
		// setContentView and precede initView.
		x.view().inject(this);
		initView();
	}
	
	private void initView(){
		title.setText("学习记录");
		right_button.setVisibility(View.GONE);
		left_button.setOnClickListener(this);
		setTintResource(R.drawable.bg_top); // 设置颜色
		// On KitKat and later, spacer views are sized to the system status and navigation bar
		// heights.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			navigation_view = (View) findViewById(R.id.navigation_view);
			status_view = (View) findViewById(R.id.status_view);
			int statusheight = getStatusHeight(this);
			int navigationheight = getNavigationHeight(this);
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, statusheight);
			status_view.setLayoutParams(params1);
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, navigationheight);
			navigation_view.setLayoutParams(params2);
		}
		

		mRefreshLayout.setColorSchemeResources(R.color.color_2FCBB3);
		mRefreshLayout.setOnRefreshListener(this);
		mRefreshLayout.setOnLoadMoreListener(this);
		ll_nothing.setVisibility(View.GONE);
		mRefreshLayout.setVisibility(View.VISIBLE);
		workTimeLineAdapter = new WorkTimeLineAdapter(workList, this);
		mRefreshLayout.setAdapter(mListView, workTimeLineAdapter);
		// Mode 0 makes the first page replace the list and stop the refresh spinner started below.
		what = 0;
		mRefreshLayout.setRefreshing(true);
		getHomeWorkList(1);
		
		// This receiver is registered here and unregistered in onDestroy.
		mfilter = new IntentFilter();
		mfilter.addAction("action_guidance_workhandin");
		mfilter.addAction("action.affird");
		registerReceiver(handinReceiver, mfilter);
	}
	
	private void getHomeWorkList(int page) {
		isWorkTimeLineActivity = true ; 
		NewHomeWorkManager homeWorkManager = new NewHomeWorkManager();
		homeWorkManager
				.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<NewHomeworkList>() {
					@Override
					public void OnStart() {
					}
					
					@Override
					public void OnError(String error) {
						// With empty error text, no toast or empty view is shown, but the spinner
						// is still stopped and the current items are regrouped.
						if (!TextUtils.isEmpty(error)) {
							if (getActivity() != null
									&& !getActivity().isFinishing()) {
								Toast.makeText(getActivity(), error,
										Toast.LENGTH_SHORT).show();
								ll_nothing.setVisibility(View.VISIBLE);
								mRefreshLayout.setVisibility(View.GONE);
							}
						}
						// On error the spinner for the current mode is stopped here, and the
						// handler only regroups the items already shown.
						stopLoading();
						Message m = handler.obtainMessage();
						m.what = -1;
						handler.sendMessage(m);
					}
					
					@Override
					public void OnEnd(NewHomeworkList result) {
						ll_nothing.setVisibility(View.GONE);
						mRefreshLayout.setVisibility(View.VISIBLE);
						// A null result or a null item list is treated as "server busy": the
						// spinner stops and the existing list is regrouped.
						if (result != null && result.getHomeWorkItems() != null) {
							workTempList.clear();
							currentPage = result.getCurrPage();
							totalPage = result.getTotalPage();
							// For example, currPage 2 of 3 leaves loading enabled. Page 3 of 3
							// disables it both here and in the layout's static flag.
							if (currentPage < totalPage)
								canLoad = true;
							else {
								canLoad = false;
								SwipeRefreshAndMoreLoadLayout.canLoad = false;
							}
							if (result.getHomeWorkItems() != null
									&& result.getHomeWorkItems().size() > 0) {
								workTempList.addAll(result.getHomeWorkItems());
								Message m = handler.obtainMessage();
								m.what = what;
								handler.sendMessage(m);
							} else {
								ll_nothing.setVisibility(View.VISIBLE);
								mRefreshLayout.setVisibility(View.GONE);
							}
						} else {
							stopLoading();
							Message m = handler.obtainMessage();
							m.what = -1;
							handler.sendMessage(m);
							Toast.makeText(WorkTimeLineActivity.this, "服务器忙,请稍后重试",Toast.LENGTH_SHORT).show();
						}
					}
				});
		// The student id comes from the current user bean, and the ownWork argument is always "0".
		String studentId = AamUserBeanUtils.getInstance().getAamUserBean()
				.getPersonid();
		String ownWork = "0";
		homeWorkManager.homeWork(page, studentId, ownWork);
	}
	
	
	/** Stops the refresh or loading spinner of the current mode, without touching the list. */
	private void stopLoading() {
		if (what == 0) {
			mRefreshLayout.setRefreshing(false);
		} else if (what == 1) {
			mRefreshLayout.setLoading(false);
		}
	}

	@SuppressLint("HandlerLeak") public Handler handler = new Handler(){
		
		@SuppressLint("SimpleDateFormat")
		@Override
		public void handleMessage(Message msg) {
			// Mode 0 replaces tempList with the new page and mode 1 appends it. Any other code,
			// such as -1, leaves tempList unchanged before regrouping.
			switch(msg.what){
			case 0 : 
				mRefreshLayout.setRefreshing(false);
				tempList.clear();
				tempList.addAll(workTempList);
				break ; 
			case 1 : 
				mRefreshLayout.setLoading(false);
				tempList.addAll(workTempList);
				break ; 
			}
			workList.clear() ; 
			List<String> strList  = new ArrayList<String>();
			// The first pass collects distinct date keys in first-seen order. The key is the first
			// ten characters of the trimmed createTime, matching the yyyy-MM-dd format below.
			// Items keyed A, B, A give strList [A, B].
			for(int i = 0 ; i < tempList.size() ; i++){
				NewHomeWorkItem newHomeWorkItem = tempList.get(i) ; 
				String str1 = newHomeWorkItem.getCreateTime().trim().substring(0, 10);
				if(i==0){
					strList.add(str1);
				}else{
					int count = 0 ; 
					for(int j = 0 ; j < strList.size() ; j++){
						if(strList.get(j).equals(str1)){
							count++ ;
						}
					}
					if(count==0){
						strList.add(str1) ; 
					}
				}
			}
			
			// The second pass builds one group per key, adding matching items in tempList order,
			// so each item lands in exactly one group.
			for(int i = 0 ; i < strList.size() ; i++){
				String currentClassificationOfTime = strList.get(i) ;  
				List<NewHomeWorkItem> list = new ArrayList<NewHomeWorkItem>();
				for(int j = 0 ; j < tempList.size() ; j++){
					NewHomeWorkItem newHomeWorkItem = tempList.get(j) ; 
					String str1 = newHomeWorkItem.getCreateTime().trim().substring(0, 10);
					if(currentClassificationOfTime.equals(str1)){
						list.add(newHomeWorkItem);
					}
				}
				WorkTimeLineBean item = new WorkTimeLineBean(); 
				item.setWorkItemList(list);
				// Today and yesterday are recomputed from the device clock for each group, in the
				// same yyyy-MM-dd format as the keys.
				Calendar calendar = Calendar.getInstance();
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd"); 
				Date todayDate = new Date() ; 
				calendar.setTime(todayDate);
				String today = df.format(calendar.getTime());
				calendar.add(Calendar.DAY_OF_MONTH, -1);
				String yesterday = df.format(calendar.getTime());
				if(today.equals(currentClassificationOfTime)){
					
					item.setTime1("今日");
					item.setTime2("作业");
				}else if(yesterday.equals(currentClassificationOfTime)){
					
					item.setTime1("昨日");
					item.setTime2("作业");
				}else{
					
					// Older dates are labelled as day and month. A key for the 5th of March gives
					// time1 "5" and time2 "3月". On a ParseException, both labels stay unset.
					try {
						Date date = df.parse(currentClassificationOfTime) ; 
						calendar.setTime(date);
						int day = calendar.get(Calendar.DAY_OF_MONTH);
						int month = calendar.get(Calendar.MONTH)+1 ; 
						item.setTime1(day+"");
						item.setTime2(month+"月");
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				workList.add(item) ; 
			}
			
			workTimeLineAdapter.notifyDataSetChanged();
		}
		
	} ; 
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// The back button finishes the screen and broadcasts "action.refresh", the same as
		// onBackPressed.
		case R.id.left_btn :
			this.finish();
			Intent intent = new Intent();
			intent.setAction("action.refresh");
			sendBroadcast(intent);
			break ; 
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
		Intent intent = new Intent();
		intent.setAction("action.refresh");
		sendBroadcast(intent);
	}
	
	private IntentFilter mfilter = null;
	BroadcastReceiver handinReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			String action = intent.getAction();
			// Both actions reload from page 1 in replace mode, but unlike onRefresh they do not
			// show the spinner first.
			if("action_guidance_workhandin".equals(action)||"action.affird".equals(action)){
				what = 0 ;
				getHomeWorkList(1);
				
			}
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver((BroadcastReceiver) handinReceiver);
		isWorkTimeLineActivity = false ; 
		canLoad = false ; 
		// The layout's static load flag is restored to true on exit, because OnEnd may have
		// cleared it on the last page.
		SwipeRefreshAndMoreLoadLayout.canLoad = true ;
	}

	@Override
	public void onRefresh() {
		// Loading is re-enabled before page 1 is refetched, because an earlier last-page response
		// may have disabled it.
		SwipeRefreshAndMoreLoadLayout.canLoad = true ;
		mRefreshLayout.setRefreshing(true);
		what = 0 ;
		getHomeWorkList(1);
	}

	@Override
	public void onLoadMore() {
		// The loading text is set even when no page remains. With currentPage 1 of 3, this
		// requests page 2, and the response then overwrites currentPage with the server's value.
		mRefreshLayout.setLoadingContext("正在加载");
		if (currentPage < totalPage) {
			what = 1;
			getHomeWorkList(++currentPage);
		}
	}
	
}
