/*
 * Lets the user type a school name and pick a match, returning the choice to the caller. Each
 * non-empty edit of the search field builds a form entity from the text and starts a new
 * SchoolSearchWebManager. Its callbacks show and dismiss the loading dialog, and a successful
 * non-empty list replaces schoolList and the adapter. Tapping a row finishes the screen with
 * RESULT_CODE and the chosen school's name and id as extras.
 */
package com.cylalix.hxx.accout;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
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
import android.widget.ListView;

import com.cylalix.hxx.BaseActivity;
import com.cylalix.hxx.R;
import com.cylalix.hxx.accout.manager.SchoolSearchWebManager;
import com.cylalix.hxx.adapter.SearchAdapter;
import com.cylalix.hxx.bean.InitSchoolBean;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.http.utils.UrlUtil;
import com.cylalix.hxx.http.utils.ZBasicNameValuePair;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SearchSchoolsActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	@ViewInject(R.id.btn_common)
	private ImageButton mBack;
	@ViewInject(R.id.lv_search)
	private ListView mRecommende;
	@ViewInject(R.id.iv_delete)
	private ImageView iv_delete;
	@ViewInject(R.id.et_search)
	private EditText mSearch;
	/**
	 * Result code passed to setResult in onItemClick, so a caller that started this screen for a
	 * result checks for 99.
	 */
	public static final int RESULT_CODE = 99;
	private SearchAdapter mAdapter;
	/**
	 * Both the adapter and onItemClick read this list, so list-view positions index it; it is
	 * replaced only when a search returns at least one school.
	 */
	private List<InitSchoolBean> schoolList = new ArrayList<InitSchoolBean>();

	private View navigation_view, status_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 去标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hxx_search);
		// The @ViewInject fields are looked up in the inflated layout, so injection must follow
		// setContentView and precede init().
		x.view().inject(this);
		
		init();
	}

	private void init() {
		setTintResource(R.drawable.bg_top);
		// From KitKat on, the spacer views are resized to the status bar and navigation bar
		// heights that BaseActivity reports.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			navigation_view = findViewById(R.id.navigation_view);
			status_view = findViewById(R.id.status_view);
			int statusheight = getStatusHeight(SearchSchoolsActivity.this);
			int navigationheight = getNavigationHeight(SearchSchoolsActivity.this);
			status_view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, statusheight));
			navigation_view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, navigationheight));
		}
		mBack.setImageResource(R.drawable.ic_back);
		mSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every non-empty change sends its own request, so typing "abc" sends three
				// searches; clearing the field sends none.
				if (!TextUtils.isEmpty(mSearch.getText().toString())) {
					searchSchool(mSearch.getText().toString());
				}
			}
		});
		iv_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SearchSchoolsActivity.this.mSearch.setText("");
			}
		});
	}
	

    /**
     * Each call creates its own manager but shares onCodeListenerad, so with overlapping requests
     * the last one to finish with results decides what is shown.
     */
    private void searchSchool(String search) {		
		SchoolSearchWebManager appManager = new SchoolSearchWebManager(this, UrlUtil.ROOT_URL);
		appManager.setManagerListener(onCodeListenerad);
		appManager.startManager(buildHttpEntity(search));
	}
    
	/**
	 * 学校搜索
	 */
	private AbstractWebLoadManager.OnWebLoadListener<ResultBean> onCodeListenerad = new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {

		@Override
		public void OnStart() {
			showDialog(SearchSchoolsActivity.this);
		}

		@Override
		public void OnCancel() {
			dismissLoaddialog();
		}

		@Override
		public void OnError(String paramString) {
			dismissLoaddialog();
		}

		@Override
		public void OnPaserComplete(ResultBean paramT) {
			dismissLoaddialog();
			// A null or empty code marks success; any other code is dropped without feedback, like
			// an error.
			if (paramT != null && StringUtil.isNullOrEmpty(paramT.getCode())) {
                List<InitSchoolBean> list = (List<InitSchoolBean>) paramT.getResult();
				// An empty or null result keeps the previous adapter and list, so earlier matches stay
				// on screen and can still be picked.
				if(list != null && list.size() > 0){
					schoolList = list;
					mAdapter = new SearchAdapter<InitSchoolBean>(getActivity(), schoolList,"");
					// The click listener is attached only once a search has produced results, so
					// rows become tappable from then on.
					mRecommende.setOnItemClickListener(SearchSchoolsActivity.this);
					mRecommende.setAdapter(mAdapter);
				}				
				LogUtils.d("hxx","----");
			}

		}

	};
	/**
	 * Sends the text as "schoolName" after UrlUtil.dealParams processes the list with
	 * "temporary.school"; if the UTF-8 encoding were rejected, the returned entity would be null.
	 */
	private HttpEntity buildHttpEntity(String str) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(ZBasicNameValuePair.createBasicNameValuePair("schoolName", str));
		HttpEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(UrlUtil.dealParams(list, "temporary.school", this), "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		LogUtils.d("hxx", "学校搜索--"+list.toString());
		return entity;
	}

	@Event(R.id.btn_common)
	private void backOnClick(View v) {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		// position indexes schoolList directly, which lines up with the rows because the adapter
		// was built from this same list.
		intent.putExtra("school_name", schoolList.get(position).getSchool_name());
		intent.putExtra("school_id", schoolList.get(position).getSchool_id());
		setResult(RESULT_CODE, intent);
		finish();
	}

}
