/*
 * Shows the signed-in user's notebooks as horizontally paged cards, with a details panel under the
 * current card and a side drawer of account and pen settings. onCreate restores the user from
 * ACache, builds the views and adapter, and starts the pen connection. It then runs a config
 * download whose callback starts cloud sync and fetches the server notebook list. noteList merges
 * that list with the cached one and uploads notebooks that exist only locally. mDataList is the
 * one list the adapter shows, refilled in place from the cache or the server. hs, filled by a
 * background task and by page-update broadcasts, supplies the times the panel shows.
 */
package com.cylalix.bluetooth.note.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.evernote.client.android.EvernoteSession;
import com.evernote.client.android.login.EvernoteLoginFragment;
import com.cylalix.bluetooth.note.R;
import com.cylalix.bluetooth.note.adapter.BookAdapter;
import com.cylalix.bluetooth.note.cloudapi.CloudSyncImp;
import com.cylalix.bluetooth.note.cloudapi.CloudSyncTask;
import com.cylalix.bluetooth.note.cloudapi.DataSyncService;
import com.cylalix.bluetooth.note.common.ACache;
import com.cylalix.bluetooth.note.common.DataUtils;
import com.cylalix.bluetooth.note.common.DateTimeUtils;
import com.cylalix.bluetooth.note.common.DialogUtils;
import com.cylalix.bluetooth.note.common.DpUtil;
import com.cylalix.bluetooth.note.common.JumpClass;
import com.cylalix.bluetooth.note.common.ScreenUtils;
import com.cylalix.bluetooth.note.common.SystemUtil;
import com.cylalix.bluetooth.note.common.ToastUtil;
import com.cylalix.bluetooth.note.ever.NoteGuid;
import com.cylalix.bluetooth.note.exrecyclerview.RecyclerViewPager;
import com.cylalix.bluetooth.note.model.AppVersion;
import com.cylalix.bluetooth.note.model.BaseModel;
import com.cylalix.bluetooth.note.model.BaseModel.ModelCallback;
import com.cylalix.bluetooth.note.model.BookCover;
import com.cylalix.bluetooth.note.model.SyncLoseInfo;
import com.cylalix.bluetooth.note.model.UpSet;
import com.cylalix.bluetooth.note.model.UserModel;
import com.cylalix.bluetooth.note.pen.NeoSampleService;
import com.cylalix.bluetooth.note.pen.PenClientCtrl;
import com.cylalix.bluetooth.note.url.UrlUtil;
import com.cylalix.bluetooth.note.util.NoteConfigDownloadTask;
import com.cylalix.bluetooth.note.util.NoteInfo;
import com.cylalix.bluetooth.note.util.PenDataStorageUtil;
import android.support.v4.widget.DrawerLayout;
import com.cylalix.bluetooth.note.view.ScrollLayout;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.http.RequestParams;
import org.xutils.http.body.StringBody;
import org.xutils.x;

/***
 * RecycleView 单页显示凹凸 横向滑动.
 * 
 */
public class SingleFlingBookActivity extends BaseActivity implements CloudSyncImp, EvernoteLoginFragment.ResultCallback {

	/**
	 * Paged card list; its current position is what changeNoteMessage reads to fill the details
	 * panel.
	 */
	protected RecyclerViewPager mRecyclerView;
	/**
	 * Details panel under the cards; hidden when there are no notebooks and shown again once a
	 * valid position is displayed.
	 */
	protected View bom_message;

	/**
	 * BookAdapter built over the same mDataList instance, so every in-place change to mDataList
	 * must be followed by notifyDataSetChanged to be drawn.
	 */
	BaseQuickAdapter homeAdapter;

	/**
	 * Drawer labels: the book count and email come from initDrawerLayout, the collection count
	 * from archivelist, and the version text from upApp.
	 */
	TextView menu_booknum, menu_email, menu_pen, menu_version, menu_bookcon;

	/**
	 * Request code for the pen pairing screen; onActivityResult matches it to reload the user
	 * after pairing.
	 */
	private final int penCheck_PairandConnect = 1;

	private PenClientCtrl penClientCtrl;

	/**
	 * Notebooks on screen; cleared and refilled rather than reassigned, because the adapter keeps
	 * this reference.
	 */
	private ArrayList<NoteInfo> mDataList = new ArrayList<NoteInfo>();
	protected ImageView nav_bar_back;
	protected ImageView nav_bar_right;
	protected EditText noteName;  // 笔记编辑名称
	protected TextView noteNameTemp; // 笔记无编辑状态
	protected TextView noteSubjecttag; // 编辑名称模式下,显示分组显示
	protected TextView noteSubject; // 非编辑名称模式下显示分组
	protected View name_ok; // OK键
	protected View noteNameLay; // 名称输入框外围
	protected TextView noteTime; // 笔记时间
	LinearLayout mLlMenu; // 左侧主菜单
	DrawerLayout mMyDrawable;

	/**
	 * Compared case-insensitively with getPackageName() to switch layout, subject checks, hidden
	 * menu entries, back behaviour and error sync.
	 */
	public static final String pageName = "com.cylalix.hxx";

