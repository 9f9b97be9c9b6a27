/*
 * Callback set for playback progress, buffering, loading, completion, seek, error and pause
 * events; only onVideoSizeChanged has an empty default.
 */
package com.cylalix.hxx.markexampapers;

public abstract class PlayListener {
	    public abstract void onPlayCurrPos(int pos,int total);
	    public void onVideoSizeChanged(int width , int height){}
	    public abstract void onPrepared();
	    public abstract void onBufferingUpdate(int pos);
	    public abstract void onLoading();
	    public abstract void onCompletion();
	    public abstract void onSeekComplete();
	    public abstract void onError();
	    public abstract void onPause();
}
