/*
 * Shows the score report for one exam paper and loads it each time its page becomes visible. The
 * exam and package ids come from the fragment arguments. getData sends them with the session id
 * through ResultsReportManager, and mListener shows and hides the loading dialog through
 * BaseActivity. On success, mListener hands the parsed report to setData. setData fills the text
 * views and the knowledge list, and stores the grade-band counts in yData1 and yData2 along with
 * myScoreState. The school and online tab clicks later switch the histogram between those two
 * arrays without another request.
 */
package com.cylalix.hxx.reporting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v4.app.Fragment;
import com.cylalix.hxx.BaseActivity;
import com.cylalix.hxx.R;
import com.cylalix.hxx.accout.bean.AamUserBeanUtils;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.http.utils.UrlUtil;
import com.cylalix.hxx.http.utils.ZBasicNameValuePair;
import com.cylalix.hxx.more.ResolveNewActivity;
import com.cylalix.hxx.more.bean.AccountInformationBean;
import com.cylalix.hxx.practice.PracticeDoActivity;
import com.cylalix.hxx.reporting.bean.KnowledgeInfoBean;
import com.cylalix.hxx.reporting.bean.ResultsReportBean;
import com.cylalix.hxx.reporting.manager.ResultsReportManager;
import com.cylalix.hxx.utils.DateTimeUtils;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.view.MyListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;

