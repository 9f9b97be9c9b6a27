/*
 * Account security screen for binding or changing the phone number, changing the password and
 * linking the education cloud account. Each onResume calls init, which rereads the user bean and
 * the stored aamAccount, so changes made on the screens it opens appear on return. Tapping the
 * cloud account text either opens BindingAccountActivity or, when an account is stored, asks for
 * confirmation in a CommonDialog. After confirmation it posts an account.unlink request through
 * BindWebManager, whose listener shows a loading dialog, clears aamAccount on code 0 and refreshes
 * the view.
 */
package com.cylalix.hxx.accout;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cylalix.hxx.BaseActivity;
import com.cylalix.hxx.R;
import com.cylalix.hxx.accout.bean.AamUserBean;
import com.cylalix.hxx.accout.bean.AamUserBeanUtils;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.http.utils.UrlUtil;
import com.cylalix.hxx.http.utils.ZBasicNameValuePair;
import com.cylalix.hxx.more.manager.BindWebManager;
import com.cylalix.hxx.utils.PreferenceUtils;
import com.cylalix.hxx.utils.StringUtil;
import com.cylalix.hxx.view.CommonDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 账号安全
 */
public class AccountSecurityActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.ibtn_search)
	private ImageButton mSearch;// 搜索
	@ViewInject(R.id.back_btn)
	private ImageButton mNews;// 新闻
	/**
	 * Bound to btn_common, the button backClick uses to close the screen; init gives it the back
	 * icon.
	 */
	@ViewInject(R.id.btn_common)
	private ImageButton mBack;
	@ViewInject(R.id.tv_title_name)
	private TextView mTitle;// 标题
	@ViewInject(R.id.rly_binding_phone)
	private RelativeLayout mBindingPhone;
	@ViewInject(R.id.rly_change_pwd)
	private RelativeLayout mChangePwd;
	@ViewInject(R.id.rly_change_phone)
	private RelativeLayout mChangePhone;
	@ViewInject(R.id.tv_binding_phone)
	private TextView mPhoneView;
	@ViewInject(R.id.rly_yun_binding)
	private RelativeLayout mYunBind;
	@ViewInject(R.id.tv_yun_binding)
	private TextView maamAccount;
	private CommonDialog mCustomMenu;
	/**
	 * An empty value means no cloud account is linked; yunBindOnClick uses it to choose between
	 * binding and unbinding.
	 */
	private String aamAccount = "";// 认证中心账号
	/**
	 * A null or empty number shows the bind-phone row; any other value shows the change-phone row.
	 */
	private String mobnum = "";
    private View navigation_view;

    private View status_view;
	Resources resource = null;
	ColorStateList csl = null;
	ColorStateList csl1 = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
        super.onCreate(savedInstanceState);
		this.setContentView(R.layout.account_security);
	 	x.view().inject(this);
		setTintResource(R.drawable.bg_top);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			navigation_view =  findViewById(R.id.navigation_view);
			status_view=  findViewById(R.id.status_view);
			int  statusheight =getStatusHeight(this);
			int navigationheight =getNavigationHeight(this);
			LinearLayout.LayoutParams l1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, statusheight);
			status_view.setLayoutParams(l1);

			LinearLayout.LayoutParams l2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, navigationheight);
			navigation_view.setLayoutParams(l2);
		}
		// Only these three rows go through onClick; the cloud text and the back button are wired
		// through the xUtils @Event annotations.
		mChangePwd.setOnClickListener(this);
		mChangePhone.setOnClickListener(this);
		mBindingPhone.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// init runs on every resume rather than only in onCreate, so a phone number or account
		// changed in a child screen is picked up on return.
		init();
	}

	private void init() {
		AamUserBean aamUserBean = AamUserBeanUtils.getInstance()
				.getAamUserBean();
		mobnum = aamUserBean.getMobnum();
		resource = getBaseContext().getResources();
		csl = resource.getColorStateList(R.color.color_d2d2d2);
		csl1 = resource.getColorStateList(R.color.black);
		mBack.setImageResource(R.drawable.ic_back);
		// INVISIBLE rather than GONE, so the two hidden buttons still keep their space in the
		// title bar.
		mSearch.setVisibility(View.INVISIBLE);
		mNews.setVisibility(View.INVISIBLE);
		mTitle.setText("账号安全");
		// 认证中心账号: 登录时存入，绑定、解绑后更新
		aamAccount = PreferenceUtils.getInstance().getSettingStr("aamAccount", "");
		// Shows the account name, or the bind prompt when nothing is stored.
		if (!TextUtils.isEmpty(aamAccount)) {
			maamAccount.setText(aamAccount);
		} else {
			maamAccount.setText("绑定");
		}
		// 没有绑定手机
		if (StringUtil.isNullOrEmpty(mobnum)) {
			// Exactly one of the two phone rows is visible at a time; mPhoneView is filled only
			// when a number exists.
			mBindingPhone.setVisibility(View.VISIBLE);
			mChangePhone.setVisibility(View.GONE);
		} else {
			mBindingPhone.setVisibility(View.GONE);
			mChangePhone.setVisibility(View.VISIBLE);
			mPhoneView.setText(mobnum);
		}
	}

	/**
	 * Callbacks for the unlink request; every end path closes the loading dialog that OnStart
	 * opened.
	 */
	private AbstractWebLoadManager.OnWebLoadListener<ResultBean> onbindListenerad = new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {

		@Override
		public void OnStart() {
			showDialog(AccountSecurityActivity.this);
		}

		@Override
		public void OnCancel() {
			dismissLoaddialog();
		}

		@Override
		public void OnError(String error) {
			// On an error the dialog is closed and no message is shown.
			dismissLoaddialog();
		}

		@Override
		public void OnPaserComplete(ResultBean t) {
			dismissLoaddialog();
			// A null result or an empty code counts as a network problem. Code 0 means the account
			// was unbound, code 9 shows the server's own message, and any other code shows a
			// generic failure.
			if (t != null && !TextUtils.isEmpty(t.getCode())) {
				if (t.getCode().equals("0")) {
					Toast.makeText(AccountSecurityActivity.this, "解绑成功",
							Toast.LENGTH_SHORT).show();
					// Clearing the stored account before init makes the text read the bind prompt
					// again and makes the next tap open the bind screen.
					PreferenceUtils.getInstance().SetSettingString("aamAccount", "");
					init();
				} else if ("9".equals(t.getCode())) {
					Toast.makeText(AccountSecurityActivity.this, t.getMsg(),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(AccountSecurityActivity.this, "解绑失败",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(AccountSecurityActivity.this, "网络不佳，请稍后重试",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	private void unbindAccount() {
		// Posts to UrlUtil.ROOT_URL; the request's method name travels in the params that
		// buildHttpEntity builds.
		BindWebManager appManager = new BindWebManager(
				getActivity(), UrlUtil.ROOT_URL);
		appManager.setManagerListener(onbindListenerad);
		appManager.startManager(buildHttpEntity());
	}

	private HttpEntity buildHttpEntity() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Only the session id is added here; dealParams receives the list together with the
		// account.unlink method name, and its returned list is what gets encoded.
		params.add(ZBasicNameValuePair.createBasicNameValuePair("sessionId",
				AamUserBeanUtils.getInstance().getAamUserBean().getSessionId()));
		List<NameValuePair> newparams = UrlUtil.dealParams(params,
				"account.unlink", this);
		HttpEntity entity = null;
		// UTF-8 is always available on Java, so the catch exists only for the checked exception;
		// if it were hit, a null entity would be returned to startManager.
		try {
			entity = new UrlEncodedFormEntity(newparams, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return entity;
	}

	/**
	 * Only opens the unbind dialog when an education cloud account is set; otherwise it opens the
	 * binding screen.
	 */
	@Event(value = { R.id.tv_yun_binding })
	private void yunBindOnClick(View v) {
		if (!TextUtils.isEmpty(aamAccount)) {
			unbindDialog("确认解除教育云账号绑定吗？");
		} else {
			Intent bindIntent = new Intent(AccountSecurityActivity.this,
					BindingAccountActivity.class);
			startActivity(bindIntent);
		}
	}

	@Event(value = { R.id.btn_common })
	private void backClick(View v) {
		finish();
	}

	/**
	 * Each row opens its own screen; when the user returns, onResume refreshes the phone rows.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rly_change_pwd:
				Intent forgetIntent = new Intent(AccountSecurityActivity.this,
						ChangePasswordActivity.class);
				startActivity(forgetIntent);
				break;
			case R.id.rly_change_phone:
				Intent modifyIntent = new Intent(AccountSecurityActivity.this,
						ModifyPhoneActivity.class);
				startActivity(modifyIntent);
				break;
			case R.id.rly_binding_phone:
				Intent bindingIntent = new Intent(AccountSecurityActivity.this,
						BindingPhoneActivity.class);
				startActivity(bindingIntent);
				break;
		}
	}

	/**
	 * Builds a new CommonDialog on every call. The confirm button closes it and then sends the
	 * unlink request; the cancel button only closes it.
	 */
	private void unbindDialog(String string) {
		mCustomMenu = null;
		if (mCustomMenu == null) {
			mCustomMenu = new CommonDialog(getActivity(),
					R.style.Loading, R.layout.tishi_dialog);
		}
		TextView tishi = (TextView) mCustomMenu.findViewById(R.id.tv_tishi);
		tishi.setText(string);
		TextView setok = (TextView) mCustomMenu.findViewById(R.id.tv_ok);
		TextView setcancel = (TextView) mCustomMenu
				.findViewById(R.id.tv_cancel);
		setok.setText("解除");
		setok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The confirm dialog is closed first; the request's own loading dialog then
				// appears through OnStart.
				dismissDialog();
				unbindAccount();
			}
		});
		setcancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissDialog();
			}
		});
		mCustomMenu.setparams();
		mCustomMenu.show();
	}

	/**
	 * Does nothing when no dialog was built or it is already hidden.
	 */
	protected void dismissDialog() {
		if (mCustomMenu != null && mCustomMenu.isShowing()) {
			mCustomMenu.dismiss();
		}
	}

}
