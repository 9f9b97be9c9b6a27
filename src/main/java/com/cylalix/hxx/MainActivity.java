/*
 * Runs the home screen: the main fragment fills a content frame beside a left drawer showing the
 * signed-in user's profile and settings entries. onCreate starts the heartbeat, registers two
 * receivers, binds views, fills the drawer from the cached user bean, points the note module's
 * URLs at their servers, then requests the subject list and the grade/school init data. Replies
 * come back through listener fields: subjects are cached under Subject.key, and grade and school
 * lists are written to the local database on a worker thread. getMnoteUserInfo needs that subject
 * cache, stores the pen user, then calls checkMessage to pair the pen or open the book screen.
 */
package com.cylalix.hxx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import android.support.v4.app.FragmentManager;
import com.umeng.analytics.MobclickAgent;
import com.cylalix.bluetooth.note.common.ACache;
import com.cylalix.bluetooth.note.common.JumpClass;
import com.cylalix.bluetooth.note.common.ToastUtil;
import com.cylalix.bluetooth.note.model.BaseModel;
import com.cylalix.bluetooth.note.model.Subject;
import com.cylalix.bluetooth.note.model.UserLoginRememberInfo;
import com.cylalix.bluetooth.note.model.UserModel;
import com.cylalix.bluetooth.note.pen.NeoSampleService;
import com.cylalix.bluetooth.note.ui.PenPairConnectionActivity;
import com.cylalix.bluetooth.note.ui.SingleFlingBookActivity;
import com.cylalix.bluetooth.note.url.UrlUtil;
import com.cylalix.bluetooth.note.util.PenDataStorageUtil;
import com.cylalix.hxx.accout.AccountSecurityActivity;
import com.cylalix.hxx.accout.BasicInformationActivity;
import com.cylalix.hxx.accout.LoginActivity;
import com.cylalix.hxx.accout.LoginNewActivity;
import com.cylalix.hxx.accout.manager.ReaultManager;
import com.cylalix.hxx.accout.bean.AamUserBean;
import com.cylalix.hxx.accout.bean.AamUserBeanUtils;
import com.cylalix.hxx.accout.bean.VersionUpdateInfo;
import com.cylalix.hxx.accout.manager.InitWebManager;
import com.cylalix.hxx.bean.InitBean;
import com.cylalix.hxx.bean.InitClassBean;
import com.cylalix.hxx.bean.InitSchoolBean;
import com.cylalix.hxx.db.HxxLocalDatabase;
import com.cylalix.hxx.fragment.BaseFragment;
import com.cylalix.hxx.fragment.MainFragment;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager.OnWebLoadListener;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.http.utils.ZBasicNameValuePair;
import com.cylalix.hxx.more.VideoRecordingActivity;
import com.cylalix.hxx.more.adapter.GridCommonAdapter;
import com.cylalix.hxx.more.bean.AccountInformationBean;
import com.cylalix.hxx.more.bean.SubjectResp;
import com.cylalix.hxx.more.manager.SubjectListManager;
import com.cylalix.hxx.slidingmenu.MaterialMenuDrawable;
import com.cylalix.hxx.slidingmenu.MaterialMenuIcon;
import com.cylalix.hxx.utils.BeatUtils;
import com.cylalix.hxx.utils.CircleImageView;
import com.cylalix.hxx.utils.DensityUtil;
import com.cylalix.hxx.utils.DownLoadUtil;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.PreferenceUtils;
import com.cylalix.hxx.utils.StringUtil;
import com.cylalix.hxx.view.CommonDialog;
import com.cylalix.hxx.view.MyGridView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.http.body.StringBody;

/**
 * Owns the drawer, its dialogs and every network listener; all callbacks update this instance's
 * fields, so one request's result is read by another method later (perid_id, mgradeList,
 * mschoolList, isUpdateTip).
 */
public class MainActivity extends BaseActivity implements OnClickListener {

	/**
	 * Double-back-press flag; static, so it is shared by every instance, and a TimerTask resets it
	 * 2000 ms after the first press.
	 */
	private static Boolean isExit = false;
	// 左侧菜单DrawerLayout
	public static DrawerLayout mDrawerLayout;
	public static LinearLayout mMenuListView;

	// 菜单选项
	private String[] mMenuTitles;

