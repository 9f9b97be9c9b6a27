/*
 * Shows the detail screen for one exam-report message. onCreate reads a MessageBean from the
 * intent and uses its report type to choose between two server requests. Each request runs through
 * a manager whose listener hides the loading dialog and then does one of two things: it fills the
 * score list, the beat-percentage texts and the level image, or it swaps in the no-network layout.
 * The reload button sends the same request again. When the activity is destroyed it sends a
 * change-state request for the message id, and that request's listener ignores every callback.
 */
package com.cylalix.hxx.reporting;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylalix.hxx.BaseActivity;
import com.cylalix.hxx.R;
import com.cylalix.hxx.accout.bean.AamUserBean;
import com.cylalix.hxx.accout.bean.AamUserBeanUtils;
import com.cylalix.hxx.accout.manager.ReaultManager;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager.OnWebLoadListener;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.http.utils.UrlUtil;
import com.cylalix.hxx.http.utils.ZBasicNameValuePair;
import com.cylalix.hxx.more.bean.MessageBean;
import com.cylalix.hxx.more.manager.ExamPaperReportDetailManager;
import com.cylalix.hxx.reporting.bean.ExamReportDetailBean;
import com.cylalix.hxx.reporting.bean.MessageSubjectBean;
import com.cylalix.hxx.reporting.bean.YklxReportBean;
import com.cylalix.hxx.reporting.manager.YklxReportManager;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.view.MyListView;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.protocol.HTTP;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MeaasgeReportAllActivity extends BaseActivity {

	/**
	 * Re-read from AamUserBeanUtils on every setData call. The change-state and regular-report
	 * builders read the person id and session id from it, so they depend on setData having run
	 * first.
	 */
	private AamUserBean aamUserBean;
	/**
	 * Taken from the "messageBean" intent extra. onCreate calls getReportType on it right away, so
	 * the extra must be present.
	 */
	private MessageBean mMessageBean;
	/**
	 * Only the exact string "1" selects the regular report request. Any other value, null
	 * included, selects the request built from exam id and code.
	 */
	private String reportType;

	@ViewInject(R.id.tv_title_name)
	private TextView mTitle;
	@ViewInject(R.id.btn_common)
	private ImageButton mBack;
	@ViewInject(R.id.back_btn)
	private ImageButton mNews;
	@ViewInject(R.id.ibtn_search)
	private ImageButton mSearch;

	@ViewInject(R.id.subjectListView)
	private MyListView subjectListView;
	@ViewInject(R.id.exam_title)
	private TextView mExam_title;
	@ViewInject(R.id.beat_class)
	private TextView mBeat_class;
	@ViewInject(R.id.beat_school)
	private TextView mBeat_school;
	@ViewInject(R.id.leve_img)
	private ImageView mLeve_img;

	@ViewInject(R.id.lly_no_network)
	private LinearLayout noNetwork_layout;
	@ViewInject(R.id.reloadbtn)
	private TextView reload_btn;

	@ViewInject(R.id.empty_layout)
	private LinearLayout empty_layout;

	@ViewInject(R.id.message_layout)
	private LinearLayout message_layout;

	/**
	 * String.replace swaps the "***" placeholder for the beat value as given, and Html.fromHtml
	 * renders the result. For example, "85%" ends up as the highlighted part of the sentence.
	 */
	String beatClassText = "<font color=#33333>你击败了</font><font color=#ff8282 size=16px>***</font><font color=#333333>的同班同学</font>";
	/**
	 * Same scheme as beatClassText, but the "###" placeholder receives the grade-level beat value.
	 */
	String beatSchoolText = "<font color=#33333>你击败了</font><font color=#ff8282 size=16px>###</font><font color=#333333>的年级同学</font>";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to be called before setContentView, which is why it comes
		// before the layout is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_report_all);
		// Binds the @ViewInject fields and the @Event click handler. It must follow setContentView
		// so the views exist, and it must precede init, which dereferences those fields.
		x.view().inject(this);
		mMessageBean = (MessageBean) getIntent().getSerializableExtra(
				"messageBean");
		reportType = mMessageBean.getReportType();
		// init has to finish first, because the request started by setData calls back into views
		// that init configures, and the reload listener is registered there.
		init(); // 注意顺序。
		setData();
	}

	private View navigation_view;
	private View status_view;
	private void init() {
		setTintResource(R.drawable.bg_top);// 沉浸式相关
		// On API 19 and above, the two spacer views are sized to the heights from getStatusHeight
		// and getNavigationHeight. This keeps content clear of the system bars while the top tint
		// applies.
		if (Build.VERSION.SDK_INT >= 19) {
			navigation_view = findViewById(R.id.navigation_view);
			status_view = findViewById(R.id.status_view);
			final int statusheight = getStatusHeight(this);
			final int navigationheight = getNavigationHeight(this);
			status_view.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, statusheight));
			navigation_view.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, navigationheight));
		}

		mBack.setImageResource(R.drawable.ic_back);
		mSearch.setVisibility(View.INVISIBLE);
		mNews.setVisibility(View.INVISIBLE);
		mTitle.setText("详情");

		// Reload repeats setData in full: the user bean is read again and a new manager sends a
		// fresh request of the same type.
		reload_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setData();
			}
		});
	}

	private void setData() {

		aamUserBean = AamUserBeanUtils.getInstance().getAamUserBean();
		if ("1".equals(reportType)) {
			// Requests the regular report using the message's exam id and subject id.
			getReportDetail(mMessageBean.getExamId(), mMessageBean.getSubjectId());
		} else {
			// Requests the alternate report using the exam id and the message code.
			getYKLXDetail(mMessageBean.getExamId(), mMessageBean.getCode());
		}
	}

	@Event(value = { R.id.btn_common })
	private void backClick(View v) {
		finish();
	}

	/**
	 * 常规用户获取试卷报告详情的监听
	 */
	private OnWebLoadListener<ResultBean> detailListener = new OnWebLoadListener<ResultBean>() {

		@Override
		public void OnStart() {
			showDialog(getActivity());
		}

		@Override
		public void OnPaserComplete(ResultBean resultBean) {
			// The dialog is dismissed before any result check, so it closes on both success and
			// failure.
			dismissLoaddialog();

			if (resultBean != null) {
				// An empty or null code counts as success. Any non-empty code is treated as a
				// failure and shows the no-network layout.
				if (TextUtils.isEmpty(resultBean.getCode())) {

					// This cast requires ExamPaperReportDetailManager to store an
					// ExamReportDetailBean as the result; any other type throws ClassCastException
					// here.
					ExamReportDetailBean detailBean = (ExamReportDetailBean) resultBean
							.getResult();
					if (detailBean != null) {
						loadSingleReportList(detailBean);
						noNetwork_layout.setVisibility(View.GONE);
						message_layout.setVisibility(View.VISIBLE);
					}else{
						noNetwork_layout.setVisibility(View.VISIBLE);
						message_layout.setVisibility(View.GONE);
					}

				} else {
					noNetwork_layout.setVisibility(View.VISIBLE);
					message_layout.setVisibility(View.GONE);
				}
			} else {
				noNetwork_layout.setVisibility(View.VISIBLE);
				message_layout.setVisibility(View.GONE);

			}
		}

		@Override
		public void OnError(String error) {
			// On any load error the content layout is hidden and the reload layout is shown.
			dismissLoaddialog();
			noNetwork_layout.setVisibility(View.VISIBLE);
			message_layout.setVisibility(View.GONE);

		}

		@Override
		public void OnCancel() {
			// Cancellation only closes the dialog and leaves both layouts in their current state.
			dismissLoaddialog();
		}
	};

	/**
	 * 易考乐学用户的获取报告详情监听
	 */
	private OnWebLoadListener<ResultBean> mYKLXListener = new OnWebLoadListener<ResultBean>() {

		@Override
		public void OnStart() {
			showDialog(getActivity());
		}

		@Override
		public void OnPaserComplete(ResultBean resultBean) {
			dismissLoaddialog();

			if (resultBean != null) {
				// Same success rule as the regular listener: the result counts only when the code
				// is empty and the result object is non-null.
				if (TextUtils.isEmpty(resultBean.getCode())) {

					// This cast requires YklxReportManager to put a YklxReportBean in the result.
					YklxReportBean yklxReportBeanBean = (YklxReportBean) resultBean
							.getResult();
					if (yklxReportBeanBean != null) {
						loadYKLXReportList(yklxReportBeanBean);
						noNetwork_layout.setVisibility(View.GONE);
						message_layout.setVisibility(View.VISIBLE);
					}else{
						noNetwork_layout.setVisibility(View.VISIBLE);
						message_layout.setVisibility(View.GONE);
					}

				} else {
					noNetwork_layout.setVisibility(View.VISIBLE);
					message_layout.setVisibility(View.GONE);
				}
			} else {
				noNetwork_layout.setVisibility(View.VISIBLE);
				message_layout.setVisibility(View.GONE);
			}
		}

		@Override
		public void OnError(String error) {
			dismissLoaddialog();

			noNetwork_layout.setVisibility(View.VISIBLE);
			message_layout.setVisibility(View.GONE);
		}

		@Override
		public void OnCancel() {
			dismissLoaddialog();
		}
	};

	/**
	 * 加载常规用户的报告详情
	 * 
	 * @param detailBean
	 */
	private void loadSingleReportList(ExamReportDetailBean detailBean) {
		if (detailBean != null) {
			// Builds four fixed rows in a fixed display order: own score, paper full score, class
			// average, grade average.
			MessageSubjectBean bean1 = new MessageSubjectBean();
			bean1.setSubjectName("我的得分");
			bean1.setScore(detailBean.getStudent_score());
			MessageSubjectBean bean2 = new MessageSubjectBean();
			bean2.setSubjectName("试卷满分");
			bean2.setScore(detailBean.getEp_total_score());
			MessageSubjectBean bean3 = new MessageSubjectBean();
			bean3.setSubjectName("班级平均分");
			bean3.setScore(detailBean.getClass_avg_score());
			MessageSubjectBean bean4 = new MessageSubjectBean();
			bean4.setSubjectName("年级平均分");
			bean4.setScore(detailBean.getGrade_avg_score());
			List<MessageSubjectBean> list = new ArrayList<MessageSubjectBean>();
			list.add(bean1);
			list.add(bean2);
			list.add(bean3);
			list.add(bean4);
			MyListViewAdapter myListViewAdapter = new MyListViewAdapter(this,
					list);
			subjectListView.setAdapter(myListViewAdapter);

			mExam_title.setText(detailBean.getEp_title());
			// A null beat value skips the update, so the TextView keeps its layout text.
			if (detailBean.getBeat_class() != null) {
				mBeat_class.setText(Html.fromHtml(beatClassText.replace("***",
						detailBean.getBeat_class())));
			}
			if (detailBean.getBeat_grade() != null) {
				mBeat_school
						.setText(Html.fromHtml(beatSchoolText.replace("###",
								detailBean.getBeat_grade())));
			}
			empty_layout.setVisibility(View.GONE);
			subjectListView.setVisibility(View.VISIBLE);

			// The level image is driven by the text before the first '%'. For example, "85.5%"
			// gives "85.5", which falls into the at-least-70 band. Without a '%', the image stays
			// unchanged.
			String beatCLass = detailBean.getBeat_class();
			if (beatCLass != null && beatCLass.contains("%")) {
				String beatClass_string = beatCLass.substring(0,
						beatCLass.indexOf("%"));
				showLeveImg(beatClass_string);
			}

		}
	}

	/**
	 * 加载易考乐学用户的报告详情
	 * 
	 * @param mYklxReportBean
	 */
	private void loadYKLXReportList(YklxReportBean mYklxReportBean) {
		// The bean's own list is modified in place: a total-score row is appended last, and only
		// when the list has items. A null list gives the adapter a count of 0.
		List<MessageSubjectBean> list = mYklxReportBean.getSubjectBeanList();
		if (list != null && list.size() > 0) {
			MessageSubjectBean messageSubjectBean = new MessageSubjectBean();
			messageSubjectBean.setSubjectName("总分");
			messageSubjectBean.setScore(mYklxReportBean.getExamScore());
			list.add(messageSubjectBean);
		}
		MyListViewAdapter myListViewAdapter = new MyListViewAdapter(this, list);
		subjectListView.setAdapter(myListViewAdapter);

		if (mYklxReportBean.getBeat_class() != null) {
			mBeat_class.setText(Html.fromHtml(beatClassText.replace("***",
					mYklxReportBean.getBeat_class())));
		}
		if (mYklxReportBean.getBeat_grade() != null) {
			mBeat_school.setText(Html.fromHtml(beatSchoolText.replace("###",
					mYklxReportBean.getBeat_grade())));
		}
		// This path shows no exam title, so the title view is hidden and not filled.
		mExam_title.setVisibility(View.GONE);
		empty_layout.setVisibility(View.GONE);
		subjectListView.setVisibility(View.VISIBLE);

		String beatCLass = mYklxReportBean.getBeat_class();
		if (beatCLass != null && beatCLass.contains("%")) {
			String beatClass_string = beatCLass.substring(0,
					beatCLass.indexOf("%"));
			showLeveImg(beatClass_string);
		}
	}

	private void showLeveImg(String beatClass_string) {

		// parseDouble throws NumberFormatException if the text before '%' is not numeric. Blank
		// text also throws.
		double beatClass_double = Double.parseDouble(beatClass_string);
		BigDecimal beat = new BigDecimal(beatClass_double);
		BigDecimal num_1 = new BigDecimal(90);
		BigDecimal num_2 = new BigDecimal(70);
		BigDecimal num_3 = new BigDecimal(40);

		// Every threshold is inclusive. 90 gives report_1, 89.9 and 70 give report_2, 40 gives
		// report_3, and 39.9 gives report_4.
		if (beat.compareTo(num_1) >= 0) {
			mLeve_img.setImageResource(R.drawable.report_1);
		} else if (beat.compareTo(num_2) >= 0) {
			mLeve_img.setImageResource(R.drawable.report_2);
		} else if (beat.compareTo(num_3) >= 0) {
			mLeve_img.setImageResource(R.drawable.report_3);
		} else {
			mLeve_img.setImageResource(R.drawable.report_4);
		}
	}

	/**
	 * Every callback is empty, so the change-state request shows no dialog and its outcome is
	 * discarded.
	 */
	private OnWebLoadListener<ResultBean> changeStateListener = new OnWebLoadListener<ResultBean>() {

		@Override
		public void OnStart() {

		}

		@Override
		public void OnPaserComplete(ResultBean resultBean) {

		}

		@Override
		public void OnError(String error) {

		}

		@Override
		public void OnCancel() {
		}

	};

	/**
	 * Posts "aamMsg.changeState" with the message id and the current user's person id. The params
	 * go through UrlUtil.dealParams together with the method name, and whatever it returns is what
	 * gets form-encoded.
	 */
	private HttpEntity buildgetChangeStateHttpEntity(String id) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(ZBasicNameValuePair.createBasicNameValuePair("id", id));
        params.add(ZBasicNameValuePair.createBasicNameValuePair("userId", aamUserBean.getPersonid()));
        List<NameValuePair> newparams = UrlUtil.dealParams(params, "aamMsg.changeState", getActivity());
        // The log shows the params as they were before dealParams processed them.
        LogUtils.d("HXX", "------批量标记消息状态----" + params.toString());
        HttpEntity entity = null;
        try {
            // If UTF-8 encoding throws, the stack trace is printed and null is returned to the
            // caller.
            entity = new UrlEncodedFormEntity(newparams, HTTP.UTF_8);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return entity;
    }

	/**
	 * 标记消息状态
	 * 
	 * @param id
	 */
	private void msgChangeState(String id) {
		// A new manager is created for each call, and changeStateListener receives its callbacks.
		ReaultManager changeStateManager = new ReaultManager(getActivity(),
				UrlUtil.ROOT_URL);
		changeStateManager.setManagerListener(changeStateListener);
		changeStateManager.startManager(buildgetChangeStateHttpEntity(id));
	}

	/**
	 * Builds the "userExamination.examPaperReportDetail" request from the session id of
	 * aamUserBean plus the exam and subject ids.
	 */
	private HttpEntity buildgetReportDetailHttpEntity(String exam_id,
			String subject_id) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(ZBasicNameValuePair.createBasicNameValuePair("sessionId",
				aamUserBean.getSessionId()));
		params.add(ZBasicNameValuePair.createBasicNameValuePair("exam_id",
				exam_id));
		params.add(ZBasicNameValuePair.createBasicNameValuePair("subject_id",
				subject_id));
		List<NameValuePair> newparams = UrlUtil.dealParams(params,
				"userExamination.examPaperReportDetail", getActivity());
		LogUtils.d("HXX", "------常规检测报告详情----" + params.toString());
		HttpEntity entity = null;
		try {
			// As in the other builders, an encoding failure returns null.
			entity = new UrlEncodedFormEntity(newparams, HTTP.UTF_8);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return entity;
	}

	/**
	 * @param exam_id
	 * @param subject_id
	 */
	private void getReportDetail(String exam_id, String subject_id) {
		// Creates a manager for this single request and attaches detailListener, which drives the
		// UI updates.
		ExamPaperReportDetailManager detailManager = new ExamPaperReportDetailManager(
				getActivity(), UrlUtil.ROOT_URL);
		detailManager.setManagerListener(detailListener);
		detailManager.startManager(buildgetReportDetailHttpEntity(exam_id,
				subject_id));
	}

	/**
	 * Builds the "userExamination.yklxReportDetail" request. Unlike the regular request, it sends
	 * only examId and code, with no session id.
	 */
	private HttpEntity buildgetYKLXDetailHttpEntity(String examId, String code) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(ZBasicNameValuePair.createBasicNameValuePair("examId",
				examId));
		params.add(ZBasicNameValuePair.createBasicNameValuePair("code", code));
		List<NameValuePair> newparams = UrlUtil.dealParams(params,
				"userExamination.yklxReportDetail", getActivity());
		LogUtils.d("HXX", "------2.2.2.3.7.获取易考乐学阶段考试报告详情----"
				+ params.toString());
		HttpEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(newparams, HTTP.UTF_8);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return entity;
	}

	/**
	 * 易考乐学报告详情
	 * 
	 * @param examId
	 * @param code
	 */
	private void getYKLXDetail(String examId, String code) {
		// Creates a manager for this single request and attaches mYKLXListener, which drives the
		// UI updates.
		YklxReportManager ykleManager = new YklxReportManager(getActivity(),
				UrlUtil.ROOT_URL);
		ykleManager.setManagerListener(mYKLXListener);
		ykleManager.startManager(buildgetYKLXDetailHttpEntity(examId, code));
	}

	/**
	 * Displays each row as "name:" followed by its score. The adapter holds the very list it was
	 * given, so later changes to that list appear on the next refresh.
	 */
	class MyListViewAdapter extends BaseAdapter {
		List<MessageSubjectBean> list;
		Context context;

		public MyListViewAdapter(Context context, List<MessageSubjectBean> list) {
			this.list = list;
			this.context = context;
		}

		public int getCount() {
			// A null list is treated as empty, so the ListView shows no rows rather than throwing.
			return list == null ? 0 : list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Reuses a recycled row together with its tagged ViewHolder, so findViewById runs only
			// when a row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.message_report_item, null);

				// 获取holder上面的控件
				holder.item_title = (TextView) convertView
						.findViewById(R.id.item_title);
				holder.item_value = (TextView) convertView
						.findViewById(R.id.item_value);

				// 设置tag
				convertView.setTag(holder);
			} else {
				// 设置已经初始化过的
				holder = (ViewHolder) convertView.getTag();
			}

			MessageSubjectBean bean = (MessageSubjectBean) getItem(position);
			// A colon is appended to the subject name, so the title reads like "总分:".
			holder.item_title.setText(bean.getSubjectName() + ":");
			holder.item_value.setText(bean.getScore());

			return convertView;
		}
	}

	/**
	 * Caches the two TextViews of an inflated row, attached through setTag.
	 */
	class ViewHolder {
		TextView item_title;
		TextView item_value;
	}

	@Override
	public void onDestroy() {
		// Marks the message's state when the screen closes. It relies on aamUserBean, which
		// onCreate's setData call has already loaded, and the request is started before
		// super.onDestroy.
		msgChangeState(mMessageBean.getId());
		super.onDestroy();
	}

}
