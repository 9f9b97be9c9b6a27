/*
 * Runs phone-number registration in two server round trips. The code button validates the phone
 * and posts it to /user/getVerifyCode; on success, the TimeCount countdown locks that button for
 * sixty seconds. The register button validates phone, code and password, then posts them to
 * /user/register, with the password passed through UrlUtil.md5String. Each request goes through a
 * fresh BaseModel, whose callbacks show the loading indicator in onStart and hide it in
 * onFinished. The activity closes once registration is accepted, or when the user picks the login
 * option of the dialog shown for the "000016" response.
 */
package com.cylalix.bluetooth.note.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cylalix.bluetooth.note.R;
import com.cylalix.bluetooth.note.common.ACache;
import com.cylalix.bluetooth.note.common.DialogUtils;
import com.cylalix.bluetooth.note.common.RegexUtils;
import com.cylalix.bluetooth.note.common.ToastUtil;
import com.cylalix.bluetooth.note.model.BaseModel;
import com.cylalix.bluetooth.note.url.UrlUtil;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.http.RequestParams;
import org.xutils.http.body.StringBody;

/**
 * 输入手机号注册
 */

public class RegisterPhoneActivity extends BaseActivity {

    /**
     * The view fields are bound once in initView, which onCreate calls right after setContentView;
     * they are null before that.
     */
    private EditText login_et_phone;
    private EditText login_et_password;
    private EditText login_et_code;
    private Button registerCode;
    private TimeCount timeCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.note_activity_register);
        ACache.get(this).getAsObject("UserModel.key");

        initView();
        setAppTitle("注册");
    }

    private void initView(){
        login_et_phone = (EditText) findViewById(R.id.login_et_phone);
        login_et_password = (EditText) findViewById(R.id.login_et_password);
        login_et_code = (EditText) findViewById(R.id.login_et_code);
        registerCode = (Button) findViewById(R.id.registerCode);
        findViewById(R.id.register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register(v);
            }
        });
        registerCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerCode(v);
            }
        });
    }



    /**
     * Validates the phone field, then asks the server to send a code. Checks run in order and the
     * first failure shows a toast and returns, so an empty field never reaches the format check
     * and no request is sent.
     */
    private void registerCode(View v) {
        String userAccount = login_et_phone.getText().toString();
        if (TextUtils.isEmpty(userAccount)){
            ToastUtil.showToast("请填写注册手机号");
            return;
        }
        if (!RegexUtils.isPhoneOrMobile(userAccount)){
            ToastUtil.showToast("请检查手机号格式是否正确");
            return;
        }
        RequestParams params = new RequestParams(UrlUtil.getModelUrl("/user/getVerifyCode"));
        try {
            // The body is the JSON object {"phoneNumber": ...} sent as a UTF-8 string body.
            JSONObject object = new JSONObject();
            object.put("phoneNumber",userAccount);
            params.setRequestBody(new StringBody(object.toString(), "utf-8"));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        final BaseModel modelNet = new BaseModel();
        modelNet.model(params, new BaseModel.ModelCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // fromJson parses the raw response into a new BaseModel. isEffectiveData decides
                // success; otherwise the server's resultMsg is shown as is.
                BaseModel model = modelNet.fromJson(s);
                if (model.isEffectiveData()){
                    // 开始倒计时
                    timeCount = new TimeCount(1000 * 60, 1000);
                    // The countdown starts only after the server accepts the request, so a
                    // rejected request leaves the button clickable right away.
                    timeCount.start();
                }else {
                    ToastUtil.showToast(model.resultMsg);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                ToastUtil.showToast(modelNet.netThrowable(throwable));
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                // onFinished is where the loading indicator is hidden, so it clears after success
                // and error alike.
                hideLoading();
            }

            @Override
            public void onStart() {
                showLoading();
            }
        });
    }

    /**
     * Checks phone, code and password in that order and submits only when all pass. The password
     * must have at least five characters: "abcd" (4) is rejected, while "abcde" (5) goes through.
     */
    private void register(View view){
        String userAccount = login_et_phone.getText().toString();
        String pwd = login_et_password.getText().toString();
        String code = login_et_code.getText().toString();

        if (TextUtils.isEmpty(userAccount)){
            ToastUtil.showToast("请填写注册手机号");
            return;
        }
        if (!RegexUtils.isPhoneOrMobile(userAccount)){
            ToastUtil.showToast("请检查手机号格式是否正确");
            return;
        }
        if (TextUtils.isEmpty(code)){
            ToastUtil.showToast("请填写验证码");
            return;
        }
        if (TextUtils.isEmpty(pwd)){
            ToastUtil.showToast("请填写密码");
            return;
        }
        if (pwd.length()<5){
            ToastUtil.showToast("请检查密码格式是否正确");
            return;
        }
        pageDataSubmitName(userAccount,pwd,code);
    }

    /**
     * Posts phoneNumber, verifyCode and pwd to /user/register; only the UrlUtil.md5String value of
     * the typed password goes into the body.
     */
    private void pageDataSubmitName(String userAccount, String pwd,String code) {
        RequestParams params = new RequestParams(UrlUtil.getModelUrl("/user/register"));
        try {
            JSONObject object = new JSONObject();
            object.put("phoneNumber",userAccount);
            object.put("verifyCode",code);
            object.put("pwd",UrlUtil.md5String(pwd));
            params.setRequestBody(new StringBody(object.toString(), "utf-8"));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        final BaseModel modelNet = new BaseModel();
        modelNet.model(params, new BaseModel.ModelCallback<String>() {
            @Override
            public void onSuccess(String s) {
                BaseModel model = modelNet.fromJson(s);
                if (model.isEffectiveData()){
                    ToastUtil.showToast("注册成功");
                    // Registration accepted: the activity finishes without setting a result.
                    finish();
                }else {
                    // The "000016" check shows a dialog instead of the plain resultMsg toast; any
                    // other failed response falls through to the toast.
                    if (model.isEffectiveData("000016")){
                        DialogUtils.MessageDialogListener listener = new DialogUtils.MessageDialogListener() {
                            @Override
                            public void onCancel(DialogInterface dialog, boolean btn) {

                            }

                            @Override
                            public void onClickLeft(View view) {

                            }

                            @Override
                            public void onClickRight(View view) {
                                // Only the right-hand 去登录 button reports RESULT_OK to the caller
                                // and closes. The cancel and left-button callbacks are empty, so
                                // they leave the activity open.
                                setResult(RESULT_OK);
                                finish();
                            }
                        };
                        DialogUtils.showMessageDialog(RegisterPhoneActivity.this,
                                "亲，您有示例学堂的教育云/慧教云账号，可以直接第三方账号登录", listener,"取消","去登录",true);
                    }else {
                        ToastUtil.showToast(model.resultMsg);
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                ToastUtil.showToast(modelNet.netThrowable(throwable));
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                hideLoading();
            }

            @Override
            public void onStart() {
                showLoading();
            }
        });
    }

    /**
     * Sixty-second lockout of the code button, created by registerCode with 60000 ms in total and
     * 1000 ms ticks. As an inner class, it writes straight to the activity's registerCode button.
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// input is milliseconds
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程，input is milliseconds, show it from 60s
            // Clickability is switched off on every tick, so the button stays locked for the whole
            // run. The seconds label uses integer division: for example, 45500 ms left shows
            // 剩余45秒.
            registerCode.setClickable(false);
            registerCode.setText("剩余" + millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish() {// 计时完毕
            // Restores the original label and re-enables the button so another code can be
            // requested.
            registerCode.setText("获取验证码");
            registerCode.setClickable(true);
        }
    }
}
