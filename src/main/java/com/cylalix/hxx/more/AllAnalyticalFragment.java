/*
 * Shows a read-only review of an exam paper as swipeable pages, one per question, each with the
 * question body, its options, the answer, the analysis and the knowledge point, plus a button that
 * opens video study for the current question. onCreateView keeps a single inflated root,
 * onActivityCreated looks up the views and reads the argument bundle, and createPage builds every
 * page up front into listViews for a MyPageAdapter. A complex question gets an inner pager with
 * one page per sub-question. The outer and inner page listeners share the header text and the flag
 * and cflag indexes, and showVideo later reads those indexes to pick its content.
 */
package com.cylalix.hxx.more;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import android.support.v4.app.Fragment;
import com.cylalix.hxx.R;
import com.cylalix.hxx.exam.bean.AnswerBean;
import com.cylalix.hxx.exam.bean.ChoiceBean;
import com.cylalix.hxx.exam.bean.ComplexProblemContentBean;
import com.cylalix.hxx.exam.bean.ExamPerPageBean;
import com.cylalix.hxx.exam.bean.OptionsBean;
import com.cylalix.hxx.exam.bean.ProblemContentBean;
import com.cylalix.hxx.exam.bean.ProblemTitleBean;
import com.cylalix.hxx.exam.bean.VideoStudyBean;
import com.cylalix.hxx.markexampapers.VideoStudyActivity;
import com.cylalix.hxx.more.adapter.ChoiceResultAdapter;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.StringUtil;
import com.cylalix.hxx.utils.UIHelper;
import com.cylalix.hxx.view.MyWebView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 
 * 所有解析
 * 
 */
