/*
 * Wraps one MediaPlayer, created for the music stream in the constructor, and registers this
 * object as its listener. Each MediaPlayer callback is logged and passed to a no-argument abstract
 * hook for subclasses. Progress is reported by a Timer task that runs once per second and, while
 * the player is playing, posts to a Handler; the Handler reads position and duration and calls
 * onPlayCurrPos. Callers start this polling with startTime, and completion or an error stops it
 * through cancelTime.
 */
package com.cylalix.hxx.markexampapers;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public abstract class PlayerBase implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnErrorListener,MediaPlayer.OnPreparedListener,MediaPlayer.OnCompletionListener,
        MediaPlayer.OnSeekCompleteListener,MediaPlayer.OnInfoListener,
        MediaPlayer.OnTimedTextListener,MediaPlayer.OnVideoSizeChangedListener{
    public static final String TAG = "CTY";

    public MediaPlayer mediaPlayer = null;

    public PlayTimeTask playTask = null;
    public Timer mTimer = new Timer();

    public abstract void onCompletion();

    public abstract void onSeekComplete();

    public abstract void onPrepared();

    public abstract void onBufferingUpdate(int percent);

    public abstract void onPlayCurrPos(int postion,int TotalLength);

    public abstract void onVideoSizeChanged(int videoWidth, int videoHeight) ;

    public abstract void onError();

    /**
     * Runs on the Timer's own thread and only checks isPlaying before handing off to
     * handleProgress; the catch keeps an exception from ending the timer thread.
     */
    public class PlayTimeTask extends TimerTask{
        @Override
        public void run() {
            if(mediaPlayer!=null){
                try{
                    if(mediaPlayer.isPlaying()){
                        handleProgress.sendEmptyMessage(0);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * The no-argument Handler binds to the looper of the thread that constructs this object, so
     * construction must happen on a looper thread such as the main thread; position and duration
     * are read there.
     */
    Handler handleProgress = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            int postion = mediaPlayer.getCurrentPosition();
            int duration = mediaPlayer.getDuration();
            onPlayCurrPos(postion,duration);
        }
    };

    public PlayerBase(){
    	mediaPlayer = new MediaPlayer();
    	mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    	registOnListener();
    }
    
    public void registOnListener(){
    	 mediaPlayer.setOnBufferingUpdateListener(this);
         mediaPlayer.setOnPreparedListener(this);
         mediaPlayer.setOnCompletionListener(this);
         mediaPlayer.setOnErrorListener(this);
         mediaPlayer.setOnPreparedListener(this);
         mediaPlayer.setOnVideoSizeChangedListener(this);
         mediaPlayer.setOnSeekCompleteListener(this);
    }

    public void startTime(){
        // Cancelling first keeps at most one polling task alive when startTime is called more than
        // once.
        cancelTime();
        Log.v(TAG,"time start");
        playTask = new PlayTimeTask();
        // A new Timer is needed each time because a cancelled Timer cannot schedule new tasks.
        mTimer = new Timer(); 
        // Zero delay and then every 1000 ms, so the first progress check happens at once.
        mTimer.schedule(playTask, 0,1000);
    }

    /**
     * Both fields are nulled, so a second call finds nothing left to cancel.
     */
    public void cancelTime(){
        if(playTask!=null){
            playTask.cancel();
            playTask=null;
        }
        if(mTimer!=null){
            mTimer.cancel();
            mTimer=null;
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int pos) {
        Log.v(TAG, " onBufferingUpdate Enter pos = " + pos);
        onBufferingUpdate(pos);
    }

    /**
     * Returns false when there is no player and also when MediaPlayer.isPlaying throws, as it can
     * in an invalid state.
     */
    public boolean isPlaying() {
        boolean res = false;
        if (mediaPlayer==null) {
            res=false;
        }else {
            try {
                res = mediaPlayer.isPlaying();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.v(TAG, " onCompletion Enter");
        // The subclass hook runs before polling stops.
        onCompletion();
        cancelTime();
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        Log.v(TAG, "onSeekComplete Enter");
        onSeekComplete();
    }

    /**
     * Returning true marks the error as handled, so MediaPlayer does not also call onCompletion.
     */
    @Override
    public boolean onError(MediaPlayer mp, int arg1, int arg2) {
        Log.v(TAG, " onError Enter");
        cancelTime();
        onError();
        return true;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int videoWidth, int videoHeight) {
        Log.v(TAG, "onVideoSizeChanged Enter");
        onVideoSizeChanged(videoWidth, videoHeight);

    }

    @Override
    public void onTimedText(MediaPlayer mp, TimedText text) {
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Returning false leaves the info event unhandled.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.v(TAG, " onPrepared Enter");
        onPrepared();
    }
}
