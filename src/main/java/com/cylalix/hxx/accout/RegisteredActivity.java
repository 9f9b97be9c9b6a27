/*
 * Registration screen that collects a phone number, a password entered twice and an SMS code, then
 * posts them with school and grade details from the launching Intent. Three TextWatchers trim each
 * field to its length limit. Tapping the code button checks the number, disables the button,
 * starts a 30-second MyCount countdown and posts a code request. Tapping register runs the checks
 * in order and hands a form entity to RegisterManager. Both requests drive the shared loading
 * dialog through their listeners.
 */
package com.cylalix.hxx.accout;

import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.cylalix.hxx.R;
import com.cylalix.hxx.accout.manager.RegisterManager;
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

public class RegisteredActivity extends BaseActivity{

	@ViewInject(R.id.back_btn)
	private ImageButton mNews;

	@ViewInject(R.id.btn_common)
	private ImageButton mBack;

	@ViewInject(R.id.ibtn_search)
	private ImageButton mSearch;

	@ViewInject(R.id.tv_title_name)
	private TextView mTitle;
	
	@ViewInject(R.id.et_account)
	private EditText mAccount;
	@ViewInject(R.id.et_pwd)
	private EditText mPwd;
	@ViewInject(R.id.et_pwd1)
	private EditText mPwd1;
	@ViewInject(R.id.et_code)
	private EditText mCodeEt;
	@ViewInject(R.id.tv_get_verification_code)
	private TextView mCode;
	
	@ViewInject(R.id.btn_login)
	private Button mRegister;
	
	/**
	 * Set to a 30000 ms / 1000 ms countdown in iniUI; it re-enables the code button when it
	 * finishes.
	 */
	private LoadingDialog dialog;
	private MyCount mc;
	/**
	 * These empty defaults are replaced in onCreate by Intent extras, which are null for any extra
	 * the caller did not supply.
	 */
	private String grade="";
	private String school="";
	private String gradeName="";
	private String schoolName="";
	private String name="";
	  
