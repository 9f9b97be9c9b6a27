/*
 * Upgrade prompt driven by version info stored as JSON in preferences under "versionInfo". A
 * forced flag of "0" shows the close button and lets back close the screen, while "1" hides it and
 * requires two back presses within two seconds, which ends the whole process. The update button
 * disables itself and starts a download of the info's URL.
 */
package com.cylalix.hxx.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.cylalix.hxx.BaseActivity;
import com.cylalix.hxx.R;
import com.cylalix.hxx.accout.LoginNewActivity;
import com.cylalix.hxx.accout.bean.VersionUpdateInfo;
import com.cylalix.hxx.utils.DownLoadUtil;
import com.cylalix.hxx.utils.PreferenceUtils;
import com.cylalix.hxx.utils.StringUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 应用升级
 *
 */
public class AppUpdateActivity extends BaseActivity {
	@ViewInject(R.id.update_btn)
	private Button update_btn;
	@ViewInject(R.id.close_btn)
	private ImageView close_btn;

	/**
	 * Stays null when no version info is stored; the update button then does nothing and force
	 * stays "", so back presses are ignored.
	 */
	private VersionUpdateInfo info = null;

	private String force = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_dialog);
		x.view().inject(this);

		initView();

		Gson gson = new Gson();
		String versionInfo = PreferenceUtils.getInstance().getSettingStr(
				"versionInfo", "");
		if (!StringUtil.isNullOrEmpty(versionInfo)) {
			info = gson.fromJson(versionInfo, VersionUpdateInfo.class);
			force = info.getForced();
			if ("0".equals(force)) {// 跳过
				close_btn.setVisibility(View.VISIBLE);
			} else if ("1".equals(force)) {// 强制
				close_btn.setVisibility(View.GONE);
			}
		}
	}

	private void initView() {
		update_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (info != null) {
					update_btn.setEnabled(false);
					update_btn
							.setBackgroundResource(R.drawable.update_botton_gray);
					update_btn.setText("下载中");
					DownLoadUtil.down(AppUpdateActivity.this, info.getUrl(),"客户端升级");
				}
			}
		});

		close_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled only for the two known forced values; the method returns false for every
		// key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ("0".equals(force)) {
				finish();
			} else if ("1".equals(force)) {
				exitBy2Click();
			}

		}
		return false;
	}

	/**
	 * Static, so the double-press state is shared by all instances. The Timer resets it on its own
	 * thread after 2000 ms.
	 */
	private static Boolean isExit = false;

	private void exitBy2Click() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(this, "再按一次退出慧学习", Toast.LENGTH_SHORT).show();
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000); // 2秒后重置退出标记
		} else {
			// A second back press within the window finishes this screen and the login activity,
			// then calls System.exit(0).
			finish();
			LoginNewActivity.loginactivity.finish();
			System.exit(0);
		}
	}
}
