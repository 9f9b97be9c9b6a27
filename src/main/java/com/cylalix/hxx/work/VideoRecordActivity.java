/*
 * Records camera video with microphone audio into a date-named MP4 file, then opens
 * VideoUploadActivity for it. The static launch helpers put user, homework or guidance ids into
 * the intent, and initData reads them back. surfaceCreated opens the camera, starts the preview,
 * unlocks the camera and fully prepares a MediaRecorder. The record button's first press starts
 * recording and the chronometer; a press at least 1.5 s later stops it, checks the file,
 * media-scans it and opens the upload screen. An OK result from that screen is passed back with
 * the file path. surfaceDestroyed and onDestroy release the recorder before the camera.
 */
package com.cylalix.hxx.work;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cylalix.hxx.BaseActivity;
import com.cylalix.hxx.R;
import com.cylalix.hxx.utils.DateUtils;
import com.cylalix.hxx.utils.FileUtils;
import com.cylalix.hxx.work.util.VideoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class VideoRecordActivity extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback {
    public final static int PERMISSION_REQUESTCODE_CAMERA_VIDEO = 101;
    private SurfaceView surfaceview;
    private ImageView btnRecord;
    private TextView btnCancel;
    private Camera camera;
    private MediaRecorder recorder;
    private Chronometer chronometer;
    /**
     * Set when recording starts and cleared on surface destruction or onDestroy; it decides
     * whether the button starts or stops, and whether releaseMediaRecorder calls stop.
     */
    private boolean isRecording = false;

    /**
     * Assigned in surfaceCreated; while it is empty, cancel deletes nothing and no upload is
     * opened.
     */
    private String outputFilePath = "";

    private String mAction;
    private String mUserId;
    private String mHwId; // 作业ID
    private String mUserName;
    private String mPid;   //辅导ID
    /**
     * initData replaces -1 with 0 whenever there is an intent without a WorkType extra.
     */
    private int workType = -1;

    /**
     * The runtime permissions the recorder needs for audio, the camera and writing the output
     * file.
     */
    final String[] permissions_camera = new String[]{
            "android.permission.RECORD_AUDIO", "android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * Treats a file with zero available bytes as a failed recording: it shows a toast, finishes
     * the activity and returns false. An IOException, such as a missing file, leaves the result
     * true.
     */
    private boolean checkMp4Workable() {
        boolean flag = true;
        File f = new File(outputFilePath);
        try {
            FileInputStream fis = new FileInputStream(f);
            int size = fis.available();
            if (size == 0) {
                flag = false;
                Toast.makeText(this, "录像失败,请检查是否打开录音权限", Toast.LENGTH_SHORT).show();
                fis.close();
                finish();
            } else {
                flag = true;
                fis.close();
            }
        } catch (IOException e1) {

        }
        return flag;
}
    public static void launchToPublish(Context context, String userId) {
        Intent intent = new Intent(context, VideoRecordActivity.class);
        intent.putExtra("UserId", userId);
        context.startActivity(intent);
    }

    public static void launchToResources(Activity context, String userId) {
        Intent intent = new Intent(context, VideoRecordActivity.class).putExtra("UserId", userId);
    }

    public static void launchToPublishGuidance(Context context, String userId) {
        Intent intent = new Intent(context, VideoRecordActivity.class);
        intent.putExtra("UserId", userId);
        context.startActivity(intent);
    }


    public static void launchToStudentCommitWorkAnswer(Context context, String userId) {
        Intent intent = new Intent(context, VideoRecordActivity.class);
        intent.putExtra("UserId", userId);
        context.startActivity(intent);
    }

    /**
     * 重新提交作业
     */
    public static void launchToStudentCommitHomeworkAgain(Context context, String userId, String hwId, int workType) {
        Intent intent = new Intent(context, VideoRecordActivity.class);
        intent.putExtra("UserId", userId);
        intent.putExtra("HwId", hwId);
        intent.putExtra("WorkType", workType);
        context.startActivity(intent);
    }

    /**
     * 重新提交辅导
     */
    public static void launchToStudentCommitGuidanceAgain(Context context, String userId, String userName, String pid) {
        Intent intent = new Intent(context, VideoRecordActivity.class);
        intent.putExtra("UserId", userId);
        intent.putExtra("UserName", userName);
        intent.putExtra("Pid", pid);
        context.startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any OK result, whatever the request code, returns the recorded path to this activity's
        // caller and closes it.
        if (resultCode == RESULT_OK) {
            Intent intent = new Intent();
            intent.putExtra("outputFilePath", outputFilePath);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSPARENT);
        setContentView(R.layout.activity_video_record);

        initData();
        initUI();
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mAction = intent.getAction();
            mUserId = intent.getStringExtra("UserId");
            mHwId = intent.getStringExtra("HwId");
            mUserName = intent.getStringExtra("UserName");
            mPid = intent.getStringExtra("Pid");
            // Defaults to 0 when the extra is absent.
            workType = intent.getIntExtra("WorkType",0);
        }
    }

    private void initUI() {
        btnCancel = (TextView) findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(this);
        btnRecord = (ImageView) findViewById(R.id.btn_record);
        btnRecord.setOnClickListener(this);
        surfaceview = (SurfaceView) findViewById(R.id.surfaceview);
        surfaceview.getHolder().addCallback(this);
        // Keeps the screen awake while the preview surface is shown.
        surfaceview.getHolder().setKeepScreenOn(true);
        chronometer = (Chronometer) findViewById(R.id.chronometer);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                // Cancel deletes any file already written at the output path before closing.
                if (!TextUtils.isEmpty(outputFilePath)) {
                    File file = new File(outputFilePath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                finish();
                break;
            case R.id.btn_record:
                if (recorder != null) {
                    if (isRecording) {
                        // Presses less than 1500 ms after starting are ignored; for example, with
                        // the base at 10000 and a press at 11200 the elapsed 1200 ms is too short,
                        // so nothing stops.
                        if (SystemClock.elapsedRealtime() - chronometer.getBase() >= 1500) {
                            try {
                                // MediaRecorder.stop throws if no valid data was captured; the
                                // exception is swallowed and the size check below decides what
                                // happens.
                                recorder.stop();
                            } catch (Exception e) {
                            }
                            chronometer.stop();
                            chronometer.setVisibility(View.GONE);
                            // Upload opens only for a non-empty file; first the file is
                            // media-scanned so it appears in the gallery.
                            if (checkMp4Workable()) {
                                if (!TextUtils.isEmpty(outputFilePath) && new File(outputFilePath).exists())
                                    VideoUtils.scanFileAsync(this, outputFilePath);
                                launchVideoUploadActivity();
                            }
                            btnRecord.setBackgroundResource(R.drawable.icon_video_record_1);
                        }
                    } else {
                        try {
                            recorder.start();
                        } catch (Exception e3) {
                            Toast.makeText(this, "开启录像失败\n请检查是否打开相关权限", Toast.LENGTH_SHORT).show();
                            finish();
                        }

                        chronometer.setVisibility(View.VISIBLE);
                        // The base is set to now so that the 1500 ms check in the stop branch
                        // measures from this start.
                        chronometer.setBase(SystemClock.elapsedRealtime());
                        chronometer.start();
                        isRecording = true;
                        btnRecord.setBackgroundResource(R.drawable.icon_video_record_2);
                    }
                }
                break;

            default:
                break;
        }

    }


    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void releaseSurfaceView() {
        // Releases the preview Surface; Surface.release needs API 14, hence the TargetApi
        // annotation.
        surfaceview.getHolder().getSurface().release();
    }

    /**
     * Detaches the preview, stops if recording, releases, then relocks the camera taken by unlock
     * in surfaceCreated; each step has its own try so one failure does not skip the rest.
     */
    private void releaseMediaRecorder() {
        if (recorder != null) {
            try {
                recorder.setPreviewDisplay(null);
            } catch (Exception ee) {
                ee.printStackTrace();
            }
            try {
                if (isRecording)
                {
                    recorder.stop();
                }
            } catch (Exception ee) {
                ee.printStackTrace();
            }
            try {
                recorder.release();
                recorder = null;
            } catch (Exception ee) {
                ee.printStackTrace();
            }
            if (camera != null) {
                camera.lock();
            }
        }
    }

    /**
     * Clears the preview callback, stops the preview and releases; the field becomes null only if
     * release succeeds.
     */
    private void releaseCamera() {
        if (camera != null) {
            try {
                camera.setPreviewCallback(null);
            } catch (Exception ee) {
                ee.printStackTrace();
            }
            try {
                camera.stopPreview();
            } catch (Exception ee) {
                ee.printStackTrace();
            }

            try {
                camera.release();
                camera = null;
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        // The recorder is released before the camera because it holds the unlocked camera.
        super.onDestroy();
        chronometer.setVisibility(View.GONE);
        releaseSurfaceView();
        releaseMediaRecorder();
        releaseCamera();
        if (isRecording) {
            chronometer.stop();
            isRecording = false;
        }
    }

    private void launchVideoUploadActivity() {
        // Passes only the path, user id and work type; hwId, pid and userName are not forwarded.
        if (!TextUtils.isEmpty(outputFilePath) && new File(outputFilePath).exists())
            VideoUploadActivity.launchToPublish(this, outputFilePath, mUserId, workType);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceholder) {
        // Each surface creation builds a new recorder and opens the camera again; surfaceDestroyed
        // freed the previous ones.
        try {
            recorder = new MediaRecorder();
            recorder.reset();
            // Camera.open opens the first back-facing camera and returns null if there is none, in
            // which case nothing is configured.
            camera = Camera.open();
            if (camera != null && recorder != null) {
                // Rotates the preview by 90 degrees for portrait; setOrientationHint(90) below
                // marks the file the same way.
                camera.setDisplayOrientation(90);
                Camera.Parameters p = camera.getParameters();
                // Prefers continuous video focus, then auto focus, otherwise leaves the focus mode
                // unchanged.
                if (p.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                } else if (p.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    p.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }
                // Matches the 640x480 recording size; if the device rejects it, setParameters
                // throws and the outer catch closes the activity.
                p.setPreviewSize(640, 480);
                camera.setParameters(p);
                try {
                    camera.setPreviewDisplay(surfaceview.getHolder());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                camera.startPreview();
                // The camera must be unlocked before setCamera so that MediaRecorder can use it.
                camera.unlock();

                recorder.setCamera(camera);
                recorder.setPreviewDisplay(surfaceview.getHolder().getSurface());
                // MediaRecorder needs this order: sources, then output format, then encoders, size
                // and file, then prepare; otherwise it throws IllegalStateException.
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4); //视频输出格式
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC); //声音编码格式
                recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H263);// 视频编码格式
                recorder.setVideoSize(640, 480);// 指定录制的视频画面大小
                // 524288 bits per second, which is 512 kbit/s.
                recorder.setVideoEncodingBitRate(524288);// 此项设置可以影响视频文件的大小
                recorder.setOrientationHint(90);// 视频旋转方向
                recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                    @Override
                    public void onError(MediaRecorder mr, int what, int extra) {
                    }
                });
                // The file goes into the video directory with a date-based name and must be set
                // before prepare.
                outputFilePath = FileUtils.getVideoPath() + "/" + DateUtils.getCurDateString2() + ".mp4";
                recorder.setOutputFile(outputFilePath);
                recorder.prepare();
            }

        } catch (Exception e) {
            Toast.makeText(this, "开启摄像头失败,请检查是否打开相关权限", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
        // isRecording is still true here during a recording, so releaseMediaRecorder stops it
        // before releasing.
        releaseMediaRecorder();
        releaseCamera();
        isRecording = false;
    }

}
