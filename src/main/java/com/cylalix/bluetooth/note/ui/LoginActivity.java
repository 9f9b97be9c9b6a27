/*
 * Logs a user into the education cloud platform and routes them onward, restoring remembered
 * credentials from ACache and optionally starting an automatic login. Both the login button and
 * auto-login go through startPermissionsActivity, which requests PERMISSIONS with request code 1.
 * permissionSuccess then checks the phone number and calls either queryplatform or login(String),
 * depending on whether a platform code is remembered. login(String) posts a JSON body to
 * /user/login. The shared userLoginRememberInfo is written back to "UserLoginRememberInfo.key"
 * after each change of account, flag, password or platform code. On success the user is cached
 * under "UserModel.key" and checkMessage chooses between SingleFlingBookActivity and pen pairing,
 * while onActivityResult continues the flows started for a result.
 */
package com.cylalix.bluetooth.note.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.evernote.client.android.EvernoteSession;
import com.cylalix.bluetooth.note.R;
import com.cylalix.bluetooth.note.common.ACache;
import com.cylalix.bluetooth.note.common.DialogUtils;
import com.cylalix.bluetooth.note.common.JumpClass;
import com.cylalix.bluetooth.note.common.RegexUtils;
import com.cylalix.bluetooth.note.common.ToastUtil;
import com.cylalix.bluetooth.note.model.BaseModel;
import com.cylalix.bluetooth.note.model.UserLoginRememberInfo;
import com.cylalix.bluetooth.note.model.UserModel;
import com.cylalix.bluetooth.note.pen.NeoSampleService;
import com.cylalix.bluetooth.note.pen.PenClientCtrl;
import com.cylalix.bluetooth.note.permiss.MPermissionsActivity;
import com.cylalix.bluetooth.note.url.UrlUtil;
import com.cylalix.bluetooth.note.util.PenDataStorageUtil;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.http.body.StringBody;
import org.xutils.x;

/**
 * 教育云平台帐号登录
 */
public class LoginActivity extends MPermissionsActivity {

    private EditText edPhoneNum;//手机输入框
    private EditText edPassword;//密码输入框
    private View phone_clean;//清除手机号
    private View password_clean;//清除密码
    /**
     * Holds the auto-login flag; it decides whether login(String) remembers the typed password and
     * whether onResume empties the password field.
     */
    private CheckBox cb_autologin;

