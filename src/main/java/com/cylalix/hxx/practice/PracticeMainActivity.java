/*
 * Shows the practice home screen: a panel with the user's exercise statistics, or a login prompt
 * when no one is logged in, plus entries into synchronous and intelligent practice. Statistics
 * load through TotalNoteBeanManager with an "exercise.total" request, and mListener fills the four
 * count views from the parsed TotalNoteBean or resets them to zeros. The static isFresh flag is
 * set before LoginActivity is launched, so onResume reloads the panel when the user returns.
 * Intelligent practice fetches the subjects for the user's grade with a "temporary.subject"
 * request, caches them in mSubjectList keyed by current_gradeId, and builds SubjectAlertDialog
 * from that list.
 */
package com.cylalix.hxx.practice;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cylalix.hxx.BaseActivity;
import com.cylalix.hxx.HStudyApplication;
import com.cylalix.hxx.R;
import com.cylalix.hxx.accout.LoginActivity;
import com.cylalix.hxx.accout.bean.AamUserBeanUtils;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.http.utils.UrlUtil;
import com.cylalix.hxx.http.utils.ZBasicNameValuePair;
import com.cylalix.hxx.more.bean.AccountInformationBean;
import com.cylalix.hxx.practice.bean.TotalNoteBean;
import com.cylalix.hxx.practice.manager.SubjectListManager;
import com.cylalix.hxx.practice.manager.TotalNoteBeanManager;
import com.cylalix.hxx.utils.LogUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PracticeMainActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Public and static, so code outside this instance can set it; onResume reads and clears it,
	 * so each time it is set the panel reloads once.
	 */
	public static boolean isFresh = false;

	@ViewInject(R.id.btn_common)
	private ImageButton mBack;

	@ViewInject(R.id.tv_title_name)
	private TextView mTitle;

	@ViewInject(R.id.back_btn)
	private ImageButton mNews;

	@ViewInject(R.id.ibtn_search)
	private ImageButton mSearch;

	@ViewInject(R.id.login_layout)
	private LinearLayout login_layout;

	@ViewInject(R.id.login_btn)
	private ImageButton login_btn;

	@ViewInject(R.id.today_count)
	private TextView today_count;

	@ViewInject(R.id.total_count)
	private TextView total_count;

	@ViewInject(R.id.right_rate)
	private TextView right_rate;

	@ViewInject(R.id.defeat_count)
	private TextView defeat_count;

	@ViewInject(R.id.synchronous_practice)
	private LinearLayout synchronous_practice;

	@ViewInject(R.id.practice_detail_layout)
	private LinearLayout practice_detail_layout;
	@ViewInject(R.id.intelligence_practice)
	private LinearLayout intelligence_practice;

	private View status_view, navigation_view;

	/**
	 * Subject list cached for current_gradeId; it is only ever assigned a non-empty list, so null
	 * means it must be fetched.
	 */
	private List<AccountInformationBean> mSubjectList;

	/**
	 * Grade id the cache belongs to; the empty string means nothing has been fetched yet, which
	 * forces a fetch on the first tap.
	 */
	private String current_gradeId = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, since window features cannot be requested once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.practice_main);

		// Runs after the layout is set so the annotated fields resolve to views in practice_main,
		// and before init, which uses them.
		x.view().inject(this);

		init();

		// First load; after this, loads come only from onResume when isFresh is set, or from
		// direct calls to this public method.
		refreshTotalNote();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Avoids reloading on every resume; it reloads only when isFresh was set, as onClick does
		// before it opens LoginActivity.
		if (isFresh) {
			isFresh = false;

			refreshTotalNote();
		}
	}

	/**
	 * Picks a panel by login state; when logged out no request is sent and only today's count is
	 * reset, so the other counts keep what they last showed.
	 */
	public void refreshTotalNote() {
		if (HStudyApplication.isLogin) {
			login_layout.setVisibility(View.GONE);
			practice_detail_layout.setVisibility(View.VISIBLE);

			getTotalNote();

		} else {
			today_count.setText("0");
			login_layout.setVisibility(View.VISIBLE);
			practice_detail_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化资源
	 */
	private void init() {

		setTintResource(R.drawable.bg_top);

		// The spacer views are sized to the status and navigation bar heights only on KitKat and
		// later; on older versions they keep their layout heights.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			navigation_view = (View) findViewById(R.id.navigation_view);
			status_view = (View) findViewById(R.id.status_view);

			// 获取到顶部内容状态的高度后 给该控件设置相应的高度
			int statusheight = getStatusHeight(this);
			int navigationheight = getNavigationHeight(this);
			status_view.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, statusheight));
			navigation_view.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, navigationheight));

		}

		mBack.setImageResource(R.drawable.ic_back);
		mSearch.setVisibility(View.INVISIBLE);
		mNews.setVisibility(View.INVISIBLE);
		mTitle.setText("练习");

		mBack.setOnClickListener(this);

		login_btn.setOnClickListener(this);
		login_layout.setOnClickListener(this);

		practice_detail_layout.setOnClickListener(this);

		synchronous_practice.setOnClickListener(this);
		intelligence_practice.setOnClickListener(this);

	}

	/**
	 * 获取总体做题信息
	 */
	private void getTotalNote() {
		TotalNoteBeanManager manager = new TotalNoteBeanManager(getActivity(),
				UrlUtil.ROOT_URL);
		manager.setManagerListener(mListener);

		// The manager reports back to mListener: OnStart shows the loading dialog, and cancel,
		// error and completion each dismiss it.
		manager.startManager(buildHttpEntity());
	}

	/**
	 * 构建查询用户做题统计信息的httpEntity
	 */
	private HttpEntity buildHttpEntity() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The current user's session id goes with the request; the list then passes through
		// UrlUtil.dealParams with the method name "exercise.total".
		params.add(ZBasicNameValuePair.createBasicNameValuePair("sessionId",
				AamUserBeanUtils.getInstance().getAamUserBean().getSessionId()));

		List<NameValuePair> newparams = UrlUtil.dealParams(params,
				"exercise.total", getActivity());

		// If the UTF-8 encoding fails, the exception is only printed and null is returned and
		// passed to startManager.
		HttpEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(newparams, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		LogUtils.d("------查询用户做题统计信息----", "exercise.total");
		return entity;
	}

	private AbstractWebLoadManager.OnWebLoadListener<ResultBean> mListener = new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {

		@Override
		public void OnStart() {
			showDialog(PracticeMainActivity.this);
		}

		@Override
		public void OnCancel() {
			dismissLoaddialog();
		}

		@Override
		public void OnError(String error) {
			dismissLoaddialog();

			// On error the panel falls back to zeros instead of keeping the numbers from an
			// earlier load.
			setTotalNote(null);

			Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void OnPaserComplete(ResultBean t) {
			dismissLoaddialog();

			// An empty code counts as success; a null result or any non-empty code shows zeros and
			// the "暂无数据" toast.
			if (t != null && TextUtils.isEmpty(t.getCode())) {
				TotalNoteBean total = (TotalNoteBean) t.getResult();

				setTotalNote(total);

			} else {
				setTotalNote(null);

				Toast.makeText(getActivity(), "暂无数据", Toast.LENGTH_SHORT).show();
			}
		}
	};

	private void setTotalNote(TotalNoteBean t) {
		if (t != null) {
			today_count.setText(t.getDayNumber());
			total_count.setText(t.getTotalNumber());
			right_rate.setText(t.getRightrate());
			defeat_count.setText(t.getDefeatNumber());

		} else {
			// Defaults: today's and total counts show "0", while the rate and defeat values show
			// "0%".
			today_count.setText("0");
			total_count.setText("0");
			right_rate.setText("0%");
			defeat_count.setText("0%");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_common:
			finish();
			break;

		case R.id.login_btn:
			// Set before the login screen opens, so onResume reloads the statistics when the user
			// comes back.
			isFresh = true;

			Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
			getActivity().startActivity(loginIntent);
			break;

		case R.id.synchronous_practice:
			Intent intent = new Intent(getActivity(),
					SynchronousGradeActivity.class);
			getActivity().startActivity(intent);
			break;
		case R.id.intelligence_practice:
			if (HStudyApplication.isLogin) {

				String user_gradeId = AamUserBeanUtils.getInstance()
						.getAamUserBean().getGradeid();
				// Drops the cache when nothing has been fetched yet or the user's grade differs
				// from the cached one; for example, a cache for grade "3" and a user now in grade
				// "4" forces a new fetch.
				if ("".equals(current_gradeId)
						|| !user_gradeId.equals(current_gradeId)) {
					mSubjectList = null;
				}

				// With a non-empty cache the dialog is built right away, with no network call.
				if (mSubjectList != null && mSubjectList.size() > 0) {

					new SubjectAlertDialog(getActivity(), mSubjectList);

				} else {
					// The grade is recorded before the request, so the list that
					// mSubjectsManagerListener stores is tied to this grade.
					current_gradeId = AamUserBeanUtils.getInstance()
							.getAamUserBean().getGradeid();
					getSubjectsList(current_gradeId);
				}

			} else {
				// Logged-out users are sent to login, and isFresh makes the statistics reload when
				// they return.
				isFresh = true;

				Intent loginIntent1 = new Intent(getActivity(),
						LoginActivity.class);
				getActivity().startActivity(loginIntent1);

			}
			break;

		default:
			break;
		}
	}

	/**
	 * 根据年级id获取学科列表
	 */
	private void getSubjectsList(String gradeId) {

		SubjectListManager subjectsManager = new SubjectListManager(
				getActivity(), UrlUtil.ROOT_URL);
		subjectsManager.setManagerListener(mSubjectsManagerListener);

		subjectsManager.startManager(buildHttpEntity(gradeId));
	}

	/**
	 * 构建根据年级查询学科的httpEntity
	 */
	private HttpEntity buildHttpEntity(String gradeId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(ZBasicNameValuePair.createBasicNameValuePair("sessionId",
				AamUserBeanUtils.getInstance().getAamUserBean().getSessionId()));

		// The grade id is sent under the key "gardeId", and the request goes out with the method
		// name "temporary.subject".
		params.add(ZBasicNameValuePair.createBasicNameValuePair("gardeId",
				gradeId));

		List<NameValuePair> newparams = UrlUtil.dealParams(params,
				"temporary.subject", getActivity());

		HttpEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(newparams, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		LogUtils.d("------根据年级查学科----", "gardeId=" + gradeId);
		return entity;
	}

	private AbstractWebLoadManager.OnWebLoadListener<ResultBean> mSubjectsManagerListener = new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {

		@Override
		public void OnStart() {
			showDialog(PracticeMainActivity.this);
		}

		@Override
		public void OnCancel() {
			dismissLoaddialog();
		}

		@Override
		public void OnError(String error) {
			dismissLoaddialog();
			Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
		}

		@Override
		public void OnPaserComplete(ResultBean mResultBean) {

			dismissLoaddialog();

			// Only a successful, non-empty list is cached and shown; otherwise the dialog closes
			// with no message and mSubjectList stays null, so the next tap requests the list
			// again.
			if (mResultBean != null && TextUtils.isEmpty(mResultBean.getCode())) {
				List<AccountInformationBean> t = (List<AccountInformationBean>) mResultBean
						.getResult();
				if (t != null && t.size() > 0) {
					mSubjectList = t;

					new SubjectAlertDialog(getActivity(), mSubjectList);

				}
			}
		}
	};

}
