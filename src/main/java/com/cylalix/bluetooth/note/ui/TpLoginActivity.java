/*
 * Runs an account login screen whose remembered account, password, platform and auto-login flag
 * live in ACache under tpUserLoginRememberInfo.key and are restored in onCreate. Every network
 * call starts from permissionSuccess, which the login button reaches through a permission request,
 * as does onCreate when auto-login is on with a stored password and tpCan.key is absent.
 * permissionSuccess reuses a cached platform code and name or asks the server for them, possibly
 * through a selection popup, and then calls login(PlatformBean). After a successful login the
 * UserModel is cached, and the screen finishes with RESULT_OK, either at once when a pen address
 * is known or after PenPairConnectionActivity returns RESULT_OK.
 */
package com.cylalix.bluetooth.note.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import com.evernote.client.android.EvernoteSession;
import com.google.gson.Gson;
import com.cylalix.bluetooth.note.R;
import com.cylalix.bluetooth.note.common.ACache;
import com.cylalix.bluetooth.note.common.DialogUtils;
import com.cylalix.bluetooth.note.common.JumpClass;
import com.cylalix.bluetooth.note.common.ToastUtil;
import com.cylalix.bluetooth.note.model.BaseModel;
import com.cylalix.bluetooth.note.model.PlatformBean;
import com.cylalix.bluetooth.note.model.PlatformListBean;
import com.cylalix.bluetooth.note.model.UserLoginRememberInfo;
import com.cylalix.bluetooth.note.model.UserModel;
import com.cylalix.bluetooth.note.permiss.MPermissionsActivity;
import com.cylalix.bluetooth.note.url.UrlUtil;
import com.cylalix.bluetooth.note.util.PenDataStorageUtil;
import com.cylalix.bluetooth.note.view.PlatformSelectPopupWindow;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.Cancelable;
import org.xutils.common.Callback.CancelledException;
import org.xutils.http.RequestParams;
import org.xutils.http.body.StringBody;
import org.xutils.x;

/**
 * Builds on MPermissionsActivity's requestPermission and permissionSuccess pair, so nothing
 * reaches the server until the permission step reports success for request code 1.
 */
public class TpLoginActivity extends MPermissionsActivity {

