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
import com.cylalix.hxx.accout.bean.AamUserBean;
import com.cylalix.hxx.accout.bean.UserInfo;
import com.cylalix.hxx.accout.bean.VersionUpdateBean;
import com.cylalix.hxx.accout.bean.VersionUpdateInfo;
import com.cylalix.hxx.accout.manager.InitWebManager;
import com.cylalix.hxx.accout.manager.LoginAamUserManager;
import com.cylalix.hxx.accout.manager.VersionUpdateManager;
import com.cylalix.hxx.bean.InitBean;
import com.cylalix.hxx.db.HxxLocalDatabase;
import com.cylalix.hxx.fragment.AppUpdateActivity;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager.OnWebLoadListener;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.http.utils.UrlUtil;
import com.cylalix.hxx.http.utils.ZBasicNameValuePair;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.PreferenceUtils;
import com.cylalix.hxx.utils.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;

/**
 * 应用登录页(启动页、退出登录、会话失效后打开): 登录后取用户资料、检查新版本，再进入主界面
 */
public class LoginNewActivity extends LoginActivity {

	/** 当前登录页，强制升级时退出应用用 */
	public static Activity loginactivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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
	 * 请求时显示加载框，取消或出错时关掉，出错时提示错误
	 */
	private abstract class LoadingListener implements OnWebLoadListener<ResultBean> {
		@Override
		public void OnStart() {
			showDialog(LoginNewActivity.this);
		}

		@Override
		public void OnCancel() {
			dismissLoaddialog();
		}

		@Override
		public void OnError(String error) {
			dismissLoaddialog();
			if (!StringUtil.isNullOrEmpty(error)) {
				Toast.makeText(LoginNewActivity.this, error, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 注册信息初始化: 注册页从本地库读年级和学校，存好后再打开注册页
	 */
	private OnWebLoadListener<ResultBean> onRegisterInitListener = new LoadingListener() {
		@Override
		public void OnPaserComplete(ResultBean mResultBean) {
			dismissLoaddialog();
			if (mResultBean != null && StringUtil.isNullOrEmpty(mResultBean.getCode())) {
				InitBean bean = (InitBean) mResultBean.getResult();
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
	 * 登录成功: 取用户资料(存为 aamUserJson)
	 */
	@Override
	protected void loginSuccess(UserInfo userInfo) {
		LoginAamUserManager aamUserManager = new LoginAamUserManager(getActivity(), UrlUtil.ROOT_URL);
		aamUserManager.setManagerListener(onAamUserListener);
		aamUserManager.startManager(buildEntity("account.aamUser", "sessionId", userInfo.getSessionId()));
	}

	private OnWebLoadListener<ResultBean> onAamUserListener = new LoadingListener() {
		@Override
		public void OnPaserComplete(ResultBean mResultBean) {
			dismissLoaddialog();
			if (mResultBean != null && mResultBean.getResult() instanceof AamUserBean) {
				checkVersion();
			} else if (mResultBean != null && "9".equals(mResultBean.getCode())) {
				Toast.makeText(LoginNewActivity.this, mResultBean.getMsg(), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(LoginNewActivity.this, "登录失败，请稍后重试!", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * 检查新版本: 结果存入 versionInfo / updateTip，强制升级时打开升级页，否则进入主界面
	 */
	private void checkVersion() {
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
			toMain();
		}

		@Override
		public void OnPaserComplete(ResultBean mResultBean) {
			if (mResultBean != null && mResultBean.getResult() instanceof VersionUpdateBean) {
				VersionUpdateInfo info = ((VersionUpdateBean) mResultBean.getResult()).getClient();
				boolean updateTip = false;
				try {
					updateTip = Integer.parseInt(info.getVcod()) > getVersionCode();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				PreferenceUtils.getInstance().SetSettingBoolean("updateTip", updateTip);
				PreferenceUtils.getInstance().SetSettingString("versionInfo", new Gson().toJson(info));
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
			return 0;
		}
	}

	private void toMain() {
		Intent mainIntent = new Intent(this, MainActivity.class);
		startActivity(mainIntent);
		finish();
	}

	private HttpEntity buildEntity(String method, String... namesAndValues) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			params.add(ZBasicNameValuePair.createBasicNameValuePair(namesAndValues[i], namesAndValues[i + 1]));
		}
		LogUtils.d("HXX", "request " + method);
		HttpEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(UrlUtil.dealParams(params, method, this), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return entity;
	}
}
