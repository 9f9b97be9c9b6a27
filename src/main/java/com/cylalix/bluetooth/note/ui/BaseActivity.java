/*
 * Gives every screen a shared base. It registers a local receiver for pen messages from creation
 * to destruction, and a progress receiver only while the screen is resumed. Pen messages become
 * calls on the subclass's ConnectionListener, a connection-failure toast and, for the resumed
 * screen only, the password prompt. Progress broadcasts for offline reading, cloud sync, and
 * archive or restore all drive one reusable progress dialog. connectionByAddress starts a
 * connection to the pen address stored in the cached UserModel, and the result arrives later
 * through the same broadcast.
 */
package com.cylalix.bluetooth.note.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.cylalix.bluetooth.note.R;
import com.cylalix.bluetooth.note.common.ACache;
import com.cylalix.bluetooth.note.common.DataUtils;
import com.cylalix.bluetooth.note.common.DialogUtils;
import com.cylalix.bluetooth.note.common.JumpClass;
import com.cylalix.bluetooth.note.common.LoadingDialog;
import com.cylalix.bluetooth.note.common.LoadingHandler;
import com.cylalix.bluetooth.note.common.ToastUtil;
import com.cylalix.bluetooth.note.model.UserModel;
import com.cylalix.bluetooth.note.pen.PenClientCtrl;
import com.cylalix.bluetooth.note.view.LoadingOfflineDialog;

import org.json.JSONObject;

/**
 * 笔记界面的基类: 标题栏、加载框、智能笔的连接状态(连接、断开、密码)以及离线数据、云同步、归档的进度框
 */
public class BaseActivity extends FragmentActivity {

	/** 已进入笔记主界面(登录完成)，书写时才会自动打开编辑页 */
	public static boolean isLogining = false;

	/**
	 * Set in onCreate and used for both receivers, so it is null before then.
	 */
	protected LocalBroadcastManager localBroadcastManager;

	/** 界面的笔连接回调，由子类设置 */
	protected ConnectionListener connectionListener;

	/** 笔要求输入密码时的输入框 */
	protected Dialog inputPassDialog;

	/**
	 * Created in onCreate; hideLoading in onDestroy relies on it.
	 */
	private LoadingHandler loadingHandler;
	/**
	 * Created on the first progress broadcast and reused afterwards.
	 */
	private LoadingOfflineDialog loadingOfflineDialog;
	/**
	 * True between onResume and onPause. Every live screen receives pen messages, so this flag
	 * limits the toast and the password prompt to the screen in front.
	 */
	private boolean resumed;
	/**
	 * Taken from the latest connectionByAddress call; it decides whether a later failure shows a
	 * toast.
	 */
	private boolean showConnectionTip;

	/**
	 * 笔的连接回调
	 */
	public interface ConnectionListener {
		void connectionStart();

		void connectionSucess();

		void connectionError(String error);

		/**
		 * Called for every pen message, after any specific callback.
		 */
		void handleMsg(int penMsgType, String content);
	}

