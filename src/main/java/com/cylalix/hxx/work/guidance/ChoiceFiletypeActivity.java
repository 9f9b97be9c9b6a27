/*
 * Offers a choice of attachment type (audio, video or image) and starts the matching screen,
 * forwarding the "WorkType" extra and, for images, the "limit" extra. Every choice finishes this
 * screen after handing off, so it never stays in the back stack. The video choice first opens an
 * action sheet, and its callback decides between recording a video and picking an existing one.
 */
package com.cylalix.hxx.work.guidance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.cylalix.hxx.BaseActivity;
import com.cylalix.hxx.R;
import com.cylalix.hxx.accout.bean.AamUserBeanUtils;
import com.cylalix.hxx.work.ActionSheet;
import com.cylalix.hxx.work.AudioRecordActivity;
import com.cylalix.hxx.work.VideoChooseActivity;
import com.cylalix.hxx.work.VideoRecordActivity;

import org.xutils.view.annotation.ViewInject;

public class ChoiceFiletypeActivity extends BaseActivity implements
		View.OnClickListener {

	@ViewInject(R.id.content)
	private View content;
	@ViewInject(R.id.top)
	private View top;
	@ViewInject(R.id.ll_audio)
	private LinearLayout ll_audio;
	@ViewInject(R.id.ll_video)
	private LinearLayout ll_video;
	@ViewInject(R.id.ll_image)
	private LinearLayout ll_image;
	@ViewInject(R.id.close_btn)
	private ImageButton close_btn;
	
	/**
	 * Both extras are overwritten in onCreate, and a missing extra becomes 0 there, so the -1
	 * default here never reaches a click handler.
	 */
	private int limit = 0 ;
	private int workType = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content, which is why this
		// comes ahead of the layout call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choice_filetype);
		org.xutils.x.view().inject(this);
		// Listeners are attached before the extras are read; this is harmless because clicks are
		// delivered only after onCreate returns.
		initView();
		workType = getIntent().getIntExtra("WorkType", 0);
		limit = getIntent().getIntExtra("limit", 0);
	}

	private void initView() {
		ll_audio.setOnClickListener(this);
		ll_video.setOnClickListener(this);
		ll_image.setOnClickListener(this);
		close_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.content:
			finish();
			break;
		case R.id.ll_audio:
			toAudio();
			break;
		case R.id.ll_video:
			toVideo();
			break;
		case R.id.ll_image:
			toImage();
			break;
			
		case R.id.close_btn:
			finish();
			break;

		default:
			break;
		}

	}

	/**
	 * 打开图片选择列表
	 */
	private void toImage() {
		Intent cameraIntent = new Intent(getActivity(), HandinPicActivity.class);
		cameraIntent.putExtra("limit", limit);
		cameraIntent.putExtra("WorkType", workType);
		
		startActivity(cameraIntent);

		finish();
	}

	/**
	 * 打开视频选择列表
	 */
	private void toVideo() {
		// The value 3 is the attachment type handed to ActionSheet.showSheetByWork for the video
		// sheet.
		showSheetDialog(3);
	}

	/**
	 * 录音
	 */
	private void toAudio() {
		AudioRecordActivity.launchToStudentCommitWorkAnswer(ChoiceFiletypeActivity.this,
				"", workType);
		finish();
	}
	

	private void showSheetDialog(int attchType) {
		ActionSheet.showSheetByWork(attchType, this, new ActionSheet.OnActionSheetSelected() {
			@Override
			public void onClick(int whichButton) {
				addAttachs(whichButton);
			}
		}, null);
	}
	
	/**
	 * Button 0 records a new video and button 1 opens the video chooser with the current user's
	 * id. Any other index starts nothing, yet the screen still finishes.
	 */
	private void addAttachs(int whichButton)
	{
		String userId = AamUserBeanUtils.getInstance().getAamUserBean().getPersonid();
		if(whichButton == 0) 
		{
			VideoRecordActivity.launchToStudentCommitHomeworkAgain(this, userId, "", workType);
		}
		else if(whichButton == 1) 
		{
			Intent intent = new Intent(this, VideoChooseActivity.class);
			intent.putExtra("UserId", userId);
			intent.putExtra("WorkType", workType);
			startActivity(intent);
		}
		
		finish();
	}

}
