/*
 * Writes a JPEG where the screen expects a cropped camera photo, then opens
 * `UpdateWrongPhtoActivity`. `open` waits until the subject grid is filled. With a subject chosen,
 * saving uploads the photo, stores a wrong-note row for the student, finishes the screen and opens
 * that month's photo paper with one question. Without a subject, the screen only shows a toast and
 * stores nothing. A third test writes a large photo under native graphics and checks that the
 * preview is downsampled.
 */
package com.cylalix.hxx.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import backend.Backend;
import backend.Store;

import com.cylalix.hxx.AppTestRunner;
import com.cylalix.hxx.R;
import com.cylalix.hxx.TestSupport;
import com.cylalix.hxx.more.bean.WrongListNewBean;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** Adding a photographed wrong question. */
@RunWith(AppTestRunner.class)
public class UpdateWrongPhtoActivityTest {

	/** The cropped photo the camera leaves, then the screen the book opens after the crop. */
	private static UpdateWrongPhtoActivity open() throws Exception {
		// The screen reads temp_photo.jpg from external storage when it starts, so the file must
		// exist before the activity is built.
		Bitmap photo = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg"))) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		UpdateWrongPhtoActivity screen = Robolectric.buildActivity(UpdateWrongPhtoActivity.class).setup().get();
		final GridView subjects = (GridView) screen.findViewById(R.id.gv);
		// The subject grid's adapter is set asynchronously after setup.
		TestSupport.waitFor(() -> subjects.getAdapter() != null);
		return screen;
	}

	@Test
	public void theSavedPhotoBecomesAWrongQuestionOfThatMonthsPhotoPaper() throws Exception {
		JsonObject user = MoreTests.freshStudent();
		final UpdateWrongPhtoActivity screen = open();
		GridView subjects = (GridView) screen.findViewById(R.id.gv);
		// Four subjects are listed, and "数学" is at position 1.
		assertEquals(4, subjects.getAdapter().getCount());
		TextView math = (TextView) subjects.getAdapter().getView(1, null, subjects);
		assertEquals("数学", math.getText().toString());
		math.performClick();
		screen.findViewById(R.id.bt_choose).performClick();
		screen.findViewById(R.id.tv_save).performClick();

		// The screen finishes only after the upload completes; the success toast is checked after
		// that.
		TestSupport.waitFor(() -> screen.isFinishing());
		assertEquals("文件上传成功", ShadowToast.getTextOfLatestToast());
		List<JsonObject> notes = Backend.shared().store.all("wrongNotes", "usercode", Store.str(user, "personId"));
		assertEquals(1, notes.size());
		JsonObject note = notes.get(0);
		// Choosing "数学" stores subject code "2", the same code the other wrong-question tests use
		// for maths.
		assertEquals("2", Store.str(note, "subject_code"));
		// These two codes are fixed values expected in the note whatever the subject is.
		assertEquals("SP1488953161722", Store.str(note, "source_code"));
		assertEquals("t0", Store.str(note, "q_type_code"));
		// The note stores the uploaded image's URL rather than the local file path.
		assertTrue(Store.str(note, "img_path").startsWith("http"));

		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(WrongBySubjectWebActivity.class.getName(), next.getComponent().getClassName());
		WrongListNewBean paper = (WrongListNewBean) next.getSerializableExtra("bean");
		// The screen opened next carries the paper the new note belongs to.
		assertEquals(Store.str(note, "paper_code"), paper.paperCode);
		assertTrue(paper.paperCode.startsWith("2PZ"));
		WrongBySubjectWebActivity opened = Robolectric.buildActivity(WrongBySubjectWebActivity.class, next).setup().get();
		final TextView count = (TextView) opened.findViewById(R.id.tv_count);
		// The opened paper must show one question out of one.
		TestSupport.waitFor(() -> "1/1".equals(count.getText().toString()));
	}

	@Test
	public void withoutASubjectNothingIsUploaded() throws Exception {
		JsonObject user = MoreTests.freshStudent();
		UpdateWrongPhtoActivity screen = open();
		screen.findViewById(R.id.bt_choose).performClick();
		screen.findViewById(R.id.tv_save).performClick();
		assertEquals("请选择科目", ShadowToast.getTextOfLatestToast());
		// `find` returning null means no note row exists for this student.
		assertNull(Backend.shared().store.find("wrongNotes", "usercode", Store.str(user, "personId")));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aLargeCameraPhotoIsShownDownsampled() throws Exception {
		MoreTests.freshStudent();
		Bitmap photo = Bitmap.createBitmap(2400, 1800, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg"))) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		UpdateWrongPhtoActivity screen = Robolectric.buildActivity(UpdateWrongPhtoActivity.class).setup().get();
		Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.iv)).getDrawable()).getBitmap();
		// A width under 2400 shows that the 2400x1800 photo was decoded at reduced size.
		assertTrue(shown.getWidth() < 2400);
		TestSupport.settled();
	}
}
