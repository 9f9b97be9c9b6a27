/*
 * Previews a recorded video file on a SurfaceView, uploads it and reports the result to the screen
 * that started it. The static launchers put the file path, the user id and optional extras in an
 * Intent and start this screen for a result, with request code 100 or 101. initData reads those
 * extras and initUI wires the views and registers the surface callback, where the MediaPlayer used
 * by the play button is built. The upload goes from onClick through a network check to upLoadVideo
 * and studentCommitHomework. The Upload button's enabled state tells onBackPressed whether an
 * upload is running.
 */
package com.cylalix.hxx.work;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cylalix.hxx.BaseActivity;
import com.cylalix.hxx.R;
import com.cylalix.hxx.utils.NetWorkUtil;
import com.cylalix.hxx.work.dialog.NiftyDialogBuilder;
import com.cylalix.hxx.work.dialog.UploadDialog;
import com.cylalix.hxx.work.manager.UploadFileManager;

import java.io.File;
import java.io.IOException;

public class VideoUploadActivity extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback {
    private ImageView imgThumb;
    private ImageView btnPlay;
    private TextView btnUpload;
    private TextView btnCancel;
    private UploadDialog mUploadDialog;

    private String mVideoPath = "";
    private String mAction = "";
    private String mUserId;
    private String mHwId;
    private SurfaceView surfaceView;
    private MediaPlayer mediaPlayer;
    /**
     * When true, Cancel keeps the file at mVideoPath, because it was opened for preview rather
     * than freshly recorded.
     */
    private boolean isPreview = false;
    private String mUserName;
    private String mPid;
    /**
     * Starts at -1, but initData replaces it with the WorkType extra, defaulting to 0
     * (WORK_TYPE_GUIDANCE) when the launcher did not set one.
     */
    private int workType = -1;

    /**
     * Only this launcher passes WorkType, so only its callers can get the continue broadcast by
     * passing WORK_TYPE_CONTINUE.
     */
    public static void launchToPublish(Activity activity, String filePath, String userId, int worktype) {
        Intent intent = new Intent(activity, VideoUploadActivity.class);
        intent.putExtra("OutputFilePath", filePath);
        intent.putExtra("UserId", userId);
        intent.putExtra("WorkType", worktype);
        activity.startActivityForResult(intent, 100);
    }

    /**
     * Passing isPreview true makes Cancel leave the file on disk.
     */
    public static void launchToResources(Activity activity, String filePath, String userId, boolean isPreview) {
        Intent intent = new Intent(activity, VideoUploadActivity.class);
        intent.putExtra("OutputFilePath", filePath);
        intent.putExtra("UserId", userId);
        intent.putExtra("isPreview", isPreview);
        activity.startActivityForResult(intent, 100);
    }

    /**
     * Sets no WorkType, so workType becomes 0 and a successful upload sends the plain
     * upload_success broadcast.
     */
    public static void launchToPublishGuidance(FragmentActivity activity, String outputFilePath, String userId) {
        Intent intent = new Intent(activity, VideoUploadActivity.class);
        intent.putExtra("OutputFilePath", outputFilePath);
        intent.putExtra("UserId", userId);
        activity.startActivityForResult(intent, 100);
    }

    public static void launchToStudentCommitWorkAnswer(FragmentActivity activity, String outputFilePath, String userId) {
        Intent intent = new Intent(activity, VideoUploadActivity.class);
        intent.putExtra("OutputFilePath", outputFilePath);
        intent.putExtra("UserId", userId);
        activity.startActivityForResult(intent, 100);
    }

    /**
     * Uses request code 101 instead of 100, so the caller can tell a resubmission apart in
     * onActivityResult.
     */
    public static void launchToStudentCommitHomeworkAgain(FragmentActivity activity, String outputFilePath, String userId, String hwId) {
        Intent intent = new Intent(activity, VideoUploadActivity.class);
        intent.putExtra("OutputFilePath", outputFilePath);
        intent.putExtra("UserId", userId);
        intent.putExtra("HwId", hwId);
        activity.startActivityForResult(intent, 101);
    }

