/*
 * Splash screen that opens LoginNewActivity and finishes itself, either after two seconds or as
 * soon as the start button is tapped, cancelling its timer either way. A Timer thread posts a SIGN
 * message to the outer handler, which does the switch on the thread that built the activity.
 * Meanwhile it registers for XG push; the callback logs the result, stores the token on success,
 * and sends a single message to a weak-referenced HandlerExtension that logs it. onDestroy cancels
 * mTimer, which iniUI creates, so iniUI must have run first.
 */
package com.cylalix.hxx;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.cylalix.hxx.accout.LoginNewActivity;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.PreferenceUtils;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 启动界面主类
 */
public class SplashActivity extends BaseActivity {

	private Timer mTimer;
	/**
	 * Marks the timeout message; the TimerTask, the handler check and onDestroy's removeMessages
	 * must all use this same value.
	 */
	int SIGN = 0x11; // 用来判断超时的依据
	int num = 0;

	/**
	 * Obtained once in onCreate from HandlerExtension, so it targets that handler and not the
	 * timeout handler; the push callback fills obj and sends it.
	 */
	Message m = null; // 推送注册结果的消息
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			// Only the timeout message leads to the login screen; any other what value just falls
			// through to super.
			if (msg.what == SIGN) { // 计时结束
				mTimer.cancel(); // 跟计时器拜拜，昂首挺胸走向结束
				Intent loginIntent = new Intent(SplashActivity.this,
						LoginNewActivity.class);
				startActivity(loginIntent);// 进入登录界面
				SplashActivity.this.finish(); // 退出启动界面
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Runs on the Timer's own thread, so it only posts a message and leaves the screen switch to
	 * the handler.
	 */
	TimerTask task = new TimerTask() {

		@Override
		public void run() {
			Message message = new Message();
			message.what = SIGN;
			handler.sendMessage(message); // 发送消息，由handler接收
		}
	};
	private Button start;
	private View navigation_view;

	private View status_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		setTintResource(R.drawable.bg_top);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			navigation_view =  findViewById(R.id.navigation_view);
			status_view=  findViewById(R.id.status_view);
			int  statusheight =getStatusHeight(this);
			int navigationheight =getNavigationHeight(this);
			LinearLayout.LayoutParams l1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, statusheight);
			status_view.setLayoutParams(l1);

			LinearLayout.LayoutParams l2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, navigationheight);
			navigation_view.setLayoutParams(l2);
		}
		if (getActionBar()!= null) 
			getActionBar().hide();// 隐藏Actionbar
		// This local handler shadows the field, so push results go to HandlerExtension while the
		// field keeps handling timeouts.
		Handler handler = new HandlerExtension(this);
		m = handler.obtainMessage();
		// 通用注册接口 
	     XGPushManager.registerPush(getApplicationContext(),new XGIOperateCallback() { 
	         @Override 
	         public void onSuccess(Object data, int flag) { 
	             LogUtils.d("hxx","--register push sucess. token--" + data.toString()); 
	             m.obj = "+++ register push sucess. token:" + data;  
	             m.sendToTarget();  
	             // Only the success path stores the token; a failure leaves any earlier xingeToken
	             // value unchanged.
	             PreferenceUtils.getInstance().SetSettingString("xingeToken", (String)data);
	         } 
	 
	         @Override 
	         public void onFail(Object data, int errCode, String msg) { 
	        	 LogUtils.d("hxx", "--register push fail. token:" + data + ", errCode:" + errCode + ",msg:" + msg);
	             m.obj = "+++ register push fail. token:" + data + ", errCode:" + errCode + ",msg:" + msg;  
	             m.sendToTarget();  
	         } 
	     }); 
		iniUI();

	}

	// 初始化组件
	private void iniUI() {
		start = (Button) findViewById(R.id.start);
		start.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Cancelling here stops the two-second task from running after the user has
				// already moved on.
				mTimer.cancel(); // 跟计时器拜拜，昂首挺胸走向结束
				Intent loginIntent = new Intent(SplashActivity.this,
						LoginNewActivity.class);
				startActivity(loginIntent);// 进入登录界面
				SplashActivity.this.finish();

			}
		});
		// Created here and read again by onDestroy; the delay works out to 2 * 1000 = 2000 ms.
		mTimer = new Timer(); // 启动计时器
		mTimer.schedule(task, 2 * 1000); // 2秒后发送

	}

	@Override
	protected void onDestroy() {
		// A SIGN already queued before the cancel would still be handled, so it is removed as
		// well; otherwise the login screen could open after the splash is gone.
		mTimer.cancel(); // 离开启动界面时停止计时器
		handler.removeMessages(SIGN);
		super.onDestroy();
	}
	//使用静态内部类和弱引用避免handler内存泄露
	private static class HandlerExtension extends Handler {
        WeakReference<SplashActivity> mActivity;

        HandlerExtension(SplashActivity activity) {
            mActivity = new WeakReference<SplashActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SplashActivity theActivity = mActivity.get();
            if (theActivity == null) {
                theActivity = new SplashActivity();
            }     
            if(msg != null){
                Log.w("TPush", msg.obj.toString());
            }
        }
    } 
}
