/*
 * Robolectric tests of start-up. They cover the launcher's timed hand-off to login, its offline
 * auto-login path to the shelf, the default uncaught-exception handler writing a crash file, and
 * the menu's update check ending in a browser intent. Every test begins with NoteTests.reset. The
 * auto-login and update tests first sign in a fresh phone user through NoteTests.
 */
package com.cylalix.bluetooth.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.cylalix.bluetooth.note.common.ACache;
import com.cylalix.bluetooth.note.model.UserLoginRememberInfo;
import com.cylalix.bluetooth.note.model.UserModel;
import com.cylalix.bluetooth.note.pen.NeoSampleService;
import com.cylalix.bluetooth.note.ui.LoginActivity;
import com.cylalix.bluetooth.note.ui.SingleFlingBookActivity;
import com.cylalix.hxx.AppTestRunner;
import com.cylalix.hxx.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** The notebook's own start with its countdown, crash reports, the update check. */
@RunWith(AppTestRunner.class)
public class AppStartTest {

	@Before
	public void setUp() throws Exception {
		// Runs before every test so each one starts from the same state.
		NoteTests.reset();
	}

	@Test
	public void launcherCountsDownThenOpensTheLogin() {
		// Seeds the tpCan.key entry, which the check below expects the launcher to have removed by
		// the end of setup.
		ACache.get(RuntimeEnvironment.getApplication()).put("tpCan.key", "tpCan.key");
		LuncherActivity launcher = Robolectric.buildActivity(LuncherActivity.class).setup().get();
		// Start-up also starts NeoSampleService on the application.
		assertEquals(NeoSampleService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		assertEquals(null, ACache.get(launcher).getAsString("tpCan.key"));

		// Advances the main looper: nothing has started after 3 s and the login has started after
		// 6 s, so the hand-off comes between the two.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(null, shadowOf(launcher).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(LoginActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void offlineWithAutoLoginTheLauncherOpensTheShelf() {
		// Grants the storage, location and phone-state permissions, then clears the active network
		// so the app sees itself offline.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		// The remembered account with autoLogin "1" is cached under the signed-in user's
		// userLoginRememberKey.
		UserModel user = NoteTests.signIn(NoteTests.freshPhoneUser("note123", "9C:7B:D2:61:62:63"));
		UserLoginRememberInfo remembered = new UserLoginRememberInfo();
		remembered.userAccount = "13700000000";
		remembered.passwd = "note123";
		remembered.autoLogin = "1";
		ACache.get(RuntimeEnvironment.getApplication()).put(user.userLoginRememberKey, remembered);

		LuncherActivity launcher = Robolectric.buildActivity(LuncherActivity.class).setup().get();
		// The click starts the next activity without idling the looper; offline with auto-login,
		// it is the shelf and not the login.
		launcher.findViewById(R.id.costomCirc).performClick();
		assertEquals(SingleFlingBookActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aCrashIsWrittenToTheCrashReportUnlessReportingIsOff() throws Exception {
		AppContext app = AppContext.getInstance();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// The application has installed ErrorReporter as the default uncaught-exception handler.
		assertTrue(handler instanceof ErrorReporter);
		File report = app.getCrashReportFile();
		assertEquals(new File(app.getFilesDir(), "crash.txt"), report);
		// Deleted so the check below sees only this crash's output.
		report.delete();

		ErrorReporter.getInstance().uncaughtException(new Thread("pen-sync"), new IllegalStateException("页数据损坏"));
		// Read as UTF-8; the report must start with the thread name and contain the exception's
		// class and message.
		String written = new String(Files.readAllBytes(report.toPath()), "UTF-8");
		assertTrue(written, written.startsWith("pen-sync"));
		assertTrue(written, written.contains("java.lang.IllegalStateException: 页数据损坏"));

		report.delete();
		// With reporting off nothing is written; the finally turns it back on for later tests.
		app.setCrashReportEnable(false);
		try {
			ErrorReporter.getInstance().uncaughtException(new Thread("pen-sync"), new IllegalStateException("again"));
			assertFalse(report.exists());
		} finally {
			app.setCrashReportEnable(true);
		}
	}

	@Test
	public void theUpdateCheckOffersTheNewerVersion() throws Exception {
		NoteTests.signIn(NoteTests.freshPhoneUser("note123", "9C:7B:D2:61:62:64"));
		// An ACTION_VIEW resolver is registered for the download URL so the intent started by the
		// update dialog has a target.
		Intent download = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.edu-portal.example/download/mnote.apk"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "com.example.browser";
		browser.activityInfo.name = "Browser";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(download, browser);

		SingleFlingBookActivity shelf = Robolectric.buildActivity(SingleFlingBookActivity.class).setup().get();
		shelf.findViewById(R.id.menu_versionLay).performClick();
		// Waits until the version label shows the new-version text, which means the check has
		// answered.
		TestSupport.waitFor(() -> "有新版本".equals(((TextView) shelf.findViewById(R.id.menu_version)).getText().toString()));
		assertTrue(NoteTests.dialogText(R.id.message).contains("收藏柜支持恢复"));
		// Confirming the dialog must start an ACTION_VIEW intent carrying exactly the download
		// URL.
		ShadowDialog.getLatestDialog().findViewById(R.id.popup_bt_ok).performClick();

		Intent opened = shadowOf(shelf).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://www.edu-portal.example/download/mnote.apk", opened.getDataString());
	}
}
