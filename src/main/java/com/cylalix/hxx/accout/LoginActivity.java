/*
 * Runs the login screen: it checks the account and password fields, posts an "account.logon" form
 * through LoginWebManagerNew1, and routes on the parsed ResultBean. A result that asks for a
 * platform shows a wheel picker, and the choice resends the login with that platform code. A
 * successful login stores the profile fields in PreferenceUtils, starts a one-time thread that
 * saves the subject list, then chains a second request through loginSuccess. A student whose
 * result code is "000001" goes to LoginAddInfoActivity, and onActivityResult rejoins that same
 * chain. The "action.loginsuccess" broadcast is sent and the screen closes only when the second
 * request returns an AamUserBean.
 */
package com.cylalix.hxx.accout;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cylalix.hxx.BaseActivity;
import com.cylalix.hxx.HStudyApplication;
import com.cylalix.hxx.R;
import com.cylalix.hxx.accout.bean.AamUserBean;
import com.cylalix.hxx.accout.bean.Platbean;
import com.cylalix.hxx.accout.bean.UserInfo;
import com.cylalix.hxx.accout.manager.LoginAamUserManager;
import com.cylalix.hxx.accout.manager.LoginWebManagerNew1;
import com.cylalix.hxx.db.HxxLocalDatabase;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager.OnWebLoadListener;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.http.utils.UrlUtil;
import com.cylalix.hxx.http.utils.ZBasicNameValuePair;
import com.cylalix.hxx.more.bean.AccountInformationBean;
import com.cylalix.hxx.teacher.TeacherMainActivity;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.PreferenceUtils;
import com.cylalix.hxx.utils.StringUtil;
import com.cylalix.hxx.view.WheelView;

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
 * 登陆页面
 */
public class LoginActivity extends BaseActivity {
	@ViewInject(R.id.et_account)
	// 账号
	private EditText mAccount;
	@ViewInject(R.id.et_pwd)
	// 密码
	private EditText mPwd;
	@ViewInject(R.id.btn_common)
	private ImageButton mBack;
	@ViewInject(R.id.back_btn)
	private ImageButton mNews;
	@ViewInject(R.id.btn_login)
	// 登录
	private Button mLogin;
	@ViewInject(R.id.btn_register)
	// 注册
	private Button mRegister;
	@ViewInject(R.id.tv_forget_pwd)
	// 忘记密码
	private TextView mForgetPwd;
	@ViewInject(R.id.cb_aotu_login)
	private CheckBox remenberPwd;
	@ViewInject(R.id.ibtn_search)
	private ImageButton mSearch;
	@ViewInject(R.id.tv_title_name)
	// 标题
	private TextView mTitle;

	/**
	 * Spacer views that onCreate sizes to the status bar and navigation bar heights, only on API
	 * 19 and later.
	 */
	private View navigation_view; // 导航栏
	private View status_view;
	/**
	 * Each watcher stores the current text in onTextChanged and reads it back in afterTextChanged
	 * to decide whether the length limit was passed.
	 */
	private CharSequence temp;
	private CharSequence temp1;
	private int editStart;
	private int editEnd;
	private int editStart1;
	private int editEnd1;

