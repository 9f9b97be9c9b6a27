/*
 * A splash screen that starts NeoSampleService, removes the "tpCan.key" cache entry, plays a
 * countdown ring and a slide-in image, and then routes the user. When the countdown finishes or is
 * tapped, gologin checks for three things: no connected network, a cached UserModel, and a
 * remember-info entry with autoLogin "1". Only when all three hold does it request permissions
 * and, on success for request code 1, open SingleFlingBookActivity. Otherwise, including on
 * permission refusal or any exception during the check, it opens LoginActivity and finishes.
 */
package com.cylalix.bluetooth.note;

import android.Manifest;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.cylalix.bluetooth.note.common.ACache;
import com.cylalix.bluetooth.note.common.JumpClass;
import com.cylalix.bluetooth.note.model.UserLoginRememberInfo;
import com.cylalix.bluetooth.note.model.UserModel;
import com.cylalix.bluetooth.note.pen.NeoSampleService;
import com.cylalix.bluetooth.note.permiss.MPermissionsActivity;
import com.cylalix.bluetooth.note.ui.LoginActivity;
import com.cylalix.bluetooth.note.ui.SingleFlingBookActivity;
import com.cylalix.bluetooth.note.view.CostomCircleCountDown;

/**
 * 闪屏欢迎界面
 */
public class LuncherActivity extends MPermissionsActivity {
	CostomCircleCountDown costomCircleCountDown;
	ImageView bomImage;
	// 需要申请的权限
	final String[] PERMISSIONS = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE };

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.note_activity_luncher);
		initView();
		Intent oIntent = new Intent();
		oIntent.setClass(this, NeoSampleService.class);
		startService(oIntent);
		ACache.get(this).remove("tpCan.key");
		costomCircleCountDown.startAnim();
		// Both the finished countdown and a tap lead to gologin; on tap, the animation is stopped
		// first, and an exception from stopAnim is ignored so navigation still happens.
		costomCircleCountDown.setOnFinishAnimListener(new CostomCircleCountDown.OnFinishAnimListener() {
			@Override
			public void onFinish() {
				gologin();

			}
		});
		costomCircleCountDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					costomCircleCountDown.stopAnim();
				} catch (Exception e) {
				}
				gologin();
			}
		});
		showBom();
	}


	private void showBom(){
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
		// fillAfter keeps the image at the animation's end position instead of snapping back to
		// where it started.
		animation.setFillAfter(true);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		bomImage.startAnimation(animation);
	}

	private void initView() {
		costomCircleCountDown = (CostomCircleCountDown) findViewById(R.id.costomCirc);
		bomImage=(ImageView)findViewById(R.id.bomImage);
		// Returning true consumes every touch, so the user cannot scroll this horizontal scroll
		// view by hand.
		findViewById(R.id.horizontalScrollView).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {

				return true;
			}

		});
	}

	private void gologin() {
		try {
			// The cached object is read without a type check; a wrong type is filtered out by the
			// instanceof test below.
			Object obOject = ACache.get(LuncherActivity.this).getAsObject("UserModel.key");
			ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			// getActiveNetworkInfo returns null when there is no default network, and that case
			// counts as offline here.
			NetworkInfo info = connManager.getActiveNetworkInfo();
			// 无网络且缓存的用户设置了自动登录时，申请权限后直接进入主界面
			if ((info == null || !info.isConnected()) && obOject != null
					&& obOject instanceof UserModel) {
				UserModel userModel = (UserModel)obOject;
				if(!TextUtils.isEmpty(userModel.userLoginRememberKey)){
					// The cast throws ClassCastException if the entry under that key has another
					// type; the outer catch then falls through to LoginActivity.
					UserLoginRememberInfo userLoginRememberInfo  = (UserLoginRememberInfo) ACache.get(LuncherActivity.this).getAsObject(userModel.userLoginRememberKey);
					if(userLoginRememberInfo!=null && !TextUtils.isEmpty(userLoginRememberInfo.autoLogin) && userLoginRememberInfo.autoLogin.equalsIgnoreCase("1")){
						startPermissionsActivity();
						return;
					}
				}
			}

		} catch (Exception e) {
		}
		// Reached when online, with no cached user, without auto-login, or after any exception
		// above.
		JumpClass.page(this, LoginActivity.class);
		finish();
	}

	private void startPermissionsActivity() {
		// 请求所有权限
		requestPermission(PERMISSIONS, 1);
	}

	@Override
	public void permissionSuccess(int requestCode) {
		super.permissionSuccess(requestCode);
		switch (requestCode) {
			case 1:
				// Only request code 1 navigates; the offline auto-login path goes straight to the
				// book screen and skips LoginActivity.
				JumpClass.page(this, SingleFlingBookActivity.class);
				finish();
				break;
		}
	}

	@Override
	public void permissionFail(int requestCode) {
		super.permissionFail(requestCode);
		// Denied permissions send the user to manual login, whatever the request code.
		JumpClass.page(this, LoginActivity.class);
		finish();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// getAnimation is null once no animation is attached; otherwise the slide-in is cancelled
		// when the splash stops being visible.
		Animation an = bomImage.getAnimation();
		if(an!=null){
			an.cancel();
		}
	}

}
