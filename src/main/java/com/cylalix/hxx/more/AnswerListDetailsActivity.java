/*
 * Shows one exercise's result list for the logged-in user. On every resume it posts epId,
 * packageId and the session id to the server root URL and fills the single list view from the
 * reply. The isWrong intent flag chooses both the manager class and the method name passed to
 * UrlUtil.dealParams: the wrong-question catalog uses WrongListManager and WrongListAdapter, while
 * the other path uses AnswerListWebManager, stores the reply in mAnswerResultBean and renders it
 * through testAnswerList. init must run before the first onResume, because it reads the ids and
 * the flag that getAnswerList needs.
 */
package com.cylalix.hxx.more;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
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
import com.cylalix.hxx.more.adapter.AnswerListDetailsAdapter;
import com.cylalix.hxx.more.adapter.WrongListAdapter;
import com.cylalix.hxx.more.bean.AnswerListBean;
import com.cylalix.hxx.more.bean.AnswerResultBean;
import com.cylalix.hxx.more.bean.WrongListBean;
import com.cylalix.hxx.more.bean.WrongListLevel1Bean;
import com.cylalix.hxx.more.bean.WrongListLevel2Bean;
import com.cylalix.hxx.more.manager.AnswerListWebManager;
import com.cylalix.hxx.more.manager.WrongListManager;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.StringUtil;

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

public class AnswerListDetailsActivity extends BaseActivity {

	@ViewInject(R.id.btn_common)
	private ImageButton mBack;// 返回
	@ViewInject(R.id.tv_title_name)
	private TextView mTitle;
	@ViewInject(R.id.back_btn)
	private ImageButton mNews;// 消息
	@ViewInject(R.id.ibtn_search)
	private ImageButton mSearch;// 搜索

	@ViewInject(R.id.ep_title)
	private TextView ep_title;
	@ViewInject(R.id.mPullToRefreshExpandableListView)
	private ListView mListView;
	private View navigation_view;
	private View status_view;
	/**
	 * Starts non-null so testAnswerList has an object to check before any reply arrives; it is
	 * replaced by the cast result of the answer-list request.
	 */
	private AnswerResultBean mAnswerResultBean = new AnswerResultBean();