	/**
	 * Shared by all drawer entries; meumClick tells them apart by view id.
	 */
	OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			meumClick(v);
		}

	};

	/**
	 * Registered through localBroadcastManager in initIntentFilter and unregistered in onDestroy.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			// A notebook added from the pen: in the pageName package a notebook without subjectId
			// goes to subject selection first; otherwise it is sent to the server and the list is
			// reloaded from the cache.
			if ("action_pen_addbook".equals(action)) {

				final NoteInfo info = (NoteInfo) intent.getSerializableExtra("info");

				if (TextUtils.isEmpty(info.subjectId) && getPackageName().equalsIgnoreCase(pageName)) {// 如果添加完笔记本,后台返回的subjectid为空说明没有对应的科目

					Bundle bundle = new Bundle();
					bundle.putSerializable("bean", info);
					JumpClass.page(SingleFlingBookActivity.this, SubjectBookActivity.class, bundle);

				} else {
					pageDataSubmit(info);
					resume();
				}

			} else if ("action_pen_collection".equals(action)) {
				archivelist();
			} else if ("action_page_updated".equals(action)) {
				// Missing extras default to -1. The id is rebuilt as section_owner_bookcode, for
				// example 3, 27 and 601 give "3_27_601", so its last-modified time lands in hs
				// under the same key the cards use.
				int sectionIdtask = intent.getIntExtra("sectionId", -1);
				int ownerIdtask = intent.getIntExtra("ownerId", -1);
				int noteIdtask = intent.getIntExtra("bookcodeId", -1);
				intent.getIntExtra("page_number", -1);
				intent.getIntExtra("page_type", -1);
				String pennoteid = String.format("%d_%d_%d", sectionIdtask, ownerIdtask, noteIdtask);

				NoteInfo noteInfo = new NoteInfo();
				noteInfo.noteId = pennoteid;

				long time = PenDataStorageUtil.getLastModified(noteInfo);
				hs.put(noteInfo.noteId, time);

				// Posted to the view queue so the panel is refilled with the position current when
				// the runnable runs.
				mRecyclerView.post(new Runnable() {

					@Override
					public void run() {
						changeNoteMessage(mRecyclerView.getCurrentPosition());
					}

				});

			}
		}
	};

	/**
	 * Double-press exit: the first back press sets isExit and posts task, which clears it 700 ms
	 * later; a second press inside that window finishes all activities.
	 */
	private Handler tExit = new Handler();
	private Runnable task = new Runnable() {
		@Override
		public void run() {
			isExit = false;
		}
	};
	private boolean isExit = false;
	/**
	 * Cached user, reloaded from ACache in onCreate, onResume and onActivityResult; most requests
	 * read its userId and userPlatformCode.
	 */
	UserModel userModel;
	/**
	 * Keeps the low-battery dialog to one showing per drop to 20 or below; reset once a status
	 * reports more than 20.
	 */
	boolean batteryLowShowed;
	/**
	 * Pen status values written by handleMsg for message type 17; penIcon clamps free_memory and
	 * battery to 0..100 before display.
	 */
	int protocol_version;
	int battery;
	int free_memory;

	/**
	 * Every message falls through to the default branch; the handler serves only to post and
	 * remove the delayed runnables below.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg != null) {
				switch (msg.what) {
				default:
					break;
				}

			}
		};
	};

	/**
	 * Posted 7000 ms after onCreate. It first drops any other pending copy of itself. Exceptions
	 * from showGuid are swallowed, so a missing guide view cannot crash the screen.
	 */
	Runnable runnableGuid = new Runnable() {

		@Override
		public void run() {
			handler.removeCallbacks(runnableGuid);
			try {
				showGuid();
			} catch (Exception e) {

			}
		}
	};
	/**
	 * Posted 3000 ms after each pen status message. Removing its own callbacks at the start means
	 * a burst of status messages ends in a single bind and loadState.
	 */
	Runnable runnableBind = new Runnable() {

		@Override
		public void run() {
			handler.removeCallbacks(runnableBind);
			bind();
			loadState();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each package gets its own layout; both must provide every id looked up in initView,
		// apart from nav_bar_backh, which is null-checked.
		if (getPackageName().equalsIgnoreCase(pageName)) {
			setContentView(R.layout.note_activity_all_bookhx);
		} else {
			setContentView(R.layout.note_activity_all_book);
		}
		// The user is restored from the cache before any view setup, because initView and most
		// requests dereference userModel without a null check; with no cached user the login
		// screen opens instead.
		Object o = ACache.get(this).getAsObject("UserModel.key");
		if (o != null && o instanceof UserModel) {
			userModel = (UserModel) o;
		}
		if (userModel == null) {
			JumpClass.page(SingleFlingBookActivity.this, LoginActivity.class);
			finish();
			return;
		}
		// The static account fields of PenDataStorageUtil are filled from the user only when
		// either one is empty, so values set elsewhere are kept.
		if ((TextUtils.isEmpty(PenDataStorageUtil.userPlatformCode) || TextUtils.isEmpty(PenDataStorageUtil.userAccount))
				&& userModel != null) {
			PenDataStorageUtil.userPlatformCode = userModel.userPlatformCode;
			PenDataStorageUtil.userAccount = userModel.userId;
		}
		initView();
		// Singleton fetched with the application context, so it is not tied to this activity's
		// lifetime.
		penClientCtrl = PenClientCtrl.getInstance(getApplicationContext());
		isLogining = true;

		// Must come before setEmptyView, since initViewPager creates homeAdapter.
		initViewPager();
		// Inflated against the recycler's parent for layout params but not attached; the adapter
		// shows it when the list is empty, and tapping it retries noteList.
		View notDataView = getLayoutInflater().inflate(R.layout.note_empty_view,
				(ViewGroup) mRecyclerView.getParent(), false);
		homeAdapter.setEmptyView(notDataView);
		notDataView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				noteList();
			}
		});
		// Pen callbacks only drive the nav_bar_right icon: an animation while connecting,
		// changePenIcon on success or error. Pen messages are forwarded to handleMsg.
		this.connectionListener = new ConnectionListener() {

			@Override
			public void connectionStart() {
				nav_bar_right.setImageResource(R.drawable.pen_connection);
				// The cast holds only while the pen_connection drawable is an animation-list.
				AnimationDrawable animationDrawable = (AnimationDrawable) nav_bar_right.getDrawable();
				animationDrawable.start();
			}

			@Override
			public void connectionSucess() {
				changePenIcon();
				if (penClientCtrl.isConnected()) {

				}
			}

			@Override
			public void connectionError(String error) {
				changePenIcon();
			}

			@Override
			public void handleMsg(int penMsgType, String content) {
				SingleFlingBookActivity.this.handleMsg( penMsgType,  content);
			}
		};
		connectionByAddress(true);
		initNoteInput();
		// Focus is parked on the read-only name view after layout, so the EditText does not start
		// focused and its listener stays in display mode.
		noteNameTemp.post(new Runnable() {

			@Override
			public void run() {
				noteNameTemp.setFocusable(true);
				noteNameTemp.setFocusableInTouchMode(true);
				noteNameTemp.requestFocus();

			}
		});
		nav_bar_back.setImageResource(R.drawable.setting_botton_selector);

		// The rest of startup runs in this callback after the config check. A result of 0 or more
		// refreshes the location filter and adapter; a negative result only shows a toast. The
		// sync and list requests run either way.
		new NoteConfigDownloadTask(userModel.notesVersion, new NoteConfigDownloadTask.NotesConfigCheck() {

			@Override
			public void OnCheckfinished(int success) {
				if (success >= 0) {
					NoteInfo.getLocationFilter(true);
					((BookAdapter) homeAdapter).refreshList();
				} else {
					ToastUtil.showToast("获取笔记本基本配置失败,请检查网络");
				}
				String recoverflag = ACache.get(getApplication()).getAsString("recover.key");
				// A stored recover flag of "1" starts CloudSyncTask with 0; anything else starts
				// it with 2. The result comes back through onCloudSyncfinish.
				if (!TextUtils.isEmpty(recoverflag) && recoverflag.equalsIgnoreCase("1")) {
					new CloudSyncTask(SingleFlingBookActivity.this, 0, true).execute();
				} else {
					new CloudSyncTask(SingleFlingBookActivity.this, 2, true).execute();
				}

				noteList();
				connectionByAddress(false, false);
				archivelist();

				resume();
			}
		}).execute();
		// Registered after the config task has started, so pen broadcasts sent before this line
		// are not received.
		initIntentFilter();
		this.setAppTitle("所有笔记");
		initbar();
		showLoading("正在加载...");
		handler.postDelayed(runnableGuid, 7000);
		// Failures while sizing the bottom spacer are ignored, so they cannot stop startup.
		try {
			menuBom();
		} catch (Exception e) {

		}
	}

	/**
	 * On API 19 and up, sizes the tempmenu_bom spacer to the system navigation bar height. It
	 * stays at 0 when the device has no navigation bar or the dimension resource is missing.
	 */
	private void menuBom() {
		if (Build.VERSION.SDK_INT >= 19) {
			final View view = findViewById(R.id.tempmenu_bom);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
			int statusBarHeight1 = 0;
			if (checkDeviceHasNavigationBar(this)) {
				statusBarHeight1 = 0;
			}
			Resources rs = getResources();
			int id = rs.getIdentifier("navigation_bar_height", "dimen", "android");
			if (id > 0) {
				if (checkDeviceHasNavigationBar(this)) {
					statusBarHeight1 = rs.getDimensionPixelSize(id);
				}
			}
			params.height = statusBarHeight1;
			view.setLayoutParams(params);
		}

	}

	/**
	 * Starts from the framework bool config_showNavigationBar, then lets the qemu.hw.mainkeys
	 * system property, read through reflection, override it: "1" means none, "0" means present,
	 * and any other value keeps the resource value. A reflection failure is logged and the
	 * resource value is returned.
	 */
	private static boolean checkDeviceHasNavigationBar(Context context) {
		boolean hasNavigationBar = false;
		Resources rs = context.getResources();
		int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
		if (id > 0) {
			hasNavigationBar = rs.getBoolean(id);
		}
		try {
			Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
			Method m = systemPropertiesClass.getMethod("get", String.class);
			String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
			if ("1".equals(navBarOverride)) {
				hasNavigationBar = false;
			} else if ("0".equals(navBarOverride)) {
				hasNavigationBar = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hasNavigationBar;

	}

	/**
	 * Binds views and listeners. It reads userModel without a null check, so onCreate must have
	 * restored the user first.
	 */
	private void initView() {
		menu_booknum = (TextView) findViewById(R.id.menu_booknum);
		menu_email = (TextView) findViewById(R.id.menu_email);
		menu_pen = (TextView) findViewById(R.id.menu_pen);
		menu_version = (TextView) findViewById(R.id.menu_version);
		menu_bookcon = (TextView) findViewById(R.id.menu_bookcon);
		mRecyclerView = (RecyclerViewPager) findViewById(R.id.viewpager);
		bom_message = findViewById(R.id.bom_message);
		nav_bar_right = (ImageView) findViewById(R.id.nav_bar_right);
		nav_bar_back = (ImageView) findViewById(R.id.nav_bar_back);
		noteName = (EditText) findViewById(R.id.noteName);
		noteNameTemp = (TextView) findViewById(R.id.noteNameTemp);
		noteSubject = (TextView) findViewById(R.id.noteSubject);
		noteSubjecttag = (TextView) findViewById(R.id.noteSubjecttag);
		noteNameLay = findViewById(R.id.noteNameLay);
		name_ok = findViewById(R.id.name_ok);
		noteTime = (TextView) findViewById(R.id.noteTime);
		mLlMenu = (LinearLayout) findViewById(R.id.llMenu);
		mMyDrawable = (DrawerLayout) findViewById(R.id.dlMenu);
		findViewById(R.id.meun_bar_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				meunBack(v);
			}
		});
		findViewById(R.id.menu_button).setOnClickListener(onClickListener);
		findViewById(R.id.menu_sendemailLay).setOnClickListener(onClickListener);
		findViewById(R.id.menu_booknumLay).setOnClickListener(onClickListener);
		findViewById(R.id.menu_bookconLay).setOnClickListener(onClickListener);
		findViewById(R.id.menu_penLay).setOnClickListener(onClickListener);
		findViewById(R.id.menu_versionLay).setOnClickListener(onClickListener);
		findViewById(R.id.menu_aboutLay).setOnClickListener(onClickListener);
		findViewById(R.id.menu_changepassLay).setOnClickListener(onClickListener);
		findViewById(R.id.menu_upLay).setOnClickListener(onClickListener);
		findViewById(R.id.nav_bar_right).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				penIcon(v);

			}

		});
		// The pageName package hides the version check, the logout button and the password change
		// entry.
		if (getPackageName().equalsIgnoreCase(pageName)) {
			findViewById(R.id.menu_versionLay).setVisibility(View.GONE);
			findViewById(R.id.menu_button).setVisibility(View.GONE);
			findViewById(R.id.menu_changepassLay).setVisibility(View.GONE);
		}

		// Users whose remember key equals this value lose the password entry;
		// sendSyncToCloudBroadcast checks the same key to set syncedu.
		if (!TextUtils.isEmpty(userModel.userLoginRememberKey)
				&& userModel.userLoginRememberKey.equalsIgnoreCase("tpUserLoginRememberInfo.key")) {
			findViewById(R.id.menu_changepassLay).setVisibility(View.GONE);
		}

		if (getPackageName().equalsIgnoreCase(pageName)) {
			View view = findViewById(R.id.nav_bar_backh);
			if (view != null) {
				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
			}
		}

	}

	private void meunBack(View v) {
		if (mMyDrawable.isDrawerOpen(mLlMenu)) {
			mMyDrawable.closeDrawer(mLlMenu);
		}
	}

	/**
	 * Fills the drawer header: the count is mDataList's size, for example 3 notebooks give "3本",
	 * and the pen line depends only on whether penAddress is empty.
	 */
	private void initDrawerLayout() {
		if (userModel == null) {
			JumpClass.page(SingleFlingBookActivity.this, LoginActivity.class);
		} else {
			menu_booknum.setText(mDataList.size() + "本");
			menu_email.setText(userModel.userEmail);
			menu_pen.setText(TextUtils.isEmpty(userModel.penAddress) ? "未绑定" : "已绑定");
		}
	}

	private void meumClick(View v) {
		int i = v.getId();
		if (i == R.id.menu_button) {
			// Stores the tpCan.key marker in the cache before opening the login screen.
			ACache.get(SingleFlingBookActivity.this).put("tpCan.key", "tpCan.key");
			JumpClass.page(SingleFlingBookActivity.this, LoginActivity.class);
		} else if (i == R.id.menu_sendemailLay) {
			JumpClass.page(SingleFlingBookActivity.this, ChangeEmailActivity.class);
		} else if (i == R.id.menu_booknumLay) {
			if (mMyDrawable.isDrawerOpen(mLlMenu)) {
				mMyDrawable.closeDrawer(mLlMenu);
			}
		} else if (i == R.id.menu_bookconLay) {
			JumpClass.page(SingleFlingBookActivity.this, CollectionBookActivity.class);
		} else if (i == R.id.menu_penLay) {
			if (!TextUtils.isEmpty(userModel.penAddress)) {
				JumpClass.page(SingleFlingBookActivity.this, UserPenBindActivity.class);
			} else {
				// With no bound pen, pairing is opened for a result, which onActivityResult
				// handles.
				JumpClass.pageResult(SingleFlingBookActivity.this, PenPairConnectionActivity.class, penCheck_PairandConnect);
			}
		} else if (i == R.id.menu_versionLay) {
			// Reuses the AppVersion cached in the tag by an earlier appUpgrade; otherwise it asks
			// the server with user=true, so progress and errors are shown.
			final Object o = menu_version.getTag();
			if (o != null && o instanceof AppVersion) {
				final AppVersion appVersion = (AppVersion) o;
				upApp(appVersion);

			} else {
				appUpgrade(true);
			}

		} else if (i == R.id.menu_aboutLay) {
			JumpClass.page(SingleFlingBookActivity.this, AbourtActivity.class);
		} else if (i == R.id.menu_changepassLay) {
			JumpClass.page(SingleFlingBookActivity.this, ChangePassActivity.class);
		} else if (i == R.id.menu_upLay) {
			JumpClass.page(SingleFlingBookActivity.this, UploadTpCloudActivity.class);
		}
	}

	private void nameClean(View v) {
		noteName.getEditableText().clear();
	}

	/**
	 * Commits the name typed for the NoteInfo that changeNoteMessage put in noteName's tag. Empty
	 * text puts the old name back. A trimmed name that equals the current one, ignoring case, is
	 * not sent. A changed name updates the list entry, redraws the cards and panel, and is sent
	 * through pageDataSubmitName.
	 */
	private void nameOk() {
		Object o = noteName.getTag();
		if (o != null && o instanceof NoteInfo) {
			NoteInfo info = (NoteInfo) o;
			if (!TextUtils.isEmpty(noteName.getText().toString())) {
				String userName = noteName.getText().toString();
				userName = userName.trim();
				for (NoteInfo noteInfo : mDataList) {
					if (noteInfo.noteId.equalsIgnoreCase(info.noteId)) {

						if (noteInfo.getUserName().equalsIgnoreCase(userName)) {
							continue;
						}
						noteInfo.userName = userName;
						if (homeAdapter != null) {
							homeAdapter.notifyDataSetChanged();
						}
						mRecyclerView.post(new Runnable() {

							@Override
							public void run() {
								changeNoteMessage(mRecyclerView.getCurrentPosition());
							}

						});
						pageDataSubmitName(noteInfo);
						break;
					}
				}

			} else {
				noteName.setText(info.getUserName());
			}
		}

		// Moving focus back to the read-only view takes it from the EditText, and the focus
		// listener switches the panel to display mode.
		noteNameTemp.setFocusable(true);
		noteNameTemp.setFocusableInTouchMode(true);
		noteNameTemp.requestFocus();

	}

	/**
	 * Edit mode is entered only when the tag holds a NoteInfo, that is, when a real notebook is
	 * displayed. Losing focus always restores display mode.
	 */
	void initNoteInput() {
		noteName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean arg1) {

				if (arg1) {
					Object o = noteName.getTag();
					if (o != null && o instanceof NoteInfo) {
						noteSubject.setVisibility(View.GONE);
						noteSubjecttag.setVisibility(View.VISIBLE);
						noteNameLay.setBackgroundResource(R.drawable.shape_bg_white);
						name_ok.setVisibility(View.VISIBLE);
					}
				} else {
					noteSubject.setVisibility(View.VISIBLE);
					noteNameLay.setBackground(null);
					name_ok.setVisibility(View.INVISIBLE);
					noteSubjecttag.setVisibility(View.INVISIBLE);
				}

			}
		});

	}

	private void initIntentFilter() {

		// The three actions must match the strings tested in mBroadcastReceiver.
		IntentFilter mintentFilter = new IntentFilter("action_pen_addbook");
		mintentFilter.addAction("action_pen_collection");
		mintentFilter.addAction("action_page_updated");
		localBroadcastManager.registerReceiver(mBroadcastReceiver, mintentFilter);
	}

	/**
	 * Reloads the notebooks cached under NoteInfo.key(), sorted with
	 * GridBookActivity.NEWEST_FIRST, and replaces the list in place. A missing cache entry or any
	 * exception leaves the current list as it is.
	 */
	private void initData() {
		try {
			ArrayList<NoteInfo> locations = (ArrayList<NoteInfo>) ACache.get(this).getAsObject(NoteInfo.key());
			if (locations != null) {
				Collections.sort(locations, GridBookActivity.NEWEST_FIRST);
				mDataList.clear();
				mDataList.addAll(locations);
			}
		} catch (Exception e) {

		}
	}

	protected void initViewPager() {

		// Horizontal orientation, not reversed, so the cards page sideways.
		LinearLayoutManager layout1 = new LinearLayoutManager(this, LinearLayout.HORIZONTAL, false);

		mRecyclerView.setLayoutManager(layout1);
		homeAdapter = new BookAdapter(R.layout.note_book_singleitem_view, mDataList, this);
		homeAdapter.openLoadAnimation();

		getLayoutInflater().inflate(R.layout.note_book_top_view, (ViewGroup) mRecyclerView.getParent(), false);

		mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {

			@Override
			public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
				// In the pageName package a notebook without a subject opens subject selection.
				// Otherwise the page list opens, and the hx package's own BookPageListActivity is
				// used for pageName.
				NoteInfo info = mDataList.get(position);
				Bundle bundle = new Bundle();
				bundle.putSerializable("bean", info);
				if (TextUtils.isEmpty(info.subjectId) && getPackageName().equalsIgnoreCase(pageName)) {// 如果添加完笔记本,后台返回的subjectid为空说明没有对应的科目

					JumpClass.page(SingleFlingBookActivity.this, SubjectBookActivity.class, bundle);

				} else {
					if (getPackageName().equalsIgnoreCase(pageName)) {
						JumpClass.page(SingleFlingBookActivity.this, com.cylalix.bluetooth.note.hx.BookPageListActivity.class, bundle);
					} else {
						JumpClass.page(SingleFlingBookActivity.this, BookPageListActivity.class, bundle);
					}

				}

			}

			@Override
			public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
			}

			@Override
			public void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
			}

			@Override
			public void onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
				// A long press on a child view opens the grid view, passing the card position as
				// "point", and uses a fade transition.
				NoteInfo info = mDataList.get(position);
				Bundle bundle = new Bundle();
				bundle.putSerializable("bean", info);
				bundle.putInt("point", position);
				if (TextUtils.isEmpty(info.subjectId) && getPackageName().equalsIgnoreCase(pageName)) {// 如果添加完笔记本,后台返回的subjectid为空说明没有对应的科目
					
					JumpClass.page(SingleFlingBookActivity.this, SubjectBookActivity.class, bundle);

				} else {
					JumpClass.page(SingleFlingBookActivity.this, GridBookActivity.class, bundle);
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				}
			}

		});
		mRecyclerView.setAdapter(homeAdapter);
		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.setLongClickable(true);
		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {

			}

			// Scales each card by its distance from the centred slot; padding is the side gap
			// around a centred card. Example: recycler 1080 wide, card 600, padding 240. A card at
			// left 0 gives rate 0.4 and scale 0.96. A centred card at left 240 scales to 1.0. A
			// card at left 540 gives rate (840-540)/600 = 0.5 and scale 0.95. Cards fully past
			// either side stay at 0.9.
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				int childCount = mRecyclerView.getChildCount();
				int width = mRecyclerView.getChildAt(0).getWidth();
				int padding = (mRecyclerView.getWidth() - width) / 2;
				for (int j = 0; j < childCount; j++) {
					View v = recyclerView.getChildAt(j);
					float rate = 0;
					if (v.getLeft() <= padding) {
						if (v.getLeft() >= padding - v.getWidth()) {
							rate = (padding - v.getLeft()) * 1f / v.getWidth();
						} else {
							rate = 1;
						}
						v.setScaleY(1 - rate * 0.1f);
						v.setScaleX(1 - rate * 0.1f);
					} else {
						if (v.getLeft() <= recyclerView.getWidth() - padding) {
							rate = (recyclerView.getWidth() - padding - v.getLeft()) * 1f / v.getWidth();
						}
						v.setScaleY(0.9f + rate * 0.1f);
						v.setScaleX(0.9f + rate * 0.1f);
					}

				}
			}
		});

		mRecyclerView.addOnPageChangedListener(new RecyclerViewPager.OnPageChangedListener() {
			@Override
			public void OnPageChanged(final int oldPosition, final int newPosition) {
				Log.d("test", "oldPosition:" + oldPosition + " newPosition:" + newPosition);

				// Each page change refills the details panel for the newly current card.
				changeNoteMessage(newPosition);

			}
		});

		// onScrolled only runs when the list scrolls, so after a layout the neighbours are shrunk
		// to 0.9 here. With fewer than 3 children the non-current one of the first two is shrunk.
		// With 3 or more, children 0 and 2 are shrunk, leaving the middle one at full size.
		mRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				if (mRecyclerView.getChildCount() < 3) {
					if (mRecyclerView.getChildAt(1) != null) {
						if (mRecyclerView.getCurrentPosition() == 0) {
							View v1 = mRecyclerView.getChildAt(1);
							v1.setScaleY(0.9f);
							v1.setScaleX(0.9f);
						} else {
							View v1 = mRecyclerView.getChildAt(0);
							v1.setScaleY(0.9f);
							v1.setScaleX(0.9f);
						}
					}
				} else {
					if (mRecyclerView.getChildAt(0) != null) {
						View v0 = mRecyclerView.getChildAt(0);
						v0.setScaleY(0.9f);
						v0.setScaleX(0.9f);
					}
					if (mRecyclerView.getChildAt(2) != null) {
						View v2 = mRecyclerView.getChildAt(2);
						v2.setScaleY(0.9f);
						v2.setScaleX(0.9f);
					}
				}
			}
		});
		// Runs once, removing itself first, to pad the recycler so one card sits centred. The card
		// width is taken as height*488/708, with the height raised to at least 600. Example:
		// height 900 and screen 1080 give 620, so the padding is (1080-620)/2 = 230. A screen
		// under 480 is treated as 720, and a padding under 10 becomes 10dp.
		mRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				mRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				int width = mRecyclerView.getHeight();
				if (width < 600) {
					width = 600;
				}
				int width1 = ScreenUtils.getScreenWidth(SingleFlingBookActivity.this);
				if (width1 < 480) {
					width1 = 720;
				}
				int padding = (width1 - (width * 488 / 708)) / 2;
				if (padding < 10) {
					padding = DpUtil.dip2px(10f);
				}
				mRecyclerView.setPadding(padding, 0, padding, 0);
			}
		});
	}

	/**
	 * All fields are cleared first, so an empty list or an out-of-range point leaves a blank
	 * panel. An empty list also shows the placeholder text and hides the panel.
	 */
	private void changeNoteMessage(int point) {
		noteTime.setText("");
		noteName.setText("");
		noteName.setTag(null);
		noteSubject.setText("");
		noteSubjecttag.setText("");
		if (mDataList == null || mDataList.isEmpty()) {
			noteName.setText("目前没有笔记本");
			bom_message.setVisibility(View.GONE);
		}
		if (mDataList == null || point >= mDataList.size() || point < 0) {
			return;
		}
		if (noteTime.getVisibility() != View.VISIBLE) {
			noteTime.setVisibility(View.VISIBLE);
			noteName.setVisibility(View.VISIBLE);
			noteSubject.setVisibility(View.VISIBLE);
		}
		bom_message.setVisibility(View.VISIBLE);
		if (!mDataList.isEmpty() && point < mDataList.size()) {
			NoteInfo bookCover = mDataList.get(point);
			if (bookCover != null) {
				long time;
				// A time from hs, the page files' last modification, wins over the notebook's
				// updateTime. A stored 0 falls back to updateTime.
				if (hs.get(bookCover.noteId) == null) {
					time = bookCover.updateTime;
				} else {
					time = hs.get(bookCover.noteId);
				}
				if (time != 0) {
					noteTime.setText(DateTimeUtils.Datetime2String(new Date(time), 4));
				} else {
					noteTime.setText(DateTimeUtils.Datetime2String(new Date(bookCover.updateTime), 4));
				}
				noteName.setText(bookCover.getUserName());
				noteName.setTag(bookCover);
				// The subject and its separators are shown only when the notebook has a subject
				// name.
				if (!TextUtils.isEmpty(bookCover.subjectName)) {
					noteSubject.setText(bookCover.subjectName + "·");
					noteSubjecttag.setText("·" + bookCover.subjectName + "·");
				}

			}
		}
	}

	/**
	 * Runs on every stop, not only on exit: it broadcasts the cloud sync request, starts error
	 * sync (pageName package only) and starts Evernote sync when a session exists.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		sendSyncToCloudBroadcast();
		sendSyncErrorToCloudBroadcast();
		startNoteSyncEver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Intent oIntent = new Intent();
		oIntent.setClass(this, NeoSampleService.class);
		// Disconnects the shared pen client and stops NeoSampleService, so the pen link ends with
		// this screen.
		PenClientCtrl.getInstance(getApplicationContext()).disconnect();
		stopService(oIntent);
		localBroadcastManager.unregisterReceiver(mBroadcastReceiver);
		NoteGuid.getInstance(this).removeGuid("-1", this);

	}

	/**
	 * Toggles the drawer; initbar wires it to nav_bar_back.
	 */
	private void penSetting(View v) {
		if (mMyDrawable.isDrawerOpen(mLlMenu)) {
			mMyDrawable.closeDrawer(mLlMenu);
		} else {
			mMyDrawable.openDrawer(mLlMenu);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			switch (requestCode) {

				// After pairing, the user is reloaded to pick up the new pen address. runnableBind
				// is replaced with a version that calls bind only, without loadState. It runs
				// after the next status message.
				case penCheck_PairandConnect:
					Object o = ACache.get(this).getAsObject("UserModel.key");
					if (o != null && o instanceof UserModel) {
						userModel = (UserModel) o;
					}
					runnableBind = new Runnable() {

						@Override
						public void run() {
							handler.removeCallbacks(runnableBind);
							bind();
						}
					};
					break;
			}
		}
	}

	private void initbar() {
		View view = findViewById(R.id.nav_bar_back);
		if (view != null) {
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					penSetting(v);
				}
			});
		}

	}

	/**
	 * When connected, shows memory and battery as clamped percentages; the left button disconnects
	 * and the right one changes the pen password. When not connected, a message dialog offers a
	 * reconnect through its left button.
	 */
	private void penIcon(View v) {
		changePenIcon();
		if (penClientCtrl.isConnected()) {
			if (free_memory < 0) {
				free_memory = 0;
			}
			if (free_memory > 100) {
				free_memory = 100;
			}
			if (battery < 0) {
				battery = 0;
			}
			if (battery > 100) {
				battery = 100;
			}

			DialogUtils.showDialogBattery(this, new DialogUtils.MessageDialogListener() {

				@Override
				public void onCancel(DialogInterface dialog, boolean isbtn) {
				}

				@Override
				public void onClickLeft(View view) {
					if (penClientCtrl.isConnected()) {
						penClientCtrl.disconnect();
					} else {
						changePenIcon();
					}
				}

				@Override
				public void onClickRight(View view) {
					changePenPass();
				}
			}, free_memory + "%", battery + "%");
		} else {
			DialogUtils.showMessageDialogByLayout(this, new DialogUtils.MessageDialogListener() {

				@Override
				public void onCancel(DialogInterface dialog, boolean isbtn) {

				}

				@Override
				public void onClickLeft(View view) {
					connectionByAddress(false);
				}

				@Override
				public void onClickRight(View view) {

				}
			}, R.layout.note_pen_message_dialog, null);
		}

	}

	/**
	 * While disconnected, any open inputPassDialog is also dismissed.
	 */
	private void changePenIcon() {
		if (penClientCtrl.isConnected()) {
			nav_bar_right.setImageResource(R.drawable.pen_connection_selector);
		} else {
			nav_bar_right.setImageResource(R.drawable.pen_close_selector);
			if (inputPassDialog != null && inputPassDialog.isShowing()) {
				inputPassDialog.dismiss();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every resume so changes saved by other screens, such as the email or a new
		// pen, show in the drawer.
		Object o = ACache.get(this).getAsObject("UserModel.key");
		if (o != null && o instanceof UserModel) {
			userModel = (UserModel) o;
		}
		resume();
		initDrawerLayout();
		// userModel is set here: onCreate has sent a missing cached user to the login screen.
		NoteGuid.getInstance(this).pageGuidUpdate(userModel.userId, this);

	}

	/**
	 * When the pen is connected, asks for its status, which later arrives as message type 17 in
	 * handleMsg. Then it reloads the cached list, redraws, and refreshes page times off the main
	 * thread.
	 */
	private void resume() {
		if (penClientCtrl.isConnected()) {
			penClientCtrl.reqPenStatus();
		}
		initData();
		if (homeAdapter != null) {
			homeAdapter.notifyDataSetChanged();
		}
		mRecyclerView.post(new Runnable() {

			@Override
			public void run() {
				initUpByLocation(mDataList);
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {

		// An open drawer is closed first. The pageName package exits on one press; other packages
		// use the double-press check.
		if (mMyDrawable != null && mLlMenu != null && mMyDrawable.isDrawerOpen(mLlMenu)) {
			mMyDrawable.closeDrawer(mLlMenu);
			return;
		} else if (getPackageName().equalsIgnoreCase(pageName)) {
			ActivityStack.getInstance().finishAll();
			return;
		}
		if (!isExit) {
			isExit = true;
			ToastUtil.showToast("连续按两次退出客户端");
			tExit.postDelayed(task, 700);
		} else {
			ActivityStack.getInstance().finishAll();
		}
	}

	/**
	 * Type 17 content is parsed as JSON. free_memory is 100 minus used_memory, so used 35 gives
	 * 65, and missing keys read as 0. The battery check also runs when the JSON fails to parse,
	 * using the previous value.
	 */
	private void handleMsg(int penMsgType, String content) {
		if (penClientCtrl.isConnected()) {
			nav_bar_right.setImageResource(R.drawable.pen_connection_selector);
		}
		switch (penMsgType) {
			case 17:
				JSONObject jsonObject = DataUtils.stringToJsonObject(content);
				if (jsonObject != null) {
					free_memory = 100 - jsonObject.optInt("used_memory");
					battery = jsonObject.optInt("battery");
					protocol_version = jsonObject.optInt("protocol_version");
					if (runnableBind != null) {
						// Guarded because the field is replaced in onActivityResult; each status
						// message queues a bind 3 s later.
						handler.postDelayed(runnableBind, 3000);
					}
				}
				if (battery <= 20) {
					if (!batteryLowShowed) {
						DialogUtils.showMessageDialog(this, "亲!您的智能笔电量不足(低于20%),会影响您的使用,请立即充电!", null, "", "知道了", true);
						batteryLowShowed = true;
					}

				} else {
					batteryLowShowed = false;
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Sends the notebooks that exist only locally to /note/addBatch as one SyncLoseInfo JSON body.
	 * A null or empty list sends nothing, and the reply is not read.
	 */
	private void pageDataLoaseSubmit(ArrayList<NoteInfo> locations) {
		if (locations == null || locations.isEmpty()) {
			return;
		}
		RequestParams params = new RequestParams(UrlUtil.getModelUrl("/note/addBatch"));
		SyncLoseInfo syncLoseInfo = new SyncLoseInfo();
		syncLoseInfo.userId = userModel.userId;
		syncLoseInfo.userPlatformCode = userModel.userPlatformCode;
		syncLoseInfo.noteList = locations;
		try {
			params.setRequestBody(new StringBody(syncLoseInfo.toJson(), "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		final BaseModel modelNet = new BaseModel();
		modelNet.model(params, new ModelCallback<String>() {

			@Override
			public void onSuccess(String result) {

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
			}

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onStart() {

			}
		});
	}

	private void bind() {

	}

	/**
	 * Fetches the server notebook list and merges it with mDataList; the merged list replaces both
	 * the cache and mDataList. onFinished calls resume, which reloads that cache.
	 */
	private void noteList() {

		RequestParams params = new RequestParams(UrlUtil.getModelUrl("/note/list"));
		JSONObject object = new JSONObject();
		try {
			object.put("userId", userModel.userId);
			object.put("userPlatformCode", userModel.userPlatformCode);
			params.setRequestBody(new StringBody(object.toString(), "utf-8"));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		final BookCover modelNet = new BookCover();
		modelNet.model(params, new ModelCallback<String>() {

			@Override
			public void onSuccess(String result) {
				BookCover model = (BookCover) modelNet.fromJson(result);
				// Merge example: local A and B, server A and C, all with page images, give A, C,
				// B, and B is uploaded. Only notebooks for which hashPageImagePaths returns 1 are
				// kept.
				if (model.isEffectiveData()) {
					ArrayList<NoteInfo> netNoteInfos = new ArrayList<NoteInfo>();
					ArrayList<NoteInfo> lossNoteInfos = new ArrayList<NoteInfo>();
					StringBuffer sb = new StringBuffer();
					Hashtable<String, NoteInfo> hashtable = new Hashtable<String, NoteInfo>();
					if (mDataList != null) {
						for (NoteInfo loacinfo : mDataList) {
							hashtable.put(loacinfo.noteId, loacinfo);
						}
					}
					if (model.noteList != null) {
						for (NoteInfo infonet : model.noteList) {
							NoteInfo info = NoteInfo.getNoteInfoByBookId(infonet.noteId);
							info.updateTime = System.currentTimeMillis();
							info.userName = infonet.noteName;
							info.createTime = infonet.createTime;
							NoteInfo locnoteinfo = hashtable.get(infonet.noteId);

							// Subject fields come from the server entry, except when the server
							// subjectId is empty and there is no local entry; then info keeps what
							// getNoteInfoByBookId gave it.
							if (TextUtils.isEmpty(infonet.subjectId)) {
								if (locnoteinfo != null) {
									info.subjectId = infonet.subjectId;
									info.subjectName = infonet.subjectName;
								}
							} else {
								info.subjectId = infonet.subjectId;
								info.subjectName = infonet.subjectName;
							}
							/**
							 * 服务器已有的笔记本从本地表中移除
							 */
							if (locnoteinfo != null) {
								hashtable.remove(infonet.noteId);
							}
							// sb is a '#'-joined list of note ids already accepted; an id is a
							// duplicate only when it matches a whole entry between '#'s.
							if (!("#" + sb).contains("#" + infonet.noteId + "#")) {
								if (PenDataStorageUtil.hashPageImagePaths(info) == 1) {
									netNoteInfos.add(info);
									sb.append(infonet.noteId + "#");
								}
							}
						}
					}

					/**
					 * 本地有的而服务器没有的笔记本,执行上传
					 */
					if (!hashtable.isEmpty()) {
						for (NoteInfo infoloc : hashtable.values()) {
							NoteInfo info = NoteInfo.getNoteInfoByBookId(infoloc.noteId);
							info.updateTime = System.currentTimeMillis();
							info.userName = infoloc.noteName;
							info.createTime = infoloc.createTime;
							// A missing or "null" createTime is filled from updateTime with format
							// 8 so the upload carries a value.
							if (TextUtils.isEmpty(info.createTime) || info.createTime.equalsIgnoreCase("null")) {
								info.createTime = DateTimeUtils.Datetime2String(new Date(info.updateTime), 8);
							}
							info.subjectId = infoloc.subjectId;
							info.subjectName = infoloc.subjectName;
							if (!("#" + sb).contains("#" + infoloc.noteId + "#")) {
								if (PenDataStorageUtil.hashPageImagePaths(info) == 1) {
									netNoteInfos.add(info);
									lossNoteInfos.add(info);
								}
							}

						}
					}

					// Cached before the in-place swap, so the resume in onFinished reads back the
					// merged list.
					ACache.get(SingleFlingBookActivity.this).put(NoteInfo.key(), netNoteInfos);
					mDataList.clear();
					mDataList.addAll(netNoteInfos);
					if (homeAdapter != null) {
						homeAdapter.notifyDataSetChanged();
					}
					mRecyclerView.post(new Runnable() {

						@Override
						public void run() {
							initUpByLocation(mDataList);
						}
					});
					pageDataLoaseSubmit(lossNoteInfos);
					initDrawerLayout();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {

			}

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onFinished() {
				hideLoading();
				resume();
			}

			@Override
			public void onStart() {
				showLoading("获取本子");
			}
		});
	}

	/**
	 * Posts a new notebook to /note/add. Nothing is sent for null or, in the pageName package,
	 * without a subject. createTime and subjectId are included only when present.
	 */
	private void pageDataSubmit(NoteInfo info) {
		if (info == null) {
			return;
		} else {
			if (getPackageName().equalsIgnoreCase(pageName)
					&& (TextUtils.isEmpty(info.subjectId) || info.subjectId.equalsIgnoreCase("null"))) {
				return;
			}
		}
		RequestParams params = new RequestParams(UrlUtil.getModelUrl("/note/add"));
		JSONObject object = new JSONObject();
		try {
			object.put("userId", userModel.userId);
			object.put("noteId", info.noteId);
			object.put("noteName", info.getUserName());
			object.put("userPlatformCode", userModel.userPlatformCode);
			if (!TextUtils.isEmpty(info.createTime) && !info.createTime.equalsIgnoreCase("null")) {
				object.put("createTime", info.createTime);
			}
			if (!TextUtils.isEmpty(info.subjectId)) {
				object.put("subjectId", info.subjectId);
			}
			params.setRequestBody(new StringBody(object.toString(), "utf-8"));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		final BaseModel modelNet = new BaseModel();
		modelNet.model(params, new ModelCallback<String>() {

			@Override
			public void onSuccess(String result) {
				BaseModel model = modelNet.fromJson(result);
				if (model.isEffectiveData()) {
					modelNet.result = "000000";
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
			}

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onStart() {
			}
		});
	}

	/**
	 * Sends the new name to /note/modifyName. On success the list, which already holds the name,
	 * is cached. Otherwise a toast is shown, and onFinished calls resume whenever modelNet is not
	 * effective, reloading the cached list with the old name.
	 */
	private void pageDataSubmitName(NoteInfo info) {
		if (info == null) {
			return;
		}
		RequestParams params = new RequestParams(UrlUtil.getModelUrl("/note/modifyName"));
		JSONObject object = new JSONObject();
		try {
			object.put("userId", userModel.userId);
			object.put("noteId", info.noteId);
			object.put("noteName", info.getUserName());
			object.put("userPlatformCode", userModel.userPlatformCode);
			params.setRequestBody(new StringBody(object.toString(), "utf-8"));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		final BaseModel modelNet = new BaseModel();
		modelNet.model(params, new ModelCallback<String>() {

			@Override
			public void onSuccess(String result) {
				BaseModel model = modelNet.fromJson(result);
				if (model.isEffectiveData()) {
					modelNet.result = "000000";
					ACache.get(SingleFlingBookActivity.this).put(NoteInfo.key(), mDataList);
				} else {
					ToastUtil.showToast("笔记本名字修改失败");
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				ToastUtil.showToast(modelNet.netThrowable(ex));
			}

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onFinished() {
				hideLoading();
				if (!modelNet.isEffectiveData()) {
					resume();
				}
			}

			@Override
			public void onStart() {
				showLoading();
			}
		});
	}

	/**
	 * user=true means the user asked: loading is shown and failures are toasted. A background
	 * check stays silent. A valid reply is kept in menu_version's tag for later taps.
	 */
	private void appUpgrade(final boolean user) {
		RequestParams params = new RequestParams(UrlUtil.getModelUrl("/app/upgrade"));
		final AppVersion modelNet = new AppVersion();
		modelNet.model(params, new ModelCallback<String>() {

			@Override
			public void onSuccess(String result) {

				final AppVersion model = (AppVersion) modelNet.fromJson(result);

				if (model.isEffectiveData()) {
					menu_version.setTag(model);
					upApp(model);
				} else {
					if (user) {
						ToastUtil.showToast(model.resultMsg);
					}
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				if (user) {
					ToastUtil.showToast(modelNet.netThrowable(ex));
				}
			}

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onFinished() {
				if (user) {
					hideLoading();
				}
			}

			@Override
			public void onStart() {
				if (user) {
					showLoading();
				}
			}
		});
	}

	void upApp(final AppVersion appVersion) {
		// An update is offered only when the server version number is greater than the installed
		// version code. The download URL opens through ACTION_VIEW, but only if some activity can
		// handle it.
		if (SystemUtil.getAppVersionCode() < appVersion.version) {
			menu_version.setText("有新版本");
			DialogUtils.showMessageDialog(SingleFlingBookActivity.this,
					TextUtils.isEmpty(appVersion.description) ? "有新的本版，为了更好的体验，是否同意现在升级？" : appVersion.description,
					new DialogUtils.MessageDialogListener() {

						@Override
						public void onCancel(DialogInterface dialog, boolean isbtn) {

						}

						@Override
						public void onClickLeft(View view) {

						}

						@Override
						public void onClickRight(View view) {

							Uri uri = Uri.parse(appVersion.downLoadUrl);
							Intent downloadIntent = new Intent(Intent.ACTION_VIEW, uri);
							if (SystemUtil.isIntentAvailable(SingleFlingBookActivity.this, downloadIntent)) {
								startActivity(downloadIntent);
							} else {
								ToastUtil.showToast("请安装浏览器进行更新");
							}
						}
					});
		} else {
			menu_version.setText("已是最新版本");
		}
	}

	/**
	 * Fetches the archived notebook list only to show its count in the drawer.
	 */
	public void archivelist() {
		RequestParams params = new RequestParams(UrlUtil.getModelUrl("/note/archive/list"));
		JSONObject object = new JSONObject();
		try {
			object.put("userId", userModel.userId);
			object.put("userPlatformCode", userModel.userPlatformCode);
			params.setRequestBody(new StringBody(object.toString(), "utf-8"));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		final BookCover modelNet = new BookCover();
		modelNet.model(params, new ModelCallback<String>() {

			@Override
			public void onSuccess(String result) {
				BookCover model = (BookCover) modelNet.fromJson(result);
				if (model.isEffectiveData()) {
					ArrayList<NoteInfo> netNoteInfos = new ArrayList<NoteInfo>();
					if (model.noteList != null) {
						menu_bookcon.setText(model.noteList.size() + "本");
					}
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {

			}

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onStart() {

			}
		});
	}

	/**
	 * noteId to last-modified time, written from the background task and the receiver and read by
	 * changeNoteMessage; Hashtable's synchronized methods let both threads use it.
	 */
	Hashtable<String, Long> hs = new Hashtable<String, Long>();

	/**
	 * noteId to NoteInfo for every notebook seen by initUpByLocation; entries are only ever added.
	 * onStop passes it to the error sync.
	 */
	HashMap<String, NoteInfo> hashtable = new HashMap<String, NoteInfo>();

	/**
	 * The page times are collected on a background task, then the label refresh is posted back to
	 * the recycler view. The task walks a copy of the list, as resume() and noteList refill the
	 * shown list on the main thread meanwhile.
	 */
	private void initUpByLocation(ArrayList<NoteInfo> mDataList2) {

		final ArrayList<NoteInfo> mDataList = new ArrayList<NoteInfo>(mDataList2);

		// xUtils runs this loop on a background thread, since reading page file times touches
		// storage.
		x.task().run(new Runnable() {
			@Override
			public void run() {
				for (NoteInfo noteInfo : mDataList) {
					if (noteInfo == null || noteInfo.noteId == null) {
						continue;
					}
					long time = PenDataStorageUtil.getLastModified(noteInfo);
					hs.put(noteInfo.noteId, time);

					hashtable.put(noteInfo.noteId, noteInfo);
				}
				// Handed back to the main thread, then posted to the recycler so the current
				// position is read when the panel refresh runs.
				x.task().post(new Runnable() {
					@Override
					public void run() {
						mRecyclerView.post(new Runnable() {

							@Override
							public void run() {
								changeNoteMessage(mRecyclerView.getCurrentPosition());
							}

						});
					}
				});

			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// On a press outside the edit box the name is committed and the keyboard hidden; a press
		// outside both the edit box and the visible OK view clears the typed name instead.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (name_ok.getVisibility() == View.VISIBLE && isShouldClean(name_ok, ev) && isShouldHideInput(v, ev)) {
				nameClean(name_ok);
			} else if (isShouldHideInput(v, ev)) {
				nameOk();
				hideSoftInputView();
			}
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	/**
	 * 是否隐藏软键盘
	 * 
	 * @param v 输入组件
	 * @param event 事件监听
	 * @return
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		boolean shouldHide = false;
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
				shouldHide = false;
			} else {
				shouldHide = true;
			}
		}
		return shouldHide;
	}

	/**
	 * 是否击中Image清除按钮
	 * 
	 * @param v
	 * @param event
	 * @return
	 */
	public boolean isShouldClean(View v, MotionEvent event) {
		// 判断组件是否存在
		boolean shouldClean = true;
		if (v != null) {
			// 声明一个数组用来存储位置
			int[] leftTop = { 0, 0 };
			// 获取位置信息
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
				shouldClean = false;
			}
		} else {
			shouldClean = false;
		}
		return shouldClean;
	}

	/**
	 * Asks a receiver elsewhere to sync to the cloud. syncedu is true only for users whose
	 * remember key is tpUserLoginRememberInfo.key.
	 */
	private void sendSyncToCloudBroadcast() {
		Intent i = new Intent("action_sync_cloud");
		boolean isSyncEducloud = false;
		Object o = ACache.get(this).getAsObject("UserModel.key");
		if (o != null && o instanceof UserModel) {
			UserModel userModel = (UserModel) o;
			if (!TextUtils.isEmpty(userModel.userLoginRememberKey)
					&& userModel.userLoginRememberKey.equalsIgnoreCase("tpUserLoginRememberInfo.key")) {
				isSyncEducloud = true;
			}
		}
		i.putExtra("syncedu", isSyncEducloud);
		localBroadcastManager.sendBroadcast(i);
	}

	/**
	 * Runs only in the pageName package and only when initUpByLocation has recorded notebooks.
	 */
	private void sendSyncErrorToCloudBroadcast() {
		if (hashtable == null || hashtable.isEmpty()) {
			return;
		}
		if (!getPackageName().equalsIgnoreCase(pageName)) {
			return;
		}
		startErrorSyncToCloud(hashtable);
	}

	/**
	 * Starts DataSyncService in error mode with the notebook map, but only when the cached user
	 * has a bound pen address.
	 */
	private void startErrorSyncToCloud(HashMap<String, NoteInfo> hashtable2) {
		Object o = ACache.get(this).getAsObject("UserModel.key");
		if (o != null && o instanceof UserModel) {
			UserModel userModel = (UserModel) o;
			String address = userModel.penAddress;
			if (!TextUtils.isEmpty(address)) {
				Intent i = new Intent(this, DataSyncService.class);
				i.putExtra("isError", true);
				i.putExtra("hashtable", hashtable2);
				startService(i);
				return;
			}
		}
		return;
	}

	/**
	 * Fetches the user's config and caches it under UpSet.key(). The wifi setting from any earlier
	 * cached UpSet is copied over, so that local choice is kept.
	 */
	private void loadState() { // 获取个人配置项
		RequestParams params = new RequestParams(UrlUtil.getModelUrl("/user/getUserConfig"));
		JSONObject object = new JSONObject();
		try {
			object.put("userId", userModel.userId);
			object.put("userPlatformCode", userModel.userPlatformCode);
			params.setRequestBody(new StringBody(object.toString(), "utf-8"));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		final UpSet modelNet = new UpSet();
		modelNet.model(params, new ModelCallback<String>() {

			@Override
			public void onSuccess(String result) {
				final UpSet model = (UpSet) modelNet.fromJson(result);
				if (model.isEffectiveData()) {
					UpSet upSet = (UpSet) ACache.get(SingleFlingBookActivity.this).getAsObject(UpSet.key());
					if (model != null && upSet != null) {
						model.wifi = upSet.wifi;
					}
					ACache.get(SingleFlingBookActivity.this).put(UpSet.key(), model);

				} else {
					ToastUtil.showToast(model.resultMsg);
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {

			}

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onStart() {

			}
		});

	}

	@Override
	public void onCloudSyncfinish(int success) {
		// Only a positive sync result refetches the notebook list.
		if (success > 0) {
			noteList();
		}
	}

	@Override
	public void onLoginFinished(boolean successful) {
		// Submits the page guids only when the login succeeded and the session reports logged in.
		if (successful && EvernoteSession.getInstance().isLoggedIn()) {

			NoteGuid.getInstance(this).pageGuidSubmit(userModel.userId, this);
		}
	}

	/**
	 * Starts Evernote sync in DataSyncService only when a session is logged in and the cached user
	 * has a bound pen.
	 */
	private void startNoteSyncEver() { // 同步至印象云
		if (!EvernoteSession.getInstance().isLoggedIn()) {

			return;
		}
		Object o = ACache.get(this).getAsObject("UserModel.key");
		if (o != null && o instanceof UserModel) {
			UserModel userModel = (UserModel) o;
			String address = userModel.penAddress;
			if (!TextUtils.isEmpty(address)) {
				Intent i = new Intent(this, DataSyncService.class);
				i.putExtra("isEver", true);
				startService(i);
			}
		}
	}

	private void showGuid() {

		// The guide shows until guided.key is stored. Only remguide_close stores it; the other
		// close buttons hide the guide for this launch only.
		String guidseted = ACache.get(this).getAsString("guided.key");
		if (TextUtils.isEmpty(guidseted)) {
			final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.pen_guid_lay);

			View guid = getLayoutInflater().inflate(R.layout.note_activity_guid, linearLayout, true);

			// An empty listener makes the overlay consume taps, so they do not reach the cards
			// beneath.
			guid.findViewById(R.id.guidLay).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});
			guid.findViewById(R.id.guide_close).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					linearLayout.removeAllViews();
				}
			});
			guid.findViewById(R.id.guidep_close).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					linearLayout.removeAllViews();
				}
			});
			guid.findViewById(R.id.remguide_close).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					linearLayout.removeAllViews();
					ACache.get(SingleFlingBookActivity.this).put("guided.key", "1");
				}
			});
			final LinearLayout dotview = (LinearLayout) findViewById(R.id.dots_layout);

			int index = 0;
			// Two page dots, with the first marked active.
			for (int i = 0; i < 2; i++) {
				LinearLayout image = new LinearLayout(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.leftMargin = 5;
				params.rightMargin = 5;
				image.setLayoutParams(params);
				if (i == index) {
					image.setBackgroundResource(R.mipmap.point_r);
				} else {
					image.setBackgroundResource(R.mipmap.point_w);
				}
				dotview.addView(image);

			}
			ScrollLayout scrollLayout = (ScrollLayout) findViewById(R.id.guide);
			scrollLayout.setScreenChangeListener(new ScrollLayout.OnScreenChangeListener() {

				@Override
				public void screenIndex(int index) {

					if (dotview.getChildCount() == 2) {
						// Past the second screen the dots are hidden; screens 0 and 1 mark their
						// own dot as active.
						if (index > 1) {
							dotview.setVisibility(View.INVISIBLE);
						} else {
							View view1 = dotview.getChildAt(0);
							View view2 = dotview.getChildAt(1);
							view1.setBackgroundResource(index == 0 ? R.mipmap.point_r : R.mipmap.point_w);
							view2.setBackgroundResource(index == 1 ? R.mipmap.point_r : R.mipmap.point_w);
						}

					}
				}
			});
		}
	}
}
