/*
 * Plays one audio file and, for a recording, lets the user upload it. The intent extras decide
 * whether the source is a local path or a remote URL to preview. A remote preview is downloaded to
 * a cache file named after the URL's MD5 before a MediaPlayer prepares it asynchronously. A
 * countdown view runs alongside playback, and its completion resets the play button through the
 * handler. A static set of URLs being downloaded is shared by every instance in the process, so
 * only one download runs per URL.
 */
package com.cylalix.hxx.work;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvirex.plugin.utils.MD5Util;
import com.cylalix.bluetooth.note.common.ToastUtil;
import com.cylalix.hxx.BaseActivity;
import com.cylalix.hxx.R;
import com.cylalix.hxx.accout.bean.AamUserBeanUtils;
import com.cylalix.hxx.utils.FileUtils;
import com.cylalix.hxx.work.audio.Anticlockwise;
import com.cylalix.hxx.work.audio.Anticlockwise.OnTimeCompleteListener;
import com.cylalix.hxx.work.dialog.NiftyDialogBuilder;
import com.cylalix.hxx.work.dialog.UploadDialog;
import com.cylalix.hxx.work.manager.UploadFileManager;

import java.io.File;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.Cancelable;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.common.Callback.ProgressCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AudioPlayActivity extends BaseActivity {
	private View leftBtn;
	private Anticlockwise mTimer;
	private Button recordBtn;
	private Button uploadBtn;
	private String fileName ; 
	/**
	 * isFirstPlay and isPlay drive the play button: the first click calls start, and later clicks
	 * toggle between pause and resume.
	 */
	private boolean isPlay = false;
	private boolean isPreview = false;
	private boolean isFirstPlay = true;
	public static String ACTION_PREVIEW = "action_preview";
	private MediaPlayer mediaPlayer;
	private boolean fromLocal = false;
	private boolean localChoose = false;
	/**
	 * Length in whole seconds, rounded up from the player's milliseconds; for example, 2500 ms
	 * gives ceil(2.5) = 3.
	 */
	private int Duration = 0;
	/**
	 * Milliseconds saved on pause and passed to seekTo on resume; it is reset to 0 when playback
	 * ends.
	 */
	private int currentPosition = 0;
	private int MP3Duration = 0;	
	private String mAction = "";
	private int workType = -1;//练习类型
	private String mUserId;
	private String mUserName;
	private String mPid;
	private String mHwId;
	private String title;
	private TextView titleTextView;
	private UploadDialog mUploadDialog;
	private UploadFileManager manager;
	private boolean mLoading = false;
	private Cancelable mDownload;
	/**
	 * Built during field initialisation on the thread that creates the activity, so timer
	 * completion is handled on that thread's looper. It stops the timer, reloads its length and
	 * resets the buttons.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			  mTimer.stop ();
			  initTimer();
			  onMeadiaFinished();
		}
	};
	
	/**
	 * Static, so a URL already being fetched by another open screen of this class is not fetched a
	 * second time.
	 */
	private static HashSet<String> downloadingMP3Urls = new HashSet<String>();
	
	/**
	 * Equality and hash use only url, so two instances with the same url but different times
	 * compare equal.
	 */
	private class Mp3Url {
		String url;
		long time;
		public Mp3Url(String url, long time) {
			this.url = url;
			this.time = time;
		}		
		@Override
		public int hashCode() {
			return url.hashCode();
		}
		@Override
		public boolean equals(Object obj) {
			if(!(obj instanceof Mp3Url)){
				return false;
			}
			if(obj == this){
				return true;
			}
			return url.equals(((Mp3Url)obj).url);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to be called before any content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_play_activity);
		// initData runs first because initUI reads isPreview and fromLocal to decide whether the
		// upload button shows.
		initData();
		initUI();
		setTintResource(R.drawable.bg_top);
		if (Build.VERSION.SDK_INT >= 19) {
			View navigation_view = findViewById(R.id.navigation_view);
			View status_view = findViewById(R.id.status_view);
			int statusheight = getStatusHeight(this);
			int navigationheight = getNavigationHeight(this);
			// -1 is MATCH_PARENT, and the placeholder views are sized to the status bar and
			// navigation bar heights.
			status_view.setLayoutParams(new LayoutParams(-1, statusheight));
			navigation_view
					.setLayoutParams(new LayoutParams(-1, navigationheight));
		}
	}

	private void initData() {
		Intent intent = getIntent();
		if(intent != null){
			mUserId = intent.getStringExtra("UserId");
			fileName = intent.getStringExtra("filePath");
			title = intent.getStringExtra("title");
			MP3Duration = intent.getIntExtra("MP3Duration", 0);
			fromLocal = intent.getBooleanExtra("fromLocal", false);
			localChoose = intent.getBooleanExtra("localChoose", false);
			mAction = intent.getAction();
			// The intent default here is 0, so the field's initial -1 survives only when no intent
			// exists.
			workType = getIntent().getIntExtra("WorkType", 0);
			mUserName = intent.getStringExtra("UserName");
			mPid = intent.getStringExtra("Pid");
			if(!TextUtils.isEmpty(mAction) && mAction.equals(ACTION_PREVIEW)){
				isPreview = true;
			}
		}
		// Only a remote preview downloads; otherwise the filePath extra is opened directly as a
		// local path.
		if (isPreview && !fromLocal) {
			downLoadMp3();
		}else{
			initMediaPlayer(fileName);
		}
	}
	// 初始化控件
	void initUI() {
		leftBtn = (View) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mediaPlayer != null){
					mediaPlayer.stop();
				}
				finish();

			}
		});

		mTimer = (Anticlockwise) findViewById(R.id.id_timer);
		mTimer.setOnTimeCompleteListener(new OnTimeCompleteListener() {

			@Override
			public void onTimeComplete() {
				handler.sendEmptyMessage(0);
			}
		});
		recordBtn = (Button) findViewById(R.id.recordBtn);
		recordBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isFirstPlay) {
					playAudio();
					recordBtn.setBackgroundResource(R.drawable.audio_pause_selector);
					isFirstPlay = false;
				} else if (isPlay) {
					pauseAudio();
				} else {
					goOnAudio();
				}
			}
		});

		uploadBtn = (Button) findViewById(R.id.uploadBtn);
		// Upload stays hidden for previews and local files, and pauseAudio shows it only for a
		// recording.
		if(isPreview || fromLocal){
			uploadBtn.setVisibility(View.GONE);
		}
		uploadBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mediaPlayer != null){
					mediaPlayer.stop();
				}
				isPlay = false;
				// 上传作业
				upLoadAudio();
			}
		});
		titleTextView = (TextView) findViewById(R.id.audio_title);
		if(!TextUtils.isEmpty(title)){
			titleTextView.setText(title);
		}
	}

	
	/**
	 * Uploads the file under the current user's person id. On success it broadcasts a bundle
	 * holding the raw server result, answer_type "3" and the local path, then closes with
	 * RESULT_OK. Work type 0 or 1 picks one action and 2 picks the other; any other value sends
	 * the broadcast with no action set.
	 */
	private void studentCommitHomework() {
		manager = new UploadFileManager();
		File file = new File(fileName);
		manager.uploadBaiduCloud(file, AamUserBeanUtils.getInstance().getAamUserBean().getPersonid(), new CommonCallback<String>() {
			@Override
			public void onSuccess(final String result) {
				dismissLoaddialog();
				Toast.makeText(AudioPlayActivity.this, "音频文件上传成功", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				if (workType == 0  || workType == 1) {
					intent.setAction("com.hxx.action.upload_success");
					
				}else if (workType == 2) {
					intent.setAction("com.hxx.action.upload_success_continue");
				}
				
				Bundle bundle = new Bundle();
				bundle.putString("extra_info", result);
				bundle.putString("answer_type", "3");
				bundle.putString("path", fileName);
				intent.putExtra("bundle", bundle);
				sendBroadcast(intent);
				setResult(RESULT_OK);
				finish();
			}
			
			@Override
			public void onFinished() {
				
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				dismissLoaddialog();
				Toast.makeText(AudioPlayActivity.this, "上传失败，请稍后再试", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onCancelled(CancelledException cex) {
				
			}
		});
		
	}
	
	/**
	 * Returns "" for empty input, and also when the JSON cannot be parsed or lacks resourceId,
	 * because id keeps its initial value.
	 */
	private String getResourceId(String data){
		String id = "";
		if(TextUtils.isEmpty(data)){
			return "";
		}
		try {
			id = new JSONObject(data).getString("resourceId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return id;
	}
	 
	void downLoadMp3(){
		// The same URL always maps to the same cache file, so a later preview reuses a finished
		// download.
		final String mp3Path = FileUtils.getAudioFilePath() + MD5Util.MD5(fileName) + ".mp3";
		File mp3File = new File(mp3Path);
		if(mp3File.exists()){
			initMediaPlayer(mp3Path);
		}else{
			// If another screen is already downloading this URL, this one shows the dialog and
			// starts nothing itself.
			showDialog(this);
			if(!isMp3Downloading(fileName)){
				downloadingMP3Urls.add(fileName);
				RequestParams params = new RequestParams(fileName);
				params.setAutoResume(true);
				params.setSaveFilePath(mp3Path);
				mDownload = x.http().get(params, new ProgressCallback<File>() {
					
					@Override
					public void onWaiting() {
						
					}
					
					@Override
					public void onStarted() {
						
					}
					
					@Override
					public void onSuccess(File result) {
						// The URL leaves the shared set on both success and error, so a later
						// screen can try again.
						removeDownloadingUrl(fileName);
						dismissLoaddialog();
						File mFile = result;
						if(mFile != null){
							initMediaPlayer(mp3Path);
						}
					}
					
					@Override
					public void onFinished() {
						
					}
					
					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						removeDownloadingUrl(fileName);
						ToastUtil.showToast( "文件下载失败");
						dismissLoaddialog();
					}
					
					@Override
					public void onCancelled(CancelledException cex) {
						
					}
					
					@Override
					public void onLoading(long total, long current, boolean isDownloading) {
						
					}
				});
			}
		}
	}
	/**
	 * The parameter shadows the field. The catch checks the download set with this.fileName, the
	 * URL, but deletes the local path passed in.
	 */
	void initMediaPlayer(String fileName) {
		if(!FileUtils.checkFileExist(fileName)){
			Toast.makeText(this, "获取音频失败,请重试", Toast.LENGTH_SHORT)
			.show();
			finish();
		}else{
			mediaPlayer = new MediaPlayer(); 
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			try {
				// If the source cannot be set while its download is still running, only the dialog
				// is shown; otherwise the bad file is deleted and the screen closes.
				mediaPlayer.setDataSource(AudioPlayActivity.this, Uri.parse(fileName));
			} catch (Exception e) {
				if(isMp3Downloading(this.fileName)){
					showDialog(this);
				}else{
					File mFile = new File(fileName);
					if(mFile.exists()){
						mFile.delete();
					}
					e.printStackTrace();
					Toast.makeText(this, "获取音频失败,请重试", Toast.LENGTH_SHORT)
					.show();
					finish();
				}
				return;
			}
			mediaPlayer.setOnCompletionListener(new OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
				}
			});
			mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					Duration = (int) Math.ceil(mediaPlayer.getDuration() / (double)1000);
					initTimer();
					dismissLoaddialog();
					// A preview file that prepares with zero seconds is treated as bad: it is
					// deleted and fetched again through downLoadMp3.
					if(isPreview && Duration == 0){
						File mFile = new File(fileName);
						if(mFile.exists()){
							mFile.delete();
							downLoadMp3();
						}
					}
				}
			});
			mediaPlayer.setOnErrorListener(new OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// Codes with what equal to -38 show no toast. Returning false means the player
					// then also calls the completion listener, which is empty here.
					if(what != -38){
						Toast.makeText(getApplicationContext(), "获取音频失败,请重试", Toast.LENGTH_SHORT)
						.show();
					}
					return false;
				}
			});
			// Returns at once; onPrepared later sets Duration, loads the timer and closes the
			// loading dialog.
			mediaPlayer.prepareAsync();
		}
	}
	
	/**
	 * Because isFirstPlay stays false, the next click after the end goes to goOnAudio, which seeks
	 * to the reset position 0 and plays from the start.
	 */
	private void onMeadiaFinished(){
		if(null!=recordBtn){
			recordBtn.setEnabled(true);
			recordBtn.setBackgroundResource(R.drawable.audio_play_selector);
		}		
		if(isPreview){
			uploadBtn.setVisibility(View.GONE);
		}
		currentPosition = 0;
		isPlay = false;
		
	}
	
	// 播放
	private void playAudio() {
		if(mediaPlayer != null){
			mediaPlayer.start();
			isPlay = true;
			// reStart runs the countdown from its full length, matching a start from the
			// beginning.
			mTimer.reStart();
		}
	}

	// 暂停播放
	private void pauseAudio() {
		if(mediaPlayer != null){
			mediaPlayer.pause();
			// The position is read only while playing, so an onPause after playback ended keeps
			// the 0 set by onMeadiaFinished.
			if(isPlay){
				currentPosition = mediaPlayer.getCurrentPosition();
			}
			if(uploadBtn != null && !isPreview && !fromLocal){
				uploadBtn.setVisibility(View.VISIBLE);
			}

			recordBtn.setBackgroundResource(R.drawable.audio_play_selector);
		}
		isPlay = false;
		mTimer.onPause();
	}

	// 继续播放
	private void goOnAudio() {
		if(mediaPlayer != null){
			// Resumes from the milliseconds saved by pauseAudio.
			mediaPlayer.seekTo(currentPosition);
			mediaPlayer.start();
		}
		recordBtn.setBackgroundResource(R.drawable.audio_pause_selector);
		isPlay = true;
		mTimer.onResume();
	}

	/**
	 * 上传音频
	 */
	private void upLoadAudio() {
		//进度框提示上传
		showDialog(this);
		studentCommitHomework();
	}

	/**
	 * Cancel closes this dialog and shows the upload dialog again; confirm cancels the manager's
	 * task and closes the screen. It relies on manager being set by studentCommitHomework.
	 */
	private void showInterruptDialog() {
		final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(this);
		dialogBuilder.withTitle("当前任务正在上传中，您确定要放弃吗?").withMessage(null)
				.withDividerColor(null).withButtonLeftText("取消")
				.withButtonRightText("确定")
				.setButtonLeftClick(new OnClickListener() {
					public void onClick(View v) {
						dialogBuilder.dismiss();
						if (mUploadDialog != null) {
							mUploadDialog.show();
						}
					}
				}).setButtonRightClick(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogBuilder.dismiss();
						manager.cancelTask();
						finish();
					}
				}).show();

	}
	
	/**
	 * Previews and local files use the length the player measured, and other cases use the
	 * MP3Duration extra.
	 */
	void initTimer(){
		if(isPreview || localChoose || fromLocal){
			mTimer.initTime(Duration);
		}else {
			mTimer.initTime(MP3Duration);
		}
	}
	
	public void keyBackClicked() {
		if(mediaPlayer != null){
			mediaPlayer.stop();
		}
		// Playback stops first; the upload-abandon prompt appears only while mLoading is true.
		if (mLoading) {
			showInterruptDialog();
		}else {
			finish();
		}
	}
	
	@Override
	public void onPause() {
		// Pausing also saves the position and pauses the countdown when the screen leaves the
		// foreground.
		pauseAudio();
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		if(mediaPlayer != null){
			// Frees the player's native resources; the player is not used after this.
			mediaPlayer.release();
		}
		// A preview download still running ends with its screen, so that the next screen for the
		// same URL starts its own instead of waiting for one whose callback is gone.
		if(mDownload != null){
			mDownload.cancel();
			removeDownloadingUrl(fileName);
		}
		super.onDestroy();
	}
	
	final String[] permissions = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
	
	/**
	 * Linear scan by equals, with the same result as contains on the set.
	 */
	private boolean isMp3Downloading(String url){
		for (String str : downloadingMP3Urls) {
			if(str.equals(url)){
				return true;
			}
		}
		return false;
	}
	
	private void removeDownloadingUrl(String url){
		for (String str : downloadingMP3Urls) {
			if(str.equals(url)){
				// The loop breaks right after remove, because continuing to iterate a HashSet
				// after changing it would throw ConcurrentModificationException.
				downloadingMP3Urls.remove(str);
				break;
			}
		}
	}
	
}
