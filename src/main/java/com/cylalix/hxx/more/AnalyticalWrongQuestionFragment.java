/*
 * Shows a read-only review of exam questions, one outer ViewPager page per ExamPerPageBean passed
 * in the fragment arguments. onCreateView inflates the root once, then onActivityCreated runs
 * initView, getPaperInfo and createPage in that order. createPage builds every page, fills the
 * header for page 0 and starts a one-shot timer. When that timer fires, the handler calls location
 * to jump to a question id; onActivityResult calls location the same way. The page listeners keep
 * flag (outer page) and cflag (inner sub-question) current, and the video button reads both in
 * showVideo to pick the question it sends to VideoStudyActivity.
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
 * Hosts the outer pager and acts as the click listener for the video button; the header views are
 * shared by all pages and rewritten whenever a page is selected.
 */
public class AnalyticalWrongQuestionFragment extends Fragment implements
		View.OnClickListener {
	/**
	 * Inflated once and kept across onCreateView calls, so later view lookups in initView always
	 * run against this same tree.
	 */
	private View root;
	private ViewPager viewpager;
	/**
	 * Holds one page view per entry of examPerPageList at the same index; viewpagerChangeListener
	 * and location both look pages up here by outer position.
	 */
	private ArrayList<View> listViews = new ArrayList<View>();
	private TextView testing_types, testing_title, testing_score;
	private MyPageAdapter adapter;
	private ImageButton pause;
	/**
	 * Reassigned on every pass of createPage, so after the loop it holds the adapter of the last
	 * page only.
	 */
	private ChoiceResultAdapter choiceAdapter = null;
	private List<ExamPerPageBean> examPerPageList = new ArrayList<ExamPerPageBean>();
	/**
	 * Index of the selected outer page, set in onPageSelected; it starts at 0 to match the page
	 * shown first, because onPageSelected does not fire for the initial page.
	 */
	private int flag = 0;
	/**
	 * Position of the inner sub-question pager on a complex page; the inner listener sets it, and
	 * outer page changes recompute it.
	 */
	private int cflag = 0;
	private int qId;
	private String package_id = "";// 科目包ID
	private String ep_id = "";// 考卷ID
	private String accountId = "";// 用户ID
	public String ep_title = "";// 试卷名称
	public String ep_subject_name = "";// 科目名称
	/**
	 * Parsed with Integer.parseInt in the handler, so it must hold a decimal integer or
	 * handleMessage throws NumberFormatException.
	 */
	private String pauseId = "529";

	/**
	 * Per-page scratch values that createPage overwrites on every pass; after the loop they hold
	 * the last page's values.
	 */
	private String q_answer = "";
	private String q_analysis = "";
	private String knowledge_name = "";
	/**
	 * Answer of the sub-question being built inside the complex-question loop.
	 */
	private String q_answer1 = "";
	private Timer timer;
	private TimerTask tt;
	/**
	 * initView needs root, which onCreateView has already inflated by the time this runs.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();

	}

	@Override
	public void onResume() {
		super.onResume();
	};

	/**
	 * Wires the header views and the video button; the button's clicks go to this fragment's
	 * onClick. The outer page listener is attached before getPaperInfo sets the adapter.
	 */
	private void initView() {
		LogUtils.d("HXX", "AllAnalyticalFragment");
		viewpager = (ViewPager) root.findViewById(R.id.viewpager);
		testing_types = (TextView) root.findViewById(R.id.testing_types);
		testing_title = (TextView) root.findViewById(R.id.testing_title);
		testing_score = (TextView) root.findViewById(R.id.tv_score);
		pause = (ImageButton) root.findViewById(R.id.pause);
		pause.setOnClickListener(this);
		pause.setBackgroundResource(R.drawable.btn_video);
		viewpager = (ViewPager) root.findViewById(R.id.viewpager);
		viewpager.setOnPageChangeListener(viewpagerChangeListener);
		getPaperInfo();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reusing root keeps the built pages when the fragment's view is recreated, for example on
		// returning from the back stack.
		if (root == null) {
			root = inflater.inflate(R.layout.resolve_analytical_wrpng_qustion, null);
		}

		// A reused root may still be attached to the previous container; returning it while it
		// still has a parent would make the framework's addView throw IllegalStateException.
		ViewGroup parent = (ViewGroup) root.getParent();
		if (parent != null) {
			parent.removeView(root);
		}
		return root;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	// 初始化页面显示内容
	private void getPaperInfo() {

		// Precondition: arguments must be set before the fragment is attached, since the bundle is
		// read without a null check.
		Bundle bundle = this.getArguments();
		// Unchecked cast; the list must be stored as a Serializable under this key. If it is
		// missing, no pages are built and the timer is never started, because initime is called
		// only from createPage.
		examPerPageList = (List<ExamPerPageBean>) bundle
				.getSerializable("examPerPageListAnalytical");
		package_id = bundle.getString("package_id");// 科目包ID
		ep_id = bundle.getString("ep_id");// 考卷ID
		accountId = bundle.getString("accountId");// 用户ID
		ep_title = bundle.getString("ep_title");// 试卷名称
		ep_subject_name = bundle.getString("ep_subject_name");// 科目名称
		LogUtils.d("HXX", "package_id = " + package_id + ";ep_id = " + ep_id
				+ ";accountId = " + accountId);
		if (examPerPageList != null) {
			createPage();
		}

	}

	/**
	 * For each entry it builds a page holding a ListView with the question body as header, answer,
	 * analysis and knowledge sections as footer, and the options as rows. A complex question also
	 * gets a sliding drawer with an inner pager, one page per sub-question.
	 */
	protected void createPage() {
		// Replaced rather than appended to, so index i always matches examPerPageList index i.
		listViews = new ArrayList<View>();
		for (int i = 0; i < examPerPageList.size(); i++) {
			final ProblemTitleBean ptbean = examPerPageList.get(i).getPtBean();
			final ProblemContentBean pcbean = examPerPageList.get(i)
					.getPcBean();
			boolean isObjective = examPerPageList.get(i).isObjective();
			boolean isComplex = examPerPageList.get(i).isComplex();
			View headerview = LayoutInflater.from(getActivity()).inflate(
					R.layout.exam_q_body, null);
			MyWebView question = (MyWebView) headerview
					.findViewById(R.id.question);
			UIHelper.webViewSetting(question);
			// The body is loaded as HTML with a null base URL, so it is rendered as-is.
			question.loadDataWithBaseURL(null,
					pcbean.getQ_body(),
					"text/html", "charset=UTF-8", null);
			q_answer = pcbean.getQ_answer();
			q_analysis = pcbean.getQ_analysis();
			knowledge_name = pcbean.getKnowledge_name();
			String q_video_url = pcbean.getQ_vedio_url();
			// The video button's visibility is rewritten on every loop pass; the shown page sets it
			// again after the loop and on every page change.
			if (!TextUtils.isEmpty(q_video_url)) {
				pause.setVisibility(View.VISIBLE);
			} else {
				pause.setVisibility(View.GONE);
			}
			View footview = LayoutInflater.from(getActivity()).inflate(
					R.layout.wrong_boot, null);
			LinearLayout qAnswer = (LinearLayout) footview
					.findViewById(R.id.lly_q_answer);
			LinearLayout qAalysis = (LinearLayout) footview
					.findViewById(R.id.lly_q_analysis);
			LinearLayout knowledgeName = (LinearLayout) footview
					.findViewById(R.id.lly_knowledge_name);
			MyWebView qAnswerTv = (MyWebView) footview
					.findViewById(R.id.q_answer);
			MyWebView qAalysisTv = (MyWebView) footview
					.findViewById(R.id.q_analysis);
			MyWebView knowledgeNameTv = (MyWebView) footview
					.findViewById(R.id.knowledge_name);
			UIHelper.webViewSetting(qAnswerTv);
			UIHelper.webViewSetting(qAalysisTv);
			UIHelper.webViewSetting(knowledgeNameTv);
			// TextUtils.isEmpty treats null as empty, so a missing answer, analysis or knowledge
			// name hides that whole footer section.
			if (!TextUtils.isEmpty(q_answer)) {
				qAnswer.setVisibility(View.VISIBLE);
				qAnswerTv.loadDataWithBaseURL(null,
						q_answer,
						"text/html", "charset=UTF-8", null);
			} else {
				qAnswer.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(q_analysis)) {
				qAalysis.setVisibility(View.VISIBLE);
				qAalysisTv.loadDataWithBaseURL(null,
						q_analysis,
						"text/html", "charset=UTF-8", null);
			} else {
				qAalysis.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(knowledge_name)) {
				knowledgeName.setVisibility(View.VISIBLE);
				knowledgeNameTv.loadDataWithBaseURL(null,
						knowledge_name,
						"text/html", "charset=UTF-8", null);
			} else {
				knowledgeName.setVisibility(View.GONE);
			}
			// This inflated view is the page itself; its ListView holds the header, option rows
			// and footer, and it also contains the drawer and inner pager.
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.exam_choice_question, null);
			ListView mListView = (ListView) view.findViewById(R.id.mListView);
			List<ChoiceBean> choiceList = new ArrayList<ChoiceBean>();
			LogUtils.d("HXX", "q_answer = " + q_answer);
			final SlidingDrawer mslidingdrawer = (SlidingDrawer) view
					.findViewById(R.id.slidingdrawer);
			final ImageView handle = (ImageView) view.findViewById(R.id.handle);
			// The drawer handle starts with the closed-state image; the two listeners below swap
			// it as the drawer opens and closes.
			handle.setImageResource(R.drawable.out);
			mslidingdrawer
					.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
						@Override
						public void onDrawerOpened() {
							handle.setImageResource(R.drawable.in);
						}
					});
			mslidingdrawer
					.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
						public void onDrawerClosed() {
							handle.setImageResource(R.drawable.out);
						}
					});

			// Inner pages for this question's sub-questions; only complex pages fill it.
			final ArrayList<View> views = new ArrayList<View>();
			ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
			// Selecting a sub-question stores its position in cflag and rewrites the header
			// counter as position plus one. Example: the third sub-question of a group whose
			// questions_count is 10 gives group name + "(3/10)", with the 3 marked up by strToRed.
			// The score still comes from the parent question's pcbean.
			pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int arg0) {
					cflag = arg0;
					LogUtils.d("hxx", "arg0---select" + arg0);
					testing_types.setText(Html.fromHtml( ptbean.getGroup_name()
							+ "("
							+ UIHelper.strToRed("" + (arg0 + 1))
							+ "/"
							+ ptbean.getQuestions_count() + ")"));
					if (!TextUtils.isEmpty(pcbean.getUser_score())) {
						testing_score.setText(pcbean.getUser_score());
					} else {
						testing_score.setText("0");
					}

				}

				@Override
				public void onPageScrollStateChanged(int arg0) {
					LogUtils.d("hxx", "arg0---change" + arg0);
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {

				}
			});
			// Options 1 to 8 map to fixed letters A to H, and empty slots are skipped without
			// renumbering. Example: if only options_3 is empty, the rows are A, B, D.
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
			} else {
				LogUtils.d("hxx", "----主观题---");
				// A complex question gets a visible drawer whose inner pager holds one page for
				// each entry of qList; qList must be non-null here.
				if (isComplex) {
					LogUtils.d("hxx", "----复合题---");
					mslidingdrawer.setVisibility(View.VISIBLE);
					final List<ComplexProblemContentBean> qList = pcbean
							.getqList();
					for (int j = 0; j < qList.size(); j++) {
						ComplexProblemContentBean cpcbean = qList.get(j);
						q_answer1 = cpcbean.getQ_answer();
						List<ChoiceBean> choiceList1 = new ArrayList<ChoiceBean>();
						View headerview1 = LayoutInflater.from(getActivity())
								.inflate(R.layout.exam_q_body, null);
						MyWebView question1 = (MyWebView) headerview1
								.findViewById(R.id.question);
						LogUtils.d("hxx", "----主观题cpcbean.getQ_body()---"
								+ cpcbean.getQ_body());
						UIHelper.webViewSetting(question1);
						question1.loadDataWithBaseURL(null,
								cpcbean.getQ_body(),
								"text/html", "charset=UTF-8", null);
						View view1 = LayoutInflater.from(getActivity())
								.inflate(R.layout.exam_choice_question_1, null);
						ListView mListView1 = (ListView) view1
								.findViewById(R.id.mListView1);
						int qType = cpcbean.getQ_type();
						// Only sub-questions with q_type 1 get option rows; any other type leaves
						// choiceList1 empty, so that inner page shows just the body header.
						if (qType == 1) {
							if (!StringUtil
									.isNullOrEmpty(cpcbean.getOptions_1())) {
								ChoiceBean bean = new ChoiceBean();
								bean.setOptionBody(cpcbean.getOptions_1());
								bean.setOption("A");
								bean.setChecked(false);
								choiceList1.add(bean);
							}
							if (!StringUtil
									.isNullOrEmpty(cpcbean.getOptions_2())) {
								ChoiceBean bean = new ChoiceBean();
								bean.setOptionBody(cpcbean.getOptions_2());
								bean.setOption("B");
								bean.setChecked(false);
								choiceList1.add(bean);
							}
							if (!StringUtil
									.isNullOrEmpty(cpcbean.getOptions_3())) {
								ChoiceBean bean = new ChoiceBean();
								bean.setOptionBody(cpcbean.getOptions_3());
								bean.setOption("C");
								bean.setChecked(false);
								choiceList1.add(bean);
							}
							if (!StringUtil
									.isNullOrEmpty(cpcbean.getOptions_4())) {
								ChoiceBean bean = new ChoiceBean();
								bean.setOptionBody(cpcbean.getOptions_4());
								bean.setOption("D");
								bean.setChecked(false);
								choiceList1.add(bean);
							}
							if (!StringUtil
									.isNullOrEmpty(cpcbean.getOptions_5())) {
								ChoiceBean bean = new ChoiceBean();
								bean.setOptionBody(cpcbean.getOptions_5());
								bean.setOption("E");
								bean.setChecked(false);
								choiceList1.add(bean);
							}
							if (!StringUtil
									.isNullOrEmpty(cpcbean.getOptions_6())) {
								ChoiceBean bean = new ChoiceBean();
								bean.setOptionBody(cpcbean.getOptions_6());
								bean.setOption("F");
								bean.setChecked(false);
								choiceList1.add(bean);
							}
							if (!StringUtil
									.isNullOrEmpty(cpcbean.getOptions_7())) {
								ChoiceBean bean = new ChoiceBean();
								bean.setOptionBody(cpcbean.getOptions_7());
								bean.setOption("G");
								bean.setChecked(false);
								choiceList1.add(bean);
							}
							if (!StringUtil
									.isNullOrEmpty(cpcbean.getOptions_8())) {
								ChoiceBean bean = new ChoiceBean();
								bean.setOptionBody(cpcbean.getOptions_8());
								bean.setOption("H");
								bean.setChecked(false);
								choiceList1.add(bean);
							}
						}

						LogUtils.d("HXX", "q_answer1 = " + q_answer1);
						// Each inner list gets its own sub-question's answer, not the parent's
						// q_answer.
						ChoiceResultAdapter choiceAdapter1 = new ChoiceResultAdapter(
								getActivity(), choiceList1, q_answer1);
						// The header is added before setAdapter; older Android versions throw
						// IllegalStateException if a header is added after the adapter.
						mListView1.addHeaderView(headerview1);
						mListView1.setAdapter(choiceAdapter1);

						views.add(view1);
					}

					MyPageAdapter adapter1 = new MyPageAdapter(views);
					pager.setAdapter(adapter1);
				} else {
					mslidingdrawer.setVisibility(View.GONE);
				}
			}
			LogUtils.d("HXX", "q_answer1 = " + q_answer);
			// The main list is built from this page's option rows and its q_answer, read before
			// the complex branch replaced q_answer1.
			choiceAdapter = new ChoiceResultAdapter(getActivity(), choiceList,
					q_answer);
			mListView.addHeaderView(headerview);
			mListView.addFooterView(footview);
			mListView.setAdapter(choiceAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {

				}
			});
			listViews.add(view);
		}
		// All pages exist before the adapter is set, because MyPageAdapter fixes its page count at
		// construction.
		adapter = (new MyPageAdapter(listViews));
		viewpager.setAdapter(adapter);

		// onPageSelected does not fire for the first page, so the header for page 0 is filled here
		// directly. Complex pages show a fixed index of 1; others show getSort(). Example: sort 5
		// in a group of 20 gives "(5/20)".
		if (examPerPageList != null && examPerPageList.size() != 0) {
			ProblemTitleBean ptbean = examPerPageList.get(0).getPtBean();
			ProblemContentBean pcbean = examPerPageList.get(0).getPcBean();
			if (examPerPageList.get(0).isComplex()) {
				testing_types
						.setText(Html.fromHtml(ptbean.getGroup_name()
								+ "("
								+ UIHelper.strToRed("1")
								+ "/"
								+ ptbean.getQuestions_count() + ")"));
			} else {
				testing_types.setText(Html.fromHtml(ptbean.getGroup_name()
						+ "("
						+ UIHelper.strToRed("" + pcbean.getSort()) + "/"
						+ ptbean.getQuestions_count() + ")"));
			}
			testing_title.setText(ptbean.getIntroduction());
			if (!TextUtils.isEmpty(pcbean.getUser_score())) {
				testing_score.setText(pcbean.getUser_score());
			} else {
				testing_score.setText("0");
			}
			pause.setVisibility(TextUtils.isEmpty(pcbean.getQ_vedio_url()) ? View.GONE : View.VISIBLE);
		}
	// The timer is started even when the list is empty; the handler's location call then finds no
	// pages.
	initime();
	}
	/**
	 * Copies the current question's body, answer, analysis, knowledge name and video URLs into a
	 * VideoStudyBean and starts VideoStudyActivity with it. For a complex page, the fields come
	 * from the sub-question at cflag.
	 */
	private void showVideo() {
		Intent intent = new Intent(getActivity(), VideoStudyActivity.class);
		VideoStudyBean vsbean = new VideoStudyBean();
		// flag and cflag must index existing entries; both come from the page listeners or their
		// starting value of 0.
		if (examPerPageList.get(flag).isComplex()) {
			// Elements of qList are cast to ComplexProblemContentBean before their fields are
			// read.
			vsbean.setKnowledge_name(((ComplexProblemContentBean) examPerPageList
					.get(flag).getPcBean().getqList().get(cflag))
					.getKnowledge_name());
			vsbean.setQ_analysis(((ComplexProblemContentBean) examPerPageList
					.get(flag).getPcBean().getqList().get(cflag))
					.getQ_analysis());
			vsbean.setQ_answer(((ComplexProblemContentBean) examPerPageList
					.get(flag).getPcBean().getqList().get(cflag)).getQ_answer());
			vsbean.setQ_body(((ComplexProblemContentBean) examPerPageList
					.get(flag).getPcBean().getqList().get(cflag)).getQ_body());
			vsbean.setQ_vedio_image_url(((ComplexProblemContentBean) examPerPageList
					.get(flag).getPcBean().getqList().get(cflag))
					.getQ_vedio_image_url());
			vsbean.setQ_video_url(((ComplexProblemContentBean) examPerPageList
					.get(flag).getPcBean().getqList().get(cflag))
					.getQ_vedio_url());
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
		// The paper title goes into pkg_name and the subject name into sub_name.
		vsbean.setPkg_name(ep_title);
		vsbean.setSub_name(ep_subject_name);
		// The time field carries the current time as epoch milliseconds in decimal text.
		Date date = new Date();
		long time = date.getTime();
		vsbean.setTime(String.valueOf(time));
		intent.putExtra("videoStudyBean", vsbean);
		startActivity(intent);
	}
	/**
	 * Serves a fixed list of prebuilt views, where each page's object is the View itself. Since
	 * getCount returns size, the pager only asks for positions below size, so position % size
	 * equals position; with zero views no page is ever requested.
	 */
	class MyPageAdapter extends PagerAdapter {
		private ArrayList<View> listViews;// 每一页的视图
		private int size;// 页数

		public MyPageAdapter(ArrayList<View> listViews) {// 构造方法，参数是每一页的视图
			this.listViews = listViews;
			size = listViews == null ? 0 : listViews.size();
		}

		/**
		 * Replaces the views and recomputes size, but does not itself call notifyDataSetChanged.
		 */
		public void setListViews(ArrayList<View> listViews) {// 用来设置数据
			this.listViews = listViews;
			size = listViews == null ? 0 : listViews.size();
		}

		public int getCount() {// 返回数量
			return size;
		}

		/**
		 * Uses the older View-container overloads; removing by the same index keeps add and remove
		 * symmetric.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {// 销毁view对象
			((ViewPager) container).removeView(listViews.get(position % size));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public Object instantiateItem(View container, int position) {// 返回view对象
			// The view is inserted at child index 0. Any exception, such as the view already
			// having a parent, is logged, and the same view is still returned as the page object.
			try {
				((ViewPager) container).addView(listViews.get(position % size),
						0);
			} catch (Exception e) {
				LogUtils.d("hxx", "exception：" + e.getMessage());
			}
			return listViews.get(position % size);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the View itself, so identity comparison is enough.
			return view == object;
		}

	}

	/**
	 * Outer page listener: it updates flag, cflag, the video button and the shared header for the
	 * newly selected question.
	 */
	ViewPager.OnPageChangeListener viewpagerChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int arg0) {
			LogUtils.d("hxx", "arg0---onPageSelected" + arg0);
			flag = arg0;
			// Every page layout contains the inner pager, so a non-complex page has an empty one
			// whose current item is 0.
			cflag = ((ViewPager) listViews.get(arg0).findViewById(R.id.pager)).getCurrentItem();
			ProblemTitleBean ptbean = examPerPageList.get(arg0).getPtBean();
			ProblemContentBean pcbean = examPerPageList.get(arg0).getPcBean();
			pause.setVisibility(TextUtils.isEmpty(pcbean.getQ_vedio_url()) ? View.GONE : View.VISIBLE);
			// As in createPage, complex pages show a fixed index of 1, while others show their
			// sort number against questions_count.
			if (examPerPageList.get(arg0).isComplex()) {
				testing_types
						.setText(Html.fromHtml(ptbean.getGroup_name()
								+ "("
								+ UIHelper.strToRed("1")
								+ "/"
								+ ptbean.getQuestions_count() + ")"));
			} else {
				testing_types.setText(Html.fromHtml(ptbean.getGroup_name()
						+ "("
						+ UIHelper.strToRed("" + pcbean.getSort()) + "/"
						+ ptbean.getQuestions_count() + ")"));
			}
			testing_title.setText(ptbean.getIntroduction());
			if (!TextUtils.isEmpty(pcbean.getUser_score())) {
				testing_score.setText(pcbean.getUser_score());
			} else {
				testing_score.setText("0");
			}

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
			LogUtils.d("hxx", "arg0---onPageScrollStateChanged" + arg0);
			LogUtils.d("hxx", "flag---onPageScrollStateChanged" + flag);
			// 2 equals ViewPager.SCROLL_STATE_SETTLING, the state reached after a fling or a
			// programmatic smooth scroll.
			if(arg0==2){
				ProblemTitleBean ptbean = examPerPageList.get(flag).getPtBean();
				ProblemContentBean pcbean = examPerPageList.get(flag).getPcBean();
				if (pcbean.getQ_type()==1) {			
					int qId = pcbean.getQ_id();
				}
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
	};

	private boolean isHand = false;
	/**
	 * Scans every page for a question whose q_id equals qId. A plain page is selected directly;
	 * for a complex page the outer page is selected, its drawer opened and its inner pager moved
	 * to the sub-question. The loop never breaks, so if several questions match, the last one
	 * found stays selected.
	 */
	public void location(int qId) {
		for (int i = 0; i < examPerPageList.size(); i++) {
			ProblemTitleBean ptbean = examPerPageList.get(i).getPtBean();
			final ProblemContentBean pcbean = examPerPageList.get(i)
					.getPcBean();
			LogUtils.d("hxx", "----qId---" + pcbean.getQ_id() + "---" + qId
					+ "examPerPageList.get(i).isComplex() = " + examPerPageList.get(i).isComplex());
			if (!examPerPageList.get(i).isComplex()&&pcbean.getQ_id() == qId) {
				LogUtils.d("hxx", "!examPerPageList.get(i).isComplex()&& pcbean.getQ_id() == qId");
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
						// listViews shares indexes with examPerPageList, so page i's view holds
						// this question's drawer and inner pager.
						View view = listViews.get(i);
						final SlidingDrawer mslidingdrawer = (SlidingDrawer) view
								.findViewById(R.id.slidingdrawer);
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

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 0 with a result intent is handled; a missing qId extra defaults to 0,
		// which is then searched for like any id.
		if (requestCode == 0 && data != null) {
			qId = data.getIntExtra("qId", 0);
			location(qId);
		}
	}

	// 10 秒后通过 handle 定位到 pauseId 对应的题目
	private void initime() {
		// The task runs once on the Timer's own background thread, so it does not touch views and
		// only posts a message to handle.
		timer = new Timer();
		tt = new TimerTask() {

			@Override
			public void run() {
				Message msg = new Message();
				// what = 1 is the only value handleMessage acts on.
				msg.what = 1;
				handle.sendMessage(msg);

			}
		};

		timer.schedule(tt, 10000);

	}
	private boolean isHander = false;
	/**
	 * Created with the no-argument constructor, so it binds to the looper of the thread that
	 * builds the fragment, normally the main thread; location therefore runs where views may be
	 * changed.
	 */
	Handler handle = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1 && !StringUtil.isNullOrEmpty(pauseId)) {
				LogUtils.d("hxx", "handleMessage");
				int qId = Integer.parseInt(pauseId);
				location(qId);
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Only the video button is handled; any other id falls through to default and does
		// nothing.
		switch (v.getId()) {
		case R.id.pause:
			showVideo();

			break;

		default:
			break;
		}

	}

}
