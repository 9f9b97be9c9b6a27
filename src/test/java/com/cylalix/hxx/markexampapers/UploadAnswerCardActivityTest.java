/*
 * Checks the answer-card upload screen opened from the marking hub. The first test takes one photo
 * with the camera and picks one from the album. It uploads both, then checks the stored card, the
 * result's marking status and the hub's changed buttons. The second test recreates the screen
 * while the camera is in front and checks that the photo still appears. The third test deletes the
 * only photo and expects the server's refusal shown as a toast, with nothing stored. Camera and
 * album results are faked by writing real JPEG files and feeding results back through the activity
 * shadow.
 */
package com.cylalix.hxx.markexampapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;

import backend.Backend;
import backend.Store;

import com.cylalix.hxx.AppTestRunner;
import com.cylalix.hxx.R;
import com.cylalix.hxx.TestSupport;
import com.cylalix.hxx.work.FakeMediaStore;
import com.cylalix.hxx.markexampapers.uploadimage.AlbumActivity;
import com.cylalix.hxx.reporting.ReportTests;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Photographing or picking the answer card and uploading it. */
@RunWith(AppTestRunner.class)
public class UploadAnswerCardActivityTest {

	/** A photo as the camera or the album leaves it on the device. */
	private static String photo(File file) throws Exception {
		// Creates any missing directories, such as DCIM under the cache dir. The return value is
		// ignored, so directories that already exist are fine.
		file.getParentFile().mkdirs();
		// A small 60x80 bitmap is always encoded as JPEG at quality 90, whatever the file's
		// extension. card2.png therefore holds JPEG bytes, and only its name says png.
		Bitmap bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file.getAbsolutePath();
	}

	/** Opens the upload screen as the hub's upload button does. */
	private static UploadAnswerCardActivity open(MarkExamPapersMainActivity hub) {
		// Same click-and-follow pattern as MarkingTests: the hub's upload button must start an
		// activity before the Intent is popped.
		hub.findViewById(R.id.upLoadAnswerCard).performClick();
		Intent intent = shadowOf(hub).getNextStartedActivity();
		return Robolectric.buildActivity(UploadAnswerCardActivity.class, intent).setup().get();
	}

