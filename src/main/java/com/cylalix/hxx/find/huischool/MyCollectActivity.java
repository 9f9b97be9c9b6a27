/*
 * Shows the session's collected courses in a paged list and lets each course be removed from the
 * collection. getCollectList sends a page request, and its reply is copied into collectTempList. A
 * message whose what is the shared `what` field (0 to replace, 1 to append) then has handler merge
 * that page into collectList, which backs the adapter, and switch between the list and the empty
 * layout. Removal runs through handler_Click, collectCourse and mCollectListener, which deletes
 * the row locally and broadcasts "action_course". This activity's own receiver hears that
 * broadcast and reloads page 1.
 */
package com.cylalix.hxx.find.huischool;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cylalix.hxx.BaseActivity;
import com.cylalix.hxx.R;
import com.cylalix.hxx.accout.bean.AamUserBeanUtils;
import com.cylalix.hxx.find.adapter.MyCollectAdapter;
import com.cylalix.hxx.find.bean.CourseBean;
import com.cylalix.hxx.find.bean.MyCollectBean;
import com.cylalix.hxx.find.manager.CollectManager;
import com.cylalix.hxx.find.manager.MyCollectManager;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.http.utils.UrlUtil;
import com.cylalix.hxx.http.utils.ZBasicNameValuePair;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.PreferenceUtils;
import com.cylalix.hxx.utils.StringUtil;
import com.cylalix.hxx.view.AutoListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MyCollectActivity extends BaseActivity implements View.OnClickListener,AutoListView.OnRefreshListener,AutoListView.OnLoadListener {
	
	@ViewInject(R.id.left_btn)
	private ImageView left_button;
	@ViewInject(R.id.right_btn)
	private ImageView right_button;
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.mAutoListView)
	private AutoListView mAutoListView;
	@ViewInject(R.id.empty_layout)
    private LinearLayout mEmptyLayout;
	private View status_view;
	private View navigation_view;
	
	/**
	 * collectList is the list the adapter shows; collectTempList holds only the latest reply and
	 * is copied into it by handler, so it is emptied before each fill.
	 */
	private List<CourseBean> collectList = new ArrayList<CourseBean>();
	private List<CourseBean> collectTempList = new ArrayList<CourseBean>();
	
	private MyCollectAdapter myCollectAdapter = null;
	
	/**
	 * Both counters are taken from each list reply, and onLoad compares them to decide whether
	 * another page exists.
	 */
	private int currentPage=1;
	private int totalPage=1;
	
	/**
	 * Stays -1 until initView, then is 0 before a page-1 request and 1 before a load-more. The
	 * callbacks read it when the reply arrives, so it must be set before getCollectList is called.
	 */
	private int what = -1;
	
	private String course_id="";
	
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mAutoListView.onRefreshComplete();
				collectList.clear();
				collectList.addAll(collectTempList);
				break;

			case 1:
				mAutoListView.onLoadComplete();
				collectList.addAll(collectTempList);
				break;
			}
			myCollectAdapter.notifyDataSetChanged();
            // The result size is the count of the latest page alone, not of the whole list.
            mAutoListView.setResultSize(collectTempList.size());
            if (collectList.size()==0) {
            	mEmptyLayout.setVisibility(View.VISIBLE);
            	mAutoListView.setVisibility(View.GONE);
            }else{
            	mEmptyLayout.setVisibility(View.GONE);
            	mAutoListView.setVisibility(View.VISIBLE);
            }
		}
	};
	
	/**
	 * Messages 2 and 3 carry a CourseBean in obj: 2 removes that course from the collection, and 3
	 * opens its detail page with both its id and its code. Any other what is ignored.
	 */
	public Handler handler_Click = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				if(msg.obj!=null){
					CourseBean cBean = (CourseBean)msg.obj;
					// createCollectCoursesEntity reads course_id when it builds the body, so the
					// id must be stored before collectCourse runs.
					course_id = cBean.getCourse_id();
					collectCourse();
				}
				break;
			case 3:
				if(msg.obj!=null){
					CourseBean cBean = (CourseBean)msg.obj;
					Intent intent = new Intent(MyCollectActivity.this,HuiSchoolCoursesDetailActivity.class);
					intent.putExtra("COURSE_ID", cBean.getCourse_id());
					intent.putExtra("COURSE_CODE",cBean.getCourse_code());
					MyCollectActivity.this.startActivity(intent);
				}
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before setContentView adds content.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.my_collect);
		// Fills the @ViewInject fields, and initView uses them, so injection must run first.
		x.view().inject(this);
		initView();
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("action_course");
		// Registered here and unregistered in onDestroy. Any "action_course" broadcast, including
		// the one mCollectListener sends, reloads page 1.
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}
	
	private void initView(){
		title.setText("我的收藏");
		right_button.setVisibility(View.GONE);
		left_button.setOnClickListener(this);
		setTintResource(R.drawable.bg_top);
		// On KitKat and later, the status and navigation spacer views are sized to the heights
		// that getStatusHeight and getNavigationHeight return.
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
		mAutoListView = (AutoListView) findViewById(R.id.mAutoListView);
		mAutoListView.setOnLoadListener(this);
        mAutoListView.setOnRefreshListener(this);
        // With refresh switched off on the list, page 1 is reloaded by the call below and by
        // mBroadcastReceiver.
        mAutoListView.setRefreshEnable(false);
        myCollectAdapter = new MyCollectAdapter(this,collectList);
        mAutoListView.setAdapter(myCollectAdapter);
        what = 0;
        getCollectList(1);
	}
	
	private void getCollectList(int page){
		MyCollectManager manager = new MyCollectManager(this, UrlUtil.ROOT_URL);
		manager.setManagerListener(new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {

			@Override
			public void OnStart() {
				showDialog(MyCollectActivity.this);
			}

			@Override
			public void OnCancel() {
				// On cancel or error the temp list is emptied and a message is still posted. A
				// failed page-1 request therefore clears the shown rows and brings up the empty
				// layout, while a failed load-more appends nothing.
				dismissLoaddialog();
				collectTempList.clear();
				Message msg = handler.obtainMessage();
				msg.what = what;
				handler.sendMessage(msg);
			}

			@Override
			public void OnError(String error) {
				dismissLoaddialog();
				collectTempList.clear();
				Message msg = handler.obtainMessage();
				msg.what = what;
				handler.sendMessage(msg);
			}

			@Override
			public void OnPaserComplete(ResultBean t) {
				dismissLoaddialog();
				// an empty result code marks a successful list request
				if (t != null && StringUtil.isNullOrEmpty(t.getCode())) {
					MyCollectBean mcBean = (MyCollectBean)t.getResult();
					collectTempList.clear();
					// The counters follow the page the server reports, not the page that was asked
					// for.
					currentPage = mcBean.getPage();
					totalPage = mcBean.getTotalPage();
					// When data is null, or when the code check above fails, no message is posted
					// and the shown list is left as it was.
					if (mcBean.getData()!=null) {
						collectTempList.addAll(mcBean.getData());
						Message msg = handler.obtainMessage();
						msg.what = what;
						handler.sendMessage(msg);
					}
				}
			}
		});
		manager.startManager(createEntity(page));
	}
	
	private HttpEntity createEntity(int page) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(ZBasicNameValuePair.createBasicNameValuePair("sessionId",
				AamUserBeanUtils.getInstance().getAamUserBean().getSessionId()));
		List<NameValuePair> newparams = UrlUtil.dealParams(params,
				"course.myCollectionCourse", MyCollectActivity.this);
		// page and pageSize are added to the list that dealParams returns, so only sessionId goes
		// through dealParams. Pages hold 10 rows.
		newparams.add(ZBasicNameValuePair.createBasicNameValuePair("page",
				""+page));
		newparams.add(ZBasicNameValuePair.createBasicNameValuePair("pageSize",
				"10"));
		HttpEntity entity = null;
		try {
			// UTF-8 is a charset every Java platform must support, so this catch is not expected
			// to run.
			entity = new UrlEncodedFormEntity(newparams, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		LogUtils.d("hxx", "我的收藏列表---page="+page);
		return entity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onRefresh() {
		what = 0;
		getCollectList(1);
	}
	
	@Override
	public void onLoad() {
		// For example, after page 1 of 3 the call asks for page 2 with what 1. The counter is
		// raised before the reply comes, and once it equals totalPage, a result size of 0 is
		// passed instead of a request.
		if (currentPage < totalPage) {
            what = 1;
            getCollectList(++currentPage);
        } else {
            mAutoListView.setResultSize(0);
        }
	}
	
	private HttpEntity createCollectCoursesEntity() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The session id here comes from preferences, while createEntity takes it from
		// AamUserBeanUtils.
		params.add(ZBasicNameValuePair.createBasicNameValuePair("sessionId",
				PreferenceUtils.getInstance().getSettingStr("sessionId", "")));
		params.add(ZBasicNameValuePair.createBasicNameValuePair("courseId",
				course_id));
		params.add(ZBasicNameValuePair.createBasicNameValuePair("type", "0"));
		List<NameValuePair> newparams = UrlUtil.dealParams(params,
				"course.collectionCourse", MyCollectActivity.this);
		HttpEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(newparams, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		LogUtils.d("------收藏和取消收藏课程接口----", "courseId="+course_id);
		return entity;
	}

	private void collectCourse() {
		// A new CollectManager is made for each removal, and all of them share mCollectListener.
		CollectManager manager = new CollectManager(this, UrlUtil.ROOT_URL);
		manager.setManagerListener(mCollectListener);
		manager.startManager(createCollectCoursesEntity());
	}

	private AbstractWebLoadManager.OnWebLoadListener<ResultBean> mCollectListener = new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {

		@Override
		public void OnStart() {
			showDialog(getActivity());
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
		public void OnPaserComplete(ResultBean t) {
			dismissLoaddialog();
			// Only a code of "0" counts as success here, unlike the list reply, where an empty
			// code does.
			if (t != null && !TextUtils.isEmpty(t.getCode())) {
				if (t.getCode().equals("0")) {
					// The receiver in this activity answers this broadcast with a page-1 reload,
					// whose reply replaces the locally trimmed list.
					Intent subscribeIntent = new Intent("action_course");
					MyCollectActivity.this.sendBroadcast(subscribeIntent);
					// Removes only the first row whose id equals course_id; if none matches, the
					// list stays unchanged but the toast still reports success.
					for (int i = 0; i < collectList.size(); i++) {
						CourseBean bean = collectList.get(i);
						if (bean.getCourse_id().equals(course_id)) {
							collectList.remove(i);
							break;
						}
					}
					myCollectAdapter.notifyDataSetChanged();
					Toast.makeText(getActivity(), "删除成功",
							Toast.LENGTH_LONG).show();
					if (collectList.size()!=0) {
		            	mEmptyLayout.setVisibility(View.GONE);
		            	mAutoListView.setVisibility(View.VISIBLE);
		            }else{
		            	mEmptyLayout.setVisibility(View.VISIBLE);
		            	mAutoListView.setVisibility(View.GONE);
		            }
					
				} else {
					Toast.makeText(getActivity(), "删除失败",
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(getActivity(), "删除失败",
						Toast.LENGTH_LONG).show();
			}
		}
	};
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("action_course")) {
				what = 0;
				getCollectList(1);
			}
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so the receiver does not outlive the activity.
		unregisterReceiver(mBroadcastReceiver);
	}

}
