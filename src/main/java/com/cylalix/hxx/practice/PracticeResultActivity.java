/*
 * Shows the outcome of a finished practice session and offers related videos. onCreate reads the
 * session type, subject and result set from the launching Intent. init then fills the header,
 * answer grid and tallies, while getVideoList requests up to four videos in the background.
 * Tapping a video fetches its detail and checks the network and a saved setting: on a non-Wi-Fi
 * connection it asks before playing, otherwise it plays at once, sending a play-history entry
 * first when the user is logged in. The two buttons open the answer analysis or restart practice
 * with the same type and subject.
 */
package com.cylalix.hxx.practice;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cylalix.hxx.BaseActivity;
import com.cylalix.hxx.HStudyApplication;
import com.cylalix.hxx.R;
import com.cylalix.hxx.accout.LoginActivity;
import com.cylalix.hxx.accout.bean.AamUserBeanUtils;
import com.cylalix.hxx.exam.bean.VideoStudyBean;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.http.utils.UrlUtil;
import com.cylalix.hxx.http.utils.ZBasicNameValuePair;
import com.cylalix.hxx.more.bean.AccountInformationBean;
import com.cylalix.hxx.practice.adapter.ExerciseResultAdapter;
import com.cylalix.hxx.practice.bean.ChaptersBean;
import com.cylalix.hxx.practice.bean.PracticeResultAllBean;
import com.cylalix.hxx.practice.bean.PracticeResultBean;
import com.cylalix.hxx.practice.bean.VideoBean;
import com.cylalix.hxx.practice.manager.EditionAddManager;
import com.cylalix.hxx.practice.manager.VideoListManager;
import com.cylalix.hxx.practice.manager.VideoPlayManager;
import com.cylalix.hxx.utils.IPUtils;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.PreferenceUtils;
import com.cylalix.hxx.utils.UIHelper;
import com.cylalix.hxx.view.CommonDialog;
import com.cylalix.hxx.view.MyGridView;
import com.cylalix.hxx.view.MyListView;
import com.cylalix.hxx.view.WebImageView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 练习结果界面
 */