	@Test
	public void cameraAndAlbumPhotosAreUploaded() throws Exception {
		JsonObject paper = ReportTests.paper();
		JsonObject me = ReportTests.student("s001", "c701", "7");
		JsonObject result = ReportTests.result(me, paper, 10, 0, 10, null, 600);
		ReportTests.login(me);
		MarkExamPapersMainActivity hub = MarkingTests.hub(paper, null);
		hub.findViewById(R.id.upLoadAnswerCard).performClick();
		Intent request = shadowOf(hub).getNextStartedActivity();
		// The hub passes the student's personId under the "accountId" extra.
		assertEquals(Store.str(me, "personId"), request.getStringExtra("accountId"));
		final UploadAnswerCardActivity upload = Robolectric.buildActivity(UploadAnswerCardActivity.class, request)
				.setup().get();
		assertEquals(View.VISIBLE, upload.findViewById(R.id.selectWay).getVisibility());

		// The fake store is installed with two empty file lists before the camera button is
		// tapped.
		FakeMediaStore.install(Collections.<File>emptyList(), Collections.<File>emptyList());
		upload.findViewById(R.id.takePhoto).performClick();
		Intent camera = shadowOf(upload).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The photo is written to the exact path the screen asked the camera to use. It is then
		// reported as RESULT_OK with an empty data Intent, as a camera given EXTRA_OUTPUT returns.
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		photo(new File(output.getPath()));
		shadowOf(upload).receiveResult(camera, Activity.RESULT_OK, new Intent());

		// The last tile adds more: its menu's album entry may pick the two photos still allowed.
		GridView grid = (GridView) upload.findViewById(R.id.answerCard);
		// One taken photo plus the trailing add tile gives a count of 2, so index 1 is the add
		// tile.
		assertEquals(2, grid.getAdapter().getCount());
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.uploadImage).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.btn_pick_photo).performClick();
		Intent album = shadowOf(upload).getNextStartedActivity();
		assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
		// With one photo already taken, the album is asked for at most 2 more.
		assertEquals(2, album.getIntExtra("limit", 0));
		ArrayList<String> picked = new ArrayList<String>();
		picked.add(photo(new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM/card2.png")));
		shadowOf(upload).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("datalist", picked));
		assertEquals(View.VISIBLE, upload.findViewById(R.id.showPhoto).getVisibility());
		// The second photo raises the grid from 2 to 3 entries.
		assertEquals(3, grid.getAdapter().getCount());

		upload.findViewById(R.id.upload).performClick();
		// The upload completes off the click, so the test waits until the screen finishes itself.
		TestSupport.waitFor(() -> upload.isFinishing());
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());
		JsonObject card = null;
		// The loop keeps the last card all() returns for this account.
		for (JsonObject c : Backend.shared().store.all("answerCards", "accountId", Store.str(me, "accountId"))) {
			card = c;
		}
		assertNotNull(card);
		assertEquals(Store.str(paper, "ep_id"), Store.str(card, "ep_id"));
		List<String> kinds = new ArrayList<String>();
		for (int i = 0; i < card.getAsJsonArray("photos").size(); i++) {
			kinds.add(Store.str(card.getAsJsonArray("photos").get(i).getAsJsonObject(), "ext"));
		}
		// Extensions follow the order the photos were added: the camera's jpg first, then the
		// album's png.
		assertEquals("[jpg, png]", kinds.toString());
		// The same result object made above is read again after the upload.
		assertEquals("3", Store.str(result, "marking_status"));

		// Back on the hub, the paper is now being marked.
		shadowOf(hub).receiveResult(request, Activity.RESULT_OK, shadowOf(upload).getResultIntent());
		assertEquals(View.VISIBLE, hub.findViewById(R.id.ll_ReadOver).getVisibility());
		assertEquals(View.GONE, hub.findViewById(R.id.readOver).getVisibility());
	}

	@Test
	public void aPhotoTakenWhileTheScreenIsRecreatedIsStillShown() throws Exception {
		JsonObject paper = ReportTests.paper();
		JsonObject me = ReportTests.student("s001", "c701", "7");
		ReportTests.result(me, paper, 10, 0, 10, null, 600);
		ReportTests.login(me);
		MarkExamPapersMainActivity hub = MarkingTests.hub(paper, null);
		hub.findViewById(R.id.upLoadAnswerCard).performClick();
		ActivityController<UploadAnswerCardActivity> screen = Robolectric
				.buildActivity(UploadAnswerCardActivity.class, shadowOf(hub).getNextStartedActivity()).setup();

		FakeMediaStore.install(Collections.<File>emptyList(), Collections.<File>emptyList());
		screen.get().findViewById(R.id.takePhoto).performClick();
		Intent camera = shadowOf(screen.get()).getNextStartedActivity();
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		photo(new File(output.getPath()));
		// The system drops the screen while the camera is in front and builds it anew.
		UploadAnswerCardActivity upload = screen.recreate().get();
		shadowOf(upload).receiveResult(camera, Activity.RESULT_OK, new Intent());

		assertEquals(View.VISIBLE, upload.findViewById(R.id.showPhoto).getVisibility());
		// The photo plus the add tile gives 2 entries on the new instance.
		assertEquals(2, ((GridView) upload.findViewById(R.id.answerCard)).getAdapter().getCount());
	}

	@Test
	public void uploadWithoutPhotosShowsTheServersMessage() throws Exception {
		JsonObject paper = ReportTests.paper();
		JsonObject me = ReportTests.student("s001", "c701", "7");
		ReportTests.result(me, paper, 10, 0, 10, null, 600);
		ReportTests.login(me);
		final UploadAnswerCardActivity upload = open(MarkingTests.hub(paper, null));

		upload.findViewById(R.id.choicePhoto).performClick();
		Intent album = shadowOf(upload).getNextStartedActivity();
		ArrayList<String> picked = new ArrayList<String>();
		picked.add(photo(new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM/card.jpg")));
		shadowOf(upload).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("datalist", picked));
		GridView grid = (GridView) upload.findViewById(R.id.answerCard);
		// Deleting the only photo at index 0 leaves just the add tile, a count of 1.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.delete).performClick();
		assertEquals(1, grid.getAdapter().getCount());

		upload.findViewById(R.id.upload).performClick();
		// The message arrives asynchronously, so the test polls the latest toast.
		TestSupport.waitFor(() -> "请选择答题卡图片".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!upload.isFinishing());
		assertTrue(Backend.shared().store.all("answerCards", "accountId", Store.str(me, "accountId")).isEmpty());
	}
}