	/**
	 * True only while the left drawer is fully open; onDrawerSlide uses it to run the menu icon
	 * animation on from 1 to 2 when closing instead of back from 1 to 0.
	 */
	private boolean isDirection_left = false;
	private boolean isDirection_right = false;
	private View showView;
	private MaterialMenuIcon mMaterialMenuIcon;
	// 登陆
	private LinearLayout mLogin;
	// 登陆名称
	private TextView mLoginName;
	private RelativeLayout mVideoHistory;
	private LinearLayout mAccountSafe;
	// 检查更新
	private LinearLayout mUpdate;
	/**
	 * Shown only when the "updateTip" preference was true at init time.
	 */
	private ImageView updateTip;
	// 清空缓存
	private LinearLayout mCleanCache;
	// 登出
	private LinearLayout mQuit;
	// 版本号
	private TextView mVersionData;

	/**
	 * These four start empty and are overwritten only when a user bean exists, so with no bean
	 * initDrawer keeps whatever they held before.
	 */
	private String name = "";
	private String usericon = "";
	private String schoolName = "";
	private String className = "";
	private CircleImageView mUsericon;
	// 学校
	private TextView mSchoolName;
	// 班级
	private TextView mClassName;
	// 个人信息
	private RelativeLayout mXinxi;
	// 考号
	private TextView mExamNo;

	private CommonDialog mCustomMenu;
	private GridCommonAdapter mFilterAdapter;

	/**
	 * Replaced, not filled, by the init response; the database runnable reads whichever lists
	 * these fields hold when it runs.
	 */
	List<InitClassBean> mgradeList = new ArrayList<InitClassBean>();
	List<InitSchoolBean> mschoolList = new ArrayList<InitSchoolBean>();

	private CheckBox mWifiCheckBox;

	private IntentFilter mfilter = null;
	// 账户信息
	List<AccountInformationBean> subjectList = new ArrayList<AccountInformationBean>();

	/**
	 * Read once in init; versionUpgrade uses it to choose between downloading and a "latest
	 * version" toast.
	 */
	private boolean isUpdateTip = false;