	private String accountId = "";
	private String package_id = "";
	private String ep_id = "";
	/**
	 * Set from the isWrong extra in init, which falls back to true when the extra is missing.
	 */
	private boolean isWrong = true;// true加载错题目录，false加载答题对错列表

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, or Android throws, so this call
		// comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.answer_list_details);
		// Binds the @ViewInject fields and @Event handlers, which init and the callbacks below
		// depend on.
		x.view().inject(this);
		init();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to the screen, so the list is fetched again each time and not only
		// after creation.
		getAnswerList(package_id, ep_id, accountId);
	}

	private void init() {
		setTintResource(R.drawable.bg_top);
		// On API 19 and above, the two placeholder views are resized to the measured status-bar
		// and navigation-bar heights.
		if (Build.VERSION.SDK_INT >= 19) {
			navigation_view = (View) findViewById(R.id.navigation_view);
			status_view = (View) findViewById(R.id.status_view);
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
		mTitle.setText("答题列表");
		accountId = AamUserBeanUtils.getInstance().getAamUserBean()
				.getPersonid();
		Intent intent = getIntent();
		// getStringExtra returns null when an extra is absent, and that null is passed on into the
		// request parameters.
		package_id = intent.getStringExtra("package_id");
		ep_id = intent.getStringExtra("ep_id");
		isWrong = intent.getBooleanExtra("isWrong", true);
	}

	/**
	 * Builds an AnswerListDetailsAdapter from the stored result; with a null or empty answer list,
	 * whatever adapter the list view already had stays in place.
	 */
	public void testAnswerList() {

		if (mAnswerResultBean != null) {
			List<AnswerListBean> mData = new ArrayList<AnswerListBean>();
			mData = mAnswerResultBean.getAnswerList();
			if (mData != null && mData.size() > 0) {
				AnswerListDetailsAdapter adapter = new AnswerListDetailsAdapter(
						this, mData);
				mListView.setAdapter(adapter);
			}
		}

	}
	
	/**
	 * Follows the same rule for the wrong-question groups: a null or empty list leaves the current
	 * adapter untouched.
	 */
	public void wrongList(List<WrongListLevel2Bean> list) {

		if (list != null && list.size() != 0) {
			WrongListAdapter adapter = new WrongListAdapter(
					this, list);
			mListView.setAdapter(adapter);
		}

	}

	private void getAnswerList(final String packageId, final String epId,
			final String studentId) {
		// Each branch shows the loading dialog on start and dismisses it on error, cancel or
		// completion.
		if (isWrong) {
			WrongListManager wrongListManager = new WrongListManager(this,
					UrlUtil.ROOT_URL);
			wrongListManager
					.setManagerListener(new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {

						@Override
						public void OnStart() {
							showDialog(AnswerListDetailsActivity.this);
						}

						@Override
						public void OnError(String error) {
							dismissLoaddialog();
						}

						@Override
						public void OnPaserComplete(ResultBean t) {
							dismissLoaddialog();
							
							// A null or empty code counts as success; any other code, or a null
							// reply, shows the failure toast. A successful reply whose data is
							// null changes nothing on screen.
							if(t!=null&&StringUtil.isNullOrEmpty(t.getCode())){
								// The cast assumes WrongListManager parses its reply into a
								// WrongListBean.
								WrongListBean WrongListBean = (WrongListBean) t.getResult();
								WrongListLevel1Bean level1Bean = WrongListBean == null ? null
										: WrongListBean.getData();
								if(level1Bean!=null){
									List<WrongListLevel2Bean> level2List = level1Bean.getGroups();
									wrongList(level2List);
									ep_title.setText(level1Bean.getEp_title());
								}
							}else{
								Toast.makeText(AnswerListDetailsActivity.this, "数据获取失败",
										Toast.LENGTH_SHORT).show();
							}

						}

						@Override
						public void OnCancel() {
							dismissLoaddialog();

						}
					});
			wrongListManager
					.startManager(reScBuildHttpEntity(packageId, epId, studentId));
		} else {
			AnswerListWebManager reVoManager = new AnswerListWebManager(this,
					UrlUtil.ROOT_URL);
			reVoManager
					.setManagerListener(new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {

						@Override
						public void OnStart() {
							showDialog(AnswerListDetailsActivity.this);
						}

						@Override
						public void OnError(String error) {
							dismissLoaddialog();
						}

						@Override
						public void OnPaserComplete(ResultBean t) {
							dismissLoaddialog();
							// Unlike the wrong-list branch, a non-empty code here shows no toast
							// and leaves the screen unchanged.
							if(t!=null&&StringUtil.isNullOrEmpty(t.getCode())){
								mAnswerResultBean = (AnswerResultBean) t
										.getResult();
								testAnswerList();

								ep_title.setText(mAnswerResultBean.getEpName());
							}
						}

						@Override
						public void OnCancel() {
							dismissLoaddialog();

						}
					});
			reVoManager
					.startManager(reScBuildHttpEntity(packageId, epId, studentId));
		}
	}

	@Event(value = R.id.btn_common)
	private void backOnClick(View v) {
		finish();
	}

	/**
	 * Builds a UTF-8 form body of epId, packageId and the current session id, which
	 * UrlUtil.dealParams wraps with the method name matching isWrong. If encoding fails, the stack
	 * trace is printed and null is handed to startManager.
	 */
	private HttpEntity reScBuildHttpEntity(String packageId, String epId,
			String studentId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(ZBasicNameValuePair.createBasicNameValuePair("epId", epId));
		params.add(ZBasicNameValuePair.createBasicNameValuePair("packageId",
				packageId));
		params.add(ZBasicNameValuePair.createBasicNameValuePair("sessionId",
				AamUserBeanUtils.getInstance().getAamUserBean().getSessionId()));
		HttpEntity entity = null;
		try {
			if (isWrong)
				entity = new UrlEncodedFormEntity(UrlUtil.dealParams(params,
						"hks.errorQuestionCatalog", this), HTTP.UTF_8);
			else
				entity = new UrlEncodedFormEntity(UrlUtil.dealParams(params,
						"hks.anwserRrightOrWrong", this), HTTP.UTF_8);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Logs the parameter list in both branches.
		LogUtils.d("hxx", "---错题解析目录---" + params.toString());
		return entity;
	}
	
	
}
