/*
 * Lets the user type a four-digit password on an on-screen keypad and sends it to the pen through
 * PenClientCtrl, with the client's current password as the old one. The activity closes at once
 * unless the pen client is authorized; otherwise onCreate assigns connectionListener, wires the
 * buttons and sizes the keypad rows. Digits fill four text boxes from left to right, and each box
 * is masked one second later by TVPWDRunable. Pen message 17 supplies the memory and battery
 * figures that the nav-icon dialog shows, and messages 82 and 83 report the result of the password
 * request. onResume refreshes the pen icon and asks for pen status while a pen is connected.
 */
package com.cylalix.bluetooth.note.ui;

import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylalix.bluetooth.note.R;
import com.cylalix.bluetooth.note.common.DataUtils;
import com.cylalix.bluetooth.note.common.DialogUtils;
import com.cylalix.bluetooth.note.common.ScreenUtils;
import com.cylalix.bluetooth.note.common.ToastUtil;
import com.cylalix.bluetooth.note.pen.PenClientCtrl;

import org.json.JSONObject;

public class PenLockActivity extends BaseActivity implements View.OnClickListener {
	private static String TAG = PenLockActivity.class.getSimpleName();

	/**
	 * All ten keypad buttons share this activity as their click listener, and onClick maps each
	 * view id to its digit.
	 */
	Button mBtn0, mBtn1, mBtn2, mBtn3, mBtn4, mBtn5, mBtn6, mBtn7, mBtn8, mBtn9;
	/**
	 * Each box holds one digit, and an empty box marks the next position. Entry, deletion and
	 * submit all rely on the order 1 to 4.
	 */
	TextView passText1, passText2, passText3, passText4;

	/**
	 * Percentages taken from type 17 messages; they are clamped to 0..100 only when the dialog
	 * shows them.
	 */
	int free_memory, battery;

