/*
 * Shows the user's video viewing history in a paged list, filtered by a time range and a subject
 * picked from two drop-down popups. Every query goes through queryVideoHistoryList, which builds a
 * form entity from the shared filter fields timeCount and subjectCode plus a page number and hands
 * it to a manager. mListener copies the parsed page into a temp list and posts a message carrying
 * the current mode; the handler then either replaces the shown list (0) or appends to it (1). A
 * filter change resets paging through getSelectData, while onLoad from the list view requests the
 * next page. The subject list is fetched from the server on first use, gets an all-subjects entry
 * in front, is saved locally and is then shown as a popup.
 */
package com.cylalix.hxx.more;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.cylalix.hxx.BaseActivity;
import com.cylalix.hxx.R;
import com.cylalix.hxx.accout.bean.AamUserBeanUtils;
import com.cylalix.hxx.db.HxxLocalDatabase;
import com.cylalix.hxx.exam.bean.VideoStudyBean;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager.OnWebLoadListener;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.http.utils.UrlUtil;
import com.cylalix.hxx.http.utils.ZBasicNameValuePair;
import com.cylalix.hxx.more.adapter.VideoRecordingAdapter;
import com.cylalix.hxx.more.bean.AccountInformationBean;
import com.cylalix.hxx.practice.bean.VideoStudyListBean;
import com.cylalix.hxx.practice.manager.QueryVideoHistoryListManager;
import com.cylalix.hxx.practice.manager.SubjectListManager;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.StringUtil;
import com.cylalix.hxx.utils.UIHelper;
import com.cylalix.hxx.view.AutoListView;
import com.cylalix.hxx.view.AutoListView.OnLoadListener;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Implements the item, click and load callbacks itself; onClick serves only the six time options,
 * while each subject row gets its own listener.
 */
