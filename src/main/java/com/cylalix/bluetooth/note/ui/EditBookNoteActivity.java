/*
 * Shows a live page for a smart pen and draws its strokes as they arrive. Pen dots come in as
 * local "action_pen_dot" broadcasts; each one updates the tracked section, owner, note and page
 * ids, refreshes the title when the page changes, and is passed to mSampleView. onCreate loads the
 * cached user, sets a connection listener that swaps the toolbar pen icon and requests pen status,
 * opens the page named in the intent, registers the receiver and builds the colour menu. Pen
 * colour and width live in static fields backed by ACache, so every instance shares them and they
 * persist across launches.
 */
package com.cylalix.bluetooth.note.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.cylalix.bluetooth.note.R;
import com.cylalix.bluetooth.note.common.ACache;
import com.cylalix.bluetooth.note.common.DataUtils;
import com.cylalix.bluetooth.note.common.DialogUtils;
import com.cylalix.bluetooth.note.common.ToastUtil;
import com.cylalix.bluetooth.note.model.UserModel;
import com.cylalix.bluetooth.note.pen.PenClientCtrl;
import com.cylalix.bluetooth.note.pen.SampleView;
import com.cylalix.bluetooth.note.util.NoteInfo;
import com.cylalix.bluetooth.note.view.AllAngleExpandableButton;
import com.cylalix.bluetooth.note.view.ButtonData;
import com.cylalix.bluetooth.note.view.ButtonEventListener;

import java.util.ArrayList;
import java.util.List;

import kr.neolab.sdk.ink.structure.Dot;
import kr.neolab.sdk.ink.structure.DotType;
import kr.neolab.sdk.util.NLog;

import org.json.JSONObject;

