/*
 * Robolectric runner for the app's tests, run against Backend.shared(). The constructor points
 * UrlUtil's server setting at the backend before any sandboxed app class reads it. The class
 * loader config keeps org.apache.http, backend and Gson out of the sandbox, so one backend
 * instance and its JsonObject records are shared across the boundary. Before each test the
 * backend's store is reset, then FreshStart runs inside the sandbox and rebinds the app's static
 * singletons to that test's application. After the test it waits for pending work to settle.
 */
package com.cylalix.hxx;

import android.app.Application;

import backend.Backend;

import com.cylalix.hxx.accout.bean.AamUserBeanUtils;
import com.cylalix.hxx.db.HxxLocalDatabase;
import com.cylalix.hxx.http.utils.UrlUtil;
import com.cylalix.hxx.utils.PreferenceUtils;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.TestLifecycle;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.util.ReflectionHelpers;
import org.xutils.x;

import java.lang.reflect.Method;

/**
 * Runs the app under Robolectric against the backend stand-in: starts the stand-in once per JVM and points the
 * server setting at it before any app class loads. httpclient 4.5 and the stand-in are kept out of the
 * sandbox, so android-all's old org.apache.http copies don't shadow them and one server serves every test; gson
 * too, so a test can hand the stand-in's records (JsonObject) back and forth with it.
 * <p>
 * Each test starts as on a fresh install against a fresh server: the stand-in's tables go back to the seed, and
 * the app's statics that outlive Robolectric's per-test application (the singletons that keep the first
 * application they were given, the login flag, xUtils' click debounce) start anew.
 */
public class AppTestRunner extends RobolectricTestRunner {

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		// Runs once per test class, before any test in it, so every app class sees the backend's
		// URL from its first read.
		System.setProperty(UrlUtil.SERVER_SETTING, Backend.shared().url());
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Per test method: these packages load from the outer class loader, so the test and the
		// app share one copy of each.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http")
				.doNotAcquirePackage("backend")
				.doNotAcquirePackage("com.google.gson")
				.build();
	}

	@Override
	protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
		// The store is reset before the sandbox's own setup, so the app always meets the seed
		// data.
		Backend.shared().store.reset();
		super.beforeTest(sandbox, method, bootstrappedMethod);
	}

	@Override
	protected Class<? extends TestLifecycle> getTestLifecycleClass() {
		return FreshStart.class;
	}

	/** Runs in the sandbox once the test's application is created: hands the app's singletons that one. */
	public static class FreshStart extends DefaultTestLifecycle {

		/**
		 * Runs after the test's application exists, so each init call below receives this test's
		 * application.
		 */
		@Override
		public void beforeTest(Method method) {
			super.beforeTest(method);
			Application app = RuntimeEnvironment.getApplication();
			// Each singleton is cleared before init, so init binds the new application instead of
			// keeping the one from an earlier test.
			ReflectionHelpers.setStaticField(PreferenceUtils.class, "mInstance", null);
			PreferenceUtils.init(app);
			ReflectionHelpers.setStaticField(AamUserBeanUtils.class, "mInstance", null);
			AamUserBeanUtils.init(app);
			// HxxLocalDatabase is only cleared here, not set up again.
			ReflectionHelpers.setStaticField(HxxLocalDatabase.class, "mInstance", null);
			ReflectionHelpers.setStaticField(x.Ext.class, "app", null);
			x.Ext.init(app);
			HStudyApplication.isLogin = false;
			// Zeroing xUtils' last click time keeps a test's first click from being dropped as too
			// soon after the last test's click; the class is loaded through the sandbox's loader
			// so the sandboxed copy is the one changed.
			ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(FreshStart.class.getClassLoader(),
					"org.xutils.view.EventListenerManager$DynamicHandler"), "lastClickTime", 0L);
		}

		/** The test's last loads end in its own application, not in the next test's. */
		@Override
		public void afterTest(Method method) {
			try {
				// settled throws checked exceptions, which afterTest can't declare, so they are
				// rethrown unchecked.
				TestSupport.settled();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			super.afterTest(method);
		}
	}
}
