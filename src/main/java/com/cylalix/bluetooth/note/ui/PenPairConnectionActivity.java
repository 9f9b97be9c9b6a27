/*
 * Guides the user through pairing a smart pen over Bluetooth and then binding it to the cached
 * user on a server. onCreate loads the UserModel from ACache, starts NeoSampleService, registers
 * one receiver for pen messages and one for Bluetooth events, and shows step one. checkBluetooth
 * first tries bonded devices whose address passes isAvailableDevice, held in stackPath. It then
 * falls back to discovery, collecting matches in stackfindPath and calling PenClientCtrl.connect
 * on one candidate at a time. Pen messages in handleMsg pick the next candidate, the failure page
 * (32) or a server bind that leads to the success page (31); pressing back there saves the pen
 * address and password.
 */
package com.cylalix.bluetooth.note.ui;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cylalix.bluetooth.note.R;
import com.cylalix.bluetooth.note.common.ACache;
import com.cylalix.bluetooth.note.common.DialogUtils;
import com.cylalix.bluetooth.note.common.ToastUtil;
import com.cylalix.bluetooth.note.model.BaseModel;
import com.cylalix.bluetooth.note.model.UserModel;
import com.cylalix.bluetooth.note.pen.NeoSampleService;
import com.cylalix.bluetooth.note.pen.PenClientCtrl;
import com.cylalix.bluetooth.note.url.UrlUtil;

import java.io.UnsupportedEncodingException;
import java.util.Set;
import java.util.Stack;

import kr.neolab.sdk.util.NLog;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.http.body.StringBody;

public class PenPairConnectionActivity extends BaseActivity {
    UserModel userModel;

    Button tryPairConnection;
    ProgressBar radarView;
    /**
     * Set once page 31 is shown; from then on initPageShow(32) does nothing, so a later disconnect
     * or error message cannot replace the success page.
     */
    boolean isSucess31;

    TextView connection_title;
    TextView connection_message;
    ImageView connection_image;
    Button connection_button;
    View connection_litterlay;
    View connectionViewtemp;
    View connectionView;

    String address;

    private ArrayAdapter<String> messageAdapter;

    /**
     * While false, the handler drops every showMessage text and the list view stays hidden, so the
     * status strings act only as an optional diagnostic log.
     */
    boolean listMessage = false;

    BluetoothAdapter mBtAdapter;
    private PenClientCtrl penClientCtrl;

