/*
 * Lets the signed-in user change the email address in their profile. onCreate loads the UserModel
 * cached in ACache under UserModel.key, closes if there is none, and prefills the input with the
 * current email. Submitting validates the text and posts userId, email and userPlatformCode as a
 * JSON body to the modifyEmail endpoint. On effective data the new email is written back to the
 * cached UserModel and the screen closes. A clear button beside the input shows only while the
 * field has focus and holds text.
 */
package com.cylalix.bluetooth.note.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.cylalix.bluetooth.note.R;
import com.cylalix.bluetooth.note.common.ACache;
import com.cylalix.bluetooth.note.common.RegexUtils;
import com.cylalix.bluetooth.note.common.ToastUtil;
import com.cylalix.bluetooth.note.model.BaseModel;
import com.cylalix.bluetooth.note.model.UserModel;
import com.cylalix.bluetooth.note.url.UrlUtil;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.http.RequestParams;
import org.xutils.http.body.StringBody;

public class ChangeEmailActivity extends BaseActivity {
    private EditText email_input; // 邮箱

    private View email_clean; // 清空输入框

    /**
     * Cached user profile; the screen needs it to run, and it is updated and cached again after a
     * successful change.
     */
    UserModel userModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.note_activity_email);

        Object o = ACache.get(ChangeEmailActivity.this).getAsObject("UserModel.key");
        if(o != null && o instanceof UserModel) {
            userModel = (UserModel) o;
        }
        if(userModel == null) {
            finish();
            return;
        }

        initView();
        initClean();
        setAppTitle("设置发送电子邮箱");
    }

    private void initView() {
        email_input = (EditText) findViewById(R.id.email_input);
        email_clean = findViewById(R.id.email_clean);

        findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                email(v);
            }
        });
        findViewById(R.id.email_clean).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textClean(v);
            }
        });
    }

    /**
     * 清除按钮的显示控制
     */
    private void initClean() {
        // The clear button is visible only when the field is focused and non-empty, and losing
        // focus always hides it.
        email_input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (email_input.length() != 0) {
                        email_clean.setVisibility(View.VISIBLE);
                    } else {
                        email_clean.setVisibility(View.INVISIBLE);
                    }
                } else {
                    email_clean.setVisibility(View.INVISIBLE);
                }
            }
        });

        email_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reacts only while the field is focused; the focus listener handles the unfocused
                // case.
                boolean isFocused = email_input.isFocused();
                if (isFocused) {
                    if (email_input.length() != 0) {
                        email_clean.setVisibility(View.VISIBLE);
                    } else {
                        email_clean.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        // The prefill comes after the listeners are attached, so the text watcher sees it as well.
        email_input.setText(userModel.userEmail);
    }


    /**
     * 校验并提交邮箱
     */
    private void email(View v) {
        // Empty input and a bad format get separate toasts, and only a valid address is submitted.
        String text = (String) email_input.getText().toString();
        if(TextUtils.isEmpty(text)) {
            ToastUtil.showToast("请输入您的邮箱地址！");
        } else if (!RegexUtils.isEmail(text)) {
            ToastUtil.showToast("请输入正确的邮箱地址！");
        } else {
            pageDataSubmitName(text);
        }
    }

    /**
     * 清除text
     */
    private void textClean(View v) {
        int id = v.getId();
        if (id == R.id.email_clean) {
            // Clears the field and returns focus to it so the user can type again.
            email_input.getEditableText().clear();
            email_input.requestFocus();
        }
    }


    /**
     * Checks the address again itself before building the request.
     */
    private void pageDataSubmitName(String email) {
        if(TextUtils.isEmpty(email)) {
            ToastUtil.showToast("请填写您的邮箱地址");
            return;
        } else if(!RegexUtils.isEmail(email)) {
            ToastUtil.showToast("请填写正确的邮箱地址");
            return;
        }
        RequestParams params = new RequestParams(UrlUtil.getModelUrl("/user/modifyEmail"));
        JSONObject object = new JSONObject();
        try {
            object.put("userId", userModel.userId);
            object.put("email", email);
            object.put("userPlatformCode", userModel.userPlatformCode);
            // The body is the JSON text encoded as UTF-8; a JSONException or encoding error is
            // only logged.
            params.setRequestBody(new StringBody(object.toString(),"utf-8"));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        final BaseModel modelNet = new BaseModel();
        // resultMsg carries the submitted address through to onFinished.
        modelNet.resultMsg = email;
        modelNet.model(params, new BaseModel.ModelCallback<String>() {
            @Override
            public void onSuccess(String result) {
                BaseModel model = (BaseModel) modelNet.fromJson(result);
                // Success only updates modelNet; the profile itself is saved in onFinished.
                if(model.isEffectiveData()) {
                    modelNet.result = "000000";
                } else {
                    ToastUtil.showToast("操作失败");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors show the message that netThrowable derives from the exception.
                ToastUtil.showToast(modelNet.netThrowable(ex));
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                hideLoading();
                if(modelNet.isEffectiveData()) {
                    userModel.userEmail = modelNet.resultMsg;
                    ACache.get(ChangeEmailActivity.this).put("UserModel.key", userModel);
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
