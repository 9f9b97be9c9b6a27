/*
 * Holds a process-wide BrowserSettings singleton that applies a fixed set of WebView options,
 * along with preference-key constants and two fixed user-agent strings. createInstance must run
 * once before getInstance returns anything but null, and the constructor ignores its context.
 * updateWebViewSettings pushes font sizes, JavaScript, layout and window options into a
 * WebSettings, then sets the plugin state through reflection. It caches the Method and enum value
 * it looks up in instance fields. The package version code and name are cached together in static
 * fields on first lookup.
 */
package com.cylalix.wicity.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.webkit.WebSettings;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * browser settings
 * 
 */
public class BrowserSettings {

	/**
	 * Returned by getUserAgentsString until setUserAgentsString replaces it; updateWebViewSettings
	 * does not apply it to WebSettings.
	 */
	private String userAgentsString = "android";

	/**
	 * Font sizes handed to WebSettings by updateWebViewSettings; WebSettings pins values outside 1
	 * to 72.
	 */
	private static int minimumFontSize = 8;
	private static int minimumLogicalFontSize = 8;

	private static int defaultFontSize = 16;
	private static int defaultFixedFontSize = 13;

	/**
	 * setPluginState assigns pluginState_ON_DEMAND by reflection; null means the lookup failed or
	 * has not run yet.
	 */
	private Object pluginState_ON_DEMAND;
	private Object pluginState_ON;

	private Object pluginState_OFF;
	/**
	 * A reflective handle to WebSettings.setPluginState, looked up at most once per successful
	 * attempt.
	 */
	private Method setPluginStateMethod;

	/**
	 * A reflective handle to the field named mBuiltInZoomControls declared on WebSettings, cached
	 * after the first successful lookup.
	 */
	private Field builtInZoomControlsField;
	
	public final static String PREF_TEXT_SIZE = "text_size";
	public final static String PREF_DEFAULT_BROWSER = "default_browser";
	public final static String PREF_VOLUME_BUTTON_ACTION = "volume_button_action";
	public final static String PREF_USER_AGENT = "user_agent";
	public final static String PREF_HOMEPAGE = "homepage";

	//浏览器启动默认是否显示状态栏
	public final static String PREF_STATUS_BAR = "status_bar"; 
	//浏览器启动默认是否显示全屏
	public final static String PREF_USER_FULLSCREN = "user_fullscreen"; 
	//浏览器启动默认是否缓存
	public final static String PREF_USER_CLEAR_CACHE = "user_clear_cache"; 
	//浏览器启动默认是否保存历史记录
	public final static String PREF_USER_CLEAR_HISTORY = "user_clear_history"; 
	
	public final static String PREF_GESTURE_BUTTON = "gesture_button";

	public final static String IPHONE_USERAGENT = "Mozilla/5.0 (iPhone; U; CPU iPhone OS 2_2 like Mac OS X; en-us) AppleWebKit/525.18.1 (KHTML, like Gecko) Version/3.1.1 Mobile/5G77 Safari/525.20";
	public final static String DESKTOP_USERAGENT = "Mozilla/5.0 (Macintosh; U; Intel Mac OS X 10_5_5; en-us) AppleWebKit/525.18 (KHTML, like Gecko) Version/3.1.2 Safari/525.20.1";
	public final static String IPHONE_USERAGENT_ID = "2";
	public final static String DESKTOP_USERAGENT_ID = "1";

	
	public final static String PREF_LOAD_IMAGES = "load_images";
	public final static String PREF_CLEAR_CACHE = "clear_cache";
	public final static String PREF_CLEAR_HISTORY = "clear_history";
	public final static String PREF_CLEAR_COOKIES = "clear_cookies";
	public final static String PREF_CLEAR_FORM_DATA = "clear_form_data";
	public final static String PREF_CLEAR_PASSWORDS = "clear_passwords";
	public final static String PREF_REMENBER_PASSWORD= "remember_passwords";
	public final static String PREF_SAVE_FORMDATE= "save_formdata";
	public final static String PREF_SHOW_ZOOM_BUTTON= "show_zoom_button";
	public final static String PREF_INPRIVATE= "inprivate";
	public final static String PREF_ADVANCED_RESET_DEFAULTS= "reset_default";

	/**
	 * Zero and null mean not loaded yet; whichever getter runs first fills both from the same
	 * PackageInfo.
	 */
	private static int sCachedVersionCode = 0;
	private static String sCachedVersionName = null;

	private String userAgentId;
	private static BrowserSettings singleton;

