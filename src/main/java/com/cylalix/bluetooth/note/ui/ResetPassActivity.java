/*
 * Resets a forgotten password through the same two-step flow as registration. The code button
 * validates the phone, posts it to /user/getVerifyCode and, on success, runs the TimeCount lockout
 * on that button. The submit button validates phone, code, new password and its confirmation, then
 * posts them to /user/rePwd, with the new password passed through UrlUtil.md5String. Each request
 * uses a fresh BaseModel whose onStart and onFinished callbacks show and hide the loading
 * indicator. The activity finishes once the server accepts the reset.
 */
package com.cylalix.bluetooth.note.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cylalix.bluetooth.note.R;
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
 * 输入手机号重置密码
 */
public class ResetPassActivity extends BaseActivity {

    /**
     * All views are bound in initView. login_et_code and registerCode are looked up after the
     * submit listener is set, which does not matter because no click can arrive before initView
     * returns.
     */
    private EditText userPhone;
    private EditText userNewPass;
    private EditText userAgPass;
    private EditText login_et_code;

    private Button registerCode;
    private TimeCount timeCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.note_activity_repass);
        initView();
        setAppTitle("忘记密码？");
    }

    private void initView(){
        userPhone = (EditText) findViewById(R.id.userPhone);
        userNewPass = (EditText) findViewById(R.id.userNewPass);
        userAgPass = (EditText) findViewById(R.id.userAgPass);
        findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitInfo(v);
            }
        });

        login_et_code = (EditText) findViewById(R.id.login_et_code);
        registerCode = (Button) findViewById(R.id.registerCode);
        registerCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerCode(v);
            }
        });

    }

    /**
     * Validates the phone field and requests a verification code for it; the first failing check
     * shows a toast and returns without sending any request.
     */
    private void registerCode(View v) {
        String userAccount = userPhone.getText().toString();
        if (TextUtils.isEmpty(userAccount)){
            ToastUtil.showToast("请填写手机号");
            return;
        }
        if (!RegexUtils.isPhoneOrMobile(userAccount)){
            ToastUtil.showToast("请检查手机号格式是否正确");
            return;
        }
        RequestParams params = new RequestParams(UrlUtil.getModelUrl("/user/getVerifyCode"));
        try {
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
                BaseModel model = modelNet.fromJson(s);
                // A new countdown starts only when the server accepts the request. On rejection,
                // the server's resultMsg is shown and the button stays usable.
                if (model.isEffectiveData()){
                    timeCount = new TimeCount(1000 * 60, 1000);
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
                // Runs after both success and error, so the loading indicator is hidden in either
                // case.
                hideLoading();
            }

            @Override
            public void onStart() {
                showLoading();
            }
        });
    }

    /**
     * Checks run in a fixed order and stop at the first failure: phone empty, phone format, code,
     * new password empty, new password shorter than five characters, confirmation empty, then
     * exact equality. For example, "abcde" and "abcdE" both pass the length check but fail on
     * equality, since String.equals is case-sensitive.
     */
    private void submitInfo(View v) {
        String userPhoneStr = userPhone.getText().toString();
        String userNewPassStr = userNewPass.getText().toString();
        String userAgPassStr = userAgPass.getText().toString();
        String code = login_et_code.getText().toString();
        if (TextUtils.isEmpty(userPhoneStr)){
            ToastUtil.showToast("请填写手机号码");
            return;
        }
        if (!RegexUtils.isPhoneOrMobile(userPhoneStr)){
            ToastUtil.showToast("请填写正确的手机号码");
            return;
        }
        if (TextUtils.isEmpty(code)){
            ToastUtil.showToast("请填写验证码");
            return;
        }
        if (TextUtils.isEmpty(userNewPassStr)){
            ToastUtil.showToast("请填写新密码");
            return;
        }
        if (userNewPassStr.length()<5){
            ToastUtil.showToast("新密码过短");
            return;
        }
        if (TextUtils.isEmpty(userAgPassStr)){
            ToastUtil.showToast("请再次填写新密码");
            return;
        }
        if (!userAgPassStr.equals(userNewPassStr)){
            ToastUtil.showToast("两次输入的新密码不一致");
            return;
        }
        editUserInfo(userPhoneStr,userNewPassStr,code);
    }

    /**
     * Sends phoneNumber, verifyCode and newPwd to /user/rePwd, where newPwd is the
     * UrlUtil.md5String hash of the confirmed password.
     */
    private void editUserInfo(String userPhoneStr, String userNewPassStr,String code) {
        RequestParams params = new RequestParams(UrlUtil.getModelUrl("/user/rePwd"));
        try {
            JSONObject object = new JSONObject();
            object.put("phoneNumber",userPhoneStr);
            object.put("verifyCode",code);
            object.put("newPwd",UrlUtil.md5String(userNewPassStr));
            params.setRequestBody(new StringBody(object.toString(), "utf-8"));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        final BaseModel modelNet = new BaseModel();
        modelNet.resultMsg = userNewPassStr;
        modelNet.model(params, new BaseModel.ModelCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // fromJson parses the response into a separate BaseModel, and its isEffectiveData
                // alone decides between the success toast and showing the server's resultMsg.
                BaseModel baseModel = modelNet.fromJson(s);
                if (baseModel.isEffectiveData()){
                    ToastUtil.showToast("设置成功");
                    // Closes the screen after the success toast; no result is set for the caller.
                    finish();
                }else {
                    ToastUtil.showToast(baseModel.resultMsg);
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
     * Same sixty-second lockout as in registration: 60000 ms in total with 1000 ms ticks, writing
     * to this activity's registerCode button.
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// input is milliseconds
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程，input is milliseconds, show it from 60s
            // Disabled again on each tick. The label shows whole seconds, so 30999 ms left reads
            // 剩余30秒.
            registerCode.setClickable(false);
            registerCode.setText("剩余" + millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish() {// 计时完毕
            // Restores the label and clickability once the full minute has run.
            registerCode.setText("获取验证码");
            registerCode.setClickable(true);
        }
    }
}
