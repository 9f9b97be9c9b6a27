/*
 * Tests how ProxyManager finds plugins among the files in the application's nativeLibraryDir. Each
 * test creates empty .so files in its own folder under filesDir, points nativeLibraryDir at it,
 * and only then calls ProxyManager.init. The first test maps the id reader to lib_cqc_reader, its
 * file path and version 12 from the _v12 suffix. It also checks a missing plugin: a null path, and
 * the toast 无效插件 when loading it. The second shows that a file for readerplus is not matched when
 * reader is asked for.
 */
package com.pelvirex.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.Looper;

import com.cylalix.hxx.AppTestRunner;
import com.pelvirex.plugin.manager.ProxyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/** The plugin loader finds plugins by id among the native libraries and refuses one it lacks. */
@RunWith(AppTestRunner.class)
public class ProxyManagerTest {

	@Test
	public void findsAPluginByIdAndRefusesAMissingOne() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// the app's native library folder, where plugins are installed as lib_cqc_<id>[_v<version>] files
		File libs = new File(app.getFilesDir(), "nativelibs");
		libs.mkdirs();
		new File(libs, "lib_cqc_reader_v12.so").createNewFile();
		// nativeLibraryDir must be set before init, since the manager is built from the
		// application passed to it.
		app.getApplicationInfo().nativeLibraryDir = libs.getPath();
		ProxyManager manager = ProxyManager.init(app);

		assertEquals("lib_cqc_reader", manager.getRealAppId("reader"));
		assertEquals(new File(libs, "lib_cqc_reader_v12.so").getPath(), manager.getSourceApkPath("lib_cqc_reader"));
		assertEquals(12, manager.getPluginFileVersionCode("lib_cqc_reader", true));
		assertNull(manager.getSourceApkPath("lib_cqc_paint"));

		manager.loadProxyApp("paint");
		// Runs the tasks loadProxyApp left on the main looper, so the toast exists before it is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("无效插件", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPluginWhoseIdPrefixesAnotherIsNotTakenForIt() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File libs = new File(app.getFilesDir(), "prefixlibs");
		libs.mkdirs();
		new File(libs, "lib_cqc_readerplus_v3.so").createNewFile();
		app.getApplicationInfo().nativeLibraryDir = libs.getPath();
		// the loader is a singleton; this case wants one made for its own folder
		ReflectionHelpers.setStaticField(ProxyManager.class, "sInstance", null);
		try {
			ProxyManager manager = ProxyManager.init(app);

			assertNull(manager.getSourceApkPath("lib_cqc_reader"));
			assertEquals(new File(libs, "lib_cqc_readerplus_v3.so").getPath(), manager.getSourceApkPath("lib_cqc_readerplus"));
		} finally {
			// Clearing the singleton again in finally means later tests build their own manager
			// rather than one tied to this folder.
			ReflectionHelpers.setStaticField(ProxyManager.class, "sInstance", null);
		}
	}
}
