/*
 * Plays a lesson video alongside the question, answer, analysis and knowledge text of a
 * VideoStudyBean taken from the launching intent. Playback starts only after onStart has run and
 * the surface exists: onStart raises a flag that surfaceCreated consumes before calling playMp. A
 * VideoPlayer reports through MyVideoPlayListener, which updates the seek bar, time labels and the
 * loading and error overlays. The play/pause button, fullscreen button and seek bar send commands
 * back to the player. On destroy the player is stopped and the last reported position is saved
 * with the bean to the local database.
 */
package com.cylalix.hxx.markexampapers;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cylalix.hxx.BaseActivity;
import com.cylalix.hxx.R;
import com.cylalix.hxx.db.HxxLocalDatabase;
import com.cylalix.hxx.exam.bean.VideoStudyBean;
import com.cylalix.hxx.utils.DensityUtil;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.StringUtil;
import com.cylalix.hxx.utils.UIHelper;
import com.cylalix.hxx.view.MyWebView;

public class VideoStudyActivity extends BaseActivity implements View.OnClickListener,SurfaceHolder.Callback{
	private VideoPlayer play;
	private SeekBar progressBar;
	private TextView tv_current_time,tv_total_time;
	private TextView tv_play_status,tv_play_change_full;
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private LinearLayout ll_video,loadingAnim;
	private int displayWidth,displayHeight;
	/**
	 * Set in onStart and cleared in surfaceCreated once playback is started, so a surface
	 * recreated without a fresh onStart does not start the video again.
	 */
	private boolean onStart;
	private boolean pause = false;
	private TextView video_play_error_info;//视频播放错误提示信息
	private ScrollView mScrollView;
	private MyWebView question, q_answer, q_analysis, knowledge_name;
	private String url = "";
	private String url_image = "";
	private VideoStudyBean vsBean = null;
	private int cflag = 0;
	/**
	 * Two-digit minute and second of the last position reported by onPlayCurrPos, saved in
	 * onDestroy; both stay empty if no position was ever reported.
	 */
	private String min = "" ;
	private String sec = "" ;
	private TextView testing_types ;
	private RelativeLayout video_display ;
	private RelativeLayout ll_title ;
	private View status_view ;
	private View navigation_view ;
	private ImageView left_button ;
    @Override
    protected void onCreate(Bundle savedInstanceState) { 
        // Window features must be requested before any content is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        super.onCreate(savedInstanceState); 
        setContentView(R.layout.video_study);
        initView();
    }
    
    
    private void initView() {
    	setTintResource(R.drawable.bg_top);
    	// On API 19 and above, the two placeholder views are sized to the status bar and
    	// navigation bar heights returned by the base-class helpers.
    	if (Build.VERSION.SDK_INT >= 19) {
    		navigation_view = (View) findViewById(R.id.navigation_view) ;
    		status_view = (View) findViewById(R.id.status_view) ;
    		int statusheight = getStatusHeight(this); //状态栏高度
    		int navigationheight = getNavigationHeight(this); //导航栏高度
    		LayoutParams ll = new LayoutParams(LayoutParams.MATCH_PARENT, statusheight);
    		status_view.setLayoutParams(ll);
    		LayoutParams llHeight = new LayoutParams(LayoutParams.MATCH_PARENT, navigationheight);
    		navigation_view.setLayoutParams(llHeight);
    	}
    	left_button = (ImageView) findViewById(R.id.left_btn);
    	left_button.setOnClickListener(this);
    	
    	ll_title = (RelativeLayout) findViewById(R.id.ll_title);
		video_display = (RelativeLayout) findViewById(R.id.video_display);
		ll_video = (LinearLayout) findViewById(R.id.ll_video);
		surfaceView = (SurfaceView) findViewById(R.id.video_detail_surface_view);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		// Older Android versions need this type for a surface fed by a media player; newer
		// versions set it automatically.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		tv_play_change_full = (TextView)findViewById(R.id.tv_play_change_full);
		tv_play_status = (TextView)findViewById(R.id.tv_play_status);
		progressBar = (SeekBar)findViewById(R.id.video_progress_bar);
		// With a range of 0 to 100, the bar works as a percentage in both onPlayCurrPos and
		// onStopTrackingTouch.
		progressBar.setMax(100);
		progressBar.setProgress(0);
		progressBar.setOnSeekBarChangeListener(seekBarListener);
		tv_play_change_full.setClickable(true) ;
		tv_play_change_full.setOnClickListener(new ControlOnClickListener());
		tv_play_status.setClickable(true) ;
		tv_play_status.setOnClickListener(new ControlOnClickListener());
		tv_current_time = (TextView) findViewById(R.id.tv_current_play_time);
		tv_total_time = (TextView) findViewById(R.id.tv_total_play_time);
		loadingAnim = (LinearLayout) findViewById(R.id.loading_anim);
		video_play_error_info = (TextView) findViewById(R.id.video_play_error_info);
		
		
		
		
		mScrollView = (ScrollView) findViewById(R.id.mScrollView);
		ImageView img_loading = (ImageView) findViewById(R.id.loadImg);
		testing_types = (TextView) findViewById(R.id.testing_types);
		question = (MyWebView) findViewById(R.id.question);
		q_answer = (MyWebView) findViewById(R.id.q_answer);
		q_analysis = (MyWebView) findViewById(R.id.q_analysis);
		knowledge_name = (MyWebView) findViewById(R.id.knowledge_name);
		
		UIHelper.webViewSetting(question);
		UIHelper.webViewSetting(q_answer);
		UIHelper.webViewSetting(q_analysis);
		UIHelper.webViewSetting(knowledge_name);
		
		
		
		// The loading image animates only if its drawable is an AnimationDrawable; otherwise it
		// stays static.
		Drawable drawable = img_loading.getDrawable();
		if (drawable != null && drawable instanceof AnimationDrawable) {
			AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
			animationDrawable.start();
		}
		// Fills url and the text views here, before surfaceCreated can call playMp and read url.
		getinfo();
	}


