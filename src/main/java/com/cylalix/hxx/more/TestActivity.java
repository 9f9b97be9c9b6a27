/*
 * Shows a read-only review of an exam paper passed in the launching Intent. Each ExamPerPageBean
 * becomes one outer ViewPager page: a ListView with the question body as header, the choice
 * options as rows, and the answer, analysis and knowledge-point panels as footer. Complex pages
 * also get a SlidingDrawer holding an inner ViewPager, with one list per sub-question. onCreate
 * calls initView, then getPaperInfo, then createPage, which builds every page and starts a
 * one-shot timer; when the timer fires, its Handler calls location to jump to the question whose
 * id is in pauseId. The outer page index lives in flag and the inner one in cflag, and the three
 * header TextViews are rewritten from them whenever a page changes.
 */
package com.cylalix.hxx.more;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.cylalix.hxx.BaseActivity;
import com.cylalix.hxx.R;
import com.cylalix.hxx.exam.bean.ChoiceBean;
import com.cylalix.hxx.exam.bean.ComplexProblemContentBean;
import com.cylalix.hxx.exam.bean.ExamPerPageBean;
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
import java.util.Timer;
import java.util.TimerTask;

/**
 * The outer pager, the inner pagers and showVideo share their state only through flag, cflag,
 * listViews and examPerPageList.
 */
