/*
 * Lets a logged-in user change the account password. onCreate reads the cached UserModel under
 * "UserModel.key" and closes at once if there is none; otherwise the button runs submitInfo, which
 * validates the three fields, and then editUserInfo posts the old and new passwords to
 * /user/modifyPwd. The request callbacks share one BaseModel: onSuccess records success on it, and
 * onFinished then stores the new password in the cached remember-login entry and closes the
 * screen.
 */
package com.cylalix.bluetooth.note.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.cylalix.bluetooth.note.R;
import com.cylalix.bluetooth.note.common.ACache;
import com.cylalix.bluetooth.note.common.ToastUtil;
import com.cylalix.bluetooth.note.model.BaseModel;
import com.cylalix.bluetooth.note.model.UserLoginRememberInfo;
import com.cylalix.bluetooth.note.model.UserModel;
import com.cylalix.bluetooth.note.url.UrlUtil;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.http.body.StringBody;

/**
 * 更改密码的界面
 */
public class ChangePassActivity extends BaseActivity {
    UserModel userModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.note_activity_pass);

        // Accepts the cached object only if it is a UserModel; anything else leaves userModel
        // null, and the screen closes below.
        Object o = ACache.get(this).getAsObject("UserModel.key");
        if (o != null && o instanceof UserModel) {
            userModel = (UserModel) o;
        }
        if (userModel == null) {
            finish();
        } else {
            initView();
            setAppTitle("更改密码");
        }
    }

    private EditText userPass;
    private EditText userNewPass;
    private EditText userAgPass;

    private void initView() {
        userPass = (EditText) findViewById(R.id.userPass);
        userNewPass = (EditText) findViewById(R.id.userNewPass);
        userAgPass = (EditText) findViewById(R.id.userAgPass);

        findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitInfo(v);
            }
        });
    }


    /**
     * Checks run in a fixed order and only the first failure is toasted. For example, a current
     * password "abcd" with a new one "abcde" stops at the current-password length check, because
     * it has fewer than 5 characters. The request is sent only when every check passes.
     */
    private void submitInfo(View v) {
        final String userPassStr = userPass.getText().toString();
        final String userNewPassStr = userNewPass.getText().toString();
        String userAgPassStr = userAgPass.getText().toString();
        if (TextUtils.isEmpty(userPassStr)) {
            ToastUtil.showToast("填写当前登录密码");
        } else if (userPassStr.length() < 5) {
            ToastUtil.showToast("登录密码过短");
        } else if (TextUtils.isEmpty(userNewPassStr)) {
            ToastUtil.showToast("请填写新密码");
        } else if (userNewPassStr.length() < 5) {
            ToastUtil.showToast("新密码过短");
        } else if (userPassStr.equals(userNewPassStr)) {
            ToastUtil.showToast("新密码和填写的当前密码一样");
        } else if (TextUtils.isEmpty(userAgPassStr)) {
            ToastUtil.showToast("请再次填写新密码");
        } else if (!userAgPassStr.equals(userNewPassStr)) {
            ToastUtil.showToast("两次输入的新密码不一致");
        } else {
            editUserInfo(userNewPassStr,userPassStr);
        }
    }


    private void editUserInfo(String userNewPassStr,String userPassStr) {
        RequestParams params = new RequestParams(UrlUtil.getModelUrl("/user/modifyPwd"));
        JSONObject object = new JSONObject();
        try {
            object.put("userId", userModel.userId);
            // Both passwords go through UrlUtil.md5String before being put into the JSON body,
            // together with the user id and platform code from the cached UserModel.
            object.put("oldPwd", UrlUtil.md5String(userPassStr));
            object.put("newPwd", UrlUtil.md5String(userNewPassStr));
            object.put("userPlatformCode", userModel.userPlatformCode);
            params.setRequestBody(new StringBody(object.toString(), "utf-8"));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        final BaseModel modelNet = new BaseModel();
        // resultMsg carries the plain new password to onFinished, which writes it into the
        // remember-login entry.
        modelNet.resultMsg=userNewPassStr;
        modelNet.model(params, new BaseModel.ModelCallback<String>() {
            @Override
            public void onSuccess(String result) {
                BaseModel model = modelNet.fromJson(result);
                if (model.isEffectiveData()) {
                    // Success is recorded on the shared modelNet rather than acted on here;
                    // onFinished tests modelNet.isEffectiveData() to decide whether to save and
                    // close.
                    modelNet.result = "000000";
                }else{
                    ToastUtil.showToast(model.resultMsg);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showToast(modelNet.netThrowable(ex));
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs once the request has ended and hides the loading indicator that onStart
                // showed.
                hideLoading();
                if(modelNet.isEffectiveData()){
                    UserLoginRememberInfo userLoginRememberInfo = (UserLoginRememberInfo) ACache.get(ChangePassActivity.this)
                            .getAsObject(userModel.userLoginRememberKey);
                    // When no remember-login entry is cached under the user's key yet, a new one
                    // is created so the new password is still stored.
                    if (userLoginRememberInfo == null) {
                        userLoginRememberInfo = new UserLoginRememberInfo();
                    }
                    userLoginRememberInfo.passwd = modelNet.resultMsg;
                    ACache.get(ChangePassActivity.this).put(userModel.userLoginRememberKey, userLoginRememberInfo);
                    finish();
                }
            }

            @Override
            public void onStart() {
                showLoading();
            }
        });
    }
}