    /**
     * Pen events arrive as local "action_pen_message" broadcasts; a missing message_type reads as
     * 0, which no case in handleMsg handles.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if ("action_pen_message".equals(action)) {
                int penMsgType = intent.getIntExtra("message_type", 0);
                String content = intent.getStringExtra("content");
                handleMsg(penMsgType, content);
            }
        }
    };
    /**
     * Handles system Bluetooth broadcasts: adapter state changes, devices found during discovery
     * and the end of discovery.
     */
    private BroadcastReceiver mBluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                    case BluetoothAdapter.STATE_OFF:
                        showMessage("蓝牙关闭状态");
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        showMessage("蓝牙正在关闭");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        showMessage("蓝牙打开状态");
                        // Turning Bluetooth on restarts the pen search. A STATE_ON broadcast
                        // does this once the adapter has been obtained.
                        if (mBtAdapter != null) {
                            openedPen();
                        }
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        showMessage("蓝牙正在打开");
                        break;
                }
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
                // Bonded devices were already tried from getBondedDevices in openedPen, so only
                // unbonded devices are collected here.
                if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                    NLog.d("ACTION_FOUND SPP : " + device.getName()
                            + " address : " + device.getAddress() + ", COD:"
                            + device.getBluetoothClass());
                    showMessage("搜索结果:"+device.getAddress() +" "+  device.getName());
                    // Matches are pushed, so the last device found is the first one tried.
                    if(isAvailableDevice(device.getAddress())){
                        succes = 3;
                        stackfindPath.push(device.getAddress());
                    }
                }

            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                showMessage("搜索结束");
                hideProgressBar();
                // "-1" is a sentinel placed at the bottom of the stack to mark that discovery has
                // ended. The contains check stops a second finish broadcast from starting another
                // round; only initPageShow(32) clears it. Example: found A then B gives [-1, A,
                // B]; B is tried first, then A after a failure, then peek returns "-1" and the
                // round stops.
                if(!stackfindPath.contains("-1")) {
                    stackfindPath.add(0,"-1");
                    if(!stackfindPath.isEmpty()) {
                        if (mBtAdapter != null && mBtAdapter.isDiscovering()) {
                            mBtAdapter.cancelDiscovery();
                        }
                        connectionByfindones();
                    }
                }
            }
        }
    };

    /**
     * The handler is created on the thread that builds the activity, so list updates posted by
     * showMessage run there.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg != null)
                switch (msg.what) {

                    case 0:
                        // Clearing queued what-0 messages means a burst of texts posted before
                        // this one runs yields only this one in the list.
                        messageHandler.removeMessages(0);
                        if(msg.obj != null&& msg.obj instanceof String) {
                            String message = (String)msg.obj;
                            if(listMessage)
                                messageAdapter.insert(message,0);
                        }
                        break;
                }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.note_activity_penpairconnection);
        initView();

        // The same "UserModel.key" entry is written back by onBackPressed once a pen is paired.
        Object o = ACache.get(this).getAsObject("UserModel.key");
        if (o != null && o instanceof UserModel) {
            userModel = (UserModel) o;
        }
        // Without a cached user the activity closes before any receiver is registered.
        if (userModel == null) {
            finish();
        } else {
            //开启服务
            Intent oIntent = new Intent();
            oIntent.setClass(this, NeoSampleService.class);
            startService(oIntent);
            // The controller is a shared instance built with the application context, so its
            // connection state outlives this activity.
            penClientCtrl = PenClientCtrl.getInstance(getApplicationContext());

            messageAdapter = new ArrayAdapter<String>(this, R.layout.note_device_name);
            final ListView listView = (ListView) findViewById(R.id.listView);
            listView.setAdapter(messageAdapter);

            // Order matters: receivers must be registered before a search can start, and page 1
            // sets the button tag that connectionButton switches on.
            showProgressBar();
            initIntentFilter();
            initPageShow(1);
            if (listMessage) {
                listView.setVisibility(View.VISIBLE);
            }
            connectionByAddress(true);

        }
    }

    private void initView() {
        radarView = (ProgressBar) findViewById(R.id.progress);
        tryPairConnection = (Button) findViewById(R.id.tryPairConnection);
        connection_title = (TextView) findViewById(R.id.connection_title);
        connection_message = (TextView) findViewById(R.id.connection_message);
        connection_button = (Button) findViewById(R.id.connection_button);
        connection_image = (ImageView) findViewById(R.id.connection_image);
        connection_litterlay = findViewById(R.id.connection_litterlay);
        connectionViewtemp = findViewById(R.id.connectionViewtemp);
        connectionView = findViewById(R.id.connectionView);
        // The search button restarts the whole flow through checkBluetooth.
        findViewById(R.id.tryPairConnection).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryPairConnection(v);
            }
        });
        findViewById(R.id.connection_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connectionButton(v);
            }
        });
        // Closes the pairing flow: stops discovery and disconnects any pen before finishing; -1 is
        // the value of RESULT_OK.
        findViewById(R.id.connection_litter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBtAdapter != null && mBtAdapter.isDiscovering()) {
                    mBtAdapter.cancelDiscovery();
                }
                setResult(-1);
                // Exceptions from disconnect are swallowed so finish still runs.
                try {
                    penClientCtrl.disconnect();
                } catch (Exception e) {
                }
                finish();
            }
        });


    }

    private void showProgressBar() {
        radarView.setVisibility(View.VISIBLE);
        tryPairConnection.setVisibility(View.GONE);
    }

    private void tryPairConnection(View v) {
        checkBluetooth();
    }

    /**
     * The button tag holds the page number last set by initPageShow. Page 1 starts the search, 2
     * stops it and shows failure, 31 leaves through onBackPressed (which saves the pen), and 32
     * retries.
     */
    private void connectionButton(View v) {
        if (v.getTag() != null && v.getTag() instanceof Integer) {
            int index = (int) v.getTag();
            switch (index) {
                case 1:
                    // Resets the search phase before a new search starts.
                    succes = 1;
                    initPageShow(2);
                    checkBluetooth();
                    break;
                case 2:
                    // With no adapter there is no discovery to cancel, so it goes straight to the
                    // failure page.
                    if (mBtAdapter == null) {
                        initPageShow(32);
                        break;
                    }
                    if (mBtAdapter.isDiscovering()) {
                        mBtAdapter.cancelDiscovery();
                    }
                    try {
                        penClientCtrl.disconnect();
                    } catch (Exception e) {
                    }
                    initPageShow(32);
                    break;
                case 31:
                    onBackPressed();
                    break;
                case 32:
                    initPageShow(2);
                    checkBluetooth();
                    break;

            }
        }
    }

    private void connectionLitter(View v) {
        onBackPressed();
    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Resets the shared views, then fills them for the given page: 1 and 2 are guide steps with
     * animations, 31 is success and 32 is failure; any other index leaves only the reset.
     */
    private void initPageShow(int index) {
        connection_litterlay.setVisibility(View.GONE);
        connection_image.setImageDrawable(null);
        connectionViewtemp.setVisibility(View.GONE);
        connectionView.setVisibility(View.VISIBLE);

        if (index == 1) {
            connection_button.setTag(1);
            connection_button.setText("下一步");
            connection_title.setText("第一步");
            connection_message.setText("打开智能笔的笔帽，按压电源健3秒钟，直到绿色指示灯不停闪烁。然后点击下一步。");
            connection_image.setImageResource(R.drawable.guide_pen_pair);
            // The cast requires guide_pen_pair to be an animation-list drawable, otherwise it
            // throws ClassCastException.
            AnimationDrawable animationDrawable = (AnimationDrawable) connection_image.getDrawable();
            animationDrawable.start();
            connection_image.setVisibility(View.VISIBLE);
        } else if (index == 2) {
            connection_button.setTag(2);
            connection_button.setText("停止搜索智能笔");
            connection_title.setText("第二步");
            connection_message.setText("第二步把智能笔放在装置旁边，请稍后，可能需要30秒左右。");
            connection_image.setImageResource(R.drawable.guide_pen_connection);
            AnimationDrawable animationDrawable = (AnimationDrawable) connection_image.getDrawable();
            animationDrawable.start();
            connection_image.setVisibility(View.VISIBLE);
        } else if (index == 31) {
            isSucess31 = true;
            // Nulling stackPath stops handleMsg from retrying bonded candidates after success.
            stackPath = null;
            connection_button.setTag(31);
            connection_button.setText("确认");
            connection_image.setVisibility(View.GONE);
            connection_title.setText("配对成功");
            connection_message.setText("可以使用您的智能笔在本子上书写了。");
            connectionViewtemp.setVisibility(View.VISIBLE);
            connectionView.setVisibility(View.GONE);
        } else if (index == 32) {
            if (!isSucess31) {
                // Clearing the address and both stacks, including the "-1" sentinel, lets the next
                // search start fresh and lets the discovery-finished handler insert the sentinel
                // again.
                address = "";
                stackPath = null;
                stackfindPath.clear();
                connection_button.setTag(32);
                connection_button.setText("重新配对");
                connection_image.setVisibility(View.GONE);
                connection_title.setText("未成功");
                connection_message.setText("您的智能笔的指示灯是绿色闪烁状态吗？\n您有把智能笔放在装置旁边吗？");
                connection_litterlay.setVisibility(View.VISIBLE);
                connectionViewtemp.setVisibility(View.VISIBLE);
                connectionView.setVisibility(View.GONE);
            }
        }
    }

    private void hideProgressBar() {
        radarView.setVisibility(View.GONE);
        tryPairConnection.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        if (mBtAdapter != null && mBtAdapter.isDiscovering()) {
            mBtAdapter.cancelDiscovery();
        }
        // Only on the success page, and only if the controller holds an address, are the address
        // and current password stored in the cached user and RESULT_OK returned; any other page
        // disconnects the pen before closing.
        if (connection_button.getTag() != null && connection_button.getTag() instanceof Integer && (int) connection_button.getTag() == 31) {
            if (penClientCtrl != null && (!TextUtils.isEmpty(penClientCtrl.address))) {
                userModel.penAddress = penClientCtrl.address;
                userModel.penPassword = penClientCtrl.getCurrentPassword();
                ACache.get(this).put("UserModel.key",userModel);
                setResult(RESULT_OK);
            }
            finish();
        } else {
            try {
                penClientCtrl.disconnect();
            } catch (Exception e) {
            }
            finish();
        }
    }

    private void initIntentFilter() {

        // Pen messages use the localBroadcastManager field, while Bluetooth events are system
        // broadcasts and need the context's registerReceiver.
        IntentFilter filter = new IntentFilter("action_pen_message");
        localBroadcastManager.registerReceiver(mBroadcastReceiver, filter);
        IntentFilter bluetoothfilter = new IntentFilter();
        bluetoothfilter.addAction(BluetoothDevice.ACTION_FOUND);
        bluetoothfilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        bluetoothfilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mBluetoothReceiver, bluetoothfilter);
    }

    private void connect(String address) {
        if (penClientCtrl != null) {
            penClientCtrl.connect(address);
        }
    }

    /**
     * Posts a JSON body with userId, penMac and userPlatformCode to /pen/bind; isBind "1" is added
     * only when isBind is true. An empty address sends nothing.
     */
    private void bind(String address, boolean isBind) {
        if ((!TextUtils.isEmpty(address))) {
            RequestParams params = new RequestParams(UrlUtil.getModelUrl("/pen/bind"));
            final JSONObject object = new JSONObject();
            try {
                object.put("userId", userModel.userId);
                object.put("penMac", address);
                object.put("userPlatformCode", userModel.userPlatformCode);
                if (isBind) {
                    object.put("isBind", "1");
                }
                params.setRequestBody(new StringBody(object.toString(), "utf-8"));
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            final BaseModel modelNet = new BaseModel();
            // The address is kept on the request model so the confirmation dialog can send it
            // again with isBind set.
            modelNet.resultMsg = address;
            modelNet.model(params, new BaseModel.ModelCallback<String>() {
                @Override
                public void onSuccess( String result) {
                    hideLoading();
                    BaseModel model = modelNet.fromJson(result);
                    // A result that counts as effective data means the server accepted the bind,
                    // so the success page is shown.
                    if (model.isEffectiveData()) {
                        initPageShow(31);
                    } else if (model.isEffectiveData("030001")) {
                        DialogUtils.showMessageDialog(PenPairConnectionActivity.this, model.resultMsg, new DialogUtils.MessageDialogListener() {
                            @Override
                            public void onCancel(DialogInterface dialog, boolean isbtn) {
                                if (!isbtn) {
                                    initPageShow(32);
                                }
                            }

                            @Override
                            public void onClickLeft(View view) {
                                initPageShow(32);
                            }

                            @Override
                            public void onClickRight(View view) {
                                bind(modelNet.resultMsg, true);
                            }
                        });

                    } else {
                        // Any other server result shows the failure page and the server's message.
                        initPageShow(32);
                        ToastUtil.showToast(model.resultMsg);
                    }
                }

                @Override
                public void onError( Throwable ex, boolean isOnCallback) {
                    // A network failure shows the error text and the failure page; the loading
                    // dialog opened in onStart is closed on success, error and cancel.
                    ToastUtil.showToast(modelNet.netThrowable(ex));
                    initPageShow(32);
                    hideLoading();
                }

                @Override
                public void onCancelled( Callback.CancelledException cex) {
                    hideLoading();
                }

                @Override
                public void onFinished() {

                }

                @Override
                public void onStart() {
                    showLoading("绑定智能笔");
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        localBroadcastManager.unregisterReceiver(mBroadcastReceiver);
        // the receivers are only registered when a user was loaded
        if (userModel != null) {
            unregisterReceiver(mBluetoothReceiver);
        }
    }

    /**
     * Empty strings are skipped; each text is posted with what 0, which is the only case the
     * handler handles.
     */
    private void showMessage(String messagestr) {
        if (!TextUtils.isEmpty(messagestr)) {
            Message message = new Message();
            message.what = 0;
            message.obj = messagestr;
            messageHandler.sendMessage(message);
        }
    }

    /**
     * If the controller is already authorized with a known address, the search is skipped and the
     * pen is bound directly. Authorized without an address disconnects first, then searches from
     * scratch.
     */
    private void checkBluetooth() {
        if (penClientCtrl.isAuthorized()) {
            if (penClientCtrl != null && (!TextUtils.isEmpty(penClientCtrl.address))) {
                bind(penClientCtrl.address, false);
                showMessage("连接中，设备：" + penClientCtrl.getDeviceName());
                return;
            }else {
                try {
                    penClientCtrl.disconnect();
                } catch (Exception e) {
                }
            }
        }
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        // No adapter means no Bluetooth hardware, so the failure page is shown at once.
        if (mBtAdapter == null) {
            showMessage("手机无可用的蓝牙装置");
            initPageShow(32);
            ToastUtil.showToast("手机无可用的蓝牙装置");
        } else if (userModel == null) {
            initPageShow(32);
            ToastUtil.showToast("用户信息获取失败，请退出重新登录！");
        } else {
            showProgressBar();
            if (!mBtAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // Request code 100 is not handled in onActivityResult; the search resumes from the
                // STATE_ON broadcast.
                startActivityForResult(enableBtIntent, 100);
            } else {
                openedPen();
            }
        }
    }

    public boolean isAvailableDevice(String mac) {
        // The prefix comparison is case-sensitive and needs a non-null address.
        return mac.startsWith("9C:7B:D2");
    }

    /**
     * Bonded candidates still to try; null means the bonded phase is over, which handleMsg uses to
     * switch to discovered candidates.
     */
    private Stack<String> stackPath = null;
    /**
     * Discovered candidates above a "-1" end marker added when discovery finishes.
     */
    private Stack<String> stackfindPath = new Stack<>();
    /**
     * Search phase: 1 before searching, 2 while discovery runs with nothing found, 3 once a
     * candidate is found or a connect is attempted. connectionByfindones shows failure only in
     * phase 2, meaning discovery found nothing.
     */
    int succes = 1;

    /**
     * Collects bonded devices that pass isAvailableDevice and tries them first. If there are none,
     * it cancels any discovery in progress and starts a new one, so results arrive through
     * ACTION_FOUND.
     */
    private void openedPen() {
        Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
        if (pairedDevices.size() > 0) {
            showMessage("从配对设备中搜索蓝牙笔");
            stackPath = new Stack<>();
            for (BluetoothDevice device : pairedDevices) {
                showMessage("搜索结果:"+device.getAddress() +" "+  device.getName());
                if (isAvailableDevice(device.getAddress())) {
                    stackPath.push(device.getAddress());
                }
            }
            if (!stackPath.isEmpty()) {
                connectionByones();
            } else {
                if (mBtAdapter.isDiscovering()) {
                    mBtAdapter.cancelDiscovery();
                }
                showMessage("从未配对设备中搜索蓝牙笔");
                succes = 2;
                mBtAdapter.startDiscovery();
            }
        } else {
            if (mBtAdapter.isDiscovering()) {
                mBtAdapter.cancelDiscovery();
            }
            showMessage("从未配对设备中搜索蓝牙笔");
            succes = 2;
            mBtAdapter.startDiscovery();
        }
    }

    private void connectionByfindones() {
        // An empty stack or the "-1" sentinel on top means no discovered candidate is left.
        if (stackfindPath.isEmpty() || "-1".equals(stackfindPath.peek())) {
            if (succes == 2) {
                initPageShow(32);
            }
        } else {
            // The address field records the pen currently being connected.
            address = stackfindPath.pop();
            showMessage("开始链接蓝牙笔"+address);
            succes = 3;
            connect(address);
        }
    }

    private void connectionByones() {
        // Once bonded candidates run out, stackPath is nulled and discovery starts, moving the
        // search to unbonded devices.
        if (stackPath == null || stackPath.isEmpty()) {
            stackPath = null;
            if (mBtAdapter.isDiscovering()) {
                mBtAdapter.cancelDiscovery();
            }
            showMessage("从未配对设备中搜索蓝牙笔");
            succes = 2;
            mBtAdapter.startDiscovery();
        } else {
            address = stackPath.pop();
            showMessage("开始链接蓝牙笔"+address);
            succes = 3;
            connect(address);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reacts to pen events by number. 1 shows the searching page. 3 tries the next bonded
     * candidate, then the next discovered one, else fails. 4 shows failure, ignored after success.
     * 5 binds the connected address. 34–37 only log content. 84 reports another phone holding the
     * pen.
     */
    private void handleMsg(int penMsgType, String content) {
        switch (penMsgType) {
            case 1:
                showMessage("正在连接蓝牙笔...");
                initPageShow(2);
                break;
            case 3:
                // A non-null stackPath means the bonded phase is still active, so connectionByones
                // either tries the next one or falls through to discovery.
                if(stackPath != null){
                    connectionByones();
                }else if(!stackfindPath.isEmpty() && !"-1".equals(stackfindPath.peek())){
                    connectionByfindones();
                }else {
                    showMessage("连接蓝牙笔失败，请检查蓝牙笔是否是等待连接状态");
                    hideProgressBar();
                    initPageShow(32);
                }
                break;
            case 4:
                hideProgressBar();
                showMessage("蓝牙笔断开连接了");
                initPageShow(32);
                break;
            case 5:
                // The bind runs only when the controller reports a connected address; its server
                // reply decides between the success and failure pages.
                if(penClientCtrl != null && (!TextUtils.isEmpty(penClientCtrl.address))) {
                    bind(penClientCtrl.address, false);
                }
                break;
            case 34:
            case 35:
            case 36:
            case 37:
                showMessage(content);
                break;
            case 84:
                String connected_Appname = "";
                try {
                    // content is expected to be JSON with a packageName field; if parsing fails,
                    // the name stays empty and the message is still shown.
                    JSONObject jsonObject = new JSONObject(content);
                    connected_Appname = jsonObject.optString("packageName");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showMessage("蓝牙笔被别的手机连接了"+connected_Appname);
                hideProgressBar();
                initPageShow(32);
                break;
        }
    }
}
