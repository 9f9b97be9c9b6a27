/*
 * Shows the user's score history in a paged list with two tabs, exercise and test, which differ
 * only in the eType value sent. Each load goes through loadData, which posts the request and, on a
 * parsed result, copies the received page into paperListtemp and sends a message whose what is 0
 * to replace the list or 1 to append. The handler then applies that page to paperList, the list
 * the adapter was built on, and puts a total-score row at the head of each paper's subject list.
 */
package com.cylalix.hxx.fragment;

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
import com.cylalix.hxx.fragment.adapter.AchievementAdapter;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.http.utils.UrlUtil;
import com.cylalix.hxx.http.utils.ZBasicNameValuePair;
import com.cylalix.hxx.more.bean.AchievementBean;
import com.cylalix.hxx.more.bean.AchievementListBean;
import com.cylalix.hxx.more.bean.AchievementSubjectListBean;
import com.cylalix.hxx.more.manager.AchievementWebManager;
import com.cylalix.hxx.utils.LogUtils;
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

/**
 * 文件名：AchievementActivity.java. 描述：成绩.
 */
public class AchievementActivity extends BaseActivity
		implements View.OnClickListener, AutoListView.OnRefreshListener, AutoListView.OnLoadListener {

	@ViewInject(R.id.left_btn)
	private ImageView left_button;
	@ViewInject(R.id.right_btn)
	private ImageView right_button;
	@ViewInject(R.id.title)
	private TextView title;// 头标题
	@ViewInject(R.id.tab_exercise)
	private TextView tab_exercise;// 练习
	@ViewInject(R.id.tab_test)
	private TextView tab_test;// 考试
	/**
	 * paperList is the adapter's backing list and is only changed in place, so
	 * notifyDataSetChanged sees the updates; paperListtemp holds the last received page between
	 * the network callback and the handler.
	 */
	private List<AchievementListBean> paperList = new ArrayList<AchievementListBean>();
	private List<AchievementListBean> paperListtemp = new ArrayList<AchievementListBean>();

	private AchievementAdapter achievementAdapter = null;
	private int currentPage = 1;
	private int totalPage = 1;
	/**
	 * Tells the handler how to apply the next page (0 replaces the list, 1 appends). It is set
	 * before each loadData call and copied into the message when the result arrives.
	 */
	private int what = -1;
	public final int pageSize = 10;

	@ViewInject(R.id.mAutoListView)
	private AutoListView mAutoListView;

	private View navigation_view; // 底部虚拟键
	private View status_view; // 顶部状态栏

	private String sourceCode = "3";// 2，试卷考试 3，练功房

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView, which is why it comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_achievement_new_new);
		x.view().inject(this);// ViewUtils初始化方法
		initUI();// 初始化布局
	}

	/**
	 * 初始化布局
	 */
	private void initUI() {
		title.setText("成绩");
		right_button.setVisibility(View.GONE);
		left_button.setOnClickListener(this);
		tab_exercise.setOnClickListener(this);
		tab_test.setOnClickListener(this);

		setTintResource(R.drawable.bg_top);
		// On API 19 and above, the spacer views at the top and bottom are resized to the heights
		// returned by getStatusHeight and getNavigationHeight.
		if (Build.VERSION.SDK_INT >= 19) {
			navigation_view = findViewById(R.id.navigation_view);
			status_view = findViewById(R.id.status_view);

			int statusheight = getStatusHeight(this);
			int navigationheight = getNavigationHeight(this);
			status_view.setLayoutParams(
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, statusheight));
			navigation_view.setLayoutParams(
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, navigationheight));
		}

		achievementAdapter = new AchievementAdapter(paperList, this);
		mAutoListView.setAdapter(achievementAdapter);
		mAutoListView.setOnRefreshListener(this);
		mAutoListView.setOnLoadListener(this);
		showExercise();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:// 返回键
			finish();
			break;
		case R.id.tab_exercise:// 练习
			showExercise();
			break;
		case R.id.tab_test:// 考试
			showTest();
			break;
		}
	}

	/**
	 * 显示练习界面
	 */
	private void showExercise() {
		sourceCode = "3";
		tab_exercise.setTextColor(getResources().getColor(R.color.color_ff6d3e));
		tab_test.setTextColor(getResources().getColor(R.color.black));
		// Switching tabs loads page 1 and replaces the list.
		what = 0;
		loadData(1);
	}

	/**
	 * 显示考试界面
	 */
	private void showTest() {
		sourceCode = "2";
		tab_exercise.setTextColor(getResources().getColor(R.color.black));
		tab_test.setTextColor(getResources().getColor(R.color.color_ff6d3e));
		what = 0;
		loadData(1);
	}

	private void loadData(int cPage) {
		// A new manager and listener are made for every request; what and sourceCode are read when
		// the result arrives, not when the request is made.
		AchievementWebManager appManager = new AchievementWebManager(getActivity(), UrlUtil.ROOT_URL, "2");
		appManager.setManagerListener(new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {

			@Override
			public void OnStart() {
				showDialog(AchievementActivity.this);
			}

			@Override
			public void OnCancel() {
				dismissLoaddialog();
			}

			@Override
			public void OnError(String t) {
				dismissLoaddialog();
			}

			@Override
			public void OnPaserComplete(ResultBean t) {
				dismissLoaddialog();
				if (t != null && StringUtil.isNullOrEmpty(t.getCode())) {
					AchievementBean aBean = (AchievementBean) t.getResult();
					if (aBean != null) {
						// Paging values arrive as strings; currentPage and totalPage take the
						// server's values, which onLoad then compares.
						totalPage = Integer.parseInt(aBean.getTotalPage());
						currentPage = Integer.parseInt(aBean.getCurrentPage());
						List<AchievementListBean> list = aBean.getPaperList();
						// An empty page still sends a message, so the list view's refresh or load
						// state is completed here.
						paperListtemp.clear();
						if (list != null && list.size() > 0) {
							paperListtemp.addAll(list);
						}

						Message msg = handler.obtainMessage();
						msg.what = what;
						handler.sendMessage(msg);
					}
				}
			}
		});

		appManager.startManager(buildHttpEntity(cPage));
	}

	/**
	 * 设置请求的参数
	 * 
	 * @param cPage
	 *            设定页数
	 * @return HttpEntity 请求实体
	 */
	private HttpEntity buildHttpEntity(int cPage) {

		List<NameValuePair> params = new ArrayList<>();
		params.add(ZBasicNameValuePair.createBasicNameValuePair("sessionId",
				AamUserBeanUtils.getInstance().getAamUserBean().getSessionId()));
		params.add(ZBasicNameValuePair.createBasicNameValuePair("eType", sourceCode));
		// page and pageSize are added after UrlUtil.dealParams returns, so dealParams only
		// receives sessionId and eType.
		List<NameValuePair> newparams = UrlUtil.dealParams(params, "hks.queryHistoryScore", getActivity());

		newparams.add(ZBasicNameValuePair.createBasicNameValuePair("page", "" + cPage));
		newparams.add(ZBasicNameValuePair.createBasicNameValuePair("pageSize", "" + pageSize));

		HttpEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(newparams, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// sessionId is left out of the log
		LogUtils.d("hxx", "--成绩参数--" + "eType=" + sourceCode + ", page=" + cPage);
		return entity;
	}

	@Override
	public void onLoad() {
		// Loads the next page only while pages remain; for example, currentPage 2 of totalPage 3
		// requests page 3. On the last page it reports a result size of 0 to the list view
		// instead.
		if (currentPage < totalPage) {
			what = 1;
			// currentPage is not advanced before the request; it is overwritten by the server's
			// value on success.
			loadData(currentPage + 1);
		} else {
			mAutoListView.setResultSize(0);
		}
	}

	@Override
	public void onRefresh() {
		what = 0;
		loadData(1);
	}

	/**
	 * Created with the activity, so it runs on the main thread; after setup, this is the only
	 * place paperList is modified.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mAutoListView.onRefreshComplete();
				paperList.clear();
				paperList.addAll(paperListtemp);
				break;
			case 1:
				mAutoListView.onLoadComplete();
				// On append, the total row added by an earlier message is removed first, because
				// the loop below adds one again to every paper. For example, a paper showing [总分,
				// A, B] becomes [A, B] here and [总分, A, B] again below.
				for (int i = 0; i < paperList.size(); i++) {
					AchievementListBean bean = paperList.get(i);
					if (bean.getUserExamPaperList() != null && bean.getUserExamPaperList().size() > 1) {
						bean.getUserExamPaperList().remove(0);
					}

				}
				paperList.addAll(paperListtemp);
				break;
			default:
				break;
			}

			for (int i = 0; i < paperList.size(); i++) {
				AchievementListBean bean = paperList.get(i);
				// Every paper, old or new, is tagged with the current sourceCode each time a page
				// is applied.
				bean.setType(sourceCode);
				// Only papers with more than one subject get a 总分 row that carries the paper's own
				// score; the list is rebuilt in place, so the bean keeps the same list object.
				if (bean.getUserExamPaperList() != null && bean.getUserExamPaperList().size() > 1) {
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
			// Passes the size of the page just received, not the number of rows shown.
			mAutoListView.setResultSize(paperListtemp.size());
		}
	};
}
