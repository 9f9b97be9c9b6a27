/*
 * Runs as a sticky background service that takes live pen dots and offline stroke files from the
 * pen SDK and turns them into saved strokes, page-change broadcasts and app navigation. Each live
 * dot is colored, sized and checked for symbols, then offered to two concurrent queues. A
 * broadcast thread opens the page editor and forwards each dot as action_pen_dot, while a DB
 * thread groups pen-tip dots into strokes in mStrokeList. mStrokeList is shared with the main
 * thread and is flushed to PenStrokesSyncTask on page change, on action_book_save and in
 * onDestroy, each time under its own lock. Offline transfers report through action_load_offline
 * with type 0 once at the start, 1 for progress and 2 at the end.
 */
package com.cylalix.bluetooth.note.pen;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.cylalix.bluetooth.note.cloudapi.DataSyncService;
import com.cylalix.bluetooth.note.common.ACache;
import com.cylalix.bluetooth.note.common.DateTimeUtils;
import com.cylalix.bluetooth.note.common.JumpClass;
import com.cylalix.bluetooth.note.model.UserModel;
import com.cylalix.bluetooth.note.ui.EditBookNoteActivity;
import com.cylalix.bluetooth.note.ui.EditBookPageActivity;
import com.cylalix.bluetooth.note.ui.SubjectBookActivity;
import com.cylalix.bluetooth.note.util.NoteInfo;
import com.cylalix.bluetooth.note.util.PenInfo;
import com.cylalix.bluetooth.note.util.PenStrokesImp;
import com.cylalix.bluetooth.note.util.PenStrokesSyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import kr.neolab.sdk.ink.structure.Dot;
import kr.neolab.sdk.ink.structure.DotType;
import kr.neolab.sdk.ink.structure.Stroke;
import kr.neolab.sdk.metadata.IMetadataCtrl;
import kr.neolab.sdk.metadata.MetadataCtrl;
import kr.neolab.sdk.metadata.structure.Symbol;
import kr.neolab.sdk.pen.IPenCtrl;
import kr.neolab.sdk.pen.PenCtrl;
import kr.neolab.sdk.pen.offline.OfflineFileParser;
import kr.neolab.sdk.pen.penmsg.IOfflineDataListener;
import kr.neolab.sdk.pen.penmsg.IPenDotListener;
import kr.neolab.sdk.util.NLog;

import org.json.JSONException;
import org.json.JSONObject;

public class NeoSampleService extends Service implements PenStrokesImp {
	private final static String TAG = NeoSampleService.class.getSimpleName();
	public static Boolean SAVE_QUE_DATA_PLAN_B = false;

	private IPenCtrl mPenCtrl;
	protected LocalBroadcastManager	localBroadcastManager;
	/**
	 * The same Dot object goes to both queues, and each consumer thread polls only its own, so the
	 * broadcast thread's waits for the editor activity never hold up stroke building.
	 */
	private Queue<Dot> mDotQueueForDB = null;
	private Queue<Dot> mDotQueueForBroadcast = null;
	private DotConsumerForDBThread mDBThread = null;
	private DotConsumerForBroadcastThread mBroadcastThread = null;
	private boolean ready = false;
	private PenInfo mPeninfo;
	/**
	 * Page last announced by write_page_changed, also stamped on symbol_action broadcasts; written
	 * only in sendBroadcastIfPageChanged.
	 */
	private int curSectionId;
	private int curOwnerId;
	private int curBookcodeId;
	private int curPageNumber;
	IMetadataCtrl metadataCtrl;
	private Handler mHandler;
    /**
     * Pen-tip down dot of the stroke in progress, kept until its up dot so checkSymbol can compare
     * both ends of the stroke.
     */
    private Dot checkSymbolDownDot = null;
    ArrayList<Symbol> checkSymbols = new ArrayList<Symbol>();
    /**
     * Finished strokes waiting to be handed to PenStrokesSyncTask; it is also the lock object for
     * every read and write of the list, because the DB thread adds to it while the main thread
     * flushes it.
     */
    ArrayList<Stroke> mStrokeList = new ArrayList<Stroke>();
	/**
	 * 0 until the first progress message of a transfer, then 1, so the type-0 start broadcast goes
	 * out once; reset to 0 by message 52 and by saveDataFinish.
	 */
	int loadofflinestart = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		mPenCtrl = PenCtrl.getInstance();
		mPenCtrl.setDotListener(mPenReceiveDotListener);
		mPenCtrl.setOffLineDataListener(mOfflineDataListener);
		metadataCtrl = MetadataCtrl.getInstance();
		mHandler = new Handler();

