/*
 * Shows the subjects of the current textbook volume as tabs in a pager, one fragment per subject,
 * and lets the user switch volume or open the textbook edition screen. On creation it restores the
 * volume, grade and period ids from preferences. It then fills the tabs from the local database
 * through an AsyncTask and a Handler when logged in, and from the server through
 * SubjectListManager otherwise. Both paths refill the one shared mSubjectList that the pager
 * adapter reads, then notify the adapter and the indicator. Choosing a volume in the popup saves
 * the new ids and reloads subjects; for a logged-in user it also stores the list locally and posts
 * each subject's edition to the server. The edition button needs a login: a later login broadcast
 * reopens that screen, and its OK result reloads the tabs from the database.
 */
package com.cylalix.hxx.practice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.TabPageIndicator;
import com.cylalix.hxx.BaseActivity;
import com.cylalix.hxx.HStudyApplication;
import com.cylalix.hxx.R;
import com.cylalix.hxx.accout.LoginActivity;
import com.cylalix.hxx.accout.bean.AamUserBeanUtils;
import com.cylalix.hxx.db.HxxLocalDatabase;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.http.utils.UrlUtil;
import com.cylalix.hxx.http.utils.ZBasicNameValuePair;
import com.cylalix.hxx.more.bean.AccountInformationBean;
import com.cylalix.hxx.practice.bean.PracticeSubjectBean;
import com.cylalix.hxx.practice.bean.VolumeBean;
import com.cylalix.hxx.practice.manager.EditionAddManager;
import com.cylalix.hxx.practice.manager.SubjectListManager;
import com.cylalix.hxx.practice.manager.VolumListManager;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.PreferenceUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The activity is its own click listener, so onClick tells the back, volume and edition buttons
 * apart by view id.
 */
