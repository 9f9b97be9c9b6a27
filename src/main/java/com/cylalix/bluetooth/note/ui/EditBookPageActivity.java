/*
 * Shows a notebook's pages in a horizontal pager and follows a connected smart pen while the user
 * writes. Pen dots arrive by local broadcast; they are drawn on the SampleView and recorded per
 * page key, and setTitleShow keeps bookPages, the adapter and the visible position in step when
 * the pen moves to another page. A floating expandable button picks ink color and width, and the
 * chosen color is sent to the pen whenever it is connected. Back, a lost page or a destroyed pager
 * item broadcasts a save request. A pen-up that the view marks as an email action saves the page,
 * then mails the image a second later.
 */
package com.cylalix.bluetooth.note.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.cylalix.bluetooth.note.R;
import com.cylalix.bluetooth.note.common.ACache;
import com.cylalix.bluetooth.note.common.DataUtils;
import com.cylalix.bluetooth.note.common.DialogUtils;
import com.cylalix.bluetooth.note.common.DpUtil;
import com.cylalix.bluetooth.note.common.ToastUtil;
import com.cylalix.bluetooth.note.exrecyclerview.FragmentStatePagerAdapter;
import com.cylalix.bluetooth.note.exrecyclerview.RecyclerViewPager;
import com.cylalix.bluetooth.note.model.BookPage;
import com.cylalix.bluetooth.note.model.UserModel;
import com.cylalix.bluetooth.note.pen.PenClientCtrl;
import com.cylalix.bluetooth.note.pen.SampleView;
import com.cylalix.bluetooth.note.util.NoteInfo;
import com.cylalix.bluetooth.note.util.PenDataStorageUtil;
import com.cylalix.bluetooth.note.view.AllAngleExpandableButton;
import com.cylalix.bluetooth.note.view.ButtonData;
import com.cylalix.bluetooth.note.view.ButtonEventListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

import kr.neolab.sdk.ink.structure.Dot;
import kr.neolab.sdk.ink.structure.DotType;

import org.json.JSONObject;

public class EditBookPageActivity extends BaseActivity {
	/**
	 * Handler message codes: the first asks for a save and schedules the second, which sends the
	 * mail.
	 */
	private static final int MSG_SENDMAIL = 1001;
	private static final int MSG_SENDMAIL_SAVED = 1002;
    protected ImageView nav_bar_right, button_color;
    protected SampleView mSampleView;
    protected View penWidthLay, penWidth1Frame,penWidth2Frame, penWidth3Frame;
    protected ImageView penWidth1, penWidth2, penWidth3;
    protected View sampleViewTemp;
    protected RecyclerViewPager mRecyclerView;
    private PenClientCtrl penClientCtrl;
    /**
     * Static flag other code can read; set at the end of onCreate and cleared in finish and
     * onDestroy.
     */
    public static boolean isActivate = false;
    /**
     * Last pen status read by handleMsg; penIcon clamps both to 0..100 before showing them as
     * percentages.
     */
    int battery, free_memory;
    AllAngleExpandableButton button;
    /**
     * Coordinates of the page the pen is writing on; -1 means none yet. They come from the launch
     * intent, then from every received dot.
     */
    private int currentSectionId = -1;
    private int currentOwnerId = -1;
    private int currentBookcodeId = -1;
    private int currentPagenumber = -1;
	/**
	 * Pages backing the pager, in display order. Both adapters read it directly, so every change
	 * must be followed by notifyDataSetChanged.
	 */
	LinkedList<BookPage> bookPages = new LinkedList<BookPage>();
	/**
	 * Page numbers, as strings, known for the current note. Storage fills it through
	 * pageNumListener, and setTitleShow pushes each page it appends.
	 */
	Stack<String> stringStack = new Stack<String>();

	/**
	 * Dots per notepage key in arrival order; cleared when the pen moves to a different page.
	 */
	Hashtable<String, ArrayList<Dot>> mMapStrokes = new Hashtable<String, ArrayList<Dot>>();
	/**
	 * Replaces the stack's contents instead of appending; a null stack leaves it empty.
	 */
	PageNumListener pageNumListener = new PageNumListener() {
		@Override
		public void pageNumStringStack(Stack<String> stringStack1) {
			stringStack.clear();
			if(stringStack1!=null) {
				stringStack.addAll(stringStack1);
			}
		}
	};
	/**
	 * Lock for setTitleShow, which calls itself on the same thread; Java monitors are reentrant,
	 * so the nested call does not block.
	 */
	Object os = new Object();
	/**
	 * Set on every pager page change. It lets the next dot on the current page scroll the pager
	 * back once, then stays false until the next swipe.
	 */
	boolean changepage = true;

