/*
 * Lets the user pick a video from a grid, uploads it, and broadcasts the result to the screen that
 * listens for it. onCreate reads the pick limit and a work type from the intent, then initUI loads
 * the videos on a background task and fills the adapter. Checked items live in the static
 * VideoUtils.sImageItems list, which onCheck toggles against the limit and onDestroy clears.
 * Upload checks the network, asks before using mobile data, sends the first selected file, and on
 * success broadcasts its info and finishes.
 */
package com.cylalix.hxx.work;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.cylalix.hxx.BaseActivity;
import com.cylalix.hxx.R;
import com.cylalix.hxx.accout.bean.AamUserBeanUtils;
import com.cylalix.hxx.utils.NetWorkUtil;
import com.cylalix.hxx.work.adapter.VideoGalleryAdapter;
import com.cylalix.hxx.work.bean.ImageItem;
import com.cylalix.hxx.work.dialog.NiftyDialogBuilder;
import com.cylalix.hxx.work.dialog.UploadDialog;
import com.cylalix.hxx.work.manager.UploadFileManager;
import com.cylalix.hxx.work.util.VideoUtils;

import org.xutils.common.Callback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoChooseActivity extends BaseActivity implements
	View.OnClickListener, VideoGalleryAdapter.OnItemCheckListener {

    /**
     * Static, so the value from the latest intent is shared by every instance and read by onCheck;
     * it defaults to 1.
     */
    public static int limit = 1;

    private Button btnUpload;
    private GridView gridGallery;
    private VideoGalleryAdapter adapter;
    private UploadDialog mUploadDialog;
    private int mCurrentUploadCount = 1;
    private String mAction = "";
    /**
     * Picks the success broadcast action: 0 and 1 share one action, 2 uses the continue action,
     * and any other value leaves the broadcast intent without an action.
     */
    private int workType = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_video_choose);

	Intent intent = getIntent();
	if (intent != null) {
	    limit = intent.getIntExtra("limit", 1);
	    mAction = intent.getAction();
	    // Without the extra, workType becomes 0 and the plain success action is used.
	    workType = getIntent().getIntExtra("WorkType", 0);
	}
	initUI();
    }

    private void initUI() {

	TextView title = (TextView) findViewById(R.id.title);
	title.setText("视频选择");
	ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
	leftBtn.setVisibility(View.VISIBLE);
	leftBtn.setOnClickListener(this);

	btnUpload = (Button) findViewById(R.id.btn_upload);
	btnUpload.setOnClickListener(this);

	gridGallery = (GridView) findViewById(R.id.gridGallery);
	gridGallery.setEmptyView(findViewById(R.id.tv_empty));
	gridGallery.setFastScrollEnabled(false);
	adapter = new VideoGalleryAdapter(getApplicationContext(), ImageLoader.getInstance());
	adapter.setOnItemCheckListener(this);
	// Pauses ImageLoader work while the grid is scrolled or flung.
	PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), true, true);
	gridGallery.setOnScrollListener(listener);
	adapter.setMultiplePick(true);
	gridGallery.setAdapter(adapter);

	// The video query runs off the main thread. The loading dialog spans the query, and the
	// adapter is filled back on the main thread in onPostExecute.
	new AsyncTask<Void, Void, List<ImageItem>>() {
	    @Override
	    protected void onPreExecute() {
		super.onPreExecute();
		showDialog(getActivity());
	    }

	    @Override
	    protected List<ImageItem> doInBackground(Void... params) {
		return VideoUtils.getImageItems(VideoChooseActivity.this);
	    }

	    @Override
	    protected void onPostExecute(List<ImageItem> result) {
		super.onPostExecute(result);
		dismissLoaddialog();
		initAdapter(result);
	    }
	}.execute();
    }

    protected void initAdapter(List<ImageItem> result) {
	// A null or empty result adds nothing, leaving the grid showing its tv_empty view.
	if (result != null && result.size() != 0) {
	    adapter.addAll((ArrayList<ImageItem>) result);
	    adapter.notifyDataSetChanged();
	}
    }

    @Override
    public void onCheck(int position, ImageItem imageItem) {
	// Tapping a selected item deselects it; tapping another adds it only while fewer than limit
	// are selected. With limit 1, the first tap selects, a tap on a second video shows the max
	// dialog, and tapping the first again empties the list and greys out Upload.
	if (VideoUtils.sImageItems.contains(imageItem)) {
	    VideoUtils.sImageItems.remove(imageItem);
	    if (VideoUtils.sImageItems.size() == 0) {
		btnUpload.setEnabled(false);
		btnUpload.setTextColor(0xFFABABAB);
	    }
	} else {
	    if (VideoUtils.sImageItems.size() >= limit) {
		showMaxUploadDialog(getString(R.string.zone_choose_video_num, limit));
	    } else {
		VideoUtils.sImageItems.add(imageItem);
		// Upload is enabled and turned green once an item is in the list.
		if (VideoUtils.sImageItems.size() > 0) {
		    btnUpload.setEnabled(true);
		    btnUpload.setTextColor(0xFF45C01A);

		}
	    }

	}
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.leftBtn:
	    finish();
	    break;

	case R.id.btn_upload:
	    upLoadVideos();

	    break;

	default:
	    break;
	}
    }

    @Override
    public void onDestroy() {
	super.onDestroy();
	// The selection list is static, so it is cleared here and the next opening of this screen
	// starts empty.
	VideoUtils.sImageItems.clear();
    }

    private void upLoadVideos() {
	final int size = VideoUtils.sImageItems.size();
	if (size == 0) {
	    Toast.makeText(this, "请选择上传视频", Toast.LENGTH_LONG).show();
	    return;
	}
	// A networkType of -1 is treated as offline, and 0 as mobile data, which needs confirmation
	// before uploading; any other value uploads directly.
	int netType = NetWorkUtil.networkType(this);
	if (netType == -1) {
	    Toast.makeText(this, R.string.network_offline, Toast.LENGTH_LONG).show();
	    return;
	}
	if (netType == 0) {
	 // 1. 创建Dialog
		final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder
			.getInstance(this);
		dialogBuilder
			.withTitle("当前使用的是手机网络，上传视频将会产生手机流量，是否继续上传？")
			.withMessage(null);

		// 2. 设置参数
		dialogBuilder.withDividerColor(null).withButtonLeftText("取消")
			.withButtonRightText("确定")
			.setButtonLeftClick(new View.OnClickListener() {
			    @Override
			    public void onClick(View view) {
				dialogBuilder.dismiss();
			    }
			})
			.setButtonRightClick(new View.OnClickListener() {
			    @Override
			    public void onClick(View view) {
				dialogBuilder.dismiss();

				uploadLocalVideo(size);
			    }
			}).show(); // 3. 显示Dialog
		return;
	}

	uploadLocalVideo(size);
    }

    private void uploadLocalVideo(final int size) {
	// Disabling Upload blocks a second tap and is also what onBackPressed reads as an upload in
	// progress.
	btnUpload.setEnabled(false);
	showDialog(this);
	// Only the first selected video is sent, which matches the default limit of 1.
	upLoadVideoHomework(VideoUtils.sImageItems.get(0).getPath());
    }

    private void upLoadVideoHomework(final String currentImgPath) {
	UploadFileManager uploadFileManager = new UploadFileManager();
	File file = new File(currentImgPath);
	uploadFileManager.uploadBaiduCloud(file, AamUserBeanUtils.getInstance().getAamUserBean().getPersonid(), new Callback.CommonCallback<String>() {

	    @Override
	    public void onSuccess(String s) {
		dismissLoaddialog();
		Toast.makeText(VideoChooseActivity.this, "视频文件上传成功", Toast.LENGTH_SHORT).show();
		Intent intent = new Intent();
		// The broadcast bundle carries the server's reply string as extra_info, the local path,
		// and answer_type 4; receivers find it under the bundle key.
		if (workType == 0 || workType == 1) {
		    intent.setAction("com.hxx.action.upload_success");
		}else if(workType == 2){
		    intent.setAction("com.hxx.action.upload_success_continue");
		}
		Bundle bundle = new Bundle();
		bundle.putString("extra_info", s);
		bundle.putString("path", currentImgPath);
		bundle.putString("answer_type", "4");
		intent.putExtra("bundle", bundle);
		sendBroadcast(intent);
		finish();
	    }

	    @Override
	    public void onError(Throwable throwable, boolean b) {
		dismissLoaddialog();
		// Re-enabling Upload lets the user retry and lets back leave without the interrupt prompt.
		btnUpload.setEnabled(true);
		Toast.makeText(VideoChooseActivity.this, "上传失败，请稍后再试", Toast.LENGTH_SHORT).show();
	    }

	    @Override
	    public void onCancelled(Callback.CancelledException e) {

	    }

	    @Override
	    public void onFinished() {

	    }
	});
    }

    @Override
    public void onBackPressed() {
	// Only a running upload (a selection with Upload disabled) asks before leaving.
	if (btnUpload.isEnabled() || VideoUtils.sImageItems.isEmpty()) {
	    super.onBackPressed();
	} else {
	    showInterruptDialog();
	}
    }

    private void showInterruptDialog() {
	final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder
		.getInstance(this);
	dialogBuilder
		.withTitle("当前任务正在上传中，您确定要放弃吗?")
		.withMessage(null).withDividerColor(null)
		.withButtonLeftText("取消").withButtonRightText("确定")
		.setButtonLeftClick(new View.OnClickListener() {
		    @Override
		    public void onClick(View view) {
			dialogBuilder.dismiss();
			// Cancel brings back mUploadDialog if one exists; confirm just finishes the activity.
			if (mUploadDialog != null)
			    mUploadDialog.show();
		    }
		}).setButtonRightClick(new View.OnClickListener() {
		    @Override
		    public void onClick(View view) {
			dialogBuilder.dismiss();

			finish();
		    }
		}).show();
    }

    private void showMaxUploadDialog(String title) {
	// A single-button notice shown when a tap in onCheck would exceed limit; the title comes from
	// zone_choose_video_num with the limit filled in.
	final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(this);
	dialogBuilder.withTitle(title).withMessage(null).withDividerColor(null).withButtonLeftText("确定").setButtonLeftClick(new View.OnClickListener() {
	    @Override
	    public void onClick(View view) {
		dialogBuilder.dismiss();
	    }
	}).show();
    }

    private void sendSuccessMsg(String id, String path) {
	Bundle bundle = new Bundle();
    }

    private void sendTeacherHomeworkSuccessMsg(String info, String path) {
	Bundle bundle = new Bundle();

    }

    private void sendTeacherGuidanceSuccessMsg(String info, String path) {
	Bundle bundle = new Bundle();

    }

    private void sendStudentCommitWorkAnswerSuccessMsg(String info, String path) {
	Bundle bundle = new Bundle();

    }

    private void sendStudentCommitHomeworkAgainSuccessMsg(String id) {
	Bundle bundle = new Bundle();

    }

    private void sendStudentCommitGuidanceAgainSuccessMsg(String id) {
	Bundle bundle = new Bundle();

    }

}