	private BroadcastReceiver penMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int penMsgType = intent.getIntExtra("message_type", 0);
			String content = intent.getStringExtra("content");
			switch (penMsgType) {
				case 1:
					if (connectionListener != null) {
						connectionListener.connectionStart();
					}
					break;
				case 2:
					if (connectionListener != null) {
						connectionListener.connectionSucess();
					}
					break;
				case 3:
					// The failure toast needs this screen in front, tips requested by the last
					// connect call, and a listener set.
					if (resumed && showConnectionTip && connectionListener != null) {
						ToastUtil.showToast("连接智能笔失败，请确认智能笔已开机");
					}
					if (connectionListener != null) {
						connectionListener.connectionError("连接失败");
					}
					break;
				case 4:
					if (connectionListener != null) {
						connectionListener.connectionError("连接断开");
					}
					break;
				case 81:
					// The content is the JSON that penPassword reads; screens in the background
					// ignore it.
					if (resumed) {
						penPassword(content);
					}
					break;
				default:
					break;
			}
			// Runs for all types, including those with no case above.
			if (connectionListener != null) {
				connectionListener.handleMsg(penMsgType, content);
			}
		}
	};

	private BroadcastReceiver progressReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			int type;
			int content;
			String message;
			// Offline reading uses the offline_ extras; both cloud actions use the cloud_ extras.
			if ("action_load_offline".equals(action)) {
				type = intent.getIntExtra("offline_type", 0);
				content = intent.getIntExtra("offline_content", 0);
				message = "正在读取智能笔离线笔记";
			} else {
				type = intent.getIntExtra("cloud_type", 0);
				content = intent.getIntExtra("cloud_content", 0);
				// Only the sync action keeps the type as sent. For the archive action, types 0 to
				// 2 mean archiving and 3 to 5 mean restoring; restore types are shifted down by 3
				// so showProgress sees the same steps, and cloud_type 4 becomes step 1.
				if ("action_load_cloud".equals(action)) {
					message = "正在同步云端笔记";
				} else if (type < 3) {
					message = "正在归档笔记本";
				} else {
					message = "正在恢复笔记本";
					type = type - 3;
				}
			}
			showProgress(message, type, content);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the removal in onDestroy.
		ActivityStack.getInstance().add(this);
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		loadingHandler = new LoadingHandler(this);
		// Registered for the activity's whole life, so connection results arrive even while it is
		// in the background.
		localBroadcastManager.registerReceiver(penMessageReceiver, new IntentFilter("action_pen_message"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		IntentFilter filter = new IntentFilter("action_load_offline");
		filter.addAction("action_load_cloud");
		filter.addAction("action_archive_cloud");
		// Registered on each resume and unregistered on each pause, so the calls stay balanced;
		// progress sent while paused is not seen.
		localBroadcastManager.registerReceiver(progressReceiver, filter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
		localBroadcastManager.unregisterReceiver(progressReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		localBroadcastManager.unregisterReceiver(penMessageReceiver);
		// Dialogs are closed here so none stays open after the activity is gone.
		CloseDialogNoWait();
		hideLoading();
		if (inputPassDialog != null && inputPassDialog.isShowing()) {
			inputPassDialog.dismiss();
		}
		ActivityStack.getInstance().remove(this);
	}

	/**
	 * 标题栏: 设置标题，返回键关闭界面
	 */
	public void setAppTitle(String title) {
		TextView titleView = (TextView) findViewById(R.id.nav_bar_title);
		// Layouts without the navigation bar views are allowed; missing views are skipped.
		if (titleView != null) {
			titleView.setText(title);
		}
		View back = findViewById(R.id.nav_bar_back);
		if (back != null) {
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}
	}

	public LoadingDialog showLoading() {
		return loadingHandler.showLoading();
	}

	public LoadingDialog showLoading(String message) {
		return loadingHandler.showLoading(message);
	}

	public void hideLoading() {
		loadingHandler.hideLoading();
	}

	public void hideSoftInputView() {
		View view = getCurrentFocus();
		// With no focused view there is no window token to pass, so nothing happens.
		if (view != null) {
			InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 连接已绑定的智能笔
	 *
	 * @param isAuto 界面打开时自动连接(true)，或用户要求连接(false，没有绑定笔时提示)
	 */
	public void connectionByAddress(boolean isAuto) {
		connectionByAddress(isAuto, true);
	}

	/**
	 * @param isAuto 界面打开时自动连接(true)，或用户要求连接(false)
	 * @param showTip 没有绑定笔或连接失败时是否提示
	 */
	public void connectionByAddress(boolean isAuto, boolean showTip) {
		// Stored before the early returns below, so it also governs failure broadcasts from a
		// connection started earlier.
		showConnectionTip = showTip;
		PenClientCtrl penClientCtrl = PenClientCtrl.getInstance(getApplicationContext());
		if (penClientCtrl.isConnected()) {
			// When already connected, no connect call is made and no callbacks follow.
			return;
		}
		String address = null;
		Object o = ACache.get(this).getAsObject("UserModel.key");
		if (o != null && o instanceof UserModel) {
			address = ((UserModel) o).penAddress;
		}
		if (TextUtils.isEmpty(address)) {
			// Automatic attempts stay silent when no pen is bound.
			if (!isAuto && showTip) {
				ToastUtil.showToast("请先绑定智能笔");
			}
			return;
		}
		// 连接的结果以 action_pen_message 广播回来，交给 connectionListener
		penClientCtrl.connect(address);
	}

	/**
	 * 笔要求输入密码: 第一次用记住的密码，不对或没有时请用户输入
	 */
	private void penPassword(String content) {
		int retryCount = 0;
		int resetCount = 0;
		// Null or unparseable content leaves both counts at 0.
		JSONObject jsonObject = DataUtils.stringToJsonObject(content);
		if (jsonObject != null) {
			retryCount = jsonObject.optInt("retry_count");
			resetCount = jsonObject.optInt("reset_count");
		}
		String penPassword = null;
		Object o = ACache.get(this).getAsObject("UserModel.key");
		if (o != null && o instanceof UserModel) {
			penPassword = ((UserModel) o).penPassword;
		}
		// The saved password is tried silently only on the first request. With retry_count 0 and a
		// saved password, that password is sent; with retry_count 1, the dialog opens and shows
		// the retry and reset counts.
		if (retryCount == 0 && !TextUtils.isEmpty(penPassword)) {
			inputPassword(penPassword);
			return;
		}
		// Any earlier prompt is closed first, so only one is ever shown.
		if (inputPassDialog != null && inputPassDialog.isShowing()) {
			inputPassDialog.dismiss();
		}
		inputPassDialog = DialogUtils.showMessageDialogPenPass(this, new DialogUtils.MessageDialogListener() {
			@Override
			public void onCancel(DialogInterface dialog, boolean isbtn) {
			}

			@Override
			public void onClickLeft(View view) {
				// The left button disconnects the pen instead of sending a password.
				PenClientCtrl.getInstance(getApplicationContext()).disconnect();
			}

			@Override
			public void onClickRight(View view) {
			}
		}, null, retryCount, resetCount);
	}

	/**
	 * 把输入的密码交给智能笔
	 */
	public void inputPassword(String password) {
		// Goes through PenClientCtrl, which also records it as the current password.
		PenClientCtrl.getInstance(getApplicationContext()).inputPassword(password);
	}

	/**
	 * 更改智能笔密码
	 */
	public void changePenPass() {
		// The password change itself happens in PenLockActivity.
		JumpClass.page(this, PenLockActivity.class);
	}

	/**
	 * 进度框: type 0 开始，1 进度，2 结束(content 100 成功，-1 失败)
	 */
	private void showProgress(String message, int type, int content) {
		// No dialog is shown for an activity that is finishing.
		if (isFinishing()) {
			return;
		}
		if (loadingOfflineDialog == null) {
			loadingOfflineDialog = new LoadingOfflineDialog(this, R.style.Dialog);
		}
		// The message is set on every broadcast, so one dialog serves all three kinds of work.
		loadingOfflineDialog.setMessage(message);
		if (type == 0) {
			loadingOfflineDialog.show();
		} else if (type == 1) {
			loadingOfflineDialog.setProgress(content);
		} else {
			// A negative end value reports failure and closes the dialog at once; any other end
			// value, such as 100, is shown as the final progress before closeDialog.
			if (content < 0) {
				ToastUtil.showToast("同步失败，请检查网络后重试");
				CloseDialogNoWait();
			} else {
				loadingOfflineDialog.setProgress(content);
				loadingOfflineDialog.closeDialog();
			}
		}
	}

	/**
	 * 立即关闭进度框
	 */
	public void CloseDialogNoWait() {
		// Does nothing when no progress dialog was ever created or it is already hidden.
		if (loadingOfflineDialog != null && loadingOfflineDialog.isShowing()) {
			loadingOfflineDialog.dismiss();
		}
	}
}
