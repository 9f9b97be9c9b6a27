/*
 * A single instance registers itself as the pen SDK's listener, so every pen message passes
 * through onReceiveMessage. That method updates the address or password state and then
 * rebroadcasts the message locally. Connection and password requests go straight to the SDK. The
 * remembered pen password starts from the cached UserModel and is written back there when a new
 * password is confirmed.
 */
package com.cylalix.bluetooth.note.pen;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.cylalix.bluetooth.note.common.ACache;
import com.cylalix.bluetooth.note.model.UserModel;

import kr.neolab.sdk.pen.IPenCtrl;
import kr.neolab.sdk.pen.PenCtrl;
import kr.neolab.sdk.pen.penmsg.IPenMsgListener;
import kr.neolab.sdk.pen.penmsg.PenMsg;
import kr.neolab.sdk.pen.penmsg.PenMsgType;
import kr.neolab.sdk.util.NLog;

/**
 * 智能笔连接控制: 包装 SDK 的 PenCtrl，把笔的每条消息以本地广播 action_pen_message
 * {message_type, content} 发给各个界面和 NeoSampleService
 */
public class PenClientCtrl implements IPenMsgListener {

	private static PenClientCtrl myInstance = null;

	private Context context;
	private IPenCtrl iPenCtrl;

	/** 当前连接(或正在连接)的笔的地址 */
	public String address;

	/** 笔的当前密码，输入或设定成功后更新 */
	private String curPass = "";
	/**
	 * Holds the new password until the pen confirms it; it becomes curPass only on
	 * PASSWORD_SETUP_SUCCESS.
	 */
	private String newPass = "";

	private PenClientCtrl(Context context) {
		this.context = context;
		iPenCtrl = PenCtrl.getInstance();
		// From here on, every SDK message reaches onReceiveMessage on this object.
		iPenCtrl.setListener(this);
		Object o = ACache.get(context).getAsObject("UserModel.key");
		if (o != null && o instanceof UserModel && !TextUtils.isEmpty(((UserModel) o).penPassword)) {
			curPass = ((UserModel) o).penPassword;
		}
	}

	public static synchronized PenClientCtrl getInstance(Context context) {
		if (myInstance == null) {
			// Keeps only the application context, so the long-lived singleton never holds on to a
			// screen.
			myInstance = new PenClientCtrl(context.getApplicationContext());
		}
		myInstance.context = context.getApplicationContext();
		return myInstance;
	}

	public void connect(String address) {
		// Recorded before connecting so the address is known while the attempt runs; a connection
		// failure clears it.
		this.address = address;
		iPenCtrl.connect(address);
	}

	public void disconnect() {
		iPenCtrl.disconnect();
	}

	public boolean isConnected() {
		return iPenCtrl.isConnected();
	}

	public boolean isAuthorized() {
		return iPenCtrl.isAuthorized();
	}

	public void inputPassword(String password) {
		// Recorded before the pen answers, so it holds the last password tried even if that
		// password was wrong.
		curPass = password;
		iPenCtrl.inputPassword(password);
	}

	public String getCurrentPassword() {
		return curPass;
	}

	public void reqSetupPassword(String oldPassword, String newPassword) {
		newPass = newPassword;
		iPenCtrl.reqSetupPassword(oldPassword, newPassword);
	}

	public void reqSetupPenTipColor(int color) {
		iPenCtrl.reqSetupPenTipColor(color);
	}

	public void reqPenStatus() {
		iPenCtrl.reqPenStatus();
	}

	/**
	 * 当前笔的蓝牙设备名，取不到时为空串
	 */
	public String getDeviceName() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// checkBluetoothAddress is tested first because getRemoteDevice throws for a malformed
		// address.
		if (adapter == null || TextUtils.isEmpty(address) || !BluetoothAdapter.checkBluetoothAddress(address)) {
			return "";
		}
		String name = adapter.getRemoteDevice(address).getName();
		return name == null ? "" : name;
	}

	@Override
	public void onReceiveMessage(PenMsg penMsg) {
		NLog.d("PenClientCtrl onReceiveMessage : " + penMsg.getPenMsgType());
		switch (penMsg.getPenMsgType()) {
			case PenMsgType.PEN_CONNECTION_FAILURE:
				// Cleared so getDeviceName returns an empty string after a failed attempt.
				address = null;
				break;
			case PenMsgType.PASSWORD_SETUP_SUCCESS:
				// 新密码生效，同时记入缓存的用户，下次连接时自动输入
				curPass = newPass;
				Object o = ACache.get(context).getAsObject("UserModel.key");
				if (o != null && o instanceof UserModel) {
					UserModel userModel = (UserModel) o;
					userModel.penPassword = curPass;
					ACache.get(context).put("UserModel.key", userModel);
				}
				break;
			default:
				break;
		}
		// Sent after the state changes above, so receivers already see the new address or
		// password.
		Intent i = new Intent("action_pen_message");
		i.putExtra("message_type", penMsg.getPenMsgType());
		i.putExtra("content", penMsg.getContent());
		LocalBroadcastManager.getInstance(context).sendBroadcast(i);
	}
}