	private PenClientCtrl penClientCtrl;
	protected ImageView nav_bar_right;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.note_layout_applock);
		mBtn0 = (Button) findViewById(R.id.btn_number0);
		mBtn1 = (Button) findViewById(R.id.btn_number1);
		mBtn2 = (Button) findViewById(R.id.btn_number2);
		mBtn3 = (Button) findViewById(R.id.btn_number3);
		mBtn4 = (Button) findViewById(R.id.btn_number4);
		mBtn5 = (Button) findViewById(R.id.btn_number5);
		mBtn6 = (Button) findViewById(R.id.btn_number6);
		mBtn7 = (Button) findViewById(R.id.btn_number7);
		mBtn8 = (Button) findViewById(R.id.btn_number8);
		mBtn9 = (Button) findViewById(R.id.btn_number9);
		passText1 = (TextView) findViewById(R.id.passText1);
		passText2 = (TextView) findViewById(R.id.passText2);
		passText3 = (TextView) findViewById(R.id.passText3);
		passText4 = (TextView) findViewById(R.id.passText4);
		nav_bar_right = (ImageView) findViewById(R.id.nav_bar_right);

		mBtn0.setOnClickListener(this);
		mBtn1.setOnClickListener(this);
		mBtn2.setOnClickListener(this);
		mBtn3.setOnClickListener(this);
		mBtn4.setOnClickListener(this);
		mBtn5.setOnClickListener(this);
		mBtn6.setOnClickListener(this);
		mBtn7.setOnClickListener(this);
		mBtn8.setOnClickListener(this);
		mBtn9.setOnClickListener(this);
		penClientCtrl = PenClientCtrl.getInstance(getApplicationContext());
		// When the client is not authorized, the activity finishes and all remaining setup is
		// skipped.
		if (! penClientCtrl.isAuthorized()) {
			finish();
		} else {
			connectionListener = new ConnectionListener() {

				@Override
				public void connectionStart() {
					nav_bar_right.setImageResource(R.drawable.pen_connection);
					// The cast requires pen_connection to be an AnimationDrawable, which is
					// started so the icon animates while connecting.
					AnimationDrawable ain = (AnimationDrawable) nav_bar_right.getDrawable();
					ain.start();
				}

				@Override
				public void connectionSucess() {
					changePenIcon();
				}

				@Override
				public void connectionError(String error) {
					// Submit disables itself while a password request is pending, so an error
					// re-enables it here.
					findViewById(R.id.btn_submit).setEnabled(true);
					changePenIcon();
				}

				@Override
				public void handleMsg(int penMsgType, String content) {

					// On any pen message while connected, the icon switches from the connecting
					// animation to the connected selector.
					if (penClientCtrl.isConnected()) {
						nav_bar_right.setImageResource(R.drawable.pen_connection_selector);
					}

					switch (penMsgType) {

					case 17:
						JSONObject jsonObject = DataUtils.stringToJsonObject(content);
						if (jsonObject != null) {
							// For example, used_memory 30 gives free_memory 70. optInt returns 0
							// for a missing key, so a message without fields gives 100 free and 0
							// battery.
							free_memory = 100 - jsonObject.optInt("used_memory");// 剩余内存
							battery = jsonObject.optInt("battery");
						}
						break;
					//设置密码之后成功
					case 82:
						// On success submit is re-enabled and a dialog is shown; the activity
						// finishes only when that dialog's onCancel runs.
						findViewById(R.id.btn_submit).setEnabled(true);
						DialogUtils.showMessageDialog(PenLockActivity.this, "\u5bc6\u7801\u8bbe\u5b9a\u6210\u529f", new DialogUtils.MessageDialogListener() {

							@Override
							public void onClickRight(View view) {
							}

							@Override
							public void onClickLeft(View view) {
							}

							@Override
							public void onCancel(DialogInterface dialog, boolean isbtn) {
								finish();
							}
						}, true);
						break;
					case 83:
						// On failure submit is re-enabled so the user can try again.
						findViewById(R.id.btn_submit).setEnabled(true);
						ToastUtil.showToast("\u4fee\u6539\u5bc6\u7801\u5931\u8d25");
						break;
					}
				}
			};
			// Starts connecting with the flag true, while the retry from the nav-icon dialog
			// passes false.
			connectionByAddress(true);
			findViewById(R.id.nav_bar_right).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					penIcon(v);
				}
			});

			findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The password is built only while the boxes are filled in order, so nothing
					// is sent unless all four hold a digit. For example, with boxes 1–3 filled and
					// box 4 empty, no request is made.
					StringBuffer stringBuffer = new StringBuffer();
					if (! TextUtils.isEmpty(passText1.getText())) {
						stringBuffer.append(passText1.getText().toString());
						if (! TextUtils.isEmpty(passText2.getText())) {
							stringBuffer.append(passText2.getText().toString());
							if (! TextUtils.isEmpty(passText3.getText())) {
								stringBuffer.append(passText3.getText().toString());
								if (! TextUtils.isEmpty(passText4.getText())) {
									stringBuffer.append(passText4.getText().toString());
									// Authorization is checked again at click time before the
									// request is sent.
									if (penClientCtrl.isAuthorized()) {
										String oldPassword = penClientCtrl.getCurrentPassword();
										String newPassword = stringBuffer.toString();
										penClientCtrl.reqSetupPassword(oldPassword, newPassword);
										// Submit stays disabled until message 82, message 83 or
										// connectionError re-enables it, which prevents duplicate
										// requests.
										v.setEnabled(false);
									}
								}
							}
						}
					}
				}
			});
			findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});

			findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clears the last filled box, checking from box 4 back to box 1, so each press
					// removes one digit.
					if (! TextUtils.isEmpty(passText4.getText())) {
						passText4.setText("");
					} else if (! TextUtils.isEmpty(passText3.getText())) {
						passText3.setText("");
					} else if (! TextUtils.isEmpty(passText2.getText())) {
						passText2.setText("");
					} else if (! TextUtils.isEmpty(passText1.getText())) {
						passText1.setText("");
					}
				}
			});

			findViewById(R.id.btn_clean).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					passText1.setText("");
					passText2.setText("");
					passText3.setText("");
					passText4.setText("");
				}
			});

			/**
			 * 控制键盘格式
			 */
			LinearLayout mline_lay1 = (LinearLayout) findViewById(R.id.line_lay1);
			LinearLayout mline_lay2 = (LinearLayout) findViewById(R.id.line_lay2);
			LinearLayout mline_lay3 = (LinearLayout) findViewById(R.id.line_lay3);
			LinearLayout mline_lay4 = (LinearLayout) findViewById(R.id.line_lay4);
			// Each of the four keypad rows is sized the same way.
			setLayoutParams(mline_lay1);
			setLayoutParams(mline_lay2);
			setLayoutParams(mline_lay3);
			setLayoutParams(mline_lay4);
		}
	}

	private void changePenIcon() {
		if (penClientCtrl.isConnected()) {
			nav_bar_right.setImageResource(R.drawable.pen_connection_selector);
		} else {
			nav_bar_right.setImageResource(R.drawable.pen_close_selector);
		}
	}

	private void penIcon(View v) {
		// The icon is refreshed first so that it matches the connection state when a dialog opens.
		changePenIcon();
		if (penClientCtrl.isConnected()) {
			// Clamps the values before display; for example, used_memory −20 gives free_memory
			// 120, which is shown as 100%.
			if (free_memory < 0) {
				free_memory = 0;
			}
			if (free_memory > 100) {
				free_memory = 100;
			}
			if (battery < 0) {
				battery = 0;
			}
			if (battery > 100) {
				battery = 100;
			}
			DialogUtils.showDialogBattery(PenLockActivity.this, new DialogUtils.MessageDialogListener() {

				@Override
				public void onClickRight(View view) {

				}

				@Override
				public void onClickLeft(View view) {
					// The left button disconnects a connected pen; if the pen has already dropped,
					// it only refreshes the icon.
					if (penClientCtrl.isConnected()) {
						penClientCtrl.disconnect();
					} else {
						changePenIcon();
					}
				}

				@Override
				public void onCancel(DialogInterface dialog, boolean isbtn) {

				}
			}, free_memory + "%", battery + "%");
		} else {
			// When no pen is connected, this dialog's left button retries the connection with the
			// flag false.
			DialogUtils.showMessageDialogByLayout(PenLockActivity.this, new DialogUtils.MessageDialogListener() {

				@Override
				public void onClickRight(View view) {
				}

				@Override
				public void onClickLeft(View view) {
					connectionByAddress(false);
				}

				@Override
				public void onCancel(DialogInterface dialog, boolean isbtn) {
				}
			}, R.layout.note_pen_message_dialog, null);

		}
	}

	private void setLayoutParams(LinearLayout mline_lay) {
		LinearLayout.LayoutParams params;
		params = (LinearLayout.LayoutParams) mline_lay.getLayoutParams();
		int screenWidth = ScreenUtils.getScreenWidth(this);
		// Rows become one sixth of the screen width, so a width of 1080 gives 180 px. Below 480
		// the layout's own height is kept.
		if (screenWidth >= 480) {
			params.height = (screenWidth / 6);
			mline_lay.setLayoutParams(params);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		Log.i(TAG, v.getId() + "");
		// number starts at 0, so any view id other than digits 1–9 enters 0.
		int number = 0;
		int viewId = v.getId();
		if (viewId == R.id.btn_number0) {
			number = 0;
		} else if (viewId == R.id.btn_number1) {
			number = 1;
		} else if (viewId == R.id.btn_number2) {
			number = 2;
		} else if (viewId == R.id.btn_number3) {
			number = 3;
		} else if (viewId == R.id.btn_number4) {
			number = 4;
		} else if (viewId == R.id.btn_number5) {
			number = 5;
		} else if (viewId == R.id.btn_number6) {
			number = 6;
		} else if (viewId == R.id.btn_number7) {
			number = 7;
		} else if (viewId == R.id.btn_number8) {
			number = 8;
		} else if (viewId == R.id.btn_number9) {
			number = 9;
		}
		// The digit goes into the first empty box, and a click is ignored once all four are
		// filled. Each digit stays visible for 1000 ms and is then masked.
		if (TextUtils.isEmpty(passText1.getText())) {
			passText1.setText(number + "");
			passText1.postDelayed(new TVPWDRunable(passText1), 1000);
		} else if (TextUtils.isEmpty(passText2.getText())) {
			passText2.setText(number + "");
			passText2.postDelayed(new TVPWDRunable(passText2), 1000);
		} else if (TextUtils.isEmpty(passText3.getText())) {
			passText3.setText(number + "");
			passText3.postDelayed(new TVPWDRunable(passText3), 1000);
		} else if (TextUtils.isEmpty(passText4.getText())) {
			passText4.setText(number + "");
			passText4.postDelayed(new TVPWDRunable(passText4), 1000);
		}
	}

	/**
	 * Switches a box to a password input type, so that the TextView displays its digit masked.
	 */
	public class TVPWDRunable implements Runnable {
		/** 控制文本的修改 */
		TextView tvView;

		public TVPWDRunable(TextView tv) {
			tvView = tv;
		}

		@Override
		public void run() {
			tvView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			tvView.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			tvView.invalidate();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The icon is refreshed on each resume, and pen status is requested only while a pen is
		// connected.
		changePenIcon();
		if (penClientCtrl.isConnected()) {
			penClientCtrl.reqPenStatus();
		}
	}

	/**
	 * 更改笔的密码
	 */
	@Override
	public void changePenPass() {

	}

}