	private EditText	edPhoneNum, edPassword;
	protected ImageView	nav_bar_back;
	private View		phone_clean;
	private View		password_clean;
	private CheckBox	cb_autologin;
	/**
	 * Requested with request code 1, which permissionSuccess matches; READ_PHONE_STATE covers the
	 * getDeviceId call in login(PlatformBean).
	 */
	final String[]		PERMISSIONS			= new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.READ_PHONE_STATE};
	/**
	 * Used both as the Handler message code that cancels a login and as the request code for
	 * PenPairConnectionActivity; the two uses never meet because one goes through the Handler and
	 * the other through onActivityResult.
	 */
	private final int	penCheck_PairandConnect	= 1;
	/**
	 * Handle for the latest login request returned by UserModel.model; it stays null until the
	 * first login and is replaced on each new attempt, so only the newest request can be
	 * cancelled.
	 */
	Cancelable	cancelable;
	/**
	 * Created on the main thread during construction, so it uses that thread's looper; it receives
	 * the message posted when the loading dialog is cancelled.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				final int what = msg.what;
				switch (what) {
					case penCheck_PairandConnect:
						
						// Skips the call when no login has started yet or when the request was
						// already cancelled.
						if (cancelable != null && !cancelable.isCancelled()) {
							cancelable.cancel();
						}
						
						break;
					default:
						
						break;
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.note_tpactivity_login);
		initView();
		initClean();
		isLogining = false;
		// getAsObject gives null when nothing has been stored, so a blank UserLoginRememberInfo is
		// used instead and is written back later by the checkbox or the login flow.
		userLoginRememberInfo = (UserLoginRememberInfo) ACache.get(this).getAsObject("tpUserLoginRememberInfo.key");
		if (userLoginRememberInfo == null) {
			userLoginRememberInfo = new UserLoginRememberInfo();
		}
		
		if (!TextUtils.isEmpty(userLoginRememberInfo.userAccount)) {
			// This setText fires the account watcher from initClean, which clears the password
			// field, so the remembered password must be filled in afterwards, as it is below.
			edPhoneNum.setText(userLoginRememberInfo.userAccount);
			
			// The focus request is posted so that it runs after the views are laid out; since the
			// account is already filled in, the cursor goes straight to the password.
			edPhoneNum.post(new Runnable() {
				@Override
				public void run() {
					edPassword.requestFocus();
                 
				}
			});
		}
		
		setAppTitle("教育云帐号登录");
		
		// Auto-login applies only when the flag is "1". A password exists only if the checkbox was
		// ticked at the last login, because login(PlatformBean) stores an empty string otherwise.
		if (!TextUtils.isEmpty(userLoginRememberInfo.autoLogin)) {
			if (userLoginRememberInfo.autoLogin.equalsIgnoreCase("1")) {
				cb_autologin.setChecked(true);
				if (!TextUtils.isEmpty(userLoginRememberInfo.passwd)) {
					edPassword.setText(userLoginRememberInfo.passwd);
					// When tpCan.key has no stored value, login starts by itself through the
					// permission request; when it has one, the fields are filled in but nothing is
					// sent.
					String o = (String) ACache.get(this).getAsString("tpCan.key");
					if (o == null) {
						startPermissionsActivity();
					} 
					
				}
			} else {
				cb_autologin.setChecked(false);
			}
		}
		
		// The listener is attached after the restored state is applied, so the setChecked calls
		// above do not write the cache again.
		cb_autologin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					userLoginRememberInfo.autoLogin = "1";
					ACache.get(TpLoginActivity.this).put("tpUserLoginRememberInfo.key", userLoginRememberInfo);
				} else {
					userLoginRememberInfo.autoLogin = "0";
					ACache.get(TpLoginActivity.this).put("tpUserLoginRememberInfo.key", userLoginRememberInfo);
				}
			}
		});
		
		
		
	}
	
	private void initView() {
		edPhoneNum = (EditText) findViewById(R.id.login_et_phone);
		edPassword = (EditText) findViewById(R.id.login_et_password);
		nav_bar_back = (ImageView) findViewById(R.id.nav_bar_back);
		phone_clean = findViewById(R.id.phone_clean);
		password_clean = findViewById(R.id.password_clean);
		cb_autologin = (CheckBox) findViewById(R.id.check_autologin);
		// All four buttons are wired in code, and each one only forwards its view to a private
		// handler.
		findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				login(view);
			}
		});
		findViewById(R.id.phone_clean).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				textClean(view);
			}
		});
		findViewById(R.id.password_clean).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				textClean(view);
			}
		});
		findViewById(R.id.btn_register).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openRegisterUrl(view);
			}
		});
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// isLogining is reset here as in onCreate, so a screen brought back with a new intent does
		// not keep the state of an earlier attempt.
		isLogining = false;
	}
	
	/**
	 * Each clear button shows only while its field has focus and holds text; losing focus always
	 * hides it.
	 */
	private void initClean() {
		edPhoneNum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					if (edPhoneNum.length() != 0) {
						phone_clean.setVisibility(View.VISIBLE);
					} else {
						phone_clean.setVisibility(View.INVISIBLE);
					}
				} else {
					phone_clean.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		edPhoneNum.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				boolean focused = edPhoneNum.isFocused();
				if (focused) {
					if (edPhoneNum.length() != 0) {
						phone_clean.setVisibility(View.VISIBLE);
					} else {
						phone_clean.setVisibility(View.INVISIBLE);
					}
				}
				// Any change to the account, whether typed or set in code, empties the password so
				// that a password is never paired with a different account.
				edPassword.setText("");
			}
		});
		
		edPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					if (edPassword.length() != 0) {
						password_clean.setVisibility(View.VISIBLE);
					} else {
						password_clean.setVisibility(View.INVISIBLE);
					}
				} else {
					password_clean.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		edPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				boolean focused = edPassword.isFocused();
				if (focused) {
					if (edPassword.length() != 0) {
						password_clean.setVisibility(View.VISIBLE);
					} else {
						password_clean.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
	}
	
	private void login(final View v) {
		startPermissionsActivity();
	}
	
	private UserLoginRememberInfo userLoginRememberInfo;
	
	/**
	 * Tells the two clear buttons apart by view id, empties the matching field, and gives it focus
	 * so the user can type again.
	 */
	private void textClean(View v) {
		int i = v.getId();
		if (i == R.id.phone_clean) {
			edPhoneNum.getEditableText().clear();
			edPhoneNum.requestFocus();
		} else if (i == R.id.password_clean) {
			edPassword.getEditableText().clear();
			edPassword.requestFocus();
		}
	}
	
	
	private void openRegisterUrl(View v) {
		Uri uri = Uri.parse("http://www.edu-portal.example/index.php?r=portal/register/index");
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(it);
	}
	
	/**
	 * Request code 1 matches startPermissionsActivity. A break inside the try leaves the switch,
	 * and any exception is only printed.
	 */
	@Override
	public void permissionSuccess(int requestCode) {
		super.permissionSuccess(requestCode);
		switch (requestCode) {
			case 1:
				try {
					String userAccount = edPhoneNum.getText().toString();
					if (TextUtils.isEmpty(userAccount)) {
						ToastUtil.showToast("请填写登录账号");
						break;
					} else {
						// The comparison ignores case, so typing "ABC12" against a remembered
						// "abc12" keeps the cached platform. A different account clears
						// platformCode and forces a server query.
						if (!userAccount.equalsIgnoreCase(userLoginRememberInfo.userAccount)) {
							userLoginRememberInfo.platformCode = "";
							userLoginRememberInfo.userAccount = userAccount;
							ACache.get(this).put("tpUserLoginRememberInfo.key", userLoginRememberInfo);
						}
					}
					// If either platform field is empty, the platform is fetched from the server;
					// otherwise the cached pair is used directly.
					if (TextUtils.isEmpty(userLoginRememberInfo.platformCode) || TextUtils.isEmpty(userLoginRememberInfo.platformName)) {
						queryplatform();
					} else {
						PlatformBean platforminfo = new PlatformBean(userLoginRememberInfo.platformCode, userLoginRememberInfo.platformName);
						login(platforminfo);
					}
				} catch (Exception e) {
					e.printStackTrace();
					
				}
				break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled: when pairing succeeds, this screen passes RESULT_OK to its
		// own caller and closes.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case penCheck_PairandConnect:
					setResult(RESULT_OK);
					finish();
					break;
				default:
					break;
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a pending login so its callbacks do not run against a destroyed activity.
		if (cancelable != null && !cancelable.isCancelled()) {
			cancelable.cancel();
		}
	}
	
	private void startPermissionsActivity() {
		requestPermission(PERMISSIONS, 1);
	}
	
	/**
	 * Checks the same input rules as login(PlatformBean): account and password must be non-empty
	 * and at least 5 characters, so "1234" is rejected with a toast and nothing is sent.
	 */
	private void queryplatform() {
		String userAccount = edPhoneNum.getText().toString();
		String pwd = edPassword.getText().toString();
		if (TextUtils.isEmpty(userAccount)) {
			ToastUtil.showToast("请填写登录账号");
		} else if (userAccount.length() < 5) {
			ToastUtil.showToast("请检查登录账号格式是否正确");
		} else if (TextUtils.isEmpty(pwd)) {
			ToastUtil.showToast("请填写密码");
		} else if (pwd.length() < 5) {
			ToastUtil.showToast("请检查密码格式是否正确");
		} else {
			// The body carries only the account and no password; the platform lookup needs only
			// the account.
			String userjson = String.format("{\"account\":\"%s\"}", userAccount);
			RequestParams params = new RequestParams(UrlUtil.UserPlatforQueryUrl);
			try {
				params.addHeader("whty", "com.cylalix.bluetooth.note");
				params.setRequestBody(new StringBody(userjson, "utf-8"));
				params.setAsJsonContent(true);
				params.setConnectTimeout(15000);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			showLoading();
			// The loading dialog is hidden in onCancelled, in onError and at the end of onSuccess,
			// because onFinished does nothing here.
			x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
				@Override
				public void onCancelled(CancelledException cex) {
					hideLoading();
				}
				
				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					hideLoading();
				}
				
				@Override
				public void onFinished() {
				}
				
				@Override
				public void onSuccess(String result) {
					if (!TextUtils.isEmpty(result)) {
						try {
							JSONObject mObject = new JSONObject(result);
							String res = mObject.getString("result");
							// On result "000000" with a data object that has a non-empty
							// platformCode, the server's platform is used directly and the method
							// returns before the failure toast.
							if (res.equals("000000")) {
								if (mObject.optJSONObject("data") != null) {
									String platformCode = mObject.optJSONObject("data").getString("platformCode");
									String platformName = mObject.optJSONObject("data").getString("platformName");
									if(!TextUtils.isEmpty(platformCode)){
										PlatformBean platforminfo = new PlatformBean(platformCode, platformName);
										
										login(platforminfo);
										return;
									}
								}
								ToastUtil.showToast("获取平台信息失败!");
							} else if(res.equalsIgnoreCase("301000")) {
								// For "301000" the whole response is parsed with Gson into a list
								// of platforms, and the user picks one from a popup anchored at
								// the bottom of R.id.main; an empty list shows nothing.
								PlatformListBean platformlist = new Gson().fromJson(result, PlatformListBean.class);
								if(platformlist != null){
									if(platformlist.data.size()>0){
										Log.i("platform",""+platformlist.data.toString());
										PlatformSelectPopupWindow popupWindow = new PlatformSelectPopupWindow(TpLoginActivity.this,
												new AdapterView.OnItemClickListener() {
													@Override
													public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
														
														// The tapped position indexes the same list that was
														// passed to the popup, so the code and name always
														// come from one entry.
														String platformCode = platformlist.data.get(position).platformCode;
														String platformName = platformlist.data.get(position).platformName;
														Log.i("platform",platformCode);
														PlatformBean platforminfo = new PlatformBean(platformCode, platformName);
														login(platforminfo);
														// The popup is closed only when the list view's tag
														// holds the PlatformSelectPopupWindow.
														Object popup = parent.getTag();
														if (popup != null && popup instanceof PlatformSelectPopupWindow) {
															((PlatformSelectPopupWindow) popup).dismiss();
														}
													}
												}, platformlist.data);
										popupWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

									}
								}
							}else{
								// getString throws when resultMsg is missing, and the catch below
								// then shows the generic platform failure toast.
								String resultMsg = mObject.getString("resultMsg");
								if (!TextUtils.isEmpty(resultMsg))
									ToastUtil.showToast(resultMsg);
								else
									ToastUtil.showToast("用户查询未知错误");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.showToast("获取平台信息失败!");
						}
					}
					hideLoading();
				}
			});
		}
	}
	/**
	 * The input is checked again because this method is also reached from the cached-platform
	 * path, which skips queryplatform.
	 */
	private void login(PlatformBean platforminfo) {
		String userAccount = edPhoneNum.getText().toString();
		String pwd = edPassword.getText().toString();
		if (TextUtils.isEmpty(userAccount)) {
			ToastUtil.showToast("请填写登录账号");
		} else if (userAccount.length() < 5) {
			ToastUtil.showToast("请检查登录账号格式是否正确");
		} else if (TextUtils.isEmpty(pwd)) {
			ToastUtil.showToast("请填写密码");
		} else if (pwd.length() < 5) {
			ToastUtil.showToast("请检查密码格式是否正确");
		} else {
			
			userLoginRememberInfo.userAccount = userAccount;
			// The remember info is saved before the request is sent, and the password is kept only
			// when auto-login is ticked.
			userLoginRememberInfo.passwd = cb_autologin.isChecked() ? pwd : "";
			userLoginRememberInfo.platformCode = platforminfo.platformCode;
			userLoginRememberInfo.platformName = platforminfo.platformName;
			ACache.get(this).put("tpUserLoginRememberInfo.key", userLoginRememberInfo);
			
			RequestParams params = new RequestParams(UrlUtil.getModelUrl("/user/login"));
			JSONObject object = new JSONObject();
			try {
				object.put("userAccount", userAccount);
				// The password is sent through UrlUtil.md5String, not as typed.
				object.put("pwd", UrlUtil.md5String(pwd));
				object.put("loginPlatformCode", platforminfo.platformCode);
				object.put("loginType", "1");
				TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
				// deviceId is added only when a TelephonyManager is available; the rest of the
				// body is sent either way.
				if (tm != null) {
					object.put("deviceId", tm.getDeviceId());
				}
				
				object.put("deviceType", "ANDROID");
				params.setRequestBody(new StringBody(object.toString(), "utf-8"));
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			final UserModel userModelNet = new UserModel(userAccount);
			userLoginRememberInfo.platformCode = platforminfo.platformCode;
			// The returned Cancelable is kept so that the dialog cancel path and onDestroy can
			// stop this request.
			cancelable = userModelNet.model(params, new BaseModel.ModelCallback<String>() {
				
				@Override
				public void onCancelled(CancelledException cex) {
					ToastUtil.showToast("取消登录");
				}
				
				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					ToastUtil.showToast(userModelNet.netThrowable(ex));
				}
				
				@Override
				public void onFinished() {
					hideLoading();
				}
				
				@Override
				public void onStart() {
					// Cancelling the loading dialog posts penCheck_PairandConnect to the Handler,
					// which cancels the request and leads to the "取消登录" toast in onCancelled.
					showLoading().setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialogInterface) {
							
							handler.sendEmptyMessage(penCheck_PairandConnect);
						}
					});
				}
				
				@Override
				public void onSuccess(String result) {
					// A locally cached penPassword is carried over only when both user ids are
					// non-empty and equal ignoring case; for example, a cached "U1" and a returned
					// "u1" keep the stored pen password.
					UserModel userModel = (UserModel) userModelNet.fromJson(result);
					Object o = ACache.get(TpLoginActivity.this).getAsObject("UserModel.key");
					if (o != null && o instanceof UserModel) {
						UserModel userModelloc = (UserModel) o;
						if (!TextUtils.isEmpty(userModelloc.userId)) {
							if (!TextUtils.isEmpty(userModel.userId)) {
								if (userModelloc.userId.equalsIgnoreCase(userModel.userId)) {
									if (!TextUtils.isEmpty(userModelloc.penPassword)) {
										userModel.penPassword = userModelloc.penPassword;
									}
								}
							}
						}
					}
					userModel.userLoginRememberKey = "tpUserLoginRememberInfo.key";
					// The plain valid result continues straight to checkMessage. The "020001"
					// result saves the same data, sets recover.key to "1" and shows a dialog
					// first; any other result shows the server message and clears the stored
					// password and platform, so the next attempt queries the platform again.
					if (userModel.isEffectiveData()) {
						ACache.get(TpLoginActivity.this).put("UserModel.key", userModel);
						ACache.get(TpLoginActivity.this).put("tpUserLoginRememberInfo.key", userLoginRememberInfo);
						PenDataStorageUtil.setUserAccount(userModel.userId, userModel.userPlatformCode);
						checkMessage(userModel);
					} else if (userModel.isEffectiveData("020001")) {
						ACache.get(TpLoginActivity.this).put("UserModel.key", userModel);
						ACache.get(TpLoginActivity.this).put("tpUserLoginRememberInfo.key", userLoginRememberInfo);
						ACache.get(TpLoginActivity.this).put("recover.key", "1");
						PenDataStorageUtil.setUserAccount(userModel.userId, userModel.userPlatformCode);
						showPhoneChandedDiglog(userModel);
					} else {
						ToastUtil.showToast(userModel.resultMsg);
						userLoginRememberInfo.passwd = "";
						userLoginRememberInfo.platformCode = "";
						ACache.get(TpLoginActivity.this).put("tpUserLoginRememberInfo.key", userLoginRememberInfo);
					}
					
				}
			});
			
		}
	}

		/**
		 * Logs out of EvernoteSession on an xUtils background task while the layout dialog is
		 * shown. Only the right button continues to checkMessage; the left button and cancel leave
		 * the user on this screen.
		 */
		private void showPhoneChandedDiglog(final UserModel userModel) {
		x.task().run(new Runnable() {
			@Override
			public void run() {
				if (EvernoteSession.getInstance().isLoggedIn()) {
					EvernoteSession.getInstance().logOut();
				}
			}
		});
		DialogUtils.showMessageDialogByLayout(TpLoginActivity.this, new DialogUtils.MessageDialogListener() {
			
			
			@Override
			public void onCancel(DialogInterface dialog, boolean isbtn) {
			
			}
			
			@Override
			public void onClickLeft(View view) {
		
			}
			
			@Override
			public void onClickRight(View view) {
				checkMessage(userModel);
				
			}
			
			
		}, R.layout.note_user_phonechanged_dialog, null);
	}
	
	/**
	 * With a stored pen address the screen finishes at once with RESULT_OK. Without one it opens
	 * the pairing screen, and onActivityResult finishes this screen only if pairing returns
	 * RESULT_OK.
	 */
	private void checkMessage(final UserModel userModel) {
		
		String  address = userModel.penAddress;
		
		// 笔地址
		if (!TextUtils.isEmpty(address)) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		} else {
			JumpClass.pageResult(TpLoginActivity.this, PenPairConnectionActivity.class, penCheck_PairandConnect);
			
		}
		
	}
	
}