public class TestActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Outer page views in examPerPageList order, so index i here is page i of the outer pager;
	 * location and showVideo rely on this when they look up page i's drawer and inner pager.
	 */
	private ArrayList<View> listViews = new ArrayList<View>(); // Tab页面列表
	private ViewPager viewpager;// 练习part
	private TextView testing_types, testing_title, testing_score;// 题型选项值（单选题）、题干、分数
	private ChoiceResultAdapter choiceAdapter = null;
	private List<ExamPerPageBean> examPerPageList = new ArrayList<ExamPerPageBean>();
	/**
	 * Index of the outer page last reported by onPageSelected; it starts at 0, which matches the
	 * first page shown before any swipe.
	 */
	private int flag = 0;// 标志位
	/**
	 * Index of the sub-question last selected in any inner pager; one field serves every complex
	 * page, so showVideo re-reads it from the current page's pager before using it.
	 */
	private int cflag = 0;
	private int qId;
	private String package_id = "";// 试卷包id
	private String ep_id = "";// 试卷id
	private String accountId = "";
	public String ep_title = "";
	public String ep_subject_name = "";
	/**
	 * Question id held as a decimal string; the Handler parses it with Integer.parseInt, which
	 * throws NumberFormatException unless it holds a valid int.
	 */
	private String pauseId = "529";

	/**
	 * These three fields are overwritten for every page in createPage, so after the loop they hold
	 * the last page's values and not the current page's.
	 */
	private String q_answer = "";// 正确答案
	private String q_analysis = "";// 解析
	private String knowledge_name = "";// 相关知识点
	/**
	 * Set once per sub-question in the complex loop and handed straight to that sub-question's
	 * adapter.
	 */
	private String q_answer1 = "";// 正确答案

	/**
	 * Keeps the header in step with the outer pager: onPageSelected stores the page index in flag
	 * and rewrites the header from that page's beans.
	 */
	private ViewPager.OnPageChangeListener viewpagerChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int arg0) {
			LogUtils.d("hxx", "arg0---onPageScrollStateChanged" + arg0);
			LogUtils.d("hxx", "flag---onPageScrollStateChanged" + flag);
			// State 2 is ViewPager.SCROLL_STATE_SETTLING.
			if (arg0 == 2) {
				ProblemTitleBean ptbean = examPerPageList.get(flag).getPtBean();

				ProblemContentBean pcbean = examPerPageList.get(flag)
						.getPcBean();
				if (pcbean.getQ_type() == 1) {
					pcbean.getQ_id();
				}
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(final int arg0) {
			// 标记选择了第几页，做相应操作
			LogUtils.d("hxx", "arg0---onPageSelected" + arg0);
			// flag is set first because showVideo and onPageScrollStateChanged index
			// examPerPageList with it.
			flag = arg0;
			ProblemTitleBean ptbean = examPerPageList.get(arg0).getPtBean();

			final ProblemContentBean pcbean = examPerPageList.get(arg0)
					.getPcBean();
			// A complex page's counter always starts at 1 because its inner pager opens on its
			// first sub-question; other pages show their own sort. Example: group name X, sort 3
			// and questions_count 10 give X(3/10), with the 3 wrapped by UIHelper.strToRed.
			if (examPerPageList.get(arg0).isComplex()) {
				testing_types.setText(Html.fromHtml(ptbean.getGroup_name()
						+ "(" + UIHelper.strToRed("1") + "/"
						+ ptbean.getQuestions_count() + ")"));
			} else {
				testing_types.setText(Html.fromHtml(ptbean.getGroup_name()
						+ "(" + UIHelper.strToRed(pcbean.getSort() + "") + "/"
						+ ptbean.getQuestions_count() + ")"));
			}
			testing_title.setText(ptbean.getIntroduction());
			// A null or empty user score shows as 0.
			if (!TextUtils.isEmpty(pcbean.getUser_score())) {
				testing_score.setText(pcbean.getUser_score());
			} else {
				testing_score.setText("0");
			}
		};
	};

	private MyPageAdapter adapter;
	private boolean isHand = false;
	private Timer timer;
	private TimerTask tt;
	private boolean isHander = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, since every findViewById there reads from it.
		setContentView(R.layout.resolve_analytical_wrpng_qustion);
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private ImageButton pause;

	private void initView() {

		LogUtils.d("HXX", "AllAnalyticalFragment");
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		testing_types = (TextView) findViewById(R.id.testing_types);
		testing_title = (TextView) findViewById(R.id.testing_title);
		testing_score = (TextView) findViewById(R.id.tv_score);
		pause = (ImageButton) findViewById(R.id.pause);
		pause.setOnClickListener(this);
		pause.setBackgroundResource(R.drawable.btn_video);
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		// Setting an adapter does not fire onPageSelected for page 0, so createPage fills the
		// header for the first page itself.
		viewpager.setOnPageChangeListener(viewpagerChangeListener);
		getPaperInfo();

	}

	/**
	 * 获得数据
	 */
	private void getPaperInfo() {
		// If the extra is missing this is null, createPage is skipped, and neither the pages nor
		// the timer are created.
		examPerPageList = (List<ExamPerPageBean>) getIntent()
				.getSerializableExtra("examPerPageListAnalytical");
		package_id = getIntent().getStringExtra("package_id");
		ep_id = getIntent().getStringExtra("ep_id");
		accountId = getIntent().getStringExtra("accountId");
		ep_title = getIntent().getStringExtra("ep_title");
		ep_subject_name = getIntent().getStringExtra("ep_subject_name");
		LogUtils.d("HXX", "package_id = " + package_id + ";ep_id = " + ep_id
				+ ";accountId = " + accountId);
		/**
		 * 加载页面布局
		 */
		if (examPerPageList != null) {
			createPage();
		}
	}

	protected void createPage() {
		// pages are built once, when the screen is created
		listViews = new ArrayList<View>();

		// Each pass inflates a fresh header, footer and body, so no view is shared between pages.
		for (int i = 0; i < examPerPageList.size(); i++) {
			final ProblemTitleBean ptbean = examPerPageList.get(i).getPtBean();

			ProblemContentBean pcbean = examPerPageList.get(i).getPcBean();

			final boolean isObjective = examPerPageList.get(i).isObjective();// 客观题
			final boolean isComplex = examPerPageList.get(i).isComplex();

			/** header布局 加载 */
			View headerview = LayoutInflater.from(getActivity()).inflate(
					R.layout.exam_q_body, null);

			// 加载题干布局
			final MyWebView question = (MyWebView) headerview
					.findViewById(R.id.question);
			UIHelper.webViewSetting(question);
			// The HTML is loaded with a null base URL, so relative links in the body do not
			// resolve against any site.
			question.loadDataWithBaseURL(null, pcbean.getQ_body(), "text/html",
					"charset=UTF-8", null);

			q_answer = pcbean.getQ_answer();
			q_analysis = pcbean.getQ_analysis();
			knowledge_name = pcbean.getKnowledge_name();
			String q_video_url = pcbean.getQ_vedio_url();
			// The single pause button is shown or hidden on every pass, so once the loop ends its
			// visibility follows the last page's video URL.
			if (!TextUtils.isEmpty(q_video_url)) {
				pause.setVisibility(View.VISIBLE);

			} else {
				pause.setVisibility(View.GONE);
			}

			/** footer布局加载 */
			View footview = LayoutInflater.from(getActivity()).inflate(
					R.layout.wrong_boot, null);
			LinearLayout qAnswer = (LinearLayout) footview
					.findViewById(R.id.lly_q_answer);// 正确答案
			LinearLayout qAalysis = (LinearLayout) footview
					.findViewById(R.id.lly_q_analysis);// 解析
			LinearLayout knowledgeName = (LinearLayout) footview
					.findViewById(R.id.lly_knowledge_name);// 知识点
			MyWebView qAnswerTv = (MyWebView) footview
					.findViewById(R.id.q_answer);
			MyWebView qAalysisTv = (MyWebView) footview
					.findViewById(R.id.q_analysis);
			MyWebView knowledgeNameTv = (MyWebView) footview
					.findViewById(R.id.knowledge_name);

			UIHelper.webViewSetting(qAnswerTv);
			UIHelper.webViewSetting(qAalysisTv);
			UIHelper.webViewSetting(knowledgeNameTv);

			// Each footer panel is hidden when its text is null or empty; a question with no
			// analysis shows only the answer and knowledge-point panels.
			if (!TextUtils.isEmpty(q_answer)) {
				qAnswer.setVisibility(View.VISIBLE);
				qAnswerTv.loadDataWithBaseURL(null, q_answer, "text/html",
						"charset=UTF-8", null);
			} else {
				qAnswer.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(q_analysis)) {
				qAalysis.setVisibility(View.VISIBLE);
				qAalysisTv.loadDataWithBaseURL(null, q_analysis, "text/html",
						"charset=UTF-8", null);
			} else {
				qAalysis.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(knowledge_name)) {
				knowledgeName.setVisibility(View.VISIBLE);
				knowledgeNameTv.loadDataWithBaseURL(null, knowledge_name,
						"text/html", "charset=UTF-8", null);
			} else {
				knowledgeName.setVisibility(View.GONE);
			}

			/** 通过InfaterView将布局加载 */
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.exam_choice_question, null);

			ListView mListView = (ListView) view.findViewById(R.id.mListView);

			// 选择结果集合。
			List<ChoiceBean> choiceList = new ArrayList<ChoiceBean>();
			LogUtils.d("HXX", "q_answer = " + q_answer);

			final SlidingDrawer mslidingdrawer = (SlidingDrawer) view
					.findViewById(R.id.slidingdrawer);
			final ImageView handle = (ImageView) view.findViewById(R.id.handle);
			handle.setImageResource(R.drawable.out);

			// The handle image switches between in and out to match the drawer's state.
			mslidingdrawer
					.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {

						@Override
						public void onDrawerOpened() {
							handle.setImageResource(R.drawable.in);
						}
					});
			mslidingdrawer
					.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
						@Override
						public void onDrawerClosed() {
							handle.setImageResource(R.drawable.out);
						}
					});

			// Sub-question pages for this outer page only; they become the inner pager's data when
			// the page is complex.
			ArrayList<View> views;

			views = new ArrayList<View>();

			ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
			// This listener captures this page's ptbean and pcbean. Its counter shows arg0 + 1 of
			// questions_count: selecting the third sub-question in a 5-question group shows (3/5).
			// The score shown is the outer page's user_score, not the sub-question's.
			pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrollStateChanged(int arg0) {
					LogUtils.d("hxx", "arg0---change" + arg0);
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {

				}

				@Override
				public void onPageSelected(int arg0) {
					cflag = arg0;
					LogUtils.d("hxx", "arg0---select" + arg0);
					testing_types.setText(Html.fromHtml(ptbean.getGroup_name()
							+ "(" + UIHelper.strToRed("" + (arg0 + 1)) + "/"
							+ ptbean.getQuestions_count() + ")"));
					if (!TextUtils.isEmpty(pcbean.getUser_score())) {
						testing_score.setText(pcbean.getUser_score());
					} else {
						testing_score.setText("0");
					}
				}
			});

			// Objective pages hide the drawer and turn options 1 to 8 into rows labelled A to H.
			// An empty option is skipped, so each letter stays tied to its option number: options
			// 1, 2 and 4 give rows A, B and D.
			if (isObjective) {
				LogUtils.d("hxx", "----客观题---");
				mslidingdrawer.setVisibility(View.GONE);
				// 有选项A才添加进去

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
			} else {// 主观题
				LogUtils.d("hxx", "----主观题---");
				if (isComplex) {
					LogUtils.d("hxx", "----复合题---");
					mslidingdrawer.setVisibility(View.VISIBLE);
					List<ComplexProblemContentBean> qList = pcbean.getqList();
					// qList must be non-null on a complex page, since size() is called on it; each
					// entry becomes one inner page with its own header and adapter.
					for (int j = 0; j < qList.size(); j++) {
						ComplexProblemContentBean cpcbean = qList.get(j);
						q_answer1 = cpcbean.getQ_answer();
						final List<ChoiceBean> choiceList1 = new ArrayList<ChoiceBean>();

						// 通过InfaterView将布局加载
						View headerview1 = LayoutInflater.from(getActivity())
								.inflate(R.layout.exam_q_body, null);

						// 加载题干布局
						MyWebView question1 = (MyWebView) headerview1
								.findViewById(R.id.question);
						LogUtils.d("hxx", "----主观题cpcbean.getQ_body()---"
								+ cpcbean.getQ_body());
						UIHelper.webViewSetting(question1);
						question1.loadDataWithBaseURL(null,
								cpcbean.getQ_body(), "text/html",
								"charset=UTF-8", null);

						View view1 = LayoutInflater.from(getActivity())
								.inflate(R.layout.exam_choice_question_1, null);

						ListView mListView1 = (ListView) view1
								.findViewById(R.id.mListView1);

						int qType = cpcbean.getQ_type();
						// Only q_type 1 sub-questions get option rows; any other type shows just
						// its body header over an empty list.
						if (qType == 1) {
							// 有选项A才添加进去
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
						}
						LogUtils.d("HXX", "q_answer1 = " + q_answer1);
						ChoiceResultAdapter choiceAdapter1 = new ChoiceResultAdapter(
								getActivity(), choiceList1, q_answer1);

						// The header is added before setAdapter, which ListView requires on older
						// Android releases.
						mListView1.addHeaderView(headerview1);
						mListView1.setAdapter(choiceAdapter1);
						views.add(view1);
					}
					// The inner pager gets an adapter only on complex pages; on other pages it
					// stays empty inside the hidden drawer.
					MyPageAdapter adapter1 = new MyPageAdapter(views);
					pager.setAdapter(adapter1);
				} else {
					// A subjective page that is not complex hides the drawer and shows only the
					// body header and the answer footer.
					mslidingdrawer.setVisibility(View.GONE);
				}
			}

			LogUtils.d("HXX", "q_answer1 = " + q_answer);
			// choiceAdapter is reassigned on every pass, so the field ends up on the last page's
			// adapter; each page still keeps its own adapter through its ListView.
			choiceAdapter = new ChoiceResultAdapter(getActivity(), choiceList,
					q_answer);

			// Header and footer are both added before setAdapter for the same ListView ordering
			// rule as the inner lists.
			mListView.addHeaderView(headerview);

			/** *添加解析布局** */

			mListView.addFooterView(footview);
			mListView.setAdapter(choiceAdapter);

			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
				}
			});

			// Adding at the end of the list keeps listViews index-aligned with examPerPageList.
			listViews.add(view);

		}
		adapter = new MyPageAdapter(listViews);
		viewpager.setAdapter(adapter);
		// Fills the header for page 0 by the same rules as onPageSelected, because no selection
		// event fires for the page shown first.
		if (examPerPageList != null && examPerPageList.size() != 0) {
			ProblemTitleBean ptbean = examPerPageList.get(0).getPtBean();

			ProblemContentBean pcbean = examPerPageList.get(0).getPcBean();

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
			if (!TextUtils.isEmpty(pcbean.getUser_score())) {
				testing_score.setText(pcbean.getUser_score());
			} else {
				testing_score.setText("0");
			}
		}
		// The timer starts only after the pages exist, since location reads listViews and each
		// page's pager and drawer.
		initime();
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Builds the data for VideoStudyActivity from the current outer page (flag) and, for a complex
	 * page, from sub-question cflag, which is read here from that page's inner pager so that it
	 * matches the sub-question shown.
	 */
	private void showVideo() {

		Intent intent = new Intent(getActivity(), VideoStudyActivity.class);
		VideoStudyBean vsbean = new VideoStudyBean();
		if (examPerPageList.get(flag).isComplex()) {
			cflag = ((ViewPager) listViews.get(flag).findViewById(R.id.pager)).getCurrentItem();

			vsbean.setKnowledge_name(examPerPageList.get(flag).getPcBean()
					.getqList().get(cflag).getKnowledge_name());
			vsbean.setQ_analysis(examPerPageList.get(flag).getPcBean()
					.getqList().get(cflag).getQ_analysis());
			vsbean.setQ_answer(examPerPageList.get(flag).getPcBean().getqList()
					.get(cflag).getQ_answer());
			vsbean.setQ_body(examPerPageList.get(flag).getPcBean().getqList()
					.get(cflag).getQ_body());
			vsbean.setQ_vedio_image_url(examPerPageList.get(flag).getPcBean()
					.getqList().get(cflag).getQ_vedio_image_url());
			vsbean.setQ_video_url(examPerPageList.get(flag).getPcBean()
					.getqList().get(cflag).getQ_vedio_url());
		} else {

			vsbean.setKnowledge_name(examPerPageList.get(flag).getPcBean()
					.getKnowledge_name());
			vsbean.setQ_analysis(examPerPageList.get(flag).getPcBean()
					.getQ_analysis());
			vsbean.setQ_answer(examPerPageList.get(flag).getPcBean()
					.getQ_answer());
			vsbean.setQ_body(examPerPageList.get(flag).getPcBean().getQ_body());
			vsbean.setQ_vedio_image_url(examPerPageList.get(flag).getPcBean()
					.getQ_vedio_image_url());
			vsbean.setQ_video_url(examPerPageList.get(flag).getPcBean()
					.getQ_vedio_url());
		}

		// Package and subject names come from the Intent extras; time is the current epoch time in
		// milliseconds, as a string.
		vsbean.setPkg_name(ep_title);
		vsbean.setSub_name(ep_subject_name);
		Date date = new Date();
		long time = date.getTime();
		vsbean.setTime(String.valueOf(time));

		intent.putExtra("videoStudyBean", vsbean);
		startActivity(intent);
	}

	/**
	 * Serves a fixed list of prebuilt views. size is captured when the list is set, so later
	 * changes to the same list are not seen until setListViews is called again.
	 */
	class MyPageAdapter extends PagerAdapter {

		private ArrayList<View> listViews;

		private int size;

		public MyPageAdapter(ArrayList<View> listViews) {
			this.listViews = listViews;
			// A null list gives zero pages instead of a NullPointerException in getCount.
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
		 * position % size maps a position to its view; since getCount equals size, positions are
		 * already in range and the modulo leaves them as they are. With size 0 ViewPager asks for
		 * no pages, so the modulo is never reached.
		 */
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(listViews.get(position % size));

		}

		public void finishUpdate(View container) {
		}

		/**
		 * The view goes in at child index 0. If addView throws, for example because the view
		 * already has a parent, the message is logged and the same view is still returned as the
		 * page key.
		 */
		public Object instantiateItem(View container, int position) {
			try {
				((ViewPager) container).addView(
						listViews.get(position % size), 0);
			} catch (Exception e) {
				LogUtils.d("hxx", "exception：" + e.getMessage());
			}
			return listViews.get(position % size);
		}

		/**
		 * Each page is keyed by its own view, matching what instantiateItem returns.
		 */
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

	}

	/**
	 * Scans every page without stopping at the first match and moves the outer pager to each page
	 * whose id equals qId; if several match, the last one wins. For a sub-question it also opens
	 * that page's drawer and moves its inner pager to index j.
	 */
	public void location(int qId) {
		for (int i = 0; i < examPerPageList.size(); i++) {
			ProblemTitleBean ptbean = examPerPageList.get(i).getPtBean();

			ProblemContentBean pcbean = examPerPageList.get(i).getPcBean();
			LogUtils.d("hxx", "----qId---" + pcbean.getQ_id() + "---" + qId
					+ "examPerPageList.get(i).isComplex() = "
					+ examPerPageList.get(i).isComplex());
			// Plain pages match on their own q_id; complex pages match only through their
			// sub-questions, never on the outer id.
			if (!(examPerPageList.get(i).isComplex())
					&& pcbean.getQ_id() == qId) {
				LogUtils.d("hxx",
						"!examPerPageList.get(i).isComplex()&& pcbean.getQ_id() == qId");
				isHander = true;
				viewpager.setCurrentItem(i, true);
			}
			if (examPerPageList.get(i).isComplex()) {
				LogUtils.d("hxx", "examPerPageList.get(i).isComplex()");
				List<ComplexProblemContentBean> cpcList = pcbean.getqList();
				for (int j = 0; j < cpcList.size(); j++) {
					ComplexProblemContentBean cpcbean = cpcList.get(j);
					if (cpcbean.getQ_id() == qId) {
						isHander = true;
						viewpager.setCurrentItem(i, true);
						View view = listViews.get(i);
						SlidingDrawer mslidingdrawer = (SlidingDrawer) view
								.findViewById(R.id.slidingdrawer);
						// The drawer is opened so that the inner pager moved next is visible.
						mslidingdrawer.open();
						ViewPager pager = (ViewPager) view
								.findViewById(R.id.pager);
						isHand = true;
						pager.setCurrentItem(j, true);
					}
				}
			}
		}
	}

	private void initime() {
		timer = new Timer();
		tt = new TimerTask() {

			@Override
			public void run() {
				// run executes on the Timer's own thread, so it only posts message 1; the Handler
				// then calls location on the main thread, where views may be touched.
				Message msg = new Message();
				msg.what = 1;
				handle.sendMessage(msg);
			}
		};
		// Runs once, 10000 ms after the pages are built, not repeatedly.
		timer.schedule(tt, 10000);
	}

	/**
	 * Created by the no-argument constructor while the activity is being constructed, so it is
	 * bound to the main thread's Looper.
	 */
	Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == 1) {
				// An empty pauseId skips the jump, and nothing else is done for message 1.
				if (!StringUtil.isNullOrEmpty(pauseId)) {
					LogUtils.d("hxx", "handleMessage");
					int qId = Integer.parseInt(pauseId);
					location(qId);
				}

			}
		}
	};

}
