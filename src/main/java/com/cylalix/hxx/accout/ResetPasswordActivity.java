/*
 * Lets a user set a new password, using the security code and login name passed in the starting
 * intent. Text watchers cap both password fields at 16 characters. resetPwdOnClick checks that the
 * two entries match and meet the length and character rules, then resetPwd posts them through
 * BindWebManager. The listener shows a loading dialog while the request runs. When a result is
 * parsed, it finishes the screen on code "0" and otherwise shows a message.
 */
package com.cylalix.hxx.accout;

import android.os.Build;
import android.os.Bundle;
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
import com.cylalix.hxx.accout.bean.AamUserBean;
import com.cylalix.hxx.accout.bean.AamUserBeanUtils;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.http.utils.UrlUtil;
import com.cylalix.hxx.http.utils.ZBasicNameValuePair;
import com.cylalix.hxx.more.manager.BindWebManager;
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

public class ResetPasswordActivity extends BaseActivity {
	@ViewInject(R.id.back_btn)
	private ImageButton mNews;
	@ViewInject(R.id.ibtn_search)
	private ImageButton mSearch;
	@ViewInject(R.id.btn_common)
	private ImageButton mBack;
	@ViewInject(R.id.tv_title_name)
	private TextView mTitle;

	@ViewInject(R.id.btn_next)
	private Button mResetPwd;
	@ViewInject(R.id.et_pwd)
	private EditText mPwd;
	@ViewInject(R.id.et_pwd1)
	private EditText mPwd1;

	private LoadingDialog dialog;

