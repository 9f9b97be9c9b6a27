/*
 * Runs the update download end to end. A real client.version reply is stored as the versionInfo
 * setting, the same way the login's check does, and then the update button is clicked. The
 * DownloadService that the click starts is run by hand until its downloads row reports completion.
 * status reads that row's status column through the content resolver, and the test then checks for
 * success and for the saved file.
 */
package com.cylalix.hxx.accout;

import static com.cylalix.hxx.accout.AccountTestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.widget.Button;

import com.cylalix.hxx.AppTestRunner;
import com.cylalix.hxx.R;
import com.cylalix.hxx.TestSupport;
import com.cylalix.hxx.fragment.AppUpdateActivity;
import com.cylalix.hxx.utils.PreferenceUtils;
import com.cylalix.whtydown.DownloadManager;
import com.cylalix.whtydown.DownloadService;
import com.cylalix.whtydown.Downloads;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

/** The update screen downloads the client that the login's version check found. */
@RunWith(AppTestRunner.class)
public class AppUpdateTest {

	private static int status(Application app, Uri row) {
		Cursor c = app.getContentResolver().query(row, new String[] { "status" }, null, null, null);
		try {
			// A row with no result gives -1, which isStatusCompleted is then asked about. The
			// cursor is closed in finally even if getInt throws.
			return c.moveToFirst() ? c.getInt(0) : -1;
		} finally {
			c.close();
		}
	}

	@Test
	public void updateDownloadsTheNewClient() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		// External storage is marked mounted first so the download has somewhere to write.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// what the login's version check keeps
		JSONObject client = TestSupport.gateway("client.version", "osType", "1", "vcod", "1").getJSONObject("client");
		PreferenceUtils.getInstance().SetSettingString("versionInfo", client.toString());
		PreferenceUtils.getInstance().SetSettingBoolean("updateTip", true);
		AppUpdateActivity update = Robolectric.buildActivity(AppUpdateActivity.class).setup().get();

		click(update, R.id.update_btn);

		Button button = (Button) update.findViewById(R.id.update_btn);
		assertEquals("下载中", button.getText().toString());
		assertFalse(button.isEnabled());
		// The row is found by the client URL, so it must be the same link the download was queued
		// with.
		final Uri row = ContentUris.withAppendedId(Downloads.CONTENT_URI,
				DownloadManager.getDownloadIdByLink(app.getContentResolver(), client.getString("url")));
		Intent service = shadowOf(app).getNextStartedService();
		// Robolectric does not run started services by itself, so the intent the activity started
		// is passed to a built DownloadService. startCommand(0, 1) uses flags 0 and start id 1.
		Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Downloads.isStatusCompleted(status(app, row));
			}
		});
		// The wait only proves the download ended. Status 200 is what shows it succeeded.
		assertEquals(200, status(app, row));
		String path = DownloadManager.getDownloadFile(app.getContentResolver(), row);
		// The file must end up as download/hxx_1.1.apk and contain data.
		assertTrue(path.endsWith("/download/hxx_1.1.apk"));
		assertTrue(new File(path).length() > 0);
	}
}