public class EditBookNoteActivity extends BaseActivity {
	/**
	 * Set true at the end of onCreate and false in onDestroy; being public static, it can be read
	 * without an instance.
	 */
	public static boolean isActivate = false;
	/**
	 * The values 0 and white mean "not loaded", which makes getPenColor read the cached colour
	 * again.
	 */
	private static int penColor = Color.WHITE;
	/**
	 * Kept within 1..3 by setPenWidth; getPenWidth reloads it from the cache while it is 1 or out
	 * of range.
	 */
	private static int penWidth = 1;
	protected SampleView mSampleView;
	/**
	 * Ids of the page being shown; they stay -1 until the intent or the first dot supplies them.
	 */
	private int currentSectionId = -1;
	private int currentOwnerId = -1;
	private int currentBookcodeId = -1;
	private int currentPagenumber = -1;
	protected ImageView nav_bar_right;
	protected ImageView button_color;
	AllAngleExpandableButton button;
	private PenClientCtrl penClientCtrl;
	// 电池空间，剩余空间
	int battery, free_memory;
	protected View title_bg;
	/**
	 * Only "action_pen_dot" is handled. The dot's four ids are compared with the current page
	 * before the dot is drawn, so the title is recomputed only on a page change.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("action_pen_dot".equals(action)) {
				Dot dot = intent.getParcelableExtra("dot");
				// Any single mismatch counts as a new page. For example, a dot with pageId 5 while
				// currentPagenumber is 4 updates the ids and the title.
				if (currentSectionId != dot.sectionId
						|| currentOwnerId != dot.ownerId
						|| currentBookcodeId != dot.noteId
						|| currentPagenumber != dot.pageId) {
					// 外层包change page
					currentSectionId = dot.sectionId;
					currentOwnerId = dot.ownerId;
					currentBookcodeId = dot.noteId;
					currentPagenumber = dot.pageId;
					setTitleShow();
				}
				currentSectionId = dot.sectionId;
				currentOwnerId = dot.ownerId;
				currentBookcodeId = dot.noteId;
				currentPagenumber = dot.pageId;
				handleDot(dot);
			}
		}
	};
    /**
     * Lock for sendEmail. The local o in onCreate is a separate variable that hides this field.
     */
    Object o = new Object();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate so the fade animations apply to this transition.
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);// 跳转界面时的动画
		super.onCreate(savedInstanceState);
        // The cached user is kept only if it is a UserModel. Otherwise userModel stays null and
        // sendEmail only shows its toast.
        Object o = ACache.get(this).getAsObject("UserModel.key");
        if(o!=null&&o instanceof UserModel){
            userModel = (UserModel)o;
        }
		penClientCtrl = PenClientCtrl.getInstance(getApplicationContext());
		// The listener is assigned before connectionByAddress(true) is called below.
		connectionListener = new ConnectionListener() {

			@Override
			public void connectionStart() {
				nav_bar_right.setImageResource(R.drawable.pen_connection);
				// The cast works only while R.drawable.pen_connection is an AnimationDrawable
				// resource; any other drawable type throws ClassCastException here.
				AnimationDrawable animationDrawable = (AnimationDrawable) nav_bar_right
						.getDrawable();
				animationDrawable.start();
			}

			@Override
			public void connectionSucess() {
				changePenIcon();
				// 连接成功后就改变按钮，获取状态
				if (penClientCtrl.isAuthorized()) {
					penClientCtrl.reqPenStatus();
				}
			}

			@Override
			public void connectionError(String error) {
				changePenIcon();
			}

			@Override
			public void handleMsg(int penMsgType, String content) {
				EditBookNoteActivity.this.handleMsg(penMsgType, content);
			}
		};
		connectionByAddress(true);
        int sectionId =getIntent().getIntExtra("sectionId", -1);
        int ownerId=getIntent().getIntExtra("ownerId", -1);
        int noteId=     getIntent().getIntExtra("bookcodeId", -1);
        int pageNum=       getIntent().getIntExtra("page_number", -1);
        // All four extras must be set; startBookMainActivity always supplies them. If any one is
        // -1, no page is opened until the first dot arrives.
        if(sectionId!=-1&&ownerId!=-1&&noteId!=-1&&pageNum!=-1){
            currentSectionId = sectionId;
            currentOwnerId = ownerId;
            currentBookcodeId = noteId;
            currentPagenumber = pageNum;
            // changePage is posted, so it runs on the UI thread after onCreate returns rather than
            // during it.
            mSampleView.post(new Runnable() {
                @Override
                public void run() {
                    mSampleView.changePage(currentSectionId, currentOwnerId,
                            currentBookcodeId, currentPagenumber);
                }
            });
        }
        title_bg.setBackgroundResource(R.drawable.shape_edtitle_bg);
		IntentFilter filter = new IntentFilter("action_pen_dot");
		// Paired with the unregisterReceiver call in onDestroy; moving one without the other leaks
		// the receiver or unregisters it twice.
		localBroadcastManager.registerReceiver(mReceiver, filter);
        initFloatButton();
        isActivate = true;
        setTitleShow();
	}

    /**
     * The book key is "section_owner_note", e.g. "1_2_3". The label counts pages from the book's
     * startPageId: page 12 with startPageId 10 gives "第3页".
     */
    private void setTitleShow(){
        NoteInfo noteInfo = NoteInfo.getNoteInfoByBookId(String.format(
                "%d_%d_%d", currentSectionId, currentOwnerId,
                currentBookcodeId));
        String pageIndexName = "第" + (currentPagenumber - noteInfo.startPageId + 1) + "页";
        setAppTitle(pageIndexName);
    }

	/**
	 * 返回
	 */
	private void penBack(View v) {
		saveFile();
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is never called, so Back always broadcasts "action_book_save" and
		// then finishes.
		saveFile();
	}

	private void saveFile() {
		// The save broadcast is sent before finish, so listeners receive it while this activity is
		// still alive.
		localBroadcastManager.sendBroadcast(new Intent("action_book_save"));
		finish();
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * 需要参数
	 *@param context
	 * @param sectionId
	 * @param ownerId
	 * @param bookcodeId
	 * @param page_number
	 * @param isNewTask 是否new store 的task
	 */
	public static void startBookMainActivity(Context context, int sectionId,
			int ownerId, int bookcodeId, int page_number ,boolean isNewTask) {
		Intent intent = new Intent(context, EditBookNoteActivity.class);
		// A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
		if (isNewTask) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
        // When isLogining is false, nothing is started and the caller gets no signal.
        if(isLogining){
			intent.putExtra("sectionId", sectionId);
			intent.putExtra("ownerId", ownerId);
			intent.putExtra("bookcodeId", bookcodeId);
			intent.putExtra("page_number", page_number);
			context.startActivity(intent);
		}

	}

	private void penIcon(View v) {
		changePenIcon();
		if (penClientCtrl.isConnected()) {// 如果是连接状态
			// Both values are clamped to 0..100 before they are shown as percentages. For example,
			// used_memory 120 gives free_memory -20, which is shown as "0%".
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
			DialogUtils.showDialogBattery(this, new DialogUtils.MessageDialogListener() {
				@Override
				public void onCancel(DialogInterface dialog, boolean isbtn) {

				}

				@Override
				public void onClickLeft(View view) {
					// The left button disconnects if the pen is still connected; otherwise it only
					// refreshes the icon.
					if (penClientCtrl.isConnected()) {// 断开连接
						penClientCtrl.disconnect();
					} else {
						changePenIcon();
					}
				}

				@Override
				public void onClickRight(View view) {

				}
			}, free_memory + "%", battery + "%");

		} else {
			DialogUtils.showMessageDialogByLayout(this, new DialogUtils.MessageDialogListener() {

				@Override
				public void onCancel(DialogInterface dialog, boolean isbtn) {

				}

				@Override
				public void onClickLeft(View view) {
					// When the pen is not connected, the left button retries the connection with
					// false, unlike the true passed in onCreate.
					connectionByAddress(false);

				}

				@Override
				public void onClickRight(View view) {

				}
			}, R.layout.note_pen_message_dialog, null);
		}

	}

	/**
	 * 设置状态
	 */
	private void changePenIcon() {
		// The icon reflects isConnected at the moment of the call, so callers invoke this after
		// each state change.
		if (penClientCtrl.isConnected()) {
			nav_bar_right.setImageResource(R.drawable.pen_connection_selector);
		} else {
			nav_bar_right.setImageResource(R.drawable.pen_close_selector);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		resume();
	}

	private void resume() {
		// Runs on every resume, so icon and battery data refresh when the user returns to the
		// page.
		changePenIcon();
		if (penClientCtrl.isAuthorized()) {
			penClientCtrl.reqPenStatus();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isActivate = false;
		localBroadcastManager.unregisterReceiver(mReceiver);
		// The view is released and then nulled; sendEmail checks for null before using it.
		mSampleView.release();
		mSampleView = null;
	}

	/**
	 * 处理笔的矩阵坐标点
	 *
	 * @param dot
	 */
	private void handleDot(Dot dot) {
		NLog.d("handleDot type =" + dot.dotType);
		// The dot is drawn first. Only a pen-down dot is then tested by isActionforEmail, so the
		// email check runs once per stroke rather than once per dot.
		mSampleView.addDot(dot);
		if (DotType.isPenActionDown(dot.dotType)) {
			if (mSampleView.isActionforEmail(dot)) {
				sendEmail();
			}
		}
	}

	/**
	 * 处理笔的各种状态
	 *
	 * @param msgType
	 * @param note
	 */
	private void handleMsg(int msgType, String note) {
		// Any message received while connected restores the connected icon, whatever its type.
		if (penClientCtrl.isConnected()) {
			nav_bar_right.setImageResource(R.drawable.pen_connection_selector);
		}
		switch (msgType) {

			case 17:
				// 获取笔的状态，电池，空间
				JSONObject jsonObject = DataUtils.stringToJsonObject(note);
				if (jsonObject != null) {
					// optInt returns 0 for a missing key, so an empty object gives free_memory 100
					// and battery 0. used_memory 35 gives 65.
					free_memory = 100 - jsonObject.optInt("used_memory");
					battery = jsonObject.optInt("battery");
				}
				break;
		}
	}

	protected View penWidth1Frame;
	protected View penWidth2Frame;
	protected View penWidth3Frame;
	protected View penWidthLay;

	protected ImageView penWidth1, penWidth2, penWidth3;

	/**
	 * Builds nine buttons: entry 0 uses bn_pen_color with 0 as the second argument, and the rest
	 * use 5. drawable and colors are parallel arrays indexed by button position.
	 */
	private void initFloatButton() {
		int penColor = EditBookNoteActivity.getPenColor(this);
		button = (AllAngleExpandableButton) findViewById(R.id.button_expandable);

		final List<ButtonData> buttonDatas;
		buttonDatas = new ArrayList<>();
		int[] drawable = {R.mipmap.bn_pen_color, R.drawable.pen_note_9, R.drawable.pen_note_8,
				R.drawable.pen_note_7, R.drawable.pen_note_6, R.drawable.pen_note_5, R.drawable.pen_note_4,
				R.drawable.pen_note_3, R.drawable.pen_note_2};
		// Must stay the same length and order as drawable, because onButtonClicked indexes both
		// with the same index.
		final int[] colors = {Color.WHITE, Color.BLACK, 0xFFF0360F, 0xFF325AF0, 0xFFB4B4B4, 0xFFFAC828, 0xFFFA288C, 0xFF00BE96, 0xFF8C2DC8};

		for (int i = 0; i < drawable.length; i++) {
			ButtonData buttonData;
			if (i == 0) {
				buttonData = ButtonData.buildIconButton(this, drawable[i], 0);
			} else {
				buttonData = ButtonData.buildIconButton(this, drawable[i], 5);
			}

			buttonData.setBackgroundColorId(this, R.color.white);

			// Highlights the entry matching the saved colour. getPenColor never returns 0 or
			// white, so entry 0 is never preselected.
			if (penColor != 0 && penColor != Color.WHITE){
				if (colors[i] == penColor ){
					buttonData.setBackgroundColorId(this, R.color.grey);
					button_color.setImageResource(drawable[i]);
				}
			}

			buttonDatas.add(buttonData);
		}

		button.setButtonDatas(buttonDatas);

		button.setButtonEventListener(new ButtonEventListener() {
			@Override
			public void onButtonClicked(int index) {
				// pen
				EditBookNoteActivity.setPenColor(colors[index],EditBookNoteActivity.this);

				for (ButtonData buttonData : buttonDatas) {
					buttonData.setBackgroundColorId(EditBookNoteActivity.this, R.color.white);
				}
				buttonDatas.get(index).setBackgroundColorId(EditBookNoteActivity.this, R.color.grey);
				button_color.setImageResource(drawable[index]);
			}

			@Override
			public void onOutViewClicked(int index) {
				//index 0-2
				EditBookNoteActivity.setPenWidth(index + 1 ,EditBookNoteActivity.this);
				penWidth1.setBackground(null);
				penWidth2.setBackground(null);
				penWidth3.setBackground(null);
				if(index+1== 1 ){
					penWidth1.setBackgroundResource(R.drawable.pen_note_width_check);
				}else if(index+1== 2 ){
					penWidth2.setBackgroundResource(R.drawable.pen_note_width_check);
				}else if(index+1== 3 ){
					penWidth3.setBackgroundResource(R.drawable.pen_note_width_check);
				}
			}

			@Override
			public void onExpand() {
				showPenWidth();

			}

			@Override
			public void onCollapse() {
				hindPenWidth();
			}
		});
		// Posted so the three width frames are handed to the button after this setup finishes.
		button.post(new Runnable() {
			@Override
			public void run() {
				ArrayList<View> list = new ArrayList<View>();
				list.add(penWidth1Frame);
				list.add(penWidth2Frame);
				list.add(penWidth3Frame);
				button.addTouchView(list);
			}
		});
	}


	private void hindPenWidth() {
		// A 300 ms fade-out. INVISIBLE is set only at the end so the layout stays visible during
		// the fade, and INVISIBLE keeps its space in the layout.
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		animation.setDuration(300);
		animation.setInterpolator(new AccelerateInterpolator());
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				penWidthLay.post(new Runnable() {
					@Override
					public void run() {
						penWidthLay.setVisibility(View.INVISIBLE);
					}
				});
			}
		});
		penWidthLay.startAnimation(animation);
	}

	public static int getPenColor(Context context) {
		// Reloads from the cache while the static value is unset. A cached 0xFF325AF0 is returned
		// as is. A missing or white cached value falls through and black is stored and returned.
		if (penColor == 0 || penColor == Color.WHITE) {
			ACache aCache = ACache.get(context);
			Object penAcacheObject = aCache.getAsObject("penColor.key");

			if (penAcacheObject != null && penAcacheObject instanceof Integer) {
				penColor = (Integer) penAcacheObject;
				if (penColor != 0 && penColor != Color.WHITE) {
					return penColor;
				}
			}
			EditBookNoteActivity.setPenColor(Color.BLACK, context);

		}
		return penColor;
	}

	public static void setPenColor(int color ,Context context) {
		// Zero and white are rejected, so the static field and the cache never hold them from this
		// path.
		if (color != 0 && color != Color.WHITE) {
			penColor = color;
			ACache aCache = ACache.get(context);
			aCache.put("penColor.key", penColor);
		}
	}

	/**
	 * 获取笔画粗细在1-3之间
	 * @param context
	 * @return
	 */
	public static int getPenWidth(Context context) {
		// Because the test includes 1, a stored width of 1 is re-read from the cache on every
		// call. With no cached Integer, the current value is returned unchanged.
		if (penWidth <= 1 || penWidth > 3) {
			ACache aCache = ACache.get(context);
			Object penAcacheObject = aCache.getAsObject("penWidth.key");
			if (penAcacheObject != null && penAcacheObject instanceof Integer) {
				int width = (Integer) penAcacheObject;
				// A cached 0 or 7 is treated as 1, and that is what is returned.
				if (width < 1 || width > 3) {
					width =  1;//绘制画笔由1-3递增
				}
				penWidth = width;
			}
		}
		return penWidth;
	}

	/**
	 * 设置笔画粗细在1-3之间
	 * @param context
	 */
	public static void setPenWidth(int width,Context context) {
		// Out-of-range input is stored as 1, e.g. 5 becomes 1, in both the static field and the
		// cache.
		if (width < 1 || width > 3) {
			width =  1;//不是1-3之间设为1
		}
		penWidth = width;
		ACache aCache = ACache.get(context);
		aCache.put("penWidth.key", width);
	}

	/**
	 * The layout becomes visible when the fade-in starts. After it ends, the check background is
	 * moved to the current width's frame.
	 */
	private void showPenWidth() {
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		animation.setDuration(300);
		animation.setInterpolator(new AccelerateInterpolator());
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				penWidthLay.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				penWidthLay.post(new Runnable() {
					@Override
					public void run() {
						penWidth1.setBackground(null);
						penWidth2.setBackground(null);
						penWidth3.setBackground(null);
						int index = EditBookNoteActivity.getPenWidth(EditBookNoteActivity.this);
						if (index == 1) {
							penWidth1.setBackgroundResource(R.drawable.pen_note_width_check);
						} else if (index == 2) {
							penWidth2.setBackgroundResource(R.drawable.pen_note_width_check);
						} else if (index == 3) {
							penWidth3.setBackgroundResource(R.drawable.pen_note_width_check);
						}
					}
				});
			}
		});
		penWidthLay.startAnimation(animation);
	}

	UserModel userModel;

	/**
	 * Synchronized on o so overlapping calls run one at a time. With no bound email, only a toast
	 * is shown.
	 */
	private void sendEmail() {
        synchronized (o) {
			if (userModel==null||TextUtils.isEmpty(userModel.userEmail)) {
				ToastUtil.showToast("没有绑定邮箱，不能激活邮件保存功能");
			} else {
				String path = "";
				// getEmailImagePath runs synchronously between showLoading and hideLoading. An
				// empty path, or a null view, means no email intent is built.
				showLoading();
				if (mSampleView != null) {
					path = mSampleView.getEmailImagePath();
				}
				hideLoading();
				if (!TextUtils.isEmpty(path)) {
					final Intent emailIntent = new Intent(
							android.content.Intent.ACTION_SEND);

					String[] emailReciver = new String[]{userModel.userEmail};
					String emailSubject = "subject";
					String emailBody = "body";
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
							emailReciver);
					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
							emailBody);
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
							emailSubject);

					// 添加附件
					emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));

					emailIntent.setType("image/*");

					// 调用系统的邮件系统
					emailIntent.setType("message/rfc822");
					startActivity(Intent.createChooser(emailIntent, "Choose Email Client"));
				}
			}
    }
    }
}
