/*
 * Plays a video from the URL in the "VideoPlayUrl" intent extra on a SurfaceView through a
 * VideoPlayer. onCreate builds the views and stores the URL with the onStart flag set. Playback
 * can only begin in surfaceCreated, once a display exists: there the player is created or reused,
 * bound to the holder and given a MyVideoPlayListener. That listener's callbacks drive the loading
 * overlay, the error text, the seek bar and the time labels. Releasing the seek bar seeks, the
 * full-screen button asks for the other orientation, onPause pauses, and onDestroy and the back
 * key stop the player.
 */
package com.cylalix.hxx.work;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cylalix.hxx.BaseActivity;
import com.cylalix.hxx.R;
import com.cylalix.hxx.markexampapers.PlayListener;
import com.cylalix.hxx.markexampapers.VideoPlayer;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.StringUtil;

public class VideoPlayerActivity extends BaseActivity implements View.OnClickListener,SurfaceHolder.Callback{
	private boolean pause = false;
	private ImageView left_button;
	/**
	 * True from gotoplayVideo until the first surfaceCreated starts playback, so later surface
	 * re-creations only rebind the display.
	 */
	private boolean onStart;
	private VideoPlayer play;
	/**
	 * Minutes and seconds of the current position, rewritten on every onPlayCurrPos call.
	 */
	private String min = "";
	private String sec = "";
	private int displayWidth;
	private int displayHeight;
	private LinearLayout ll_video;
	private RelativeLayout ll_title;
	private RelativeLayout video_display;
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private ImageView tv_play_change_full;
	private ImageView tv_play_status;
	private SeekBar progressBar; 
	private TextView tv_current_time;
	private TextView tv_total_time;
	private LinearLayout loadingAnim;
	private TextView video_play_error_info;
	/**
	 * Stays empty until gotoplayVideo, and becomes null if the extra is missing; playMp checks
	 * both cases with StringUtil.isNullOrEmpty before playing.
	 */
	private String playUrl = "";
	private View status_view, navigation_view;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Removes the title bar; this must run before setContentView adds any content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_play);
		initView();
		// Only records the URL; the surface does not exist yet, so playback is deferred to
		// surfaceCreated.
		gotoplayVideo();
	}
    /**
     * 初始化组件
     */
	private void initView() {
		setTintResource(R.drawable.bg_top);
		// On API 19 and above, spacer views are sized to the status and navigation bar heights
		// reported by the BaseActivity helpers.
		if(Build.VERSION.SDK_INT>=19){
			navigation_view =  findViewById(R.id.navigation_view);
			status_view =  findViewById(R.id.status_view);
			
			int statusheight = getStatusHeight(this);
			int navigationheight = getNavigationHeight(this);
			status_view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, statusheight));
			navigation_view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, navigationheight));
		}
		ll_title = (RelativeLayout) findViewById(R.id.ll_title);
		left_button = (ImageView) findViewById(R.id.left_btn);
		video_display = (RelativeLayout) findViewById(R.id.video_display);
		ll_video = (LinearLayout) findViewById(R.id.ll_video);
		surfaceView = (SurfaceView) findViewById(R.id.video_detail_surface_view);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		// Older platforms need the push-buffers type before a media player can draw on the
		// surface; newer ones set it automatically.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		//控件初始化
		tv_play_change_full = (ImageView) findViewById(R.id.tv_play_change_full);
		tv_play_status = (ImageView) findViewById(R.id.tv_play_status);
		progressBar = (SeekBar) findViewById(R.id.video_progress_bar);
		// A range of 100 makes progress a percentage; onPlayCurrPos scales position into it, and
		// onStopTrackingTouch scales it back to milliseconds.
		progressBar.setMax(100);
		progressBar.setProgress(0);
		progressBar.setOnSeekBarChangeListener(seekBarListener);
		tv_play_change_full.setClickable(true);
		// Both controls get their own ControlOnClickListener, which tells them apart by view id.
		tv_play_change_full.setOnClickListener(new ControlOnClickListener());
		tv_play_status.setClickable(true);
		tv_play_status.setOnClickListener(new ControlOnClickListener());
		tv_current_time = (TextView) findViewById(R.id.tv_current_play_time);
		tv_total_time = (TextView) findViewById(R.id.tv_total_play_time);
		
		loadingAnim = (LinearLayout) findViewById(R.id.loading_anim);
		video_play_error_info = (TextView) findViewById(R.id.video_play_error_info);
		ImageView img_loading = (ImageView) findViewById(R.id.loadImg);

		Drawable drawable = img_loading.getDrawable();
		// The spinner animates only if the layout gave the image an AnimationDrawable; a null
		// drawable fails instanceof too.
		if (drawable != null &&drawable instanceof AnimationDrawable){
			AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
			animationDrawable.start();
		}
		left_button.setOnClickListener(this);
	}
	/**
	 * 设置播放地址，用于视频播放
	 */
	private void gotoplayVideo(){
		onStart = true;
		playUrl = getIntent().getStringExtra("VideoPlayUrl");
	}
	/**
	 * 弹出网络加载动画
	 */
	public void loadingAnimDisplay(){
		// Hiding the error text first means the loading overlay and the error message are never
		// shown together.
		playErrorMiss();
		if(loadingAnim != null){
			loadingAnim.setVisibility(View.VISIBLE);
		}
		
	}
	/**
	 * 隐藏错误文本信息
	 */
	public void playErrorMiss(){
		if(video_play_error_info != null){
			video_play_error_info.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		LogUtils.d("hxx", "video----surfaceChanged----");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		LogUtils.d("hxx", "video----surfaceCreated----");
		displayWidth = surfaceView.getWidth();
		displayHeight = surfaceView.getHeight();
		// The player is created only once; later surface creations hand the new holder to the same
		// player and register another listener.
		if(play == null){
			play = new VideoPlayer();
		}
		play.setDisplay(holder);
		play.registerListener(new MyVideoPlayListener(progressBar));
		// Only the first surface creation starts playback automatically; after that the user
		// resumes with the play button.
		if(onStart){
			loadingAnimDisplay();
			playMp();
			onStart = false;
		}
	}
	private void  playMp(){
		// Does nothing while already playing; with an empty URL it only shows the loading overlay.
		if(!play.isPlaying()){
			loadingAnimDisplay();
			if(!StringUtil.isNullOrEmpty(playUrl)){
				tv_play_status.setImageResource(R.drawable.play_status_pause);
				// Seeking stays disabled until onPrepared re-enables it, once the player knows the
				// duration.
				progressBar.setEnabled(false);
				play.playUrl(playUrl);
			}
		}
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	@SuppressWarnings("deprecation")
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		LogUtils.d("hxx", "video----onConfigurationChanged----");
		// Landscape shows the full2 icon and a grey tint, and portrait restores the mini icon and
		// the top-bar tint; both make ll_video fill its parent.
		if(newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE){
			ll_video.setVisibility(View.VISIBLE);
			tv_play_change_full.setImageResource(R.drawable.full2);
			LinearLayout.LayoutParams pramas = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			ll_video.setLayoutParams(pramas);
			setTintColor(0xffbebec1);
		}else{
			ll_video.setVisibility(View.VISIBLE);
			tv_play_change_full.setImageResource(R.drawable.btn_mini_full_screen);
			LinearLayout.LayoutParams pramas = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			ll_video.setLayoutParams(pramas);
			setTintResource(R.drawable.bg_top);
		}
		super.onConfigurationChanged(newConfig);
	}
	
    /**
     * 隐藏文件加载动画
     */
    public void loadingAnimMiss(){
    	LogUtils.d("hxx", "video----loadingAnimMiss----");
    	if(loadingAnim != null){
    		loadingAnim.setVisibility(View.GONE);
    	}
    }
	
	/**
	 * 弹出错误文本信息
	 * @param msg
	 */
	public void showPlayError(String msg){
		if(video_play_error_info!=null){
			// Hides the loading overlay before showing the message; nothing happens if the error
			// view is missing.
			loadingAnimMiss();
			video_play_error_info.setVisibility(View.VISIBLE);
			video_play_error_info.setText(msg);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if(play!=null){
			// Pauses when the activity leaves the foreground; nothing resumes it automatically.
			play.pause();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(play!=null){
			play.stop();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Back stops the player before finishing the activity.
			if(play!=null){
				play.stop();
			}
			finish();
		}
		return false;
	}
	/**
	 * 视频按钮响应监听器
	 */
	 public class ControlOnClickListener implements View.OnClickListener{
			@Override
			public void onClick(View v) {
					switch (v.getId()) {
					case R.id.tv_play_status:
						// Taps are ignored while the loading overlay is visible, so play and pause
						// cannot be toggled while preparing, buffering or seeking.
						if(!loadingAnim.isShown()){
							if(play.isPlaying()){
								play.pause();
								tv_play_status.setImageResource(R.drawable.play_status_pause);
							}else{
								play.play();
								tv_play_status.setImageResource(R.drawable.play_status_play);
							}
						}
						break;
					case R.id.tv_play_change_full:
						// Requests the opposite of the current orientation; onConfigurationChanged
						// then swaps the icon and tint.
						if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						}else{
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						}
						break;

					default:
						break;
					}
			}
		}
	 /**
	  * 视频进度条监听器
	  */
	public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			LogUtils.d("hxx", "video----onStopTrackingTouch----");
			loadingAnimDisplay();
			// Converts percent back to milliseconds, multiplying before dividing to keep
			// precision: with a duration of 120000 and progress 25 of 100, the seek target is
			// 120000*25/100 = 30000.
			play.setCurrPos(play.getDuration()*seekBar.getProgress()/seekBar.getMax());
			play.play();
			tv_play_status.setImageResource(R.drawable.play_status_play);
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			LogUtils.d("hxx", "video----onStartTrackingTouch----");
		}
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			LogUtils.d("hxx", "video----onProgressChanged----");
		}
	};
	/**
	 * 视频播放监听器
	 */
	public class MyVideoPlayListener extends PlayListener{
		
		/**
		 * Holds the seek bar passed in, which is the same one the activity uses.
		 */
		private ProgressBar progressBar;
		public MyVideoPlayListener(ProgressBar progressBar) {
			super();
			this.progressBar = progressBar;
		}
		
		@Override
		public void onPlayCurrPos(int postion, int duration) {
			LogUtils.d("hxx", " onPlayCurrPos Enter");
			// Skips updates while the duration is unknown or zero, which also avoids dividing by
			// zero.
			if(duration>0){
				// Example: postion 45500 and duration 182000 give progress 100*45500/182000 = 25,
				// a current label of "00:45/" and a total label of 182 s, shown as "03:02".
				progressBar.setProgress(progressBar.getMax()*postion/duration);
				min = String.format("%02d", (postion/1000/60));
				sec = String.format("%02d", postion/1000%60);
				tv_current_time.setText(min+":"+sec+"/");
				String total_min = String.format("%02d", (duration/1000/60));
				String total_sec = String.format("%02d",duration/1000%60);
				tv_total_time.setText(total_min+":"+total_sec);
			}
		}
		@Override
		public void onBufferingUpdate(int pos) {
			LogUtils.d("hxx", "video----onBufferingUpdate----");
			
		}
		@Override
		public void onCompletion() {
			LogUtils.d("hxx", "video----onCompletion----");
			// On completion the bar returns to 0 and the play button shows the paused icon.
			tv_play_status.setImageResource(R.drawable.play_status_pause);
			progressBar.setProgress(0);
		}
		@Override
		public void onError() {
			LogUtils.d("hxx", "video----onError----");
			loadingAnimMiss();
			// Pauses only if the player still reports that it is playing, then shows the error
			// text.
			if(play!=null&&play.isPlaying()){
				play.pause();
				tv_play_status.setImageResource(R.drawable.play_status_pause);
			}
			showPlayError("加载失败");
		}
		@Override
		public void onPrepared() {
			LogUtils.d("hxx", "video----onPrepared----");
			loadingAnimMiss();
			tv_play_status.setImageResource(R.drawable.play_status_play);
			// Seeking becomes possible only from here, undoing the disable in playMp.
			progressBar.setEnabled(true);
		}
		@Override
		public void onLoading() {
			LogUtils.d("hxx", "video----onLoading----");
			loadingAnimDisplay();
		}
		@Override
		public void onSeekComplete() {
			LogUtils.d("hxx", "video----onSeekComplete----");
			loadingAnimMiss();
		}
		@Override
		public void onPause() {
			LogUtils.d("hxx", "video----onPause----");
			loadingAnimMiss();
		}
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The title bar's left button closes the player without calling stop here; onDestroy stops
		// it.
		case R.id.left_btn:
			finish();
			break;
		default:
			break;
		}
	}
}