public class ResultsReportingFragment extends Fragment implements
		View.OnClickListener {
	private TextView subjectnameView;
	private TextView papernameView;
	private TextView timeView;
	private TextView myscoreView;
	private TextView beat_schoolView;
	private TextView beat_onlineView;
	private MyListView mListView;
	private TextView schoolmaxscoreView;
	private TextView schoolavgscoreView;
	private TextView timeConsumeView;
	private View mListView_lastline;
	private Button startbtn;
	private TextView howtipView;
	private KnowledgeInfoListAdapter adapter;
	private ScrollView scrollView;
	private TextView schooltab;
	private TextView onlinetab;
	private TextView mytip;
	private HistogramView linerView;
	private TextView goto_resolveBtn;// 解析
	/**
	 * Holds the last successfully parsed report. It stays null until the first load, and the tab
	 * and start-button handlers check it before use.
	 */
	private ResultsReportBean mResultsReportBean;
	/**
	 * Holds the score state from the last chart fill, so either tab can pass it back to the
	 * histogram when switching data.
	 */
	private int myScoreState;
	/**
	 * Read from the fragment arguments, sent in the report request and passed on to the analysis
	 * screen.
	 */
	private String ep_id = "";
	private String packageId = "";
	/**
	 * Filled only by setData, so the practice screen gets the subject of the last loaded report.
	 */
	private String subjectId = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View contextView = inflater.inflate(
				R.layout.results_tab_reporting_item, container, false);
		subjectnameView = (TextView) contextView.findViewById(R.id.subjectname);
		papernameView = (TextView) contextView.findViewById(R.id.papername);
		timeView = (TextView) contextView.findViewById(R.id.time);
		myscoreView = (TextView) contextView.findViewById(R.id.myscore);
		beat_schoolView = (TextView) contextView
				.findViewById(R.id.beat_school);
		beat_onlineView = (TextView) contextView.findViewById(R.id.beat_online);
		mListView = (MyListView) contextView.findViewById(R.id.mListView);
		schoolmaxscoreView = (TextView) contextView
				.findViewById(R.id.schoolmaxscore);
		schoolavgscoreView = (TextView) contextView
				.findViewById(R.id.schoolavgscore);
		timeConsumeView = (TextView) contextView
				.findViewById(R.id.time_consume);
		mListView_lastline = (View) contextView
				.findViewById(R.id.mListView_lastline);
		startbtn = (Button) contextView.findViewById(R.id.startbtn);
		howtipView = (TextView) contextView.findViewById(R.id.howtip);
		scrollView = (ScrollView) contextView.findViewById(R.id.scrollView);
		schooltab = (TextView) contextView.findViewById(R.id.schooltab);
		onlinetab = (TextView) contextView.findViewById(R.id.onlinetab);
		mytip = (TextView) contextView.findViewById(R.id.mytip);
		linerView = (HistogramView) contextView.findViewById(R.id.liner);
		goto_resolveBtn = (TextView) contextView.findViewById(R.id.goto_resolve);
		startbtn.setOnClickListener(this);
		schooltab.setOnClickListener(this);
		onlinetab.setOnClickListener(this);
		goto_resolveBtn.setOnClickListener(this);
		// Widens the histogram by one sixth of the screen width for each label beyond six, making
		// it scroll sideways. For example, 8 labels on a 1080 px screen give 1080/6*2+1080 = 1440
		// px.
		if (xData.length>6) {
			WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);  
			int width = wm.getDefaultDisplay().getWidth();
			linerView.setLayoutParams(new LinearLayout.LayoutParams(width/6*(xData.length-6)+width, LinearLayout.LayoutParams.MATCH_PARENT));
		}
		// The pager adapter sets these arguments, and both keys are expected in them.
		Bundle mBundle = getArguments();
		ep_id = mBundle.getString("ep_id");
		packageId = mBundle.getString("packageId");
		return contextView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loads here only if the page is already visible. Pages shown later load from
		// setUserVisibleHint instead.
		if (getUserVisibleHint()) {
			getData();
		}
	}
	
	@Override

	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The view check skips calls made before the view exists, which onActivityCreated covers.
		// After that, every time the page becomes visible the report is requested again.
		if (isVisibleToUser && getView() != null) {
			Bundle mBundle = getArguments();
			ep_id = mBundle.getString("ep_id");
			packageId = mBundle.getString("packageId");
			getData();
		}
	}

	private void getData() {
		// A new manager is built for each request, but they all share mListener, so every response
		// writes into this fragment's views.
		ResultsReportManager manager = new ResultsReportManager(getActivity(),
				UrlUtil.ROOT_URL);
		manager.setManagerListener(mListener);
		manager.startManager(buildHttpEntity(ep_id, packageId));
	}

	private AbstractWebLoadManager.OnWebLoadListener<ResultBean> mListener = new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {

		@Override
		public void OnStart() {
			BaseActivity.getInstacne.showDialog(getActivity());
		}

		@Override
		public void OnCancel() {
			BaseActivity.getInstacne.dismissLoaddialog();
		}

		@Override
		public void OnError(String error) {
			BaseActivity.getInstacne.dismissLoaddialog();
		}

		@Override
		public void OnPaserComplete(ResultBean t) {
			BaseActivity.getInstacne.dismissLoaddialog();
			// An empty code marks success. A null result or any non-empty code only shows a retry
			// toast and leaves whatever was displayed before.
			if (t != null && TextUtils.isEmpty(t.getCode())) {
				mResultsReportBean = (ResultsReportBean) t.getResult();
				setData(mResultsReportBean);
			} else {
				Toast.makeText(getActivity(), "网络不佳，稍后重试", Toast.LENGTH_SHORT)
						.show();
			}
		}
	};

	private HttpEntity buildHttpEntity(String ep_id, String packageId) {
		HttpEntity entity = null;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(ZBasicNameValuePair.createBasicNameValuePair("epId", ep_id));
		params.add(ZBasicNameValuePair.createBasicNameValuePair("sessionId",
				AamUserBeanUtils.getInstance().getAamUserBean().getSessionId()));
		params.add(ZBasicNameValuePair.createBasicNameValuePair("packageId",
				packageId));
		// dealParams gets the raw list plus the method name, and its output is what gets encoded.
		// The log below prints only the raw list.
		List<NameValuePair> newparams = UrlUtil.dealParams(params,
				"hks.singleSubReport", getActivity());
		try {
			// If the encoding throws, the trace is printed and the method returns null.
			entity = new UrlEncodedFormEntity(newparams, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		LogUtils.d("------报告----", params.toString());
		return entity;
	}

	/**
	 * Everything after the two titles is filled only when userExamPaper is present.
	 */
	private void setData(ResultsReportBean mResultsReportBean) {
		subjectnameView.setText(mResultsReportBean.ep_subject_name + "考试成绩报告");
		papernameView.setText(mResultsReportBean.ep_title);
		if (mResultsReportBean.userExamPaper != null) {

			timeView.setText("考试时间："
					+ DateTimeUtils.getDate1(mResultsReportBean.userExamPaper.finish_time));
			myscoreView.setText(mResultsReportBean.userExamPaper.score + "");
			// The beat ratios are treated as fractions and shown as percentages by multiplying by
			// 100.
			beat_schoolView.setText(mResultsReportBean.userExamPaper.beat_school *100 + "%");
			beat_onlineView.setText(mResultsReportBean.userExamPaper.beat_online *100 + "%");
			if (mResultsReportBean.userExamPaper.scoreRange == 1) {
				mytip.setText("要加油哦！");

			} else if (mResultsReportBean.userExamPaper.scoreRange == 2) {

				mytip.setText("太棒了！");
			} else {

				// When none of the branches match, mytip keeps its earlier text.
				if (mResultsReportBean.userExamPaper.scoreRange == 3) {
					mytip.setText("你离学霸仅一步之遥！");
				} else if (mResultsReportBean.userExamPaper.scoreRange == 4) {
					mytip.setText("你就是学霸！");
				}

			}
			if (mResultsReportBean.userExamPaper.paperSchoolInfo != null) {

				schoolmaxscoreView.setText( mResultsReportBean.userExamPaper.paperSchoolInfo.schoolMaxScore);
				schoolavgscoreView.setText( mResultsReportBean.userExamPaper.paperSchoolInfo.schoolAvgScore);
			}
			// The elapsed time is the paper's time limit minus the remaining timer. The display
			// joins minutes and seconds with a dot and pads the seconds to two digits. For
			// example, 605 s shows as "10.05".
			int consumetime = mResultsReportBean.ep_timing
					- mResultsReportBean.userExamPaper.timing;
			timeConsumeView.setText((consumetime / 60) + "."
					+ String.format("%02d", consumetime % 60));
			List<KnowledgeInfoBean> list = mResultsReportBean.userExamPaper.knowledgeInfoList;
			// With an empty or null list, the list view, separator line and tip keep their
			// previous state.
			if (list != null && list.size() > 0) {
				adapter = new KnowledgeInfoListAdapter(
						mResultsReportBean.userExamPaper.knowledgeInfoList);
				mListView.setAdapter(adapter);
				mListView_lastline.setVisibility(View.VISIBLE);
				// i counts points below full score, including unnamed ones. un_knowledge_name
				// collects their names, each followed by the separator.
				int i = 0;
				String un_knowledge_name = "";
				// collect up to three not fully mastered knowledge points, starting from the end
				for (int j = list.size() - 1; j >= 0; j--) {
					// For example, scores 100, 40, 80, 95 walked from the end give 95, 80 and 40.
					// i reaches 3 and the names come out in that reverse order, while a fourth
					// weak point would be ignored.
					if (list.get(j).score_count < 100) {
						i++;
						if (!TextUtils.isEmpty(list.get(j).knowledge_name)) {
							un_knowledge_name = un_knowledge_name
									+ list.get(j).knowledge_name;
							un_knowledge_name = un_knowledge_name + "、";

						}
					} else {
						continue;
					}
					if (i == 3) {
						break;
					}
				}
				// Removes the separator left after the last collected name.
				if (un_knowledge_name.endsWith("、")) {
					un_knowledge_name = un_knowledge_name.substring(0,
							un_knowledge_name.lastIndexOf("、"));
				}
				// i stays 0 only when every point scored 100 or more, which shows the generic tip.
				// If the weak points have no names, the template is shown with an empty highlight.
				if (i == 0) {
					howtipView.setText(getResources().getString(
							R.string.report_tip));
				} else {
					howtipView.setText(Html.fromHtml(source3.replace("***",
							un_knowledge_name)));
				}
			}
			subjectId = mResultsReportBean.ep_subject_id;
			// The chart arrays are filled only when both the school and the online blocks exist.
			// Indexes 0 to 3 follow the xData order: excellent, good, qualified, unqualified.
			if (mResultsReportBean.userExamPaper.paperSchoolInfo != null) {
				if (mResultsReportBean.userExamPaper.paperOnlineInfo != null) {
					yData1[0] = mResultsReportBean.userExamPaper.paperSchoolInfo.schoolExcellentCount
							+ "";

					yData1[1] = mResultsReportBean.userExamPaper.paperSchoolInfo.schoolGoodCount
							+ "";

					yData1[2] = mResultsReportBean.userExamPaper.paperSchoolInfo.schoolQualifiedCount
							+ "";

					yData1[3] = mResultsReportBean.userExamPaper.paperSchoolInfo.schoolUnqualifiedCount
							+ "";

					yData2[0] = mResultsReportBean.userExamPaper.paperOnlineInfo.onlineExcellentCount
							+ "";

					yData2[1] = mResultsReportBean.userExamPaper.paperOnlineInfo.onlineGoodCount
							+ "";

					yData2[2] = mResultsReportBean.userExamPaper.paperOnlineInfo.onlineQualifiedCount
							+ "";

					yData2[3] = mResultsReportBean.userExamPaper.paperOnlineInfo.onlineUnqualifiedCount
							+ "";

					// After each load, the school tab is styled as selected and the chart shows
					// the school counts.
					schooltab.setTextColor(getResources().getColor(R.color.white));
					schooltab.setBackgroundResource(R.drawable.cut_left_select);
					onlinetab.setTextColor(getResources().getColor(
							R.color.color_ff6d3f));
					onlinetab.setBackgroundResource(R.drawable.cut_right);
					linerView.setData(xData, yData1, "%",
							mResultsReportBean.userExamPaper.myScoreState);
					myScoreState = mResultsReportBean.userExamPaper.myScoreState;

				}
			}
			// Returns to the top after the content has changed height.
			scrollView.smoothScrollTo(0, 0);
		}
	}

	/**
	 * Binds each knowledge point to a row with its name, score, percent text and a progress bar
	 * driven by score_count.
	 */
	class KnowledgeInfoListAdapter extends BaseAdapter {
		private List<KnowledgeInfoBean> mList;

		public KnowledgeInfoListAdapter(List<KnowledgeInfoBean> list) {
			mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public KnowledgeInfoBean getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Reuses recycled rows through the ViewHolder kept in the view tag, so findViewById
			// runs only when a row is first inflated.
			ViewHolder holder;
			if (view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(getActivity()).inflate(
						R.layout.results_reporting_item, null);
				holder.knowledge_name = (TextView) view
						.findViewById(R.id.knowledge_name);
				holder.knowledges_score = (TextView) view
						.findViewById(R.id.value);
				holder.score_percent = (TextView) view
						.findViewById(R.id.progress_value);
				holder.mProgressBar = (ProgressBar) view
						.findViewById(R.id.my_progress);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			KnowledgeInfoBean bean = getItem(position);
			holder.knowledge_name.setText(bean.knowledge_name);
			holder.knowledges_score.setText(bean.knowledges_score + "");
			holder.score_percent.setText(bean.score_percent);
			holder.mProgressBar.setProgress(bean.score_count);
			// Below 60 the bar uses the progresssape drawable and otherwise the green one. The
			// drawable is set on every bind so a recycled row does not keep the previous row's
			// colour.
			if (bean.score_count < 60) {
				holder.mProgressBar.setProgressDrawable(getResources()
						.getDrawable(R.drawable.progresssape));
			} else {
				holder.mProgressBar.setProgressDrawable(getResources()
						.getDrawable(R.drawable.progresssape_green));
			}
			return view;
		}

	}

	class ViewHolder {
		TextView knowledge_name;
		TextView knowledges_score;
		TextView score_percent;
		ProgressBar mProgressBar;
	}
	/**
	 * The "***" placeholder is replaced with the weak knowledge names, which the font tag
	 * highlights once passed through Html.fromHtml.
	 */
	private String source3 = "知识点<font color='#F19317'>***</font> 还未掌握，需加强巩固练习，赶紧去练习吧~";

	/**
	 * Bar labels for the four grade bands. yData1 holds the school counts and yData2 the online
	 * counts as strings, in the same order.
	 */
	String[] xData = new String[] { "优秀", "良好", "合格", "不合格" };
	String yData1[] = new String[4];

	String yData2[] = new String[4];

	/**
	 * Both helpers read the current display metrics of the given context.
	 */
	public static int getScreenWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;

	}

	public static int getScreenHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the analysis screen for the same paper, with both ids under the extra names that
		// screen reads.
		case R.id.goto_resolve:
			Intent intentResolve = new Intent(getActivity(),
					ResolveNewActivity.class);
			intentResolve.putExtra("package_id", packageId);
			intentResolve.putExtra("ep_id", ep_id);
			startActivity(intentResolve);
			break;
		case R.id.schooltab:
			// Requires both info blocks, the same condition under which setData filled yData1.
			if (mResultsReportBean != null
					&& mResultsReportBean.userExamPaper != null
					&& mResultsReportBean.userExamPaper.paperSchoolInfo != null
					&& mResultsReportBean.userExamPaper.paperOnlineInfo != null) {
				schooltab.setTextColor(getResources().getColor(R.color.white));
				schooltab.setBackgroundResource(R.drawable.cut_left_select);
				onlinetab.setTextColor(getResources().getColor(
						R.color.color_ff6d3f));
				onlinetab.setBackgroundResource(R.drawable.cut_right);
				linerView.setData(xData, yData1, "%", myScoreState);

			}

			break;
		case R.id.onlinetab:
			if (mResultsReportBean != null
					&& mResultsReportBean.userExamPaper != null
					&& mResultsReportBean.userExamPaper.paperOnlineInfo != null) {
				onlinetab.setTextColor(getResources().getColor(R.color.white));
				onlinetab.setBackgroundResource(R.drawable.cut_right_select);
				schooltab
						.setTextColor(getResources().getColor(R.color.color_ff6d3f));
				schooltab.setBackgroundResource(R.drawable.cut_left);
				linerView.setData(xData, yData2, "%", myScoreState);
			}
			break;
		case R.id.startbtn:
			Intent intent = new Intent(getActivity(), PracticeDoActivity.class);
			intent.putExtra("EXERCISE_TYPE", 4);
			// Practice starts only after a report has loaded, and uses the subject id and name
			// from that report.
			if (mResultsReportBean != null
					&& mResultsReportBean.ep_subject_name != null) {
				AccountInformationBean bean = new AccountInformationBean();
				bean.setSubjectId(subjectId);
				bean.setSubjectName(mResultsReportBean.ep_subject_name);
				intent.putExtra("SUBJECTBEAN", bean);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

}
