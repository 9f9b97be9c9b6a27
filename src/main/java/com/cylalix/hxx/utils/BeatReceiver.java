/*
 * Receives heartbeat alarms and connectivity changes. If no running process has exactly the app's
 * package name, it restarts the heartbeat alarm through BeatUtils. Otherwise a beat sends a
 * session refresh through SessionManager, and a connectivity change either broadcasts a
 * restart-beat action (active network and logged in) or stops the alarm (no active network). A
 * refresh reply whose flag is not 1 marks the user as logged out.
 */
package com.cylalix.hxx.utils;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.widget.Toast;

import com.cylalix.hxx.HStudyApplication;
import com.cylalix.hxx.R;
import com.cylalix.hxx.accout.LoginNewActivity;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.http.utils.UrlUtil;
import com.cylalix.hxx.http.utils.ZBasicNameValuePair;
import com.cylalix.hxx.manager.SessionManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class BeatReceiver extends BroadcastReceiver {
	/**
	 * Overwritten on every onReceive with the context of the current broadcast.
	 */
	private Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		ActivityManager mActivityManager = (ActivityManager) context
				.getSystemService(android.content.Context.ACTIVITY_SERVICE);

		boolean isAlive = isAppAlive(mActivityManager, context);
		if (!isAlive) {
			BeatUtils.startBeat(context);
		} else {
			String action = intent.getAction();
			if (action.equals(BroadCastConfig.ACTION_BEAT)) {
				// This is the session id captured when BeatUtils built the alarm intent; it is
				// null if no user bean existed then.
				String sessionid = intent.getStringExtra("session");
				sessionRefresh(context, sessionid);
			} else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
				if (networkInfo != null) {
					if(HStudyApplication.isLogin){
						Intent loginIntent = new Intent(
								BroadCastConfig.ACTION_RESTART_BEAT);
						context.sendBroadcast(loginIntent);
					}
				} else {
					BeatUtils.stopBeat(context);
				}
			}

		}

	}

	/**
	 * Matches each process name exactly against the package name, so processes named with a
	 * ":suffix" do not count; an empty list yields false.
	 */
	private boolean isAppAlive(ActivityManager am, Context context) {
		boolean flag = false;
		List<ActivityManager.RunningAppProcessInfo> appProcessList = am
				.getRunningAppProcesses();

		for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessList) {
			int pid = appProcessInfo.pid;
			int uid = appProcessInfo.uid;
			String processName = appProcessInfo.processName;
			if (processName.equals(context.getPackageName())) {
				flag = true;
				break;
			}
		}

		return flag;

	}

	private void sessionRefresh(final Context context, String sessionid) {

		SessionManager manager = new SessionManager(context, UrlUtil.ROOT_URL);
		manager.setManagerListener(new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {

			@Override
			public void OnStart() {

			}

			@Override
			public void OnPaserComplete(ResultBean t) {
				// Proceeds only when the code is empty and a result exists; the result's toString
				// must be JSON object text, otherwise the JSONException is printed and ignored.
				if (TextUtils.isEmpty(t.getCode()) && t.getResult() != null) {
					String json = t.getResult().toString();
					try {
						JSONObject object = new JSONObject(json);
						// optInt returns 0 when "flag" is missing, so a reply without a flag is
						// treated as an expired session just like flag 0.
						int flag = object.optInt("flag");
						if(flag != 1){
							HStudyApplication.isLogin = false;
							Intent intent = new Intent(context,LoginNewActivity.class);
							// Needed because the receiver's context is not an Activity, and
							// starting an activity from such a context requires
							// FLAG_ACTIVITY_NEW_TASK.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							// In the background only isLogin is cleared; the toast, the login
							// screen and the logout broadcast happen only in the foreground.
							if(!UIHelper.isBackground(context)){
								Toast.makeText(context, context.getString(R.string.relogin), Toast.LENGTH_SHORT).show();
								context.startActivity(intent);
								Intent loginIntent = new Intent(
										BroadCastConfig.ACTION_LOGOUT);
								context.sendBroadcast(loginIntent);
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}

			@Override
			public void OnError(String error) {
			}

			@Override
			public void OnCancel() {
			}
		});
		// The request body is built first; if encoding fails the entity passed here is null.
		manager.startManager(createLoginEntity(context, sessionid));
	}

	/**
	 * 会话刷新（心跳）请求参数
	 */
	private HttpEntity createLoginEntity(Context context, String sessionid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		NameValuePair valuePair;
		valuePair = ZBasicNameValuePair.createBasicNameValuePair(
				"sessionId", sessionid);
		params.add(valuePair);

		HttpEntity entity = null;
		// Sends sessionId together with the method name "session.refresh" through
		// UrlUtil.dealParams, form-encoded as UTF-8; the entity is null only if that encoding is
		// unsupported.
		try {
			entity = new UrlEncodedFormEntity(UrlUtil.dealParams(params,
					"session.refresh", context), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		LogUtils.d("---心跳参数---", "session.refresh");

		return entity;

	}

}
