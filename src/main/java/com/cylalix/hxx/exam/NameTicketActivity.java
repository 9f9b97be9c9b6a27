/*
 * Shows a list of recommended school paper packages loaded from the server, and lets the user open
 * a package's details or a paper library screen. onCreate injects the views, binds the adapter to
 * the shared paperPackage list, requests the data, and registers a receiver that requests it again
 * whenever an "action.SubscribePaperPackage" broadcast arrives. Each request sends a form-encoded
 * body carrying the session id. The load listener refills paperPackage in place and notifies the
 * adapter, and item taps read the same list to pass the school and package ids on.
 */
package com.cylalix.hxx.exam;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cylalix.hxx.BaseActivity;
import com.cylalix.hxx.R;
import com.cylalix.hxx.accout.bean.AamUserBeanUtils;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.http.utils.UrlUtil;
import com.cylalix.hxx.http.utils.ZBasicNameValuePair;
import com.cylalix.hxx.more.RecommendedSchoolsDetailsActivity;
import com.cylalix.hxx.more.RecommendedVolumeActivity;
import com.cylalix.hxx.more.adapter.RecommendedSchoolsListAdapter;
import com.cylalix.hxx.more.bean.RecommendedSchoolsListBean;
import com.cylalix.hxx.more.manager.RecommendedSchoolsWebManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class NameTicketActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private View navigation_view;
	private View status_view;
	/**
	 * The adapter holds this same list instance, so it must be cleared and refilled in place
	 * rather than reassigned, or the list view would stop seeing updates.
	 */
	private List<RecommendedSchoolsListBean> paperPackage = new ArrayList<RecommendedSchoolsListBean>();
	private RecommendedSchoolsListAdapter mRecommendeAdapter = null;

	@ViewInject(R.id.back_btn)
	private ImageButton mNews;
	@ViewInject(R.id.tv_title_name)
	private TextView mTitle;

	@ViewInject(R.id.itxt_more)
	private TextView mitxt_more;

	@ViewInject(R.id.btn_common)
	private ImageButton mBack;

	@ViewInject(R.id.ibtn_search)
	private ImageButton mSearch;
	@ViewInject(R.id.listView)
	private ListView mListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before any content is added, so this comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.nameticket);

		// Injection fills the @ViewInject fields, and init() dereferences them, so this must run
		// first.
		x.view().inject(this);
		init();
		getRecommendSchool();

		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("action.SubscribePaperPackage");
		// Paired with the unregisterReceiver call in onDestroy, so the receiver lives exactly as
		// long as the activity.
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}
	private void init(){
		this.setTintResource(R.drawable.bg_top);
		// On API 19 and above, the status and navigation spacer views are resized to the heights
		// from getStatusHeight and getNavigationHeight, so the layout leaves room for the system
		// bars.
		if (Build.VERSION.SDK_INT >= 19) {
			navigation_view = findViewById(R.id.navigation_view);
			status_view = findViewById(R.id.status_view);
			int statusheight = getStatusHeight(this);
			int navigationheight = getNavigationHeight(this);
			LinearLayout.LayoutParams status_params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, statusheight);
			status_view.setLayoutParams(status_params);
			LinearLayout.LayoutParams navigation_params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, navigationheight);
			navigation_view.setLayoutParams(navigation_params);

		}
		mBack.setImageResource(R.drawable.ic_back);
		mSearch.setVisibility(View.INVISIBLE);
		mNews.setVisibility(View.INVISIBLE);
		mitxt_more.setVisibility(View.VISIBLE);
		mTitle.setText("名卷");
		mitxt_more.setText("试卷库");
		mBack.setOnClickListener(this);
		mitxt_more.setOnClickListener(this);
		mRecommendeAdapter = new RecommendedSchoolsListAdapter(
				getActivity(), paperPackage);
		mListView.setOnItemClickListener(this);
		mListView.setAdapter(mRecommendeAdapter);
	}
	@Override
	public void onClick(View v) {
		// btn_common is the back button and closes this screen, while itxt_more (labelled as the
		// paper library) opens the volume list.
		switch (v.getId()) {
		case R.id.btn_common:
			this.finish();
			break;
		case R.id.itxt_more:
			Intent volumeIntent = new Intent(getActivity(),
					RecommendedVolumeActivity.class);
			startActivity(volumeIntent);
			break;

		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);// 注销监听

	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Each matching broadcast reruns the full request, replacing the list rather than
			// appending to it.
			if (intent.getAction().equals("action.SubscribePaperPackage")) {
				getRecommendSchool();
			}
		}
	};

	private AbstractWebLoadManager.OnWebLoadListener<ResultBean> onReVoListenerad = new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {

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

		@SuppressWarnings("unchecked")
		@Override
		public void OnPaserComplete(ResultBean mResultBean) {
			dismissLoaddialog();
			if (null != mResultBean) {
				// An empty code is treated as success; a non-empty code or a null result leaves
				// the current list untouched.
				if (TextUtils.isEmpty(mResultBean.getCode())) {
					List<RecommendedSchoolsListBean> mVolumeBean = (List<RecommendedSchoolsListBean>) mResultBean
							.getResult();
					if (null != mVolumeBean) {
						// The list is cleared only once a new result has arrived, so a failed or
						// empty response keeps the old rows on screen.
						paperPackage.clear();
						if (null != mVolumeBean)
							paperPackage.addAll(mVolumeBean);
						mRecommendeAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	};

	private void getRecommendSchool() {

		// A new manager is built for each request, but all of them report to the same listener.
		RecommendedSchoolsWebManager reVoManager = new RecommendedSchoolsWebManager(
				getActivity(), UrlUtil.ROOT_URL);
		reVoManager.setManagerListener(onReVoListenerad);
		reVoManager.startManager(buildHttpEntity("hks.recommendSchool")); // 启动请求并显示进度条
	}

	private HttpEntity buildHttpEntity(String methond) {

		HttpEntity entity = null;
		List<NameValuePair> listKeyValues = new ArrayList<NameValuePair>();
		listKeyValues.add(ZBasicNameValuePair.createBasicNameValuePair(
				"sessionId", AamUserBeanUtils.getInstance().getAamUserBean()
						.getSessionId()));
		// dealParams combines the sessionId pair with the method name, here "hks.recommendSchool",
		// into the final parameter list.
		List<NameValuePair> newparams = UrlUtil.dealParams(listKeyValues,
				methond, getActivity());

		try {
			entity = new UrlEncodedFormEntity(newparams, "UTF-8");
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}
		return entity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent nameIntent = new Intent(getActivity(),
				RecommendedSchoolsDetailsActivity.class);
		// The position indexes paperPackage directly, which is valid because the adapter displays
		// that exact list.
		nameIntent.putExtra("SchoolId",
				paperPackage.get(position).getSchool_id());
		nameIntent.putExtra("PackageId",
				paperPackage.get(position).getPackage_id());
		startActivity(nameIntent);
	}

}
