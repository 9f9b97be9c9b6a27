/*
 * Collects a phone number and an SMS verification code to finish a first login for an account
 * passed in by the previous screen, then stores the returned user details. The session id, person
 * id, account and password arrive as Intent extras in onCreate and are later sent with the form or
 * saved to preferences. Pressing the get-code button checks the number, starts a 30-second
 * countdown that locks the button, and posts a code request. Pressing OK posts the number, code
 * and account ids; on success the listener saves the user to preferences, may save subjects on a
 * worker thread, returns the UserInfo as the result and closes.
 */
package com.cylalix.hxx.accout;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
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
import com.cylalix.hxx.accout.bean.UserInfo;
import com.cylalix.hxx.accout.manager.LoginWebManagerNew;
import com.cylalix.hxx.accout.manager.VerificationCodeWebManager;
import com.cylalix.hxx.bean.InitClassBean;
import com.cylalix.hxx.bean.InitSchoolBean;
import com.cylalix.hxx.db.HxxLocalDatabase;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.http.utils.UrlUtil;
import com.cylalix.hxx.http.utils.ZBasicNameValuePair;
import com.cylalix.hxx.more.bean.AccountInformationBean;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.PreferenceUtils;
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

public class LoginAddInfoActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.tv_title_name)
	private TextView   mTitle;
	@ViewInject(R.id.btn_common)
	private ImageButton mBack;// 返回键
	@ViewInject(R.id.ibtn_search)
	private ImageButton mSearch;// 搜索
	@ViewInject(R.id.back_btn)
	private ImageButton mNews;// 消息
	@ViewInject(R.id.et_phonenumber)
	private EditText    mPhoneNumber;
	@ViewInject(R.id.et_code)
	private EditText    mEt_code;
	@ViewInject(R.id.btn_getcode)
	private Button      mCode;
	@ViewInject(R.id.btn_ok)
	private Button      mOk;
	/**
	 * Countdown that keeps the get-code button disabled; built once in init and restarted on each
	 * valid request.
	 */
	private MyCount mc;
	private String usessionId;
	private String persionId;
	private String aamAccount;
	private String aamPassword;
	/**
	 * From the ISCHECK extra, false when absent; on success it decides whether the login name and
	 * aamPassword are kept for remember and auto login.
	 */
	private boolean isCheck;
	List<InitClassBean>   mgradeList  = new ArrayList<InitClassBean>();	//	年级List
	List<InitSchoolBean>  mschoolList   = new ArrayList<InitSchoolBean>();				// 所有学校
	List<AccountInformationBean> subjectList = new ArrayList<AccountInformationBean>();	// 科目及教材列表
	/**
	 * Stays null until the first successful reply starts it, so subjects are written at most once
	 * per activity instance.
	 */
	private Thread saveSubjectThread;											// 保存科目线程

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this comes before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hxx_login_addinfo);
		// Fills the @ViewInject fields from the layout just set; init() uses them, so it must run
		// after setContentView and before init().
		x.view().inject(this);
		usessionId = this.getIntent().getStringExtra("USESSIONID");
		persionId = this.getIntent().getStringExtra("PERSIONID");
		aamAccount = this.getIntent().getStringExtra("AAMACCOUNT");
		aamPassword = this.getIntent().getStringExtra("AAMPASSWORD");
		isCheck = this.getIntent().getBooleanExtra("ISCHECK",false);
		init();
	}
	private View status_view;
	private View navigation_view;
	private void init() {
		setTintResource(R.drawable.bg_top);
		// On KitKat and later the status and navigation spacer views are sized to the bar heights;
		// below it they keep their layout sizes.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			navigation_view = findViewById(R.id.navigation_view);
			status_view = findViewById(R.id.status_view);
			int statusheight = getStatusHeight(this);
			int navigationheight = getNavigationHeight(this);
			status_view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusheight));
			navigation_view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, navigationheight));
		}
		mBack.setImageResource(R.drawable.ic_back);
		mSearch.setVisibility(View.INVISIBLE);
		mNews.setVisibility(View.INVISIBLE);
		mTitle.setText("补充信息");
		mgradeList = HxxLocalDatabase.getInstence(this).getClassBean();
		// 所有学校
		mschoolList = HxxLocalDatabase.getInstence(this).getSchoolBean();
		// 30,000 ms total with a tick each 1,000 ms, which is the wait shown on the button.
		mc = new MyCount(30 * 1000, 1000);
		mBack.setOnClickListener(this);
		mCode.setOnClickListener(this);
		mOk.setOnClickListener(this);
	}
	
	/**
	 * 教育云首次登录账号完善信息
	 */
	private void addInfo() {
		LoginWebManagerNew appManager = new LoginWebManagerNew(getActivity(),
				UrlUtil.ROOT_URL);
		appManager.setManagerListener(onListenerad);
		String phonenumber = mPhoneNumber.getText().toString();
		String edcode = mEt_code.getText().toString();
		// The entity carries the session id, phone, code, account and person id, with the reply
		// handled by onListenerad.
		HttpEntity httpEntity = buildHttpEntity(phonenumber, edcode);
		appManager.startManager(httpEntity);
	}
	/**
	 * 帐号的参数
	 */
	private HttpEntity buildHttpEntity(String msg1,String msg2) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(ZBasicNameValuePair.createBasicNameValuePair("usessionId",
				usessionId));
		params.add(ZBasicNameValuePair.createBasicNameValuePair("phone",
				msg1));
		params.add(ZBasicNameValuePair.createBasicNameValuePair("code",
				msg2));
		params.add(ZBasicNameValuePair.createBasicNameValuePair("aamAccount",
				aamAccount));
		params.add(ZBasicNameValuePair.createBasicNameValuePair("persionId",
				persionId));
		List<NameValuePair> newparams = UrlUtil.dealParams(params,
				"account.aam", getActivity());
		HttpEntity entity = null;
		LogUtils.d("HXX", "---教育云账号首次登录完善信息--- ");
		try {
			// UTF-8 is always supported by Java, so the catch should not run; if it did, null
			// would be returned and passed to startManager.
			entity = new UrlEncodedFormEntity(newparams, HTTP.UTF_8);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return entity;
	}
	/**
	 * 请求验证码接口
	 * @param phone
	 */
	private void getVerificationCode(String phone){
		VerificationCodeWebManager vcManager = new VerificationCodeWebManager(this,UrlUtil.ROOT_URL);
		vcManager.setManagerListener(onCodeListenerad);
		// Always sends flag "1" with the phone; the reply goes to onCodeListenerad.
		HttpEntity httpEntity = buildCodeHttpEntity(phone,"1");
		vcManager.startManager(httpEntity );
		
	}
	
	/**
	 * 生成与验证码相关的参数
	 */
	private HttpEntity buildCodeHttpEntity(String phone,String flag){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(ZBasicNameValuePair.createBasicNameValuePair("flag",flag));
		params.add(ZBasicNameValuePair.createBasicNameValuePair("phone",phone));
		HttpEntity entity  = null;
		try {
			entity = new UrlEncodedFormEntity(UrlUtil.dealParams(params, "account.verificationCode", this), HTTP.UTF_8);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		LogUtils.d("hxx", "验证码---"+params.toString());
		return entity;
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only emptiness is checked here; the phone format is checked only when a code is
		// requested.
		case R.id.btn_ok:
			String phone1 = mPhoneNumber.getText().toString();
			String code = mEt_code.getText().toString();
			if (TextUtils.isEmpty(phone1)) {
				Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(code)) {
				Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
				return;
			}
			// 请求接口带参数 手机号 验证码
			addInfo();
			break;
		case R.id.btn_getcode:
			String phone = mPhoneNumber.getText().toString();
			// Needs exactly 11 characters that StringUtil.isNumeric accepts; for example a
			// 10-character input is rejected before any request or countdown starts.
			if (TextUtils.isEmpty(phone)
					|| !(11 == phone.length() && StringUtil
							.isNumeric(phone))) {
				Toast.makeText(this, "手机号码格式不正确",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// The button is locked and the timer started before the request is sent, so it stays
			// locked for the full 30 seconds even if the request fails; only onFinish unlocks it.
			mCode.setBackgroundResource(R.drawable.button_gray_code); 
			mCode.setEnabled(false);
			mc.start();
			// 请求接口带参数 手机号拿验证码
			getVerificationCode(phone);
			break;
		case R.id.btn_common:
			finish();
			break;
		}
	}
	/**
	 * 自定义定时类
	 */
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			mCode.setText("获取验证码");
			mCode.setBackgroundResource(R.drawable.button_phtoe_green);
			mCode.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Integer division drops the fraction, so 29,400 ms left shows as 29.
			mCode.setText("请等待(" + millisUntilFinished / 1000 + ")...");
		}
	}
	// 补充信息接口
	private AbstractWebLoadManager.OnWebLoadListener<ResultBean> onListenerad = new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {

		@Override
		public void OnStart() {
			showDialog(LoginAddInfoActivity.this);
		}

		@Override
		public void OnCancel() {
			dismissLoaddialog();
		}

		@Override
		public void OnError(final String error) {
			dismissLoaddialog();
		}

		@Override
		public void OnPaserComplete(ResultBean mResultBean) {
			dismissLoaddialog();
			// A null or empty code counts as success; code "9" shows the server message and
			// anything else, including a null result, shows a generic failure.
			if ((mResultBean != null && (StringUtil
					.isNullOrEmpty(mResultBean.getCode())))) {
				// The result is cast to UserInfo, so a successful reply must carry that type in
				// getResult.
				UserInfo t = (UserInfo) (mResultBean.getResult());
				Toast.makeText(LoginAddInfoActivity.this, "补充信息成功!", Toast.LENGTH_SHORT)
						.show();
				HStudyApplication.isLogin = true;
				PreferenceUtils.getInstance().SetSettingString("loginname",
						t.getLginname());
				PreferenceUtils.getInstance().SetSettingString("pwd",
						t.getPasswrd());
				PreferenceUtils.getInstance().SetSettingString("usericon",
						t.getUsericn());
				PreferenceUtils.getInstance().SetSettingString("name",
						t.getName());
				PreferenceUtils.getInstance().SetSettingString("aamAccount",
						t.getAamAccount());
				// These optional fields are written only when non-empty, so an empty value leaves
				// any earlier stored value in place.
				if (!TextUtils.isEmpty(t.getGrade()))
					PreferenceUtils.getInstance().SetSettingString("GradeId",
							t.getGrade());
				if (!TextUtils.isEmpty(t.getSchl()))
					PreferenceUtils.getInstance().SetSettingString("SchoolId",
							t.getSchl());
				if (!TextUtils.isEmpty(t.getAccuntId()))
					PreferenceUtils.getInstance().SetSettingString("accountId",
							t.getAccuntId());
				if (!TextUtils.isEmpty(t.getClassId()))
					PreferenceUtils.getInstance().SetSettingString("classId",
							t.getClassId());
				if (!TextUtils.isEmpty(t.getClassName()))
					PreferenceUtils.getInstance().SetSettingString("className",
							t.getClassName());
				if (!TextUtils.isEmpty(t.getGradeName()))
					PreferenceUtils.getInstance().SetSettingString("GradeName",
							t.getGradeName());
				if (!TextUtils.isEmpty(t.getSessionId()))
					PreferenceUtils.getInstance().SetSettingString("sessionId",
							t.getSessionId());
				// When checked, the login name and the password from the Intent are kept and
				// remember and auto login are turned on; otherwise the stored account and password
				// are cleared and remember is turned off, while auto_login is left as it was.
				if (isCheck){
					PreferenceUtils.getInstance().SetSettingString("userAccount",
							t.getLginname());
					PreferenceUtils.getInstance().SetSettingString("password",
							aamPassword);
					PreferenceUtils.getInstance().SetSettingBoolean("remenber_pwd",
							true);
					PreferenceUtils.getInstance().SetSettingBoolean("auto_login",
							true);
				}else {
					PreferenceUtils.getInstance().SetSettingString("userAccount",
							"");
					PreferenceUtils.getInstance().SetSettingString("password",
							"");
					PreferenceUtils.getInstance().SetSettingBoolean("remenber_pwd",
							false);
				}

				if(t != null && t.getMsubjectslist().size()>0 && saveSubjectThread == null){
					subjectList.clear();
					// The runnable reads this field when it runs, so the field must be assigned
					// before the thread starts.
					subjectList = t.getMsubjectslist();
					saveSubjectThread = new Thread(saveSubject_runnable);
					saveSubjectThread.start();
					}
				// The caller gets the UserInfo under "userInfo" with RESULT_OK; the subject thread
				// may still be running after finish.
				setResult(RESULT_OK, new Intent().putExtra("userInfo", t));
				LoginAddInfoActivity.this.finish();
			} else if (mResultBean != null&& "9".equals(mResultBean.getCode())) {
				Toast.makeText(LoginAddInfoActivity.this,
						mResultBean.getMsg(), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(LoginAddInfoActivity.this,
						"补充信息失败，请稍后重试!", Toast.LENGTH_SHORT).show();

			}
	
		}
	};
	/**
	 * Handles the reply to the code request; unlike the add-info listener, an error here shows its
	 * message.
	 */
	private AbstractWebLoadManager.OnWebLoadListener<ResultBean> onCodeListenerad = new  AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {

		@Override
		public void OnStart() {
			showDialog(LoginAddInfoActivity.this);
		}

		@Override
		public void OnCancel() {
			dismissLoaddialog();
		}

		@Override
		public void OnError(final String error) {
			dismissLoaddialog();
			Toast.makeText(LoginAddInfoActivity.this, error, Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void OnPaserComplete(ResultBean t) {
			dismissLoaddialog();
			if (t != null) {
				// Code "0" is treated as success and stays silent; any other code shows the server
				// message, and a null result shows nothing.
				if (!"0".equals(t.getCode())) {
					Toast.makeText(LoginAddInfoActivity.this, t.getMsg(),
							Toast.LENGTH_SHORT).show();
				}
			}

		}
	};
	
	/**
	 * 保存科目到数据库
	 */
	Runnable saveSubject_runnable = new Runnable() {
		@Override
		public void run() {
			HxxLocalDatabase.getInstence(getActivity()).initSubjectEditionList(getApplicationContext(),
					subjectList);
		}
	};
}
