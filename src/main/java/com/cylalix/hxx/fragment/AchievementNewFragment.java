/*
 * Shows the logged-in user's exam score history as a paged, scroll-to-load list, or a placeholder
 * panel when offline, logged out or empty. Every load path sets `what` and calls loadData, which
 * checks connectivity and calls getAchieve; getAchieve posts a form request and, when parsing
 * succeeds, stores that page in paperListtemp and sends `what` to the handler. The handler
 * replaces (0) or appends (1) the items in paperList and then puts a total-score row at the front
 * of each item's subject list. currentPage and totalPage are shared by onLoad, the request
 * callbacks and the server response, and the receiver registered in initUI is unregistered in
 * onDestroy.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylalix.hxx.HStudyApplication;
import com.cylalix.hxx.R;
import com.cylalix.hxx.accout.bean.AamUserBeanUtils;
import com.cylalix.hxx.fragment.adapter.AchievementAdapter;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.http.utils.UrlUtil;
import com.cylalix.hxx.http.utils.ZBasicNameValuePair;
import com.cylalix.hxx.more.RecommendedVolumeActivity;
import com.cylalix.hxx.more.bean.AchievementBean;
import com.cylalix.hxx.more.bean.AchievementListBean;
import com.cylalix.hxx.more.bean.AchievementSubjectListBean;
import com.cylalix.hxx.more.manager.AchievementWebManager;
import com.cylalix.hxx.utils.FilterUtil;
import com.cylalix.hxx.utils.LoadingDialog;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.StringUtil;
import com.cylalix.hxx.view.AutoListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;

public class AchievementNewFragment extends BaseFragment implements
		View.OnClickListener, AutoListView.OnRefreshListener, AutoListView.OnLoadListener {

	private View root;
	private AutoListView mAutoListView;
	private LoadingDialog dialog;
	/**
	 * paperList is what the adapter renders; paperListtemp holds only the most recently fetched
	 * page until the handler merges it in.
	 */
	private List<AchievementListBean> paperList = new ArrayList<AchievementListBean>();
	private List<AchievementListBean> paperListtemp = new ArrayList<AchievementListBean>();
	
	private AchievementAdapter achievementAdapter = null;
	/**
	 * Overwritten from the server response on each successful parse; onLoad compares it with
	 * totalPage to decide whether another page exists.
	 */
	private int currentPage = 1;
	private int totalPage = 1;
	/**
	 * Mode passed to the handler as the message code: 0 replaces the list with the fetched page, 1
	 * appends it. Each load path sets it before calling loadData.
	 */
	private int what = -1;
	public final int pageSize = 10;

	private LinearLayout mNoNetwork;
	private ImageView mTiShiIcon;
	private TextView mTiShiYu;
	private TextView mGoExam;
	/**
	 * Sent as the eType request parameter and stamped on every item; the values "2" and "3" hide
	 * the go-exam button in the empty panel. A broadcast extra can replace it.
	 */
	private String sourceCode = "3";

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The root view is inflated once and reused when the view is recreated, so it must be
		// detached from any earlier parent before it is returned; Android throws
		// IllegalStateException when a view that still has a parent is added again.
		if (root == null) {
			root = inflater.inflate(R.layout.fragment_achievement_new, null);
		}

		ViewGroup parent = (ViewGroup) root.getParent();
		if (parent != null) {
			parent.removeView(root);
		}

		initUI();

		return root;
	}

	private void initUI() {

		mNoNetwork = (LinearLayout) root.findViewById(R.id.lly_no_network);
		mTiShiIcon = (ImageView) root.findViewById(R.id.iv_tishi_icon);
		mTiShiYu = (TextView) root.findViewById(R.id.tv_tishi_yu);
		mGoExam = (TextView) root.findViewById(R.id.tv_go_exam);
		mGoExam.setOnClickListener(this);
		mAutoListView = (AutoListView) root.findViewById(R.id.mAutoListView);
		mAutoListView.setOnLoadListener(this);
		mAutoListView.setRefreshEnable(false);
		
		achievementAdapter =new AchievementAdapter(paperList,getActivity());
		mAutoListView.setAdapter(achievementAdapter);
		
		// Loads the first page only when the login flag is set and FilterUtil.canGoNext() holds;
		// otherwise the empty panel is shown and no request is sent.
		if (HStudyApplication.isLogin && FilterUtil.canGoNext()) {
			what = 0;
			loadData(1);
		} else {
			mAutoListView.setVisibility(View.GONE);
			mNoNetwork.setVisibility(View.VISIBLE);
			mTiShiIcon.setImageResource(R.drawable.no_message);
			mTiShiYu.setText("您还没有参加考试");
			if ("2".equals(sourceCode) || "3".equals(sourceCode)) {
				mGoExam.setVisibility(View.GONE);
			} else {
				mGoExam.setVisibility(View.VISIBLE);
			}
		}

		// Handling for these three actions is in mBroadcastReceiver.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("action_achievement");
		myIntentFilter.addAction("action.loginsuccess");
		myIntentFilter.addAction("action.logout");

		getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);

	}

	// 加载指定页的数据
	private void loadData( int page) {
		// getActivity() is null once the fragment is detached; in that case nothing is loaded and
		// the views are left as they are.
		if (getActivity() != null) {
			// 先判断网络
			boolean mNetWork = isNetworkAvailable(getActivity());
			// 有网
			if (mNetWork) {
				// 加载完成应该显示加载的数据条目
				// Only the first page clears the list; later pages are appended by the handler.
				if (achievementAdapter != null && page == 1) {
					paperList.clear();
					achievementAdapter.notifyDataSetChanged();
				}
				mAutoListView.setVisibility(View.VISIBLE);
				mNoNetwork.setVisibility(View.GONE);
				getAchieve(page);

			} else {// 无网
				mAutoListView.setVisibility(View.GONE);
				mNoNetwork.setVisibility(View.VISIBLE);
				mTiShiIcon.setImageResource(R.drawable.no_network);
				mGoExam.setVisibility(View.GONE);
				mTiShiYu.setText("当前没有网络");
			}
		}
	}

	// 获取成绩
	private void getAchieve(final int cPage) {
		// Builds a fresh manager for each request; the listener callbacks below drive the dialog,
		// the empty panel and the handoff to the handler.
		AchievementWebManager appManager = new AchievementWebManager(
				getActivity(), UrlUtil.ROOT_URL,"2");

		appManager
				.setManagerListener(new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {
					// 加载网络
					@Override
					public void OnStart() {
						showDialog();

					}

					@Override
					public void OnCancel() {
						dismissLoaddialog();
						// onLoad raised currentPage before requesting, so a failed later page
						// rolls it back. For example, a failure on page 3 resets currentPage to 2,
						// and the next scroll asks for page 3 again. The list already shown is
						// kept.
						if (cPage > 1) {
							currentPage = cPage - 1;
							mAutoListView.onLoadComplete();
							return;
						}

						// 加载网络请求失败的情况
						mAutoListView.setVisibility(View.GONE);
						mNoNetwork.setVisibility(View.VISIBLE);
						mTiShiIcon.setImageResource(R.drawable.no_message);
						if ("2".equals(sourceCode) || "3".equals(sourceCode)) {
							mGoExam.setVisibility(View.GONE);
						} else {
							mGoExam.setVisibility(View.VISIBLE);
						}
						mTiShiYu.setText("您还没有参加考试");
					}

					@Override
					public void OnError(String error) {
						dismissLoaddialog();
						// Same rollback as in OnCancel, so an error on a later page keeps the
						// loaded items visible.
						if (cPage > 1) {
							currentPage = cPage - 1;
							mAutoListView.onLoadComplete();
							return;
						}

						// 加载网络请求失败的情况
						mAutoListView.setVisibility(View.GONE);
						mNoNetwork.setVisibility(View.VISIBLE);
						mTiShiIcon.setImageResource(R.drawable.no_message);
						if ("2".equals(sourceCode) || "3".equals(sourceCode)) {
							mGoExam.setVisibility(View.GONE);
						} else {
							mGoExam.setVisibility(View.VISIBLE);
						}
						mTiShiYu.setText("您还没有参加考试");
					}

					@Override
					public void OnPaserComplete(ResultBean t) {
						dismissLoaddialog();
						// Proceeds only when t is non-null and StringUtil.isNullOrEmpty accepts
						// its code; any other response shows the empty panel.
						if (t != null
								&& StringUtil.isNullOrEmpty(t.getCode())) {
							AchievementBean aBean = (AchievementBean) t
									.getResult();
							if (aBean != null) {
								// Both paging fields must be decimal integer strings, because
								// Integer.parseInt throws on anything else.
								totalPage = Integer.parseInt(aBean
										.getTotalPage());
								currentPage = Integer.parseInt(aBean
										.getCurrentPage());
								List<AchievementListBean> list = aBean
										.getPaperList();
								// An empty page hides the whole list and shows the empty panel,
								// whichever page was requested.
								if (list != null && list.size() > 0) {
									paperListtemp.clear();
									paperListtemp.addAll(list);
								} else {
									mAutoListView.setVisibility(View.GONE);
									mNoNetwork.setVisibility(View.VISIBLE);
									mTiShiIcon
											.setImageResource(R.drawable.no_message);
									if ("2".equals(sourceCode)
											|| "3".equals(sourceCode)) {
										mGoExam.setVisibility(View.GONE);
									} else {
										mGoExam.setVisibility(View.VISIBLE);
									}
									mTiShiYu.setText("您还没有参加考试");
									return;
								}

								// List changes happen in handleMessage, not here; the message
								// carries the replace/append mode that was chosen when the load
								// started.
								Message msg = handler.obtainMessage();
								msg.what = what;
								handler.sendMessage(msg);
							} else {
								mAutoListView.setVisibility(View.GONE);
								mNoNetwork.setVisibility(View.VISIBLE);
								mTiShiIcon.setImageResource(R.drawable.no_message);
								if ("2".equals(sourceCode)
										|| "3".equals(sourceCode)) {
									mGoExam.setVisibility(View.GONE);
								} else {
									mGoExam.setVisibility(View.VISIBLE);
								}
								mTiShiYu.setText("您还没有参加考试");
							}
						} else {
							mAutoListView.setVisibility(View.GONE);
							mNoNetwork.setVisibility(View.VISIBLE);
							mTiShiIcon.setImageResource(R.drawable.no_message);
							if ("2".equals(sourceCode)
									|| "3".equals(sourceCode)) {
								mGoExam.setVisibility(View.GONE);
							} else {
								mGoExam.setVisibility(View.VISIBLE);
							}
							mTiShiYu.setText("您还没有参加考试");
						}
					}

				});
		appManager.startManager(buildHttpEntity(cPage));
	}

	/**
	 * sessionId and eType go through UrlUtil.dealParams with the method name
	 * "hks.queryHistoryScore"; page and pageSize are appended to its result afterwards. The log
	 * line prints only the first two parameters. If UTF-8 encoding were unsupported the method
	 * would return null, but every Java runtime supports UTF-8.
	 */
	private HttpEntity buildHttpEntity( int cPage) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(ZBasicNameValuePair.createBasicNameValuePair(
				"sessionId", AamUserBeanUtils.getInstance()
						.getAamUserBean().getSessionId()));
		params.add(ZBasicNameValuePair.createBasicNameValuePair("eType",
				sourceCode));

		List<NameValuePair> newparams = UrlUtil.dealParams(params,
				"hks.queryHistoryScore", getActivity());
		newparams.add(ZBasicNameValuePair.createBasicNameValuePair("page", cPage+""));
		newparams.add(ZBasicNameValuePair.createBasicNameValuePair("pageSize", "10"));
		HttpEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(newparams, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		LogUtils.d("hxx", "--成绩参数--" + params.toString());
		return entity;

	}

	/**
	 * Creates the dialog lazily once and reuses it, updating only the message. It shows nothing
	 * while the activity is finishing.
	 */
	protected void showDialog(String msg) {
		if(!getActivity().isFinishing()){
			if (dialog == null) {
				dialog = new LoadingDialog(getActivity(),
						R.style.Loading);
			}
			dialog.setMessage(msg);
			if (!dialog.isShowing()) {
				dialog.show();
			}
		}
	}

	public void showDialog() {
		showDialog("获取资源...");
	}

	public void dismissLoaddialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * check networkAvailable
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

	/**
	 * Bound to the looper of the thread that constructs the fragment, so the list and adapter are
	 * changed on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mAutoListView.onRefreshComplete();
				paperList.clear();
				paperList.addAll(paperListtemp);
				break;
			// Before appending, the total row inserted at index 0 in earlier passes is removed,
			// because the loop below adds one to every item again. The size>1 test matches the
			// insertion rule: a list of two subjects became three entries and loses its total,
			// while a one-subject list never got a total and is left alone.
			case 1:
				mAutoListView.onLoadComplete();
				// 去掉之前添加的总分项
				for(int i=0;i<paperList.size();i++){
					AchievementListBean bean = paperList.get(i);
					if(bean.getUserExamPaperList()!=null&&bean.getUserExamPaperList().size()>1){
						bean.getUserExamPaperList().remove(0);
					}
				}
				paperList.addAll(paperListtemp);
				break;
			}
			
			// For example, an item with subjects [A, B] becomes [总分, A, B], where the new entry
			// carries the item's overall score; one-subject items are unchanged.
			for(int i=0;i<paperList.size();i++){
				AchievementListBean bean = paperList.get(i);
				bean.setType(sourceCode);
				//把总分添加到列表
				if(bean.getUserExamPaperList()!=null&&bean.getUserExamPaperList().size()>1){
					List<AchievementSubjectListBean> list = bean.getUserExamPaperList();
					List<AchievementSubjectListBean> listTemp = new ArrayList<AchievementSubjectListBean>();
					AchievementSubjectListBean asbean = new AchievementSubjectListBean();
					asbean.setEp_subject_name("总分");
					asbean.setScore(bean.getScore());
					listTemp.add(asbean);
					listTemp.addAll(list);
					list.clear();
					list.addAll(listTemp);
				}
			}
			
			achievementAdapter.notifyDataSetChanged();
			// Reports only the number of items in the latest page, not the total held in
			// paperList.
			mAutoListView.setResultSize(paperListtemp.size());
			
		}
	};

	@Override
	public void loaddata(String params) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_go_exam:
			FilterUtil.next(getActivity(), RecommendedVolumeActivity.class);
			break;
		default:
			break;
		}

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && HStudyApplication.isLogin
				&& FilterUtil.canGoNext()) {
			what = 0;
			loadData( 1);
		} else {
			if (achievementAdapter != null) {
				paperList.clear();
				achievementAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		getActivity().unregisterReceiver(mBroadcastReceiver);
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("action_achievement")||action.equals("action.loginsuccess")) {
				what = 0;
				String sourceCodeTemp = intent.getStringExtra("sourceCode");
				if(!StringUtil.isNullOrEmpty(sourceCodeTemp)){
					sourceCode = sourceCodeTemp;
				}
				if(StringUtil.isNullOrEmpty(sourceCode)){
					sourceCode = "3";
				}
				loadData( 1);
			} else if (action.equals("action.logout")) {
				paperList.clear();
				achievementAdapter.notifyDataSetChanged();
				mAutoListView.setVisibility(View.GONE);
				mNoNetwork.setVisibility(View.VISIBLE);
				mTiShiIcon.setImageResource(R.drawable.no_message);
				if ("2".equals(sourceCode) || "3".equals(sourceCode)) {
					mGoExam.setVisibility(View.GONE);
				} else {
					mGoExam.setVisibility(View.VISIBLE);
				}
				mTiShiYu.setText("您还没有参加考试");
			}
		}
	};

	@Override
	public void onLoad() {
		if (currentPage < totalPage) {
			what = 1;
			currentPage++;
			loadData( currentPage);
		} else {
			mAutoListView.setResultSize(0);
		}
		
	}

	@Override
	public void onRefresh() {
		what = 0;
		loadData( 1);
	}

}
