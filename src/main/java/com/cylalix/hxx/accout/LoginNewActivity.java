/*
 * Extends the shared login screen with a register button and a version check that runs once the
 * profile is kept. Registration first requests registerInit, stores the grade and school lists in
 * the local database, then opens the registration page. After login, profileKept asks the server
 * for the client version and saves the result in preferences. It then either opens the update page
 * for a forced newer version, or goes to MainActivity and finishes.
 */
package com.cylalix.hxx.accout;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.cylalix.hxx.MainActivity;
import com.cylalix.hxx.R;
import com.cylalix.hxx.accout.bean.VersionUpdateBean;
import com.cylalix.hxx.accout.bean.VersionUpdateInfo;
import com.cylalix.hxx.accout.manager.InitWebManager;
import com.cylalix.hxx.accout.manager.VersionUpdateManager;
import com.cylalix.hxx.bean.InitBean;
import com.cylalix.hxx.db.HxxLocalDatabase;
import com.cylalix.hxx.fragment.AppUpdateActivity;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager.OnWebLoadListener;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.http.utils.UrlUtil;
import com.cylalix.hxx.utils.PreferenceUtils;
import com.cylalix.hxx.utils.StringUtil;

/**
 * 应用登录页(启动页、退出登录、会话失效后打开): 登录取得用户资料后检查新版本，再进入主界面
 */
public class LoginNewActivity extends LoginActivity {

	/** 当前登录页，强制升级时退出应用用 */
	public static Activity loginactivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set on each creation and never cleared here.
		loginactivity = this;
		findViewById(R.id.btn_register).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InitWebManager initManager = new InitWebManager(getActivity(), UrlUtil.ROOT_URL);
				initManager.setManagerListener(onRegisterInitListener);
				initManager.startManager(buildEntity("account.registerInit"));
			}
		});
	}

	/**
	 * 注册信息初始化: 注册页从本地库读年级和学校，存好后再打开注册页
	 */
	private OnWebLoadListener<ResultBean> onRegisterInitListener = new LoadingListener() {
		@Override
		public void OnPaserComplete(ResultBean mResultBean) {
			dismissLoaddialog();
			// An empty code means success; any other code shows the server message, and a null
			// result shows nothing.
			if (mResultBean != null && StringUtil.isNullOrEmpty(mResultBean.getCode())) {
				InitBean bean = (InitBean) mResultBean.getResult();
				// The lists are stored only when both are present, but the registration page opens
				// either way.
				if (bean.getGradeList() != null && bean.getSchoolList() != null) {
					HxxLocalDatabase.getInstence(getActivity()).initClassData(getActivity(), bean.getGradeList());
					HxxLocalDatabase.getInstence(getActivity()).initSchoolData(getActivity(), bean.getSchoolList());
				}
				Intent registerIntent = new Intent(LoginNewActivity.this, RegistrationMessageActivity.class);
				startActivity(registerIntent);
			} else if (mResultBean != null) {
				Toast.makeText(LoginNewActivity.this, mResultBean.getMsg(), Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * 用户资料存好后检查新版本: 结果存入 versionInfo / updateTip，强制升级时打开升级页，否则进入主界面
	 */
	@Override
	protected void profileKept() {
		VersionUpdateManager versionManager = new VersionUpdateManager(getActivity(), UrlUtil.ROOT_URL);
		versionManager.setManagerListener(onVersionListener);
		versionManager.startManager(buildEntity("client.version", "osType", "1", "vcod", String.valueOf(getVersionCode())));
	}

	private OnWebLoadListener<ResultBean> onVersionListener = new OnWebLoadListener<ResultBean>() {
		@Override
		public void OnStart() {
		}

		@Override
		public void OnCancel() {
		}

		@Override
		public void OnError(String error) {
			// A failed version check does not block login; the user goes straight to the main
			// screen.
			toMain();
		}

		@Override
		public void OnPaserComplete(ResultBean mResultBean) {
			if (mResultBean != null && mResultBean.getResult() instanceof VersionUpdateBean) {
				VersionUpdateInfo info = ((VersionUpdateBean) mResultBean.getResult()).getClient();
				boolean updateTip = false;
				try {
					// A server vcod of "12" against an installed 10 sets updateTip; an unparsable
					// value leaves it false.
					updateTip = Integer.parseInt(info.getVcod()) > getVersionCode();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				PreferenceUtils.getInstance().SetSettingBoolean("updateTip", updateTip);
				PreferenceUtils.getInstance().SetSettingString("versionInfo", new Gson().toJson(info));
				// Only a newer and forced version opens the update page, and this page is not
				// finished then. Any other outcome, including a result of the wrong type, goes to
				// the main screen.
				if (updateTip && "1".equals(info.getForced())) {
					Intent updateIntent = new Intent(LoginNewActivity.this, AppUpdateActivity.class);
					startActivity(updateIntent);
					return;
				}
			}
			toMain();
		}
	};

	private int getVersionCode() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			// Returning 0 makes any positive server version count as newer.
			return 0;
		}
	}

	private void toMain() {
		Intent mainIntent = new Intent(this, MainActivity.class);
		startActivity(mainIntent);
		// Finishing removes the login page so Back from the main screen does not return to it.
		finish();
	}
}