    // 所需的全部权限
    final String[] PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
    };

    /**
     * Request codes passed through JumpClass.pageResult and matched in onActivityResult: pen
     * pairing, third-party login success, and registration that chains into third-party login.
     */
    private final int penCheck_PairandConnect = 1;
    private final int tp_login_success = 2;
    private final int tp_login_page = 3;

    /**
     * Remembered account, password, platform code and auto-login flag, loaded in onCreate and
     * shared by every listener and callback below; each change is persisted under
     * "UserLoginRememberInfo.key".
     */
    private UserLoginRememberInfo userLoginRememberInfo;
    /**
     * Handle to the /user/login request in flight, assigned in login(String) so that cancelling
     * the loading dialog can abort it through handler.
     */
    org.xutils.common.Callback.Cancelable cancelable;

    /**
     * Message what 1 is sent when the loading dialog is cancelled; the pending request is
     * cancelled only if one exists and is not already cancelled.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                    case 1:
                        if (cancelable != null && !cancelable.isCancelled()) {
                            cancelable.cancel();
                        }
                        break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.note_activity_login);
        initView();
        initClean();
        isLogining = false;
        // A missing cache entry is replaced by a fresh UserLoginRememberInfo, so the rest of
        // onCreate can read its fields without a null check on the object.
        userLoginRememberInfo = (UserLoginRememberInfo) ACache.get(LoginActivity.this).getAsObject("UserLoginRememberInfo.key");
        if (userLoginRememberInfo == null) {
            userLoginRememberInfo = new UserLoginRememberInfo();
        }
        if (!TextUtils.isEmpty(userLoginRememberInfo.userAccount)) {
            // initClean has already attached the account watcher, so this setText also empties the
            // password field; the remembered password is filled in later, after this, and
            // therefore survives.
            edPhoneNum.setText(userLoginRememberInfo.userAccount);
            // Posted rather than called directly, so the focus change runs after the current setup
            // has finished; the account is already filled, so the user starts on the password.
            edPhoneNum.post(new Runnable() {
                @Override
                public void run() {
                    edPassword.requestFocus();
                }
            });
        }
        setAppTitle("教育云帐号登录");
        // Records whether an auto-login through this screen was started, so the third-party
        // auto-login below is tried only when it was not.
        boolean logining = false;
        if (!TextUtils.isEmpty(userLoginRememberInfo.autoLogin)) {
            if (userLoginRememberInfo.autoLogin.equalsIgnoreCase("1")) {
                cb_autologin.setChecked(true);
                if (!TextUtils.isEmpty(userLoginRememberInfo.passwd)) {
                    edPassword.setText(userLoginRememberInfo.passwd);
                    UserModel userModel = null;
                    Object o = ACache.get(LoginActivity.this).getAsObject("UserModel.key");
                    if (o != null && o instanceof UserModel) {
                        userModel = (UserModel) o;
                    }
                    // userLoginRememberKey names the remember record that produced the cached
                    // user, and login(String) sets it to "UserLoginRememberInfo.key". If the
                    // cached user came from another record, this screen auto-logs in only when the
                    // third-party record is not itself set for auto-login with a password. With no
                    // cached user, or one from this screen, auto-login starts at once.
                    if (userModel != null && !TextUtils.isEmpty(userModel.userLoginRememberKey) && !userModel.userLoginRememberKey.equalsIgnoreCase("UserLoginRememberInfo.key")) {
                        if (userModel != null && !TextUtils.isEmpty(userModel.userLoginRememberKey) && !userModel.userLoginRememberKey.equalsIgnoreCase("UserLoginRememberInfo.key")) {
                            boolean others = false;
                            UserLoginRememberInfo tpuserLoginRememberInfo = (UserLoginRememberInfo) ACache.get(LoginActivity.this).getAsObject("tpUserLoginRememberInfo.key");
                            // others is true when the third-party record has autoLogin "1" and a
                            // non-empty stored password.
                            if (tpuserLoginRememberInfo != null && !TextUtils.isEmpty(tpuserLoginRememberInfo.autoLogin) && tpuserLoginRememberInfo.autoLogin.equalsIgnoreCase("1") && !TextUtils.isEmpty(tpuserLoginRememberInfo.passwd)) {
                                others = true;
                            }
                            if (!others) {
                                logining = true;
                                // Auto-login takes the same path as the button: the permission
                                // request ends in permissionSuccess(1), which reads the fields
                                // prefilled above.
                                startPermissionsActivity();
                            }
                        }
                    } else {
                        logining = true;
                        startPermissionsActivity();
                    }
                }
            } else {
                // Any autoLogin value other than "1" (case-insensitive) unticks the box; an empty
                // value leaves the checkbox untouched.
                cb_autologin.setChecked(false);
            }
        }
        // When no auto-login started here, the third-party screen is opened if its record is
        // enabled with a stored password; a RESULT_OK from it opens SingleFlingBookActivity in
        // onActivityResult.
        if (!logining) {
            UserLoginRememberInfo tpuserLoginRememberInfo = (UserLoginRememberInfo) ACache.get(LoginActivity.this).getAsObject("tpUserLoginRememberInfo.key");
            if (tpuserLoginRememberInfo != null && !TextUtils.isEmpty(tpuserLoginRememberInfo.autoLogin) && tpuserLoginRememberInfo.autoLogin.equalsIgnoreCase("1") && !TextUtils.isEmpty(tpuserLoginRememberInfo.passwd)) {
                JumpClass.pageResult(LoginActivity.this, TpLoginActivity.class, tp_login_success);
            }
        }
        // Registered after the setChecked calls above, so restoring the flag does not rewrite the
        // cache; from here on each toggle persists "1" or "0" at once.
        cb_autologin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    userLoginRememberInfo.autoLogin = "1";
                    ACache.get(LoginActivity.this).put("UserLoginRememberInfo.key", userLoginRememberInfo);
                } else {
                    userLoginRememberInfo.autoLogin = "0";
                    ACache.get(LoginActivity.this).put("UserLoginRememberInfo.key", userLoginRememberInfo);
                }
            }
        });
        findViewById(R.id.tplogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JumpClass.pageResult(LoginActivity.this, TpLoginActivity.class, tp_login_success);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without auto-login, returning to this screen from another activity always starts with an
        // empty password field.
        if (!cb_autologin.isChecked()) {
            edPassword.setText("");
        }
    }

    /**
     * 初始化界面
     */
    private void initView() {
        edPhoneNum = (EditText) findViewById(R.id.login_et_phone);
        edPassword = (EditText) findViewById(R.id.login_et_password);
        phone_clean = findViewById(R.id.phone_clean);
        password_clean = findViewById(R.id.password_clean);
        cb_autologin = (CheckBox) findViewById(R.id.check_autologin);

        findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login(view);
            }
        });
        // Registration is opened for result with tp_login_page; when it returns RESULT_OK,
        // onActivityResult opens the third-party login.
        findViewById(R.id.register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JumpClass.pageResult(LoginActivity.this, RegisterPhoneActivity.class, tp_login_page);
            }
        });
        findViewById(R.id.phone_clean).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textClean(view);
            }
        });
        findViewById(R.id.password_clean).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textClean(view);
            }
        });
        // The view with id btn_register opens ResetPassActivity, and no result is expected from
        // it.
        findViewById(R.id.btn_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JumpClass.page(LoginActivity.this, ResetPassActivity.class);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Clears the inherited isLogining flag when an existing instance is brought back, as
        // onCreate does for a new instance.
        isLogining = false;
    }

    /**
     * 清空输入框
     */
    private void initClean() {
        // 手机号焦点改变事件
        edPhoneNum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // The clear button is visible only while the field is focused and non-empty;
                // losing focus always hides it.
                if (hasFocus) {
                    if (edPhoneNum.length() != 0) {
                        phone_clean.setVisibility(View.VISIBLE);
                    } else {
                        phone_clean.setVisibility(View.INVISIBLE);
                    }
                } else {
                    phone_clean.setVisibility(View.INVISIBLE);
                }
            }
        });
        // 手机号文本监听
        edPhoneNum.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Content changes update the clear button only while the field is focused; the
                // focus listener above covers the other case.
                boolean focused = edPhoneNum.isFocused();
                if (focused) {
                    if (edPhoneNum.length() != 0) {
                        phone_clean.setVisibility(View.VISIBLE);
                    } else {
                        phone_clean.setVisibility(View.INVISIBLE);
                    }
                }
                // Every change to the account text, including setText and the clear button,
                // empties the password, so a password typed for one account is not sent with
                // another.
                edPassword.setText("");
            }
        });

        // 密码焦点改变事件
        edPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    if (edPassword.length() != 0) {
                        password_clean.setVisibility(View.VISIBLE);
                    } else {
                        password_clean.setVisibility(View.INVISIBLE);
                    }
                } else {
                    password_clean.setVisibility(View.INVISIBLE);
                }
            }
        });
        // 密码框文本监听
        edPassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean focused = edPassword.isFocused();
                if (focused) {
                    if (edPassword.length() != 0) {
                        password_clean.setVisibility(View.VISIBLE);
                    } else {
                        password_clean.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

    }

    /**
     * 登录
     *
     * @param v
     */
    private void login(View v) {

        // The button does not log in directly; it asks for permissions, and login continues in
        // permissionSuccess with request code 1.
        startPermissionsActivity();
    }

    /**
     * Chooses the field by the clicked view's id; clearing the account also fires its watcher,
     * which empties the password as well.
     */
    private void textClean(View v) {
        int i = v.getId();
        if (i == R.id.phone_clean) {
            edPhoneNum.getEditableText().clear();
            edPhoneNum.requestFocus();

        } else if (i == R.id.password_clean) {
            edPassword.getEditableText().clear();
            edPassword.requestFocus();

        }
    }

    /**
     * 打开注册网页
     *
     * @param v
     */
    private void openRegisterUrl(View v) {
        // Opens the registration page in whichever app handles ACTION_VIEW for this URI.
        Uri uri = Uri
                .parse("http://www.edu-portal.example/index.php?r=portal/register" +
                        "/index");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    @Override
    public void permissionSuccess(int requestCode) {
        super.permissionSuccess(requestCode);

        // Only request code 1, sent by startPermissionsActivity, is handled here.
        switch (requestCode) {
            case 1:
                try {
                    String userAccount = edPhoneNum.getText().toString();
                    if (TextUtils.isEmpty(userAccount)) {
                        ToastUtil.showToast("请填写手机号码");
                    } else if (!RegexUtils.isPhoneOrMobile(userAccount)) {
                        ToastUtil.showToast("请填写正确的手机号码");
                    } else {
                        // A different account (case-insensitive compare) drops the remembered
                        // platform code and is persisted. Example: the record holds account A with
                        // code C. Typing A again calls login(C). Typing B resets the code to "",
                        // so queryplatform runs.
                        if (!userAccount.equalsIgnoreCase(userLoginRememberInfo.userAccount)) {
                            userLoginRememberInfo.platformCode = "";
                            userLoginRememberInfo.userAccount = userAccount;
                            ACache.get(LoginActivity.this).put("UserLoginRememberInfo.key", userLoginRememberInfo);
                        }
                        if (TextUtils.isEmpty(userLoginRememberInfo.platformCode)) {
                            queryplatform();
                        } else {
                            login(userLoginRememberInfo.platformCode);
                        }

                    }
                } catch (Exception e) {
                    // Any exception here is only printed, and the screen stays as it is with no
                    // message.
                    e.printStackTrace();
                }

                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is acted on. Pen pairing and third-party login both lead to
        // SingleFlingBookActivity, while a finished registration chains into TpLoginActivity for
        // result.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case penCheck_PairandConnect:
                    JumpClass.page(LoginActivity.this, SingleFlingBookActivity.class);
                    break;
                case tp_login_success:
                    JumpClass.page(LoginActivity.this, SingleFlingBookActivity.class);
                    break;
                case tp_login_page:
                    JumpClass.pageResult(LoginActivity.this, TpLoginActivity.class, tp_login_success);
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back action: it finishes the activities tracked by ActivityStack,
        // disconnects the pen client and stops NeoSampleService.
        ActivityStack.getInstance().finishAll();
        Intent oIntent = new Intent();
        oIntent.setClass(this, NeoSampleService.class);
        PenClientCtrl.getInstance(getApplicationContext()).disconnect();
        stopService(oIntent);
    }

    /**
     * 申请运行时权限
     */
    private void startPermissionsActivity() {
        // Request code 1 is the only one permissionSuccess handles; whether a grant reaches it is
        // decided by MPermissionsActivity.
        requestPermission(PERMISSIONS, 1);
    }

    /**
     * 校验输入后使用默认平台登录
     **/
    private void queryplatform() {
        // Makes no network query. It runs the same checks as login(String) and then logs in with
        // the fixed platform code "9999999".
        String userAccount = edPhoneNum.getText().toString();
        String pwd = edPassword.getText().toString();
        String platformCode = "";
        if (TextUtils.isEmpty(userAccount)) {
            ToastUtil.showToast("请填写登录账号");
        } else if (userAccount.length() < 5) {
            ToastUtil.showToast("请检查登录账号格式是否正确");
        } else if (TextUtils.isEmpty(pwd)) {
            ToastUtil.showToast("请填写密码");
        } else if (pwd.length() < 5) {
            ToastUtil.showToast("请检查密码格式是否正确");
        } else {
            platformCode = "9999999";
            login(platformCode);
        }

    }


    /**
     * 简单的用户登录
     **/
    private void login(String platformCode) {
        String userAccount = edPhoneNum.getText().toString();
        String pwd = edPassword.getText().toString();
        // An account or password shorter than 5 characters is rejected with a format toast; for
        // example, a 4-character password stops here before anything is saved or sent.
        if (TextUtils.isEmpty(userAccount)) {
            ToastUtil.showToast("请填写登录账号");
        } else if (userAccount.length() < 5) {
            ToastUtil.showToast("请检查登录账号格式是否正确");
        } else if (TextUtils.isEmpty(pwd)) {
            ToastUtil.showToast("请填写密码");
        } else if (pwd.length() < 5) {
            ToastUtil.showToast("请检查密码格式是否正确");
        } else {
            userLoginRememberInfo.userAccount = userAccount;
            // The password is remembered only when auto-login is ticked; otherwise an empty string
            // replaces any earlier one.
            userLoginRememberInfo.passwd = cb_autologin.isChecked() ? pwd : "";
            ACache.get(LoginActivity.this).put("UserLoginRememberInfo.key", userLoginRememberInfo);
            RequestParams params = new RequestParams(UrlUtil.getModelUrl("/user/login"));
            JSONObject object = new JSONObject();
            try {
                object.put("userAccount", userAccount);
                // The password is sent only in the form returned by UrlUtil.md5String, together
                // with the chosen platform code and the fixed loginType "2".
                object.put("pwd", UrlUtil.md5String(pwd));
                object.put("loginPlatformCode", platformCode);
                object.put("loginType", "2");
                TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
                // deviceId is added only when a TelephonyManager is returned; READ_PHONE_STATE is
                // among the permissions requested before this point.
                if (tm != null) {
                    object.put("deviceId", tm.getDeviceId());
                }
                object.put("deviceType", "ANDROID");

                // If building the body throws, the exception is only printed, and the request
                // below is still sent with whatever body params holds.
                params.setRequestBody(new StringBody(object.toString(), "utf-8"));
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            final UserModel userModel = new UserModel(userAccount);
            // The platform code is set only in memory here; the failure callbacks clear and
            // persist it, and otherwise the next put of the record saves it.
            userLoginRememberInfo.platformCode = platformCode;
            cancelable = userModel.model(params, new BaseModel.ModelCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    // When the cached user has the same userId (case-insensitive), its penPassword
                    // is copied over, so a locally kept pen password survives the cache overwrite
                    // below.
                    UserModel userModelNet = (UserModel) userModel.fromJson(result);
                    Object o = ACache.get(LoginActivity.this).getAsObject("UserModel.key");
                    if (o != null && o instanceof UserModel) {
                        UserModel userModelloc = (UserModel) o;
                        if (!TextUtils.isEmpty(userModelloc.userId) && !TextUtils.isEmpty(userModelNet.userId) && userModelloc.userId.equalsIgnoreCase(userModelNet.userId)) {
                            if (!TextUtils.isEmpty(userModelloc.penPassword)) {
                                userModelNet.penPassword = userModelloc.penPassword;
                            }
                        }
                    }
                    // Marks the user as logged in through this screen; onCreate compares this
                    // value when choosing between this auto-login and the third-party one.
                    userModelNet.userLoginRememberKey = "UserLoginRememberInfo.key";
                    // A normal success caches the user, hands the id and platform code to
                    // PenDataStorageUtil, and routes through checkMessage.
                    if (userModelNet.isEffectiveData()) {
                        ACache.get(LoginActivity.this).put("UserModel.key", userModelNet);
                        PenDataStorageUtil.setUserAccount(userModelNet.userId, userModelNet.userPlatformCode);
                        checkMessage(userModelNet);
                    } else if (userModelNet.isEffectiveData("020001")) {
                        ACache.get(LoginActivity.this).put("UserModel.key", userModelNet);
                        ACache.get(LoginActivity.this).put("recover.key", "1");
                        PenDataStorageUtil.setUserAccount(userModelNet.userId, userModelNet.userPlatformCode);
                        showPhoneChandedDiglog(userModelNet);
                    } else {
                        // Any other result shows the server message and forgets the password and
                        // platform code, so the next launch will not auto-login with them.
                        ToastUtil.showToast(userModelNet.resultMsg);
                        userLoginRememberInfo.passwd = "";
                        userLoginRememberInfo.platformCode = "";
                        ACache.get(LoginActivity.this).put("UserLoginRememberInfo.key", userLoginRememberInfo);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Network failures clear the remembered password and platform code in the same
                    // way as a rejected login.
                    ToastUtil.showToast(userModel.netThrowable(ex));
                    userLoginRememberInfo.passwd = "";
                    userLoginRememberInfo.platformCode = "";
                    ACache.get(LoginActivity.this).put("UserLoginRememberInfo.key", userLoginRememberInfo);
                }


                @Override
                public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                    ToastUtil.showToast("取消登录");
                }

                @Override
                public void onFinished() {
                    // Runs after success, error or cancel, so the loading dialog from onStart is
                    // always dismissed.
                    hideLoading();
                }

                @Override
                public void onStart() {
                    // Cancelling the loading dialog sends message 1 to handler, which aborts the
                    // request stored in cancelable.
                    showLoading().setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            handler.sendEmptyMessage(1);
                        }
                    });
                }
            });

        }
    }

    /**
     * 手机号码变更提示
     **/
    private void showPhoneChandedDiglog(final UserModel userModel) {
        // The Evernote logout runs as an xUtils background task, while the dialog is shown at once
        // without waiting for it.
        x.task().run(new Runnable() {
            @Override
            public void run() {
                if (EvernoteSession.getInstance().isLoggedIn()) {
                    EvernoteSession.getInstance().logOut();
                }
            }
        });

        // Only the right button continues to checkMessage; the left button and cancel leave the
        // user on this screen.
        DialogUtils.showMessageDialogByLayout(LoginActivity.this, new DialogUtils.MessageDialogListener() {

            @Override
            public void onClickRight(View view) {
                checkMessage(userModel);
            }

            @Override
            public void onClickLeft(View view) {
            }

            @Override
            public void onCancel(DialogInterface dialog, boolean isbtn) {

            }
        }, R.layout.note_user_phonechanged_dialog, null);

    }

    /**
     * 校验是否绑定笔
     **/
    private void checkMessage(UserModel userModell) {
        // A non-empty penAddress opens SingleFlingBookActivity directly. Otherwise pen pairing is
        // started for result, and a RESULT_OK from it continues to the same screen through
        // onActivityResult.
        String address = userModell.penAddress;
        if (!TextUtils.isEmpty(address)) {
            JumpClass.page(LoginActivity.this, SingleFlingBookActivity.class);
        } else {
            JumpClass.pageResult(LoginActivity.this, PenPairConnectionActivity.class, penCheck_PairandConnect);
        }
    }


}
