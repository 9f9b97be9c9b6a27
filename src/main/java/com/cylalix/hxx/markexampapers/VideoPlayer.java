/*
 * Wraps the MediaPlayer inherited from PlayerBase with a play state of stop, playing or pause, and
 * forwards player events to one registered PlayListener. playUrl resets the player and prepares it
 * asynchronously. onPrepared then records the video size, starts playback and the progress timer,
 * and sets the state to playing. While the state is stop, play and pause report onError, and
 * position, duration, seek and isPlaying return 0 or false. stop releases the player and sets it
 * to null, so later calls fall through their null checks.
 */
package com.cylalix.hxx.markexampapers;

import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;

public class VideoPlayer extends PlayerBase {
	private static final String TAG = "UrlVideoPlayer";
	private int videoWidth;
	private int videoHeight;
	private static VideoPlayer sIntance;
	public boolean nativePlay;
	/**
	 * State values stored in playState, which is read and written only through the synchronized
	 * accessors.
	 */
	public static int VIDEO_STOP = 0;
	public static int VIDEO_PLAYING = 1;
	public static int VIDEO_PAUSE = 2;
	private int playState;

	public PlayListener listener = null;

	public VideoPlayer() {
		init();
	}



	public void registerListener(PlayListener l) {
		this.listener = l;
	}

	public void unregisterListener() {
		this.listener = null;
	}

	/**
	 * Resuming from pause restarts playback and the timer but does not set the state back to
	 * playing.
	 */
	public void play() {
		// 在STOP状态不可调用PLAY方法。
		if (getPlayState() == VIDEO_STOP) {
			onError();
		} else {
			mediaPlayer.start();
			startTime();
		}
	}

	/**
	 * 输入路径或URL初始化
	 * 
	 * @param videoUrl
	 */
	public void playUrl(String videoUrl) {
		try {
			init();
			// Marks the source as native before preparing. setNativePlay clears the flag again for
			// URLs that contain "http".
			nativePlay = true;
			mediaPlayer.reset();
			// 设置多媒体数据来源
			mediaPlayer.setDataSource(videoUrl);
			// 异步准备，准备完成后在onPrepared中开始播放
			mediaPlayer.prepareAsync();
		} catch (IllegalArgumentException e) {
			// Each failure branch sets the state to stop and reports onError, so callers see the
			// same outcome for any exception.
			e.printStackTrace();
			setPlayState(VIDEO_STOP);
			onError();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			setPlayState(VIDEO_STOP);
			onError();
		} catch (IOException e) {
			e.printStackTrace();
			setPlayState(VIDEO_STOP);
			onError();
		} catch (Exception e) {
			e.printStackTrace();
			setPlayState(VIDEO_STOP);
			onError();
		}
	}

	/**
	 * 暂停播放并停止计时器
	 */
	public void pause() {
		// 如果在STOP状态，则不可以调用PAUSE
		if (getPlayState() == VIDEO_STOP) {
			onError();
		} else {
			if (mediaPlayer != null) {
				cancelTime();
				mediaPlayer.pause();
			}
			// The state becomes pause even when no player exists.
			setPlayState(VIDEO_PAUSE);
		}
	}

	@Override
	public boolean isPlaying() {
		if (getPlayState() == VIDEO_STOP) {
			return false;
		}
		if (mediaPlayer != null) {
			return mediaPlayer.isPlaying();
		}
		return false;
	}

	/**
	 * 释放播放器资源并关闭播放器
	 */
	public void stop() {
		// The timer is cancelled and the player is set to null after release, so every method that
		// checks for null skips the released player.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
			cancelTime();
		}
		sIntance = null;
	}

	public synchronized void setPlayState(int state) {
		playState = state;
	}

	public synchronized int getPlayState() {
		return playState;
	}

	/**
	 * 得到当前进度
	 * 
	 * @return 毫秒
	 */
	public int getCurrPos() {
		if (getPlayState() == VIDEO_STOP) {
			return 0;
		}

		if (mediaPlayer != null) {
			return mediaPlayer.getCurrentPosition();
		}
		return 0;

	}

	public boolean setCurrPos(int p) {
		if (getPlayState() == VIDEO_STOP) {
			return false;
		}
		if (mediaPlayer != null) {
			// Listeners are told loading has started before the seek. Completion arrives later
			// through onSeekComplete.
			onLoading();
			mediaPlayer.seekTo(p);
			return true;
		}
		return false;
	}

	/**
	 * 总长度
	 * 
	 * @return 毫秒
	 */
	public int getDuration() {
		if (getPlayState() == VIDEO_STOP) {
			return 0;
		}
		if (mediaPlayer != null) {
			return mediaPlayer.getDuration();
		}
		return 0;
	}

	private boolean changeState;

	public void setDisplay(SurfaceHolder player) {
		if (mediaPlayer == null)
			return;
		mediaPlayer.setDisplay(player);
	}

	public boolean isChangeState() {
		return changeState;
	}

	public void setChangeState(boolean changeState) {
		this.changeState = changeState;
	}

	public void setNativePlay(String url) {
		if (url != null && url.contains("http")) {
			nativePlay = false;
		}
	}

	/**
	 * Used by the constructor and by every playUrl call, so each new source starts from stop until
	 * onPrepared runs.
	 */
	public void init() {
		nativePlay = false;
		setPlayState(VIDEO_STOP);
	}

	public int getVideoWidth() {
		return videoWidth;
	}

	public int getVideoHeight() {
		return videoHeight;
	}

	public void setVideoWidth(int videoWidth) {
		this.videoWidth = videoWidth;
	}

	public void setVideoHeight(int videoHeight) {
		this.videoHeight = videoHeight;
	}

	@Override
	public void onPrepared(MediaPlayer arg0) {
		super.onPrepared(arg0);
		videoWidth = mediaPlayer.getVideoWidth();
		videoHeight = mediaPlayer.getVideoHeight();
		arg0.start();
		startTime();
		setPlayState(VIDEO_PLAYING);
		Log.e("mediaPlayer", "onPrepared");
	}

	@Override
	public void onPlayCurrPos(int postion, int duration) {
		if (listener != null) {
			listener.onPlayCurrPos(postion, duration);
		}

	}

	@Override
	public void onBufferingUpdate(int pos) {
		if (listener != null) {
			listener.onBufferingUpdate(pos);
		}

	}

	@Override
	public void onCompletion() {
		if (listener != null) {
			listener.onCompletion();
		}

	}

	@Override
	public void onPrepared() {
		Log.v(TAG, "onPrepared Enter");
		if (listener != null) {
			listener.onPrepared();
		}

	}

	@Override
	public void onSeekComplete() {
		if (listener != null) {
			listener.onSeekComplete();
		}

	}

	public void onLoading() {
		if (listener != null) {
			listener.onLoading();
		}

	}

	public void onError() {
		if (listener != null) {
			listener.onError();
		}

	}


	@Override
	public void onVideoSizeChanged(int width, int height) {
		if (listener != null) {
			listener.onVideoSizeChanged(width, height);
		}

	}
}