	@Override
    public void onStart() {
        super.onStart();
        onStart = true;
    }
    
	
    /**
     * If the intent has no bean, url stays empty, so playMp never starts playback and the four web
     * views stay blank.
     */
    private void getinfo() {
    	vsBean = (VideoStudyBean) getIntent().getSerializableExtra("videoStudyBean");
    	if (null != vsBean) {
    		url = vsBean.getQ_video_url();
    		url_image = vsBean.getQ_vedio_image_url();
    		question.loadDataWithBaseURL(null, vsBean.getQ_body(), "text/html", "charset=UTF-8", null);
    		q_answer.loadDataWithBaseURL(null, vsBean.getQ_answer(), "text/html", "charset=UTF-8", null);
    		q_analysis.loadDataWithBaseURL(null, vsBean.getQ_analysis(), "text/html", "charset=UTF-8", null);
    		knowledge_name.loadDataWithBaseURL(null, vsBean.getKnowledge_name(), "text/html", "charset=UTF-8", null);
    	}
	}
    
	
    /**
     * Hides any earlier error message first, so the error and loading overlays are never shown
     * together.
     */
    public void loadingAnimDisplay(){
		playErrorMiss();
		if(loadingAnim != null){
			loadingAnim.setVisibility(View.VISIBLE);
		}
	}
	public void playErrorMiss(){
		if(video_play_error_info!=null){
			video_play_error_info.setVisibility(View.GONE);
		}
	}
    