	protected void onCreate(Bundle savedInstanceState) {
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.note_activity_bookedit_page);
		initView();
		// Stays null when the cache holds nothing or an object of another type.
		Object o = ACache.get(this).getAsObject("UserModel.key");
		if (o != null && o instanceof UserModel) {
			userModel = (UserModel) o;
		}
		penClientCtrl = PenClientCtrl.getInstance(getApplicationContext());
		// Assigned before connectionByAddress(true) below, so that connection attempt reports
		// through these callbacks.
		connectionListener = new ConnectionListener() {
			@Override
			public void connectionStart() {
				nav_bar_right.setImageResource(R.drawable.pen_connection);
				AnimationDrawable animationDrawable = (AnimationDrawable) nav_bar_right.getDrawable();
				animationDrawable.start();
			}

			@Override
			public void connectionSucess() {
				// On success the icon is refreshed, pen status is requested and the saved ink
				// color is pushed to the pen tip.
				changePenIcon();
				if (penClientCtrl.isConnected()) {
					penClientCtrl.reqPenStatus();
					penClientCtrl.reqSetupPenTipColor(EditBookNoteActivity.getPenColor(EditBookPageActivity.this));
				}
			}

			@Override
			public void connectionError(String result) {
				changePenIcon();
				// A failed connection saves the open page through the same broadcast the receiver
				// handles.
				localBroadcastManager.sendBroadcast(new Intent("action_pen_page_lost"));
			}

			@Override
			public void handleMsg(int penMsgType, String content) {
				EditBookPageActivity.this.handleMsg(penMsgType, content);
			}
		};
		connectionByAddress(true);
		int sectionId = getIntent().getIntExtra("sectionId", -1);
		int ownerId = getIntent().getIntExtra("ownerId", -1);
		int noteId = getIntent().getIntExtra("bookcodeId", -1);
		int pageNum = getIntent().getIntExtra("page_number", -1);
		// The starting page is taken only when all four extras are present. changePage is posted
		// to the view's queue, so it runs after onCreate returns.
		if (sectionId != -1 && ownerId != -1 && noteId != -1 && pageNum != -1) {
			currentSectionId = sectionId;
			currentOwnerId = ownerId;
			currentBookcodeId = noteId;
			currentPagenumber = pageNum;
			mSampleView.post(new Runnable() {
				@Override
				public void run() {
					mSampleView.changePage(currentSectionId, currentOwnerId, currentBookcodeId, currentPagenumber);
				}
			});
		}
        // One receiver handles dots, lost pages and page updates; it is unregistered in onDestroy.
        IntentFilter filter = new IntentFilter("action_pen_dot");
        filter.addAction("action_pen_page_lost");
        filter.addAction("action_page_updated");
        localBroadcastManager.registerReceiver(mReceiver, filter);
		initFloatButton();
		// bookPages is seeded from stored page images before initViewPager, so the adapter's first
		// layout already has them.
		noteInfo = (NoteInfo) getIntent().getSerializableExtra("bean");
		if (noteInfo != null) {
			ArrayList<BookPage> bookPagesloc = PenDataStorageUtil.getPageImagePaths(noteInfo, pageNumListener);
			bookPages.clear();
			bookPages.addAll(bookPagesloc);
		}
		initViewPager();
		setAppTitle("");
		// With the current ids this either scrolls to the matching page or, when bookPages is
		// empty, appends an entry for currentPagenumber.
		setTitleShow(false);
		if (penClientCtrl.isConnected()) {
			penClientCtrl.reqSetupPenTipColor(EditBookNoteActivity.getPenColor(this));
		}
		isActivate = true;
	}


	private void initView() {
		nav_bar_right = ((ImageView) findViewById(R.id.nav_bar_right));
		mSampleView = ((SampleView) findViewById(R.id.sampleView));
		penWidthLay = findViewById(R.id.penWidthLay);
		penWidth1 = ((ImageView) findViewById(R.id.penWidth1));
		penWidth2 = ((ImageView) findViewById(R.id.penWidth2));
		penWidth3 = ((ImageView) findViewById(R.id.penWidth3));
		penWidth1Frame = findViewById(R.id.penWidth1Frame);
		penWidth2Frame = findViewById(R.id.penWidth2Frame);
		penWidth3Frame = findViewById(R.id.penWidth3Frame);
		button_color = (ImageView) findViewById(R.id.button_color);
		sampleViewTemp =  findViewById(R.id.sampleViewTemp);
		mRecyclerView = (RecyclerViewPager) findViewById(R.id.viewpager);
		findViewById(R.id.nav_bar_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				penBack(v);				
			}
		});
		findViewById(R.id.nav_bar_right).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				penIcon(v);				
			}
		});
	}

	private void changeNoteMessage(int position) {
	}

	/**
	 * Makes the pager show currentPagenumber. The note id is built as section_owner_book, e.g.
	 * 3_27_601. While scanning, an entry from another note reloads the list for this note,
	 * notifies, and posts a re-run. An entry with the current page is scrolled to when the pager
	 * is idle. No match with end false repeats the scan with end true. With end true, a page
	 * already in stringStack is replayed through action_pen_tempdot, and any other page is
	 * appended as a new entry. Each notify posts a re-run, so the next pass finds the new entry
	 * and scrolls to it.
	 */
	private void setTitleShow(boolean end) {
		synchronized (os) {
			String pennoteid = String.format("%d_%d_%d",currentSectionId,currentOwnerId,currentBookcodeId);
			NoteInfo pennoteInfo = NoteInfo.getNoteInfoByBookId(pennoteid);
			if(!bookPages.isEmpty()) {

				for (int i = 0; i < bookPages.size(); i++) {
					if(!bookPages.get(i).noteInfo.noteId.equalsIgnoreCase(pennoteid)) {
						bookPages.clear();
						bookPages.addAll(PenDataStorageUtil.getPageImagePaths(pennoteInfo, pageNumListener));
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
							mRecyclerView.post(new Runnable() {
								@Override
								public void run() {
									setTitleShow(false);
									changeNoteMessage(mRecyclerView.getCurrentPosition());
								}
							});
						}
			    		return;
					}
					if (currentPagenumber == bookPages.get(i).page) {
						// Scrolling is skipped during a drag or settle so a user swipe is not
						// overridden.
						if(mRecyclerView.getScrollState() == RecyclerViewPager.SCROLL_STATE_IDLE){
							mRecyclerView.scrollToPosition(i);
						}
						return;
					}
				}
				if(end) {
					if (stringStack.contains(String.valueOf(currentPagenumber))) {
						Intent intenttemp = new Intent("action_pen_tempdot");
						intenttemp.putExtra("sectionId", currentSectionId);
						intenttemp.putExtra("ownerId",currentOwnerId);
						intenttemp.putExtra("bookcodeId",currentBookcodeId);
						intenttemp.putExtra("page_number", currentPagenumber);
						localBroadcastManager.sendBroadcast(intenttemp);
					} else {
						BookPage bookPage = new BookPage();
						bookPage.noteInfo = pennoteInfo;
						bookPage.page = currentPagenumber;
						bookPage.pathImage = "";
						stringStack.push(String.valueOf(bookPage.page));
						bookPage.lastModified = System.currentTimeMillis();
						// Insertion index check: with startPageId 5 and page 4, 4 - 5 + 1 = 0 and
						// the entry goes to the front; any other result appends it.
						int pageNum = currentPagenumber - pennoteInfo.startPageId + 1;
						if (pageNum == 0) {
							bookPages.add(0, bookPage);
						} else {
							bookPages.add(bookPage);
						}
						if (bookPages.size() > 1) {

						}
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
							// Posted so the adapter processes the new count before the re-run
							// searches and scrolls.
							mRecyclerView.post(new Runnable() {
								@Override
								public void run() {
									setTitleShow(false);
									changeNoteMessage(mRecyclerView.getCurrentPosition());
								}
							});
						}
					}
				}else{
					setTitleShow(true);
				}
			}else {
				setAppTitle("");
				BookPage bookPage = new BookPage();
				bookPage.noteInfo = pennoteInfo;
				bookPage.page = currentPagenumber;
				bookPage.pathImage = "";
				stringStack.push(String.valueOf(bookPage.page));
				bookPage.lastModified = System.currentTimeMillis();
				bookPages.add(bookPage);
				if (bookPages.size() > 1) {

				}
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
					mRecyclerView.post(new Runnable() {
						@Override
						public void run() {
							setTitleShow(false);
							changeNoteMessage(mRecyclerView.getCurrentPosition());
						}
					});
				}
			}
		}

	}

	/**
	 * Back button and system back both request a save, then finish.
	 */
	private void penBack(View v) {
		saveFile();
		finish();
	}

	public void onBackPressed() {
		saveFile();
		finish();
	}

	/**
	 * Only broadcasts; the writing is done by whichever receivers handle action_book_save, and
	 * this returns at once.
	 */
	private void saveFile() {
		localBroadcastManager.sendBroadcast(new Intent("action_book_save"));
	}

	/**
	 * The flag is cleared as soon as finish is requested, before onDestroy runs.
	 */
	@Override
	public void finish() {
		super.finish();
		isActivate = false;
	}


	NoteInfo noteInfo;
    /**
     * Starts the screen only while isLogining is true; otherwise the call does nothing. flag adds
     * NEW_TASK for callers without an activity, and the "activity" extra records that an Activity
     * launched it.
     */
    public static void startBookMainActivity(Context context, int sectionId, int ownerId, int noteId, int pageNum, boolean flag, NoteInfo noteInfo) {
        Intent intent = new Intent(context, EditBookPageActivity.class);
        if (flag) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if(isLogining) {
            intent.putExtra("sectionId", sectionId);
            intent.putExtra("ownerId", ownerId);
            intent.putExtra("bookcodeId", noteId);
            intent.putExtra("page_number", pageNum);
            intent.putExtra("bean", noteInfo);
			if (context instanceof Activity) {
                intent.putExtra("activity", true);
            }
            context.startActivity(intent);
        }
    }

	/**
	 * When connected, shows battery and memory; the right button changes the pen password and the
	 * left one disconnects. When not connected, the left button of the message dialog retries the
	 * connection.
	 */
	private void penIcon(View v) {
		changePenIcon();
		if (penClientCtrl.isConnected()) {
			// Clamping example: used_memory 120 gives free_memory -20, which is shown as 0%.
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
				public void onClickRight(View v) {
					changePenPass();
				}

				@Override
				public void onClickLeft(View v) {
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
			DialogUtils.showMessageDialogByLayout(this, new DialogUtils.MessageDialogListener() {
				@Override
				public void onClickRight(View v) {

				}

				@Override
				public void onClickLeft(View v) {
					connectionByAddress(false);
				}

				@Override
				public void onCancel(DialogInterface dialog, boolean isbtn) {

				}
			}, R.layout.note_pen_message_dialog, null);
		}
	}

	/**
	 * The color button is only visible while a pen is connected, because picks are pushed to the
	 * pen.
	 */
	private void changePenIcon() {
		if (penClientCtrl.isConnected()) {
			button.setVisibility(View.VISIBLE);
			nav_bar_right.setImageResource(R.drawable.pen_connection_selector);
		} else {
			button.setVisibility(View.INVISIBLE);
			nav_bar_right.setImageResource(R.drawable.pen_close_selector);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		resume();
	}

	/**
	 * Runs on every resume, so a connect or disconnect that happened while away shows up in the
	 * icon.
	 */
	private void resume() {
		changePenIcon();
		if (penClientCtrl.isConnected()) {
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
		mSampleView.release();
		mSampleView = null;
	}

	/**
	 * Any message while connected replaces the animated connecting drawable with the connected
	 * icon. Type 17 carries JSON: with used_memory 30 free_memory becomes 70. optInt returns 0 for
	 * missing keys, so a missing used_memory reads as 100 free.
	 */
	private void handleMsg(int penMsgType, String content) {
		if (penClientCtrl.isConnected()) {
			nav_bar_right.setImageResource(R.drawable.pen_connection_selector);
		}
		switch (penMsgType) {
		case 17:
			JSONObject jsonObject = DataUtils.stringToJsonObject(content);
			if (jsonObject != null) {
				free_memory = 100 - jsonObject.optInt("used_memory");
				battery = jsonObject.optInt("battery");
			}
			break;
		}
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent data) {
			String action = data.getAction();
			if ("action_pen_dot".equals(action)) {
				Dot dot = data.getParcelableExtra("dot");
				// A dot on the current page: if a swipe has left another page in view and the
				// pager is idle, setTitleShow scrolls back once. notepage is only built when
				// empty, so the existing key is kept.
				if (currentSectionId == dot.sectionId && currentOwnerId == dot.ownerId && currentBookcodeId == dot.noteId
						&& currentPagenumber == dot.pageId) {
					if(changepage) {
						int scrollState =mRecyclerView.getScrollState();
						if (scrollState == mRecyclerView.SCROLL_STATE_IDLE){
							int point = mRecyclerView.getCurrentPosition();
							if(bookPages!=null && point<bookPages.size() && point>=0 && bookPages.get(point).page!=currentPagenumber){
								setTitleShow(false);
								changepage = false;
							}
						}
					}
					currentSectionId = dot.sectionId;
					currentOwnerId = dot.ownerId;
					currentBookcodeId = dot.noteId;
					currentPagenumber = dot.pageId;
					if (TextUtils.isEmpty(notepage))
						notepage = currentSectionId + "_" + currentOwnerId + "_" + currentBookcodeId + "_" + currentPagenumber;
					handleDot(dot);
				} else {
					currentSectionId = dot.sectionId;
					currentOwnerId = dot.ownerId;
					currentBookcodeId = dot.noteId;
					currentPagenumber = dot.pageId;
					notepage = currentSectionId + "_" + currentOwnerId + "_" + currentBookcodeId + "_" + currentPagenumber;
					mMapStrokes.clear();
					handleDot(dot);
					setTitleShow(false);
				}
			} else if ("action_pen_page_lost".equals(action)) {
				saveFile();
			} else if ("action_page_updated".equals(action)) {
				// Updates apply only to the current note. An unknown page number is added through
				// setTitleShow. For the current page with type 2 or 3, the view is redrawn and its
				// dots are requested again via action_pen_tempdot.
				final int sectionIdtask=data.getIntExtra("sectionId", -1);
				final int ownerIdtask=data.getIntExtra("ownerId", -1);
				final int noteIdtask=data.getIntExtra("bookcodeId", -1);
				final int pageNumtask=data.getIntExtra("page_number", -1);
				final int type = data.getIntExtra("page_type", -1);
				if (sectionIdtask==currentSectionId && ownerIdtask==currentOwnerId && noteIdtask==currentBookcodeId) {
					if (!stringStack.contains(String.valueOf(pageNumtask))) {
						setTitleShow(false);
					} else {
						if (pageNumtask == currentPagenumber && (3 == type || 2 == type)) {
                            mSampleView.refreshPage();
                            mSampleView.post(new Runnable() {
                                @Override
                                public void run() {
                                    sampleViewTemp.setVisibility(View.GONE);
                                    sampleViewTemp.setVisibility(View.VISIBLE);
                                    Intent intenttemp = new Intent("action_pen_tempdot");
									intenttemp.putExtra("sectionId", sectionIdtask);
									intenttemp.putExtra("ownerId",ownerIdtask);
									intenttemp.putExtra("bookcodeId",noteIdtask);
									intenttemp.putExtra("page_number", pageNumtask);
                                    localBroadcastManager.sendBroadcast(intenttemp);
                                }
                            });
						}
					}
				}
			}
		}
	};

	/**
	 * Draws the dot first. A pen-up that the view flags as an email action queues the
	 * save-then-mail sequence, and the dot is then stored under notepage, creating the list on
	 * first use.
	 */
	private void handleDot(Dot dot) {
		mSampleView.addDot(dot);
		if (DotType.isPenActionUp(dot.dotType) && mSampleView.isActionforEmail(dot)) {
			mHandler.sendEmptyMessage(MSG_SENDMAIL);
		}
		if (mMapStrokes.get(notepage) == null)
			mMapStrokes.put(notepage, new ArrayList<Dot>());
		mMapStrokes.get(notepage).add(dot);
	}

	/**
	 * Created during field initialisation on the main thread, so its messages, including the
	 * delayed mail, run there.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == MSG_SENDMAIL) {
				saveFile();
				// The mail goes a second later without blocking the main thread, so the save
				// broadcast is delivered and has time to write the image before the mail picks it
				// up.
				sendEmptyMessageDelayed(MSG_SENDMAIL_SAVED, 1000);
			} else if (msg.what == MSG_SENDMAIL_SAVED) {
				sendEmail();
			}
		};
	};

	/**
	 * Returns the live list for the key, creating an empty one if needed. Callers never get null,
	 * and they see dots added later.
	 */
	public ArrayList<Dot> getDots(String notepage) {
		if (mMapStrokes.get(notepage) == null) {
			mMapStrokes.put(notepage, new ArrayList<Dot>());
		}
		return mMapStrokes.get(notepage);
	}

	String notepage;

	/**
	 * Index 0 is the swatch showing the current color, padded by twice the pen width (width 3
	 * gives 6). Indices 1 to 8 pair drawable1[i] with colors[i]. A saved color that matches a
	 * swatch is marked grey and copied to the color and width previews.
	 */
	private void initFloatButton() {

		final int penColor = EditBookNoteActivity.getPenColor(EditBookPageActivity.this);

		button = (AllAngleExpandableButton) findViewById(R.id.button_expandable);
		final List<ButtonData> buttonDatas = new ArrayList<ButtonData>();
		final int[] drawable1 = { R.mipmap.bn_pen_color, R.drawable.pen_note_9, R.drawable.pen_note_8,
				R.drawable.pen_note_7, R.drawable.pen_note_6, R.drawable.pen_note_5, R.drawable.pen_note_4,
				R.drawable.pen_note_3, R.drawable.pen_note_2 };
		final int[] colors = { 0xffffffff, 0xff000000, 0xFFF93610, 0xFF3C6BF0, 0xFFFF2084, 0xFFFBCB26, 0xFFBDBDBD,
				0xFF27E0C8, 0xFF9C3FCD };
		int[] drawableRes = drawable1;
		for (int i = 0; i < drawableRes.length; i++) {
			ButtonData buttonData;
			if (i == 0) {
				buttonData = ButtonData.buildIconButton(this, drawableRes[i],
						EditBookNoteActivity.getPenWidth(this) * 2);
				buttonData.setBackgroundColor(penColor);
				buttonData.setIconPaddingDp(EditBookNoteActivity.getPenWidth(this) * 2);

			} else {
				buttonData = ButtonData.buildIconButton(this, drawableRes[i], 5);
				buttonData.setBackgroundColorId(this, R.color.white);
			}
			// The match is skipped when the saved color is 0 or white; white is colors[0], which
			// belongs to the swatch.
			if(penColor!=0 && penColor!=0xffffffff){
				if(i !=0){
					if(colors[i] == penColor){
						buttonData.setBackgroundColorId(this, R.color.grey);
						button_color.setImageResource(drawableRes[i]);
						penWidth1.setImageResource(drawableRes[i]);
						penWidth2.setImageResource(drawableRes[i]);
						penWidth3.setImageResource(drawableRes[i]);
					}
				}
			}
			buttonDatas.add(buttonData);
		}

		button.setButtonDatas(buttonDatas);
		button.setButtonEventListener(new ButtonEventListener() {

			@Override
			public void onButtonClicked(int index) {
				EditBookNoteActivity.setPenColor(colors[index], EditBookPageActivity.this);
				if (penClientCtrl.isConnected()) {
					penClientCtrl.reqSetupPenTipColor(colors[index]);
				}
				for(ButtonData buttonData :buttonDatas){
					buttonData.setBackgroundColorId(EditBookPageActivity.this, R.color.white);
				}
                buttonDatas.get(index).setBackgroundColorId(EditBookPageActivity.this, R.color.grey);
				buttonDatas.get(0).setBackgroundColor(colors[index]);
				buttonDatas.get(0).setIconPaddingDp(EditBookNoteActivity.getPenWidth(EditBookPageActivity.this) * 2);
				button_color.setImageResource(drawable1[index]);
				penWidth1.setImageResource(drawable1[index]);
				penWidth2.setImageResource(drawable1[index]);
				penWidth3.setImageResource(drawable1[index]);

			}

			@Override
			public void onOutViewClicked(int index) {
                EditBookNoteActivity.setPenWidth(index + 1, EditBookPageActivity.this);
                penWidth1.setBackground(null);
                penWidth2.setBackground(null);
                penWidth3.setBackground(null);
                if ((index + 1) == 1) {
                    penWidth1.setBackgroundResource(R.drawable.pen_note_width_check);
                } else if ((index + 1) == 2) {
                    penWidth2.setBackgroundResource(R.drawable.pen_note_width_check);
                } else if ((index + 1) == 3) {
                    penWidth3.setBackgroundResource(R.drawable.pen_note_width_check);
                }
                changeUIPenWidth(index + 1);
				buttonDatas.get(0).setIconPaddingDp(EditBookNoteActivity.getPenWidth(EditBookPageActivity.this) * 2);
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
		// Deferred to the button's queue; registers the width frames as touch targets and sizes
		// the preview to the saved width once.
		button.post(new Runnable() {
			@Override
			public void run() {
				ArrayList<View> views = new ArrayList<View>();
				views.add(penWidth1Frame);
				views.add(penWidth2Frame);
				views.add(penWidth3Frame);
				button.addTouchView(views);
				changeUIPenWidth(EditBookNoteActivity.getPenWidth(EditBookPageActivity.this));
			}
		});
	}

	/**
	 * Formats the RGB channels as #RRGGBB in upper case, dropping alpha; 0xFF3C6BF0 gives
	 * "#3C6BF0".
	 */
	public String toHexEncoding(int color) {
		StringBuffer sb = new StringBuffer();
		String R, G, B;
		R = Integer.toHexString(Color.red(color));
		G = Integer.toHexString(Color.green(color));
		B = Integer.toHexString(Color.blue(color));
		// 判断获取到的R,G,B值的长度 如果长度等于1 给R,G,B值的前边添0
		R = R.length() == 1 ? "0" + R : R;
		G = G.length() == 1 ? "0" + G : G;
		B = B.length() == 1 ? "0" + B : B;
		sb.append("#");
		sb.append(R.toUpperCase());
		sb.append(G.toUpperCase());
		sb.append(B.toUpperCase());
		return sb.toString();
	}

	/**
	 * Preview size per width: 1 gives 12 dp, 2 gives 15 dp, 3 gives 19 dp; any other value leaves
	 * the size unchanged.
	 */
	private void changeUIPenWidth(int penWidth) {
		ViewGroup.LayoutParams layoutParams = button_color.getLayoutParams();
		switch (penWidth) {
		case 1:
			layoutParams.width =  DpUtil.dip2px(12);
			layoutParams.height = DpUtil.dip2px(12);
			button_color.setLayoutParams(layoutParams);
			break;
		case 2:
			layoutParams.width =  DpUtil.dip2px(15);
			layoutParams.height =  DpUtil.dip2px(15);
			button_color.setLayoutParams(layoutParams);
			break;
		case 3:
			layoutParams.width =  DpUtil.dip2px(19);
			layoutParams.height =  DpUtil.dip2px(19);
			button_color.setLayoutParams(layoutParams);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Fades the width panel over 300 ms. It is made invisible only after the animation ends,
	 * posted so the change happens outside the animation callback.
	 */
	private void hindPenWidth() {
		Animation alphaAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		alphaAnimation.setDuration(300);
		alphaAnimation.setInterpolator(new AccelerateInterpolator());
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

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

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		penWidthLay.startAnimation(alphaAnimation);
	}

	/**
	 * The panel becomes visible when the fade starts so the fade-in is seen. When it ends, only
	 * the saved width's image is marked.
	 */
	private void showPenWidth() {
		Animation alphaAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		alphaAnimation.setDuration(300);
		alphaAnimation.setInterpolator(new AccelerateInterpolator());
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				penWidthLay.setVisibility(View.VISIBLE);

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				penWidthLay.post(new Runnable() {
					@Override
					public void run() {
                        penWidth1.setBackground(null);
                        penWidth2.setBackground(null);
                        penWidth3.setBackground(null);
                        int PenWidth = EditBookNoteActivity.getPenWidth(EditBookPageActivity.this);
                        if (PenWidth == 1) {
                            penWidth1.setBackgroundResource(R.drawable.pen_note_width_check);
                        } else if (PenWidth == 2) {
                            penWidth2.setBackgroundResource(R.drawable.pen_note_width_check);
                        } else if (PenWidth == 3) {
                            penWidth3.setBackgroundResource(R.drawable.pen_note_width_check);
                        }
					}
				});


			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		penWidthLay.startAnimation(alphaAnimation);
	}
	/**
	 * Mails the page image. An empty address shows a toast and stops. With storage mounted, the
	 * view's image is copied into a share directory on external storage, and a same-named older
	 * copy is deleted first. An ACTION_SEND intent then carries the address, a subject when the
	 * note has a name, and the PNG. An empty path or missing file sends nothing; a copy failure or
	 * no mail app shows a toast.
	 */
	private synchronized void sendEmail() {
		if (userModel != null && TextUtils.isEmpty(userModel.userEmail)) {
			ToastUtil.showToast("没有绑定邮箱，不能激活邮件保存功能");
		} else {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				showLoading();
				String path = "";
				if (mSampleView != null) {
					path = mSampleView.getEmailImagePath();
				}
				hideLoading();
				if (!TextUtils.isEmpty(path)) {
					File p = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
							+ File.separator + "whty_notes", "share");
					if (!p.exists() && !p.mkdirs()) {
						ToastUtil.showToast("分享目录创建失败");
					} else {
						File f = new File(path);
						Uri uri = null;
						if (f != null && f.exists() && f.isFile()) {
							String dest = p.getAbsolutePath() + File.separator + f.getName();
							File destf = new File(dest);
							if (destf.exists() && destf.isFile()) {
								destf.delete();
							}
							boolean iscopy = PenDataStorageUtil.copyFile(path, dest);
							if (!iscopy) {
								ToastUtil.showToast("笔记数据处理失败！");
								return;
							} else {
								uri = Uri.fromFile(new File(dest));
							}
						}
						if (uri != null) {
							Intent intent = new Intent(Intent.ACTION_SEND);
							try {
								String[] tos = { userModel.userEmail };
								intent.putExtra(Intent.EXTRA_EMAIL, tos);
								if (mSampleView.mNoteinfo != null && !TextUtils.isEmpty(mSampleView.mNoteinfo.noteName)) {
									String subject = String.format("墨香笔记[%s]", mSampleView.mNoteinfo.noteName);
									intent.putExtra(Intent.EXTRA_SUBJECT, subject);
								}
								intent.putExtra(Intent.EXTRA_STREAM, uri);
								intent.setType("image/png");
								Intent.createChooser(intent, "请选择邮箱客户端");
								// NEW_TASK is set on the intent itself, which is the one started
								// here.
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
								ToastUtil.showToast("亲!没有找到邮箱客户端哦!");
							}
						}
					}
				}
			}
		}
	}

	UserModel userModel;

	/**
	 * Builds a fresh BookNoteFragment for each position. Its ids come from splitting noteId on
	 * "_", and paper is the page's position within the note. Page 12 with startPageId 10 gives 12
	 * - 10 + 1 = 3. If an id part fails to parse, the fragment gets only the saved state.
	 */
	class FragmentsAdapter extends FragmentStatePagerAdapter {

		public FragmentsAdapter(FragmentManager fm) {
			super(fm);

		}

		@Override
		public int getItemCount() {
			return bookPages.size();
		}

		@Override
		public Fragment getItem(int position, Fragment.SavedState savedState) {
			Fragment f = new BookNoteFragment();
			Bundle bundle = new Bundle();
			String[] in = bookPages.get(position).noteInfo.noteId.split("_");
			int page = bookPages.get(position).page - bookPages.get(position).noteInfo.startPageId + 1;
			try {
				bundle.putInt("sectionId", Integer.parseInt(in[0]));
				bundle.putInt("ownerId", Integer.parseInt(in[1]));
				bundle.putInt("bookcodeId", Integer.parseInt(in[2]));
				bundle.putInt("page_number", bookPages.get(position).page);
				bundle.putInt("paper", page);
				f.setArguments(bundle);
			} catch (NumberFormatException ex) {
				f.setInitialSavedState(savedState);
				return f;
			}
			return f;
		}

		@Override
		public void onDestroyItem(int position, Fragment fragment) {
			localBroadcastManager.sendBroadcast(new Intent("action_pen_page_lost"));
		}
	}

	private FragmentsAdapter mAdapter;
	/**
	 * Horizontal pager over bookPages. Each page change sets changepage, so the next dot on the
	 * pen's page can pull the view back.
	 */
	protected void initViewPager() {
		LinearLayoutManager layout = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
		mRecyclerView.setLayoutManager(layout);
		mAdapter = new FragmentsAdapter(getSupportFragmentManager());
		mRecyclerView.setAdapter(mAdapter);
		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.setLongClickable(true);
		mRecyclerView.addOnPageChangedListener(new RecyclerViewPager.OnPageChangedListener() {
			@Override
			public void OnPageChanged(int oldPosition, int newPosition) {
				changeNoteMessage(newPosition);
				changepage = true;
			}
		});
	}

	/**
	 * Caching variant keyed by noteId_page. A cached fragment is reused for the same page, and
	 * arguments are set whenever there is no saved state or the fragment has no arguments yet.
	 */
	class FragmentsmAdapter extends FragmentStatePagerAdapter {
		LinkedHashMap<String, Fragment> mFragmentCache = new LinkedHashMap<String, Fragment>();

		public FragmentsmAdapter(FragmentManager fm) {
			super(fm);

		}
        @Override
		public int getItemCount() {
			return bookPages.size();
		}

		@Override
		public Fragment getItem(int position, Fragment.SavedState savedState) {
			String pageid = String.format("%s_%s",bookPages.get(position).noteInfo.noteId,bookPages.get(position).page);
			Fragment f;
			if(mFragmentCache.containsKey(pageid)){
				f = mFragmentCache.get(pageid);
			}else{
				f = new BookNoteFragment();
			}
			String[] in = bookPages.get(position).noteInfo.noteId.split("_");

			int page = bookPages.get(position).page - bookPages.get(position).noteInfo.startPageId + 1;
			if(savedState!=null && f.getArguments()!=null) {
				if (!mFragmentCache.containsKey(pageid)) {
					f.setInitialSavedState(savedState);
				}
			}else {
				Bundle bundle = new Bundle();
				bundle.putInt("sectionId",Integer.parseInt(in[0]));
				bundle.putInt("ownerId", Integer.parseInt(in[1]));
				bundle.putInt("bookcodeId", Integer.parseInt(in[2]));
				bundle.putInt("page_number", bookPages.get(position).page);
				bundle.putInt("paper",page);
				f.setArguments(bundle);
			}
			mFragmentCache.put(pageid, f);

			return f;
		}

		@Override
		public void onDestroyItem(int position, Fragment fragment) {
			// keep at most five cached fragments, dropping the oldest first
			while (mFragmentCache.size() > 5) {
				// keys[0] is the first key inserted: LinkedHashMap keeps insertion order, and
				// putting an existing key again does not move it.
				Object[] keys = mFragmentCache.keySet().toArray();
				mFragmentCache.remove(keys[0]);
			}
			localBroadcastManager.sendBroadcast(new Intent("action_pen_page_lost"));
		}
	}

	/**
	 * Delegates to the view, which must not have been released in onDestroy.
	 */
	public Bitmap getMBitmap(int sectionId, int ownerId, int bookcodeId, int pageNum) {
		return mSampleView.getMBitmap(sectionId,ownerId,bookcodeId,pageNum);
	}

	/**
	 * Callback through which the storage code hands over the stack of page numbers it found for a
	 * note.
	 */
	public interface PageNumListener{
		void pageNumStringStack(Stack<String> stringStack);
	}

}
