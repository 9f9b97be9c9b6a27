/*
 * Drives the attachment screens end to end under Robolectric: the kind chooser, camera and album
 * photos, audio recording and playback, recorded and chosen video, and playing guidance resources.
 * Each upload test starts from WorkTests.freshStudent and feeds the screen files written on disk
 * or listed by FakeMediaStore. It then clicks through to the upload button, waits for the upload
 * broadcast and hands it to checkUploaded. The answer_type expected in that broadcast is "2" for
 * pictures, "3" for audio and "4" for video, and the action is either upload_success or
 * upload_success_continue depending on the flow.
 */
package com.cylalix.hxx.work;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;


import com.cylalix.hxx.AppTestRunner;
import com.cylalix.hxx.R;
import com.cylalix.hxx.TestSupport;
import com.cylalix.hxx.utils.FileUtils;
import com.cylalix.hxx.work.guidance.ChoiceFiletypeActivity;
import com.cylalix.hxx.work.guidance.GuidanceDetailsActivity;
import com.cylalix.hxx.work.guidance.HandinPicActivity;
import com.cylalix.hxx.work.guidance.HandinPicPreActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Picking the attachment kind, photos, audio and video, each uploaded (object store, then the CMS). */
@RunWith(AppTestRunner.class)
public class AttachmentsTest {

	/** The upload broadcasts (with their bundle) sent so far for the action. */
	private static List<Intent> uploads(String action) {
		// Returns what WorkTests.broadcasts records for the action; the tests poll its size with
		// TestSupport.waitFor rather than reading it once right after the click, because the
		// broadcast only follows a completed upload.
		return WorkTests.broadcasts(action);
	}

	/** Checks an upload broadcast: the uploaded file's bytes are in the object store under the id the CMS gave. */
	private static JSONObject checkUploaded(Intent broadcast, String answerType) throws Exception {
		// Everything the upload screens report travels under the single "bundle" extra:
		// answer_type, extra_info as a JSON string, and the local path of the file.
		Bundle bundle = broadcast.getBundleExtra("bundle");
		assertEquals(answerType, bundle.getString("answer_type"));
		JSONObject info = new JSONObject(bundle.getString("extra_info"));
		// Compares the local file named in "path" byte for byte with what WorkTests.stored returns
		// for the resourceId in extra_info, so a wrong file and a wrong id both fail here.
		assertArrayEquals(Files.readAllBytes(new File(bundle.getString("path")).toPath()), WorkTests.stored(info.getString("resourceId")));
		// Returned so callers can check further fields such as resourceExt or resourceName.
		return info;
	}

	/** A finger on the chooser's bar that reads the label. */
	private static void chooseOn(ChoiceFiletypeActivity activity, String label) {
		View screen = WorkTests.screen(activity);
		// Taps the first view whose text matches the label; if no view has that label, get(0)
		// throws and the test fails here.
		WorkTests.tap(screen, WorkTests.texts(screen, label).get(0));
	}

	@Test
	public void choosingAKindOpensItsScreen() throws Exception {
		WorkTests.freshStudent();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChoiceFiletypeActivity.class);
		// WorkType 2 and limit 7 are chosen so the asserts below can see both forwarded unchanged
		// to the opened screen.
		intent.putExtra("WorkType", 2);
		intent.putExtra("limit", 7);

		// A fresh activity is built for each kind, so getNextStartedActivity only sees the start
		// caused by that one choice.
		ChoiceFiletypeActivity activity = Robolectric.buildActivity(ChoiceFiletypeActivity.class, intent).setup().get();
		chooseOn(activity, "图片");
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(HandinPicActivity.class.getName(), opened.getComponent().getClassName());
		// Only the picture screen is checked for limit; the recording and video screens are
		// checked only for WorkType.
		assertEquals(7, opened.getIntExtra("limit", -1));
		assertEquals(2, opened.getIntExtra("WorkType", -1));

