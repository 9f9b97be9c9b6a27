/*
 * Shows one school's recommended exam paper packages and lets the user subscribe to or unsubscribe
 * from that school. onCreate reads the school id from the launching intent and, if it is
 * non-empty, posts a "hks.popularPaperPackages" request. That request's listener fills the title,
 * the counts and the paper list, and uses the returned state to pick which of the two subscribe
 * buttons shows. The subscribe buttons first write the shared state field and then post
 * "hks.SubscribePaperPackage"; when the server answers code "0", that listener reads the field to
 * swap the buttons and sends a broadcast. List rows open package details, and the profile area
 * opens the school profile once the detail response has filled schoolComment.
 */
package com.cylalix.hxx.more;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cylalix.hxx.BaseActivity;
import com.cylalix.hxx.R;
import com.cylalix.hxx.accout.bean.AamUserBeanUtils;
import com.cylalix.hxx.exam.manage.SubscribePaperPackageManager;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.http.utils.UrlUtil;
import com.cylalix.hxx.http.utils.ZBasicNameValuePair;
import com.cylalix.hxx.more.adapter.RecommendedSchoolsDetailsAdapter;
import com.cylalix.hxx.more.bean.RecommendedSchoolsDetailsBean;
import com.cylalix.hxx.more.bean.RecommendedSchoolsDetailsListBean;
import com.cylalix.hxx.more.manager.RecommendedSchoolsDetailsWebManager;
import com.cylalix.hxx.utils.CircleImageView;
import com.cylalix.hxx.utils.LoadingDialog;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.StringUtil;
import com.cylalix.hxx.view.ScrollListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.protocol.HTTP;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/***
 * 推荐名卷详细页
 */
public class RecommendedSchoolsDetailsActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	@ViewInject(R.id.btn_common)
	private ImageButton mBack;

	@ViewInject(R.id.back_btn)
	private ImageButton mNews;

	@ViewInject(R.id.ibtn_search)
	private ImageButton mSearch;

	@ViewInject(R.id.tv_title_name)
	private TextView mTitle;

	@ViewInject(R.id.wv_pictrue_recommende)
	private CircleImageView schoolLogo;

	@ViewInject(R.id.tv_school)
	private TextView mSchool;

	@ViewInject(R.id.tv_info)
	private TextView mInfo;

	@ViewInject(R.id.contact_list)
	private ScrollListView mRecommende;

	@ViewInject(R.id.lly_profile)
	private LinearLayout mProfile;

	@ViewInject(R.id.cancel_booling_btn)
	private ImageView cancel_booling_btn;

	@ViewInject(R.id.booling_btn)
	private ImageView booling_btn;

	private String source = "试卷：<font color='#6cd89c'>***</font>套，在线考试：<font color='#ff6e40'>aaa</font>人";

	private RecommendedSchoolsDetailsAdapter mAdapter;

	/**
	 * Replaced by the list from the detail response. The adapter is built from this same list, so
	 * onItemClick can index it by row position.
	 */
	public List<RecommendedSchoolsDetailsListBean> examPaperList = new ArrayList<RecommendedSchoolsDetailsListBean>();
	
	private String schoolId="";
	
	private String schoolName="";
	
	private String schoolComment="";

	private String logo="";
	
	/**
	 * "0" means not subscribed and "1" means subscribed. The detail response sets it, and the
	 * booking clicks overwrite it before their request goes out, so the subscribe listener reads
	 * the value that was requested.
	 */
	private String state="";
	
	private String packageId="";
	
	private LoadingDialog dialog;
	
	/**
	 * Assigned only on API 19 and above, where init sizes these spacer views to the status bar and
	 * navigation bar heights.
	 */
	private View status_view;
	private View navigation_view;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The feature must be requested before setContentView adds content to the window.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommended_schools_details);
		// Injection runs after the layout is set so the annotated fields resolve to its views;
		// init depends on them being non-null.
		x.view().inject(this);
		// The value is null if the extra is absent; init's TextUtils.isEmpty check treats null and
		// "" alike and sends no request.
		schoolId= getIntent().getStringExtra("SchoolId");
		init();
	}

	private void init() {

		setTintResource(R.drawable.bg_top);
		// Below API 19 the spacer views keep the sizes given in the layout.
		if (Build.VERSION.SDK_INT >= 19) {
			navigation_view = findViewById(R.id.navigation_view);
			status_view = findViewById(R.id.status_view);
			int statusheight = getStatusHeight(this);
			int navigationheight = getNavigationHeight(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					statusheight);
			status_view.setLayoutParams(params);

			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					navigationheight);
			navigation_view.setLayoutParams(params1);
		}

		mBack.setImageResource(R.drawable.ic_back);

		mSearch.setVisibility(View.INVISIBLE);

		mNews.setVisibility(View.INVISIBLE);

		if (!TextUtils.isEmpty(schoolId)) {
			getReSc(schoolId);
		}

	}
	
	private AbstractWebLoadManager.OnWebLoadListener<ResultBean> onReScistenerad = new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {

		@Override
		public void OnStart() {
			showDialog(RecommendedSchoolsDetailsActivity.this);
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
		public void OnPaserComplete(ResultBean mResultBean) {

			dismissLoaddialog();
			// The code continues only when the result carries no code. A null result or any
			// non-empty code leaves the page as the layout shows it.
			if (mResultBean == null || !TextUtils.isEmpty(mResultBean.getCode())) {
				return;
			}
			// The cast relies on the detail manager putting a RecommendedSchoolsDetailsBean into
			// the result.
			RecommendedSchoolsDetailsBean t = (RecommendedSchoolsDetailsBean) mResultBean.getResult();
			if (t != null) {
				schoolName=t.getSchoolName();
				mTitle.setText(schoolName);
				mSchool.setText(schoolName);
				// For 12 packages and 300 exams this shows "试卷:12套          考试人数:300".
				mInfo.setText("试卷:"+t.getPackages_count()+"套"+"          "+"考试人数:"+t.getExam_count());
				schoolComment=t.getSchoolComment();
				examPaperList = t.getExamPaperList();
				state = t.getState();
				// With a null or empty list, no adapter is set and no item click listener is
				// attached, so rows can never be clicked.
				if (examPaperList != null && examPaperList.size() > 0) {
					mAdapter = new RecommendedSchoolsDetailsAdapter(RecommendedSchoolsDetailsActivity.this,examPaperList);
					mRecommende.setOnItemClickListener(RecommendedSchoolsDetailsActivity.this);
					mRecommende.setAdapter(mAdapter);
				} 
				// Any state other than "0" or "1" leaves both buttons at their layout visibility.
				if(state.equals("0")){//未订阅
					booling_btn.setVisibility(View.VISIBLE);
					cancel_booling_btn.setVisibility(View.GONE);
				}else if(state.equals("1")){//已订阅
					booling_btn.setVisibility(View.GONE);
					cancel_booling_btn.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	/**
	 * A new manager is created on each call. The listener is attached before startManager so
	 * OnStart can show the loading dialog.
	 */
	private void getReSc(String schoolId) {
		RecommendedSchoolsDetailsWebManager reVoManager = new RecommendedSchoolsDetailsWebManager(getActivity(),
				UrlUtil.ROOT_URL);
		reVoManager.setManagerListener(onReScistenerad);
		reVoManager.startManager(reScBuildHttpEntity(schoolId));
	}

	/**
	 * Builds the form body from the current user's sessionId and the school id, after
	 * UrlUtil.dealParams processes it with the method name. If the encoding throws, the stack
	 * trace is printed and null is returned.
	 */
	private HttpEntity reScBuildHttpEntity(String schoolId) {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(ZBasicNameValuePair.createBasicNameValuePair("sessionId",
				AamUserBeanUtils.getInstance().getAamUserBean().getSessionId()));
		params.add(ZBasicNameValuePair.createBasicNameValuePair("schoolId", schoolId));
		List<NameValuePair> newparams = UrlUtil.dealParams(params, "hks.popularPaperPackages", getActivity());
		HttpEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(newparams, HTTP.UTF_8);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		LogUtils.d("------名校套卷----", "schoolId=" + schoolId);

		return entity;
	}

	@Event(value = R.id.btn_common)
	private void backClick(View v) {
		finish();
	}
	
	@Event(value = R.id.lly_profile)
	private void profileOnClick(View v) {

		// Nothing opens until a detail response has set a non-empty comment.
		if(!StringUtil.isNullOrEmpty(schoolComment)){
			Intent schoolIntent = new Intent(this, SchoolProfileActivity.class);
			schoolIntent.putExtra("schoolComment", schoolComment);
			schoolIntent.putExtra("schoolName", schoolName);
			startActivity(schoolIntent);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The position maps directly into examPaperList, the same list that backs the adapter.
		Intent nameTicketIntent = new Intent(RecommendedSchoolsDetailsActivity.this, NameTicketDetailsActivity.class);
		nameTicketIntent.putExtra("package_id", examPaperList.get(position).getPackage_id());
		startActivity(nameTicketIntent);
	}
	
	@Event(value = R.id.booling_btn)
	private void bookingOnClick(View v) {
		// State is changed before the request is sent because onSubscribeListener decides the
		// button swap from this field.
		state="1";//订阅
		SubscribePaperPackage(state,schoolId);
		
		
	}
	
	@Event(value = R.id.cancel_booling_btn)
	private void cancelBookingOnClick(View v) {
		state="0";//取消订阅
		SubscribePaperPackage(state,schoolId);
		
	}
	
	/**
	 * type carries the requested state: "1" subscribes and "0" cancels, matching the values set by
	 * the two click handlers.
	 */
	private HttpEntity buildHttpEntity(String type,String schoolId) {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(ZBasicNameValuePair.createBasicNameValuePair("sessionId",
				AamUserBeanUtils.getInstance().getAamUserBean().getSessionId()));
		params.add(ZBasicNameValuePair.createBasicNameValuePair("type", type));
		params.add(ZBasicNameValuePair.createBasicNameValuePair("schoolId", schoolId));
		List<NameValuePair> newparams = UrlUtil.dealParams(params, "hks.SubscribePaperPackage", this);
		HttpEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(newparams, HTTP.UTF_8);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		LogUtils.d("------名卷订阅和取消订阅----", "type=" + type + ", schoolId=" + schoolId);

		return entity;
	}
	
	private AbstractWebLoadManager.OnWebLoadListener<ResultBean> onSubscribeListener = new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {

		@Override
		public void OnStart() {
			showDialog(getActivity());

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

			// Only code "0" counts as success. A null result, an empty code or any other code
			// shows the "操作失败" toast and leaves the buttons unchanged.
			if (t != null && !TextUtils.isEmpty(t.getCode())) {
				if (t.getCode().equals("0")) {
					
					if(state.equals("0")){//未订阅
						booling_btn.setVisibility(View.VISIBLE);
						cancel_booling_btn.setVisibility(View.GONE);
					}else if(state.equals("1")){//已订阅
						booling_btn.setVisibility(View.GONE);
						cancel_booling_btn.setVisibility(View.VISIBLE);
					}
					// The broadcast is sent only after a successful change and carries just the
					// action, with no extras.
					Intent subscribeIntent = new Intent("action.SubscribePaperPackage");
					sendBroadcast(subscribeIntent);
					
				} else {
					Toast.makeText(getActivity(), "操作失败", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(getActivity(), "操作失败", Toast.LENGTH_LONG).show();
			}
		}
	};
	
	/**
	 * Follows the same pattern as getReSc, with a new manager per click whose listener is set
	 * before the request starts.
	 */
	private void SubscribePaperPackage(String type,String schoolId) {
		SubscribePaperPackageManager manager = new SubscribePaperPackageManager(this, UrlUtil.ROOT_URL);
		manager.setManagerListener(onSubscribeListener);
		manager.startManager(buildHttpEntity(type,schoolId));
	}


}
