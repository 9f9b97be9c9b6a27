/*
 * Shows the user's tasks as a paged list and opens a task's screen when a row is tapped. A toolbar
 * button toggles a per-row cancel button on and off. getTaskList sends the form built by
 * buildTaskHttpEntity, and onTaskListListener copies the reply into moreTaskListTemp and posts a
 * message to handler. The handler replaces or appends to moreTaskList, which is the adapter's
 * list, and reapplies the toggle to every row. The field what picks replace (0) or append (1), and
 * the broadcasts registered in onCreate reset the list to page 1.
 */
package com.cylalix.hxx.task;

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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylalix.hxx.BaseActivity;
import com.cylalix.hxx.R;
import com.cylalix.hxx.accout.bean.AamUserBeanUtils;
import com.cylalix.hxx.exam.SingleTestDetailsActivity;
import com.cylalix.hxx.fragment.bean.TasksBean;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.http.utils.UrlUtil;
import com.cylalix.hxx.http.utils.ZBasicNameValuePair;
import com.cylalix.hxx.markexampapers.MarkExamPapersMainActivity;
import com.cylalix.hxx.task.adapter.MoreTaskAdapter;
import com.cylalix.hxx.task.bean.MoreTaskBean;
import com.cylalix.hxx.task.bean.MoreTaskListBean;
import com.cylalix.hxx.task.manager.MoreTaskListManager;
import com.cylalix.hxx.view.AutoListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 更多任务
 * 
 */
public class MoreTaskActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AutoListView.OnLoadListener {
	@ViewInject(R.id.title)
	private TextView title;
	private View navigation_view, status_view;
	@ViewInject(R.id.left_btn)
	private ImageView left_btn;
	@ViewInject(R.id.right_btn)
	private ImageView right_btn;
	@ViewInject(R.id.cancel)
	private TextView cancel;
	@ViewInject(R.id.mAutoListView)
	private AutoListView mAutoListView;

	private MoreTaskAdapter moreTaskAdapter = null;
	/**
	 * moreTaskList is the adapter's own list and is only changed in place; moreTaskListTemp holds
	 * only the most recent reply's rows.
	 */
	private List<MoreTaskBean> moreTaskList = new ArrayList<MoreTaskBean>();
	private List<MoreTaskBean> moreTaskListTemp = new ArrayList<MoreTaskBean>();

	private int currentPage = 1;
	private int totalPage = 1;

	private int what = -1;

	/**
	 * The toggle state lives here and not in the rows, so the handler can copy it onto rows from
	 * pages loaded later.
	 */
	private boolean isShowCancelHideBtn = false; // 是否显示取消隐藏按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_task);
		// Injection looks up the annotated ids in the layout that was just set, so it must follow
		// setContentView and come before initView, which uses the injected views.
		x.view().inject(this);
		isShowCancelHideBtn = false;
		initView();

