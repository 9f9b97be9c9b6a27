/*
 * Shows the signed-in user's practice records page by page, grouped under day headings, with
 * pull-to-refresh, load-more and a subject filter. Each load goes through getHistory, which asks
 * the server for one page of ten records for the current subjectCode. The reply lands in
 * historyItemTempList, and a message whose what is 0 or 1 is sent to handler. The handler either
 * replaces or extends historyItemList with that page, then rebuilds histotyList, the grouped list
 * the adapter shows. The field what must be set before each getHistory call, because the reply
 * reads it to choose between replace and append. The subject popup fetches the subject list when
 * it is first needed, puts an all-subjects entry first and reloads page 1 on a pick.
 */
package com.cylalix.hxx.practicenew;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cylalix.hxx.BaseActivity;
import com.cylalix.hxx.R;
import com.cylalix.hxx.accout.bean.AamUserBean;
import com.cylalix.hxx.accout.bean.AamUserBeanUtils;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.http.utils.UrlUtil;
import com.cylalix.hxx.http.utils.ZBasicNameValuePair;
import com.cylalix.hxx.more.bean.AccountInformationBean;
import com.cylalix.hxx.practice.manager.SubjectListManager;
import com.cylalix.hxx.practicenew.adapter.PracticeHistoryAdapter;
import com.cylalix.hxx.practicenew.adapter.SelectSubjectAdapter;
import com.cylalix.hxx.practicenew.bean.PracticeHistoryBean;
import com.cylalix.hxx.practicenew.bean.PracticeHistoryBean.PracticeHistoryListBean;
import com.cylalix.hxx.practicenew.manager.PracticeHistoryManager;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.StringUtil;
import com.cylalix.hxx.view.SwipeRefreshAndMoreLoadLayout;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PracticeHistoryActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener,
		SwipeRefreshAndMoreLoadLayout.OnLoadMoreListener {
	
	/**
	 * Public static flags set by this screen: canLoad tracks whether more pages remain after the
	 * last reply, and isPracticeHistoryActivity is raised on each history request; onDestroy
	 * clears both.
	 */
	public static boolean canLoad = false;
	public static boolean isPracticeHistoryActivity = false;
	@ViewInject(R.id.left_btn)
	private ImageView left_btn;
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.right_btn)
	private ImageView right_btn;
	@ViewInject(R.id.selectSubject)
	private LinearLayout selectSubject;
	@ViewInject(R.id.subjectName)
	private TextView subjectName;
	@ViewInject(R.id.arrow)
	private ImageView arrow;
	@ViewInject(R.id.line)
	private View line;
	@ViewInject(R.id.ll_nothing)
	private LinearLayout ll_nothing;
	@ViewInject(R.id.refreshView)
	private SwipeRefreshAndMoreLoadLayout mRefreshLayout;
	@ViewInject(R.id.mListView)
	private ListView mListView;

	/**
	 * Subjects for the filter popup; once filled, index 0 is the added all-subjects entry, and
	 * later clicks reuse the list instead of fetching again.
	 */
	private List<AccountInformationBean> mSubjectList = new ArrayList<>();
	private SelectSubjectAdapter selectSubjectAdapter = null;
	/**
	 * True from a click on the subject bar until a touch reaches a popup; a subject list arriving
	 * after that no longer opens the popup.
	 */
	private boolean isPopShow = false;
	
	/**
	 * Page state from the last reply, though onLoadMore also advances currentPage before asking;
	 * with both at 1, load-more does nothing.
	 */
	private int currentPage = 1;
	private int totalPage = 1;
	/**
	 * Selects what a reply does to historyItemList: 0 replaces it (first load, refresh, subject
	 * change) and 1 appends to it (load-more). Any other value skips both branches, but the
	 * grouping still runs.
	 */
	private int what = -1;
	/**
	 * histotyList is what the adapter shows, one bean per day, rebuilt from historyItemList on
	 * every handler message; historyItemTempList holds only the newest page.
	 */
	private List<PracticeHistoryBean> histotyList = new ArrayList<PracticeHistoryBean>();
	private List<PracticeHistoryListBean> historyItemList = new ArrayList<PracticeHistoryListBean>();
	private List<PracticeHistoryListBean> historyItemTempList = new ArrayList<PracticeHistoryListBean>();
	
	private PracticeHistoryAdapter practiceHistoryAdapter = null;
	private View navigation_view;
	private View status_view;
	
	/**
	 * Empty means all subjects; it is set from the popup and sent with every history request.
	 */
	private String subjectCode = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.practice_history);
		// Fills the @ViewInject fields; init uses them, so this has to run first.
		x.view().inject(this);
		
		init();
	}

	
	
	private void init() {
		setTintResource(R.drawable.bg_top);
		// On API 19 and above, the placeholder views are sized to the status and navigation bar
		// heights.
		if (Build.VERSION.SDK_INT >= 19) {
			navigation_view = findViewById(R.id.navigation_view);
			status_view = findViewById(R.id.status_view);
			int statusheight = getStatusHeight(this);
			int navigationheight = getNavigationHeight(this);
			LinearLayout.LayoutParams statusparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					statusheight);
			LinearLayout.LayoutParams navigationparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					navigationheight);
			status_view.setLayoutParams(statusparams);
			navigation_view.setLayoutParams(navigationparams);
		}
		
		title.setText("练习历史");
		left_btn.setOnClickListener(this);
		right_btn.setVisibility(View.GONE);
		selectSubject.setOnClickListener(this);
		
		ll_nothing.setVisibility(View.GONE);
		mRefreshLayout.setVisibility(View.VISIBLE);
		mRefreshLayout.setColorSchemeResources(R.color.color_2FCBB3);
		mRefreshLayout.setOnRefreshListener(this);
		mRefreshLayout.setOnLoadMoreListener(this);
		
		practiceHistoryAdapter = new PracticeHistoryAdapter(this, histotyList);
		mRefreshLayout.setAdapter(mListView, practiceHistoryAdapter);
		
		// The first load replaces the list, so what is 0; the spinner is started here because
		// getHistory leaves OnStart empty.
		what = 0;
		mRefreshLayout.setRefreshing(true);
		getHistory(1);
	}
	
	/**
	 * 获得练习历史记录
	 * @param page 要获取的页数
	 */
	private void getHistory(int page) {
		isPracticeHistoryActivity = true;
		PracticeHistoryManager historyManager = new PracticeHistoryManager(this, UrlUtil.ROOT_URL);
		historyManager.setManagerListener(new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {
			@Override
			public void OnStart() {}

			@Override
			public void OnCancel() {
				dismissLoaddialog();
			}

			@Override
			public void OnError(String error) {
				if (!StringUtil.isNullOrEmpty(error)) {
					Toast.makeText(PracticeHistoryActivity.this, error, Toast.LENGTH_SHORT).show();
					ll_nothing.setVisibility(View.VISIBLE);
					mRefreshLayout.setVisibility(View.GONE);
				}
				giveBackFailedPage();
				Message msg = handler.obtainMessage();
				// The handler runs even on error so the refresh or load spinner is stopped.
				// After a failed refresh, whatever is still in historyItemTempList replaces the
				// list.
				msg.what = what;
				handler.sendMessage(msg);
			}

			@Override
			public void OnPaserComplete(ResultBean result) {
				ll_nothing.setVisibility(View.GONE);
				mRefreshLayout.setVisibility(View.VISIBLE);
				// An empty result code means success; a null result or any code shows the busy
				// toast and is handled like an error.
				if (result != null && StringUtil.isNullOrEmpty(result.getCode())) {
					historyItemTempList.clear();
					PracticeHistoryBean bean = (PracticeHistoryBean) result.getResult();
					if (bean != null) {
						// The page the server reports overrides the local count, so after a
						// load-more currentPage matches what was actually returned.
						currentPage = bean.getPage();
						totalPage = bean.getTotalPage();
						// Only the last page clears the layout's own static canLoad; refresh,
						// subject change and onDestroy set it back to true.
						if (currentPage < totalPage) {
							canLoad = true;
						} else {
							canLoad = false;
							SwipeRefreshAndMoreLoadLayout.canLoad = false;
						}
						
						// A page with data goes to the handler; a bean without data only shows the
						// empty view and sends no message.
						if (bean.getData() != null) {
							historyItemTempList.addAll(bean.getData());
							Message msg = handler.obtainMessage();
							msg.what = what;
							handler.sendMessage(msg);
						} else {
							ll_nothing.setVisibility(View.VISIBLE);
							mRefreshLayout.setVisibility(View.GONE);
						}
						
					} else {
						ll_nothing.setVisibility(View.VISIBLE);
						mRefreshLayout.setVisibility(View.GONE);
					}
				} else {
					Toast.makeText(PracticeHistoryActivity.this, "服务器忙,请稍后重试", Toast.LENGTH_SHORT).show();
					giveBackFailedPage();
					Message msg = handler.obtainMessage();
					msg.what = what;
					handler.sendMessage(msg);
				}
			}
		});
		
		historyManager.startManager(createHistoryEntity(page));
	}
	
	/**
	 * After a load that failed or was refused: a load-more appends nothing, and its page is given
	 * back so that the next load-more asks for the same page again.
	 */
	private void giveBackFailedPage() {
		if (what == 1) {
			currentPage--;
			historyItemTempList.clear();
		}
	}

	/**
	 * userCode and subjectCode go through UrlUtil.dealParams with the method name, while page and
	 * a fixed pageSize of 10 are appended afterwards, so dealParams never sees them and the log
	 * line leaves them out.
	 */
	private HttpEntity createHistoryEntity(int currentPage) {
		AamUserBean aamUserBean = AamUserBeanUtils.getInstance().getAamUserBean();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(ZBasicNameValuePair.createBasicNameValuePair("userCode", aamUserBean.getPersonid()));
		params.add(ZBasicNameValuePair.createBasicNameValuePair("subjectCode", subjectCode));
		List<NameValuePair> newparams = UrlUtil.dealParams(params, "stuExercise.queryRecordPageList", this);
		newparams.add(ZBasicNameValuePair.createBasicNameValuePair("page", ""+currentPage));
		newparams.add(ZBasicNameValuePair.createBasicNameValuePair("pageSize", "10"));
		HttpEntity entity = null;
		try {
			// Java always supports UTF-8, so the catch is not expected to run; if it did, a null
			// entity would be returned.
			entity = new UrlEncodedFormEntity(newparams, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		LogUtils.d("hxx", "练习历史---" + params.toString());
		return entity;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn: 
			finish();
			break;
		case R.id.selectSubject: 
			// Picking a subject reloads from page 1, so loading is re-enabled and what is set to 0
			// before the popup opens.
			SwipeRefreshAndMoreLoadLayout.canLoad = true;
			what = 0;
			isPopShow = true;
			arrow.setImageResource(R.drawable.arrow_down);
			// On first use, or after a fetch that returned no subjects, the subjects for the
			// user's grade are fetched, and the listener opens the popup when they arrive.
			if (mSubjectList == null || mSubjectList.size() <= 0) {
				String current_gradeId = AamUserBeanUtils.getInstance().getAamUserBean().getGradeid();
				getSubjectsList(current_gradeId);
			} else {
				showPopupWindow(line);
			}
			break;
		}
	}
	
	private AbstractWebLoadManager.OnWebLoadListener<ResultBean> mSubjectsManagerListener = new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {

		@Override
		public void OnStart() {
			showDialog(PracticeHistoryActivity.this);
		}

		@Override
		public void OnCancel() {
			dismissLoaddialog();

		}

		@Override
		public void OnError(String error) {
			dismissLoaddialog();
			Toast.makeText(PracticeHistoryActivity.this.getActivity(), error, Toast.LENGTH_LONG).show();
		}

		@Override
		public void OnPaserComplete(ResultBean mResultBean) {
			dismissLoaddialog();
			if (mResultBean != null) {
				if (TextUtils.isEmpty(mResultBean.getCode())) {
					@SuppressWarnings("unchecked")
					List<AccountInformationBean> t = (List<AccountInformationBean>) mResultBean.getResult();
					if (t != null && t.size() > 0) {
						// The all-subjects entry goes first and starts selected; the popup's click
						// handler maps position 0 to an empty subjectCode.
						AccountInformationBean bean = new AccountInformationBean();
						bean.setSubjectName("全部");
						bean.setSelect(true);
						mSubjectList.add(bean);
						mSubjectList.addAll(t);
						if (isPopShow) {
							showPopupWindow(line);
						}
					}
				}
			}

		}
	};
	
	private void showPopupWindow(View view) {
		View contentView = LayoutInflater.from(this).inflate(R.layout.history_pop_window, null);
		GridView subjectGridView = (GridView) contentView.findViewById(R.id.subjectGridView);
		// A new adapter and popup are built on each opening over the same mSubjectList, so the
		// selection flags carry over between openings.
		selectSubjectAdapter = new SelectSubjectAdapter(this, mSubjectList);
		subjectGridView.setAdapter(selectSubjectAdapter);
		
		// The last argument makes the popup focusable.
		final PopupWindow popupWindow = new PopupWindow(contentView, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);
		// Any touch that reaches the popup resets the arrow and isPopShow; returning false lets
		// the touch go on to the popup as usual.
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				isPopShow = false;
				arrow.setImageResource(R.drawable.arrow_up);
				return false;
			}
		});
		
		subjectGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Exactly one subject stays selected: the clicked position is set and every other
				// one is cleared.
				for (int i = 0; i < mSubjectList.size(); i++) {
					if (position == i) {
						mSubjectList.get(i).setSelect(true);
					} else {
						mSubjectList.get(i).setSelect(false);
					}
				}
				selectSubjectAdapter.notifyDataSetChanged();
				AccountInformationBean bean = (AccountInformationBean)parent.getAdapter().getItem(position);
				subjectName.setText(bean.getSubjectName());
				// Position 0 is the all-subjects entry, whose empty subjectCode asks for every
				// subject.
				if (position == 0) {
					subjectCode = "";
				} else {
					subjectCode = bean.getSubjectId();
				}
				// what is still 0 from the click on the subject bar, so this reply replaces the
				// list.
				getHistory(1);
				popupWindow.dismiss();
			}
		});

		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.subject_bg));
		popupWindow.showAsDropDown(view);
	}
	
	private void getSubjectsList(String gradeId) {
		SubjectListManager subjectsManager = new SubjectListManager(getActivity(), UrlUtil.ROOT_URL);
		subjectsManager.setManagerListener(mSubjectsManagerListener);
		subjectsManager.startManager(buildHttpEntity(gradeId));
	}

	private HttpEntity buildHttpEntity(String gradeId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(ZBasicNameValuePair.createBasicNameValuePair("sessionId", AamUserBeanUtils.getInstance()
				.getAamUserBean().getSessionId()));
		params.add(ZBasicNameValuePair.createBasicNameValuePair("gardeId", gradeId));
		List<NameValuePair> newparams = UrlUtil.dealParams(params, "temporary.subject", getActivity());
		HttpEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(newparams, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		LogUtils.d("------根据年级查学科----", params.toString());
		return entity;
	}
	
	@Override
	public void onLoadMore() {
		mRefreshLayout.setLoadingContext("正在加载");
		// Nothing happens on the last page; with currentPage 2 and totalPage 3, this sets what to
		// 1 and asks for page 3.
		if (currentPage < totalPage) {
			// Page number is advanced before the request and overwritten by the page the server
			// returns on success. A failed load-more sets it back, so a later load-more asks for
			// the same page again.
			what = 1;
			currentPage += 1;
			getHistory(currentPage);
		}
	}
	
	@Override
	public void onRefresh() {
		// A refresh starts over at page 1 in replace mode and re-enables the layout's loading.
		SwipeRefreshAndMoreLoadLayout.canLoad = true;
		mRefreshLayout.setRefreshing(true);
		what = 0;
		getHistory(1);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Resets the public static flags so they do not outlive this screen; the layout's canLoad
		// goes back to true.
		canLoad = false;
		isPracticeHistoryActivity = false;
		SwipeRefreshAndMoreLoadLayout.canLoad = true;
	}
	
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler(){
		@SuppressLint("SimpleDateFormat")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// Replace mode stops the pull spinner, and append mode below stops the load-more
				// footer.
				mRefreshLayout.setRefreshing(false);
				historyItemList.clear();
				historyItemList.addAll(historyItemTempList);
				break;
			case 1:
				mRefreshLayout.setLoading(false);
				historyItemList.addAll(historyItemTempList);
				break;
			}
			
			// 按日期（yyyy-MM-dd）对记录分组
			histotyList.clear();
			// Collects the distinct day keys in order of first appearance; each key is the first
			// 10 characters of the trimmed create_time, which must have at least 10 characters or
			// substring throws.
			List<String> strList = new ArrayList<>();
			for (int i = 0; i < historyItemList.size(); i++) {
				PracticeHistoryListBean practiceHistoryListBean = historyItemList.get(i);
				String date = practiceHistoryListBean.getCreate_time().trim().substring(0, 10);
				if (i == 0) {
					strList.add(date);
				} else {
					int count = 0;
					for (int j = 0; j < strList.size(); j++) {
						if (strList.get(j).equals(date)) {
							count++;
						}
					}
					if (count == 0) {
						strList.add(date);
					}
				}
			}
			
			// Each day key then gathers every matching record, even from different pages, so
			// records with keys A, B, A give group A with the first and third records and group B
			// with the second.
			for (int i = 0; i < strList.size(); i++) {
				String currentClassificationOfTime = strList.get(i);
				List<PracticeHistoryListBean> list = new ArrayList<PracticeHistoryListBean>();
				for (int j = 0; j < historyItemList.size(); j++) {
					PracticeHistoryListBean practiceHistoryListBean = historyItemList.get(j);
					String dateStr = practiceHistoryListBean.getCreate_time().trim().substring(0, 10);
					if (currentClassificationOfTime.equals(dateStr)) {
						list.add(practiceHistoryListBean);
					}
				}
				PracticeHistoryBean item = new PracticeHistoryBean();
				item.setData(list);
				// Day and month for the heading come from parsing the key, and Calendar.MONTH is
				// zero-based, hence the +1: a key for the 5th of March gives time1 "5" and time2
				// "3月". A key that fails to parse leaves both unset, but the group is still added.
				Calendar calendar = Calendar.getInstance();
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				try {
					Date date = df.parse(currentClassificationOfTime);
					calendar.setTime(date);
					int day = calendar.get(Calendar.DAY_OF_MONTH);
					int month = calendar.get(Calendar.MONTH) + 1;
					item.setTime1(day + "");
					item.setTime2(month + "月");
				} catch (ParseException e) {
					e.printStackTrace();
				}
				histotyList.add(item);
			}
			
			practiceHistoryAdapter.notifyDataSetChanged();
			
			// An empty result after grouping, such as a refresh that returned no records, hides
			// the list and shows the empty view.
			if (histotyList.size() == 0) {
				ll_nothing.setVisibility(View.VISIBLE);
				mRefreshLayout.setVisibility(View.GONE);
			}
			
		};
	};
}