	/**
	 * Length caps for the two watchers: 20 characters for the account and 16 for the password,
	 * where loginOnClick also rejects passwords that are too short.
	 */
	private final int charMaxNum = 20;
	private final int charMaxPwdNum = 16;
	/**
	 * Sent with every logon request; it is read from preferences at the end of onCreate and stays
	 * empty when nothing is stored.
	 */
	private String xingeToken = "";
	PopupWindow platformPopup;
	/**
	 * Holds the subjects from the last successful login so that saveSubject_runnable can read them
	 * on its worker thread.
	 */
	List<AccountInformationBean> subjectList = new ArrayList<AccountInformationBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before super.onCreate and setContentView, or the
		// framework throws.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hxx_login);
		// Binds the @ViewInject fields and @Event handlers, so it must come after setContentView
		// and before any field such as mBack is used.
		x.view().inject(this);
		setTintResource(R.drawable.bg_top);
		if (Build.VERSION.SDK_INT >= 19) {
			navigation_view = findViewById(R.id.navigation_view);
			status_view = findViewById(R.id.status_view);
			int statusheight = getStatusHeight(this);
			int navigationheight = getNavigationHeight(this);
			status_view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, statusheight));
			navigation_view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, navigationheight));
		}
		mBack.setImageResource(R.drawable.ic_back);
		mSearch.setVisibility(View.INVISIBLE);
		mNews.setVisibility(View.INVISIBLE);
		mTitle.setText("登录");

		// Restores the checkbox from the saved flag; the success path later rewrites this flag to
		// match the checkbox.
		boolean r_pwd = PreferenceUtils.getInstance().getSettingBool("remenber_pwd", false);
		remenberPwd.setChecked(r_pwd);

		mPwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp1 = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				editStart1 = mPwd.getSelectionStart();
				editEnd1 = mPwd.getSelectionEnd();
				// When an edit makes the password longer than 16, the character just before the
				// cursor is removed. For example, typing a 17th character at the end with the
				// cursor at 17 deletes index 16 and leaves 16 characters. setText then fires this
				// watcher again, and it stops because the length is back within the limit.
				if (temp1.length() > charMaxPwdNum) {
					s.delete(editStart1 - 1, editEnd1);
					int tempSelection = editStart1;
					mPwd.setText(s);
					mPwd.setSelection(tempSelection);
				}

			}
		});
		mAccount.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				editStart = mAccount.getSelectionStart();
				editEnd = mAccount.getSelectionEnd();
				// Same trimming rule as the password watcher, with a limit of 20 characters.
				if (temp.length() > charMaxNum) {
					s.delete(editStart - 1, editEnd);
					int tempSelection = editStart;
					mAccount.setText(s);
					mAccount.setSelection(tempSelection);

				}
				// Autofill: when remembering is on and the typed account equals the stored
				// userAccount, the stored password is put in. With "abc" saved, typing the final
				// "c" fills the password field.
				if (PreferenceUtils.getInstance().getSettingBool("remenber_pwd", false)) {
					if (mAccount.getText().toString().equals(PreferenceUtils.getInstance().getSettingStr("userAccount", ""))) {
						mPwd.setText(PreferenceUtils.getInstance().getSettingStr("password", ""));
					}
				}

			}
		});
		mForgetPwd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		xingeToken = PreferenceUtils.getInstance().getSettingStr("xingeToken", "");
	}

	@Event(R.id.btn_login)
	private void loginOnClick(View v) {
		// Both fields must be non-empty, and the password must pass StringUtil.isNoChinese before
		// its length is checked; every failure shows the same mismatch toast and sends no request.
		if (!StringUtil.isNullOrEmpty(mAccount.getText().toString()) && !StringUtil.isNullOrEmpty(mPwd.getText().toString())) {
			if (StringUtil.isNoChinese(mPwd.getText().toString())) {
				int lentg = mPwd.getText().toString().length();
				// Accepts lengths from 6 to 16 only: a 5-character or 17-character password is
				// refused on the device.
				if (lentg <= 5 || lentg >= 17) {
					Toast.makeText(LoginActivity.this, "账号、密码不匹配", Toast.LENGTH_SHORT).show();
				} else {
					// The first attempt sends no platform code, so buildHttpEntity leaves the
					// platformCode parameter out.
					login("", "");
				}
			} else {
				Toast.makeText(LoginActivity.this, "账号、密码不匹配", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(LoginActivity.this, "请输入账号/密码", Toast.LENGTH_SHORT).show();
		}
	}

	@Event(R.id.btn_register)
	private void registerOnClick(View v) {
	}

	@Event(R.id.tv_forget_pwd)
	private void forgetPwdOnClick(View v) {
		Intent forgetIntent = new Intent(this, ForgetPwdActivity.class);
		startActivity(forgetIntent);

	}

	@Event(R.id.btn_common)
	private void backOnClick(View v) {
		finish();
	}

	/**
	 * Handles the logon reply. An empty code means the server wants a platform choice, and a
	 * non-empty code selects the teacher, error, success or add-info route.
	 */
	private OnWebLoadListener<ResultBean> onloginListenerad = new LoadingListener() {
		@Override
		public void OnPaserComplete(ResultBean mResultBean) {
			dismissLoaddialog();
			// Empty code branch: only result code "000002" with a non-empty platform list does
			// anything, by opening the picker. A null result shows a failure toast, and the method
			// always returns here.
			if (mResultBean != null && TextUtils.isEmpty(mResultBean.getCode())) {
				UserInfo userInfo = (UserInfo) mResultBean.getResult();
				if (userInfo != null) {
					String result = userInfo.getResult_code();
					if ("000002".equals(result)) {
						List<Platbean> platList = userInfo.getPlatlist();
						if ((platList != null) && platList.size() > 0) {
							showPlatformPopup(platList);
						}
					}
				} else {
					Toast.makeText(LoginActivity.this, "登录失败，请稍后重试!", Toast.LENGTH_SHORT).show();
				}
				return;
			}
			if (mResultBean != null && !TextUtils.isEmpty(mResultBean.getCode())) {
				// A "teacher" code opens TeacherMainActivity and closes login without storing
				// anything or calling loginSuccess.
				if ("teacher".equals(mResultBean.getCode())) {
					Intent teacherIntent = new Intent(getActivity(), TeacherMainActivity.class);
					startActivity(teacherIntent);
					finish();
				} else if ("9".equals(mResultBean.getCode())) {
					Toast.makeText(LoginActivity.this, mResultBean.getMsg(), Toast.LENGTH_SHORT).show();
				} else {
					UserInfo userInfo = (UserInfo) mResultBean.getResult();
					if (userInfo == null) {
						Toast.makeText(LoginActivity.this, "登录失败，请稍后重试!", Toast.LENGTH_SHORT).show();
					} else {
						String result = userInfo.getResult_code();
						// "000000" is success: the toast, isLogin and the fixed keys are always
						// written, while optional fields are stored only when non-empty, so
						// earlier values survive a blank one.
						if ("000000".equals(result)) {
							Toast.makeText(LoginActivity.this, "登录成功!", Toast.LENGTH_SHORT).show();
							HStudyApplication.isLogin = true;
							PreferenceUtils.getInstance().SetSettingString("loginname", userInfo.getLginname());
							PreferenceUtils.getInstance().SetSettingString("pwd", mPwd.getText().toString());
							PreferenceUtils.getInstance().SetSettingString("usericon", userInfo.getUsericn());
							PreferenceUtils.getInstance().SetSettingString("name", userInfo.getName());
							PreferenceUtils.getInstance().SetSettingString("aamAccount", userInfo.getAamAccount());
							if (!TextUtils.isEmpty(userInfo.getGrade())) {
								PreferenceUtils.getInstance().SetSettingString("GradeId", userInfo.getGrade());
							}
							if (!TextUtils.isEmpty(userInfo.getSchl())) {
								PreferenceUtils.getInstance().SetSettingString("SchoolId", userInfo.getSchl());
							}
							if (!TextUtils.isEmpty(userInfo.getSchoolName())) {
								PreferenceUtils.getInstance().SetSettingString("SchoolName", userInfo.getSchoolName());
							}
							if (!TextUtils.isEmpty(userInfo.getAccuntId())) {
								PreferenceUtils.getInstance().SetSettingString("accountId", userInfo.getAccuntId());
							}
							if (!TextUtils.isEmpty(userInfo.getClassId())) {
								PreferenceUtils.getInstance().SetSettingString("classId", userInfo.getClassId());
							}
							if (!TextUtils.isEmpty(userInfo.getClassName())) {
								PreferenceUtils.getInstance().SetSettingString("className", userInfo.getClassName());
							}
							if (!TextUtils.isEmpty(userInfo.getGradeName())) {
								PreferenceUtils.getInstance().SetSettingString("GradeName", userInfo.getGradeName());
							}
							if (!TextUtils.isEmpty(userInfo.getSessionId())) {
								PreferenceUtils.getInstance().SetSettingString("sessionId", userInfo.getSessionId());
							}
							if (!TextUtils.isEmpty(userInfo.getUsessionId())) {
								PreferenceUtils.getInstance().SetSettingString("usessionId", userInfo.getUsessionId());
							}
							if (!TextUtils.isEmpty(userInfo.getPlatformCode())) {
								PreferenceUtils.getInstance().SetSettingString("platformCode", userInfo.getPlatformCode());
							}
							if (!TextUtils.isEmpty(userInfo.getPersionId())) {
								PreferenceUtils.getInstance().SetSettingString("personId", userInfo.getPersionId());
							}
							if (!TextUtils.isEmpty(userInfo.getPhne())) {
								PreferenceUtils.getInstance().SetSettingString("phone", userInfo.getPhne());
							}
							// The checkbox decides whether the account and password are kept for
							// autofill. When it is unchecked they are cleared and the flag is
							// reset, but auto_login is left as it was.
							if (remenberPwd.isChecked()) {
								PreferenceUtils.getInstance().SetSettingString("userAccount", userInfo.getLginname());
								PreferenceUtils.getInstance().SetSettingString("password", mPwd.getText().toString());
								PreferenceUtils.getInstance().SetSettingBoolean("remenber_pwd", true);
								PreferenceUtils.getInstance().SetSettingBoolean("auto_login", true);
							} else {
								PreferenceUtils.getInstance().SetSettingString("userAccount", "");
								PreferenceUtils.getInstance().SetSettingString("password", "");
								PreferenceUtils.getInstance().SetSettingBoolean("remenber_pwd", false);
							}

							if (userInfo != null) {
								if (userInfo.getMsubjectslist().size() > 0) {
									// The worker is created once per activity: after the first
									// login starts it, the field stays non-null, so later logins
									// on this screen do not save subjects again.
									if (saveSubjectThread == null) {
										subjectList.clear();
										subjectList = userInfo.getMsubjectslist();
										saveSubjectThread = new Thread(saveSubject_runnable);
										saveSubjectThread.start();
									}
								}
							}

							PreferenceUtils.getInstance().SetSettingString("loginPlatformCode", userInfo.getLoginplatformCode());
							loginSuccess(userInfo);
						} else if ("000001".equals(result)) {
							String code = mResultBean.getCode();
							if ("teacher".equals(code)) {
								Intent teacherIntent = new Intent(getActivity(), TeacherMainActivity.class);
								startActivity(teacherIntent);
								finish();
							} else if ("student".equals(code)) {
								Intent intent = new Intent(LoginActivity.this, LoginAddInfoActivity.class);
								intent.putExtra("USESSIONID", userInfo.getUsessionId());
								intent.putExtra("PERSIONID", userInfo.getPersionId());
								intent.putExtra("AAMACCOUNT", mAccount.getText().toString());
								intent.putExtra("ISCHECK", remenberPwd.isChecked());
								intent.putExtra("AAMPASSWORD", mPwd.getText().toString());
								startActivityForResult(intent, REQUEST_ADD_INFO);
							}
						}
					}
				}
			} else {
				Toast.makeText(LoginActivity.this, "登录失败，请稍后重试!", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/** 补充信息页 */
	private static final int REQUEST_ADD_INFO = 1;

	/**
	 * 补充信息成功后完成登录
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK reply to the add-info request finishes the login, using the UserInfo
		// that the page returns under "userInfo".
		if (requestCode == REQUEST_ADD_INFO && resultCode == RESULT_OK) {
			loginSuccess((UserInfo) data.getSerializableExtra("userInfo"));
		}
	}

	/**
	 * 登录成功: 取用户资料(存为 aamUserJson)，再通知抽屉等刷新
	 */
	private void loginSuccess(UserInfo userInfo) {
		// Second step of every successful path: it posts "account.aamUser" with the session id
		// from the first reply, and onAamUserListener handles the answer.
		LoginAamUserManager aamUserManager = new LoginAamUserManager(getActivity(), UrlUtil.ROOT_URL);
		aamUserManager.setManagerListener(onAamUserListener);
		aamUserManager.startManager(buildEntity("account.aamUser", "sessionId", userInfo.getSessionId()));
	}

	private OnWebLoadListener<ResultBean> onAamUserListener = new LoadingListener() {
		@Override
		public void OnPaserComplete(ResultBean mResultBean) {
			dismissLoaddialog();
			// The screen closes and the broadcast is sent only when the parsed result is an
			// AamUserBean; a "9" code shows the server message, and anything else shows the
			// generic failure toast.
			if (mResultBean != null && mResultBean.getResult() instanceof AamUserBean) {
				Intent loginIntent = new Intent("action.loginsuccess");
				sendBroadcast(loginIntent);
				profileKept();
			} else if (mResultBean != null && "9".equals(mResultBean.getCode())) {
				Toast.makeText(LoginActivity.this, mResultBean.getMsg(), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(LoginActivity.this, "登录失败，请稍后重试!", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * 用户资料存好后: 关闭登录页
	 */
	protected void profileKept() {
		finish();
	}

	/**
	 * 请求时显示加载框，取消或出错时关掉，出错时提示错误
	 */
	abstract class LoadingListener implements OnWebLoadListener<ResultBean> {
		@Override
		public void OnStart() {
			// Shows the shared loading dialog when a request starts; each subclass's
			// OnPaserComplete must dismiss it, as both listeners here do first.
			showDialog(LoginActivity.this);
		}

		@Override
		public void OnCancel() {
			dismissLoaddialog();
		}

		@Override
		public void OnError(String error) {
			dismissLoaddialog();
			// A null or empty error closes the dialog without any toast.
			if (!StringUtil.isNullOrEmpty(error)) {
				Toast.makeText(LoginActivity.this, error, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Called with two empty strings from the login button and with the chosen platform's code and
	 * encryption value from the picker; each call builds a new manager bound to onloginListenerad.
	 */
	private void login(String platformCode, String psdEncryptionType) {
		LoginWebManagerNew1 appManager = new LoginWebManagerNew1(getActivity(), UrlUtil.ROOT_URL);
		appManager.setManagerListener(onloginListenerad);
		appManager.startManager(buildHttpEntity(mAccount.getText().toString(), mPwd.getText().toString(), xingeToken, platformCode,
				psdEncryptionType));
	}

	private HttpEntity buildHttpEntity(String accout, String pwd, String xingeToken, String platformCode, String psdEncryptionType) {
		LogUtils.d("HXX", "xingeToken = " + xingeToken);
		HttpEntity entity = null;
		List<NameValuePair> params = new ArrayList<>();
		params.add(ZBasicNameValuePair.createBasicNameValuePair("account", accout));
		params.add(ZBasicNameValuePair.createBasicNameValuePair("password", pwd));
		params.add(ZBasicNameValuePair.createBasicNameValuePair("xingeToken", xingeToken));
		params.add(ZBasicNameValuePair.createBasicNameValuePair("osType", "1"));
		// An empty platformCode leaves the parameter out, so the server can tell a first attempt
		// from a retry with a chosen platform.
		if (!"".equals(platformCode)) {
			params.add(ZBasicNameValuePair.createBasicNameValuePair("platformCode", platformCode));
		}
		// UrlUtil.dealParams receives the raw pairs, the method name "account.logon" and this
		// context, and its returned list is what gets encoded.
		List<NameValuePair> newparams = UrlUtil.dealParams(params, "account.logon", this);
		try {
			// If the UTF-8 encoding fails, the stack trace is printed and the method returns null
			// as the entity.
			entity = new UrlEncodedFormEntity(newparams, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return entity;
	}

	private void showPlatformPopup(final List<Platbean> platlist) {
		// Names are added in list order, so a wheel index maps straight back to the same Platbean
		// when confirm is pressed.
		List<String> pList = new ArrayList<String>();
		for (int i = 0; i < platlist.size(); i++) {
			String platformName = platlist.get(i).getPlatformName();
			pList.add(platformName);
		}

		View view = LayoutInflater.from(this).inflate(R.layout.popup_platform, null);
		final WheelView wheelview = (WheelView) view.findViewById(R.id.wheelview);
		platformPopup = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// A focusable popup takes input focus while it is shown.
		platformPopup.setFocusable(true);

		// 设置按钮事件
		TextView btnCancel = (TextView) view.findViewById(R.id.cancel);
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				platformPopup.dismiss();
			}
		});

		TextView btnConfirm = (TextView) view.findViewById(R.id.confirm);
		btnConfirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the wheel's current index and looks up the platform code and encryption
				// value at that same position in platlist.
				int selectIndex = wheelview.getSeletedIndex();
				String platformCode = platlist.get(selectIndex).getPlatformCode();
				String psdEncryptionType = platlist.get(selectIndex).getEncryption();
				// Sends the logon request again with the same typed credentials and the chosen
				// platform, then closes the picker; the reply goes back to onloginListenerad.
				login(platformCode, psdEncryptionType);
				platformPopup.dismiss();
			}
		});
		wheelview.setItems(pList);
		platformPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	private Thread saveSubjectThread;
	Runnable saveSubject_runnable = new Runnable() {
		@Override
		public void run() {
			// Runs off the main thread and passes the subjectList field, which the success path
			// set just before calling start.
			HxxLocalDatabase.getInstence(getActivity()).initSubjectEditionList(getApplicationContext(), subjectList);
		}
	};

}