		// The receiver is registered in onCreate and removed in onDestroy, so broadcasts are
		// handled for the activity's whole life, including while it is paused.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("action.tasks");
		myIntentFilter.addAction("action.loginsuccess");
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	private void initView() {
		setTintResource(R.drawable.bg_top);
		if (Build.VERSION.SDK_INT >= 19) {
			navigation_view = findViewById(R.id.navigation_view);
			status_view = findViewById(R.id.status_view);
			int statusheight = getStatusHeight(this);
			int navigationheight = getNavigationHeight(this);
			status_view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, statusheight));
			navigation_view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, navigationheight));
		}
		title.setText("更多任务");
		left_btn = (ImageView) findViewById(R.id.left_btn);
		left_btn.setOnClickListener(this);

		right_btn = (ImageView) findViewById(R.id.right_btn);
		right_btn.setVisibility(View.GONE);

		// The cancel text view serves as the toggle button, and onClick flips its label between
		// two texts.
		cancel.setVisibility(View.VISIBLE);
		cancel.setText("取消隐藏");
		cancel.setOnClickListener(this);

		mAutoListView.setOnLoadListener(this);
		mAutoListView.setRefreshEnable(false);
		mAutoListView.setOnItemClickListener(this);

		moreTaskAdapter = new MoreTaskAdapter(moreTaskList, this);
		mAutoListView.setAdapter(moreTaskAdapter);
		// what is set to 0 so the first reply replaces the empty list; currentPage is still 1 at
		// this point.
		what = 0;
		getTaskList(currentPage);
	}

	@Override
	public void onLoad() {
		// With currentPage 1 and totalPage 2, page 2 is requested with what set to 1; once the
		// pages run out, a result size of 0 is passed instead.
		if (currentPage < totalPage) {
			what = 1;
			currentPage++;
			getTaskList(currentPage);
		} else {
			mAutoListView.setResultSize(0);// 没有更多
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			// Each click flips the flag, relabels the button and copies the new value onto every
			// loaded row; with an empty list only the label changes.
			isShowCancelHideBtn = !isShowCancelHideBtn;
			if (isShowCancelHideBtn) {
				cancel.setText("取消");
			} else {
				cancel.setText("取消隐藏");
			}
			if (moreTaskList != null && moreTaskList.size() > 0) {
				for (int i = 0; i < moreTaskList.size(); i++) {
					moreTaskList.get(i).setShowCancelBtn(isShowCancelHideBtn);
				}
				moreTaskAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.left_btn:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * The page number arrives already as a string, and the page size is fixed at 10 rows.
	 */
	private HttpEntity buildTaskHttpEntity(String currentPage) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(ZBasicNameValuePair.createBasicNameValuePair("sessionId", AamUserBeanUtils.getInstance().getAamUserBean().getSessionId()));

		List<NameValuePair> newparams = UrlUtil.dealParams(params, "account.task", getActivity());
		newparams.add(ZBasicNameValuePair.createBasicNameValuePair("page", currentPage));
		newparams.add(ZBasicNameValuePair.createBasicNameValuePair("pageSize", "10"));// 每页请求条数
		HttpEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(newparams, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return entity;
	}

	private void getTaskList(int currentPage) {
		MoreTaskListManager manager = new MoreTaskListManager(this, UrlUtil.ROOT_URL);
		manager.setManagerListener(onTaskListListener);
		manager.startManager(buildTaskHttpEntity(currentPage + ""));
	}

	private AbstractWebLoadManager.OnWebLoadListener<ResultBean> onTaskListListener = new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {
		@Override
		public void OnStart() {
			// The loading dialog is shown on start and dismissed in each of the other three
			// callbacks.
			showDialog(getActivity());
		}

		@Override
		public void OnCancel() {
			dismissLoaddialog();
		}

		@Override
		public void OnError(String error) { // error 访问网络异常；
			dismissLoaddialog();
			// A failed load-more rolls currentPage back to the page already shown so the next
			// scroll retries it; a failed first load leaves the list untouched.
			if (what == 1) {
				currentPage--;
				mAutoListView.onLoadComplete();
			}
		}

		@Override
		public void OnPaserComplete(ResultBean t) {//t 访问网络返回并解析后的数据；
			dismissLoaddialog();
			// The temporary list is cleared first, so every branch below posts either the new rows
			// or nothing, and the handler always runs for a completed reply.
			moreTaskListTemp.clear();
			if (t != null && TextUtils.isEmpty(t.getCode())) {
				MoreTaskListBean mMoreTaskListBean = (MoreTaskListBean) t.getResult();
				if (mMoreTaskListBean != null) {

					// Paging values come from the reply as ints and overwrite the values that
					// onLoad set.
					currentPage = mMoreTaskListBean.getPage();
					totalPage = mMoreTaskListBean.getTotalPage();

					if (mMoreTaskListBean.getData() != null) {

						moreTaskListTemp.addAll(mMoreTaskListBean.getData());
						Message msg = handler.obtainMessage();
						msg.what = what;
						handler.sendMessage(msg);
					} else {
						// Adding an empty list leaves moreTaskListTemp empty, so with what 0 the
						// handler clears the visible list, and in every case setResultSize
						// receives 0.
						moreTaskListTemp.addAll(new ArrayList<MoreTaskBean>()); // 没有数据
						Message msg = handler.obtainMessage();
						msg.what = what;
						handler.sendMessage(msg);
					}

				} else {
					moreTaskListTemp.addAll(new ArrayList<MoreTaskBean>()); // 没有数据
					Message msg = handler.obtainMessage();
					msg.what = what;
					handler.sendMessage(msg);
				}
			} else {
				moreTaskListTemp.addAll(new ArrayList<MoreTaskBean>()); // 没有数据
				Message msg = handler.obtainMessage();
				msg.what = what;
				handler.sendMessage(msg);
			}
		}
	};

	/**
	 * The handler runs on the main thread's looper, so the adapter's list is only changed and
	 * redrawn on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mAutoListView.onRefreshComplete();
				moreTaskList.clear();
				moreTaskList.addAll(moreTaskListTemp);
				break;
			case 1:
				mAutoListView.onLoadComplete();
				moreTaskList.addAll(moreTaskListTemp);
				break;
			default:
				break;
			}
			// The toggle is copied again after every load so that newly added rows match the
			// button's current label.
			if (moreTaskList != null && moreTaskList.size() > 0) {
				for (int i = 0; i < moreTaskList.size(); i++) {
					moreTaskList.get(i).setShowCancelBtn(isShowCancelHideBtn);
				}
			}
			moreTaskAdapter.notifyDataSetChanged();
			// setResultSize receives the count of the page just received, which is 0 when the
			// reply carried no rows.
			mAutoListView.setResultSize(moreTaskListTemp.size());
		}
	};

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			String action = arg1.getAction();
			if (action.equals("action.tasks") || action.equals("action.loginsuccess")) {
				// A task or login broadcast restarts paging at page 1 with what 0, so the reply
				// replaces the whole list; totalPage keeps its old value until that reply arrives.
				currentPage = 1;
				what = 0;
				getTaskList(currentPage);
			}
		}
	};
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// This guard stops get() from running on an empty list. The list view's own header row
		// comes first, so the position is shifted by the header count.
		if (moreTaskList == null || moreTaskList.size() == 0) {
			return;
		}

		// Type "1" opens one of two screens depending on state, and each screen uses different
		// extra key names (package_id and ep_id, or packageId and epId). Type "3" opens
		// StageTestActivity. Any other type or state does nothing.
		MoreTaskBean mMoreTaskBean = moreTaskList.get(arg2 - mAutoListView.getHeaderViewsCount());
		String type = mMoreTaskBean.getRel_type();
		if ("1".equals(type)) {
			String state = mMoreTaskBean.getState();
			if ("1".equals(state)) { //1 进入作答界面
				Intent tasksIntent01 = new Intent(getActivity(), SingleTestDetailsActivity.class);
				tasksIntent01.putExtra("package_id", mMoreTaskBean.getPackage_id());
				tasksIntent01.putExtra("ep_id", mMoreTaskBean.getEp_id());
				startActivity(tasksIntent01);
			} else if ("2".equals(state)) {// 2 查看批阅界面
				Intent tasksIntent02 = new Intent(getActivity(), MarkExamPapersMainActivity.class);
				tasksIntent02.putExtra("packageId", mMoreTaskBean.getPackage_id());
				tasksIntent02.putExtra("epId", mMoreTaskBean.getEp_id());
				startActivity(tasksIntent02);
			}
		} else if ("3".equals(type)) {
			Intent tasksIntent2 = new Intent(getActivity(), StageTestActivity.class);
			// Only the subject, task name, teacher and time are copied into the TasksBean passed
			// to StageTestActivity.
			TasksBean tasksBean = new TasksBean();
			tasksBean.setSubject_name(mMoreTaskBean.getSubject_name());
			tasksBean.setTask_name(mMoreTaskBean.getTask_name());
			tasksBean.setTeacher_name(mMoreTaskBean.getTeacher_name());
			tasksBean.setRel_time(mMoreTaskBean.getRel_time());
			tasksIntent2.putExtra("tasksBean", tasksBean);
			startActivity(tasksIntent2);
		}
		
	}
}
