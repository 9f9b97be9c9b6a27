package com.cylalix.hxx;

import backend.Backend;

import com.cylalix.hxx.http.utils.UrlUtil;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs the app under Robolectric against the backend stand-in: starts the stand-in once per JVM and points the
 * server setting at it before any app class loads. httpclient 4.5 and the stand-in are kept out of the
 * sandbox, so android-all's old org.apache.http copies don't shadow them and one server serves every test; gson
 * too, so a test can hand the stand-in's records (JsonObject) back and forth with it.
 */
public class AppTestRunner extends RobolectricTestRunner {

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		System.setProperty(UrlUtil.SERVER_SETTING, Backend.shared().url());
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http")
				.doNotAcquirePackage("backend")
				.doNotAcquirePackage("com.google.gson")
				.build();
	}
}
