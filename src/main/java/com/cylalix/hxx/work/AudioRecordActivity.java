/*
 * Records an MP3 through MP3Recorder while a Chronometer shows the elapsed time. The record button
 * cycles through start, pause and resume, and the finish button ends the take. A set of boolean
 * flags decides what each click, back press or screen-off does. On finish, the chronometer's
 * seconds are stored and the recorder is stopped. The file's length is then measured with
 * MediaPlayer: a take longer than one second is passed to AudioPlayActivity for a result, and a
 * shorter one is deleted. An OK result from that screen closes this one.
 */
package com.cylalix.hxx.work;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.czt.mp3recorder.MP3Recorder;
import com.cylalix.hxx.BaseActivity;
import com.cylalix.hxx.R;
import com.cylalix.hxx.utils.DateUtils;
import com.cylalix.hxx.utils.FileUtils;
import com.cylalix.hxx.work.audio.ScreenListener;
import com.cylalix.hxx.work.dialog.NiftyDialogBuilder;

import java.io.File;
import java.io.IOException;

public class AudioRecordActivity extends BaseActivity implements
		View.OnClickListener {

	private Chronometer chronometer;
	private TextView text_status;
	private View leftBtn;
	private Button recordBtn;
	private Button finishBtn;
	/**
	 * True before the first start and set true again by setAudioFinish; recordAudio,
	 * setAudioFinish and onBackPressed all branch on it.
	 */
	private boolean isFirstFlag = true;// 点击完成是否第一次点击 true为第一次 false 为暂停或者录音中
	private boolean isRecording = false;
	private MP3Recorder mRecorder;
	/**
	 * Set by the save dialog or by the recorder's no-volume callback; once true, recordStop skips
	 * the length check, so it neither navigates nor deletes the file.
	 */
	private boolean isCustomFinished = false;
	private boolean isSaveFlag = false;// 是否点击了保存按钮
	private String mUserId, action;
	private String HwId;// 错题再发的作业ID
	private File mp3File;
	private String fileName;
	private MediaPlayer mediaPlayer;
	private ScreenListener mScreenListener;
	/**
	 * Cleared only by the no-volume callback, so recordStop does not add a too-short toast on top
	 * of the no-volume one.
	 */
	private boolean isShowTag = true;// 是否显示时间过短
	/**
	 * Whole seconds parsed from the chronometer text in setAudioFinish and forwarded to
	 * AudioPlayActivity.
	 */
	private int MP3Duration = 0;
	/**
	 * Keeps -1 only if getIntent() is null; otherwise initData replaces it with the WorkType
	 * extra, which defaults to 0.
	 */
	private int workType = -1;

	/**
	 * Only UserId is passed, so workType becomes 0 and HwId is null in initData.
	 */
	public static void launchToPublish(Context context, String userId) {
		Intent intent = new Intent(context, AudioRecordActivity.class);
		intent.putExtra("UserId", userId);
		context.startActivity(intent);
	}

	public static void launchToPublishGuidance(Context context, String userId) {
		Intent intent = new Intent(context, AudioRecordActivity.class);
		intent.putExtra("UserId", userId);
		context.startActivity(intent);
	}

	public static void launchToStudentCommitWorkAnswer(Context context,
			String userId,int type) {
		Intent intent = new Intent(context, AudioRecordActivity.class);
		intent.putExtra("UserId", userId);
		intent.putExtra("WorkType", type);
		context.startActivity(intent);
	}

	public static void launchToStudentCommitHomeworkAgain(Context context,
			String userId, String hwId) {
		Intent intent = new Intent(context, AudioRecordActivity.class);
		intent.putExtra("UserId", userId);
		intent.putExtra("HwId", hwId);
		context.startActivity(intent);
	}
	
	public static void launchToStudentCommitGuidanceAgain(Context context,
			String userId,String userName, String pid) {
		Intent intent = new Intent(context, AudioRecordActivity.class);
		intent.putExtra("UserId", userId);
		intent.putExtra("UserName", userName);
		intent.putExtra("Pid", pid);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView installs the content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_rec);

		// initData must run before the UI is wired, and intiMp3 fixes fileName once, so every
		// start within this activity writes to the same path.
		initData();
		initUI();
		intiMp3();
		
		setTintResource(R.drawable.bg_top);
		// From API 19 the placeholder views are resized to the status bar and navigation bar
		// heights returned by the BaseActivity helpers.
		if (Build.VERSION.SDK_INT >= 19) {
			View navigation_view = findViewById(R.id.navigation_view);
			View status_view = findViewById(R.id.status_view);
			int statusheight = getStatusHeight(this);
			int navigationheight = getNavigationHeight(this);

			LinearLayout.LayoutParams statusParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					statusheight);
			status_view.setLayoutParams(statusParam);

			LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					navigationheight);
			navigation_view.setLayoutParams(Params);
		}
	}

	private void intiMp3() {
	    // Built once, from the audio directory plus the current date string with an .mp3
	    // extension.
	    fileName = FileUtils.getAudioFilePath() + File.separator + DateUtils.getCurDateString2() + ".mp3";
	}

	private void initUI() {
		text_status = (TextView) findViewById(R.id.text_status);
		chronometer = (Chronometer) findViewById(R.id.audio_chronometer);
		leftBtn = findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);

		recordBtn = (Button) findViewById(R.id.recordBtn);
		recordBtn.setOnClickListener(this);

		finishBtn = (Button) findViewById(R.id.finishBtn);
		finishBtn.setOnClickListener(this);
		
		/*关闭屏幕时的处理*/
		mScreenListener = new ScreenListener(AudioRecordActivity.this);
		// Screen-off goes through the same path as the finish button; if nothing has been recorded
		// yet, that path only shows a toast.
		mScreenListener.begin(new ScreenListener.ScreenStateListener() {// 返回屏的状态
					@Override
					public void onUserPresent() {
					}

					@Override
					public void onScreenOn() {
					}

					@Override
					public void onScreenOff() {// 锁屏事件
						setAudioFinish();
					}
				});
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			mUserId = intent.getStringExtra("UserId");

			HwId = intent.getStringExtra("HwId");
			action = intent.getAction();
			workType = getIntent().getIntExtra("WorkType",0);
		}
	}

	/**
	 * First press only: it sets the flags, creates the file, attaches a fresh MP3Recorder with a
	 * no-volume callback, and starts the recorder and the timer together.
	 */
	private void recordStart() {// 点击了开始录音
		isRecording = true;
		text_status.setText(R.string.mic_recording);
		recordBtn.setBackgroundResource(R.drawable.audio_pause_selector);
		isFirstFlag = false;

		finishBtn.setBackgroundResource(R.drawable.audio_finish_unclick);
		finishBtn.setTextColor(Color.parseColor("#f3f3f3"));

		mp3File = new File(fileName);
		try {
			mp3File.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
			// If the file cannot be created, the activity finishes and releases the recorder.
			Toast.makeText(this, "\u521b\u5efa\u5f55\u97f3\u6587\u4ef6\u5931\u8d25,\u8bf7\u68c0\u67e5\u5b58\u50a8\u5361\u662f\u5426\u6302\u8f7d", Toast.LENGTH_SHORT).show();
			finish();
			releaseRecource();
		}
		mRecorder = new MP3Recorder(mp3File);
		mRecorder.setOmp3RecoderListener(new MP3Recorder.OnMp3RecoderListener() {

			@Override
			public void onRecordBaned() {
				// Marks the take as ended by the recorder, so a later recordStop neither navigates
				// nor shows the short-recording toast.
				isCustomFinished = true;
				isShowTag = false;
				Toast.makeText(getActivity(), R.string.mic_no_volume,
						Toast.LENGTH_SHORT).show();
				finish();
				releaseRecource();
			}
		});

		try {
			mRecorder.start();
			// Setting the base to now makes the display start from zero.
			chronometer.setBase(SystemClock.elapsedRealtime());// 计时器清零
			chronometer.start();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), "\u5f55\u97f3\u5931\u8d25,\u8bf7\u68c0\u67e5\u76f8\u5173\u6743\u9650",
					Toast.LENGTH_SHORT).show();
			finish();
			releaseRecource();
		}
	}

	/**
	 * Runs after setAudioFinish has stopped the timer. The measured length must exceed 1000 ms to
	 * go on: for example, 1000 ms deletes the file and shows the toast (unless suppressed), while
	 * 1001 ms opens the playback screen.
	 */
	private void recordStop() {// 录音停止保存不取消
		if (mRecorder != null) {
			mRecorder.stop();
		}
		dismissLoaddialog();
		if (!isCustomFinished) {
			if(getAudioDuration(fileName)>1000){
				ToNextActivity();
			}else{
				File mf = new File(fileName);

				if (mf != null) {
					mf.delete();
				}
				if(isShowTag){
					Toast.makeText(getActivity(), R.string.mic_time_short,
							Toast.LENGTH_SHORT).show();	
				}
			}
			
		}
	}

	/**
	 * Also called from onPause, where a null mRecorder (nothing started yet) makes it a no-op. A
	 * failure here finishes the activity.
	 */
	void RecoderPause() {
		try{
			if (mRecorder != null) {
				chronometer.stop();
				mRecorder.setPause(true);
				isRecording = false;
				text_status.setText(R.string.mic_record_pause);
				recordBtn.setBackgroundResource(R.drawable.audio_record_selector);
				mRecorder.setPause(true);
			}
		}catch(Exception e){
			e.printStackTrace();
			Toast.makeText(getActivity(), "\u5f55\u97f3\u5931\u8d25,\u8bf7\u68c0\u67e5\u76f8\u5173\u6743\u9650",
					Toast.LENGTH_SHORT).show();
			finish();
			releaseRecource();
		}
	}

	/**
	 * Resumes the recorder and moves the timer base back by the displayed time. For example, when
	 * "01:05" is shown, the base becomes now minus 65000 ms, so the paused interval is not
	 * counted.
	 */
	void RecoderGoOn() {
		if (mRecorder != null) {
			isRecording = true;
			mRecorder.setPause(false);
			chronometer
					.setBase(convertStrTimeToLong(chronometer.getText()
							.toString()));//开始后的新的时间基准
			chronometer.start();
			text_status.setText(R.string.mic_recording);

			recordBtn.setBackgroundResource(R.drawable.audio_pause_selector);
			mRecorder.setPause(false);
		}
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	private long getAudioDuration(String filename) {
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(fileName);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			mediaPlayer.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return mediaPlayer.getDuration();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			finish();
			releaseRecource();
		}
	}

	/**
	 * Called after finish() in several paths and again from onDestroy, so stop may be called on
	 * the same recorder more than once.
	 */
	private void releaseRecource() {// 释放资源
		if (mRecorder != null) {
			mRecorder.stop();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		RecoderPause();
	}

	@Override
	public void onDestroy() {

		if (mScreenListener != null) {
			mScreenListener.unregisterListener();
		}

		releaseRecource();

		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Leaves at once when nothing has been recorded since the last finish, or after finish was
		// pressed; otherwise the recording is paused and the save dialog is shown.
		if (isFirstFlag) {
			finish();
			releaseRecource();
		} else if (isSaveFlag) {
			finish();
			releaseRecource();
		} else {
			showSaveDialog();
		}
	}

	/**
	 * Sets isCustomFinished before showing the dialog, so a recordStop reached later skips
	 * navigation. Both buttons close the activity; the right one stops the recorder first.
	 */
	private void showSaveDialog() {// 点击了左上角的返回键的处理

		isCustomFinished = true;// 返回时是否完成
		if (isRecording && mRecorder != null) {
			text_status.setText(R.string.mic_record_pause);
			recordBtn.setBackgroundResource(R.drawable.audio_record_selector);
			mRecorder.setPause(true);
			isRecording = false;
		}
		final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder
				.getInstance(this);
		dialogBuilder.isCancelableOnTouchOutside(false);
		dialogBuilder.withTitle(getString(R.string.mic_save_tip))
				.withMessage(null).withDividerColor(null)
				.withButtonLeftText(getString(R.string.cancel))
				.withButtonRightText(getString(R.string.save))
				.setButtonLeftClick(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogBuilder.dismiss();
						finish();
						releaseRecource();
					}
				}).setButtonRightClick(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogBuilder.dismiss();
						mRecorder.stop();
						finish();
						releaseRecource();
					}
				}).show();
	}

	/**
	 * Parses "mm:ss" or "h:mm:ss" into milliseconds and returns that many ms before now, for use
	 * as a Chronometer base. For example, "1:02:03" gives 3723000. Any other shape counts as 0,
	 * which gives a base of now.
	 */
	protected long convertStrTimeToLong(String strTime) {
		String[] timeArry = strTime.split(":");
		long longTime = 0;
		if (timeArry.length == 2) {
			longTime = Integer.parseInt(timeArry[0]) * 1000 * 60
					+ Integer.parseInt(timeArry[1]) * 1000;
		} else if (timeArry.length == 3) {
			longTime = (Integer.parseInt(timeArry[0]) * 1000) * 60 * 60
					+ (Integer.parseInt(timeArry[1]) * 1000) * 60
					+ Integer.parseInt(timeArry[2]) * 1000;
		}

		return SystemClock.elapsedRealtime() - longTime;
	}

	/**
	 * Same parsing as the method above, but returns whole seconds; for example, "02:30" gives 150.
	 */
	protected int convertStrTimeToSeconds(String strTime) {
		String[] timeArry = strTime.split(":");
		int longTime = 0;
		if (timeArry.length == 2) {
			longTime = Integer.parseInt(timeArry[0]) * 60
					+ Integer.parseInt(timeArry[1]);
		} else if (timeArry.length == 3) {
			longTime = (Integer.parseInt(timeArry[0])) * 60 * 60
					+ (Integer.parseInt(timeArry[1])) * 60
					+ Integer.parseInt(timeArry[2]);
		}

		return longTime;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.leftBtn:
			onBackPressed();
			break;
		case R.id.recordBtn:
			recordAudio();
			break;
		case R.id.finishBtn:
			setAudioFinish();
			break;
		}
	}

	/**
	 * With isFirstFlag the press starts a new take; after that it toggles between pause and resume
	 * according to isRecording.
	 */
	private void recordAudio() {
		if (isFirstFlag) {
			recordStart();
		} else if (isRecording) {
			RecoderPause();
		} else {
			RecoderGoOn();
		}
	}

	/**
	 * The flags are reset and the chronometer is stopped and read before recordStop, so
	 * MP3Duration is already set when ToNextActivity sends it. isSaveFlag makes a later back press
	 * close the screen without the dialog.
	 */
	void setAudioFinish() {
		if (isFirstFlag) {
			Toast.makeText(this, R.string.mic_no_record, Toast.LENGTH_SHORT).show();
		} else {
			recordBtn.setBackgroundResource(R.drawable.audio_record_selector);
			isRecording = false;
			isFirstFlag = true;
			isSaveFlag = true; // 点击了完成按钮
			if (chronometer != null) {
				chronometer.stop();
				MP3Duration = convertStrTimeToSeconds(chronometer.getText()
						.toString());
			}

			text_status.setText(R.string.mic_record);

			finishBtn.setBackgroundResource(R.drawable.audio_finish_unclick);
			finishBtn.setTextColor(Color.parseColor("#7ed3be"));

			showDialog(this);

			recordStop();
		}
	}

	/**
	 * Starts the playback screen with request code 120, which onActivityResult answers.
	 */
	private void ToNextActivity() {
		Intent intent = new Intent(this, AudioPlayActivity.class);
		intent.putExtra("UserId", mUserId);
		intent.putExtra("filePath", fileName);
		intent.putExtra("MP3Duration", MP3Duration);
		intent.putExtra("WorkType", workType);
		startActivityForResult(intent, 120);
	}

}
