/*
 * Binds a phone number to the signed-in user in two steps: requesting an SMS code, then submitting
 * the phone and code. A code request first checks that the number is 11 numeric characters,
 * disables the code button, starts a 30-second MyCount countdown and sends the request. The bind
 * request builds its body the same way, from the session id plus fields passed through
 * UrlUtil.dealParams with a method name and UTF-8 form encoding. A "0" reply updates the phone on
 * AamUserBeanUtils and closes the screen. Clicks arrive through the onClick switch.
 */
package com.cylalix.hxx.accout;

import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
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
import com.cylalix.hxx.accout.bean.AamUserBeanUtils;
import com.cylalix.hxx.accout.manager.ReaultManager;
import com.cylalix.hxx.accout.manager.VerificationCodeWebManager;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.http.utils.UrlUtil;
import com.cylalix.hxx.http.utils.ZBasicNameValuePair;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.protocol.HTTP;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 绑定手机号界面
 */
public class BindingPhoneActivity extends BaseActivity implements View.OnClickListener {

    private View navigation_view, status_view;
    @ViewInject(R.id.btn_common)
    private ImageButton mBack;//返回按钮
    @ViewInject(R.id.ibtn_search)
    private ImageButton mSearch;
    @ViewInject(R.id.back_btn)
    private ImageButton mNews;
    @ViewInject(R.id.tv_title_name)
    private TextView mTitle;//标题
    @ViewInject(R.id.et_phonenumber)
    private EditText mPhoneNumber;//手机号
    @ViewInject(R.id.et_code)
    private EditText mEt_code;//验证码输入框
    @ViewInject(R.id.btn_getcode)
    private Button mCode;//获取验证码
    /**
     * Created once in init and reused for every code request. The button stays disabled while it
     * runs, so start is not called again until onFinish re-enables it.
     */
    private MyCount mc;
    @ViewInject(R.id.btn_ok)
    private Button mOk;//确定

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hxx_login_addinfo);
        x.view().inject(this);
        // init relies on the injected views, so it must run after x.view().inject.
        init();
    }

    private void init() {
        setTintResource(R.drawable.bg_top);
        if (Build.VERSION.SDK_INT >= 19) {
            navigation_view = findViewById(R.id.navigation_view);
            status_view = findViewById(R.id.status_view);
            int statusheight = getStatusHeight(this);
            int navigationheight = getNavigationHeight(this);
            status_view.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, statusheight));
            navigation_view.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, navigationheight));
        }
        //设置顶部页面标题栏样式
        mBack.setImageResource(R.drawable.ic_back);
        mSearch.setVisibility(View.INVISIBLE);
        mNews.setVisibility(View.INVISIBLE);
        mTitle.setText("绑定手机号");
        // 30 * 1000 = 30000 ms in total with 1000 ms ticks, so the button label counts down
        // roughly once per second for 30 seconds.
        mc = new MyCount(30 * 1000, 1000);
        //添加点击监听
        mBack.setOnClickListener(this);
        mCode.setOnClickListener(this);
        mOk.setOnClickListener(this);
    }


    /**
     * 绑定手机号
     */
    private void bindphone() {
        ReaultManager bindManager = new ReaultManager(getActivity(), UrlUtil.ROOT_URL);
        bindManager.setManagerListener(onListenerad);
        // The fields are read at call time. onClick has only checked that both are non-empty.
        bindManager.startManager(createBindPhoneEntity(mPhoneNumber.getText().toString(), mEt_code.getText().toString()));
    }


    /**
     * 绑定手机号参数
     */
    private HttpEntity createBindPhoneEntity(String phone, String validNum) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(ZBasicNameValuePair.createBasicNameValuePair("sessionId",
                AamUserBeanUtils.getInstance().getAamUserBean().getSessionId()));
        params.add(ZBasicNameValuePair.createBasicNameValuePair("phone",phone));
        params.add(ZBasicNameValuePair.createBasicNameValuePair("validNum",validNum));
        HttpEntity entity = null;
        try {
            // The bind request uses the method name "t.account.bindphone". If encoding throws, a
            // null entity is returned.
            entity = new UrlEncodedFormEntity(UrlUtil.dealParams(params, "t.account.bindphone", this), HTTP.UTF_8);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        LogUtils.d("hxx", "绑定手机号---" + phone);
        return entity;
    }

    /**
     * 获取验证码
     */
    private void getVerificationCode(String phoneNum) {
        VerificationCodeWebManager vcManager = new VerificationCodeWebManager(BindingPhoneActivity.this, UrlUtil.ROOT_URL);
        // Errors only dismiss the dialog, with no toast. A completed request shows the server
        // message only when the code is not "0", so a successful send stays silent apart from the
        // running countdown.
        vcManager.setManagerListener(new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {
            @Override
            public void OnStart() {
                showDialog(BindingPhoneActivity.this);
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
                // A null result is ignored quietly, and the countdown keeps running.
                if (resultBean != null) {
                    if (!"0".equals(resultBean.getCode())) {
                        Toast.makeText(BindingPhoneActivity.this, resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        vcManager.startManager(createVCEntity(phoneNum));
    }

    /**
     * 获取验证码参数
     */
    private HttpEntity createVCEntity(String phone) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(ZBasicNameValuePair.createBasicNameValuePair("sessionId",
                AamUserBeanUtils.getInstance().getAamUserBean().getSessionId()));
        params.add(ZBasicNameValuePair.createBasicNameValuePair("phone", phone));
        HttpEntity entity = null;
        try {
            // The code request uses the method name "t.account.queryPhoneActCode" and carries only
            // the session id and phone.
            entity = new UrlEncodedFormEntity(UrlUtil.dealParams(params, "t.account.queryPhoneActCode", this), HTTP.UTF_8);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        LogUtils.d("hxx", "验证码---" + phone);
        return entity;

    }


    //绑定手机号网络回调监听
    private AbstractWebLoadManager.OnWebLoadListener onListenerad = new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {

        @Override
        public void OnStart() {
            showDialog(getActivity());
        }

        public void OnCancel() {
            dismissLoaddialog();
        }

        public void OnError(String error) {
            dismissLoaddialog();
            Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void OnPaserComplete(ResultBean resultBean) {
            dismissLoaddialog();
            if (resultBean != null) {
                // The server message is shown for every non-null result, whether the bind
                // succeeded or not.
                Toast.makeText(getActivity(), resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                // Only code "0" updates the locally held phone, taken from the field at response
                // time, and closes the screen. Any other code leaves the form open so the user can
                // retry.
                if("0".equals(resultBean.getCode())){
                    //修改本地手机号
                    AamUserBeanUtils.getInstance().setPhone(mPhoneNumber.getText().toString());
                    finish();
                }
            }
        }
    };

    /**
     * 验证码倒计时
     */
    class MyCount extends CountDownTimer {

        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            mCode.setText("获取验证码");
            mCode.setBackgroundResource(R.drawable.button_phtoe_green);
            mCode.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the remainder. For example, 29400 ms left gives 29400 / 1000
            // = 29, shown as "请等待(29)...".
            mCode.setText("请等待(" + millisUntilFinished / 1000 + ")...");
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_getcode:
                String phone = mPhoneNumber.getText().toString();
                // The number must be non-empty, exactly 11 characters long and accepted by
                // StringUtil.isNumeric. For example, "1234567890" has 10 characters and is
                // rejected.
                if (!TextUtils.isEmpty(phone) && 11 == phone.length() && StringUtil.isNumeric(phone)) {
                    // The button is disabled and the countdown started before the request is sent.
                    // So even if the request fails, the button only comes back after the 30
                    // seconds run out.
                    mCode.setBackgroundResource(R.drawable.button_gray_code);
                    mCode.setEnabled(false);
                    mc.start();
                    getVerificationCode(phone);
                } else {
                    Toast.makeText(getActivity(), "手机号码格式不正确", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.btn_common:
                finish();
                break;
            case R.id.btn_ok:
                String phone1 = mPhoneNumber.getText().toString();
                String code = mEt_code.getText().toString();
                // Binding checks only that the phone and code are non-empty. The 11-digit format
                // check is applied only when a code is requested.
                if (TextUtils.isEmpty(phone1)) {
                    Toast.makeText(getActivity(), "请输入手机号",
                            Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(code)) {
                    Toast.makeText(getActivity(), "请输入验证码",
                            Toast.LENGTH_SHORT).show();
                } else {
                    bindphone();
                }

                break;
        }

    }


}