		activity = Robolectric.buildActivity(ChoiceFiletypeActivity.class, intent).setup().get();
		chooseOn(activity, "录音");
		opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(AudioRecordActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(2, opened.getIntExtra("WorkType", -1));

		activity = Robolectric.buildActivity(ChoiceFiletypeActivity.class, intent).setup().get();
		chooseOn(activity, "视频");
		// The video choice shows a dialog first, and clicking its local-video entry is what starts
		// VideoChooseActivity.
		WorkTests.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "本地视频");
		opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoChooseActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(2, opened.getIntExtra("WorkType", -1));
	}

	@Test
	public void aPhotoTakenWithTheCameraIsPreviewedAndUploaded() throws Exception {
		WorkTests.freshStudent();
		// Both lists are empty, so the grid holds only its first cell, which is the one that opens
		// the camera.
		FakeMediaStore.install(Collections.<File>emptyList(), Collections.<File>emptyList());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HandinPicActivity.class);
		intent.putExtra("limit", 9);
		intent.putExtra("WorkType", 0);
		HandinPicActivity picker = Robolectric.buildActivity(HandinPicActivity.class, intent).setup().get();

		GridView grid = (GridView) picker.findViewById(R.id.gridview);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		// The camera must be started for a result with ACTION_IMAGE_CAPTURE, checked below.
		Intent camera = shadowOf(picker).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera is simulated by copying a fixture picture to the EXTRA_OUTPUT path the app
		// chose, replacing anything there, before delivering RESULT_OK.
		Files.copy(WorkTests.picture("camera.jpg").toPath(), new File(output.getPath()).toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		// The result intent is empty, so the app has to find the photo at its own output path
		// rather than in the returned data.
		shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, new Intent());

		Intent preview = shadowOf(picker).getNextStartedActivity();
		assertEquals(HandinPicPreActivity.class.getName(), preview.getComponent().getClassName());
		// The preview receives the absolute path of that output file in the "fileUri" extra.
		assertEquals(new File(output.getPath()).getAbsolutePath(), preview.getStringExtra("fileUri"));
		HandinPicPreActivity pre = Robolectric.buildActivity(HandinPicPreActivity.class, preview).setup().get();
		pre.findViewById(R.id.pre_upload).performClick();

		TestSupport.waitFor(() -> uploads("com.hxx.action.upload_success").size() == 1);
		// answer_type "2" marks a picture upload.
		JSONObject info = checkUploaded(uploads("com.hxx.action.upload_success").get(0), "2");
		assertEquals("jpg", info.getString("resourceExt"));
		assertEquals("文件上传成功", ShadowToast.getTextOfLatestToast());
		assertTrue(pre.isFinishing());
	}

	@Test
	public void photosPickedFromTheAlbumAreUploadedOneAfterAnother() throws Exception {
		WorkTests.freshStudent();
		File a = WorkTests.picture("album-a.jpg");
		File b = WorkTests.picture("album-b.jpg");
		// Three album pictures plus the camera cell give the grid the four cells asserted below.
		FakeMediaStore.install(Arrays.asList(a, b, WorkTests.picture("album-c.jpg")), Collections.<File>emptyList());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HandinPicActivity.class);
		// A limit of 2 makes the third selection one too many.
		intent.putExtra("limit", 2);
		intent.putExtra("WorkType", 2);
		HandinPicActivity picker = Robolectric.buildActivity(HandinPicActivity.class, intent).setup().get();

		GridView grid = (GridView) picker.findViewById(R.id.gridview);
		assertEquals(4, grid.getAdapter().getCount());
		// Cells 1 to 3 are the album pictures; the third click exceeds the limit, so it only shows
		// the limit toast and the ok button's counter stays at 2/2.
		for (int i = 1; i <= 3; i++) {
			grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
		}
		assertEquals("最多选择2张图片", ShadowToast.getTextOfLatestToast());
		assertEquals("确定(2/2)", ((TextView) picker.findViewById(R.id.ok)).getText().toString());

		picker.findViewById(R.id.ok).performClick();
		// Two broadcasts are expected, one per selected picture, both checked in order.
		TestSupport.waitFor(() -> uploads("com.hxx.action.upload_success_continue").size() == 2);
		checkUploaded(uploads("com.hxx.action.upload_success_continue").get(0), "2");
		checkUploaded(uploads("com.hxx.action.upload_success_continue").get(1), "2");
		assertTrue(picker.isFinishing());
	}

	@Test
	public void aRecordingIsPlayedBackAndUploaded() throws Exception {
		WorkTests.freshStudent();
		// Every media source reports 3000 ms, the length this test accepts, against the 600 ms
		// that aShortTakeIsThrownAway uses to get a take rejected.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		Activity opener = Robolectric.buildActivity(Activity.class).setup().get();
		// The launcher is called with an empty string and 0; the test only needs the intent it
		// starts.
		AudioRecordActivity.launchToStudentCommitWorkAnswer(opener, "", 0);
		Intent intent = shadowOf(opener).getNextStartedActivity();
		AudioRecordActivity recorder = Robolectric.buildActivity(AudioRecordActivity.class, intent).setup().get();

		recorder.findViewById(R.id.recordBtn).performClick();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.mic_recording),
				((TextView) recorder.findViewById(R.id.text_status)).getText().toString());
		// The take is found as the newest file in the audio directory, since the test does not
		// know the name the recorder chose, and content is written so the upload has bytes to
		// compare.
		File take = newest(new File(FileUtils.getAudioFilePath()));
		try (FileOutputStream out = new FileOutputStream(take)) {
			out.write("录到的声音".getBytes("UTF-8"));
		}
		recorder.findViewById(R.id.finishBtn).performClick();

		// Finishing hands the take to AudioPlayActivity with its path in "filePath", started for a
		// result.
		Intent play = shadowOf(recorder).getNextStartedActivityForResult().intent;
		assertEquals(AudioPlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(take.getAbsolutePath(), new File(play.getStringExtra("filePath")).getAbsolutePath());
		AudioPlayActivity player = Robolectric.buildActivity(AudioPlayActivity.class, play).setup().get();
		// Lets work posted to the main looper by the player's setup run before the buttons are
		// pressed.
		shadowOf(Looper.getMainLooper()).idle();
		player.findViewById(R.id.recordBtn).performClick();
		player.findViewById(R.id.uploadBtn).performClick();

		TestSupport.waitFor(() -> uploads("com.hxx.action.upload_success").size() == 1);
		// Audio uploads carry answer_type "3" and resourceExt mp3.
		JSONObject info = checkUploaded(uploads("com.hxx.action.upload_success").get(0), "3");
		assertEquals("mp3", info.getString("resourceExt"));
		assertEquals("音频文件上传成功", ShadowToast.getTextOfLatestToast());
		// After the upload the player sets RESULT_OK for the recorder.
		assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
	}

	@Test
	public void aShortTakeIsThrownAway() throws Exception {
		WorkTests.freshStudent();
		// A 600 ms take, against 3000 ms in the test above, makes the recorder treat the recording
		// as too short.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600, 0));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioRecordActivity.class);
		AudioRecordActivity recorder = Robolectric.buildActivity(AudioRecordActivity.class, intent).setup().get();
		recorder.findViewById(R.id.recordBtn).performClick();
		// Captured before finishing, because the file is expected to be gone afterwards.
		File take = newest(new File(FileUtils.getAudioFilePath()));
		recorder.findViewById(R.id.finishBtn).performClick();

		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.mic_time_short), ShadowToast.getTextOfLatestToast());
		// The take is deleted and no player is started.
		assertTrue(!take.exists());
		assertEquals(null, shadowOf(recorder).getNextStartedActivity());
	}

	@Test
	public void aRecordedVideoIsUploaded() throws Exception {
		WorkTests.freshStudent();
		Activity opener = Robolectric.buildActivity(Activity.class).setup().get();
		VideoRecordActivity.launchToStudentCommitHomeworkAgain(opener, WorkTests.personId(), "", 1);
		VideoRecordActivity camera = Robolectric.buildActivity(VideoRecordActivity.class,
				shadowOf(opener).getNextStartedActivity()).setup().get();
		SurfaceView surface = (SurfaceView) camera.findViewById(R.id.surfaceview);
		// The surface callback is invoked directly so the screen has its holder before recording
		// starts.
		camera.surfaceCreated(surface.getHolder());

		camera.findViewById(R.id.btn_record).performClick();
		// The output path is read from the private "recorder" field through its Robolectric
		// shadow, since the screen does not expose where it records.
		String output = ((ShadowMediaRecorder) org.robolectric.shadow.api.Shadow.extract(
				ReflectionHelpers.getField(camera, "recorder"))).getOutputPath();
		try (FileOutputStream out = new FileOutputStream(output)) {
			// 2048 bytes give the upload a non-empty file whose content checkUploaded can compare.
			out.write(new byte[2048]);
		}
		// Two seconds of main-looper time pass between start and stop, so the take has a length
		// when the second click stops it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The same button toggles: this second click stops the recording.
		camera.findViewById(R.id.btn_record).performClick();

		Intent next = shadowOf(camera).getNextStartedActivityForResult().intent;
		assertEquals(VideoUploadActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(output, next.getStringExtra("OutputFilePath"));
		VideoUploadActivity upload = Robolectric.buildActivity(VideoUploadActivity.class, next).setup().get();
		upload.findViewById(R.id.btn_upload).performClick();
		// A confirmation dialog may follow the upload click; its confirm button is clicked only
		// when a showing dialog has one, so the test passes with or without it.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing() && !WorkTests.texts(dialog.getWindow().getDecorView(), "确定").isEmpty()) {
			WorkTests.click(dialog.getWindow().getDecorView(), "确定");
		}

		TestSupport.waitFor(() -> uploads("com.hxx.action.upload_success").size() == 1);
		// Video uploads carry answer_type "4" and resourceExt mp4.
		JSONObject info = checkUploaded(uploads("com.hxx.action.upload_success").get(0), "4");
		assertEquals("mp4", info.getString("resourceExt"));
		assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());
	}

	@Test
	public void aVideoChosenFromThePhoneIsUploaded() throws Exception {
		WorkTests.freshStudent();
		File video = WorkTests.file("class-meeting.mp4", "视频内容");
		// The one video file is the only row the fake library returns for video queries.
		FakeMediaStore.install(Collections.<File>emptyList(), Arrays.asList(video));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoChooseActivity.class);
		intent.putExtra("UserId", WorkTests.personId());
		intent.putExtra("WorkType", 2);
		VideoChooseActivity activity = Robolectric.buildActivity(VideoChooseActivity.class, intent).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.gridGallery);
		// The gallery is filled after setup, so the test waits for its single cell.
		TestSupport.waitFor(() -> grid.getAdapter().getCount() == 1);

		grid.getAdapter().getView(0, null, grid).performClick();
		// Selecting the cell must enable the upload button before it is clicked.
		assertTrue(activity.findViewById(R.id.btn_upload).isEnabled());
		activity.findViewById(R.id.btn_upload).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing() && !WorkTests.texts(dialog.getWindow().getDecorView(), "确定").isEmpty()) {
			WorkTests.click(dialog.getWindow().getDecorView(), "确定");
		}

		// Unlike the recorded video, this path reports through upload_success_continue, and
		// resourceName keeps the file's own name.
		TestSupport.waitFor(() -> uploads("com.hxx.action.upload_success_continue").size() == 1);
		JSONObject info = checkUploaded(uploads("com.hxx.action.upload_success_continue").get(0), "4");
		assertEquals("class-meeting.mp4", info.getString("resourceName"));
	}

	@Test
	public void aVideoResourcePlaysFromItsAddress() throws Exception {
		WorkTests.freshStudent();
		// A 125000 ms duration is reported for the streamed video.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(125000, 0));
		// open waits until the guidance title is on screen before the resource is tapped.
		GuidanceDetailsActivity detail = GuidanceDetailsActivityTest.open("g1001", "有理数的加法 课前导学");
		Intent opened = PreviewTest.tap(detail, "微课-有理数加法.mp4");
		assertEquals(VideoPlayerActivity.class.getName(), opened.getComponent().getClassName());
		// The video is handed over as a URL in VideoPlayUrl rather than as a local file.
		assertTrue(opened.getStringExtra("VideoPlayUrl").endsWith(".mp4"));

		VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, opened).setup().get();
		player.surfaceCreated(((SurfaceView) player.findViewById(R.id.video_detail_surface_view)).getHolder());
		// The enabled progress bar is taken as the sign that playback is ready; the loading
		// animation and the error text must then both be hidden.
		TestSupport.waitFor(() -> player.findViewById(R.id.video_progress_bar).isEnabled());
		assertEquals(android.view.View.GONE, player.findViewById(R.id.loading_anim).getVisibility());
		assertEquals(android.view.View.GONE, player.findViewById(R.id.video_play_error_info).getVisibility());
	}

	@Test
	public void aRecordingResourceIsDownloadedBeforeItPlays() throws Exception {
		WorkTests.freshStudent();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		GuidanceDetailsActivity detail = GuidanceDetailsActivityTest.open("g1001", "有理数的加法 课前导学");
		Intent opened = PreviewTest.tap(detail, "例题讲解.mp3");
		assertEquals(AudioPlayActivity.class.getName(), opened.getComponent().getClassName());
		String url = opened.getStringExtra("filePath");
		// The cache name is the MD5 of the URL plus .mp3 inside the audio directory; deleting it
		// first forces the player to download the file.
		File cached = new File(FileUtils.getAudioFilePath() + com.pelvirex.plugin.utils.MD5Util.MD5(url) + ".mp3");
		cached.delete();

		AudioPlayActivity player = Robolectric.buildActivity(AudioPlayActivity.class, opened).setup().get();
		assertEquals("例题讲解.mp3", ((TextView) player.findViewById(R.id.audio_title)).getText().toString());
		// The upload button is hidden when the player is opened for a resource rather than a new
		// recording.
		assertEquals(android.view.View.GONE, player.findViewById(R.id.uploadBtn).getVisibility());
		TestSupport.waitFor(() -> cached.exists() && cached.length() > 0);
		// The downloaded bytes must equal the stored resource f9004.
		assertArrayEquals(WorkTests.stored("f9004"), Files.readAllBytes(cached.toPath()));
		shadowOf(Looper.getMainLooper()).idle();
		// The 3000 ms from the media info provider is shown as 00:03.
		assertEquals("00:03", ((TextView) player.findViewById(R.id.id_timer)).getText().toString());
	}

	private static File newest(File dir) {
		File newest = null;
		for (File f : dir.listFiles()) {
			// Keeps the file with the greatest lastModified; with >=, a later file in listFiles
			// order wins a tie, and an empty directory yields null.
			if (newest == null || f.lastModified() >= newest.lastModified()) {
				newest = f;
			}
		}
		return newest;
	}
}