public class PracticeResultActivity extends BaseActivity implements
		View.OnClickListener {
	// -------------------标题--------------------------
	@ViewInject(R.id.back_btn)
	private ImageButton mNews;
	// 右上按钮
	@ViewInject(R.id.ibtn_search)
	private ImageButton mSearch;
	// 返回按钮
	@ViewInject(R.id.btn_common)
	private ImageButton mBack;
	// 中心TITLE
	@ViewInject(R.id.tv_title_name)
	private TextView mTitle;
	/**
	 * Placeholder views that init resizes to the system bar heights on KitKat and later; they stay
	 * unassigned on older versions.
	 */
	private View navigation_view; // 底部栏导航
	private View status_view; // 顶部状态栏

	/**
	 * Heading shown in practice_titleTV and passed as the analysis screen's TITLE extra; it stays
	 * null when the type is neither 3 nor 4.
	 */
	private String testing_title_content;

	@ViewInject(R.id.practice_title)
	private TextView practice_titleTV;
	@ViewInject(R.id.right_count)
	private TextView right_countTv;
	@ViewInject(R.id.wrong_count)
	private TextView wrong_countTv;
	@ViewInject(R.id.unanswer_count)
	private TextView unanswer_countTv;
	@ViewInject(R.id.practice_time)
	private TextView practice_timeTV;
	@ViewInject(R.id.right_rate)
	private TextView right_rateTV;
	@ViewInject(R.id.result_tip)
	private TextView result_tipTv;
	@ViewInject(R.id.view_analysis_btn)
	private Button view_analysis_btn;
	@ViewInject(R.id.goon_practice_btn)
	private Button goon_practice_btn;
	@ViewInject(R.id.result_gridview)
	private MyGridView mMyGridView;
	@ViewInject(R.id.mMyListView)
	private MyListView mMyListView;
	/**
	 * Per-question outcomes taken from mPracticeResultAllBean; they feed both the answer grid and
	 * the tallies in setAnswerResultData.
	 */
	private List<PracticeResultBean> resultlist;
	/**
	 * Value of the EXERCISE_TYPE extra, 0 when absent. Only 3 and 4 set a title, and only 3 adds a
	 * chapter to the restart intent and the video query.
	 */
	private int practice_type;
	/**
	 * Read only when the type is 3, by the title, the restart intent and the video query.
	 */
	private ChaptersBean mChaptersBean;
	private AccountInformationBean mAccountInformationBean;
	/**
	 * Non-Wi-Fi confirmation dialog, built on first need and reused by later taps.
	 */
	private CommonDialog mCustomMenu;
	private PracticeResultAllBean mPracticeResultAllBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.practice_result);
		// Binds the @ViewInject fields against the layout just set, so it must follow
		// setContentView and precede any use of those views.
		x.view().inject(this);
		practice_type=getIntent().getIntExtra("EXERCISE_TYPE", 0);
		mAccountInformationBean=(AccountInformationBean)getIntent().getSerializableExtra("SUBJECTBEAN");
		mPracticeResultAllBean=(PracticeResultAllBean)getIntent().getSerializableExtra("RESULTBEAN");
		if(practice_type==3){//同步练习
			mChaptersBean=(ChaptersBean)getIntent().getSerializableExtra("CHAPTERSBEAN");
			testing_title_content = "同步练习("+mChaptersBean.getChapterTitle()+")";
		}else if(practice_type==4){//智能练习
			testing_title_content = "智能练习";
		}
		practice_titleTV.setText(testing_title_content);
		// Without a result bean the screen stops here with only the title shown: no tallies, no
		// grid and no video request.
		if(mPracticeResultAllBean==null){
			return;
		}
		resultlist=mPracticeResultAllBean.getmPracticeResultlist();
		init();
		// Starts the asynchronous video-list request; the list fills in later through
		// mVideoListener.
		getVideoList();
		// Sets a static flag on PracticeMainActivity once a result has been displayed.
		PracticeMainActivity.isFresh=true;
	}

	private void init() {
		setTintResource(R.drawable.bg_top);
		// On KitKat and later the layout's spacer views take the status and navigation bar heights
		// returned by getStatusHeight and getNavigationHeight.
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
		mTitle.setText("练习结果");
		mBack.setOnClickListener(this);
		view_analysis_btn.setOnClickListener(this);
		goon_practice_btn.setOnClickListener(this);
		// TIMING arrives as ready-formatted text and is shown unchanged after the label.
		String time = this.getIntent().getStringExtra("TIMING");
		practice_timeTV.setText("用时：" + time);
		mMyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Items come from VideoListAdapter, so the cast holds; a tap requests the resource
				// detail by resId rather than playing directly.
				VideoBean bean=(VideoBean)parent.getAdapter().getItem(position);
				String resId=bean.getResId();
				getVideoResourceDetail(resId);
			}
		});
		// The grid shows one cell per entry in resultlist.
		ExerciseResultAdapter mExerciseResultAdapter = new ExerciseResultAdapter(
				this, resultlist, 2);
		mMyGridView.setAdapter(mExerciseResultAdapter);
		setAnswerResultData();
	}
	
	/**
	 * Counts outcomes by the isRight string: "1" is right, "0" is wrong, and anything else, null
	 * included, counts as abandoned.
	 */
	private void setAnswerResultData() {
		int rightCount = 0;
		int wrongCount = 0;
		int unanswerCount = 0;
		for(int i = 0; i < resultlist.size(); i++ ) {
			PracticeResultBean bean = resultlist.get(i);
			if("1".equals(bean.getIsRight())){
				rightCount++;
			}else if ("0".equals(bean.getIsRight())) {
				wrongCount ++;
			}else{
				unanswerCount ++;
			}
		}
		// Each count is wrapped in a font tag so Html.fromHtml renders the number in the accent
		// colour between the fixed labels.
		right_countTv.setText(Html
				.fromHtml("答对<font color='#FF6D3E'>" + rightCount + "</font>题"));
		wrong_countTv.setText(Html
				.fromHtml("答错<font color='#FF6D3E'>" + wrongCount + "</font>题"));
		unanswer_countTv.setText(Html
				.fromHtml("放弃<font color='#FF6D3E'>" + unanswerCount + "</font>题"));
		// Integer math truncates the rate: 7 right of 9 gives 700 / 9 = 77, shown as "77%".
		right_rateTV.setText(rightCount * 100/ resultlist.size() + "%");
		// All answers right picks tip1, none right picks tip3, and any mix picks tip2.
		if (rightCount == resultlist.size()) {
			result_tipTv.setText(getResources().getString(R.string.practice_result_tip1));
		} else if (rightCount == 0) {
			result_tipTv.setText(getResources().getString(R.string.practice_result_tip3));
		} else {
			result_tipTv.setText(getResources().getString(R.string.practice_result_tip2));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The analysis screen receives the title and the path stored in the result bean; this
		// screen stays in the back stack.
		case R.id.view_analysis_btn:
			Intent intentAnalysis = new Intent(this,
					PracticeResolveActivity.class);
			intentAnalysis.putExtra("TITLE", testing_title_content);
			String path = mPracticeResultAllBean.getPath();
			intentAnalysis.putExtra("ZIPPATH", path);
			startActivity(intentAnalysis);
			break;
		// Restarts practice with the same type and subject, adding the chapter only for type 3.
		// The screen then finishes, so Back does not return to the old result.
		case R.id.goon_practice_btn:
			Intent intent=new Intent(this,PracticeDoActivity.class);
			intent.putExtra("EXERCISE_TYPE", practice_type);
			if(practice_type==3){//同步练习
				intent.putExtra("CHAPTERSBEAN", mChaptersBean);
			}
			intent.putExtra("SUBJECTBEAN", mAccountInformationBean);
			startActivity(intent);
			finish();
			break;
		// btn_common is the header button bound to mBack.
		case R.id.btn_common:
			finish();
			break;
		}
	}

	/**
	 * Prompts a logged-out user to sign in. PracticeResultDialog shows itself in its constructor,
	 * so the setters below update a dialog that is already visible. Its cancel button dismisses it
	 * on its own.
	 */
	private void showLoginDialog() {
		PracticeResultDialog dialog = new PracticeResultDialog(this);
		dialog.setOkbtnText("立即登录");
		dialog.setTipContentText(getResources().getString(
				R.string.practice_result));
		dialog.setOkOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent loginIntent = new Intent(PracticeResultActivity.this,
						LoginActivity.class);
				startActivity(loginIntent);
			}
		});
	}
	
	/**
	 * Lists recommended videos with name, play count and thumbnail. The error drawable stands in
	 * when the thumbnail URL is null or empty.
	 */
	class VideoListAdapter extends BaseAdapter {
		List<VideoBean> list;
		Context context;

		public VideoListAdapter(Context context, List<VideoBean> list) {
			this.list = list;
			this.context = context;
		}

		@Override
		public int getCount() {
			return list.size();

		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			VideoBean bean = (VideoBean) getItem(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.practice_recommendvideo_item, null);
				WebImageView imageView = (WebImageView) convertView.findViewById(R.id.video_img);
				TextView name = (TextView) convertView.findViewById(R.id.video_name);
				TextView view_count = (TextView) convertView.findViewById(R.id.play_times);
				name.setText(bean.getProductName());
				view_count.setText("播放次数："+bean.getViewCount());
				if(bean.getThumbnailUrl()!=null && !"".equals(bean.getThumbnailUrl())){
					imageView.setURLAsync(bean.getThumbnailUrl(), R.drawable.error);
				}else{
					imageView.setImageResource(R.drawable.error);
				}
			}
			return convertView;
		}

	}
	
	/**
	 * Receives the recommended-video list. OnStart shows the loading dialog, and each of the other
	 * callbacks dismisses it.
	 */
	private AbstractWebLoadManager.OnWebLoadListener<ResultBean> mVideoListener = new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {

		@Override
		public void OnPaserComplete(ResultBean mResultBean) {
			dismissLoaddialog();
			if (mResultBean == null || mResultBean.getResult() == null) {
				return;
			}
			List<VideoBean> videos = (List<VideoBean>) mResultBean.getResult();
			// A null or empty list leaves the list view without an adapter.
			if (videos != null && videos.size() > 0) {
				VideoListAdapter mVideoListAdapter = new VideoListAdapter(PracticeResultActivity.this, videos);
				mMyListView.setAdapter(mVideoListAdapter);
			}
			// The login prompt follows any non-null result, whether or not videos were found.
			if (!HStudyApplication.isLogin) {
				showLoginDialog();
			}
		}

		@Override
		public void OnError(String error) {
			dismissLoaddialog();
		}

		@Override
		public void OnCancel() {
			dismissLoaddialog();
		}

		@Override
		public void OnStart() {
			showDialog(PracticeResultActivity.this);
		}

	};
	
	//获取推荐视频列表
	private void getVideoList() {
		VideoListManager manager = new VideoListManager(PracticeResultActivity.this, IPUtils.HXX_VIDEOLIST);
		manager.setManagerListener(mVideoListener);
		manager.startManager(buildVideoHttpEntity());
	}
	
	/**
	 * The body is JSON: page {curPage 1, numPerPage 4} and a query with subjectId, plus chapterId
	 * and textbookId for type 3, and resType "3". Returns null if building the JSON throws.
	 */
	private HttpEntity buildVideoHttpEntity() {
		JSONObject params = new JSONObject();
		try {
			JSONObject object_page = new JSONObject();
			object_page.put("curPage", 1);
			object_page.put("numPerPage", 4);
			JSONObject object_query = new JSONObject();
			object_query.put("subjectId", mAccountInformationBean.getSubjectId());
			if (practice_type == 3) {
				object_query.put("chapterId", mChaptersBean.getChapterId());
				object_query.put("textbookId", mAccountInformationBean.getTextbooksId());
			}

			object_query.put("resType", "3");
			params.put("page", object_page);
			params.put("query", object_query);
			LogUtils.d("------视频列表接口----", params.toString());
			return new StringEntity(params.toString(), "UTF-8");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private void getVideoResourceDetail(String id) {
		// The detail URL is the resource-detail base followed by "/" and the tapped video's resId.
		VideoPlayManager manager = new VideoPlayManager(PracticeResultActivity.this, IPUtils.HXX_RESOURCEDETAIL+"/"+id);
		manager.setManagerListener(mVideoPlayListener);
		manager.startManager();
	}
	
	/**
	 * Handles the tapped video's detail. A null result or a missing video URL ends quietly once
	 * the loading dialog closes.
	 */
	private AbstractWebLoadManager.OnWebLoadListener<ResultBean> mVideoPlayListener = new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {

		@Override
		public void OnPaserComplete(ResultBean result) {
			dismissLoaddialog();
			if (result == null || result.getResult() == null) {
				return;
			}
			final VideoStudyBean mVideoStudyBean = (VideoStudyBean) result.getResult();
			if (mVideoStudyBean == null || mVideoStudyBean.getQ_video_url() == null) {
				return;
			}
			// The current subject's name is copied onto the video before the network check.
			mVideoStudyBean.setSub_name(mAccountInformationBean.getSubjectName());
			checkNetState(mAccountInformationBean,mVideoStudyBean);
			
		}

		@Override
		public void OnError(String error) {
			dismissLoaddialog();
		}

		@Override
		public void OnCancel() {
			dismissLoaddialog();
		}

		@Override
		public void OnStart() {
			showDialog(PracticeResultActivity.this);
		}

	};
	
	/**
	 * With no active network it shows a toast. A non-Wi-Fi network with the CANNOWIFI setting off
	 * (default false) asks first; otherwise it plays at once. In both playing paths a logged-in
	 * user's history entry is sent before the player opens.
	 */
	private void checkNetState(final AccountInformationBean mAccountInformationBean,final VideoStudyBean videoStudyBean) {
		boolean isCanNoWifi=PreferenceUtils.getInstance().getSettingBool("CANNOWIFI", false);
		ConnectivityManager connectivityManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo == null) {
			Toast.makeText(getActivity(), "请检查网络连接", Toast.LENGTH_SHORT).show();
		} else {
			if (networkInfo.getType() != ConnectivityManager.TYPE_WIFI && isCanNoWifi==false) {
				// The dialog is created once, but its listeners are rebound on every call so the
				// buttons act on this call's video.
				if (mCustomMenu == null) {
					mCustomMenu = new CommonDialog(PracticeResultActivity.this, R.style.Loading,
						R.layout.tishi_dialog);
				}
				TextView title = (TextView) mCustomMenu.findViewById(R.id.tv_tishi);
				title.setText("当前无wifi，是否允许用流量播放？");
				TextView setok = (TextView) mCustomMenu.findViewById(R.id.tv_ok);
				TextView setcancel = (TextView) mCustomMenu.findViewById(R.id.tv_cancel);
				setok.setText("确定");
				setok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismissDialog();
						if (HStudyApplication.isLogin) {
							addVideoHistory(mAccountInformationBean.getSubjectId(), mAccountInformationBean.getSubjectName(),videoStudyBean);
						}
						UIHelper.playVideo(PracticeResultActivity.this, videoStudyBean.getQ_video_url());
					}
				});
				
				setcancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismissDialog();
					}
				});
				mCustomMenu.setparams();
				mCustomMenu.show();
			} else {
				if (HStudyApplication.isLogin) {
					addVideoHistory(mAccountInformationBean.getSubjectId(), mAccountInformationBean.getSubjectName(),videoStudyBean);
				}
				UIHelper.playVideo(PracticeResultActivity.this, videoStudyBean.getQ_video_url());
			}
			
		}
		
	}
	
	/**
	 * Closes the non-Wi-Fi dialog only if it exists and is showing, and does nothing otherwise.
	 */
	protected void dismissDialog() {
		if (mCustomMenu != null && mCustomMenu.isShowing()) {
			mCustomMenu.dismiss();
		}
	}
	
	/**
	 * History requests report to this listener, whose callbacks are empty: no loading dialog is
	 * shown and the outcome is ignored.
	 */
	private AbstractWebLoadManager.OnWebLoadListener<ResultBean> mAddVideoListener = new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {

		@Override
		public void OnPaserComplete(ResultBean result) {

		}

		@Override
		public void OnError(String error) {

		}

		@Override
		public void OnCancel() {

		}

		@Override
		public void OnStart() {

		}

	};
	
	/**
	 * Builds a UTF-8 form body of session id, subject code and name, video URL, knowledge name as
	 * title, image URL, resource id and an empty instroduction field. The list goes through
	 * UrlUtil.dealParams with "hxtVideo.addHistory" before encoding. Returns null if encoding
	 * fails.
	 */
	private HttpEntity buildAddVideoHttpEntity(String id,String name,VideoStudyBean mVideoStudyBean) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(ZBasicNameValuePair.createBasicNameValuePair("sessionId",
				AamUserBeanUtils.getInstance().getAamUserBean().getSessionId()));
		params.add(ZBasicNameValuePair.createBasicNameValuePair("subjectCode", id));
		params.add(ZBasicNameValuePair.createBasicNameValuePair("subjectName", name));
		params.add(ZBasicNameValuePair.createBasicNameValuePair("url", mVideoStudyBean.getQ_video_url()));
		params.add(ZBasicNameValuePair.createBasicNameValuePair("title", mVideoStudyBean.getKnowledge_name()));
		params.add(ZBasicNameValuePair.createBasicNameValuePair("imgurl", mVideoStudyBean.getQ_vedio_image_url()));
		params.add(ZBasicNameValuePair.createBasicNameValuePair("resId", mVideoStudyBean.getQ_id()));
		params.add(ZBasicNameValuePair.createBasicNameValuePair("instroduction", ""));
		List<NameValuePair> newparams = UrlUtil.dealParams(params, "hxtVideo.addHistory", PracticeResultActivity.this);
		HttpEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(newparams, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// sessionId (first entry) is left out of the log
		LogUtils.d("------记录视频平台播放记录接口----", params.subList(1, params.size()).toString());
		return entity;
	}
	
	//记录视频播放地址接口
	private void addVideoHistory(String id,String name,VideoStudyBean mVideoStudyBean) {
		// Posts the history form to UrlUtil.ROOT_URL through mAddVideoListener; callers invoke
		// this only for logged-in users.
		EditionAddManager manager = new EditionAddManager(PracticeResultActivity.this, UrlUtil.ROOT_URL);
		manager.setManagerListener(mAddVideoListener);
		manager.startManager(buildAddVideoHttpEntity(id, name, mVideoStudyBean));
	}
	
}