@SuppressLint("NewApi")
public class AllAnalyticalFragment extends Fragment implements
		View.OnClickListener {

	/**
	 * Inflated only once and then reused, so a recreated view hierarchy gets back the same tree
	 * with its pages already built.
	 */
	private View root;

	private ViewPager viewpager;

	private TextView testing_types;

	private TextView testing_title;

	private ImageButton pause; // 视频解析按钮

	/**
	 * One inflated page per entry of examPerPageList, in the same order, so an outer page index
	 * also indexes this list in showVideo.
	 */
	private ArrayList<View> listViews = new ArrayList<View>();

	private MyPageAdapter adapter;

	private ChoiceResultAdapter choiceAdapter = null;

	/**
	 * Filled from the "examPerPageList" argument; outer page i shows element i.
	 */
	private List<ExamPerPageBean> examPerPageList = new ArrayList<ExamPerPageBean>();

	/**
	 * One record per choice question, keyed by q_id; its answer starts empty and the outer scroll
	 * listener writes the concatenated option letters into it.
	 */
	private List<AnswerBean> answerList = new ArrayList<AnswerBean>();

	/**
	 * Option lists keyed by q_id, searched when a page settles to rebuild that question's answer
	 * string from the checked choices.
	 */
	private List<OptionsBean> optionsList = new ArrayList<OptionsBean>();
	
	/**
	 * Index of the outer page last selected; it starts at 0, so the first page is the current one
	 * until a swipe happens.
	 */
	private int flag = 0;
	
	/**
	 * Index of the sub-question shown in a complex page's inner pager; that pager's listener sets
	 * it and showVideo reads it again from the pager.
	 */
	private int cflag = 0;

	private String package_id = "";

	private String ep_id = "";

	private String accountId = "";

	public String ep_title = "";

	public String ep_subject_name = "";

	/**
	 * Per-page scratch values overwritten on each pass of createPage; after the loop they hold the
	 * last page's data.
	 */
	private String q_answer = "";

	private String q_analysis = "";

	private String knowledge_name = "";

	/**
	 * initView reads from root, which onCreateView has already set by the time this callback runs.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating only when root is null keeps the pages built earlier, because initView and
		// createPage fill this same tree.
		if (null == root) {
			root = inflater.inflate(
					R.layout.resolve_analytical_wrpng_qustion, null);
		}
		// A View can have only one parent, so the cached root is detached from the container it
		// was last added to before being returned again.
		ViewGroup parent = (ViewGroup) root.getParent();
		if (parent != null) {
			parent.removeView(root);
		}
		return root;
	}

	// 初始化控件对象
	private void initView() {
		LogUtils.d("HXX", "AllAnalyticalFragment");
		viewpager = (ViewPager) root.findViewById(R.id.viewpager);
		testing_types = (TextView) root.findViewById(R.id.testing_types);
		testing_title = (TextView) root.findViewById(R.id.testing_title);
		pause = (ImageButton) root.findViewById(R.id.pause);
		pause.setOnClickListener(this);
		pause.setBackgroundResource(R.drawable.btn_video);
		viewpager = (ViewPager) root.findViewById(R.id.viewpager);
		// Attached before the pages are built; from then on it keeps the header text and flag in
		// step with swipes between questions.
		viewpager.setOnPageChangeListener(viewpagerChangeListener);
		getPaperInfo();
	}

	@SuppressWarnings("unchecked")
	private void getPaperInfo() {
		// The fragment must have an arguments bundle; if "examPerPageList" is missing, no pages
		// are built and the outer pager gets no adapter.
		Bundle bundle = getArguments();
		examPerPageList = (List<ExamPerPageBean>) bundle
				.getSerializable("examPerPageList");
		package_id = bundle.getString("package_id");
		ep_id = bundle.getString("ep_id");
		accountId = bundle.getString("accountId");
		ep_title = bundle.getString("ep_title");
		ep_subject_name = bundle.getString("ep_subject_name");
		LogUtils.d("HXX", "package_id = " + package_id + ";ep_id = " + ep_id
				+ ";accountId = " + accountId);
		if (examPerPageList != null) {
			createPage();
		}
	}

	// 创建控件
	@SuppressLint("InflateParams")
	protected void createPage() {
		// Clears previously built pages so a second build does not stack a duplicate set onto the
		// pager.
		listViews.clear();

		for (int i = 0; i < examPerPageList.size(); i++) {

			final ProblemTitleBean ptbean = examPerPageList.get(i).getPtBean();
			final ProblemContentBean pcbean = examPerPageList.get(i).getPcBean();

			boolean isObjective = examPerPageList.get(i).isObjective();// 判断是否是客观题
			boolean isComplex = examPerPageList.get(i).isComplex(); // 判断是否为复合题

			// List header that renders the question body as HTML in a web view.
			View headerview = LayoutInflater.from(getActivity()).inflate(
					R.layout.exam_q_body, null);
			MyWebView question = (MyWebView) headerview
					.findViewById(R.id.question);

			// 设置webview显示内容的方式等属性
			UIHelper.webViewSetting(question);
			question.loadDataWithBaseURL(null, pcbean.getQ_body(), "text/html",
					"charset=UTF-8", null);

			q_answer = pcbean.getQ_answer();
			q_analysis = pcbean.getQ_analysis();
			knowledge_name = pcbean.getKnowledge_name();

			// Footer holding the answer, analysis and knowledge sections; each section is set to
			// GONE when its text is null or empty, so no blank block shows.
			View footview = LayoutInflater.from(getActivity()).inflate(
					R.layout.wrong_boot, null);
			LinearLayout qAnswer = (LinearLayout) footview.findViewById(R.id.lly_q_answer);
			LinearLayout qAalysis = (LinearLayout) footview.findViewById(R.id.lly_q_analysis);
			LinearLayout knowledgeName = (LinearLayout) footview.findViewById(R.id.lly_knowledge_name);

			MyWebView qAnswerTv = (MyWebView)footview.findViewById(R.id.q_answer);
			MyWebView qAalysisTv = (MyWebView)footview.findViewById(R.id.q_analysis);
			MyWebView knowledgeNameTv = (MyWebView)footview.findViewById(R.id.knowledge_name);
			
			// 设置webview显示内容的方式等属性
			UIHelper.webViewSetting(qAnswerTv);
			UIHelper.webViewSetting(qAalysisTv);
			UIHelper.webViewSetting(knowledgeNameTv);
			if(!TextUtils.isEmpty(q_answer)){
				qAnswer.setVisibility(View.VISIBLE);
				qAnswerTv.loadDataWithBaseURL(null, q_answer, "text/html",
						"charset=UTF-8", null);
			}else{
				qAnswer.setVisibility(View.GONE);
			}

			if(!TextUtils.isEmpty(q_analysis)){
				qAalysis.setVisibility(View.VISIBLE);
				qAalysisTv.loadDataWithBaseURL(null, q_analysis, "text/html",
						"charset=UTF-8", null);
			}else{
				qAalysis.setVisibility(View.GONE);
			}
			if(!TextUtils.isEmpty(knowledge_name)){
				knowledgeName.setVisibility(View.VISIBLE);
				knowledgeNameTv.loadDataWithBaseURL(null, knowledge_name, "text/html",
						"charset=UTF-8", null);
			}else{
				knowledgeName.setVisibility(View.GONE);
			}

			// Page root: its ListView holds the header, the option rows and the footer, and the
			// same layout carries the drawer and inner pager that only complex questions use.
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.exam_choice_question, null);
			ListView mListView = (ListView) view.findViewById(R.id.mListView);

			List<ChoiceBean> choiceList = new ArrayList<ChoiceBean>();

			LogUtils.d("HXX", "q_answer = " + q_answer);
			// 下拉列表相关
			final SlidingDrawer mslidingdrawer = (SlidingDrawer) view.findViewById(R.id.slidingdrawer);
			final ImageView handle = (ImageView) view.findViewById(R.id.handle);
			handle.setImageResource(R.drawable.out);
			// The drawer handle icon switches between the in and out images as the drawer opens
			// and closes.
			mslidingdrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
				public void onDrawerOpened() {
					handle.setImageResource(R.drawable.in);
				}
			});
			mslidingdrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
				public void onDrawerClosed() {
					handle.setImageResource(R.drawable.out);
				}
			});

			// Inner pages, one per sub-question; this stays empty and its pager gets no adapter
			// unless the question is complex.
			final ArrayList<View> views = new ArrayList<View>();
			ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
			// Records the sub-question index in cflag and rewrites the shared header as group name
			// plus (n/count), where n = arg0 + 1 is evaluated before the string is joined, so
			// inner page 1 shows "2".
			pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				public void onPageSelected(int arg0) {
					cflag = arg0;
					LogUtils.d("hxx", "arg0---select" + arg0);
					testing_types.setText(Html.fromHtml(ptbean.getGroup_name()
							+ "(" + UIHelper.strToRed(arg0 + 1 + "") + "/"
							+ ptbean.getQuestions_count() + ")"));

				}

				public void onPageScrolled(int arg0, float arg1, int arg2) {

				}

				public void onPageScrollStateChanged(int arg0) {

					LogUtils.d("hxx", "arg0---change" + arg0);
				}
			});
			// Objective question: option slots 1 to 8 become rows labelled A to H, and empty slots
			// are skipped, so labels follow the slot number and not the row position; with only
			// slots 1, 2 and 4 filled, the rows are A, B and D.
			if (isObjective) {
				LogUtils.d("hxx", "----客观题---");
				mslidingdrawer.setVisibility(View.GONE);
				if (!StringUtil.isNullOrEmpty(pcbean.getOptions_1())) {
					ChoiceBean bean = new ChoiceBean();
					bean.setOptionBody(pcbean.getOptions_1());
					bean.setOption("A");
					bean.setChecked(false);
					choiceList.add(bean);
				}
				if (!StringUtil.isNullOrEmpty(pcbean.getOptions_2())) {
					ChoiceBean bean = new ChoiceBean();
					bean.setOptionBody(pcbean.getOptions_2());
					bean.setOption("B");
					bean.setChecked(false);
					choiceList.add(bean);
				}
				if (!StringUtil.isNullOrEmpty(pcbean.getOptions_3())) {
					ChoiceBean bean = new ChoiceBean();
					bean.setOptionBody(pcbean.getOptions_3());
					bean.setOption("C");
					bean.setChecked(false);
					choiceList.add(bean);
				}
				if (!StringUtil.isNullOrEmpty(pcbean.getOptions_4())) {
					ChoiceBean bean = new ChoiceBean();
					bean.setOptionBody(pcbean.getOptions_4());
					bean.setOption("D");
					bean.setChecked(false);
					choiceList.add(bean);
				}
				if (!StringUtil.isNullOrEmpty(pcbean.getOptions_5())) {
					ChoiceBean bean = new ChoiceBean();
					bean.setOptionBody(pcbean.getOptions_5());
					bean.setOption("E");
					bean.setChecked(false);
					choiceList.add(bean);
				}
				if (!StringUtil.isNullOrEmpty(pcbean.getOptions_6())) {
					ChoiceBean bean = new ChoiceBean();
					bean.setOptionBody(pcbean.getOptions_6());
					bean.setOption("F");
					bean.setChecked(false);
					choiceList.add(bean);
				}
				if (!StringUtil.isNullOrEmpty(pcbean.getOptions_7())) {
					ChoiceBean bean = new ChoiceBean();
					bean.setOptionBody(pcbean.getOptions_7());
					bean.setOption("G");
					bean.setChecked(false);
					choiceList.add(bean);
				}
				if (!StringUtil.isNullOrEmpty(pcbean.getOptions_8())) {
					ChoiceBean bean = new ChoiceBean();
					bean.setOptionBody(pcbean.getOptions_8());
					bean.setOption("H");
					bean.setChecked(false);
					choiceList.add(bean);
				}
				// Starts with an empty answer for this q_id; it is filled in when a page swipe
				// settles.
				AnswerBean bean = new AnswerBean();
				bean.setQ_id(pcbean.getQ_id());
				bean.setAnswer("");
				answerList.add(bean);

				// Links this question's option rows to its q_id so the outer scroll listener can
				// find which choices are checked.
				OptionsBean obean = new OptionsBean();
				obean.setOptionsList(choiceList);
				obean.setQ_id(pcbean.getQ_id());
				optionsList.add(obean);
			} else {
				LogUtils.d("hxx", "----主观题---");
				// Complex question: the drawer is shown, and every sub-question in qList gets its
				// own inner page with its body as the list header; qList must be non-null here.
				if (isComplex) {
					LogUtils.d("hxx", "----复合题---");
					mslidingdrawer.setVisibility(View.VISIBLE);
					List<ComplexProblemContentBean> qList = pcbean.getqList();
					for (int j = 0; j < qList.size(); j++) {
						ComplexProblemContentBean cpcbean = qList.get(j);
						List<ChoiceBean> choiceList1 = new ArrayList<ChoiceBean>();
						View headerview1 = LayoutInflater.from(getActivity())
								.inflate(R.layout.exam_q_body, null);
						MyWebView question1 = (MyWebView) headerview1
								.findViewById(R.id.question);
						LogUtils.d("hxx", "----主观题cpcbean.getQ_body()---"
								+ cpcbean.getQ_body());

						// 设置webview显示内容的方式等属性
						UIHelper.webViewSetting(question1);
						question1.loadDataWithBaseURL(null,
								cpcbean.getQ_body(), "text/html", "charset=UTF-8", null);

						View view1 = LayoutInflater.from(getActivity())
								.inflate(R.layout.exam_choice_question_1, null);
						ListView mListView1 = (ListView) view1
								.findViewById(R.id.mListView1);
						// Only sub-questions with q_type 1 get option rows; the others show just
						// their body.
						int qType = cpcbean.getQ_type();
						if (qType == 1) {
							if (!StringUtil.isNullOrEmpty(cpcbean
									.getOptions_1())) {
								ChoiceBean bean = new ChoiceBean();
								bean.setOptionBody(cpcbean.getOptions_1());
								bean.setOption("A");
								bean.setChecked(false);
								choiceList1.add(bean);
							}
							if (!StringUtil.isNullOrEmpty(cpcbean
									.getOptions_2())) {
								ChoiceBean bean = new ChoiceBean();
								bean.setOptionBody(cpcbean.getOptions_2());
								bean.setOption("B");
								bean.setChecked(false);
								choiceList1.add(bean);
							}
							if (!StringUtil.isNullOrEmpty(cpcbean
									.getOptions_3())) {
								ChoiceBean bean = new ChoiceBean();
								bean.setOptionBody(cpcbean.getOptions_3());
								bean.setOption("C");
								bean.setChecked(false);
								choiceList1.add(bean);
							}
							if (!StringUtil.isNullOrEmpty(cpcbean
									.getOptions_4())) {
								ChoiceBean bean = new ChoiceBean();
								bean.setOptionBody(cpcbean.getOptions_4());
								bean.setOption("D");
								bean.setChecked(false);
								choiceList1.add(bean);
							}
							if (!StringUtil.isNullOrEmpty(cpcbean
									.getOptions_5())) {
								ChoiceBean bean = new ChoiceBean();
								bean.setOptionBody(cpcbean.getOptions_5());
								bean.setOption("E");
								bean.setChecked(false);
								choiceList1.add(bean);
							}
							if (!StringUtil.isNullOrEmpty(cpcbean
									.getOptions_6())) {
								ChoiceBean bean = new ChoiceBean();
								bean.setOptionBody(cpcbean.getOptions_6());
								bean.setOption("F");
								bean.setChecked(false);
								choiceList1.add(bean);
							}
							if (!StringUtil.isNullOrEmpty(cpcbean
									.getOptions_7())) {
								ChoiceBean bean = new ChoiceBean();
								bean.setOptionBody(cpcbean.getOptions_7());
								bean.setOption("G");
								bean.setChecked(false);
								choiceList1.add(bean);
							}
							if (!StringUtil.isNullOrEmpty(cpcbean
									.getOptions_8())) {
								ChoiceBean bean = new ChoiceBean();
								bean.setOptionBody(cpcbean.getOptions_8());
								bean.setOption("H");
								bean.setChecked(false);
								choiceList1.add(bean);
							}
							AnswerBean bean = new AnswerBean();
							bean.setQ_id(pcbean.getQ_id());
							bean.setAnswer("");
							answerList.add(bean);

							OptionsBean obean = new OptionsBean();
							obean.setOptionsList(choiceList);
							obean.setQ_id(pcbean.getQ_id());
							optionsList.add(obean);
						}
						LogUtils.d("HXX", "q_answer2 = " + cpcbean.getQ_answer());
						// Each sub-question's list gets an adapter built with that sub-question's
						// own answer rather than the parent question's.
						ChoiceResultAdapter choiceAdapter1 = new ChoiceResultAdapter(
								getActivity(), choiceList1, cpcbean.getQ_answer());
						mListView1.addHeaderView(headerview1);
						mListView1.setAdapter(choiceAdapter1);
						views.add(view1);
					}

					MyPageAdapter adapter1 = new MyPageAdapter(views);
					pager.setAdapter(adapter1);
				} else {
					// A subjective question that is not complex has no options, so its page list
					// shows only the header and the footer.
					mslidingdrawer.setVisibility(View.GONE);
				}
			}

			LogUtils.d("HXX", "q_answer1 = " + q_answer);
			// choiceList is filled only in the objective branch, so on subjective and complex
			// pages this outer list has just the header and footer rows.
			choiceAdapter = new ChoiceResultAdapter(getActivity(), choiceList,
					q_answer);
			mListView.addHeaderView(headerview);
			mListView.addFooterView(footview);
			mListView.setAdapter(choiceAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

				}
			});
			listViews.add(view);
		}

		// Each outer page is a prebuilt view; the adapter only adds and removes these views.
		adapter = new MyPageAdapter(listViews);
		viewpager.setAdapter(adapter);

		// The header for the first page is set here directly, in the same format that
		// onPageSelected uses for later pages.
		if (examPerPageList != null && examPerPageList.size() != 0) {
			ProblemTitleBean ptbean = examPerPageList.get(0).getPtBean();
			ProblemContentBean pcbean = examPerPageList.get(0).getPcBean();
			// A complex page shows 1 because its inner pager starts on the first sub-question; any
			// other page shows its own sort number, so sort 3 of 10 reads "(3/10)".
			if (examPerPageList.get(0).isComplex()) {
				testing_types.setText(Html.fromHtml(ptbean.getGroup_name()
						+ "(" + UIHelper.strToRed("1") + "/"
						+ ptbean.getQuestions_count() + ")"));
			} else {
				testing_types.setText(Html.fromHtml(ptbean.getGroup_name()
						+ "(" + UIHelper.strToRed(pcbean.getSort() + "") + "/"
						+ ptbean.getQuestions_count() + ")"));
			}
			testing_title.setText(ptbean.getIntroduction());
		}
	}

	/**
	 * Serves a fixed list of prebuilt views. Each view is also the key object returned for its
	 * position, which isViewFromObject checks by identity.
	 */
	class MyPageAdapter extends PagerAdapter {

		private ArrayList<View> listViews;
		/**
		 * Size captured when the list is set; later changes to the list are not seen until
		 * setListViews is called.
		 */
		private int size;

		public MyPageAdapter(ArrayList<View> listViews) {
			this.listViews = listViews;
			size = listViews == null ? 0 : listViews.size();
		}

		public void setListViews(ArrayList<View> listViews) {
			this.listViews = listViews;
			size = listViews == null ? 0 : listViews.size();
		}

		public int getCount() {
			return size;
		}

		/**
		 * The modulo keeps the index inside the list; since getCount equals size, the positions
		 * given are already in range.
		 */
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(listViews.get(arg1 % size));
		}

		public void finishUpdate(View arg0) {
		}

		public Object instantiateItem(View arg0, int arg1) {
			// Inserts at child index 0; a failure, such as the view still being attached, is only
			// logged, and the view is returned as the key anyway.
			try {
				((ViewPager) arg0).addView(listViews.get(arg1 % size), 0);
			} catch (Exception e) {
				LogUtils.d("hxx", "exception：" + e.getMessage());
			}
			return listViews.get(arg1 % size);
		}

		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

	}

	/**
	 * Outer pager listener: it updates the header and flag on selection and saves the answer of
	 * the page recorded in flag when a swipe settles.
	 */
	private ViewPager.OnPageChangeListener viewpagerChangeListener = new ViewPager.OnPageChangeListener() {

		public void onPageSelected(int arg0) {
			LogUtils.d("hxx", "arg0---onPageSelected" + arg0);
			// Stored for showVideo and for the settle handler below.
			flag = arg0;
			ProblemTitleBean ptbean = examPerPageList.get(arg0).getPtBean();
			ProblemContentBean pcbean = examPerPageList.get(arg0).getPcBean();
			// On a complex page the counter resets to 1, because the inner pager's own listener
			// reports the sub-question number.
			if(examPerPageList.get(arg0).isComplex()){
				testing_types.setText(Html.fromHtml(ptbean.getGroup_name()	+ "(" + UIHelper.strToRed("1") + "/"
						+ ptbean.getQuestions_count() + ")"));
			}else{
				testing_types.setText(Html.fromHtml(ptbean.getGroup_name()
						+ "(" + UIHelper.strToRed(pcbean.getSort() + "") + "/"
						+ ptbean.getQuestions_count() + ")"));
			}

			testing_title.setText(ptbean.getIntroduction());
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		public void onPageScrollStateChanged(int arg0) {
			LogUtils.d("hxx", "arg0---onPageScrollStateChanged" + arg0);
			LogUtils.d("hxx", "flag---onPageScrollStateChanged" + flag);
			// 2 is ViewPager.SCROLL_STATE_SETTLING; at that point the answer is rebuilt for the
			// page index currently held in flag.
			if (arg0 == 2) {// 翻页滑向目标页中
				ProblemTitleBean ptbean = examPerPageList.get(flag).getPtBean();
				ProblemContentBean pcbean = examPerPageList.get(flag).getPcBean();
				// Only questions with q_type 1 have their answer rebuilt from checked options.
				if (pcbean.getQ_type() == 1) {
					int q_id = pcbean.getQ_id();
					String answer = "";
					// Letters are joined in row order, so checked rows A and C give "AC", and no
					// checked rows gives "".
					for (int i = 0; i < optionsList.size(); i++) {
						OptionsBean bean = optionsList.get(i);
						if (q_id == bean.getQ_id()) {
							List<ChoiceBean> clist = bean.getOptionsList();
							for (int j = 0; j < clist.size(); j++) {
								ChoiceBean cbean = clist.get(j);
								if (cbean.isChecked()) {
									answer += cbean.getOption();
								}
							}
						}
					}
					// Every answer record whose q_id matches gets the rebuilt string.
					for (int j = 0; j < answerList.size(); j++) {
						AnswerBean bean = answerList.get(j);
						if (q_id == bean.getQ_id()) {
							bean.setAnswer(answer);
						}
						LogUtils.d("hxx", "---" + answerList.get(j).getQ_id() + "---" + answerList.get(j).getAnswer());
					}
				}

			}
		}
	};

	/**
	 * Builds a VideoStudyBean for the current question, or for the current sub-question of a
	 * complex page, and opens VideoStudyActivity with it.
	 */
	private void showVideo() {
		Intent intent = new Intent(getActivity(), VideoStudyActivity.class);
		VideoStudyBean vsbean = new VideoStudyBean();
		// flag picks the outer page and cflag picks the sub-question inside a complex page. cflag
		// is read from the current page's inner pager here, so it matches the sub-question shown.
		if(examPerPageList.get(flag).isComplex()){
			// Looks up the inner pager inside the current outer page's view, which is why
			// listViews must be in the same order as examPerPageList.
			cflag = ((ViewPager) listViews.get(flag).findViewById(R.id.pager)).getCurrentItem();
			vsbean.setKnowledge_name(examPerPageList.get(flag).getPcBean().getqList().get(cflag).getKnowledge_name());
			vsbean.setQ_analysis(examPerPageList.get(flag).getPcBean().getqList().get(cflag).getQ_analysis());
			vsbean.setQ_answer(examPerPageList.get(flag).getPcBean().getqList().get(cflag).getQ_answer());
			vsbean.setQ_body(examPerPageList.get(flag).getPcBean().getqList().get(cflag).getQ_body());
			vsbean.setQ_vedio_image_url(examPerPageList.get(flag).getPcBean().getqList().get(cflag).getQ_vedio_image_url());
			vsbean.setQ_video_url(examPerPageList.get(flag).getPcBean().getqList().get(cflag).getQ_vedio_url());
		}else{
			vsbean.setKnowledge_name(examPerPageList.get(flag).getPcBean().getKnowledge_name());
			vsbean.setQ_analysis(examPerPageList.get(flag).getPcBean().getQ_analysis());
			vsbean.setQ_answer(examPerPageList.get(flag).getPcBean().getQ_answer());
			vsbean.setQ_body(examPerPageList.get(flag).getPcBean().getQ_body());
			vsbean.setQ_vedio_image_url(examPerPageList.get(flag).getPcBean().getQ_vedio_image_url());
			vsbean.setQ_video_url(examPerPageList.get(flag).getPcBean().getQ_vedio_url());
		}
		// Paper title and subject come from the arguments read in getPaperInfo.
		vsbean.setPkg_name(ep_title);
		vsbean.setSub_name(ep_subject_name);
		// Stamps the bean with the current time in milliseconds since the epoch, stored as a
		// decimal string.
		Date date = new Date();
		long time = date.getTime();
		vsbean.setTime(String.valueOf(time));
		// The bean is passed to the activity under the "videoStudyBean" key.
		intent.putExtra("videoStudyBean", vsbean);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// Only the video button is handled; a click from any other view does nothing.
		switch (v.getId()) {
		// 视频学习按钮
		case R.id.pause:
			showVideo();
			break;
		default:
			break;
		}
	}

}