	private Thread saveSubjectThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.hxx_main_activity);

		// 开启心跳
		BeatUtils.startBeat(this);

		mfilter = new IntentFilter();

		mfilter.addAction("action.restart.beat");

		mfilter.addAction("action.logout");

		// Both receivers registered here are unregistered in onDestroy; the pairing must stay
		// balanced or unregisterReceiver throws.
		registerReceiver(loginreceiver, mfilter);

		// 登录、修改头像和手机号后刷新侧滑菜单
		IntentFilter drawerFilter = new IntentFilter();
		drawerFilter.addAction("action.loginsuccess");
		drawerFilter.addAction("action.uploadheadimage");
		drawerFilter.addAction("action.modifyPhoneNum");
		registerReceiver(mBroadcastReceiver, drawerFilter);

		// init must run before initDrawer, which writes into the TextViews init looks up, and
		// before the drawer check below, which needs mDrawerLayout.
		init();

		initDrawer();

		// 初始化地址
		UrlUtil.baseUrl = com.cylalix.hxx.http.utils.UrlUtil.server("http://203.0.113.44:5085/mxbj/api");
		UrlUtil.UserPlatforQueryUrl = com.cylalix.hxx.http.utils.UrlUtil.server("http://203.0.113.38:13022/aamty/allAccount/queryAccountPlatformInfo");
		UrlUtil.HWGUIDANCELISTNEW = com.cylalix.hxx.http.utils.UrlUtil.server("http://203.0.113.43:21214/coursecenter_api/hwGuidance/hwGuidanceListNew");

		// A caller can set this extra to land on the screen with the drawer already open.
		boolean isFromHuiSchool = getIntent().getBooleanExtra("SETWIFI_HUISCHOOL", false);
		if (isFromHuiSchool) {
			mDrawerLayout.openDrawer(mMenuListView);
		}

		// Runs before initdata; it clears the cached subjects first, so a stale list is never
		// reused.
		getSubjectList();

		initdata();
	}

	private void init() {

		mLogin = (LinearLayout) findViewById(R.id.lly_login);
		mVideoHistory = (RelativeLayout) findViewById(R.id.lly_videoHistory);
		mXinxi = (RelativeLayout) findViewById(R.id.lly_xinxi);
		mAccountSafe = (LinearLayout) findViewById(R.id.rly_account_safe);
		mUpdate = (LinearLayout) findViewById(R.id.rly_update);
		updateTip = (ImageView) findViewById(R.id.updateTip);

		mCleanCache = (LinearLayout) findViewById(R.id.rly_clean_cache);
		mQuit = (LinearLayout) findViewById(R.id.rly_quit);
		mLogin.setOnClickListener(this);

		mXinxi.setOnClickListener(this);

		mVideoHistory.setOnClickListener(this);
		mAccountSafe.setOnClickListener(this);
		mUpdate.setOnClickListener(this);
		mCleanCache.setOnClickListener(this);
		mQuit.setOnClickListener(this);
		findViewById(R.id.lly_grade).setOnClickListener(this);
		mLoginName = (TextView) findViewById(R.id.tv_login_name);
		mUsericon = (CircleImageView) findViewById(R.id.wb_usericon);
		mVersionData = (TextView) findViewById(R.id.version_data);
		// getAppVersionName already catches its own failure and returns an empty string, so this
		// catch only guards setText.
		try {
			mVersionData.setText(getAppVersionName(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
		mSchoolName = (TextView) findViewById(R.id.schoolName);
		mClassName = (TextView) findViewById(R.id.className);
		mExamNo = (TextView) findViewById(R.id.examNo);

		mWifiCheckBox = (CheckBox) findViewById(R.id.wifi_switch);
		// Writes "CANNOWIFI" on every click; the value is read back just below, so the switch
		// keeps its state across restarts.
		mWifiCheckBox.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mWifiCheckBox.isChecked()) {
					PreferenceUtils.getInstance().SetSettingBoolean("CANNOWIFI", true);
				} else {
					PreferenceUtils.getInstance().SetSettingBoolean("CANNOWIFI", false);
				}
			}
		});

		boolean cannowifi = PreferenceUtils.getInstance().getSettingBool("CANNOWIFI", false);
		mWifiCheckBox.setChecked(cannowifi);
		if (getActionBar() != null) {
			getActionBar().hide();
		}

		// commit is asynchronous; the fragment is attached after this method returns.
		BaseFragment fragment = new MainFragment();

		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mMenuListView = (LinearLayout) findViewById(R.id.left_drawer);
		showView = mMenuListView;
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

		// 初始化 MaterialMenu
		mMaterialMenuIcon = new MaterialMenuIcon(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);

		mDrawerLayout.setDrawerListener(new DrawerLayoutStateListener());

		// The drawer always starts closed; onCreate may reopen it for the SETWIFI_HUISCHOOL extra.
		mDrawerLayout.closeDrawer(mMenuListView);

		isUpdateTip = PreferenceUtils.getInstance().getSettingBool("updateTip", false);
		if (isUpdateTip) {
			updateTip.setVisibility(View.VISIBLE);
		} else {
			updateTip.setVisibility(View.GONE);
		}

	}

	/**
	 * 获取年级 和 学校接口
	 */
	private void initdata() {
		InitWebManager reVoManager = new InitWebManager(this, com.cylalix.hxx.http.utils.UrlUtil.ROOT_URL);
		reVoManager.setManagerListener(onReScistenerad);
		reVoManager.startManager(createEntity());
	}

	/**
	 * 注册信息初始化请求参数
	 *
	 * @return HttpEntity
	 */
	private HttpEntity createEntity() {

		// The request has no parameters of its own; dealParams combines this empty list with the
		// method name.
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		List<NameValuePair> newparams = com.cylalix.hxx.http.utils.UrlUtil.dealParams(params, "account.registerInit", this);

		HttpEntity entity = null;
		try {
			// If the charset is rejected, the entity stays null and is still passed on to
			// startManager.
			entity = new UrlEncodedFormEntity(newparams, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Logs the caller's list, not newparams, so this always prints an empty list.
		LogUtils.d("hxx", "---注册信息初始化---" + params.toString());

		return entity;
	}

	/**
	 * 网络接口回调
	 */
	private OnWebLoadListener<ResultBean> onReScistenerad = new OnWebLoadListener<ResultBean>() {

		@Override
		public void OnStart() {

		}

		@Override
		public void OnCancel() {

		}

		@Override
		public void OnError(String error) {

		}

		@Override
		public void OnPaserComplete(ResultBean t) {
			// Success here means a null or empty code, unlike the logout handler, which checks for
			// "0".
			if (t != null && StringUtil.isNullOrEmpty(t.getCode())) {
				InitBean bean = (InitBean) t.getResult();
				mgradeList.clear();
				mschoolList.clear();
				// The lists are swapped for the response's lists, so the clear calls above only
				// emptied the previous ones.
				mgradeList = bean.getGradeList();

				mschoolList = bean.getSchoolList();

				// Both lists must be non-null and non-empty before anything is written.
				if (mgradeList != null && mgradeList.size() > 0) {
					if (mschoolList != null && mschoolList.size() > 0) {
						// At most one writer thread per instance; a second response after the
						// first does not start another write.
						if (mThread == null) {
							mThread = new Thread(runnable);
							mThread.start();
						}

					}
				}

			}

		}
	};

	/**
	 * Rebuilds the drawer header after login, avatar upload or phone number change.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("action.loginsuccess") || action.equals("action.uploadheadimage")
					|| action.equals("action.modifyPhoneNum")) {
				initDrawer();
			}
		}
	};

	/**
	 * 
	 * @param string
	 *            设置内容
	 * @param flag
	 *            判断是为了哪个页面重用，-1，为界面，其它为提示对话框
	 */
	private void upDateDialog(final String string, final String flag) {
		// mCustomMenu is reset to null, so each call builds a fresh dialog of the layout its flag
		// needs.
		dismissLoaddialog();
		mCustomMenu = null;
		// Flag "-1" shows the grade picker over mgradeList, which is empty if the init request
		// failed.
		if ("-1".equalsIgnoreCase(flag)) {
			if (mCustomMenu == null) {
				mCustomMenu = new CommonDialog(this, R.style.Loading, R.layout.class_select);
			}

			MyGridView mMyGridView = (MyGridView) mCustomMenu.findViewById(R.id.gview);
			mFilterAdapter = new GridCommonAdapter<InitClassBean>(MainActivity.this, mgradeList);
			mMyGridView.setAdapter(mFilterAdapter);
			mMyGridView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					dismissDialog();
					// The choice is saved as GradeId and GradeName, and "action.updategrade" is
					// broadcast so listeners can reload.
					InitClassBean bean = (InitClassBean) parent.getAdapter().getItem(position);
					if (bean != null) {
						PreferenceUtils.getInstance().SetSettingString("GradeId", bean.getGradeId());
						PreferenceUtils.getInstance().SetSettingString("GradeName", bean.getGradeName());

						Intent intent = new Intent("action.updategrade");
						MainActivity.this.sendBroadcast(intent);
					}
				}
			});
		} else {
			if (mCustomMenu == null) {
				mCustomMenu = new CommonDialog(getActivity(), R.style.Loading, R.layout.tishi_dialog);
			}
			TextView tishi = (TextView) mCustomMenu.findViewById(R.id.tv_tishi);
			tishi.setText(string);
			TextView setok = (TextView) mCustomMenu.findViewById(R.id.tv_ok);
			TextView setcancel = (TextView) mCustomMenu.findViewById(R.id.tv_cancel);
			// "0" update, "1" clear cache, "2" log out; any other flag keeps the layout's default
			// button text.
			if ("0".equalsIgnoreCase(flag)) {
				setok.setText("更新");
			} else if ("1".equalsIgnoreCase(flag)) {
				setok.setText("清除");
			} else if ("2".equalsIgnoreCase(flag)) {
				setok.setText("退出");
			}
			
			setok.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// The dialog closes before the action runs, so a slow action never leaves it
					// on screen.
					dismissDialog();
					if ("0".equalsIgnoreCase(flag)) {
						versionUpgrade();
					}

					if ("1".equalsIgnoreCase(flag)) {
						// Clearing the cache only blanks these three preference strings.
						PreferenceUtils.getInstance().SetSettingString("homeData", "");
						PreferenceUtils.getInstance().SetSettingString("userAccount", "");
						PreferenceUtils.getInstance().SetSettingString("password", "");
					} else if ("2".equalsIgnoreCase(flag)) {
						// loginout is asynchronous; the login screen opens and this activity
						// finishes without waiting, and out() runs whenever the reply or error
						// arrives.
						loginout();
						Intent intent = new Intent(MainActivity.this, LoginNewActivity.class);
						startActivity(intent);
						finish();
					}

				}
			});
			setcancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dismissDialog();
				}
			});

		}
		// Both branches share setparams and show.
		mCustomMenu.setparams();
		mCustomMenu.show();

	}

	/**
	 * 退出登陆
	 */
	private void loginout() {
		ReaultManager logoutManager = new ReaultManager(MainActivity.this, com.cylalix.hxx.http.utils.UrlUtil.ROOT_URL);
		logoutManager.setManagerListener(new OnWebLoadListener<ResultBean>() {

			@Override
			public void OnStart() {

			}

			@Override
			public void OnCancel() {

			}

			@Override
			public void OnError(String error) {
				out();
			}

			@Override
			public void OnPaserComplete(ResultBean t) {
				if (t != null && "0".equals(t.getCode())) {
					out();
				} else {
					out();
				}

			}

		});
		logoutManager.startManager(logoutHttpEntity());
	}

	/**
	 * 退出登陆
	 */
	private HttpEntity logoutHttpEntity() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		// Requires a cached user bean, because getSessionId is called on it directly.
		params.add(ZBasicNameValuePair.createBasicNameValuePair("sessionId", AamUserBeanUtils.getInstance().getAamUserBean().getSessionId()));

		List<NameValuePair> newparams = com.cylalix.hxx.http.utils.UrlUtil.dealParams(params, "account.loginout", MainActivity.this);

		HttpEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(newparams, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		LogUtils.d("hxx", "---退出登录---" + params.toString());

		return entity;

	}

	/**
	 * Clears the stored user through setAamUserBean() and marks the app as logged out; the logout
	 * broadcast calls it too.
	 */
	public void out() {
		AamUserBeanUtils.getInstance().setAamUserBean();
		HStudyApplication.isLogin = false;
	}

	protected void dismissDialog() {
		if (mCustomMenu != null && mCustomMenu.isShowing()) {
			mCustomMenu.dismiss();
		}
	}

	/**
	 * With an update flagged, parses the cached "versionInfo" JSON and downloads its URL; an empty
	 * cache does nothing, and no flag shows a toast.
	 */
	private void versionUpgrade() {
		try {
			if (isUpdateTip) {
				Gson gson = new Gson();
				String versionInfo = PreferenceUtils.getInstance().getSettingStr("versionInfo", "");
				if (!StringUtil.isNullOrEmpty(versionInfo)) {
					VersionUpdateInfo info = gson.fromJson(versionInfo, VersionUpdateInfo.class);
					DownLoadUtil.down(MainActivity.this, info.getUrl(), "客户端升级");
				}
			} else {
				Toast.makeText(this, "您的慧学习已是最新版本！", Toast.LENGTH_SHORT).show();
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		// Every drawer item closes the drawer before routing.
		mDrawerLayout.closeDrawers();
		switch (v.getId()) {
		// When already logged in, this item does nothing.
		case R.id.lly_login:
			if (!HStudyApplication.isLogin) {

				Intent loginIntent = new Intent(this, LoginActivity.class);
				startActivity(loginIntent);

			}
			break;
		case R.id.lly_videoHistory:
			if (!HStudyApplication.isLogin) {
				Intent loginIntent = new Intent(this, LoginActivity.class);
				startActivity(loginIntent);
			} else {

				Intent videoIntent = new Intent(getActivity(), VideoRecordingActivity.class);
				getActivity().startActivity(videoIntent);
			}

			break;
		case R.id.lly_xinxi:
			if (!HStudyApplication.isLogin) {

				Intent loginIntent = new Intent(this, LoginActivity.class);
				startActivity(loginIntent);
			} else {

				Intent xinxiIntent = new Intent(this, BasicInformationActivity.class);
				startActivity(xinxiIntent);
			}

			break;
		// Account security opens without a login check, unlike the items above.
		case R.id.rly_account_safe:
			Intent accoutIntent = new Intent(this, AccountSecurityActivity.class);
			startActivity(accoutIntent);
			break;
		case R.id.rly_update:
			// The same prompt shows whether or not an update exists; versionUpgrade decides on
			// confirm.
			upDateDialog("有新的版本，是否更新？", "0");
			break;
		case R.id.rly_clean_cache:
			upDateDialog("清除缓存将删除本地尚未提交内容" + "\n确定要清除吗？", "1");
			break;
		case R.id.rly_quit:
			upDateDialog("确定退出当前账号？", "2");
			break;
		case R.id.lly_grade:
			upDateDialog("", "-1");
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Pairs with onPause so the analytics agent sees each visible session.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Restarts the heartbeat on request, or on logout stops it, clears the user and closes this
	 * screen.
	 */
	BroadcastReceiver loginreceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			String action = arg1.getAction();
			if ("action.restart.beat".equals(action)) {
				try {
					// Failures while restarting the heartbeat are swallowed.
					BeatUtils.startBeat(MainActivity.this);
				} catch (Exception e) {
				}
			} else if ("action.logout".equals(action)) {

				BeatUtils.stopBeat(MainActivity.this);

				out();
				finish();
			}

		}
	};

	/**
	 * Runs on mThread; grades are written before schools, using whatever lists the fields hold at
	 * run time.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// 初始化数据库
			HxxLocalDatabase.getInstence(getActivity()).initClassData(getActivity(), mgradeList);
			HxxLocalDatabase.getInstence(getActivity()).initSchoolData(getActivity(), mschoolList);

		}

	};
	private Thread mThread;

	/**
	 * Fills the drawer header from the cached user bean; with no bean the texts keep their current
	 * values, and a missing icon URL falls back to R.drawable.user.
	 */
	private void initDrawer() {
		AamUserBean aamUserBean = AamUserBeanUtils.getInstance().getAamUserBean();

		if (aamUserBean != null) {
			usericon = aamUserBean.getUserIcon();
			name = aamUserBean.getName();
			schoolName = aamUserBean.getOrganame();
			className = aamUserBean.getClassname();

			mSchoolName.setText(schoolName);
			mClassName.setText(className);
			// The exam number is shown with the "学号:" prefix, even when it is null.
			mExamNo.setText("学号:" + aamUserBean.getExamNo());

		}

		if (!TextUtils.isEmpty(name)) {

			mLoginName.setText(name);
		}

		if (!TextUtils.isEmpty(usericon)) {
			mUsericon.setURLAsync(usericon, R.drawable.user);
		} else {
			mUsericon.setImageResource(R.drawable.user);
		}

		// The avatar is forced to a square 70 dp on each refresh, converted to pixels for this
		// display.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(this, 70), DensityUtil.dip2px(this, 70));
		mUsericon.setLayoutParams(params);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Undoes onCreate: stops the heartbeat, unregisters both receivers and clears the stored
		// user bean.
		BeatUtils.stopBeat(this);
		unregisterReceiver(loginreceiver);
		unregisterReceiver(mBroadcastReceiver);
		AamUserBeanUtils.getInstance().setAamUserBean();

	}

	/**
	 * 菜单、返回键响应
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back goes to the double-press check; false is returned for every key, back included.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click(); // 调用双击退出函数
		}
		return false;
	}

	/**
	 * 双击退出函数
	 */
	private void exitBy2Click() {
		// First press sets isExit and schedules a reset after 2000 ms; a second press before then
		// finishes and ends the process. Example: presses at 0 ms and 1500 ms exit; presses at 0
		// ms and 2500 ms only show the toast twice.
		Timer tExit = null;
		if (!isExit) {
			isExit = true; // 准备退出
			Toast.makeText(this, "再按一次退出慧学习", Toast.LENGTH_SHORT).show();
			tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务

		} else {
			finish();
			System.exit(0);
		}
	}

	/**
	 * 获取版本信息
	 * 
	 * @param context
	 * @return当前应用的版本名称
	 */
	private String getAppVersionName(Context context) {
		String versionName = "";
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = "V" + pi.versionName;

		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}

		return versionName;
	}

	/**
	 * Drives the menu icon from the left drawer's slide: opening maps offset 0→1 directly; closing
	 * from fully open gives 2 - offset, so offset 0.25 becomes 1.75 and the animation runs on
	 * toward 2.
	 */
	private class DrawerLayoutStateListener extends DrawerLayout.SimpleDrawerListener {
		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {
			showView = drawerView;
			if (drawerView == mMenuListView) {
				mMaterialMenuIcon.setTransformationOffset(MaterialMenuDrawable.AnimationState.BURGER_ARROW, isDirection_left ? 2 - slideOffset
						: slideOffset);
			}
		}

		@Override
		public void onDrawerOpened(View drawerView) {
			LogUtils.d("HXX", "onDrawerOpened");
			if (drawerView == mMenuListView) {
				// Set only once the drawer is fully open, and cleared only once it is fully
				// closed, so mid-slide reversals keep the old direction.
				isDirection_left = true;
			}
		}

		@Override
		public void onDrawerClosed(View drawerView) {
			if (drawerView == mMenuListView) {
				isDirection_left = false;
			}
		}
	}

	/**
	 * Request code for the pen pairing screen opened by checkMessage; onActivityResult matches it.
	 */
	private final int penCheck_PairandConnect = 1;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful pairing continues, starting the pen service and opening the book
		// screen as checkMessage does for an already paired pen.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case penCheck_PairandConnect:
				Intent oIntent = new Intent();
				oIntent.setClass(getActivity(), NeoSampleService.class);
				
				startService(oIntent);
				
				JumpClass.page(MainActivity.this, SingleFlingBookActivity.class);
				
				break;
			}
		}
	}

	/**
	 * Removes cached subjects, then fetches them only if the user bean has a grade id; without one
	 * the cache stays empty and getMnoteUserInfo will refuse and retry.
	 */
	private void getSubjectList() {
		ACache.get(this).remove(Subject.key);
		AamUserBean aamUserBean = AamUserBeanUtils.getInstance().getAamUserBean();
		// Kept in a field because the response handler needs it to pick this grade's subjects.
		perid_id = aamUserBean != null ? aamUserBean.getGradeid() : null;
		if (!TextUtils.isEmpty(perid_id)) {
			SubjectListManager reVoManager = new SubjectListManager(MainActivity.this, com.cylalix.hxx.http.utils.UrlUtil.ROOT_URL);
			reVoManager.setManagerListener(onReVoListenerad);
			reVoManager.startManager(buildHttpEntity());
		}
	}

	/**
	 * 获取科目接口
	 */
	private HttpEntity buildHttpEntity() {
		HttpEntity entity = null;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		try {
			// Sends cms.queryPeriodGradeSubject with no parameters of its own; the grade filter is
			// applied to the reply.
			List<NameValuePair> list = com.cylalix.hxx.http.utils.UrlUtil.dealParams(params, "cms.queryPeriodGradeSubject", this);
			entity = new UrlEncodedFormEntity(list, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		LogUtils.d("------获取所有科目----", params.toString());
		return entity;
	}

	String perid_id;

	/**
	 * Shows the loading dialog on start and dismisses it on cancel, error or result.
	 */
	private OnWebLoadListener<ResultBean> onReVoListenerad = new OnWebLoadListener<ResultBean>() {

		@Override
		public void OnStart() {
			MainActivity.this.showDialog(MainActivity.this);
		}

		@Override
		public void OnCancel() {
			MainActivity.this.dismissLoaddialog();
		}

		@Override
		public void OnError(String error) {
			MainActivity.this.dismissLoaddialog();
			ToastUtil.showToast(error);
		}

		@Override
		public void OnPaserComplete(ResultBean t) {
			MainActivity.this.dismissLoaddialog();

			if (t != null) {
				SubjectResp resp = (SubjectResp) t.getResult();
				// Picks the children for perid_id; when none match, nothing is cached.
				SubjectResp.PeridChilds.ChildOut chids = SubjectResp.getPeridChidls(perid_id, resp);
				if (chids != null && chids.childs != null) {
					ArrayList<Subject> subjects = new ArrayList<Subject>();
					// Copies only id and name; the list is cached as an ArrayList, which
					// getMnoteUserInfo checks for, and an empty list still passes that check.
					for (SubjectResp.PeridChilds.ChildOut.Child child : chids.childs) {
						Subject subject = new Subject();
						subject.subjectId = child.subjectId;
						subject.subjectName = child.subjectName;
						subjects.add(subject);
					}
					ACache.get(MainActivity.this).put(Subject.key, subjects);
				}

			}

		}
	};

	/**
	 * Holds the pending user info request so it can be cancelled.
	 */
	Callback.Cancelable cancelable;

	// 获取点阵笔用户信息
	public void getMnoteUserInfo(String userId, final String loginPlatformCode, String platformCode, final String userAccount, final String userSessionId) {
		// The subject cache gates the request; without it the method asks for subjects again and
		// returns, so the caller must call it once more later.
		Object obj = ACache.get(this).getAsObject(Subject.key);
		if (obj != null && obj instanceof ArrayList) {
			RequestParams params = new RequestParams(UrlUtil.getModelUrl("/user/getInfo"));

			JSONObject object = new JSONObject();

			try {
				object.put("userId", userId);
				// The JSON body carries the user id, platform codes, device type and, when a
				// TelephonyManager is available, the device id.
				TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				if (tm != null) {
					object.put("deviceId", tm.getDeviceId());
				}
				object.put("deviceType", "ANDROID");
				object.put("userPlatformCode", platformCode);
				object.put("loginPlatformCode", loginPlatformCode);
				StringBody sb = new StringBody(object.toString(), "utf-8");

				params.setRequestBody(sb);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			final UserModel userModelNet = new UserModel(userId);
			cancelable = userModelNet.model(params, new BaseModel.ModelCallback<String>() {

				@Override
				public void onSuccess(String result) {
					UserModel userModel = (UserModel) userModelNet.fromJson(result);

					// Only effective data is stored; otherwise the server's resultMsg is shown.
					if (userModel.isEffectiveData()) {

						// When the cached model belongs to the same user id (case-insensitive),
						// its saved penPassword is carried into the new model.
						Object obj = ACache.get(MainActivity.this).getAsObject("UserModel.key");
						if (obj != null && obj instanceof UserModel) {
							UserModel userModelloc = (UserModel) obj;
							if (!TextUtils.isEmpty(userModelloc.userId) && !TextUtils.isEmpty(userModel.userId)
									&& userModelloc.userId.equalsIgnoreCase(userModel.userId)) {
								if (!TextUtils.isEmpty(userModelloc.penPassword)) {
									userModel.penPassword = userModelloc.penPassword;
								}
							}
						}
						UserLoginRememberInfo userLoginRememberInfo = new UserLoginRememberInfo();
						userLoginRememberInfo.userAccount = userAccount;
						userLoginRememberInfo.platformCode = loginPlatformCode;
						// The remember info is stored under its own key and the model records that
						// key, so it can be found from the model.
						ACache.get(MainActivity.this).put("tpUserLoginRememberInfo.key", userLoginRememberInfo);
						userModel.userSessionId = userSessionId;
						userModel.userLoginRememberKey = "tpUserLoginRememberInfo.key";
						// Stored under "UserModel.key", which checkMessage reads right after, so
						// the put must come first.
						ACache.get(MainActivity.this.getActivity()).put("UserModel.key", userModel);
						PenDataStorageUtil.setUserAccount(userModel.userId, userModel.userPlatformCode);
						checkMessage();
					} else {
						ToastUtil.showToast(userModel.resultMsg);
					}

				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					ToastUtil.showToast(userModelNet.netThrowable(ex));
				}

				@Override
				public void onCancelled(Callback.CancelledException cex) {
				}

				@Override
				public void onFinished() {
					// Runs after success or error, closing the dialog shown in onStart.
					dismissLoaddialog();
				}

				@Override
				public void onStart() {

					showDialog(MainActivity.this);
				}
			});
		} else {
			ToastUtil.showToast("科目信息获取失败，重新获取！");
			getSubjectList();
		}

	}

	// 判断点阵
	public void checkMessage() {
		UserModel userModel = null;
		Object obj = ACache.get(this).getAsObject("UserModel.key");
		if (obj != null && obj instanceof UserModel) {
			userModel = (UserModel) obj;
		}

		if (userModel != null) {
			String address = userModel.penAddress;
			if (TextUtils.isEmpty(address)) {
				JumpClass.pageResult(MainActivity.this, PenPairConnectionActivity.class, penCheck_PairandConnect);
			} else {
				PenDataStorageUtil.setUserAccount(userModel.userId, userModel.userPlatformCode);

				Intent oIntent = new Intent();
				oIntent.setClass(getActivity(), NeoSampleService.class);
				
				startService(oIntent);
				
				JumpClass.page(MainActivity.this, SingleFlingBookActivity.class);

			}

		}
	}

}
