/*
 * Lets a signed-in user change their password. Two of the three fields, the new password and its
 * confirmation, are trimmed to 16 characters as the user types. A click on the submit button
 * checks all three fields locally, comparing the old password with the one saved in preferences.
 * Only after that are the session id, old password and new password posted through a
 * ReaultManager, whose listener shows and hides a loading dialog. When the result code is "0", the
 * new password replaces the saved one, a local login broadcast is sent and the screen closes.
 */
package com.cylalix.hxx.accout;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cylalix.hxx.BaseActivity;
import com.cylalix.hxx.HStudyApplication;
import com.cylalix.hxx.R;
import com.cylalix.hxx.accout.bean.AamUserBeanUtils;
import com.cylalix.hxx.accout.manager.ReaultManager;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.http.utils.UrlUtil;
import com.cylalix.hxx.http.utils.ZBasicNameValuePair;
import com.cylalix.hxx.utils.LoadingDialog;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.PreferenceUtils;
import com.cylalix.hxx.utils.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

//修改密码
public class ChangePasswordActivity extends BaseActivity {
    @ViewInject(R.id.et_old_pwd)
    private EditText mOldPwd;
    @ViewInject(R.id.et_new_pwd)
    private EditText mNewPwd;
    @ViewInject(R.id.et_new_qur_pwd)
    private EditText mNewQurPwd;
    @ViewInject(R.id.btn_login)
    private Button mCommin;
    @ViewInject(R.id.back_btn)
    private ImageButton mNews;
    @ViewInject(R.id.btn_common)
    private ImageButton mBack;
    @ViewInject(R.id.ibtn_search)
    private ImageButton mSearch;
    @ViewInject(R.id.tv_title_name)
    private TextView mTitle;
    private LoadingDialog dialog;
    private View navigation_view;
    private View status_view;
    /**
     * Each holds the latest text reported by onTextChanged for its new-password field, so that
     * afterTextChanged can test its length.
     */
    private CharSequence temp1;
    private CharSequence temp2;
    /**
     * Cursor positions are read inside afterTextChanged and used only there, to find which
     * character to remove.
     */
    private int editStart1;
    private int editEnd1;
    private int editStart2;
    private int editEnd2;
    /**
     * The cap of 16 matches the upper bound of the length check in comminOnClick, which accepts
     * lengths below 17.
     */
    private final int charMaxPwdNum = 16;
    private final int charMaxNum2 = charMaxPwdNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, or Android throws, so
        // this comes before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password);
        // Fills the @ViewInject fields and binds the @Event handlers; the fields stay null until
        // this runs, so it must come before any use of them below.
        x.view().inject(this);
        setTintResource(R.drawable.bg_top);
        // From KitKat on, the placeholder status and navigation views are resized to the heights
        // returned by getStatusHeight and getNavigationHeight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            navigation_view = findViewById(R.id.navigation_view);
            status_view = findViewById(R.id.status_view);
            int statusheight = getStatusHeight(this);
            int navigationheight = getNavigationHeight(this);
            LinearLayout.LayoutParams
                    params =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, statusheight);
            LinearLayout.LayoutParams
                    params1 =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, navigationheight);
            status_view.setLayoutParams(params);
            navigation_view.setLayoutParams(params1);
        }

        // The shared title bar is adapted: the btn_common view, held in mBack, shows the back icon
        // and closes the screen in backClick, while back_btn and ibtn_search are hidden.
        mBack.setImageResource(R.drawable.ic_back);
        mSearch.setVisibility(View.INVISIBLE);
        mNews.setVisibility(View.INVISIBLE);
        mTitle.setText("修改密码");
        mNewPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp1 = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                /** 得到光标开始和结束位置 ,超过最大数后记录刪除 **/
                editStart1 = mNewPwd.getSelectionStart();
                editEnd1 = mNewPwd.getSelectionEnd();
                // If the text goes past 16 characters, the character just before the cursor is
                // removed; typing a 17th character at the end gives editStart1 17, so range 16 to
                // 17 is deleted, leaving 16. The setText call fires this watcher again, but with
                // 16 characters the check fails and the recursion stops.
                if (temp1.length() > charMaxPwdNum) {
                    s.delete(editStart1 - 1, editEnd1);
                    int tempSelection = editStart1;
                    mNewPwd.setText(s);
                    mNewPwd.setSelection(tempSelection);

                }
            }
        });

        mNewQurPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp2 = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                /** 得到光标开始和结束位置 ,超过最大数后记录刪除 **/
                editStart2 = mNewQurPwd.getSelectionStart();
                editEnd2 = mNewQurPwd.getSelectionEnd();
                // Same trimming rule for the confirmation field; charMaxNum2 equals 16.
                if (temp2.length() > charMaxNum2) {
                    s.delete(editStart2 - 1, editEnd2);
                    int tempSelection = editStart2;
                    mNewQurPwd.setText(s);
                    mNewQurPwd.setSelection(tempSelection);
                }
            }
        });
    }

    @Event(R.id.btn_login)
    private void comminOnClick(View v) {
        // Any single empty field stops the submit with one shared prompt.
        if (TextUtils.isEmpty(mOldPwd.getText().toString())
                || TextUtils.isEmpty(mNewPwd.getText().toString())
                || TextUtils.isEmpty(mNewQurPwd.getText().toString())) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
        } else {
            // The old password is checked only against the locally saved "pwd" setting, before any
            // request is made.
            String pwd = PreferenceUtils.getInstance().getSettingStr("pwd", "");
            if (pwd.equals(mOldPwd.getText().toString())) {
                if (mNewPwd.getText().toString()
                        .equals(mNewQurPwd.getText().toString())) {
                    // A new password is accepted only if StringUtil.isNoChinese passes and its
                    // length is 6 to 16; for example "abc12345" passes, while the five-character
                    // "abc12" fails.
                    if (StringUtil.isNoChinese(mNewPwd.getText().toString())&&mNewPwd.getText().toString().length()>5&&mNewPwd.getText().toString().length()<17) {
                        resetPwd();
                    } else {
                        Toast.makeText(this, "密码必须由6-16位字母、数字组成", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "旧密码输入错误", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void resetPwd() {
        // The listener is attached before startManager, so the start and result callbacks below
        // are in place when the request begins.
        ReaultManager resetManager = new ReaultManager(getActivity(), UrlUtil.ROOT_URL);
        resetManager.setManagerListener(onloginListenerad);
        resetManager.startManager(buildHttpEntity(mOldPwd.getText().toString(), mNewPwd.getText().toString()));
    }

    /**
     * Every way the request can end, whether cancel, error or parsed result, closes the loading
     * dialog opened in OnStart.
     */
    private AbstractWebLoadManager.OnWebLoadListener<ResultBean> onloginListenerad = new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {

        @Override
        public void OnStart() {
            showDialog(ChangePasswordActivity.this);
        }

        @Override
        public void OnCancel() {
            dismissLoaddialog();

        }

        @Override
        public void OnError(String error) {
            dismissLoaddialog();
        }

        @Override
        public void OnPaserComplete(ResultBean mResultBean) {
            dismissLoaddialog();
            // Saving the new password as "pwd" makes the next local old-password check compare
            // against it. The login broadcast goes through LocalBroadcastManager, so only
            // receivers inside this app get it.
            if (mResultBean != null && "0".equals(mResultBean.getCode())) {
                Toast.makeText(ChangePasswordActivity.this, "修改密码成功！", Toast.LENGTH_SHORT).show();
                PreferenceUtils.getInstance().SetSettingString("pwd", mNewPwd.getText().toString());
                HStudyApplication.isLogin = true;
                // 发送广播
                Intent intent = new Intent("android.intent.action.login");
                LocalBroadcastManager.getInstance(ChangePasswordActivity.this).sendBroadcast(intent);
                finish();
            } else {
                // A non-zero code shows the server's own message, and a null result shows a
                // generic network message; in both cases the screen stays open.
                if (mResultBean != null) {
                    Toast.makeText(ChangePasswordActivity.this, mResultBean.getMsg(),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ChangePasswordActivity.this, "网络不佳，请稍后重试",
                            Toast.LENGTH_SHORT).show();
                }
            }


        }
    };

    /**
     * Builds the form body from the current user's sessionId plus the two passwords, passes it
     * through UrlUtil.dealParams with the method name "t.account.resetpasswd", and encodes it as
     * UTF-8. On an encoding exception the stack trace is printed and null is returned.
     */
    private HttpEntity buildHttpEntity(String oldPassword, String newPassword) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(ZBasicNameValuePair.createBasicNameValuePair("sessionId", AamUserBeanUtils
                .getInstance().getAamUserBean().getSessionId()));
        params.add(ZBasicNameValuePair.createBasicNameValuePair("oldPassword", oldPassword));
        params.add(ZBasicNameValuePair.createBasicNameValuePair("newPassword", newPassword));
        List<NameValuePair> newparams = UrlUtil.dealParams(params, "t.account.resetpasswd", this);
        LogUtils.d("HXX","------修改密码----");
        HttpEntity entity = null;
        try {
            entity = new UrlEncodedFormEntity(newparams, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return entity;
    }

    @Event(R.id.btn_common)
    private void backClick(View v) {
        finish();
    }
}
