/*
 * Tests the personal-info screen for a new logged-in student. It first checks that the profile
 * fields are shown, then changes the head image. To do that it opens the photo popup and answers
 * the ACTION_PICK intent with a PNG registered in the content resolver. It then waits for the
 * upload toast and checks the icon URL in the Backend record, in the app's bean and at the URL
 * itself.
 */
package com.cylalix.hxx.accout;

import static com.cylalix.hxx.accout.AccountTestSupport.broadcastSent;
import static com.cylalix.hxx.accout.AccountTestSupport.click;
import static com.cylalix.hxx.accout.AccountTestSupport.freshPhone;
import static com.cylalix.hxx.accout.AccountTestSupport.waitForStarted;
import static com.cylalix.hxx.accout.AccountTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.PopupWindow;
import android.widget.TextView;

import backend.Backend;
import backend.Store;

import com.cylalix.hxx.AppTestRunner;
import com.cylalix.hxx.R;
import com.cylalix.hxx.TestSupport;
import com.cylalix.hxx.accout.bean.AamUserBeanUtils;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;

/** Personal info, opened from the drawer. */
@RunWith(AppTestRunner.class)
public class BasicInformationActivityTest {

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void showsProfileWithGradeAndClassNames() throws Exception {
		final JsonObject user = AccountTestSupport.addStudent(freshPhone(), "123456");
		AccountTestSupport.loginFresh(user);
		final BasicInformationActivity activity = Robolectric.buildActivity(BasicInformationActivity.class).setup().get();

		// Name, phone and school are asserted at once because they are shown as soon as setup
		// ends.
		assertEquals(user.get("name").getAsString(), text(activity, R.id.tv_name));
		assertEquals(user.get("phone").getAsString(), text(activity, R.id.tv_phone));
		assertEquals("光谷第一中学", text(activity, R.id.tv_school));
		// Grade is polled instead of asserted directly, because its label fills in later. The
		// class label is checked only after the grade has appeared.
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "七年级".equals(text(activity, R.id.tv_grade));
			}
		});
		assertEquals("七年级(1)班", text(activity, R.id.tv_class));
	}

	@Test
	public void pickedPictureBecomesTheHeadImage() throws Exception {
		JsonObject user = AccountTestSupport.addStudent(freshPhone(), "123456");
		AccountTestSupport.loginFresh(user);
		BasicInformationActivity activity = Robolectric.buildActivity(BasicInformationActivity.class).setup().get();
		// The head row opens a popup, and the test takes it as the application's latest
		// PopupWindow.
		click(activity, R.id.rly_head);
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.btn_pick_photo).performClick();
		Intent pick = waitForStarted(activity);
		assertEquals(Intent.ACTION_PICK, pick.getAction());

		// A 640x480 blue PNG is registered at a content URI and returned as the pick result, so
		// the activity reads real image bytes through its resolver.
		Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.BLUE);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri uri = Uri.parse("content://media/external/images/media/7");
		shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));

		waitForToast("头像上传成功");
		String iconPath = Store.str(user, "usericon");
		// The stored icon path must start with the Backend's url() plus /aamif/icon/, and the
		// app's bean must hold the same path.
		assertTrue(iconPath.startsWith(Backend.shared().url() + "/aamif/icon/"));
		assertEquals(iconPath, AamUserBeanUtils.getInstance().getAamUserBean().getUserIcon());
		assertTrue(broadcastSent("action.uploadheadimage"));
		// Reading one byte from the icon URL proves the uploaded file can be fetched.
		try (InputStream in = new URL(iconPath).openStream()) {
			assertTrue(in.read() >= 0);
		}
	}
}