	private View navigation_view;
	private View status_view;
	/**
	 * temp1 and temp2 hold the latest text of mPwd and mPwd1 from onTextChanged; afterTextChanged
	 * reads them back to test the length.
	 */
	private CharSequence temp1; // 输入后的文本
	private CharSequence temp2; // 输入后的文本
	/**
	 * Selection positions captured in afterTextChanged, used to decide what to trim and where to
	 * put the cursor back.
	 */
	private int editStart1; // 光标开始位置
	private int editEnd1; // 光标结束位置
	private int editStart2; // 光标开始位置
	private int editEnd2; // 光标结束位置
	/**
	 * Both fields are capped at 16 characters, the same upper bound resetPwdOnClick checks again.
	 */
	private final int charMaxPwdNum = 16;
	private final int charMaxNum2 = 16;
	private String security_code = "";
	private String loginname = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_password);

		x.view().inject(this);
		init();

		// The code and login name come from the launching intent; they are read after init but
		// only used when the reset button is pressed.
		security_code = getIntent().getStringExtra("security_code");
		loginname = getIntent().getStringExtra("loginname");
	}

	private void init() {
		setTintResource(R.drawable.bg_top);
		if (Build.VERSION.SDK_INT >= 19) {
			navigation_view = (View) findViewById(R.id.navigation_view);
			status_view = (View) findViewById(R.id.status_view);
			int statusheight = getStatusHeight(this);
			int navigationheight = getNavigationHeight(this);
			status_view.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, statusheight));
			navigation_view.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, navigationheight));
		}

		mBack.setImageResource(R.drawable.ic_back);

		mSearch.setVisibility(View.INVISIBLE);
		mNews.setVisibility(View.INVISIBLE);
		mTitle.setText("忘记密码");

		mPwd.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp1 = s;
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				editStart1 = mPwd.getSelectionStart();
				editEnd1 = mPwd.getSelectionEnd();

				// When the text passes 16 characters, the character just before the cursor is
				// removed, the field is set to the trimmed text and the cursor is put back.
				if (temp1.length() > charMaxPwdNum) {
					s.delete(editStart1 - 1, editEnd1);
					int tempSelection = editStart1;
					mPwd.setText(s);
					mPwd.setSelection(tempSelection);

				}
			}
		});
		mPwd1.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp2 = s;
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				editStart2 = mPwd1.getSelectionStart();
				editEnd2 = mPwd1.getSelectionEnd();

				if (temp2.length() > charMaxNum2) {
					s.delete(editStart2 - 1, editEnd2);
					int tempSelection = editStart2;
					mPwd1.setText(s);
					mPwd1.setSelection(tempSelection);

				}
			}
		});
	}

	/**
	 * The request goes to UrlUtil.ROOT_URL with only the first password field, since
	 * resetPwdOnClick has already checked that both entries match.
	 */
	private void resetPwd() {
		BindWebManager appManager = new BindWebManager(getActivity(),
				UrlUtil.ROOT_URL);
		appManager.setManagerListener(onloginListenerad);
		appManager.startManager(buildHttpEntity(mPwd.getText().toString(),
				security_code, loginname));
	}
	/**
	 * Every path, including cancel and error, dismisses the loading dialog shown in OnStart.
	 */
	private AbstractWebLoadManager.OnWebLoadListener<ResultBean> onloginListenerad = new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {

		@Override
		public void OnStart() {
			showDialog(ResetPasswordActivity.this);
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
		public void OnPaserComplete(ResultBean t) {
			dismissLoaddialog();
			// Code "0" means success and closes the screen; code "9" shows the server's own
			// message; a null result or any other code shows a generic retry message.
			if (t != null && "0".equals(t.getCode())) {
				Toast.makeText(ResetPasswordActivity.this, "找回密码成功！",
						Toast.LENGTH_SHORT).show();
				ResetPasswordActivity.this.finish();
			} else if (t != null && "9".equals(t.getCode())) {
				Toast.makeText(ResetPasswordActivity.this, t.getMsg(),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(ResetPasswordActivity.this, "网络不佳，稍后重试",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	private HttpEntity buildHttpEntity(String password, String security_code,
			String loginname) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The session id is taken from the current user bean when a user is logged in (from the
		// login screen there is none), and account plus code identify the reset.
		AamUserBean aamUserBean = AamUserBeanUtils.getInstance().getAamUserBean();
		params.add(ZBasicNameValuePair.createBasicNameValuePair("sessionId",
				aamUserBean == null ? null : aamUserBean.getSessionId()));
		params.add(ZBasicNameValuePair
				.createBasicNameValuePair("password", password));
		params.add(ZBasicNameValuePair.createBasicNameValuePair("code",
				security_code));

		params.add(ZBasicNameValuePair.createBasicNameValuePair("account",
				loginname));

		// The raw parameters and the "account.forgot" method name are handed to
		// UrlUtil.dealParams, and the list it returns is what gets encoded.
		List<NameValuePair> newparams = UrlUtil.dealParams(params,
				"account.forgot", getActivity());
		HttpEntity entity = null;
		// UTF-8 is a charset every Java platform must support, so the catch is not expected to
		// run; if it did, the method would return null.
		try {
			entity = new UrlEncodedFormEntity(newparams, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		LogUtils.d("------忘记密码----", String.valueOf(loginname));
		return entity;
	}

	@Event(value = { R.id.btn_next })
	private void resetPwdOnClick(View v) {
		// Checks run in order: both fields filled, both entries equal, then the character rule and
		// the length. The first failure shows its toast and stops.
		if ((!TextUtils.isEmpty(mPwd.getText().toString()))
				&& (!TextUtils.isEmpty(mPwd1.getText().toString()))) {
			if (mPwd.getText().toString()
					.equals(mPwd1.getText().toString())) {
				// The length test accepts 6 to 16 characters: 5 characters fail length > 5 and 17
				// fail length < 17, while 6 and 16 both pass.
				if (StringUtil.isNoChinese(mPwd.getText().toString())
						&& mPwd.getText().toString().length() > 5
						&& mPwd.getText().toString().length() < 17) {
					resetPwd();
				} else {
					Toast.makeText(this, "密码必须由6-16位字母、数字组成",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
		}

	}

	@Event(value = { R.id.btn_common })
	private void backOnClick(View v) {
		finish();
	}
}
