/*
 * Shows a list of exam packages fetched for the signed-in user's grade and school. onCreate
 * removes the title bar, inflates the layout, injects the annotated views, runs init to set up the
 * header and read the grade and school ids, then calls getReVo. getReVo attaches a load listener
 * and posts the form built by reVoBuildHttpEntity. The listener shows either the list or the
 * no-data panel. Tapping a row opens the package details, and the more button opens another list
 * and closes this screen.
 */
package com.cylalix.hxx.summerexercise;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cylalix.hxx.BaseActivity;
import com.cylalix.hxx.R;
import com.cylalix.hxx.accout.bean.AamUserBeanUtils;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.http.utils.UrlUtil;
import com.cylalix.hxx.http.utils.ZBasicNameValuePair;
import com.cylalix.hxx.more.NameTicketDetailsActivity;
import com.cylalix.hxx.more.RecommendedVolumeActivity;
import com.cylalix.hxx.more.adapter.RecommendedSchoolsDetailsAdapter;
import com.cylalix.hxx.more.bean.RecommendedVolumeBean;
import com.cylalix.hxx.more.bean.RecommendedVolumeListBean;
import com.cylalix.hxx.more.manager.RecommendedVolumeWebManager;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SummerExerciseActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	@ViewInject(R.id.btn_common)
	private ImageButton mBack;
	@ViewInject(R.id.tv_title_name)
	private TextView mTitle;
	@ViewInject(R.id.ibtn_search)
	private ImageButton mSearch;
	@ViewInject(R.id.back_btn)
	private ImageButton mNews;
	@ViewInject(R.id.nodata)
	private LinearLayout mNodata;
	@ViewInject(R.id.morebtn)
	private Button mMorebtn;
	@ViewInject(R.id.exercise_list)
	private ListView mListView;
	private RecommendedSchoolsDetailsAdapter mAdapter;
	private String packageName = "";
	private String gradeId = "";
	private String typeId = "";
	private String schoolId = "";
	private String yearsId = "";
	private String subjectName = "";
	/**
	 * Starts empty and is replaced only by a non-empty server list. The same instance is handed to
	 * the adapter, so row positions in onItemClick index into exactly the rows shown.
	 */
	private List<RecommendedVolumeListBean> paperPackage = new ArrayList<RecommendedVolumeListBean>();
	private View navigation_view;
	private View status_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content, so this has to
		// stay first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.summer_exercise);
		// Injection resolves the @ViewInject ids against the inflated layout, so it must run after
		// setContentView and before init touches any of those fields.
		x.view().inject(this);
		init();
		// getReVo reads gradeId and schoolId, which init has just filled, so this call must follow
		// init.
		getReVo();

	}

	private void init() {
		setTintResource(R.drawable.bg_top);
		// From KitKat up, two spacer views are sized to the heights that getStatusHeight and
		// getNavigationHeight return, so the content sits between the system bars.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			navigation_view = findViewById(R.id.navigation_view);
			status_view = findViewById(R.id.status_view);
			int statusheight = getStatusHeight(this);
			int navigationheight = getNavigationHeight(this);
			status_view.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, statusheight));
			navigation_view.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, navigationheight));
		}
		mBack.setImageResource(R.drawable.ic_back);
		mSearch.setVisibility(View.INVISIBLE);
		mNews.setVisibility(View.INVISIBLE);
		mTitle.setText("暑假作业");
		mBack.setOnClickListener(this);
		mMorebtn.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
		gradeId = AamUserBeanUtils.getInstance().getAamUserBean().getGradeid();
		schoolId = AamUserBeanUtils.getInstance().getAamUserBean().getOrgaid();
	}

	private void getReVo() {
		RecommendedVolumeWebManager reVoManager = new RecommendedVolumeWebManager(
				SummerExerciseActivity.this, UrlUtil.ROOT_URL);
		reVoManager
				.setManagerListener(new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {

					@Override
					public void OnStart() {
						showDialog(SummerExerciseActivity.this);
					}

					@Override
					public void OnCancel() {
						dismissLoaddialog();
					}

					@Override
					public void OnError(String error) {
						dismissLoaddialog();
						Toast.makeText(getActivity(), error, Toast.LENGTH_LONG)
								.show();
						mNodata.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
					}

					@Override
					public void OnPaserComplete(ResultBean t) {
						dismissLoaddialog();
						// An empty or null code means success. Any non-empty code, or no result at
						// all, shows the no-data panel and keeps the old list.
						if (t == null
								|| !StringUtil.isNullOrEmpty(t.getCode())) {
							mNodata.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.GONE);
							return;
						}
						// The cast relies on the manager putting a RecommendedVolumeBean in the
						// result. A null or empty package list falls to the no-data branch below.
						RecommendedVolumeBean rvBean = (RecommendedVolumeBean) t
								.getResult();
						if (rvBean.getPaperPackage() != null
								&& rvBean.getPaperPackage().size() > 0) {
							paperPackage = rvBean.getPaperPackage();
							mAdapter = new RecommendedSchoolsDetailsAdapter<RecommendedVolumeListBean>(
									getActivity(), paperPackage);
							mListView.setAdapter(mAdapter);
							mNodata.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
						} else {
							mNodata.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.GONE);
						}
					}
				});
		reVoManager.startManager(reVoBuildHttpEntity());
	}

	private HttpEntity reVoBuildHttpEntity() {
		HttpEntity entity = null;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(ZBasicNameValuePair.createBasicNameValuePair("gradeId",
				gradeId));
		params.add(ZBasicNameValuePair.createBasicNameValuePair("typeId", "57"));
		params.add(ZBasicNameValuePair.
				createBasicNameValuePair("schoolId",
						schoolId));
		try {
			// Only the list returned by dealParams for method "hks.queryExamPackage" is encoded.
			// UTF-8 is required on every Java platform, so the catch branch is not expected to
			// run.
			entity = new UrlEncodedFormEntity(
					UrlUtil.dealParams(params, "hks.queryExamPackage",
							SummerExerciseActivity.this), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Logs the three raw pairs, not the list that dealParams returned.
		LogUtils.d("hxx", "多条件查询套卷---entity" + params.toString());
		return entity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_common:
			finish();
			break;
		// Finishing after starting the other list keeps this screen off the back stack.
		case R.id.morebtn:
			Intent intent = new Intent(getActivity(),
					RecommendedVolumeActivity.class);
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent nameIntent = new Intent(SummerExerciseActivity.this,
				NameTicketDetailsActivity.class);
		nameIntent.putExtra("package_id",
				paperPackage.get(position).getPackage_id());
		nameIntent.putExtra("package_name",
				paperPackage.get(position).getPackage_name());
		startActivity(nameIntent);
	}
}
