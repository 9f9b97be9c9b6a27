/*
 * Lets a signed-in user replace the account's phone number in two server steps: request a
 * verification code for the new number, then submit the old number, new number and code together.
 * onCreate binds views, sizes the bar spacers, reads the cached user bean and builds a 30-second
 * countdown; both click handlers first check the typed numbers against that bean. Each request
 * builds a form entity, attaches a listener that shows and dismisses the loading dialog, and
 * starts a manager. After a successful change, the new number is written back to the shared user
 * cache.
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
import com.cylalix.hxx.accout.bean.AamUserBean;
import com.cylalix.hxx.accout.bean.AamUserBeanUtils;
import com.cylalix.hxx.accout.manager.ReaultManager;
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
import org.apache.http.protocol.HTTP;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ModifyPhoneActivity extends BaseActivity{
	//原手机号
	@ViewInject(R.id.et_old_phone)
	private EditText mOldAccount;
	//新手机号
	@ViewInject(R.id.et_new_account)
	private EditText mNewAccount;
	//验证码
	@ViewInject(R.id.et_code)
	private EditText mCodeEt;
	//获取验证码
	@ViewInject(R.id.tv_get_code)
	private Button mGetCode;
	//修改
	@ViewInject(R.id.btn_login)
	private Button mModify;


	/*****布局的header*****/
	@ViewInject(R.id.btn_common)
	private ImageButton mBack;
	@ViewInject(R.id.back_btn)
	private ImageButton mNews;
	@ViewInject(R.id.ibtn_search)
	private ImageButton mSearch;
	@ViewInject(R.id.tv_title_name)
	private TextView mTitle;

	private LoadingDialog dialog;
	private View navigation_view, status_view;
	private String oldPhone = "";

	/**
	 * Created once in onCreate and reused on every successful code request.
	 */
	private MyCount mc;

	/** 个人信息bean */
	private AamUserBean aamUserBean;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before any content is set, so this
		// stays ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_phone);
		// Fills the @ViewInject fields from the layout just set; every use of those fields below
		// depends on this running after setContentView.
		x.view().inject(this);
		setTintResource(R.drawable.bg_top);

		//状态栏、虚拟按键
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			// Sets the two spacer views to the heights returned by getStatusHeight and
			// getNavigationHeight, so content sits between the system bars.
			navigation_view = findViewById(R.id.navigation_view);
			status_view = findViewById(R.id.status_view);
			int statusheight = getStatusHeight(this);
			int navigationheight = getNavigationHeight(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,statusheight);
			status_view.setLayoutParams(params);
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,navigationheight);
			navigation_view.setLayoutParams(params1);

		}
		//获取个人信息
		aamUserBean = AamUserBeanUtils.getInstance().getAamUserBean();
		// The number typed as the original one must equal this cached value exactly, with no
		// trimming or formatting.
		oldPhone = aamUserBean.getMobnum();

		mBack.setImageResource(R.drawable.ic_back);
		// The search and second header buttons are hidden, leaving only the back button and the
		// title.
		mSearch.setVisibility(View.INVISIBLE);
		mNews.setVisibility(View.INVISIBLE);
		mTitle.setText("修改手机号");

		// Runs for 30000 ms and ticks every 1000 ms; onTick shows whole seconds left, so 29500 ms
		// shows 29 through integer division.
		mc = new MyCount(30*1000,1000);

	}

	/**
	 * 获取验证码按钮点击事件
	 * @param view
	 */
	@Event(R.id.tv_get_code)
	private void getCodeOnClick(View view) {
		// Checks stop at the first failure. The new number must be exactly 11 characters and pass
		// StringUtil.isNumeric, so a 10-character entry is rejected before any request.
		if(TextUtils.isEmpty(mOldAccount.getText().toString())){
			Toast.makeText(this, "请输入原手机号", Toast.LENGTH_SHORT).show();
		}else if(!oldPhone.equals(mOldAccount.getText().toString())){
			Toast.makeText(this, "原手机号输入错误", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(mNewAccount.getText().toString())){
			Toast.makeText(this, "请输入新手机号", Toast.LENGTH_SHORT).show();
		}else if(11 != mNewAccount.getText().toString().length() || !StringUtil.isNumeric(mNewAccount.getText().toString())){
			Toast.makeText(this, "新手机号输入错误", Toast.LENGTH_SHORT).show();
		}else{
			// The button is disabled until the countdown finishes, so it cannot restart the
			// countdown or send another code request meanwhile.
			mGetCode.setEnabled(false);
			mGetCode.setBackgroundResource(R.drawable.button_gray_code);
			// The countdown starts before the request and does not depend on its outcome, so a
			// failed request still locks the button for the full 30 seconds.
			mc.start();//开始计时
			getVerificationCode(mNewAccount.getText().toString());
		}
	}

	/**
	 * 修改点击事件
	 * @param view
	 */
	@Event(R.id.btn_login)
	private void modifyOnClick(View view) {
		// Repeats the checks in getCodeOnClick and adds one for a non-empty code. The code's
		// content is left for the server to judge.
		if(TextUtils.isEmpty(mOldAccount.getText().toString())){
			Toast.makeText(this, "请输入原手机号", Toast.LENGTH_SHORT).show();
		}else if(!oldPhone.equals(mOldAccount.getText().toString())){
			Toast.makeText(this, "原手机号输入错误", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(mNewAccount.getText().toString())){
			Toast.makeText(this, "请输入新手机号", Toast.LENGTH_SHORT).show();
		}else if(11 != mNewAccount.getText().toString().length() || !StringUtil.isNumeric(mNewAccount.getText().toString())){
			Toast.makeText(this, "新手机号输入错误", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(mCodeEt.getText().toString())){
			Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
		}else{
			modify(mOldAccount.getText().toString(),mNewAccount.getText().toString(),mCodeEt.getText().toString());
		}
	}

	/**
	 * 返回
	 * @param view
	 */
	@Event(R.id.btn_common)
	private void backClick(View view) {
       this.finish();
	}


	/**
	 * The oldPhone parameter hides the field of the same name; here it is the value the user
	 * typed, already checked equal to the field.
	 */
	private void modify(final String oldPhone, final String newPhone, String code) {
		String sessionId = aamUserBean.getSessionId();
		ReaultManager mManager = new ReaultManager(this, UrlUtil.ROOT_URL);
		mManager.setManagerListener(new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {

			@Override
			public void OnStart() {
				showDialog(ModifyPhoneActivity.this);
			}

			@Override
			public void OnCancel() {
				dismissLoaddialog();
			}

			@Override
			public void OnError(String error) {
				dismissLoaddialog();
				if (!StringUtil.isNullOrEmpty(error)) {
					Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT)
							.show();
				}

			}

			@Override
			public void OnPaserComplete(ResultBean t) {
				dismissLoaddialog();
				// Only a result code of "0" counts as success: it updates the cached phone and
				// closes the screen. Any other non-null result shows the server's message, and a
				// null result shows a generic failure text.
				if (t != null && "0".equals(t.getCode())) {
					Toast.makeText(ModifyPhoneActivity.this,"修改成功!",Toast.LENGTH_SHORT).show();
					AamUserBeanUtils.getInstance().setPhone(newPhone);
					ModifyPhoneActivity.this.finish();
				} else if(t != null){
					Toast.makeText(getActivity(),t.getMsg(), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getActivity(), "手机号修改失败，请稍后重试", Toast.LENGTH_SHORT).show();
				}

			}

		});

		mManager.startManager(createEntity(sessionId, oldPhone, newPhone, code));
	}

	private HttpEntity createEntity(String sessionId,
									String originPhone, String newPhone, String code) {
		// sessionId must stay at index 0, because the log line below skips the first entry with
		// subList(1, size).
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(ZBasicNameValuePair.createBasicNameValuePair("sessionId",
				sessionId));
		params.add(ZBasicNameValuePair.createBasicNameValuePair("originPhone",
				originPhone));
		params.add(ZBasicNameValuePair.createBasicNameValuePair("newPhone",
				newPhone));
		params.add(ZBasicNameValuePair.createBasicNameValuePair("validNum",
				code));

		HttpEntity entity = null;
		try {
			// UrlUtil.dealParams receives the method name "t.account.updatePhone" with the params.
			// If the encoding is rejected, the exception is printed and null is returned to
			// startManager.
			entity = new UrlEncodedFormEntity(UrlUtil.dealParams(params,
					"t.account.updatePhone",this), HTTP.UTF_8);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// sessionId is left out of the log
		LogUtils.d("hxx", "修改手机号---" + params.subList(1, params.size()).toString());
		return entity;
	}
	/**
	 * 获取验证码 *
	 */
	private void getVerificationCode(String phone) {
		VerificationCodeWebManager vcManager = new VerificationCodeWebManager(this, UrlUtil.ROOT_URL);
		vcManager.setManagerListener(new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {

			@Override
			public void OnStart() {
				showDialog(ModifyPhoneActivity.this);
			}

			@Override
			public void OnCancel() {
				dismissLoaddialog();
			}

			// Errors only dismiss the dialog here, so a failed code request shows no message while
			// the countdown keeps running.
			@Override
			public void OnError(String error) {
				dismissLoaddialog();
			}

			@Override
			public void OnPaserComplete(ResultBean t) {
				dismissLoaddialog();
				// Success (code "0") is silent. Only a non-null, non-"0" result shows the server's
				// message.
				if (t != null && !"0".equals(t.getCode())) {
					Toast.makeText(ModifyPhoneActivity.this, t.getMsg(), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		vcManager.startManager(createVCEntity(phone));
	}

	private HttpEntity createVCEntity(String phone) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		// Reads the session id from the shared cache at call time instead of from the aamUserBean
		// field. As in createEntity, it must stay first for the log subList below.
		params.add(ZBasicNameValuePair.createBasicNameValuePair("sessionId",
				AamUserBeanUtils.getInstance().
						getAamUserBean().getSessionId()));
		params.add(ZBasicNameValuePair.createBasicNameValuePair("phone",
				phone));

		HttpEntity entity = null;
		try {
			// Same encoding path as createEntity, but with the method name
			// "t.account.queryPhoneActCode".
			entity = new UrlEncodedFormEntity(UrlUtil.dealParams(params,
					"t.account.queryPhoneActCode",this), HTTP.UTF_8);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// sessionId is left out of the log
		LogUtils.d("hxx", "验证码---" + params.subList(1, params.size()).toString());
		return entity;
	}
	/**
	 * Inner class, so its callbacks can change mGetCode directly. It drives the lockout that
	 * getCodeOnClick starts.
	 */
	class MyCount extends CountDownTimer {

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		/*
		 * 计时过程
		 */
		@Override
		public void onTick(long millisUntilFinished) {
			// Shows the remaining seconds on the disabled button in place of the original label.
			mGetCode.setText("请等待(" + (millisUntilFinished / 1000) + ")...");
		}

		/*
		 * 计时完成
		 */
		@Override
		public void onFinish() {
			// Restores the label, the green background and the enabled state, reversing the
			// changes made in getCodeOnClick before mc.start().
			mGetCode.setText("获取验证码");
			mGetCode.setBackgroundResource(R.drawable.button_phtoe_green);
			mGetCode.setEnabled(true);
		}

	}
}