	@Override
	public void surfaceChanged(SurfaceHolder hoder, int foramt, int width,
			int height) {
		LogUtils.d("hxx", "video----surfaceChanged----");
	} 
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		//加载等待动画显示
		LogUtils.d("hxx", "video----surfaceCreated----");
		displayWidth = surfaceView.getWidth();
		displayHeight = surfaceView.getHeight();
		// The player is created once and reused if the surface is recreated; only the display is
		// rebound to the new holder.
		if(play==null){
			play = new VideoPlayer();
		}
		play.setDisplay(holder);
		play.registerListener(new MyVideoPlayListener(progressBar));
		//如果项目从未被启动过到onStart中开始启动流程方可播放视频，从而正确的视频显示问题
		if(onStart){
			loadingAnimDisplay();
			playMp();
			// Clearing the flag means only the first surface after each onStart triggers playMp.
			onStart = false;
		}
	}
    
    private void playMp(){
    	//判断一下当前是否在播放，如果在播放 我就跳过，防止播放两个视频
    	if(!play.isPlaying()){
			loadingAnimDisplay();
			// With an empty url the loading overlay stays visible and nothing plays, so the
			// play/pause button also stays inert.
			if(!StringUtil.isNullOrEmpty(url)){
				tv_play_status.setBackgroundDrawable(getResources().getDrawable(R.drawable.play_status_pause));
				play.playUrl(url);
			}
		}
    }
    
    
	/**
	 * Only the release of the thumb acts, so one seek is made per drag rather than one per
	 * progress step.
	 */
	public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			LogUtils.d("hxx", "video----onProgressChanged----");
			
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			LogUtils.d("hxx", "video----onStartTrackingTouch----");
		} 
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			LogUtils.d("hxx", "video----onStopTrackingTouch----");
			loadingAnimDisplay();
			// Maps the bar percentage to milliseconds, for example duration 180000 and progress 25
			// of 100 give 180000*25/100 = 45000; multiplying before dividing keeps the precision.
			play.setCurrPos(play.getDuration()*seekBar.getProgress()/seekBar.getMax());
			// Playback resumes after a seek even if the video was paused, so the button is
			// switched to its pause icon.
			play.play();
			tv_play_status.setBackgroundDrawable(getResources().getDrawable(R.drawable.play_status_pause));
		}
	};
	
	public class ControlOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_play_status:
				// Taps are ignored while the loading overlay is visible, so playback cannot be
				// toggled during loading or buffering.
				if(!loadingAnim.isShown()){
					if(play.isPlaying()){
						play.pause();
						tv_play_status.setBackgroundDrawable(getResources().getDrawable(R.drawable.play_status_play));
					}else{
						play.play();
						tv_play_status.setBackgroundDrawable(getResources().getDrawable(R.drawable.play_status_pause));
					}
				}
				break;
			case R.id.tv_play_change_full:
				// Only the requested orientation is flipped here; the matching layout is applied
				// by onConfigurationChanged when it is delivered.
				if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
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
	 * Keeps its own reference to the bar passed in at creation, while the time labels and min and
	 * sec are the activity's fields.
	 */
	public class MyVideoPlayListener extends PlayListener{
		
    	private ProgressBar progressBar;
    	public MyVideoPlayListener(ProgressBar progressBar){
    		this.progressBar = progressBar;
    	}
    	
		@Override
		public void onPlayCurrPos(int postion,int duration) {
			LogUtils.d("hxx", " onPlayCurrPos Enter");
			// A duration of zero or less is skipped, which avoids dividing by zero before the
			// media length is known.
			if(duration>0){
				// Example: position 45000 and duration 180000 give 100*45000/180000 = 25 on the
				// bar, "00:45/" as the current time and "03:00" as the total.
				progressBar.setProgress((int)(progressBar.getMax()*postion/duration));
				min = String.format("%02d", postion/1000/60);
				sec = String.format("%02d", postion/1000%60);
				tv_current_time.setText(min+":"+sec + "/");
				String total_min = String.format("%02d", duration/1000/60);
				String total_sec = String.format("%02d", duration/1000%60);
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
			// The bar is forced to its maximum because the last position update can arrive short
			// of the end; min and sec are not updated here.
			progressBar.setProgress(progressBar.getMax());
			tv_current_time.setText(tv_total_time.getText());
		}
		@Override
		public void onError() {
			LogUtils.d("hxx", "video----onError----");
			loadingAnimMiss();
			// Pauses only if the player is still playing, then shows the load-failure message,
			// which also hides the loading overlay.
			if(play!=null&&play.isPlaying()){
				play.pause();
				tv_play_status.setBackgroundDrawable(getResources().getDrawable(R.drawable.play_status_play));
			}
			showPlayError("加载失败");
		}
		@Override
		public void onPrepared() {
			LogUtils.d("hxx", "video----onPrepared----");
			loadingAnimMiss();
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

	/**
	 * Nothing is released when the surface goes away; the player is stopped only in onDestroy.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
	}
	
	public void loadingAnimMiss(){
		LogUtils.d("hxx", "video----loadingAnimMiss----");
		if(loadingAnim != null){
			loadingAnim.setVisibility(View.GONE);
		}
	}
	/**
	 * Does nothing if the error view is missing; otherwise it swaps the loading overlay for the
	 * message.
	 */
	public void showPlayError(String msg){
		if(video_play_error_info!=null){
			loadingAnimMiss();
			video_play_error_info.setVisibility(View.VISIBLE);
			video_play_error_info.setText(msg);
		}
	}
    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn: // back
			this.finish() ;
			break;
		default:
			break;
		}
	}
    
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		LogUtils.d("hxx", "video----onConfigurationChanged----");
		// Landscape hides the scrolling text and the title bar and gives the video the full height
		// (-1 is MATCH_PARENT); portrait restores a 200dp video strip and the title bar.
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
			mScrollView.setVisibility(View.GONE);
			tv_play_change_full.setBackgroundResource(R.drawable.full2);
			android.widget.LinearLayout.LayoutParams pramas = new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,-1);
			ll_video.setLayoutParams(pramas);
			ll_title.setVisibility(View.GONE);
			// The landscape status tint is a solid colour, while portrait returns to the same
			// drawable that initView sets.
			setTintColor(0xFFBEBEC1);
		}else{
			mScrollView.setVisibility(View.VISIBLE);
			tv_play_change_full.setBackgroundResource(R.drawable.btn_mini_full_screen);
			android.widget.LinearLayout.LayoutParams pramas = new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,DensityUtil.dip2px(VideoStudyActivity.this, 200));
			
			ll_video.setLayoutParams(pramas);
			ll_title.setVisibility(View.VISIBLE);
			setTintResource(R.drawable.bg_top);
		}
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onDestroy() {
		// The player is stopped only if it was ever created, which happens only after a surface
		// appears.
		super.onDestroy();
		if (play != null) {
			play.stop();
		}
		if (vsBean != null) {
			// If no position was ever reported, min and sec are empty and the stored study time is
			// just ":".
			vsBean.setStudy_time(min + ":" + sec);
			// The bean is written to the local database every time the activity is destroyed, as
			// long as a bean came with the intent.
			HxxLocalDatabase database = HxxLocalDatabase.getInstence(VideoStudyActivity.this);
			database.insertVideoMessage(vsBean);
		}
	}
	
	
	
	
}
