/*
 * Lets a signed-in user bind an academic account by entering its account name and password and
 * sending them to the server. Tapping the login button checks that both fields are non-empty, then
 * bindAccount builds a UTF-8 form body through buildHttpEntity and hands it to a fresh
 * BindWebManager. The manager reports back through onbindListenerad, which shows or hides the
 * loading dialog and turns the response code into a toast. On success, the account text is saved
 * in preferences.
 */
package com.cylalix.hxx.accout;

import android.os.Build;
import android.os.Bundle;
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
import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.http.utils.UrlUtil;
import com.cylalix.hxx.http.utils.ZBasicNameValuePair;
import com.cylalix.hxx.more.manager.BindWebManager;
import com.cylalix.hxx.utils.PreferenceUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.protocol.HTTP;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 绑定教务账号
 */
public class BindingAccountActivity extends BaseActivity {
    private View navigation_view, status_view;
    @ViewInject(R.id.btn_common)
    private ImageButton mBack;//返回按钮
    @ViewInject(R.id.ibtn_search)
    private ImageButton mSearch;
    @ViewInject(R.id.back_btn)
    private ImageButton mNews;
    @ViewInject(R.id.tv_title_name)
    private TextView mTitle;//标题
    @ViewInject(R.id.et_account)
    private EditText mAccount;//教务账号
    @ViewInject(R.id.et_pwd)
    private EditText mPwd;//教务密码
    @ViewInject(R.id.btn_login)
    private Button mBindAccount;//绑定教务账号按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires the no-title feature to be requested before setContentView, so this
        // call must stay ahead of the layout being set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.binding_account);
        // xUtils fills every @ViewInject field and wires the @Event methods here, so any use of
        // those fields before this line would see null.
        x.view().inject(this);
        setTintResource(R.drawable.bg_top);
        // On API 19 and above, the placeholder views are sized to the heights from getStatusHeight
        // and getNavigationHeight. Below 19, both fields stay null and the views keep their layout
        // sizes.
        if (Build.VERSION.SDK_INT >= 19) {
            navigation_view=findViewById(R.id.navigation_view);
            status_view=findViewById(R.id.status_view);
            int statusheight = getStatusHeight(this);
            int navigationheight = getNavigationHeight(this);
            status_view.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, statusheight));
            navigation_view.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, navigationheight));
        }
        mBack.setImageResource(R.drawable.ic_back);
        // INVISIBLE rather than GONE keeps the space of the unused header buttons, so the title
        // stays where the shared header layout puts it.
        mSearch.setVisibility(View.INVISIBLE);
        mNews.setVisibility(View.INVISIBLE);
        mTitle.setText("绑定账号");

    }

    /**
     * 绑定教务账号
     */
    private void bindAccount(String aamAccount, String aamPassword) {
        // A new manager is built for each bind. The listener is set before startManager so that
        // the OnStart callback already reaches this activity.
        BindWebManager appManager = new BindWebManager(getActivity(), UrlUtil.ROOT_URL);
        appManager.setManagerListener(onbindListenerad);
        appManager.startManager(buildHttpEntity(aamAccount, aamPassword));
    }

    /**
     * 构建参数
     */
    private HttpEntity buildHttpEntity(String aamAccount, String aamPassword) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The session id comes from the AamUserBean singleton, and the bean is dereferenced
        // directly, so a user bean must already be loaded.
        params.add(ZBasicNameValuePair.createBasicNameValuePair("sessionId", AamUserBeanUtils.getInstance().getAamUserBean().getSessionId()));
        params.add(ZBasicNameValuePair.createBasicNameValuePair("aamAccount", aamAccount));
        params.add(ZBasicNameValuePair.createBasicNameValuePair("aamPassword", aamPassword));
        // dealParams receives the method name "account.binding" along with the three fields, and
        // its result is the list that is actually encoded.
        List<NameValuePair> newparams = UrlUtil.dealParams(params, "account.binding", this);
        HttpEntity entity = null;
        // If UTF-8 encoding throws, entity stays null, and null is what bindAccount passes to
        // startManager.
        try {
            entity = new UrlEncodedFormEntity(newparams, HTTP.UTF_8);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return entity;
    }


    //绑定教务账号网络回调监听
    private AbstractWebLoadManager.OnWebLoadListener<ResultBean> onbindListenerad = new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {

        @Override
        public void OnStart() {
            showDialog(BindingAccountActivity.this);
        }

        public void OnCancel() {
            dismissLoaddialog();
        }

        public void OnError(String error) {
            dismissLoaddialog();
            Toast.makeText(BindingAccountActivity.this, error, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void OnPaserComplete(ResultBean resultBean) {
            dismissLoaddialog();
            // A null result or an empty code is treated as a network problem rather than a bind
            // failure.
            if (resultBean != null && !TextUtils.isEmpty(resultBean.getCode())) {
                if (resultBean.getCode().equals("0")) {
                    Toast.makeText(BindingAccountActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
                    // The account is read from the input field when the response arrives, not
                    // taken from the value that was sent.
                    PreferenceUtils.getInstance().SetSettingString("aamAccount", mAccount.getText().toString());
                } else if ("9".equals(resultBean.getCode())) {
                    Toast.makeText(BindingAccountActivity.this, resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(BindingAccountActivity.this, "绑定失败", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(BindingAccountActivity.this, "网络不佳，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        }

    };

    /**
     * Bound to the back button by the x.view().inject call in onCreate.
     */
    @Event(R.id.btn_common)
    private void backClick(View view) {
       finish();
    }



    @Event(R.id.btn_login)
    private void onBindAccountClick(View v) {
        // Only emptiness is checked, without trimming, so an account of just spaces passes and
        // goes to the server.
        if (!TextUtils.isEmpty(mAccount.getText().toString()) && !TextUtils.isEmpty(mPwd.getText().toString())) {
            //绑定到教务账号
            bindAccount(mAccount.getText().toString(), mPwd.getText().toString());
        } else {
            Toast.makeText(BindingAccountActivity.this, "请填写正确的账号密码！", Toast.LENGTH_SHORT).show();
        }
    }
}