		// The queues must exist before the threads start, because each run loop polls its queue at
		// once.
		mDotQueueForDB = new ConcurrentLinkedQueue<Dot>();
		mDotQueueForBroadcast = new ConcurrentLinkedQueue<Dot>();
		mDBThread = new DotConsumerForDBThread(this);
		// Daemon threads do not keep the process alive on their own.
		mDBThread.setDaemon(true);
		mDBThread.start();
		mBroadcastThread = new DotConsumerForBroadcastThread();
		mBroadcastThread.setDaemon(true);
		mBroadcastThread.start();
		initIntentFilter();
		NLog.d("Service Initialize complete");
	}

	private void startSyncToCloud() {
		// Sync starts only when a cached UserModel exists and has a non-empty penAddress;
		// otherwise the call does nothing.
		Object object = ACache.get(NeoSampleService.this).getAsObject("UserModel.key");
		if (null != object && object instanceof UserModel) {
			UserModel mUser = (UserModel) object;
			String penAddress = mUser.penAddress;
			if (!TextUtils.isEmpty(penAddress)) {
				Intent i = new Intent(NeoSampleService.this, DataSyncService.class);
				startService(i);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		NLog.d("onDestroy");
		// Strokes not yet flushed are handed to the sync task with argument 1 before the receiver
		// and threads are torn down.
		synchronized (mStrokeList) {
			if (mStrokeList.size() > 0) {
				PenStrokesSyncTask mTask = new PenStrokesSyncTask(NeoSampleService.this, null, mStrokeList);
				mTask.execute(new Integer[] { 1 });
				mStrokeList.clear();
			}
		}
		deinitIntentFilter();
		// Each run loop catches the interrupt from its wait and loops again.
		if (mDBThread != null) mDBThread.interrupt();
		if (mBroadcastThread != null) mBroadcastThread.interrupt();
	}

	private void initIntentFilter() {
		IntentFilter intentFilter = new IntentFilter("action_book_save");
		intentFilter.addAction("action_pen_message");
		intentFilter.addAction("action_pen_collection");
		intentFilter.addAction("action_sync_cloud");
		intentFilter.addAction("action_sync_error_cloud");
		localBroadcastManager.registerReceiver(mBroadcastReceiver, intentFilter);
	}

	private void deinitIntentFilter() {
		localBroadcastManager.unregisterReceiver(mBroadcastReceiver);
	}

	private void broadcastOffline(int type, int content) {
		Intent intent = new Intent("action_load_offline");
		intent.putExtra("offline_type", type);
		intent.putExtra("offline_content", content);
		localBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * Runs on the main thread for every action registered in initIntentFilter;
	 * action_sync_error_cloud is accepted but leaves nothing changed.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("action_book_save".equals(action)) {
				Log.i(TAG, "===ACTION_SAVE_BOOK");
				// Resetting both threads' page ids to -1 makes the next dot count as a page
				// change, so the editor is reopened and the book cover is checked again.
				mBroadcastThread.Save();
				mDBThread.Save();
				synchronized (mStrokeList) {
					if(mStrokeList.size()>0){
						PenStrokesSyncTask mTask = new PenStrokesSyncTask(NeoSampleService.this,null, mStrokeList);
						mTask.execute(new Integer[]{1});
						mStrokeList.clear();
					}
				}
			} else if ("action_pen_collection".equals(action)) {
				bookcodeIded = "";
				Log.d(TAG, "ACTION_PEN_COLLECTiONBOOK" + bookcodeIded);
			} else if ("action_sync_cloud".equals(action)) {
				Log.i(TAG, "start startSyncToCloud");
				startSyncToCloud();
			} else if ("action_sync_error_cloud".equals(action)) {

			} else if ("action_pen_message".equals(action)) {
				int penMsgType = intent.getIntExtra("message_type", 0);
				String content = intent.getStringExtra("content");

				switch (penMsgType) {
				case 5:
				case 49:
					Log.d(TAG, "offline data send start!!!");
					break;

				case 50:
					try {
						JSONObject job = new JSONObject(content);
						int total = job.getInt("total_size");
						int received = job.getInt("received_size");
						int progress = 0;
						progress = (int) (100 * received / total);
						String strProgress = String.format("%d%%", progress);
						Log.d(TAG, "offline data send status => total : " + total + ", progress : " + received);
						if(loadofflinestart==0){
							loadofflinestart=1;
							broadcastOffline(0, 0);
						}
						broadcastOffline(1,(int)(received*100.0F/total));

					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;

				case 51:
					Log.d(TAG, "offline data send success!!!");
					// Parsing from the stored files happens here only for protocol version 1.
					if (mPenCtrl.getProtocolVersion() == 1) {
						parseOfflineData();
					}
					break;
				case 52:
					broadcastOffline(2,-1);
					loadofflinestart = 0;
					break;
				case 53:
					Log.i(TAG, "OFFLINE_DATA_FILE_CREATED");
					try {
						JSONObject job = new JSONObject(content);
						int sectionId = job.getInt("section_id");
						int owenerId = job.getInt("owner_id");
						int noteId = job.getInt("note_id");
						int pageId = job.getInt("page_id");
						String filePath = job.getString("file_path");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 17:
					if (content != null) {
						Gson mg = new Gson();
						// The content JSON is mapped onto PenInfo by Gson and kept in mPeninfo
						// only if parsing yields an object.
						PenInfo info = mg.fromJson(content, PenInfo.class);
						if (info != null) {
							mPeninfo = info;
							Log.i(TAG, info.toString());
						}
					}
					break;
				default:
					break;
				}
			}
		}
	};
	
	String bookcodeIded = "";
	private IPenDotListener mPenReceiveDotListener = new IPenDotListener() {
		@Override
		public void onReceiveDot(Dot dot) {
            // The color comes from EditBookNoteActivity and is written into the dot, so both
            // queues and the strokes built from it carry that color.
            int color = EditBookNoteActivity.getPenColor(NeoSampleService.this);
            dot.color = color;
			if (DotType.isPenActionDown(dot.dotType)) {
				// Width is set only on the down dot; insertStrokeDotsArray later takes stroke
				// thickness from the first dot's twist.
				SampleView.setStrokeWidth(dot, NeoSampleService.this);
			}
		    NeoSampleService.this.checkSymbol(dot);
		   
			// Runs before enqueueing so the page-change broadcast is sent before the dot is
			// forwarded.
			sendBroadcastIfPageChanged(dot.sectionId, dot.ownerId, dot.noteId, dot.pageId);
			enqueueDot(dot);
			enqueueDotForBroadcast(dot);
		}
	};

	private IOfflineDataListener mOfflineDataListener = new IOfflineDataListener() {
		@Override
		public void onReceiveOfflineStrokes(Stroke[] strokes, int section, int owner, int note) {
			// Strokes with no dots are logged and dropped; the rest get the current pen color and
			// width and are saved together with argument 2, with this service as the callback.
			ArrayList<Stroke> asyncstrokes = new ArrayList<Stroke>();
			for (Stroke s : strokes) {
				if (s.size() > 0) {
					NLog.d("onReceiveOfflineStrokes s sectionId=" + s.sectionId + " ownerId=" + s.ownerId + " noteId=" + s.noteId + " pageId=" + s.pageId);
					int color = EditBookNoteActivity.getPenColor(NeoSampleService.this);
					s.color = color;
					SampleView.setStrokeWidth(s, NeoSampleService.this);
					asyncstrokes.add(s);
				} else {
					NLog.e("onReceiveOfflineStrokes Dot size =0!!");
				}
			}
			if (asyncstrokes != null && asyncstrokes.size() > 0) {
				new PenStrokesSyncTask(NeoSampleService.this, NeoSampleService.this, asyncstrokes).execute(new Integer[] { 2 });
			}
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		NLog.d("onStartCommand: " + startId);

		// START_STICKY asks the system to recreate the service after it is killed, so the pen
		// listeners are registered again in onCreate.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		NLog.d("onBind - service binding");
		// Returning null means clients cannot bind; they talk to the service only through local
		// broadcasts.
		return null;
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
		NLog.d("onRebind");
	}

	@Override
	public boolean onUnbind(Intent intent) {
		NLog.d("onUnbind");
		return super.onUnbind(intent);
	}

	private void enqueueDot(Dot dotArray) {
		// The dot is queued before notifying, and notifyAll must hold the monitor of the same
		// queue object the consumer waits on.
		mDotQueueForDB.offer(dotArray);
		synchronized (mDotQueueForDB) {
			mDotQueueForDB.notifyAll();
		}
	}

	private void enqueueDotForBroadcast(Dot dotArray) {
		mDotQueueForBroadcast.offer(dotArray);
		synchronized (mDotQueueForBroadcast) {
			mDotQueueForBroadcast.notifyAll();
		}
	}

	/**
	 * Sends the dot to local listeners.
	 */
	private void broadcastDot(Dot dot) {
		NLog.d("broadcastDot send: sectionId:" + dot.sectionId + " ownerId:" + dot.ownerId + " noteId:" + dot.noteId + " pageId:" + dot.pageId + " dotType:" + dot.dotType);
		Intent intent = new Intent("action_pen_dot");
		intent.putExtra("dot", dot);
		localBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * Sends a page-changed broadcast when the dot lands on another page.
	 */
	private void sendBroadcastIfPageChanged(int sectionId, int ownerId, int bookcodeId, int pageNumber) {
		// A change of section, owner or note resets curPageNumber to -1 so the page check below
		// always fires; for example, moving from page 5 of note 1 to page 5 of note 2 still sends
		// write_page_changed.
		if (curSectionId != sectionId || curOwnerId != ownerId || curBookcodeId != bookcodeId) {
			curSectionId = sectionId;
			curOwnerId = ownerId;
			curBookcodeId = bookcodeId;
			curPageNumber = -1;
			curBookcodeId = bookcodeId;
		}
		// Only the page number is compared here, so repeated dots on the same page send no
		// broadcast.
		if (curPageNumber != pageNumber) {
			curPageNumber = pageNumber;
			sendPageChangedBroadcast();
			ready = false;
			NLog.d("sendBroadcastIfPageChanged ready=" + ready);
		}
	}

	/**
	 * bookcodeIded remembers the last book already checked, so the cache lookup runs only when the
	 * book changes. Clearing it with action_pen_collection forces the next check. A book already
	 * in the cached list only opens SubjectBookActivity, and only for package com.cylalix.hxx with no
	 * subjectId. An unknown book is added to the cache and announced with action_pen_addbook.
	 */
	private void checkBookCover(String bookcodeId){
		Log.e("====1", bookcodeIded + "--"+bookcodeId);
		if (TextUtils.isEmpty(bookcodeIded) || !bookcodeIded.equalsIgnoreCase(bookcodeId)) {
			ArrayList<NoteInfo> mDataList = (ArrayList<NoteInfo>) ACache.get(NeoSampleService.this).getAsObject(NoteInfo.key());
			if (mDataList == null) mDataList = new ArrayList<NoteInfo>();
			for (NoteInfo mNoteInfo : mDataList) {
				if (mNoteInfo.noteId.equalsIgnoreCase(bookcodeId)) {
					Log.e("====2", bookcodeIded + "--"+bookcodeId);
					bookcodeIded = bookcodeId;
					if (TextUtils.isEmpty(mNoteInfo.subjectId) && this.getPackageName().equalsIgnoreCase("com.cylalix.hxx")) {
						Bundle mBundle = new Bundle();
						mBundle.putSerializable("bean", mNoteInfo);
						JumpClass.pageTask(NeoSampleService.this, SubjectBookActivity.class, mBundle);
					}
					return;
				}
			}
			// A book not in the cache is looked up by id; if that returns null nothing is cached
			// and bookcodeIded stays as it was, so the lookup repeats on the next page change.
			NoteInfo mNoteInfo = NoteInfo.getNoteInfoByBookId(bookcodeId);
			if (mNoteInfo != null) {
				Log.e("====3", bookcodeIded + "--"+bookcodeId);
				mNoteInfo.updateTime = System.currentTimeMillis();
				mNoteInfo.createTime = DateTimeUtils.Datetime2String(new Date(mNoteInfo.updateTime), 8);
				mDataList.add(mNoteInfo);
				ACache.get(NeoSampleService.this).put(NoteInfo.key(), mDataList);
				Intent intent = new Intent("action_pen_addbook");
				intent.putExtra("info", mNoteInfo);
				localBroadcastManager.sendBroadcast(intent);
				bookcodeIded = bookcodeId;
			}
		}
	}

	private void checkSymbol(Dot dot){
	    // Only dots with pen tip type 0 take part in symbol detection.
	    if(dot.penTipType==0){
            if (DotType.isPenActionDown(dot.dotType)) {
                checkSymbolDownDot = dot;
            } else if (DotType.isPenActionUp(dot.dotType)) {
                if (metadataCtrl == null || checkSymbolDownDot == null) {
                    return;
                }
                // Symbols are looked up at the up point and at the stored down point; testSymbols
                // below, every symbol on the page, is used only for logging.
                Symbol[] list = metadataCtrl.findApplicableSymbols(dot.noteId, dot.pageId, dot.x, dot.y);
                Symbol[] listDw = metadataCtrl.findApplicableSymbols(checkSymbolDownDot.noteId, checkSymbolDownDot.pageId, checkSymbolDownDot.x,
                        checkSymbolDownDot.y);
                checkSymbolDownDot = null;
                checkSymbols.clear();
                Symbol[] testSymbols = metadataCtrl.findApplicableSymbols(dot.noteId, dot.pageId);
                if(testSymbols!=null)
                {
                    for(Symbol symbol:testSymbols)
                    {
                        NLog.d("testSymbols symbol="
                                + "  x="+symbol.getX()
                                +",y="+symbol.getY()
                                +",w="+symbol.getWidth()
                                +",h="+symbol.getHeight()
                        );
                    }
                }
                // A symbol counts only if both ends of the stroke lie in it; for example, a down
                // inside symbols A and B and an up inside B leaves only B.
                if (list != null && listDw != null) {
                    for (Symbol s : list) {
                        for (Symbol sDw : listDw) {
                            if (s.getId().equals(sDw.getId())) {
                                checkSymbols.add(s);
                                break;
                            }
                        }
                    }
                    // One symbol_action broadcast is sent per matched symbol, tagged with the page
                    // from the last page-change check.
                    for (Symbol s : checkSymbols) {
                    	Intent intent = new Intent("symbol_action");
					intent.putExtra("sectionId", curSectionId);
					intent.putExtra("ownerId", curOwnerId);
					intent.putExtra("bookcodeId", curBookcodeId);
					intent.putExtra("page_number", curPageNumber);
					intent.putExtra("symbolId", s.getId());
					localBroadcastManager.sendBroadcast(intent);
                    }
                }
            }
        }
	}
	
	/**
	 * send message to home page and client page
	 */
	private void sendPageChangedBroadcast() {
		NLog.i("Page Changed-> " + "curSectionId:" + curSectionId + " curOwnerId:" + curOwnerId + " curBookcodeId:" + curBookcodeId + " curPageNumber:" + curPageNumber);
		Intent intent = new Intent("write_page_changed");
		intent.putExtra("sectionId", curSectionId);
		intent.putExtra("ownerId", curOwnerId);
		intent.putExtra("bookcodeId", curBookcodeId);
		intent.putExtra("page_number", curPageNumber);
		localBroadcastManager.sendBroadcast(intent);
	}

	private final class DotConsumerForBroadcastThread extends Thread {
		/**
		 * Starting at -1 makes the first dot count as a change, which opens the page activity.
		 */
		private int currentSectionId = -1;
		private int currentOwnerId = -1;
		private int currentBookcodeId = -1;
		private int currentPageId = -1;

		public void Save() {
			currentSectionId = -1;
			currentOwnerId = -1;
			currentBookcodeId = -1;
			currentPageId = -1;
		}

		@Override
		public void run() {
			setName(getClass().getSimpleName());
			while (true) {
				// The consumer waits on the queue's monitor when empty and wakes on notifyAll from
				// enqueueDotForBroadcast.
				if (mDotQueueForBroadcast.isEmpty() == false) {
					Dot dot = mDotQueueForBroadcast.poll();
					if (dot != null) {
						checkNotebookAndPageChange(dot);
						broadcastDot(dot);
					}
				} else {
					try {
						synchronized (mDotQueueForBroadcast) {
							mDotQueueForBroadcast.wait();
						}
					} catch (InterruptedException e) {
						NLog.d("DotConsumerThread Interrupted!!" + e);
					}
				}
			}
		}

		private void checkNotebookAndPageChange(Dot dot) {
			// Any change of section, owner, note or page, not just the book, reopens the editor
			// for that page before the dot is broadcast.
			if (currentSectionId != dot.sectionId || currentOwnerId != dot.ownerId || currentBookcodeId != dot.noteId || currentPageId != dot.pageId) {
				currentSectionId = dot.sectionId;
				currentOwnerId = dot.ownerId;
				currentBookcodeId = dot.noteId;
				currentPageId = dot.pageId;
				// Example: section 1, owner 2, note 3 give the book code 1_2_3.
				String bookCode = currentSectionId + "_" + currentOwnerId + "_" + currentBookcodeId;
				NoteInfo info = NoteInfo.getNoteInfoByBookId(bookCode);
				EditBookPageActivity.startBookMainActivity(NeoSampleService.this, currentSectionId, currentOwnerId, currentBookcodeId, currentPageId, true, info);
				Log.i(TAG, "EditBookPageActivity:" + EditBookPageActivity.isActivate);
				if (!EditBookPageActivity.isActivate) {
					// wait up to five seconds for the page activity to come up
					try {
						long starTime = System.currentTimeMillis();
						long diffTime = 0;
						// Polls every 200 ms until the activity reports isActivate or more than
						// 5000 ms have passed, then sleeps 200 ms more so dots broadcast next find
						// a receiver.
						while (!EditBookPageActivity.isActivate && diffTime <= 5 * 1000) {
							Thread.sleep(200);
							diffTime = System.currentTimeMillis() - starTime;
						}
						Thread.sleep(200);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				Log.i(TAG, "EditBookPageActivity:" + EditBookPageActivity.isActivate);
			}
		}
	}

	private final class DotConsumerForDBThread extends Thread {

		/**
		 * Dots collected for the current stroke; 0 means no down dot has been stored yet.
		 */
		private int dotCount = 0;
		private int eraserDotCount = 0;
		private int currentSectionId = -1;
		private int currentOwnerId = -1;
		private int currentBookcodeId = -1;
		private int currentPageId = -1;
		/**
		 * Dots of the stroke in progress, reused for every stroke and cleared by
		 * insertStrokeDotsArray.
		 */
		private ArrayList<Dot> dotArray;

		public DotConsumerForDBThread(Context context) {
			dotArray = new ArrayList<Dot>(100);
		}

		public void Save() {
			currentSectionId = -1;
			currentOwnerId = -1;
			currentBookcodeId = -1;
			currentPageId = -1;
		}

		public void run() {
			setName(getClass().getSimpleName());
			while (true) {
				if (mDotQueueForDB.isEmpty() == false) {
					Dot dot = mDotQueueForDB.poll();
					if (dot != null) {
						insert(dot);
					}

				} else {
					try {
						synchronized (mDotQueueForDB) {
							mDotQueueForDB.wait();
						}
					} catch (InterruptedException e) {
						NLog.d("DotConsumerThread Interrupted!!" + e);
					}
				}
			}
		}

		/**
		 * Collects pen-tip dots into dotArray and turns them into a stroke on pen up.
		 */
		public void insert(Dot dot) {
			// A page change is handled first so a pending stroke from the old page is closed
			// before this dot is stored.
			checkNotebookAndPageChange(dot);
			if (DotType.isPenActionDown(dot.dotType)) {
				checkNotebookAndPageChange(dot);
				if (dot.penTipType == 0)
				{
					dotArray.add(dot);
					dotCount++;
				}
			}
			else if (DotType.isPenActionMove(dot.dotType))
			{
				if (dot.penTipType == 0) {
					// a move without a preceding down gets a synthetic down dot
					if (dotCount == 0) {
						Dot startDot = new Dot(dot.x, dot.y, dot.pressure, DotType.PEN_ACTION_DOWN.getValue(), dot.timestamp, dot.sectionId, dot.ownerId, dot.noteId, dot.pageId, dot.color, dot.penTipType, dot.tiltX, dot.tiltY,
								dot.twist);

						// The synthetic down dot goes through insert, so it is stored ahead of the
						// move dot and dotCount becomes 1.
						insert(startDot);
					}

					dotArray.add(dot);
					dotCount++;
				}
			}
			else if (DotType.isPenActionUp(dot.dotType) && dot.penTipType == 0)
			{
				dotArray.add(dot);
				dotCount++;
				insertStrokeDotsArray(dotArray,false);
			}
		}
		private void checkNotebookAndPageChange(Dot dot){
			boolean isPageChanged = false;
			// On a change, strokes already in mStrokeList belong to the old page and are flushed
			// with argument 1 before the new page's ids are stored.
			if (currentSectionId != dot.sectionId || currentOwnerId != dot.ownerId || currentBookcodeId != dot.noteId || currentPageId != dot.pageId) {
				synchronized (mStrokeList) {
					if(mStrokeList.size()>0){
						PenStrokesSyncTask mTask = new PenStrokesSyncTask(NeoSampleService.this,null, mStrokeList);
						mTask.execute(new Integer[]{1});
						mStrokeList.clear();
					}
				}
				currentSectionId = dot.sectionId;
				currentOwnerId = dot.ownerId;
				currentBookcodeId = dot.noteId;
				currentPageId = dot.pageId;
				isPageChanged = true;
			}
			if (isPageChanged) {
				// The book code uses the section_owner_note format that checkBookCover compares
				// against cached NoteInfo ids.
				String bookcodeId = String.format("%d_%d_%d", currentSectionId, currentOwnerId, currentBookcodeId);
				checkBookCover(bookcodeId);
				// close the pending stroke with an up dot
				if (dotArray.size() > 0) {
					Dot lastDot = dotArray.get(dotArray.size() - 1);
					Dot upDot = new Dot(lastDot.x, lastDot.y, lastDot.pressure, DotType.PEN_ACTION_UP.getValue(), lastDot.timestamp, lastDot.sectionId, lastDot.ownerId, lastDot.noteId, lastDot.pageId, lastDot.color, lastDot.penTipType,lastDot.tiltX,lastDot.tiltY,lastDot.twist);
					dotArray.add(upDot);
					insertStrokeDotsArray(dotArray,false);
				}
			}
		}
		/**
		 * Every call in this class passes isEraser false, so dotCount is the counter reset here.
		 */
		private void insertStrokeDotsArray(ArrayList<Dot> dotArray,boolean isEraser)
		{
			Stroke strokePoints = null;
			for (Dot dot : dotArray) {
				if (strokePoints == null) {
					// The stroke takes section, owner, note, page and color from the first dot,
					// and thickness from that dot's twist; an empty array builds no stroke.
					strokePoints = new Stroke(dot.sectionId, dot.ownerId, dot.noteId, dot.pageId, dot.color);
					strokePoints.penTipType = dot.penTipType;
					strokePoints.thickness = dot.twist;
				}
				strokePoints.add(dot);
			}
			if (strokePoints != null) {
				synchronized (mStrokeList) {
					mStrokeList.add(strokePoints);
				}
			}
			// Clearing the shared array and counter prepares for the next down dot.
			dotArray.clear();
			if (isEraser) {
				this.eraserDotCount = 0;
			} else {
				dotCount = 0;
			}
		}
	}

	@Override
	public void loadDataFinish(ArrayList<Stroke> asyncstrokes) {
	}

	@Override
	public void saveDataFinish(int result) {
		// A negative result ends the offline transfer with type 2 and content -1; anything else
		// ends it with 100.
		if (result < 0) {
			broadcastOffline(2,-1);
		}
		else {
			broadcastOffline(2,100);
		}
		loadofflinestart = 0;
	}

	private void parseOfflineData() {
		Log.i(TAG, "offline:parseOfflineData");
		String[] offlineFiles = OfflineFileParser.getOfflineFiles();
		// With no offline files there is nothing to parse and no end broadcast is sent from here.
		if (offlineFiles == null || offlineFiles.length == 0) return;
		for (String path : offlineFiles) {
			Log.i(TAG, "offline:" + path);
			try {
				OfflineFileParser parser = new OfflineFileParser(path);
				Stroke[] strokes = parser.parse();
				ArrayList<Stroke> asyncstrokes = new ArrayList<Stroke>();
				Collections.addAll(asyncstrokes, strokes);
				if (strokes != null && strokes.length > 0) {
					// Parsed strokes are saved with argument 3, with this service as the callback.
					new PenStrokesSyncTask(NeoSampleService.this, this, asyncstrokes).execute(new Integer[] { 3 });
				}

				// Reached only when parsing succeeds; a file whose parse throws is logged and left
				// in place.
				parser.delete();
			} catch (Exception e) {
				Log.e(TAG, "parse file exeption occured.", e);
			}
		}
	}

}
