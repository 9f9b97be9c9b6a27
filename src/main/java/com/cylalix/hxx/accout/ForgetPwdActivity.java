/*
 * First step of password recovery, where the user enters an 11-digit phone number, requests a
 * verification code and then continues with that code. A get-code click validates the number,
 * disables the button for a 30-second MyCount countdown and posts the phone number with flag "2"
 * through VerificationCodeWebManager. The request listener only closes the loading dialog and
 * reports non-zero result codes. A next click checks the fields and phone format without verifying
 * the code, then closes this screen and hands the code and number to ResetPasswordActivity as
 * "security_code" and "loginname".
 */
package com.cylalix.hxx.accout;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.cylalix.hxx.R;
import com.cylalix.hxx.accout.manager.VerificationCodeWebManager;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.http.utils.UrlUtil;
import com.cylalix.hxx.http.utils.ZBasicNameValuePair;
import com.cylalix.hxx.utils.LoadingDialog;
import com.cylalix.hxx.utils.LogUtils;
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

//忘记密码界面
public class ForgetPwdActivity extends BaseActivity {
    @ViewInject(R.id.et_phone)
    private EditText mPhone;
    @ViewInject(R.id.et_code)
    private EditText mCode;
    @ViewInject(R.id.tv_code)
    private Button mGetCode;
    @ViewInject(R.id.btn_next)
    private Button mNext;
    @ViewInject(R.id.back_btn)
    private ImageButton mNews;
    @ViewInject(R.id.btn_common)
    private ImageButton mBack;
    @ViewInject(R.id.ibtn_search)
    private ImageButton mSearch;
    @ViewInject(R.id.tv_title_name)
    private TextView mTitle;
    private View navigation_view;
    private View status_view;
    /**
     * The cap of 11 matches the exact-length phone checks in both click handlers.
     */
    private final int charMaxNum = 11;
    private int editStart;
    private int editEnd;
    /**
     * Latest phone text from onTextChanged, which afterTextChanged reads to test its length.
     */
    private CharSequence temp;
    /**
     * One timer is created in initUI and restarted on every code request.
     */
    private MyCount mc;
    private LoadingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_pwd);
        x.view().inject(this);
        initUI();
    }

    private void initUI() {
        setTintResource(R.drawable.bg_top);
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

        mBack.setImageResource(R.drawable.ic_back);
        mSearch.setVisibility(View.INVISIBLE);
        mNews.setVisibility(View.INVISIBLE);
        mTitle.setText("忘记密码");

        // 30 seconds in total, ticking once per second.
        mc = new MyCount(30 * 1000, 1000);

        mPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                /** 得到光标开始和结束位置 ,超过最大数后记录刪除 **/
                editStart = mPhone.getSelectionStart();
                editEnd = mPhone.getSelectionEnd();
                // If the text goes past 11 characters, the character just before the cursor is
                // removed; typing a 12th digit at the end deletes range 11 to 12, leaving 11. The
                // re-entrant call from setText then sees 11 characters and stops.
                if (temp.length() > charMaxNum) {
                    s.delete(editStart - 1, editEnd);
                    int tempSelection = editStart;
                    mPhone.setText(s);
                    mPhone.setSelection(tempSelection);
                }
            }
        });
    }

    @Event(R.id.tv_code)
    private void getCodeOnClick(View v) {
        // The number must be exactly 11 characters and pass StringUtil.isNumeric; ten digits, or
        // eleven characters containing a letter, are rejected.
        if (TextUtils.isEmpty(mPhone.getText().toString())
                || !(11 == mPhone.length() && StringUtil.isNumeric(mPhone.getText().toString()))) {
            Toast.makeText(this, "手机号码格式不正确", Toast.LENGTH_SHORT).show();
        } else {
            // The button is disabled and grayed before sending, so no second request can go out
            // until MyCount.onFinish re-enables it; the countdown runs whether or not the request
            // succeeds.
            mGetCode.setBackgroundResource(R.drawable.button_gray_code);
            mGetCode.setEnabled(false);
            mc.start();
            getVerificationCode(mPhone.getText().toString());
        }
    }

    private void getVerificationCode(String phone) {
        VerificationCodeWebManager vcManager = new VerificationCodeWebManager(this, UrlUtil.ROOT_URL);
        vcManager.setManagerListener(onCodeListenerad);
        // The flag "2" is sent unchanged as the "flag" form field.
        vcManager.startManager(buildHttpEntity(phone, "2"));
    }

    private AbstractWebLoadManager.OnWebLoadListener<ResultBean> onCodeListenerad = new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {

        @Override
        public void OnStart() {
            showDialog(ForgetPwdActivity.this);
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
        public void OnPaserComplete(ResultBean resultBean) {
            dismissLoaddialog();
            // Only failure codes produce a message; a success or a null result shows nothing
            // beyond the running countdown.
            if (resultBean != null && !"0".equals(resultBean.getCode())) {
                Toast.makeText(ForgetPwdActivity.this, resultBean.getMsg(),
                        Toast.LENGTH_SHORT).show();
            }
        }

    };

    /**
     * Inner class, so it can reach mGetCode; when it finishes it restores the button's text, its
     * green background and its enabled state.
     */
    class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            mGetCode.setText("获取验证码");
            mGetCode.setBackgroundResource(R.drawable.button_phtoe_green);
            mGetCode.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // The seconds shown use integer division; for example, 25400 ms left shows 25.
            mGetCode.setText("请等待(" + millisUntilFinished / 1000 + ")...");
        }
    }

    /**
     * Builds the form body from the flag and phone number, passes it through UrlUtil.dealParams
     * with the method name "account.verificationCode", and encodes it as UTF-8; on an encoding
     * exception the entity stays null.
     */
    private HttpEntity buildHttpEntity(String phone, String flag) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(ZBasicNameValuePair.createBasicNameValuePair("flag", flag));
        params.add(ZBasicNameValuePair.createBasicNameValuePair("phone", phone));
        HttpEntity entity = null;
        try {
            entity = new UrlEncodedFormEntity(UrlUtil.dealParams(params, "account.verificationCode", this), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        LogUtils.d("hxx", "验证码---" + params.toString());
        return entity;
    }

    @Event(R.id.btn_common)
    private void backOnClick(View v) {
        finish();
    }

    @Event(R.id.btn_next)
    private void nextOnClick(View v) {
        // Both fields must be filled in, but the code is not checked here; it is only passed on to
        // the next screen.
        if (TextUtils.isEmpty(mPhone.getText().toString())
                || TextUtils.isEmpty(mCode.getText().toString())) {
            Toast.makeText(this, "请输入手机号码/验证码", Toast.LENGTH_SHORT).show();
        } else {
            if (11 == mPhone.length()
                    && StringUtil.isNumeric(mPhone.getText().toString())) {
                // This screen is finished before the reset screen starts, so pressing back there
                // does not return here.
                finish();
                Intent resetpwdIntent = new Intent(ForgetPwdActivity.this, ResetPasswordActivity.class);
                resetpwdIntent.putExtra("security_code", mCode.getText().toString());
                resetpwdIntent.putExtra("loginname", mPhone.getText().toString());
                startActivity(resetpwdIntent);
            } else {
                Toast.makeText(this, "手机号码格式不正确", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
