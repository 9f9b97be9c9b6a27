/*
 * Connects the phone to the pen whose address is stored in the cached UserModel, and shows
 * progress as a list of status lines with the newest at the top. onCreate loads the address,
 * registers a local receiver for pen messages and a system receiver for Bluetooth events, then
 * calls checkBluetooth. When no pen is connected yet, openedPen first looks for the address among
 * bonded devices and otherwise starts discovery, whose ACTION_FOUND results mBluetoothReceiver
 * matches against the same address. When Bluetooth must first be switched on, the STATE_ON
 * broadcast resumes the search. Pen message type 2 ends the activity with RESULT_OK, while the
 * other types only report status or stop the radar view.
 */
package com.cylalix.bluetooth.note.ui;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cylalix.bluetooth.note.R;
import com.cylalix.bluetooth.note.common.ACache;
import com.cylalix.bluetooth.note.model.UserModel;
import com.cylalix.bluetooth.note.pen.NeoSampleService;
import com.cylalix.bluetooth.note.pen.PenClientCtrl;
import com.cylalix.bluetooth.note.view.RadarView;

import java.util.Set;

import kr.neolab.sdk.util.NLog;

import org.json.JSONException;
import org.json.JSONObject;

public class PenConnectionActivity extends Activity {
	RadarView radarView;
	BluetoothAdapter mBtAdapter;
	private ArrayAdapter<String> messageAdapter;
	private PenClientCtrl penClientCtrl;
	String address;
	UserModel userModel;
	TextView messageTextView;
	/** 广播到注册handler */
	protected LocalBroadcastManager localBroadcastManager;
	/**
	 * Receives pen events sent through LocalBroadcastManager with the action "action_pen_message".
	 * A missing message_type defaults to 0, which matches no case in handleMsg, so that event is
	 * ignored.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("action_pen_message".equals(action)) {
				int penMsgType = intent.getIntExtra("message_type", 0);
				String content = intent.getStringExtra("content");
				handleMsg(penMsgType, content);
			}
		}
	};
	// -------------------------------------------------------------
	// Bluetooth 注册蓝牙广播
	// -------------------------------------------------------------
	private final BroadcastReceiver mBluetoothReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				// A missing extra yields ERROR, which matches no case, so nothing is shown.
				final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
				switch (state) {
				case BluetoothAdapter.STATE_OFF:
					showMessage("\u84dd\u7259\u5173\u95ed\u72b6\u6001");
					break;
				case BluetoothAdapter.STATE_TURNING_OFF:
					showMessage("\u84dd\u7259\u6b63\u5728\u5173\u95ed");
					break;
				case BluetoothAdapter.STATE_ON:
					showMessage("\u84dd\u7259\u6253\u5f00\u72b6\u6001");
					// Turning Bluetooth on restarts the pen search. This is how the flow continues
					// after the enable request made in checkBluetooth, because onActivityResult
					// takes no action for request code 100.
					openedPen();
					break;
				case BluetoothAdapter.STATE_TURNING_ON:
					showMessage("\u84dd\u7259\u6b63\u5728\u6253\u5f00");
					break;
				}

			} else if (BluetoothDevice.ACTION_FOUND.equals(action)) {

				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);

				// Only unbonded devices are handled here, because bonded ones were already checked
				// in openedPen before discovery started.
				if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
					NLog.d("ACTION_FOUND SPP : " + device.getName() + " address : " + device.getAddress() + ", COD:" + device.getBluetoothClass());
					showMessage("\u641c\u7d22\u7ed3\u679c:" + device.getAddress() + " " + device.getName());

					// Addresses are compared case-insensitively, so "aa:bb:…" matches "AA:BB:…".
					// Discovery is cancelled before connect, because an ongoing scan is known to
					// slow Bluetooth connections.
					if (!TextUtils.isEmpty(address) && device.getAddress().equalsIgnoreCase(address)) {
						succes = true;
						if (mBtAdapter.isDiscovering()) {
							mBtAdapter.cancelDiscovery();
						}
						showMessage("\u5f00\u59cb\u94fe\u63a5\u84dd\u7259\u7b14" + device.getName());
						penClientCtrl.connect(address);
					}
				}

			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				showMessage("\u641c\u7d22\u7ed3\u675f");
				// The radar stops when the scan ends, whether or not the pen was found.
				radarView.stop();

			}

		}
	};
	/**
	 * Created during field initialisation, so it is bound to the Looper of the thread that builds
	 * the activity. It only displays messages with what == 0, and inserts each one at index 0 so
	 * the newest line appears first.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				switch (msg.what) {
				case 0:
					if (msg.obj != null && msg.obj instanceof String) {
						String message = (String) msg.obj;
						messageAdapter.insert(message, 0);
					}
					break;
				default:
					break;
				}
			}
		}
	};
	boolean succes = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.note_activity_penconnection);
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		// The UserModel is read from the cache under "UserModel.key". If it is absent or of
		// another type, userModel and address stay null, and checkBluetooth then reports that no
		// pen is bound.
		Object object = ACache.get(PenConnectionActivity.this).getAsObject("UserModel.key");
		if (object != null && object instanceof UserModel) {
			userModel = (UserModel) object;
			address = userModel.penAddress;
		}
		Intent oIntent = new Intent();
		oIntent.setClass(this, NeoSampleService.class);
		messageTextView = ((TextView) findViewById(R.id.message));
		penClientCtrl = PenClientCtrl.getInstance(getApplicationContext());
		messageAdapter = new ArrayAdapter<String>(this, R.layout.note_device_name);
		ListView listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(messageAdapter);
		radarView = (RadarView) findViewById(R.id.radar);
		radarView.setDirection(-1);
		// Both receivers are registered before checkBluetooth, so broadcasts caused by the connect
		// or discovery it starts are not missed.
		initIntentFilter();
		checkBluetooth();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	private void initIntentFilter() {
		IntentFilter filter = new IntentFilter("action_pen_message");

		localBroadcastManager.registerReceiver(mBroadcastReceiver, filter);

		IntentFilter bluetoothfilter = new IntentFilter();
		bluetoothfilter.addAction(BluetoothDevice.ACTION_FOUND);
		bluetoothfilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		bluetoothfilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(mBluetoothReceiver, bluetoothfilter);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both receivers are unregistered here, matching the two registrations made once in
		// initIntentFilter.
		localBroadcastManager.unregisterReceiver(mBroadcastReceiver);
		unregisterReceiver(mBluetoothReceiver);
	}

	private void showMessage(String messagestr) {
		// Null or empty strings are dropped. Every shown line goes through the handler with what =
		// 0, the only value it displays.
		if (! TextUtils.isEmpty(messagestr)) {
			Message message = new Message();
			message.what = 0;
			message.obj = (Object) messagestr;
			messageHandler.sendMessage(message);
		}
	}

	/**
	 * If the pen is already connected, the address is saved back to the cache and the activity
	 * ends at once. The address is saved only when a UserModel is cached.
	 */
	private void checkBluetooth() {
		if (penClientCtrl.isConnected()) {
			showMessage("\u8fde\u63a5\u4e2d\uff0c\u8bbe\u5907\uff1a" + penClientCtrl.getDeviceName());
			if (userModel != null) {
				userModel.penAddress = address;
				ACache.get(PenConnectionActivity.this).put("UserModel.key", userModel);
			}
			setResult(RESULT_OK);
			finish();
		} else {
			// mBtAdapter is assigned only in this branch, and openedPen and the Bluetooth receiver
			// both rely on it.
			mBtAdapter = BluetoothAdapter.getDefaultAdapter();
			// If the adapter is null, then Bluetooth is not supported
			if (mBtAdapter == null) {
				showMessage("\u624b\u673a\u65e0\u53ef\u7528\u7684\u84dd\u7259\u88c5\u7f6e");
			} else if (TextUtils.isEmpty(address)) {
				showMessage("\u6ca1\u6709\u7ed1\u5b9a\u4efb\u4f55\u667a\u80fd\u7b14\uff01");
			} else {
				// The radar starts only when there is both an adapter and a stored address.
				radarView.start();
				if (! mBtAdapter.isEnabled()) {
					Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					// The result for request code 100 is not handled; the search continues from
					// the STATE_ON broadcast instead.
					startActivityForResult(enableBtIntent, 100);
				} else {
					openedPen();
				}
			}
		}

	}
	private void openedPen() {
		// Bonded devices are searched first. A match connects directly and returns without any
		// discovery.
		Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
		if (pairedDevices.size() > 0) {
			showMessage("\u4ece\u914d\u5bf9\u8bbe\u5907\u4e2d\u641c\u7d22\u84dd\u7259\u7b14");
			for (BluetoothDevice device : pairedDevices) {
				showMessage("\u641c\u7d22\u7ed3\u679c:" + device.getAddress() + " " + device.getName());
				if (! TextUtils.isEmpty(address) && device.getAddress().equalsIgnoreCase(address)) {
					showMessage("\u5f00\u59cb\u94fe\u63a5\u84dd\u7259\u7b14" + device.getName());
					succes = true;
					penClientCtrl.connect(address);
					return;
				}
			}
		}
		// Any scan already running is cancelled so that startDiscovery begins a fresh one. Its
		// results arrive as ACTION_FOUND in mBluetoothReceiver.
		if (mBtAdapter.isDiscovering()) {
			mBtAdapter.cancelDiscovery();
		}
		showMessage("\u4ece\u672a\u914d\u5bf9\u8bbe\u5907\u4e2d\u641c\u7d22\u84dd\u7259\u7b14");
		mBtAdapter.startDiscovery();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 100:
				break;
		}
	}

	//处理笔推送的消息
	private void handleMsg(int penMsgType, String content) {
		// Message types come from the pen broadcast, and any type not listed here is ignored.
		switch (penMsgType) {
		case 1:
			showMessage("\u6b63\u5728\u8fde\u63a5\u84dd\u7259\u7b14...");
			break;
		case 2:
			showMessage("\u8fde\u63a5\u84dd\u7259\u7b14\u6210\u529f");
			// On this type the radar stops and the caller receives RESULT_OK.
			radarView.stop();
				
			setResult(RESULT_OK);
			finish();
			break;
		case 3:
			showMessage("\u8fde\u63a5\u84dd\u7259\u7b14\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u84dd\u7259\u7b14\u662f\u5426\u662f\u7b49\u5f85\u8fde\u63a5\u72b6\u6001");
			radarView.stop();
			break;
		case 4:
			radarView.stop();
			showMessage("\u84dd\u7259\u7b14\u65ad\u5f00\u8fde\u63a5\u4e86");
			break;

		// Types 34–37 display the content as sent; a null or empty content shows nothing.
		case 34:
		case 35:
		case 36:
		case 37:
			showMessage(content);
			break;
		case 84:
			String connected_Appname = "";
			try {
				// The content is parsed as JSON to read "packageName". If it is not JSON or the
				// key is missing, the name stays empty and the message is still shown.
				JSONObject jsonObject = new JSONObject(content);
				connected_Appname = jsonObject.getString("packageName");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			showMessage("\u84dd\u7259\u7b14\u88ab\u522b\u7684\u624b\u673a\u8fde\u63a5\u4e86" + connected_Appname);
			radarView.stop();
			break;

		}
	}
}