    public static void launchToStudentCommitGuidanceAgain(FragmentActivity activity, String outputFilePath, String userId, String userName, String pid) {
        Intent intent = new Intent(activity, VideoUploadActivity.class);
        intent.putExtra("OutputFilePath", outputFilePath);
        intent.putExtra("UserId", userId);
        intent.putExtra("UserName", userName);
        intent.putExtra("Pid", pid);
        activity.startActivityForResult(intent, 101);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_upload);
        // initData runs before initUI, so mVideoPath is set before the surface callback registered
        // in initUI can read it.
        initData();
        initUI();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is null if the surface was never created, so there is nothing to release.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // getStringExtra returns null when the extra is absent; later checks use
            // TextUtils.isEmpty, which treats null the same as an empty string.
            mVideoPath = getIntent().getStringExtra("OutputFilePath");
            mUserId = intent.getStringExtra("UserId");
            mHwId = intent.getStringExtra("HwId");
            workType = getIntent().getIntExtra("WorkType", 0);
            isPreview = intent.getBooleanExtra("isPreview", false);
            mAction = intent.getAction();
            if (!TextUtils.isEmpty(mAction)) {
            }
        }
    }

    private void initUI() {
        mUploadDialog = new UploadDialog(this,R.style.NewLoading);
        // The Back key on the progress dialog hides it and asks whether to abandon the upload;
        // choosing cancel there shows the dialog again.
        mUploadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    showInterruptDialog();
                }
                return false;
            }
        });
        btnCancel = (TextView) findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(this);
        btnUpload = (TextView) findViewById(R.id.btn_upload);
        btnUpload.setOnClickListener(this);
        surfaceView = (SurfaceView) findViewById(R.id.surfaceview);
        imgThumb = (ImageView) findViewById(R.id.img_thumb);
        btnPlay = (ImageView) findViewById(R.id.btn_play);
        btnPlay.setOnClickListener(this);
        // From here on, surfaceCreated builds and prepares the player each time the surface
        // appears.
        surfaceView.getHolder().addCallback(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                // Deletes the just-recorded file unless this is a preview; a null or empty path
                // skips deletion.
                if (!isPreview && !TextUtils.isEmpty(mVideoPath)) {
                    File file = new File(mVideoPath);
                    file.delete();// 删除拍摄的视频文件
                }
                finish();
                break;
            case R.id.btn_upload:
                // The code treats -1 as offline (toast, no upload) and 0 as mobile data (confirm
                // first); any other value uploads at once.
                int netType = NetWorkUtil.networkType(this);
                if (netType == -1) {
                    Toast.makeText(this, R.string.network_offline, Toast.LENGTH_LONG).show();
                } else {
                    // 手机网络下先提示流量消耗
                    if (netType == 0) {
                        final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(this);
                        dialogBuilder
                                .withTitle("当前使用的是手机网络，上传视频将会产生手机流量，是否继续上传？")
                                .withMessage(null)
                                .withDividerColor(null)
                                .withButtonLeftText("取消")
                                .withButtonRightText("确定")
                                .setButtonLeftClick(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialogBuilder.dismiss();
                                    }
                                })
                                .setButtonRightClick(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialogBuilder.dismiss();
                                        upLoadVideo();
                                    }
                                })
                                .show();
                    } else {
                        upLoadVideo();
                    }
                }
                break;
            case R.id.btn_play:
                // The thumbnail is hidden on the first tap even if the player is still null
                // because the surface has not been created.
                imgThumb.setVisibility(View.GONE);
                if (mediaPlayer != null) {
                    // Toggles playback; icon_video_scan_1 marks the paused or stopped state and
                    // icon_video_scan_2 marks playing.
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        btnPlay.setBackgroundResource(R.drawable.icon_video_scan_1);
                    } else {
                        mediaPlayer.start();
                        btnPlay.setBackgroundResource(R.drawable.icon_video_scan_2);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Disables Upload before starting, so a second tap cannot start a parallel upload. An error
     * re-enables it.
     */
    private void upLoadVideo() {
        btnUpload.setEnabled(false);
        showDialog(VideoUploadActivity.this);
        studentCommitHomework();
    }

    /**
     * 学生上交作业
     */
    private void studentCommitHomework() {
        // With an empty path no upload starts, so neither callback below runs.
        if (!TextUtils.isEmpty(mVideoPath)) {
            UploadFileManager fm = new UploadFileManager();
            File singleFile = new File(mVideoPath);
            fm.uploadBaiduCloud(singleFile, mUserId, new org.xutils.common.Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    dismissLoaddialog();
                    Toast.makeText(VideoUploadActivity.this, "视频文件上传成功", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    // Types 0 and 1 share one action and type 2 has its own; any other value
                    // leaves the Intent without an action.
                    if (workType == WorkExtraUtil.WORK_TYPE_GUIDANCE || workType == WorkExtraUtil.WORK_TYPE_HOMEWORK) {
                        intent.setAction("com.hxx.action.upload_success");
                    } else if (workType == WorkExtraUtil.WORK_TYPE_CONTINUE) {
                        intent.setAction("com.hxx.action.upload_success_continue");
                    }

                    Bundle bundle = new Bundle();
                    // The receiver gets the uploader's result string, answer type "4" and the
                    // local file path inside one Bundle under "bundle".
                    bundle.putString("extra_info", result);
                    bundle.putString("answer_type", "4");
                    bundle.putString("path", mVideoPath);
                    intent.putExtra("bundle", bundle);
                    sendBroadcast(intent);
                    // Setting the result before finish lets the caller's onActivityResult see
                    // RESULT_OK with request code 100 or 101.
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    dismissLoaddialog();
                    // Re-enabling Upload lets the user retry and lets Back leave the screen again.
                    btnUpload.setEnabled(true);
                    Toast.makeText(VideoUploadActivity.this, "上传失败，请稍后再试", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    /**
     * Without a running upload, back leaves the screen. While an upload runs, the abandon dialog
     * is shown instead.
     */
    @Override
    public void onBackPressed() {
        if (btnUpload.isEnabled()) {
            super.onBackPressed();
        } else {
            showInterruptDialog();
        }
    }

    private void showInterruptDialog() {
        final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(this);
        dialogBuilder
                .withTitle("当前任务正在上传中，您确定要放弃吗?")
                .withMessage(null)
                .withDividerColor(null)
                .withButtonLeftText("取消")
                .withButtonRightText("确定")
                .setButtonLeftClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Restores the progress dialog that the Back key hid, since the upload is
                        // still running.
                        dialogBuilder.dismiss();
                        if (mUploadDialog != null) {
                            mUploadDialog.show();
                        }
                    }
                })
                .setButtonRightClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogBuilder.dismiss();
                        finish();
                    }
                })
                .show();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A new player is made each time the surface is created. A previous instance is
        // released here.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(mVideoPath);
            mediaPlayer.setDisplay(holder);
            mediaPlayer.setLooping(false);
            mediaPlayer.setScreenOnWhilePlaying(true);
            // prepare() blocks until the file is ready, so the player can start on the first play
            // tap; if it throws, the exception is only logged below.
            mediaPlayer.prepare();
            Uri uri = Uri.fromFile(new File(mVideoPath));
            ImageLoader.getInstance().displayImage(uri + "", imgThumb);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Resets the icon to the play state when the video ends.
                    btnPlay.setBackgroundResource(R.drawable.icon_video_scan_1);
                }
            });

        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }


    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
