/*
 * Searches courses by keyword and pages through the results in a load-more list with
 * pull-to-refresh turned off. Each non-empty edit of the search box stores the text, resets to
 * page 1 and calls getCoursesList, which posts a form request through a course list manager. The
 * listener copies each reply into mCourseBeanListTemp and posts a message tagged with the current
 * mode (what). handler then either rebuilds the adapter over a fresh list or appends to it.
 * Tapping a result opens its detail screen.
 */
package com.cylalix.hxx.find.huischool;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cylalix.hxx.BaseActivity;
import com.cylalix.hxx.R;
import com.cylalix.hxx.find.adapter.HuiSchoolCoursesListAdapter;
import com.cylalix.hxx.find.bean.CourseBean;
import com.cylalix.hxx.find.bean.CourseListBean;
import com.cylalix.hxx.find.manager.HuiSchoolCoursesListManager;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.http.utils.UrlUtil;
import com.cylalix.hxx.http.utils.ZBasicNameValuePair;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.view.AutoListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/** 搜索课程 */
public class HuiSchoolSearchActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, AutoListView.OnLoadListener {

	/* 搜索内容 */
	@ViewInject(R.id.et_search)
	private EditText mSearch;
	/* 删除键 */
	@ViewInject(R.id.iv_delete)
	private ImageView mDelete;
	/* 搜索到的课程列表 */
	@ViewInject(R.id.contact_list)
	private AutoListView mCoursesListView;
	/* 返回键 */
	@ViewInject(R.id.btn_common)
	private ImageButton mBack;
	/**
	 * Bar placeholders, looked up and sized only on API 19 and above.
	 */
	private View status_view;
	private View navigation_view;
	/**
	 * Created only in handler's replace branch, so it stays null until the first search reply
	 * arrives.
	 */
	private HuiSchoolCoursesListAdapter adapter; 
	List<CourseBean> mCourseBeanList = new ArrayList<CourseBean>();
	List<CourseBean> mCourseBeanListTemp = new ArrayList<CourseBean>();
	/**
	 * Keyword sent as the name param; it changes only when the box holds text.
	 */
	private String mPut = "";
	private int currentPage = 1;
	private int totalPage = 1;
	/**
	 * 0 replaces the results and 1 appends. Each message carries it to handler.
	 */
	private int what = -1;// -1无状态 0刷新 1加载

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 滚去头部
		super.onCreate(savedInstanceState);
		setContentView(R.layout.huischool_search);
		x.view().inject(this);
		init();
	}

	private void init() {
		setTintResource(R.drawable.bg_top);
		if (Build.VERSION.SDK_INT >= 19) {
			navigation_view = (View) findViewById(R.id.navigation_view);
			status_view = (View) findViewById(R.id.status_view);
			// 根据系统版本动态生成透明着色条
			int statusheight = getStatusHeight(this);
			int navigationheight = getNavigationHeight(this);
			status_view.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, statusheight));
			navigation_view.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, navigationheight));
		}

		mCoursesListView.setOnItemClickListener(this);
		mCoursesListView.setOnLoadListener(this);
		// With pull-to-refresh off, typing is the only path that requests page 1.
		mCoursesListView.setRefreshEnable(false);

		mBack.setImageResource(R.drawable.ic_back);
		mSearch.setHint("请输入搜索关键字");
		mSearch.addTextChangedListener(textWatcher);
	}

	/** 创建搜索和选课中心请求body实体 */
	private HttpEntity createCoursesEntity(String currentPage) {
		List<NameValuePair> params = new ArrayList<>();

		params.add(ZBasicNameValuePair.createBasicNameValuePair(
				"name", mPut));

		// name goes through dealParams with the search method name; pageSize and page are appended
		// after it.
		List<NameValuePair> newparams = UrlUtil.dealParams(params,
				"course.searchCourse", this);

		newparams.add(ZBasicNameValuePair.createBasicNameValuePair(
				"pageSize", "10"));

		newparams.add(ZBasicNameValuePair.createBasicNameValuePair(
				"page", currentPage));

		// If UTF-8 encoding throws, null is returned and passed on to startManager.
		HttpEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(newparams, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		LogUtils.d("------" + "搜索课程和选课程接口(搜索)" + "----", newparams.toString());

		return entity;
	}

	private void getCoursesList(int currentPage) {
		HuiSchoolCoursesListManager manager = new HuiSchoolCoursesListManager(
				this, UrlUtil.ROOT_URL);
		manager.setManagerListener(mCoursesListListener);
		manager.startManager(createCoursesEntity(currentPage + ""));
	}

	private AbstractWebLoadManager.OnWebLoadListener<ResultBean> mCoursesListListener = new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {

		@Override
		public void OnStart() {
			showDialog(getActivity());
		}

		// Cancel and error both post an empty batch in the current mode: a refresh clears the
		// results, a load adds nothing. currentPage keeps its increment.
		@Override
		public void OnCancel() {
			dismissLoaddialog();
			mCourseBeanListTemp.clear();
			handler.sendEmptyMessage(what);
		}

		@Override
		public void OnError(String error) {
			dismissLoaddialog();
			mCourseBeanListTemp.clear();
			handler.sendEmptyMessage(what);
		}

		@Override
		public void OnPaserComplete(ResultBean result) {
			dismissLoaddialog();

			mCourseBeanListTemp.clear();

			// A non-empty code counts as failure and is handled like an empty reply.
			if (result == null || !TextUtils.isEmpty(result.getCode())) {
				mCourseBeanListTemp.addAll(new ArrayList<CourseBean>());
				Message msg = handler.obtainMessage();
				msg.what = what;
				handler.sendMessage(msg);
				return;
			}
			CourseListBean mCourseListBean = (CourseListBean) result
					.getResult();
			if (mCourseListBean != null) {
				// Counters come from the reply, which is what lets onLoad page beyond 1.
				currentPage = mCourseListBean.getPage();
				totalPage = mCourseListBean.getTotalPage();

				if (mCourseListBean.getData() != null) {
					mCourseBeanListTemp.addAll(mCourseListBean.getData());
					Message msg = handler.obtainMessage();
					msg.what = what;
					handler.sendMessage(msg);
				} else {

					mCourseBeanListTemp.addAll(new ArrayList<CourseBean>());
					Message msg = handler.obtainMessage();
					msg.what = what;
					handler.sendMessage(msg);
				}
			} else { 
				mCourseBeanListTemp.addAll(new ArrayList<CourseBean>());
				Message msg = handler.obtainMessage();
				msg.what = what;
				handler.sendMessage(msg);
			}

		}
	};

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mCoursesListView.onRefreshComplete();
				mCourseBeanList.clear();
				mCourseBeanList.addAll(mCourseBeanListTemp);
				// Each page-1 reply gets a new adapter in mode 1 over the same list. The append
				// branch relies on this having run, which holds because totalPage is only raised
				// by a reply.
				adapter = new HuiSchoolCoursesListAdapter(HuiSchoolSearchActivity.this,mCourseBeanList, 1);//搜索只有列表显示
				mCoursesListView.setAdapter(adapter);
				break;
			case 1:
				mCoursesListView.onLoadComplete();
				mCourseBeanList.addAll(mCourseBeanListTemp);
				adapter.notifyDataSetChanged();
				break;
			}
			// Reports the size of this batch only to the list.
			mCoursesListView.setResultSize(mCourseBeanListTemp.size());
		}
	};

	/** 文字改变监听 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Empty text is ignored, so clearing the box keeps the last results visible.
			if (!TextUtils.isEmpty(mSearch.getText().toString())) {
				mPut = mSearch.getText().toString();
				what = 0;
				// Each edit restarts from page 1 in replace mode.
				currentPage = 1;
				getCoursesList(currentPage);
			}
		}
	};

	/** 取消搜索点击 */
	@Event(value = R.id.iv_delete)
	private void deleteOnClick(View v) {
		if (!TextUtils.isEmpty(mSearch.getText().toString())) {
			// Setting "" fires onTextChanged, which skips empty text, so no request is made and
			// the results stay.
			mSearch.setText("");  //点击删除清空输入内容
		}
	}

	/** 返回键 */
	@Event(value = R.id.btn_common)
	public void backOnClick(View v) {
		finish();
	}

	/** 点击跳转到课程信息界面 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only a non-null item opens the detail screen, carrying its course id under COURSE_ID.
		CourseBean bean = (CourseBean) parent.getAdapter().getItem(position);
		if (bean != null) {
			Intent intent = new Intent(getActivity(),
					HuiSchoolCoursesDetailActivity.class);
			intent.putExtra("COURSE_ID", bean.getCourse_id());
			startActivity(intent);
		}
	}

	@Override
	public void onLoad() { 
		 // With currentPage 2 and totalPage 4, page 3 is requested in append mode. With 4 and 4, 0
		 // is reported and no request is made.
		 if (currentPage < totalPage) {
	        	what = 1;
				currentPage++;
				getCoursesList(currentPage);
			} else { 
				mCoursesListView.setResultSize(0);
			}
	}
   
}