public class SynchronousGradeActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * These fields are filled by xUtils injection in onCreate and are null until
	 * x.view().inject(this) has run, which is why initTitle is called after it.
	 */
	@ViewInject(R.id.btn_common)
	private ImageButton mBack;
	@ViewInject(R.id.ibtn_search)
    private ImageButton mSearch;
	@ViewInject(R.id.back_btn)
    private ImageButton mNews;
	@ViewInject(R.id.tv_title_name)
	private TextView mTitle;
	
	@ViewInject(R.id.subject_gradechoose_btn)
	private ImageButton subject_gradechoose_btn;
	@ViewInject(R.id.textbook_version_btn)
	private ImageButton textbook_version_btn;
	
	/**
	 * Spacer views sized to the status bar and navigation bar heights; they are looked up only on
	 * KITKAT and later and stay null on older devices.
	 */
	private View navigation_view;
	private View status_view;
	
	private TabPageIndicatorAdapter adapter;
	private ViewPager pager;
	private TabPageIndicator indicator;
	
    /**
     * Rebuilt each time a subject list is loaded and passed as an extra to the edition screen; it
     * is still null if no list has been loaded yet.
     */
    private PracticeSubjectBean mPracticeSubjectBean;           //现要修改的版本信息
	/**
	 * The same list instance is handed to TabPageIndicatorAdapter, so it is always cleared and
	 * refilled in place rather than replaced, and the adapter sees every change after a notify.
	 */
	private List<AccountInformationBean> mSubjectList;
    /**
     * These four ids mirror the SYNCHRONOUS_* preference keys; the adapter reads them when it
     * builds each fragment's arguments.
     */
    public String current_gradeId;
    public String current_periodsId;
    public String current_volumeId;
    public String current_volumeName;
    
    /**
     * Stays null until a volume fetch returns a non-empty list; after that the cached list is
     * reused, so the popup opens without another request.
     */
    private List<VolumeBean> mVolumeList;
    /**
     * Set when an unlogged user taps the edition button and is sent to login; the receiver acts on
     * a login broadcast only while this is true, then clears it, so one tap opens at most one
     * edition screen.
     */
    private boolean isrefresh = false;
    /**
     * Cleared after a non-empty subject result, so only a volume the user picked triggers
     * editionAdd, not the load in onCreate.
     */
    private boolean isReSetGrade = false;        //是否是重新选择的册别信息
    /**
     * Only CHANGE_VERSION_REQUEST_CODE is checked in onActivityResult; the login screen is started
     * with plain startActivity.
     */
    public static int CHANGE_VERSION_REQUEST_CODE = 101;
	public static int LOGIN_REQUEST_CODE = 102;
	
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before setContentView, or the platform throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);      ///去掉activity的头标题
		super.onCreate(savedInstanceState);
		setContentView(R.layout.synchronous_grade);
		x.view().inject(this);

		initTitle();
		mSubjectList = new ArrayList<AccountInformationBean>();
		// The adapter holds a reference to mSubjectList, so its page count follows that list.
		adapter = new TabPageIndicatorAdapter(getSupportFragmentManager(), mSubjectList);
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);

		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageSelected(int arg0) {
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			public void onPageScrollStateChanged(int arg0) {

			}
		});

		// Restore the last chosen volume; the popup's item handler writes all four keys together,
		// and these defaults are used while nothing has been saved.
		current_gradeId = PreferenceUtils.getInstance().getSettingStr("SYNCHRONOUS_GRADEID", "7");
		current_periodsId = PreferenceUtils.getInstance().getSettingStr("SYNCHRONOUS_PERIODSID", "cz");
		current_volumeName = PreferenceUtils.getInstance().getSettingStr("SYNCHRONOUS_VOLUMENAME", "七年级上册");
		current_volumeId = PreferenceUtils.getInstance().getSettingStr("SYNCHRONOUS_VOLUMEID", "V027");
		
		//判断是否登录过，有无该用户所学册别的学科及对应的版本信息
		if(HStudyApplication.isLogin)
		{
			//若已登录，从本地数据库读取当前册别的科目信息
			CompressPicTask mCompressPicTask = new CompressPicTask();
			// The task reads the database off the main thread; its result goes to handler, which
			// falls back to the server request when the list is unusable.
			mCompressPicTask.execute();
		}
		else
		{
			//默认也获取当前的科目信息
			getSubjectsList(current_gradeId);
		}
	}
	
    private void initTitle() {
    	setTintResource(R.drawable.bg_top);
    	// On KITKAT and later the spacer views get the heights returned by getStatusHeight and
    	// getNavigationHeight.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	  	  navigation_view = (View) findViewById(R.id.navigation_view);
	  	  status_view = (View) findViewById(R.id.status_view);
	  	  int statusheight = getStatusHeight(this);
	  	  int navigationheight = getNavigationHeight(this);
	  	  status_view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,statusheight));
	  	  navigation_view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,navigationheight));
      } 
		
		mBack.setImageResource(R.drawable.ic_back);
		mSearch.setVisibility(View.INVISIBLE);
		mNews.setVisibility(View.INVISIBLE);
		// Uses the same preference key and default as onCreate, so the title matches
		// current_volumeName at startup.
		final String gradeName = PreferenceUtils.getInstance().getSettingStr("SYNCHRONOUS_VOLUMENAME" , "七年级上册");
		mTitle.setText(gradeName);
		
		subject_gradechoose_btn.setVisibility(View.VISIBLE);
		textbook_version_btn.setVisibility(View.VISIBLE);
		
		subject_gradechoose_btn.setOnClickListener(this);
		textbook_version_btn.setOnClickListener(this);
		
        mBack.setOnClickListener(this);
        // Registered here and unregistered in onDestroy; it only listens for the login-success
        // action.
        IntentFilter myIntentFilterUpdateGrade = new IntentFilter();
        myIntentFilterUpdateGrade.addAction("action.loginsuccess");
        registerReceiver(mBroadcastReceiver,myIntentFilterUpdateGrade);
	}
	
	/**
	 * Replaces the tabs with a stored list and rebuilds mPracticeSubjectBean for the current
	 * grade; unlike the server path it never calls editionAdd.
	 */
	private void getSubjectListFromDB(List<AccountInformationBean> mList) 
	{
		mSubjectList.clear();
		mPracticeSubjectBean = new PracticeSubjectBean();
		mPracticeSubjectBean.setmAccountInformationBean(mList);
		mPracticeSubjectBean.setGradeId(current_gradeId);
		
		mSubjectList.addAll(mList);
		adapter.notifyDataSetChanged();
		indicator.notifyDataSetChanged();
		// Jump back to the first tab after each reload, since the old position may be past the end
		// of the new list.
		indicator.setCurrentItem(0);
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) {
		case R.id.btn_common:
            finish();
			break;
		case R.id.subject_gradechoose_btn:
			// The volume list is fetched lazily on the first tap; the listener caches it and opens
			// the popup itself once it arrives.
			if(mVolumeList != null)
			{
				showVolumeSelectDialog(subject_gradechoose_btn , mVolumeList);
			}
			else
			{
				getVolumList();
			}
			break;
		case R.id.textbook_version_btn:
			// The login state is checked at tap time; when logged out the flags are set so that
			// the login broadcast can carry on to the edition screen, and
			// PracticeMainActivity.isFresh is raised as well.
			if(HStudyApplication.isLogin)
			{
				Intent intent = new Intent(SynchronousGradeActivity.this , TextbookVersionActivity.class);
				intent.putExtra("PracticeSubjectBean", mPracticeSubjectBean);
				startActivityForResult(intent , CHANGE_VERSION_REQUEST_CODE);
			}
			else 
			{
				isrefresh = true;
				PracticeMainActivity.isFresh = true;
				Intent loginIntent = new Intent(SynchronousGradeActivity.this , LoginActivity.class);
				startActivity(loginIntent);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Opens a full-width popup listing the volumes under the anchor. Choosing a row saves the four
	 * ids to fields and preferences, updates the title, marks the choice as user-made and reloads
	 * subjects for that grade.
	 */
	private void showVolumeSelectDialog(View anchor , List<VolumeBean> volumelist) {
    	View view = LayoutInflater.from(this).inflate(R.layout.grade_choose_list, null);
    	final PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable is set because on older Android versions a PopupWindow without one
		// does not react to outside touches.
		window.setBackgroundDrawable(new BitmapDrawable());
		window.setOutsideTouchable(true);
		window.setTouchInterceptor(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Outside touches reach this interceptor because the window is outside-touchable;
				// they close the popup and are consumed.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE)
				{
					window.dismiss();
					return true;
				}
				return false;
			}
		});
    	ListView List = (ListView) view.findViewById(R.id.grade_choose_listView);
    	if(volumelist != null)
    	{
    	    GradeListAdapter adapter = new GradeListAdapter(SynchronousGradeActivity.this , volumelist);
        	List.setAdapter(adapter); 
    	}
    	window.showAsDropDown(anchor);
    	window.setFocusable(true);
        window.update();
    	window.showAtLocation(anchor, Gravity.BOTTOM, 0, 10);
    	List.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,final int position, long id)
			{
				// The row's bean is read from the list's adapter, which is the GradeListAdapter
				// built over volumelist.
				VolumeBean mVolumeBean = (VolumeBean) parent.getAdapter().getItem(position);
		        current_gradeId = mVolumeBean.getGradeId();
		        current_periodsId = mVolumeBean.getPeriodsId();
		        current_volumeName = mVolumeBean.getVolumeName();
		        current_volumeId = mVolumeBean.getVolumeId();
				mTitle.setText(mVolumeBean.getVolumeName());
				//保存当前册别信息
				PreferenceUtils.getInstance().SetSettingString("SYNCHRONOUS_VOLUMENAME", current_volumeName);
				PreferenceUtils.getInstance().SetSettingString("SYNCHRONOUS_VOLUMEID", current_volumeId);
				PreferenceUtils.getInstance().SetSettingString("SYNCHRONOUS_PERIODSID", current_periodsId);
				PreferenceUtils.getInstance().SetSettingString("SYNCHRONOUS_GRADEID", current_gradeId);
				//重新选择的册别信息
				isReSetGrade = true;
				// current_periodsId has just been updated, so the request built from this grade id
				// pairs it with the new period.
				getSubjectsList(mVolumeBean.getGradeId());  
				window.dismiss();
			}
		});
    }
	
	//通过册别信息获取对应的科目列表
	private void getSubjectsList(String gradeId) {
		// Clearing before the request empties the pager's backing list; the adapter and
		// indicator are notified at once and again when results arrive.
		mSubjectList.clear();
		adapter.notifyDataSetChanged();
		indicator.notifyDataSetChanged();
		// A new manager is made for each request, using the current period id; the result arrives
		// in mSubjectsManagerListener.
		SubjectListManager subjectsManager = new SubjectListManager(this, UrlUtil.ROOT_URL, current_periodsId);
		subjectsManager.setManagerListener(mSubjectsManagerListener);
		subjectsManager.startManager(buildHttpEntity(gradeId));
	}
	
    /**
     * Shows the loading dialog while the request runs. On a successful, non-empty result it fills
     * the tabs. A failed or empty result leaves the tabs empty, because getSubjectsList cleared
     * them before the request.
     */
    private AbstractWebLoadManager.OnWebLoadListener<ResultBean> mSubjectsManagerListener = new AbstractWebLoadManager.OnWebLoadListener<ResultBean>(){
		@Override
		public void OnStart() {
			showDialog(SynchronousGradeActivity.this);
		}

		@Override
		public void OnCancel() {
			dismissLoaddialog();
		}

		@Override
		public void OnError(String error) {
			dismissLoaddialog();
			// Error results only show a toast with the message; the tabs stay cleared.
			Toast.makeText(getApplication(), error, 1).show();
		}

		@SuppressWarnings("unchecked")
		@Override
		public void OnPaserComplete(ResultBean mResultBean) {
			dismissLoaddialog();
			// An empty code counts as success; a result with any non-empty code is dropped without
			// a message, apart from closing the dialog.
			if(mResultBean != null && TextUtils.isEmpty(mResultBean.getCode()))
			{
				List<AccountInformationBean> t = (List<AccountInformationBean>) mResultBean.getResult();
				if(t != null && t.size() > 0)
				{
					//构造用户选择信息的PracticeSubjectBean实例
					mPracticeSubjectBean = new PracticeSubjectBean();
					mPracticeSubjectBean.setmAccountInformationBean(t);
					mPracticeSubjectBean.setGradeId(current_gradeId);
					
					mSubjectList.addAll(t);
					adapter.notifyDataSetChanged();
					indicator.notifyDataSetChanged();
					indicator.setCurrentItem(0);
					// Only a logged-in user's own volume choice is saved and posted; the flag is
					// then reset so that later loads don't post again.
					if(HStudyApplication.isLogin && isReSetGrade)     //已登录，告知后台当前登录用户所选科目版本相关信息
					{
						editionAdd();
					}
					//不是重新选择的册别信息
					isReSetGrade = false;
				}
			}
		}
	};
	
	/**
	 * Maps a subject id to a drawable resource name; for example, "jcsub02" gives
	 * "subject_math_selector", and any id not listed gets "subject_other_selector". It calls
	 * equals on subjectId, so the id must not be null.
	 */
	public String getDrawableName(String subjectId){
		if (subjectId.equals("jcsub01")) {
			return "subject_language_selector";
		} else if (subjectId.equals("jcsub02")) {
			return "subject_math_selector";
		} else if (subjectId.equals("jcsub03")) {
			return "subject_english_selector";
		} else if (subjectId.equals("jcsub13")) {
			return "subject_physics_selector";
		} else if (subjectId.equals("jcsub11")) {
			return "subject_history_selector";
		} else if (subjectId.equals("jcsub14")) {
			return "subject_chemistry_selector";
		}  else if (subjectId.equals("jcsub15")) {
			return "subject_biology_selector";
		}  
		return "subject_other_selector";
	}
	
	
	/**
	 * Pages come straight from the activity's subject list, and each page is built from the
	 * current ids at the moment the pager asks for it.
	 */
	class TabPageIndicatorAdapter extends FragmentStatePagerAdapter
		implements IconPagerAdapter
	{
		List<AccountInformationBean> mAccountInformation;
		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}
		public TabPageIndicatorAdapter(FragmentManager fragmentManager , List<AccountInformationBean> list) {
			super(fragmentManager);
			mAccountInformation = list;
		}

		/**
		 * Each page is a new ItemFragment whose arguments hold the subject bean and the current
		 * volume, period and grade ids as they stand when the pager creates it.
		 */
		public android.support.v4.app.Fragment getItem(int position) {
			Fragment fragment = new ItemFragment();
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("AccountInformation", mAccountInformation.get(position));
			mBundle.putSerializable("VolumeId", current_volumeId);
			mBundle.putSerializable("PeriodsId", current_periodsId);
			mBundle.putSerializable("GradeId", current_gradeId);
			fragment.setArguments(mBundle);
			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final ItemFragment f = (ItemFragment) super.instantiateItem(container, position);
			return f;
		}
		
		/**
		 * Returning POSITION_NONE makes the pager destroy and rebuild every fragment on
		 * notifyDataSetChanged, so a new subject list or volume reaches fresh fragments rather
		 * than stale ones.
		 */
		@Override
		public int getItemPosition(Object object)
		{
			return POSITION_NONE;
		}
		

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside the list; for example, position 5 with 3 subjects
			// gives index 2.
			return (mAccountInformation.get(position % mAccountInformation.size())).getSubjectName();
		}

		@Override
		public int getCount() {
			return mAccountInformation.size();
		}
		
		/**
		 * The drawable is found by name at runtime; getIdentifier returns 0 when no resource of
		 * that name exists.
		 */
		public int getIconResId(int index) {
            int icon;
            icon = getResources().getIdentifier(getDrawableName(mAccountInformation.get(index).getSubjectId()), "drawable", getPackageName());
            return icon;
        }
		
	}
    
	@Override
    public void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the edition screen is handled: the current grade id is copied
		// into a separate edition key, and the tabs are reloaded from the database list.
		if(requestCode == CHANGE_VERSION_REQUEST_CODE && resultCode == RESULT_OK){
			String textbookGradeId = PreferenceUtils.getInstance().getSettingStr("SYNCHRONOUS_GRADEID", "7");
			PreferenceUtils.getInstance().SetSettingString("SYNCHRONOUS_TEXTBOOKVERSION_GRADEID",textbookGradeId); //记录当前册别

			List<AccountInformationBean> mList = HxxLocalDatabase.getInstence(SynchronousGradeActivity.this).getSubjectEditionList();
			getSubjectListFromDB(mList);
		}
	}
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A login broadcast is acted on only after the edition button set isrefresh, so logins
			// started elsewhere are ignored.
			if(intent.getAction().equals("action.loginsuccess")
					&& isrefresh){
				isrefresh = false;
				// Login is checked again, and the edition screen opens only if the application
				// flag now reports it.
				if(HStudyApplication.isLogin)
				{
					Intent intent1 = new Intent(SynchronousGradeActivity.this, TextbookVersionActivity.class);
					intent1.putExtra("PracticeSubjectBean", mPracticeSubjectBean);
					startActivityForResult(intent1 , CHANGE_VERSION_REQUEST_CODE);
				}
			}
		}
	};
	
	
	/**
	 * Loads the stored subject list in the background; the loading dialog opens in onPreExecute
	 * and is closed either here on a null result or in handler.
	 */
	class CompressPicTask extends AsyncTask<String, Integer, List<AccountInformationBean>> {
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(SynchronousGradeActivity.this);
		}

		protected void onPostExecute(List<AccountInformationBean> result) {
			super.onPostExecute(result);
			if (result != null) {
				// The list is passed through handler, which dismisses the dialog and chooses
				// between the local list and a server fetch.
				Message msg = new Message();
				msg.obj = result;
				handler.sendMessage(msg);
			} else {
				dismissLoaddialog();
			}
		}

		protected List<AccountInformationBean> doInBackground(String... params) {
			List<AccountInformationBean> mList = HxxLocalDatabase.getInstence(SynchronousGradeActivity.this).getSubjectEditionList();
			return mList;
		}
	}

	/**
	 * Uses the stored list only when it holds 1 to 6 subjects; for example, an empty list or one
	 * with 7 subjects makes it fetch from the server for the current grade instead.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			dismissLoaddialog();
			if (msg.obj != null) {
				List<AccountInformationBean> mList = (List<AccountInformationBean>) msg.obj;
				if (mList != null && mList.size() != 0 && mList.size() <= 6) {  
		            getSubjectListFromDB(mList);
				} else {
					getSubjectsList(current_gradeId);
				}
			}
		}
	};
	
	
	//获取重新设置册别的册别信息列表
	private void getVolumList() {
		// This request has no parameters of its own; UrlUtil.dealParams adds the method name
		// "temporary.volume" and whatever else it supplies.
		VolumListManager manager = new VolumListManager(getActivity(), UrlUtil.ROOT_URL);
		manager.setManagerListener(mVolumListListener);
		manager.startManager(buildVolumeHttpEntity());
	}
	
    
    /**
	 * 将当前科目列表保存到本地数据库，并把各科目的教材版本信息提交到服务器
	 */
	private void editionAdd() 
	{
		// At this point mSubjectList holds the list just received, so both the database and the
		// request reflect the newly chosen volume.
		HxxLocalDatabase.getInstence(this).initSubjectEditionList(getActivity(),
				mSubjectList);
		EditionAddManager manager = new EditionAddManager(this,UrlUtil.ROOT_URL);
		manager.setManagerListener(mEditionAddListener);
		manager.startManager(buildEditionAddHttpEntity());
	}
	
	/**
     * 获取册别信息列表
     */
    private AbstractWebLoadManager.OnWebLoadListener<ResultBean> mVolumListListener = new AbstractWebLoadManager.OnWebLoadListener<ResultBean>()
    {
        // On a successful, non-empty result the list is cached and the popup is shown. An empty
        // list or a failed code shows a toast, and the dialog is dismissed on every path.
        @SuppressWarnings("unchecked")
        @Override
        public void OnPaserComplete(ResultBean t)
        {
            if(t != null && TextUtils.isEmpty(t.getCode()))
            {
                List<VolumeBean> list = (List<VolumeBean>) t.getResult();
                if(list != null && list.size() > 0)
                {
                	mVolumeList = list;
                	showVolumeSelectDialog(subject_gradechoose_btn , list);
                }
                else
                {
                    Toast.makeText(getApplication(), "暂无可选信息", 1).show();
                }
            }
            else
            {
                Toast.makeText(getApplication(), "网络不佳，稍后重试", 1).show();
            }
            dismissLoaddialog();
        }
        @Override
        public void OnError(String error)
        {
            dismissLoaddialog();
        }
        @Override
        public void OnCancel()
        {
            dismissLoaddialog();
        }
        @Override
        public void OnStart()
        {
            showDialog(getActivity());
        }
    };

    /**
     * Every callback is empty, so the outcome of the edition post is ignored and no loading dialog
     * is shown for it.
     */
    private AbstractWebLoadManager.OnWebLoadListener<ResultBean> mEditionAddListener = new AbstractWebLoadManager.OnWebLoadListener<ResultBean>()
    {
        @Override
        public void OnPaserComplete(ResultBean t)
        {
            
        }
        @Override
        public void OnError(String error)
        {
        }
        @Override
        public void OnCancel()
        {
        }
        @Override
        public void OnStart()
        {
        }
    };

    
    /**
     * Caches the row's TextView in the view tag, so findViewById runs once per inflated row.
     */
    static class HolderView {
		TextView gradeName;
	}
    
	class GradeListAdapter extends ArrayAdapter<VolumeBean> {
		private LayoutInflater mInflater;
		/**
		 * Row views are cached by position, so each position keeps its own view.
		 */
		WeakHashMap<Integer, View> map = new WeakHashMap<Integer, View>();
		public GradeListAdapter(Context context , List<VolumeBean> list) {
			super(context, 0, list);
			mInflater = LayoutInflater.from(context);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			VolumeBean bean = (VolumeBean) getItem(position);
			HolderView holderView = null;
			// The view passed in by the list is replaced with this adapter's own cached view for
			// the position, or inflated when none is cached.
			convertView = map.get(position);
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.grade_choose_item, null);
				holderView = new HolderView();
				holderView.gradeName = (TextView) convertView.findViewById(R.id.grade_name);
				convertView.setTag(holderView);
			} else {
				holderView = (HolderView) convertView.getTag();
			}
			holderView.gradeName.setText(bean.getVolumeName());
			map.put(position, convertView);
			return convertView;
		}
	}
	
	/**
     * 构造通过册别信息获取对应科目列表的HttpEntity
     * @param gradeId
     * @return
     */
    private HttpEntity buildHttpEntity(String gradeId)
    {
        HttpEntity entity = null;
        List<NameValuePair>  params = new ArrayList<NameValuePair>();
        // The grade id is the only parameter of its own; dealParams adds the method name
        // "temporary.subject" to the list.
        params.add(ZBasicNameValuePair.createBasicNameValuePair("gardeId", gradeId));   //册别Id
        List<NameValuePair> newparams = UrlUtil.dealParams(params, "temporary.subject",this);
        try
        {    
            // UTF-8 is a charset every Java platform must support; if encoding did fail, entity
            // would stay null and null would be returned.
            entity = new UrlEncodedFormEntity(newparams, HTTP.UTF_8); 
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        LogUtils.d("------根据年级查学科----", newparams.toString());
        return entity;
    }
    
    /**
	 * 构造获取册别的HttpEntity
	 * 
	 * @return
	 */
	private HttpEntity buildVolumeHttpEntity() {
		HttpEntity entity = null;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		List<NameValuePair> newparams = UrlUtil.dealParams(params,
				"temporary.volume", this);
		try {
			entity = new UrlEncodedFormEntity(newparams, HTTP.UTF_8);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		LogUtils.d("------获取全部册别----", newparams.toString());
		return entity;
	}
	
	/**
     * 构造提交用户各科目教材版本信息的HttpEntity
     * @return
     */
    private HttpEntity buildEditionAddHttpEntity() {
		HttpEntity entity = null;
		// Builds {"data":[...]} with one object per subject, in tab order, holding its subject
		// code and name and its edition id and name.
		JSONObject param = new JSONObject();
		try {
			JSONArray array = new JSONArray();
			for (AccountInformationBean bean : mSubjectList) {
				JSONObject object = new JSONObject();
				object.put("subjectCode", bean.getSubjectId());
				object.put("subjectName", bean.getSubjectName());
				object.put("editionId", bean.getEditionId());
				object.put("editionName", bean.getEditionName());
				array.put(object);
			}
			param.put("data", array);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// sessionId goes in before dealParams, while the JSON "data" field is appended after it,
		// so it is the last pair in the request.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(ZBasicNameValuePair.createBasicNameValuePair("sessionId",
				AamUserBeanUtils.getInstance().getAamUserBean().getSessionId()));
		List<NameValuePair> newparams = UrlUtil.dealParams(params,
				"exercise.addEditionBatch", this);
		newparams.add(ZBasicNameValuePair.createBasicNameValuePair("data",
				param.toString()));
		try {
			entity = new UrlEncodedFormEntity(newparams, HTTP.UTF_8);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		LogUtils.d("------记录用户学科教材版本信息----", newparams.toString());
		return entity;
	}
    
    
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		// Removes the receiver registered in initTitle and clears the pending-login flag along
		// with it.
		getActivity().unregisterReceiver(mBroadcastReceiver);
		isrefresh = false;
	}

}
