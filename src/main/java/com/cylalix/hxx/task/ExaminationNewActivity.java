/*
 * Shows the user's past exams as a paged list that grows as the user scrolls. loadData checks
 * connectivity, then either shows the no-network panel or calls getAchieve. The getAchieve
 * listener copies each parsed page into paperListtemp and posts a message to handler. The handler
 * then replaces or extends paperList, which is the list shared with the adapter. The field what is
 * set before each request and tells both the handler and the error path whether the reply is a
 * first page (0) or a further page (1).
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
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylalix.hxx.BaseActivity;
import com.cylalix.hxx.R;
import com.cylalix.hxx.accout.bean.AamUserBeanUtils;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.http.utils.UrlUtil;
import com.cylalix.hxx.http.utils.ZBasicNameValuePair;
import com.cylalix.hxx.more.RecommendedVolumeActivity;
import com.cylalix.hxx.more.bean.AchievementBean;
import com.cylalix.hxx.more.bean.AchievementListBean;
import com.cylalix.hxx.more.manager.AchievementWebManager;
import com.cylalix.hxx.task.adapter.ExaminationAdapter;
import com.cylalix.hxx.utils.FilterUtil;
import com.cylalix.hxx.utils.StringUtil;
import com.cylalix.hxx.view.AutoListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;

public class ExaminationNewActivity extends BaseActivity implements View.OnClickListener, AutoListView.OnRefreshListener, AutoListView.OnLoadListener{
	
	private AutoListView mAutoListView;
	/**
	 * paperList is the exact list given to the adapter, so it is only changed in place and never
	 * reassigned; paperListtemp holds only the page most recently received.
	 */
	private ExaminationAdapter examinationAdapter=null;
    private List<AchievementListBean> paperList = new ArrayList<AchievementListBean>();
	private List<AchievementListBean> paperListtemp = new ArrayList<AchievementListBean>();

	private TextView title;
	private ImageView left_button;
	private View navigation_view, status_view;
	
	private LinearLayout mNoNetwork;
	private ImageView mTiShiIcon;
	private TextView mTiShiYu,mGoExam;

	/**
	 * currentPage and totalPage are overwritten from every successful reply, and onLoad compares
	 * them to decide whether another page exists.
	 */
	private int currentPage = 1;
	private int totalPage = 1;
	public final int pageSize=10;
	
	 /**
	  * Stays -1 until the first request; 0 means the next reply replaces the list and 1 means it
	  * is appended, and the value doubles as the Message.what the handler switches on.
	  */
	 private int what=-1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.examination_list);
		initView();
	}


	private void initView(){
		setTintResource(R.drawable.bg_top);
        // The status and navigation spacer views are resized only from API 19 up; on older
        // versions they keep their layout sizes.
        if(Build.VERSION.SDK_INT>=19)
        {
        navigation_view = findViewById(R.id.navigation_view);
        status_view = findViewById(R.id.status_view);
        int statusheight = getStatusHeight(this);
        int navigationheight = getNavigationHeight(this);
        status_view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, statusheight));
        navigation_view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, navigationheight));
        }
		title = (TextView) findViewById(R.id.title);
		title.setText("考试");
		left_button=(ImageView) findViewById(R.id.left_btn);
		left_button.setOnClickListener(this);
		
		mNoNetwork = (LinearLayout) findViewById(R.id.lly_no_network);
		mTiShiIcon = (ImageView) findViewById(R.id.iv_tishi_icon);
		mTiShiYu = (TextView) findViewById(R.id.tv_tishi_yu);
		mGoExam = (TextView) findViewById(R.id.tv_go_exam);
		mGoExam.setOnClickListener(this);
		
		mAutoListView=(AutoListView) findViewById(R.id.mAutoListView);
		mAutoListView.setOnLoadListener(this);
		// Only the load listener is registered, so pages arrive through onLoad while
		// pull-to-refresh is switched off.
		mAutoListView.setRefreshEnable(false); 
		
		// The adapter receives paperList itself, so rows update only when that list is changed in
		// place and notifyDataSetChanged is called.
		examinationAdapter = new ExaminationAdapter(paperList, getActivity());
		mAutoListView.setAdapter(examinationAdapter);
		// what is set to 0 before the first request so that page 1 replaces the empty list instead
		// of being appended to it.
		what=0;
		loadData(1);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.tv_go_exam:
			FilterUtil.next(getActivity(), RecommendedVolumeActivity.class);
			break;
		default:
			break;
		}
	}

	
	
	
	// 有网络时加载第 i 页，否则显示无网络提示
		private void loadData(int i) {
			
			// Nothing is shown or requested when getActivity() returns null.
			if (getActivity() == null)
				return;
			boolean mNetWork = isNetworkAvailable(ExaminationNewActivity.this);
			if (mNetWork) {
				mAutoListView.setVisibility(View.VISIBLE);
				mNoNetwork.setVisibility(View.GONE);
				
				getAchieve(i);
				
			} else {
				mAutoListView.setVisibility(View.GONE);
				mNoNetwork.setVisibility(View.VISIBLE);
				mTiShiIcon.setImageResource(R.drawable.no_network);
				// The go-exam link is hidden in the no-network state, unlike the empty-result
				// panel that shows it.
				mGoExam.setVisibility(View.GONE);
			mTiShiYu.setText("当前没有网络");
				
				
			}
		}

	
	private void getAchieve(int cPage) {
		// A new manager is built for each request, and its listener writes straight into the
		// activity's shared fields and views.
		AchievementWebManager appManager = new AchievementWebManager(getActivity(),UrlUtil.ROOT_URL,"1");
		appManager.setManagerListener(new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {
			@Override
			public void OnStart() {
			}
			@Override
			public void OnCancel() {
				// A cancelled request shows the same "no exam taken yet" panel as an empty result.
				mAutoListView.setVisibility(View.GONE);
				mNoNetwork.setVisibility(View.VISIBLE);
				mTiShiIcon.setImageResource(R.drawable.no_message);
				mGoExam.setVisibility(View.VISIBLE);
				mTiShiYu.setText("您还没有参加考试");
			}
			@Override
			public void OnError(String error) { //error 访问网络异常；
				// A failed load-more undoes the increment that onLoad made, for example 3 back to
				// 2, so the next scroll asks for the same page again; the list already shown stays
				// visible.
				if (what == 1) {
					currentPage--;
					mAutoListView.onLoadComplete();
					return;
				}
				mAutoListView.setVisibility(View.GONE);
				mNoNetwork.setVisibility(View.VISIBLE);
				mTiShiIcon.setImageResource(R.drawable.no_message);
				mGoExam.setVisibility(View.VISIBLE);
				mTiShiYu.setText("您还没有参加考试");
			}
			@Override
			public void OnPaserComplete(ResultBean t) {//t 访问网络返回并解析后的数据；
				// A null or empty code counts as success; a null reply or any non-empty code falls
				// through to the empty panel.
				if (t != null && StringUtil.isNullOrEmpty(t.getCode())) {
					AchievementBean aBean = (AchievementBean) t.getResult();
					// Both paging values arrive as strings and must be decimal numbers, because
					// Integer.parseInt throws on null or non-numeric text.
					totalPage=Integer.parseInt(aBean.getTotalPage()); 
					currentPage=Integer.parseInt(aBean.getCurrentPage()); 
					List<AchievementListBean> list=aBean.getPaperList();
					// An empty page hides the whole list and shows the empty panel, even when it
					// answers a load-more.
					if (list != null && list.size() > 0) {
						paperListtemp.clear();
						paperListtemp.addAll(list);
						Message msg = handler.obtainMessage();
						msg.what = what;
						handler.sendMessage(msg);
					}else {
						mAutoListView.setVisibility(View.GONE);
						mNoNetwork.setVisibility(View.VISIBLE);
						mTiShiIcon.setImageResource(R.drawable.no_message);
						mGoExam.setVisibility(View.VISIBLE);
						mTiShiYu.setText("您还没有参加考试");
					}
				} else {
					mAutoListView.setVisibility(View.GONE);
					mNoNetwork.setVisibility(View.VISIBLE);
					mTiShiIcon.setImageResource(R.drawable.no_message);
					mGoExam.setVisibility(View.VISIBLE);
					mTiShiYu.setText("您还没有参加考试");
				}
			}
		});
		appManager.startManager(buildHttpEntity(cPage));
	}
	
	
	/**
	 * sessionId and eType pass through UrlUtil.dealParams together with the method name, and page
	 * and pageSize are appended to the list it returns; for example, page 2 adds page=2 and
	 * pageSize=10.
	 */
	private  HttpEntity buildHttpEntity(int cPage) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(ZBasicNameValuePair.createBasicNameValuePair(
				"sessionId", AamUserBeanUtils.getInstance().getAamUserBean()
						.getSessionId()));
		params.add(ZBasicNameValuePair.createBasicNameValuePair(
				"eType", "1"));

		List<NameValuePair> newparams = UrlUtil.dealParams(params,
				"hks.queryHistoryExam", getActivity());
		newparams.add(ZBasicNameValuePair.createBasicNameValuePair(
				"page", cPage+""));
		newparams.add(ZBasicNameValuePair.createBasicNameValuePair(
				"pageSize", pageSize+""));
		HttpEntity entity=null;
		try {
			// Every Java platform must support UTF-8, so the catch branch and the null return are
			// not expected in practice.
			entity = new UrlEncodedFormEntity(newparams, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return entity;
	}
	
	
	
	/**
	 * Returns true only when the connectivity service exists, an active network is present and
	 * reports connected, and its state is CONNECTED; a network that is still connecting gives
	 * false.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				if (info.getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}
		return false;
	}
	
	
	/**
	 * The handler binds to the looper of the thread that constructs the activity, which is the
	 * main thread, so list changes and adapter notifications run on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Case 0 swaps in the new page and case 1 appends it; any other value changes nothing
			// but the adapter is still notified.
			case 0:
				mAutoListView.onRefreshComplete();
				paperList.clear();
				paperList.addAll(paperListtemp);
				break;
			case 1:
				mAutoListView.onLoadComplete();
				paperList.addAll(paperListtemp);
				break;
			default:
				break;
			}

			examinationAdapter.notifyDataSetChanged();
			// setResultSize receives the size of the page just received, not the size of the whole
			// list.
			mAutoListView.setResultSize(paperListtemp.size());
		}
	};
	

	@Override
	public void onRefresh() {
		what=0;
		loadData(1);
	}


	@Override
	public void onLoad() {
	   // With currentPage 2 and totalPage 3, page 3 is requested; at 3 of 3 no request is made and
	   // a result size of 0 is passed instead.
	   if(currentPage<totalPage){
		   what=1;
		   currentPage++;
		   loadData(currentPage);
	   }else{
		   mAutoListView.setResultSize(0);//没有更多
	   }
	  
	}


	@Override
	public void onResume() {
		super.onResume();
		// The receiver is registered on each resume for the three actions, and any one of them
		// reloads page 1, which replaces the list.
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.pause");
		filter.addAction("action.submit");
		filter.addAction("action.tasks.begin.end");
		getActivity().registerReceiver(mBroadcastReceiver, filter);
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("action.pause")
					|| action.equals("action.submit")
					|| action.equals("action.tasks.begin.end")) {
				what = 0;
			
				loadData(1);
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
	}
}
