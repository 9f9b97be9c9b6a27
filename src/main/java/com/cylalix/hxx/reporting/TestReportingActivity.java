/*
 * Shows the score report for one exam. On creation it reads the exam and package IDs from the
 * launching Intent. It then posts them, with the user's session ID, through ResultsReportManager,
 * and fills the screen once mListener receives the parsed result. setData writes the scores,
 * ranking percentages, a tip chosen by score range, a per-knowledge-point list backed by the inner
 * adapter, a prompt naming up to three weak points, and the grade-band chart. The practice button
 * later reuses the subject ID saved from the response, while the resolve button passes the
 * original IDs to ResolveNewActivity.
 */
package com.cylalix.hxx.reporting;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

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
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class TestReportingActivity extends BaseActivity implements
		View.OnClickListener {

	@ViewInject(R.id.left_btn)
	private ImageView mBack;

	@ViewInject(R.id.title)
	private TextView mTitle;

	@ViewInject(R.id.right_btn)
	private ImageView right_btn;
	@ViewInject(R.id.goto_resolve)
	private TextView goto_resolveBtn;
	@ViewInject(R.id.scrollView)
	private ScrollView scrollView;

	@ViewInject(R.id.studentname)
	private TextView studentnameView;
	@ViewInject(R.id.subjectname)
	private TextView subjectnameView;
	@ViewInject(R.id.papername)
	private TextView papernameView;
	@ViewInject(R.id.howtip)
	private TextView howtipView; // 未掌握知识点的提示
	@ViewInject(R.id.time)
	private TextView timeView;
	@ViewInject(R.id.myscore)
	private TextView myscoreView;
	@ViewInject(R.id.beat_school)
	private TextView beat_schoolView;
	@ViewInject(R.id.beat_online)
	private TextView beat_onlineView;
	@ViewInject(R.id.schoolmaxscore)
	private TextView schoolmaxscoreView;
	@ViewInject(R.id.schoolavgscore)
	private TextView schoolavgscoreView;
	@ViewInject(R.id.onlinemaxscore)
	private TextView onlinemaxscoreView;
	@ViewInject(R.id.onlineavgscore)
	private TextView onlineavgscoreView;
	@ViewInject(R.id.mytip)
	private TextView mytip;

	@ViewInject(R.id.startbtn)
	private ImageView startbtn;

	private View navigation_view;
	private View status_view;

	@ViewInject(R.id.mListView)
	private MyListView mListView;
	@ViewInject(R.id.mListView_lastline)
	private View mListView_lastline;

	private KnowledgeInfoListAdapter adapter;

	private ResultsReportBean mResultsReportBean;

	private HistogramView linerView;
	/**
	 * Read from the Intent extras in onCreate before getData runs, because buildHttpEntity and the
	 * resolve button both send these values.
	 */
	private String ep_id = "";
	private String packageId = "";
	/**
	 * Stays at its initial value until setData copies ep_subject_id from a successful response, so
	 * the practice button sends whatever is here at tap time.
	 */
	private String subjectId = "";

	// x轴的刻度
	String[] xData = { "优秀", "良好", "合格", "不合格" };
	// y轴数值
	String[] yData1 = new String[4];
	/**
	 * Index 0..3 of each array lines up with the four labels in xData: excellent, good, pass,
	 * fail. yData1 holds the school counts and yData2 the online counts.
	 */
	String[] yData2 = new String[4];

	/**
	 * HTML template whose *** placeholder is replaced by the weak knowledge-point names. The font
	 * tag colours those names orange when rendered through Html.fromHtml.
	 */
	private String source3 = "知识点<font color='#F19317'>***</font> 还未掌握，需加强巩固练习，赶紧去练习吧~";
	private int myScoreState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before any content is added, so this
		// comes before super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_reporting);
		// Injection must follow setContentView, since the annotated fields are looked up in the
		// inflated layout.
		x.view().inject(this);
		ep_id = getIntent().getStringExtra("ep_id");
		packageId = getIntent().getStringExtra("packageId");
		init();
		getData();
	}

	private void init() {
		setTintResource(R.drawable.bg_top);
		// On KitKat and later the two spacer views are resized to the heights returned by
		// getStatusHeight and getNavigationHeight, so the layout leaves room for the system bars.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			navigation_view = findViewById(R.id.navigation_view);
			status_view = findViewById(R.id.status_view);
			int statusheight = getStatusHeight(this);
			int navigationheight = getNavigationHeight(this);
			status_view.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					statusheight));
			navigation_view.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					navigationheight));
		}
		mTitle.setText("成绩报告");
		right_btn.setVisibility(View.GONE);
		mBack.setOnClickListener(this);
		startbtn.setOnClickListener(this);
		goto_resolveBtn.setOnClickListener(this);
		// Appends the suffix "同学" to the cached user's name.
		studentnameView.setText(AamUserBeanUtils.getInstance().getAamUserBean()
				.getName() + "同学");
		linerView = (HistogramView) findViewById(R.id.liner);

		if (xData.length > 6) {
			// 动态设置宽度
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			int width = wm.getDefaultDisplay().getWidth();
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					width / 6 * (xData.length - 6) + width, LinearLayout.LayoutParams.MATCH_PARENT);
			linerView.setLayoutParams(param);
		}
	}

	private void getData() {
		ResultsReportManager manager = new ResultsReportManager(this,
				UrlUtil.ROOT_URL);
		// The listener is attached before startManager, so OnStart and the later result callbacks
		// reach mListener.
		manager.setManagerListener(mListener);
		manager.startManager(buildHttpEntity(ep_id, packageId));
	}

	private HttpEntity buildHttpEntity(String ep_id, String packageId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(ZBasicNameValuePair.createBasicNameValuePair("epId",
				ep_id));
		params.add(ZBasicNameValuePair.createBasicNameValuePair("sessionId",
				AamUserBeanUtils.getInstance().getAamUserBean().getSessionId()));
		params.add(ZBasicNameValuePair.createBasicNameValuePair("packageId",
				packageId));
		// The three raw parameters and the method name "hks.singleSubReport" go through
		// UrlUtil.dealParams, and only the list it returns is encoded into the request body.
		List<NameValuePair> newparams = UrlUtil.dealParams(params,
				"hks.singleSubReport", this);
		HttpEntity entity = null;
		try {
			// If UTF-8 encoding throws, entity stays null and that null is returned to
			// startManager. The log line below still runs either way.
			entity = new UrlEncodedFormEntity(newparams, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		LogUtils.d("------报告----", "epId=" + ep_id + ", packageId=" + packageId);
		return entity;
	}

	private void setData(ResultsReportBean mResultsReportBean) {
		// Subject name and title are set even when userExamPaper is null; every other field is
		// filled only inside the check below.
		subjectnameView.setText(mResultsReportBean.ep_subject_name + "考试分析报告");
		papernameView.setText(mResultsReportBean.ep_title);
		if (mResultsReportBean.userExamPaper != null) {
			timeView.setText("考试时间：" + DateTimeUtils.getDate1(mResultsReportBean.userExamPaper.finish_time));
			myscoreView.setText(mResultsReportBean.userExamPaper.score + "");
			// The product is a double, so a value of 0.5 is shown as "50.0%".
			beat_schoolView.setText(mResultsReportBean.userExamPaper.beat_school * 100.0
					+ "%");
			beat_onlineView.setText(mResultsReportBean.userExamPaper.beat_online * 100.0
					+ "%");
			// scoreRange 1 to 4 each pick one encouragement text. Any other value leaves mytip
			// with whatever it already showed.
			if (mResultsReportBean.userExamPaper.scoreRange == 1) {
				mytip.setText("要加油哦！");
			} else if (mResultsReportBean.userExamPaper.scoreRange == 2) {
				mytip.setText("太棒了！");
			} else {
				if (mResultsReportBean.userExamPaper.scoreRange == 3) {
					mytip.setText("你离学霸仅一步之遥！");
				} else if (mResultsReportBean.userExamPaper.scoreRange == 4) {
					mytip.setText("你就是学霸！");
				}
			}
			if (mResultsReportBean.userExamPaper.paperSchoolInfo != null) {
				schoolmaxscoreView.setText(mResultsReportBean.userExamPaper.paperSchoolInfo.schoolMaxScore);
				schoolavgscoreView.setText(mResultsReportBean.userExamPaper.paperSchoolInfo.schoolAvgScore);
			}
			if (mResultsReportBean.userExamPaper.paperOnlineInfo != null) {
				onlinemaxscoreView.setText(mResultsReportBean.userExamPaper.paperOnlineInfo.onlineMaxScore);
				onlineavgscoreView.setText(mResultsReportBean.userExamPaper.paperOnlineInfo.onlineAvgScore);
			}
			List<KnowledgeInfoBean> list = mResultsReportBean.userExamPaper.knowledgeInfoList;
			// With a null or empty list, no adapter is set, the closing divider stays as laid out,
			// and howtipView is not touched.
			if (list != null && list.size() > 0) {
				adapter = new KnowledgeInfoListAdapter(mResultsReportBean.userExamPaper.knowledgeInfoList);
				mListView.setAdapter(adapter);
				mListView_lastline.setVisibility(View.VISIBLE);

				int i = 0;// 未掌握的知识点个数，最多取3个
				String un_knowledge_name = "";
				// Walks the list from the last entry back, counting entries with score_count below
				// 100 and joining their non-empty names with "、", stopping at the third. Example:
				// scores 100, 80, 50, 90, 30 for A to E give E (30), D (90), C (50), then a break,
				// so the result is "E、D、C".
				for (int j = list.size() - 1; j >= 0; j--) {
					if (list.get(j).score_count < 100) {
						i++;
						if (!TextUtils.isEmpty(list.get(j).knowledge_name)) {
							un_knowledge_name += list.get(j).knowledge_name;
							un_knowledge_name += "、";
						}
						if (i == 3) {
							break;
						}
					}
				}
				// Removes the separator left after the last appended name. A weak entry with an
				// empty name still raises i, but adds nothing to the string.
				if (un_knowledge_name.endsWith("、")) {
					un_knowledge_name = un_knowledge_name.substring(0,
							un_knowledge_name.lastIndexOf("、"));
				}
				// When no entry is below 100, the fixed report_tip resource is shown instead of
				// the template.
				if (i == 0) {
					howtipView.setText(getResources().getString(R.string.report_tip));
				} else {
					howtipView.setText(Html.fromHtml(source3.replace("***",
							un_knowledge_name)));
				}
			}
			subjectId = mResultsReportBean.ep_subject_id;// 用于练习接口的科目id
			// The chart arrays are filled only when both school and online info are present;
			// otherwise the chart keeps its previous data.
			if (mResultsReportBean.userExamPaper.paperSchoolInfo != null
					&& mResultsReportBean.userExamPaper.paperOnlineInfo != null) {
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
				linerView.setData(xData, yData1, "%",
						mResultsReportBean.userExamPaper.myScoreState);
				myScoreState=mResultsReportBean.userExamPaper.myScoreState;
			}
			// Returns the scroll position to the top after the content has been filled in.
			scrollView.smoothScrollTo(0, 0);
		}
	}

	public static int getScreenWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels; // 取得屏幕宽度
		return screenWidth;
	}

	public static int getScreenHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int screenheight = dm.heightPixels; // 取得屏幕高度
		return screenheight;
	}

	private AbstractWebLoadManager.OnWebLoadListener<ResultBean> mListener = new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {

		@Override
		public void OnStart() {
			showDialog(TestReportingActivity.this);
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
			if (t == null || !TextUtils.isEmpty(t.getCode())) {
				Toast.makeText(getActivity(), "网络不佳，稍后重试", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			mResultsReportBean = (ResultsReportBean) t.getResult();
			setData(mResultsReportBean);
		}

	};

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.goto_resolve:
			Intent intentResolve = new Intent(this, ResolveNewActivity.class);
			// The resolve screen receives the package ID under the key "package_id", not
			// "packageId".
			intentResolve.putExtra("package_id", packageId);
			intentResolve.putExtra("ep_id", ep_id);
			startActivity(intentResolve);
			break;
		case R.id.startbtn:
			Intent intent = new Intent(this, PracticeDoActivity.class);
			// Exercise type 4 is passed with a bean that carries only subjectId, which comes from
			// the report response.
			intent.putExtra("EXERCISE_TYPE", 4);
			AccountInformationBean bean = new AccountInformationBean();
			bean.setSubjectId(subjectId);
			intent.putExtra("SUBJECTBEAN", bean);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	/**
	 * Wraps the knowledgeInfoList from the response without copying it, so getCount and getItem
	 * read that same list. Item IDs are simply the row positions.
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
		public KnowledgeInfoBean getItem(int arg0) {
			return mList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder holder;
			// A fresh row is inflated only when there is no recycled view. Its four child views
			// are then cached in a ViewHolder stored as the view's tag, so later rows skip
			// findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(TestReportingActivity.this)
						.inflate(R.layout.results_reporting_item, null);
				holder.knowledge_name = (TextView) convertView
						.findViewById(R.id.knowledge_name);
				holder.knowledges_score = (TextView) convertView
						.findViewById(R.id.value);
				holder.score_percent = (TextView) convertView
						.findViewById(R.id.progress_value);
				holder.mProgressBar = (ProgressBar) convertView
						.findViewById(R.id.my_progress);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			KnowledgeInfoBean bean = getItem(position);
			holder.knowledge_name.setText(bean.knowledge_name);
			holder.knowledges_score.setText(bean.knowledges_score + "");
			holder.score_percent.setText(bean.score_percent);
			// score_count drives both the bar's progress and its colour. The drawable is set in
			// both branches, so a recycled row never keeps the colour of the item it showed
			// before.
			holder.mProgressBar.setProgress(bean.score_count);
			// Progress bars below 60 get the default drawable, and bars from 60 up get the green
			// one.
			if (bean.score_count < 60) {
				holder.mProgressBar.setProgressDrawable(getResources()
						.getDrawable(R.drawable.progresssape));
			} else {
				holder.mProgressBar
						.setProgressDrawable(getResources().getDrawable(
								R.drawable.progresssape_green));
			}
			return convertView;
		}
	}

	/**
	 * Holds the four child views of one list row. They are looked up once when the row is inflated
	 * and then reused through the view tag.
	 */
	class ViewHolder {
		TextView knowledge_name;
		TextView knowledges_score;
		TextView score_percent;
		ProgressBar mProgressBar;
	}

}