	/**
	 * Each holds the sequence last seen by onTextChanged of its field, so afterTextChanged can
	 * check the new length.
	 */
	private CharSequence temp;  
	private CharSequence temp1;  
	private CharSequence temp2; 
    //监听期间的起始位置  
    private int editStart;    
    //监听期间的结束位置  
    private int editEnd;    
    private int editStart1;    
    private int editEnd1;    
    private int editStart2;    
    private int editEnd2;    
    //最大输入长度  
    private final int charMaxNum = 11;  
    private final int charMaxPwdNum =16;
    private final int charMaxNum2 = 16;
    private View navigation_view;
	private View status_view;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registered);
		x.view().inject(this);
		
		grade=getIntent().getStringExtra("grade");
		school=getIntent().getStringExtra("school");
		gradeName=getIntent().getStringExtra("gradeName");
		schoolName=getIntent().getStringExtra("schoolName");
		name=getIntent().getStringExtra("name");
		iniUI();
		
	}

	private void iniUI() {
		setTintResource(R.drawable.bg_top);

		// From API 19 the spacer views are resized to the heights returned by getStatusHeight and
		// getNavigationHeight, so the content sits between the system bars.
		if (Build.VERSION.SDK_INT >= 19) {
			navigation_view = findViewById(R.id.navigation_view);
			status_view = findViewById(R.id.status_view);
			int statusheight = getStatusHeight(this);
			int navigationheight = getNavigationHeight(this);
			LinearLayout.LayoutParams statusparams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, statusheight);
			LinearLayout.LayoutParams navigationparams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, navigationheight);
			status_view.setLayoutParams(statusparams);
			navigation_view.setLayoutParams(navigationparams);
		}
		mBack.setImageResource(R.drawable.ic_back);
		mSearch.setVisibility(View.INVISIBLE);
		mNews.setVisibility(View.INVISIBLE);
		mTitle.setText("注册");

		// 30000 ms with 1000 ms ticks gives about thirty onTick updates before onFinish.
		mc = new MyCount(30000, 1000);

		mAccount.requestFocus();
		
		mAccount.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;  
			}
			
			@Override  
            public void beforeTextChanged(CharSequence s, int start, int count,  
                    int after) {  
            }  

			@Override
			public void afterTextChanged(Editable s) {
				editStart = mAccount.getSelectionStart();  
                editEnd = mAccount.getSelectionEnd();  
                // When input pushes the length past the limit, the character just before the
                // cursor is removed. For example, typing a 12th digit at the end puts the cursor
                // at 12, so the range 11 to 12 is deleted and 11 digits remain.
                if (temp.length() > charMaxNum) {  
                    s.delete(editStart - 1, editEnd);  
                    int tempSelection = editStart;  
                    mAccount.setText(s);  
                    mAccount.setSelection(tempSelection);  
                }  
			}
		});
	
		mPwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp1 = s;  
			}
			
			@Override  
            public void beforeTextChanged(CharSequence s, int start, int count,  
                    int after) {  
            }  

			@Override
			public void afterTextChanged(Editable s) {
				editStart1 = mPwd.getSelectionStart();  
                editEnd1 = mPwd.getSelectionEnd();  
                // Same trimming as the account field, but with a limit of 16 characters.
                if (temp1.length() > charMaxPwdNum) {  
                    s.delete(editStart1 - 1, editEnd1);  
                    int tempSelection = editStart1;  
                    mPwd.setText(s);  
                    mPwd.setSelection(tempSelection);  
                }  
			}
		});
		
		mPwd1.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp2 = s;  
			}
			
			@Override  
            public void beforeTextChanged(CharSequence s, int start, int count,  
                    int after) {  
            }  

			@Override
			public void afterTextChanged(Editable s) {
				editStart2 = mPwd1.getSelectionStart();  
                editEnd2 = mPwd1.getSelectionEnd();  
                // The confirmation field uses its own limit constant, which is also 16.
                if (temp2.length() > charMaxNum2) {  
                    s.delete(editStart2 - 1, editEnd2);  
                    int tempSelection = editStart2;  
                    mPwd1.setText(s);  
                    mPwd1.setSelection(tempSelection);  
                }  
			}
		});
	}

	@Event(value={R.id.tv_get_verification_code})
	private void getVerificationCodeOnClick(View v){
		// A number is accepted only if it is exactly 11 characters and StringUtil.isNumeric
		// passes. The field's length is read directly, so the empty check only catches a blank
		// field first.
		if(TextUtils.isEmpty(mAccount.getText().toString())||11!=mAccount.length()
				||!StringUtil.isNumeric(mAccount.getText().toString()))
			Toast.makeText(this, "手机号码格式不正确", Toast.LENGTH_SHORT).show();
		else{
			// The button is greyed and disabled before the request is sent. Only MyCount.onFinish
			// re-enables it, so it stays locked for the full countdown even if the request fails.
			mCode.setBackgroundResource(R.drawable.button_gray_code);
			mCode.setEnabled(false);
			mc.start();
			getVerificationCode(mAccount.getText().toString());
		}
		
	}
	
	@Event(value={R.id.btn_login})
	private void registerOnClick(View v){
		// The checks run in this order: all four fields filled, the two passwords equal, then the
		// phone format, then password content and length. Only the first failing check shows a
		// toast.
		if(TextUtils.isEmpty(mAccount.getText().toString())||TextUtils.isEmpty(mPwd.getText().toString())||
				TextUtils.isEmpty(mCodeEt.getText().toString())||TextUtils.isEmpty(mPwd1.getText().toString()))
			Toast.makeText(this, "请输入手机号码/密码/验证码", Toast.LENGTH_SHORT).show();
		else if(!mPwd.getText().toString().equals(mPwd1.getText().toString()))
			Toast.makeText(this, "设置密码和确认密码不一致", Toast.LENGTH_SHORT).show();
		else if(11!=mAccount.length()
				||!StringUtil.isNumeric(mAccount.getText().toString()))
			Toast.makeText(this, "手机号码格式不正确", Toast.LENGTH_SHORT).show();
		else if(!(StringUtil.isNoChinese(mPwd.getText().toString()))||mPwd.getText().toString().length()<=5||
				mPwd.getText().toString().length()>=17)
			Toast.makeText(this, "密码必须由6-16位字母、数字组成", Toast.LENGTH_SHORT).show();
		else{
			register();
			}
		}
	
	private void register() {
		RegisterManager rManager = new RegisterManager(this,
				UrlUtil.ROOT_URL);
		// The listener's OnStart shows the dialog. Every other callback dismisses it. Only a
		// non-null result whose code is the string "0" counts as success and closes the screen.
		// Errors get no message of their own.
		rManager.setManagerListener(new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {

			@Override
			public void OnStart() {
				showDialog(RegisteredActivity.this);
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
			public void OnPaserComplete(ResultBean result) {
				dismissLoaddialog();
				if (null != result && "0".equals(result.getCode())) {
					Toast.makeText(RegisteredActivity.this, "注册成功！", Toast.LENGTH_SHORT).show();
					 finish();
				} else {
					Toast.makeText(RegisteredActivity.this, "注册失败！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// The entity is built from the field text at the moment of the tap, together with the
		// extras stored in onCreate.
		rManager.startManager(createRegisterEntity(mAccount.getText().toString(), mPwd.getText().toString(),
				grade ,school,gradeName,schoolName,mCodeEt.getText().toString()));
	}
	
	private HttpEntity createRegisterEntity(String account, String password,String grade,String school
			,String gradeName,String schoolName,String code) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(ZBasicNameValuePair.createBasicNameValuePair("account",
				account));
		params.add(ZBasicNameValuePair.createBasicNameValuePair("password",
				password));
		params.add(ZBasicNameValuePair.createBasicNameValuePair("grade",
				grade));
		params.add(ZBasicNameValuePair.createBasicNameValuePair("school",
				school));
		// The "name" value comes from the field set in onCreate, not from a parameter of this
		// method.
		params.add(ZBasicNameValuePair.createBasicNameValuePair("name",
				name));
		params.add(ZBasicNameValuePair.createBasicNameValuePair("schoolName",
				schoolName));
		params.add(ZBasicNameValuePair.createBasicNameValuePair("gradeName",
				gradeName));
		params.add(ZBasicNameValuePair.createBasicNameValuePair("code",
				code));
		HttpEntity entity = null;
		try {
			// UrlUtil.dealParams receives the parameters and the "account.register" method name,
			// and its result is form-encoded as UTF-8. Java always supports UTF-8, so the catch
			// leaves the entity null only in theory.
			entity = new UrlEncodedFormEntity(UrlUtil.dealParams(
					params, "account.register", this), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		LogUtils.d("hxx", "注册---" + account);
		return entity;
	}
	
	// 获取验证码
	private void getVerificationCode(String phone) {
		VerificationCodeWebManager vcManager = new VerificationCodeWebManager(this,
				UrlUtil.ROOT_URL);
		// Unlike registration, OnError shows the error text whenever it is non-empty. A parsed
		// result counts as a failure when it is null or its code is not "0". Success shows
		// nothing, because the countdown is already visible.
		vcManager.setManagerListener(new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {
			@Override
			public void OnStart() {
				showDialog(RegisteredActivity.this);
			}

			@Override
			public void OnCancel() {
				dismissLoaddialog();
			}

			@Override
			public void OnError(String error) {
				dismissLoaddialog();
				if (!StringUtil.isNullOrEmpty(error))
					Toast.makeText(RegisteredActivity.this, error, Toast.LENGTH_SHORT)
							.show();
			}

			@Override
			public void OnPaserComplete(ResultBean result) {
				dismissLoaddialog();
				if (null == result || !"0".equals(result.getCode()))
					Toast.makeText(RegisteredActivity.this, "验证码获取失败", Toast.LENGTH_SHORT)
							.show();
			}
		});
		// The flag is sent as the literal "1", together with the phone number that has already
		// been checked.
		vcManager.startManager(createVCEntity(phone, "1"));
	}
	
	private HttpEntity createVCEntity(String phone, String flag) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(ZBasicNameValuePair.createBasicNameValuePair("flag",
				flag));
		params.add(ZBasicNameValuePair.createBasicNameValuePair("phone",
				phone));
		HttpEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(UrlUtil.dealParams(
					params, "account.verificationCode", this), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		LogUtils.d("hxx", "验证码---" + params.toString());
		return entity;
	}
	
	/**
	 * MyCount is an inner class, so its callbacks update the activity's mCode view directly. It is
	 * created once in iniUI and started on every accepted code request.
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
			// Integer division truncates the remaining time. For example, 29400 ms shows 29 and
			// 999 ms shows 0.
			mCode.setText("请等待(" + millisUntilFinished / 1000 + ")...");
		}

	}
	
	/**
	 * 返回监听
	 * 
	 * @param v
	 */
	@Event(value={ R.id.btn_common})
	private void backOnClick(View v) {
		// The back button closes the screen without cancelling the countdown or any request in
		// progress.
		finish();
	}
}
