/*
 * Shows the session's courses in a paged list with refresh and load-more, and opens a course's
 * detail page on tap. getMyCourse sends a page request through HuiSchoolCoursesListManager.
 * mCoursesListListener copies each parsed reply into mCourseBeanListTemp and posts a message whose
 * what is the shared `what` field. handler then replaces (0) or appends to (1) mCourseBeanList,
 * which backs the adapter, and toggles the no-course layout.
 */
package com.cylalix.hxx.find.huischool;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylalix.hxx.BaseActivity;
import com.cylalix.hxx.R;
import com.cylalix.hxx.accout.bean.AamUserBeanUtils;
import com.cylalix.hxx.find.adapter.HuiSchoolCoursesListAdapter;
import com.cylalix.hxx.find.bean.CourseBean;
import com.cylalix.hxx.find.bean.CourseListBean;
import com.cylalix.hxx.find.manager.HuiSchoolCoursesListManager;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.http.utils.UrlUtil;
import com.cylalix.hxx.http.utils.ZBasicNameValuePair;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.StringUtil;
import com.cylalix.hxx.view.AutoListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MyCourseActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener, AutoListView.OnRefreshListener, AutoListView.OnLoadListener{
	
	
    @ViewInject(R.id.btn_common)
    private ImageButton mBack;
    @ViewInject(R.id.tv_title_name)
    private TextView mTitle;
    @ViewInject(R.id.ibtn_search)
    private ImageButton mSearch;
    @ViewInject(R.id.back_btn)
    private ImageButton mNews;
    @ViewInject(R.id.listView)
    private AutoListView mListView;
    @ViewInject(R.id.nocourse_layout)
    private LinearLayout  mNocourse_layout ;
    private  HuiSchoolCoursesListAdapter adapter;
	private View status_view;
	private View navigation_view;

    /**
     * mCourseBeanList is what the adapter shows; the Temp list holds only the latest reply.
     */
    List<CourseBean> mCourseBeanList=new ArrayList<CourseBean>();
	List<CourseBean> mCourseBeanListTemp = new ArrayList<CourseBean>();
	

	private int currentPage=1;
	private int totalPage=1;
	
	/**
	 * Set to 0 for a replace and 1 for an append before each request, and read by the listener
	 * when the reply arrives.
	 */
	private int what = -1;	
		
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.huischool_mycourse);
        x.view().inject(this);
        init();
        // The field is still 1 here, and init has already set what to 0, so the first reply
        // replaces the empty list.
        getMyCourse(currentPage);
    }
    
    private void init(){
    	setTintResource(R.drawable.bg_top);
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
		mNews.setImageResource(R.drawable.ic_search);
		mSearch.setVisibility(View.INVISIBLE);
		// Both buttons are hidden, so mNews's click route to the search screen is not reached
		// while it stays invisible.
		mNews.setVisibility(View.INVISIBLE);
    	mTitle.setText("我的课程");
    	mBack.setOnClickListener(this);
    	mNews.setOnClickListener(this);
    	adapter = new HuiSchoolCoursesListAdapter(this, mCourseBeanList, 2);
    	mListView.setOnItemClickListener(this);
    	mListView.setOnLoadListener(this);
    	mListView.setOnRefreshListener(this);
    	mListView.setAdapter(adapter);
    	what = 0;
    }
    
    /**
     * The parameter currentPage shadows the field of the same name. page and pageSize are added
     * after dealParams, so only sessionId passes through it, and pages hold 10 rows.
     */
    private HttpEntity createMyCourseEntity(String currentPage) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(ZBasicNameValuePair.createBasicNameValuePair("sessionId",
				AamUserBeanUtils.getInstance().getAamUserBean().getSessionId()));
		List<NameValuePair> newparams = UrlUtil.dealParams(params,
				"course.myCourse", MyCourseActivity.this);
		newparams.add(ZBasicNameValuePair.createBasicNameValuePair("page",
				currentPage));
		newparams.add(ZBasicNameValuePair.createBasicNameValuePair("pageSize",
				"10"));
		HttpEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(newparams, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		LogUtils.d("------我的课程列表接口----", "page="+currentPage);
		return entity;
	}
    /**
     * The parameter shadows the field, and it is turned into a string for the request body.
     */
    private void getMyCourse(int currentPage) {
    	HuiSchoolCoursesListManager manager = new HuiSchoolCoursesListManager(MyCourseActivity.this, UrlUtil.ROOT_URL);
		manager.setManagerListener(mCoursesListListener);
		manager.startManager(createMyCourseEntity(""+currentPage));
    }
	private AbstractWebLoadManager.OnWebLoadListener<ResultBean> mCoursesListListener = new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {

		@Override
		public void OnStart() {
			showDialog(getActivity());
		}

		// A cancel or an error posts no message; a load-more is ended and its page stepped back,
		// so the same page is asked for again, and a refresh is ended.
		@Override
		public void OnCancel() {
			dismissLoaddialog();
			if (what == 1) {
				currentPage--;
				mListView.onLoadComplete();
			} else {
				mListView.onRefreshComplete();
			}
		}

		@Override
		public void OnError(String error) {
			OnCancel();
		}

		@Override
		public void OnPaserComplete(ResultBean t) {
			dismissLoaddialog();
			// The Temp list is cleared on every parsed reply, so handler's result size counts only
			// this page.
			mCourseBeanListTemp.clear();
			// an empty result code marks a successful list request
			if (t != null && StringUtil.isNullOrEmpty(t.getCode())) {
				CourseListBean mCourseListBean = (CourseListBean) t
						.getResult();
				// Every parsed reply posts a message. A non-empty code, a null result or null data
				// each post an empty page: a refresh then empties the list and shows the no-course
				// layout, while a load-more appends nothing.
				if (mCourseListBean!=null) {
					// The counters follow the page the server reports, not the page that was
					// requested.
					currentPage = mCourseListBean.getPage();
					totalPage = mCourseListBean.getTotalPage();
					if(mCourseListBean.getData()!=null){
						mCourseBeanListTemp.addAll(mCourseListBean.getData());
						Message msg = handler.obtainMessage();
						msg.what = what;
						handler.sendMessage(msg);
					}else{
						mCourseBeanListTemp.addAll(new ArrayList<CourseBean>());
						Message msg = handler.obtainMessage();
						msg.what = what;
						handler.sendMessage(msg);
					}
				}else{
					mCourseBeanListTemp.addAll(new ArrayList<CourseBean>());
					Message msg = handler.obtainMessage();
					msg.what = what;
					handler.sendMessage(msg);
				}
			}else{
				mCourseBeanListTemp.addAll(new ArrayList<CourseBean>());
				Message msg = handler.obtainMessage();
				msg.what = what;
				handler.sendMessage(msg);
			}
		}
	};
	/**
	 * Created on the main thread during construction, so merges run there. For example, 10 rows
	 * shown plus a load-more page of 3 gives 13 rows, with a result size of 3.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mListView.onRefreshComplete();
				
				mCourseBeanList.clear();
				mCourseBeanList.addAll(mCourseBeanListTemp);
				break;

			case 1:
				mListView.onLoadComplete();
				mCourseBeanList.addAll(mCourseBeanListTemp);
				break;
			}
			
			adapter.notifyDataSetChanged();
            // The result size is the count of the latest page, not of the whole list.
            mListView.setResultSize(mCourseBeanListTemp.size());
            if (mCourseBeanList.size() == 0) {
			    mNocourse_layout.setVisibility(View.VISIBLE);
			    mListView.setVisibility(View.GONE);
			} else {
				mListView.setVisibility(View.VISIBLE);
			    mNocourse_layout.setVisibility(View.GONE);
			}
		}
	};
	@Override
	public void onLoad() {
		// For example, with page 2 of 5 shown, page 3 is requested. If that request is cancelled
		// or fails, OnCancel steps the counter back to 2.
		if (currentPage < totalPage) {
            what = 1;
            getMyCourse(++currentPage);
        } else {
            mListView.setResultSize(0);
        }
		
	}
	@Override
	public void onRefresh() {
		what = 0;
		// The reply sets the page counter, so a failed refresh keeps counting from the pages shown.
		getMyCourse(1);
	}
	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The bean is read through the adapter the view reports, and the null check skips
        // positions that have no course behind them.
        CourseBean bean = (CourseBean) parent.getAdapter().getItem(position);
        if (bean != null) {
            Intent intent = new Intent(getActivity(), HuiSchoolCoursesDetailActivity.class);
            // Only the course id is passed here; MyCollectActivity also passes the course code.
            intent.putExtra("COURSE_ID", bean.getCourse_id());
            startActivity(intent);
        }
    }
    @Override
	public void onClick(View v) {
    	switch(v.getId()){
    	case R.id.btn_common:
    		finish();
    		break;
    	// back_btn is the view injected as mNews.
    	case R.id.back_btn:
    		Intent intent = new Intent(getActivity(),HuiSchoolSearchActivity.class);
    		startActivity(intent);
    		break;
    	}
	}
    
}