public class VideoRecordingActivity extends BaseActivity
		implements OnItemClickListener, OnClickListener, OnLoadListener {
	@ViewInject(R.id.back_btn)
	private ImageButton mNews;
	@ViewInject(R.id.btn_common)
	private ImageButton mBack;
	@ViewInject(R.id.ibtn_search)
	private ImageButton mSearch;
	@ViewInject(R.id.tv_title_name)
	private TextView mTitle;
	@ViewInject(R.id.contact_list)
	private AutoListView mRecommende;

	/**
	 * Wraps mVideoStudyBeanList, which the handler edits in place and then follows with
	 * notifyDataSetChanged.
	 */
	private VideoRecordingAdapter mAdapter;

	@ViewInject(R.id.type_btn)
	private TextView mSubjectName;
	@ViewInject(R.id.layout_category)
	private LinearLayout mSubject;
	@ViewInject(R.id.area_btn)
	private TextView mTimeValue;
	@ViewInject(R.id.layout_areatype)
	private LinearLayout mTime;

	private View status_view, navigation_view;

	private PopupWindow mTimePopupWindow;
	private PopupWindow mSubjectPopupWindow;
	/**
	 * Once loaded, entry 0 is an all-subjects placeholder with an empty id and the rest come from
	 * the server, so a size above 1 means a real list was loaded.
	 */
	List<AccountInformationBean> mAccountInformationBean = new ArrayList<AccountInformationBean>();
	AccountInformationBean mAccountInformationBeanA = new AccountInformationBean();
	List<VideoStudyBean> mVideoStudyBeanList = new ArrayList<VideoStudyBean>();
	/**
	 * Holds only the most recent page returned by the server; the handler merges it into
	 * mVideoStudyBeanList.
	 */
	List<VideoStudyBean> mVideoStudyBeanListTemp = new ArrayList<VideoStudyBean>();

	Resources resource = null;
	/**
	 * Red text colour applied to the option in each popup that matches the current selection.
	 */
	ColorStateList csl = null;
	private String time = "", subname = "";
	/**
	 * Filter values sent with every history query; the empty subjectCode and timeCount "1"
	 * correspond to the first option of each popup.
	 */
	private String subjectCode = "", timeCount = "1";
	/**
	 * Both are overwritten from each parsed response and reset to 1 when a filter changes.
	 */
	private int currentPage = 1, totalPage = 1;
	// 0: 刷新/重新查询, 1: 加载更多
	private int what = -1;
	/**
	 * Set only by getSelectData so that the next request start shows a loading dialog; mListener
	 * clears it at once.
	 */
	private boolean isSelectLoad = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView, since Android throws if a window
		// feature is requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_recording);
		// Injection has to follow setContentView so the view ids resolve, and precede init, which
		// uses the injected fields.
		x.view().inject(this);
		init();
	}

	private void init() {
		setTintResource(R.drawable.bg_top);
		// On API 19 and later, sizes the placeholder views to the heights returned by
		// getStatusHeight and getNavigationHeight.
		if (Build.VERSION.SDK_INT >= 19) {
			navigation_view = findViewById(R.id.navigation_view);
			status_view = findViewById(R.id.status_view);
			int statusheight = getStatusHeight(this);
			int navigationheight = getNavigationHeight(this);
			status_view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, statusheight));
			navigation_view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, navigationheight));
		}
		mBack.setImageResource(R.drawable.ic_back);
		mSearch.setVisibility(View.INVISIBLE);
		mNews.setVisibility(View.INVISIBLE);
		mTitle.setText("视频记录");
		resource = (Resources) getBaseContext().getResources();
		csl = (ColorStateList) resource.getColorStateList(R.color.txt_red);
		mVideoStudyBeanList.clear();
		mAdapter = new VideoRecordingAdapter(getActivity(), mVideoStudyBeanList);
		mRecommende.setOnItemClickListener(this);
		mRecommende.setOnLoadListener(this);
		mRecommende.setRefreshEnable(false);
		mRecommende.setAdapter(mAdapter);
		// Mode 0 makes the handler replace the list with the first page; isSelectLoad is still
		// false, so this first load shows no dialog.
		what = 0;
		queryVideoHistoryList("1");
	}

	/**
	 * Acts as a toggle: a second tap on the anchor closes the open popup instead of building
	 * another.
	 */
	private void getTimePopupWindowInstance(View v) {
		if (mTimePopupWindow != null) {
			mTimePopupWindow.dismiss();
			mTimePopupWindow = null;
		} else {
			initTimePopuptWindow(v);
		}
	}

	private void initTimePopuptWindow(View v) {
		// 获取自定义布局文件的视图
		View popupWindow = LayoutInflater.from(this).inflate(R.layout.video_time_item, null);
		TextView mTime1 = (TextView) popupWindow.findViewById(R.id.tv_time1);
		Drawable drawable = getResources().getDrawable(R.drawable.select_pressed);
		// Shifts the check mark 50 px left while keeping its width, e.g. a 40 px drawable spans
		// -50 to -10. Only the first option gets it, whatever is selected.
		drawable.setBounds(-50, 0, drawable.getMinimumWidth() - 50, drawable.getMinimumHeight());
		mTime1.setCompoundDrawables(null, null, drawable, null);
		TextView mTime2 = (TextView) popupWindow.findViewById(R.id.tv_time2);
		TextView mTime3 = (TextView) popupWindow.findViewById(R.id.tv_time3);
		TextView mTime4 = (TextView) popupWindow.findViewById(R.id.tv_time4);
		TextView mTime5 = (TextView) popupWindow.findViewById(R.id.tv_time5);
		TextView mTime6 = (TextView) popupWindow.findViewById(R.id.tv_time6);
		mTime1.setOnClickListener(this);
		mTime2.setOnClickListener(this);
		mTime3.setOnClickListener(this);
		mTime4.setOnClickListener(this);
		mTime5.setOnClickListener(this);
		mTime6.setOnClickListener(this);

		// String.replace with an empty target inserts a space before each character and one at the
		// end, so "ab" becomes " a b "; every compared string gets the same treatment, so a test
		// matches when the texts are equal ignoring case. Only the first matching option is
		// highlighted.
		String time = mTimeValue.getText().toString().replace("", " ");
		if (time.equalsIgnoreCase(mTime1.getText().toString().replace("", " "))) {
			mTime1.setBackgroundResource(R.drawable.drawable_f2f2);
			if (csl != null) {
				mTime1.setTextColor(csl);
			}
		} else if (time.equalsIgnoreCase(mTime2.getText().toString().replace("", " "))) {
			mTime2.setBackgroundResource(R.drawable.drawable_f2f2);
			if (csl != null) {
				mTime2.setTextColor(csl);
			}
		} else if (time.equalsIgnoreCase(mTime3.getText().toString().replace("", " "))) {
			mTime3.setBackgroundResource(R.drawable.drawable_f2f2);
			if (csl != null) {
				mTime3.setTextColor(csl);
			}
		} else if (time.equalsIgnoreCase(mTime4.getText().toString().replace("", " "))) {
			mTime4.setBackgroundResource(R.drawable.drawable_f2f2);
			if (csl != null) {
				mTime4.setTextColor(csl);
			}
		} else if (time.equalsIgnoreCase(mTime5.getText().toString().replace("", " "))) {
			mTime5.setBackgroundResource(R.drawable.drawable_f2f2);
			if (csl != null) {
				mTime5.setTextColor(csl);
			}
		} else if (time.equalsIgnoreCase(mTime6.getText().toString().replace("", " "))) {
			mTime6.setBackgroundResource(R.drawable.drawable_f2f2);
			if (csl != null) {
				mTime6.setTextColor(csl);
			}
		}

		// Width is two thirds of the anchor and the x offset adds one sixth, which centres it: a
		// 600 px anchor gives a 400 px popup at offset 100, leaving 100 px on each side. The y
		// offset of minus the anchor height minus 2 lifts the popup so its top sits 2 px above the
		// anchor's top.
		mTimePopupWindow = new PopupWindow(popupWindow, v.getWidth() * 2 / 3, LayoutParams.WRAP_CONTENT);
		// 设置背景
		mTimePopupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 设置点击窗口外边窗口消失
		mTimePopupWindow.setOutsideTouchable(true);
		// 设置消失时执行方法
		mTimePopupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				// Clears the field on any dismissal, including a tap outside, so the toggle builds
				// a fresh popup next time.
				mTimePopupWindow = null;
			}
		});
		// 显示PopupWindow，其中：
		// 第一个参数是PopupWindow的锚点，第二和第三个参数分别是PopupWindow相对锚点的x、y偏移
		mTimePopupWindow.showAsDropDown(v, (v.getWidth()) / 6, -(v.getHeight()) - 2);
	}

	/**
	 * Same toggle as the time popup, for the subject list.
	 */
	private void getSubjectPopupWindowInstance(View v) {
		if (mSubjectPopupWindow != null) {
			mSubjectPopupWindow.dismiss();
			mSubjectPopupWindow = null;
		} else {
			initSubjectPopuptWindow(v);
		}
	}

	private void initSubjectPopuptWindow(View v) {
		// 获取自定义布局文件的视图
		View popupWindow = LayoutInflater.from(this).inflate(R.layout.video_subject_item, null);
		LinearLayout mContent = (LinearLayout) popupWindow.findViewById(R.id.lly_content);
		// Same transform as in the time popup, used to compare the shown subject name with each
		// entry's name.
		String time = mSubjectName.getText().toString().replace("", " ");

		for (int i = 0; i < mAccountInformationBean.size(); i++) {
			View view = LayoutInflater.from(this).inflate(R.layout.video_content_item, null);
			TextView mTitle = (TextView) view.findViewById(R.id.tv_content);
			mTitle.setText(mAccountInformationBean.get(i).getSubjectName());
			// Row 0 is the all-subjects entry and gets the check mark; every other row gets the
			// transparent drawable, with bounds set the same way.
			if (i == 0) {
				Drawable drawable = getResources().getDrawable(R.drawable.select_pressed);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				mTitle.setCompoundDrawables(null, null, drawable, null);
			} else {
				Drawable drawable = getResources().getDrawable(R.drawable.select_pressed_transparent);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				mTitle.setCompoundDrawables(null, null, drawable, null);
			}
			if (time.equalsIgnoreCase(mAccountInformationBean.get(i).getSubjectName().replace("", " "))) {
				mTitle.setBackgroundResource(R.drawable.drawable_f2f2);
				if (csl != null) {
					mTitle.setTextColor(csl);
				}
			}
			final int position = i;
			mTitle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Picking a row resets subjectCode from that subject's id. For the first entry
					// that is the empty string, the same as the initial value.
					subname = mAccountInformationBean.get(position).getSubjectName();
					LogUtils.d("HXX", "subname = " + subname);
					mSubjectName.setText(mAccountInformationBean.get(position).getSubjectName());
					mSubjectPopupWindow.dismiss();
					mSubjectPopupWindow = null;
					// Clearing the shown rows here empties the list at once, before the new
					// query's reply arrives.
					mVideoStudyBeanList.clear();
					mAdapter.notifyDataSetChanged();
					subjectCode = mAccountInformationBean.get(position).getSubjectId();
					getSelectData();
				}
			});
			mContent.addView(view);
		}

		mSubjectPopupWindow = new PopupWindow(popupWindow, v.getWidth() * 2 / 3, LayoutParams.WRAP_CONTENT);
		// 设置背景
		mSubjectPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 设置点击窗口外边窗口消失
		mSubjectPopupWindow.setOutsideTouchable(true);
		// 设置消失时执行方法
		mSubjectPopupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				mSubjectPopupWindow = null;
			}
		});
		// 显示PopupWindow，其中：
		// 第一个参数是PopupWindow的锚点，第二和第三个参数分别是PopupWindow相对锚点的x、y偏移
		mSubjectPopupWindow.showAsDropDown(v, (v.getWidth()) / 6, -(v.getHeight()) - 2);
	}

	@Event(value = { R.id.layout_areatype })
	private void timeOnClick(View v) {
		// Anchors the popup on the time layout field mTime rather than on the clicked view v.
		getTimePopupWindowInstance(mTime);
	}

	@Event(value = { R.id.layout_category })
	private void subjectOnClick(View v) {
		// With at most one entry the subjects have not been loaded, so it fetches them; the
		// response listener then opens the popup itself.
		if (mAccountInformationBean != null && mAccountInformationBean.size() > 1) {
			getSubjectPopupWindowInstance(mSubject);
		} else {
			initAccountInformation();
		}
	}

	@Event(value = { R.id.btn_common })
	private void backClick(View v) {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Reads the item through the list's own adapter, so the position is resolved the way the
		// list counts rows. Rows without a video URL do nothing.
		VideoStudyBean bean = (VideoStudyBean) parent.getAdapter().getItem(position);
		if (bean != null && bean.getQ_video_url() != null) {
			UIHelper.playVideo(VideoRecordingActivity.this, bean.getQ_video_url());

		}
	}

	@Override
	public void onClick(View v) {
		// Each time option sets its code (options 1 to 5 send "1" to "5", option 6 sends "0"),
		// copies its label to the bar, closes the popup and queries again from page 1.
		switch (v.getId()) {
		case R.id.tv_time1:
			timeCount = "1";
			if (v instanceof TextView) {
				mTimeValue.setText(((TextView) v).getText().toString());
			}
			if (mTimePopupWindow != null) {
				mTimePopupWindow.dismiss();
				mTimePopupWindow = null;
			}
			getSelectData();
			break;
		case R.id.tv_time2:
			timeCount = "2";
			if (v instanceof TextView) {
				mTimeValue.setText(((TextView) v).getText().toString());
			}
			if (mTimePopupWindow != null) {
				mTimePopupWindow.dismiss();
				mTimePopupWindow = null;
			}
			getSelectData();
			break;
		case R.id.tv_time3:
			timeCount = "3";
			if (v instanceof TextView) {
				mTimeValue.setText(((TextView) v).getText().toString());
			}
			if (mTimePopupWindow != null) {
				mTimePopupWindow.dismiss();
				mTimePopupWindow = null;
			}
			getSelectData();
			break;
		case R.id.tv_time4:
			timeCount = "4";
			if (v instanceof TextView) {
				mTimeValue.setText(((TextView) v).getText().toString());
			}
			if (mTimePopupWindow != null) {
				mTimePopupWindow.dismiss();
				mTimePopupWindow = null;
			}
			getSelectData();
			break;
		case R.id.tv_time5:
			timeCount = "5";
			if (v instanceof TextView) {
				mTimeValue.setText(((TextView) v).getText().toString());
			}
			if (mTimePopupWindow != null) {
				mTimePopupWindow.dismiss();
				mTimePopupWindow = null;
			}
			getSelectData();
			break;
		case R.id.tv_time6:
			timeCount = "0";
			if (v instanceof TextView) {
				mTimeValue.setText(((TextView) v).getText().toString());
			}
			if (mTimePopupWindow != null) {
				mTimePopupWindow.dismiss();
				mTimePopupWindow = null;
			}
			getSelectData();
			break;

		}
	}

	/**
	 * Resets paging and switches to mode 0 so the reply replaces the list, and flags a loading
	 * dialog; every filter change takes this path.
	 */
	private void getSelectData() {
		currentPage = 1;
		totalPage = 1;
		what = 0;
		isSelectLoad = true;
		queryVideoHistoryList("1");
	}

	/**
	 * Builds a new adapter over the same list and attaches it to the list view.
	 */
	private void updataAdapter() {
		mAdapter = new VideoRecordingAdapter(getActivity(), mVideoStudyBeanList);
		mRecommende.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Returns today's date as yyyy-MM-dd moved back n days when falg is 1, n weeks when 2, n
	 * months when 3, and unchanged for any other falg; for example falg 2 with n 1 gives the date
	 * seven days ago. Calendar.add carries across month and year boundaries.
	 */
	public static String getFirstDate(int falg, int n) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar cl = Calendar.getInstance();
		if (1 == falg) {
			cl.add(Calendar.DAY_OF_YEAR, -n);
		} else if (2 == falg) {
			cl.add(Calendar.WEEK_OF_YEAR, -n);
		} else if (3 == falg) {
			cl.add(Calendar.MONTH, -n);
		}
		Date dateFrom = cl.getTime();
		return sdf.format(dateFrom);
	}

	/***
	 * 构建学科查询请求
	 * 
	 * @return
	 */
	private HttpEntity buildHttpEntity() {

		// Passes an empty field list to dealParams along with the method name "temporary.subject".
		List<ZBasicNameValuePair> params = new ArrayList<ZBasicNameValuePair>();
		// 用参数新建请求集合对象并添加签名
		List<NameValuePair> newparams = UrlUtil.dealParams(params, "temporary.subject", this);
		UrlEncodedFormEntity entity = null;
		try {
			// On an encoding failure the entity stays null and is still returned.
			entity = new UrlEncodedFormEntity(newparams, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		LogUtils.d("------根据年级查学科----", newparams.toString());
		return entity;
	}

	/**
	 * Builds a new manager for each request, each with mSubjectsManagerListener registered.
	 */
	private void initAccountInformation() {
		SubjectListManager mListManager = new SubjectListManager(this, UrlUtil.ROOT_URL);
		mListManager.setManagerListener(mSubjectsManagerListener);
		mListManager.startManager(buildHttpEntity());
	}

	/**
	 * 学科监听
	 */
	private OnWebLoadListener<ResultBean> mSubjectsManagerListener = new OnWebLoadListener<ResultBean>() {

		@Override
		public void OnStart() {
			showDialog(VideoRecordingActivity.this);
		}

		@Override
		public void OnCancel() {
			dismissLoaddialog();
		}

		@Override
		public void OnError(String error) {
			dismissLoaddialog();
		}

		@SuppressWarnings("unchecked")
		@Override
		public void OnPaserComplete(ResultBean mResultBean) {
			dismissLoaddialog();
			// An empty result code counts as success, as in the history listener.
			if (mResultBean != null && StringUtil.isNullOrEmpty(mResultBean.getCode())) {
				List<AccountInformationBean> mList = (List<AccountInformationBean>) mResultBean.getResult();
				if (mList != null && mList.size() > 0) {
					mAccountInformationBean.clear();
					// Puts an all-subjects entry with an empty id and sort number first; picking
					// it sends an empty subjectCode. If the server returns no subjects, the stored
					// list is left as it was and no popup opens.
					AccountInformationBean mAccountInformationBeanTemp = new AccountInformationBean();
					mAccountInformationBeanTemp.setSortNum("");
					mAccountInformationBeanTemp.setSubjectId("");
					mAccountInformationBeanTemp.setSubjectName("全部学科");
					mAccountInformationBean.add(mAccountInformationBeanTemp);
					mAccountInformationBean.addAll(mList);
					if (mAccountInformationBean != null && mAccountInformationBean.size() > 0) {
						HxxLocalDatabase.getInstence(getActivity()).initAccountInformationData(getActivity(),
								mAccountInformationBean);
						// Opens the popup once the data is stored, so the tap that started the
						// load ends with the list shown.
						getSubjectPopupWindowInstance(mSubject);
					}
				}
			}
		}
	};

	/***
	 * 构建观看视频历史记录请求
	 * 
	 * @param currentPage
	 *            请求的页码
	 * @return
	 */
	private HttpEntity buildQueryVideoHistoryHttpEntity(String currentPage) {
		List<ZBasicNameValuePair> params = new ArrayList<ZBasicNameValuePair>();
		// sessionId is read from the current user bean, which has to be set before any history
		// query.
		params.add(ZBasicNameValuePair.createBasicNameValuePair("sessionId",
				AamUserBeanUtils.getInstance().getAamUserBean().getSessionId()));
		params.add(ZBasicNameValuePair.createBasicNameValuePair("timeCount", timeCount));
		params.add(ZBasicNameValuePair.createBasicNameValuePair("subjectCode", subjectCode));
		List<NameValuePair> newparams = UrlUtil.dealParams(params, "hxtVideo.query", this);
		// pageSize and page are appended after dealParams, so they are not among the fields passed
		// to it; every request asks for 10 rows.
		newparams.add(ZBasicNameValuePair.createBasicNameValuePair("pageSize", "" + 10));
		newparams.add(ZBasicNameValuePair.createBasicNameValuePair("page", currentPage));
		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(newparams, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Logs only the fields passed to dealParams, not the page fields.
		LogUtils.d("------观看视频历史记录接口----", params.toString());
		return entity;
	}

	/**
	 * The parameter shadows the currentPage field, so the page sent is exactly the string passed
	 * in.
	 */
	private void queryVideoHistoryList(String currentPage) {
		QueryVideoHistoryListManager mManager = new QueryVideoHistoryListManager(this, UrlUtil.ROOT_URL);
		mManager.setManagerListener(mListener);
		mManager.startManager(buildQueryVideoHistoryHttpEntity(currentPage));
	}

	private OnWebLoadListener<ResultBean> mListener = new OnWebLoadListener<ResultBean>() {

		@Override
		public void OnStart() {
			// Shows the dialog only for the first request after a filter change; load-more
			// requests and the initial load run without it.
			if (isSelectLoad) {
				isSelectLoad = false;
				showDialog(VideoRecordingActivity.this);
			}
		}

		@Override
		public void OnCancel() {
			dismissLoaddialog();
		}

		@Override
		public void OnError(String error) {
			dismissLoaddialog();
			// A failed load-more undoes the increment from onLoad, so the next onLoad asks for the
			// same page again, and ends the list's loading state. A failed mode-0 request only
			// dismisses the dialog.
			if (what == 1) {
				currentPage--;
				mRecommende.onLoadComplete();
			}
		}

		@Override
		public void OnPaserComplete(ResultBean mResultBean) {
			dismissLoaddialog();
			// Every branch below posts a message carrying the current mode, so the handler always
			// runs and ends the list's refresh or load state.
			if (mResultBean != null && TextUtils.isEmpty(mResultBean.getCode())) {
				VideoStudyListBean mList = (VideoStudyListBean) mResultBean.getResult();
				if (mList != null) {
					// The temp list holds just the latest page. It is cleared here and on the
					// failure paths below, so the handler never shows the previous page's items
					// again.
					mVideoStudyBeanListTemp.clear();
					// Server values replace the local counters, so onLoad compares what the server
					// reported: after page 2 of 3 it asks for page 3, after page 3 of 3 it stops.
					currentPage = mList.getCurrentPage();
					totalPage = mList.getTotalPage();
					if (mList.getmVideoStudyList() != null) {
						mVideoStudyBeanListTemp.addAll(mList.getmVideoStudyList());
						Message msg = handler.obtainMessage();
						msg.what = what;
						handler.sendMessage(msg);
					} else {
						mVideoStudyBeanListTemp.addAll(new ArrayList<VideoStudyBean>());
						Message msg = handler.obtainMessage();
						msg.what = what;
						handler.sendMessage(msg);
					}
				} else {
					// Clearing the temp list keeps the previous page from being shown again; the
					// message ends the loading state.
					mVideoStudyBeanListTemp.clear();
					Message msg = handler.obtainMessage();
					msg.what = what;
					handler.sendMessage(msg);
				}

			} else {
				// A non-empty code or a null result is treated like an empty page.
				mVideoStudyBeanListTemp.clear();
				Message msg = handler.obtainMessage();
				msg.what = what;
				handler.sendMessage(msg);
			}
		}
	};

	/**
	 * Created during activity construction with no explicit looper, so handleMessage runs on the
	 * main thread, where the list and adapter may be changed.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Mode 0 swaps the whole content for the new page, editing the list object in place.
			case 0:
				mRecommende.onRefreshComplete();
				mVideoStudyBeanList.clear();

				mVideoStudyBeanList.addAll(mVideoStudyBeanListTemp);
				break;

			// Mode 1 appends the page after the rows already shown.
			case 1:
				mRecommende.onLoadComplete();
				mVideoStudyBeanList.addAll(mVideoStudyBeanListTemp);
				break;

			default:
				break;
			}
			mAdapter.notifyDataSetChanged();
			// Passes the size of the page just received, not the total shown, to the list view; it
			// is 0 for an empty or failed page.
			mRecommende.setResultSize(mVideoStudyBeanListTemp.size());
		};
	};

	@Override
	public void onLoad() {
		// Asks for the next page only while the last reply reported more pages; the mode stays 1
		// until a filter change resets it. Otherwise it reports a result size of 0 to the list
		// view.
		if (currentPage < totalPage) {
			what = 1;
			currentPage++;
			queryVideoHistoryList(currentPage + "");
		} else {
			mRecommende.setResultSize(0);
		}
	}
}