	/**
	 * The first call creates the instance; later calls return it and ignore their context. There
	 * is no synchronization, so call this from a single thread.
	 */
	public static BrowserSettings createInstance(Context context) {
		if (singleton == null) {
			singleton = new BrowserSettings(context);
		}
		return singleton;
	}

	/**
	 * Returns null until createInstance has run.
	 */
	public static BrowserSettings getInstance() {
		return singleton;
	}

	private BrowserSettings(Context context) {
	}

	public void updateWebViewSettings(WebSettings webSettings) {
		// LOAD_DEFAULT serves cached responses according to the normal HTTP cache rules.
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setDefaultFontSize(defaultFontSize);
		webSettings.setDefaultFixedFontSize(defaultFixedFontSize);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setLightTouchEnabled(true);
		webSettings.setMinimumFontSize(minimumFontSize);
		webSettings.setMinimumLogicalFontSize(minimumLogicalFontSize);
		webSettings.setUseWideViewPort(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setNeedInitialFocus(false);
		webSettings.setSupportMultipleWindows(true);

		// Goes through reflection, so nothing here links directly against the PluginState type.
		setPluginState(webSettings, "ON_DEMAND");
	}

	public String getUserAgentsString() {
		return userAgentsString;
	}

	public void setUserAgentsString(String string) {
		userAgentsString = string;
	}

	// 通过反射把插件状态设为ON_DEMAND
	@SuppressWarnings("unchecked")
	private void setPluginState(WebSettings webSettings, String pluginState) {
		// Below API 8 nothing is done; Device.isFroyoOrHigher also returns true when the SDK
		// string cannot be parsed.
		if (Device.isFroyoOrHigher()) {
			if (pluginState != null) {
				// The lookup runs only while setPluginStateMethod is null, so if it threw before,
				// the next call tries again.
				if (setPluginStateMethod == null) {
					try {
						Class webSettingsClass = WebSettings.class;
						// PluginState is a nested enum, hence the $ in its binary name; get(null)
						// works on ON_DEMAND because enum constants are static fields.
						Class PluginState = Class.forName("android.webkit.WebSettings$PluginState");
						Field PluginState_ON_DEMAND = PluginState.getField("ON_DEMAND");
						PluginState_ON_DEMAND.setAccessible(true);
						pluginState_ON_DEMAND = PluginState_ON_DEMAND.get(null);
						// getDeclaredMethod sees only methods declared on WebSettings itself, not
						// inherited ones.
						setPluginStateMethod = webSettingsClass.getDeclaredMethod("setPluginState", PluginState);
						setPluginStateMethod.setAccessible(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				try {
					// The value applied is pluginState_ON_DEMAND, and any exception from invoke is
					// dropped without logging.
					if (pluginState_ON_DEMAND != null) {
						setPluginStateMethod.invoke(webSettings, pluginState_ON_DEMAND);
					}
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Turns on built-in zoom, then writes the visible flag straight into the mBuiltInZoomControls
	 * field. If the field cannot be found, nothing is changed, not even setBuiltInZoomControls.
	 */
	private void setBuildInZoomControlsVisibility(WebSettings webSettings, boolean visible) {
		if (builtInZoomControlsField == null) {
			try {
				builtInZoomControlsField = WebSettings.class.getDeclaredField("mBuiltInZoomControls");
				builtInZoomControlsField.setAccessible(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (builtInZoomControlsField != null) {
			try {
				webSettings.setBuiltInZoomControls(true);
				builtInZoomControlsField.set(webSettings, visible);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * @param context
	 * @return 第一次使用时保存该值，之后直接返回缓存值
	 */
	public int getVersionCode(Context context) {
		// Zero doubles as not-loaded, so this lookup also fills the name; if the package is not
		// found, both stay unset and the next call tries again.
		if (sCachedVersionCode == 0) {
			try {
				PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				sCachedVersionCode = info.versionCode;
				sCachedVersionName = info.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				// do nothing
			}
		}
		return sCachedVersionCode;
	}

	public String getVersionName(Context context) {
		// A null name triggers a fresh lookup that refreshes both cached values, and a package
		// without a versionName makes every call look it up again.
		if (sCachedVersionName == null) {
			try {
				PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				sCachedVersionCode = info.versionCode;
				sCachedVersionName = info.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				// do nothing
			}
		}
		return sCachedVersionName;
	}

	public String getUserAgentId() {
		return userAgentId;
	}

	/**
	 * Clears every preferred-activity default this app's package holds, so the system asks the
	 * user again the next time it would open one of its activities.
	 */
	public static void removeDefaultBrowser(Context context) {
		final PackageManager pm = context.getPackageManager();
		pm.clearPackagePreferredActivities(context.getPackageName());
	}
}
