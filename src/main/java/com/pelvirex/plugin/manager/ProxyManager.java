/*
 * Loads plugin APKs into the host app at run time and opens them through an activity started with
 * a configurable action. A caller initialises the singleton once, then asks for an app id. The id
 * is prefixed, checked against a source file in the native library directory or an already copied
 * APK, and handed to an AsyncTask. On the worker thread the synchronized loadApk copies the source
 * into the private plugin directory when it is newer, then builds a ProxyModel holding separate
 * assets, resources, theme and class loader, cached weakly per id. Back on the main thread the
 * model triggers the launch unless it was a preload, and the listener is told when loading starts
 * and ends.
 */
package com.pelvirex.plugin.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Process;
import android.widget.Toast;

import com.pelvirex.plugin.ZClassLoader;
import com.pelvirex.plugin.bean.ProxyModel;
import com.pelvirex.plugin.record.AppInfoRecords;
import com.pelvirex.plugin.utils.DebugLog;
import com.pelvirex.plugin.utils.DyUtils;
import com.pelvirex.plugin.utils.FileUtil;
import com.pelvirex.plugin.utils.PackageUtil;
import com.pelvirex.plugin.utils.ZipUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * ProxyManager代理类管理
 * 
 */

public class ProxyManager extends ContextWrapper {
	/**
	 * Subdirectory of the app files directory where each plugin APK is copied as <appId>.apk.
	 */
	public static final String PROXY_DIR = "plugin";
	/**
	 * getRealAppId adds this prefix to ids. copySoFiles uses it to skip files that are plugin
	 * sources, since those share the native library directory with the host's libraries.
	 */
	public static final String PLUGIN_START = "lib_cqc_";
	/** apk扩展名 */
	public static final String EXTENSION_APK = ".apk";
	/** so扩展名 */
	public static final String EXTENSION_SO = ".so";
	/**
	 * Marks the version in a source file name, e.g. lib_cqc_7_v3.so carries version 3.
	 */
	public static final String PLUGIN_VERSION_SEPERATOR = "_v";
	private static final String TAG = "ProxyManager";
	/**
	 * 代理类打开action
	 */
	public static String proxyViewAction = "com.pelvirex.plugin.VIEW";

	public static String getProxyViewAction() {
		return proxyViewAction;
	}

	/**
	 * set Proxy Action
	 * 
	 * @param proxyViewAct
	 */
	public static void setProxyViewAction(String proxyViewAct) {
		proxyViewAction = proxyViewAct;
	}

	/**
	 * Callbacks run on the main thread: OnProxyLoad from onPreExecute, and OnProxyEnd from
	 * onPostExecute with the loaded model or null, or from onCancelled with null.
	 */
	public interface OnProxyListener {
		void OnProxyLoad();

		void OnProxyEnd(ProxyModel proxyModel);
	}

	private OnProxyListener mOnProxyListener;

	public void setOnProxyListener(OnProxyListener onProxyListener) {
		mOnProxyListener = onProxyListener;
	}

	private static ProxyManager sInstance;

	/**
	 * Only the first call's context is used; later calls return the existing instance and ignore
	 * their argument.
	 */
	public static ProxyManager init(Context context) {
		if (sInstance == null) {
			sInstance = new ProxyManager(context);
		}
		return sInstance;
	}

	public static ProxyManager getInstance() {
		if (sInstance != null) {
			return sInstance;
		} else {
			// Path helpers such as getToApkPath go through getInstance, so init must run before
			// any of them.
			throw new IllegalArgumentException("ProxyManager:You must call init first");
		}
	}

	// ==========================================================================

	private Map<String, WeakReference<ProxyModel>> proxyMap = new HashMap<String, WeakReference<ProxyModel>>();

	/**
	 * Holds strong references to preloaded models, so their weak entries in proxyMap survive until
	 * the real launch. removeAppPoint stores null here rather than removing the key.
	 */
	private Map<String, ProxyModel> preProxyMap = new HashMap<String, ProxyModel>();

	private Context mContext;

	private File mPluginDir;

	/** 文件存放父目录 */
	File dexLibPar;

	/** native 存放目录 */
	private File nativeLibraryDir;

	@SuppressLint("NewApi")
	private ProxyManager(Context base) {
		super(base);
		this.mContext = base;

		// Created at once because loadApk copies plugin APKs here. The libs parent below is only
		// named here and is created later, per app, in loadResources.
		File file = new File(getFilesDir() + "/" + PROXY_DIR);
		if (!file.exists()) {
			file.mkdirs();
		}
		mPluginDir = file;

		dexLibPar = new File(getFilesDir() + "/libs");

		// Before API 9 ApplicationInfo has no nativeLibraryDir field, so the lib folder under the
		// data directory is used instead.
		if (Build.VERSION.SDK_INT < 9) {
			nativeLibraryDir = new File(getApplicationInfo().dataDir + "/lib");
		} else {
			nativeLibraryDir = new File(getApplicationInfo().nativeLibraryDir);
		}
		appInfoRecords = new AppInfoRecords(mContext);
	}

	public File getProxyDir() {
		return mPluginDir;
	}

	/**
	 * 根据联运ID来获取
	 * 
	 * @param appId
	 * @return
	 */
	public ProxyModel getAppProxyById(String appId) {
		ProxyModel proxyModel = null;

		// Returns null when the id was never loaded, and also when the weakly held model has been
		// collected or cleared by removeAppPoint.
		WeakReference<ProxyModel> proxyPoint = proxyMap.get(appId);
		if (proxyPoint != null) {
			proxyModel = proxyPoint.get();
		}

		return proxyModel;
	}

	/**
	 * 删除某个代理类
	 * 
	 * @param appId
	 */
	public void deleteProxy(String appId) {
		// Removes the copied APK and a .dex of the same name from the plugin directory. The
		// optimized dex and extracted libraries elsewhere under the files directory are not
		// touched.
		String apk_path = mPluginDir + File.separator + appId + EXTENSION_APK;
		File apkFile = new File(apk_path);
		if (apkFile != null) {
			if (apkFile.exists()) {
				apkFile.delete();
			}
		}
		String dex_path = mPluginDir + File.separator + appId + ".dex";
		File dexFile = new File(dex_path);
		if (dexFile != null) {
			if (dexFile.exists()) {
				dexFile.delete();
			}
		}
	}

	public void preLoadProxy(String appId) {
		loadProxyApp(appId, true);
	}

	// ==========================================================================

	/**
	 * 加载代理类
	 * 
	 * @param appId
	 */
	public void loadProxyApp(String appId) {
		loadProxyApp(appId, false);
	}

	/**
	 * 加载代理类，根据appId
	 * 
	 * @param appId
	 * @param preload
	 */
	public void loadProxyApp(String appId, boolean preload) {
		// Ids without the prefix are prefixed first, so "7" and "lib_cqc_7" name the same plugin.
		appId = getRealAppId(appId);
		if (isValidPlugin(appId)) {
			ProxyTask task = new ProxyTask(appId, preload);
			task.execute();
		}

	}

	public boolean isValidPlugin(String appId) {
		File apkFile = new File(getInstance().getToApkPath(appId));
		boolean valid = true;
		// A plugin counts as usable if either a source file exists in the native library directory
		// or an earlier copy exists in the plugin directory. It is rejected only when both are
		// missing.
		if ((getInstance().getSourceApkPath(appId) == null) && (!apkFile.exists())) {
			// The toast is posted to the main looper so this check also works off the main thread.
			Handler handler = new Handler(getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(ProxyManager.this, "无效插件", Toast.LENGTH_SHORT).show();
				}
			});
			valid = false;
		}
		return valid;
	}

	private Intent inIntent;
	private int requestCode = -1;

	/**
	 * 加载代理类
	 * 
	 * @param appId
	 * @param intent
	 */
	public void loadProxyApp(String appId, Intent intent) {
		loadProxyApp(appId, intent, -1);
	}

	/**
	 * 加载代理类・
	 * 
	 * @param appId
	 * @param intent
	 * @param requestCode
	 */
	public void loadProxyApp(String appId, Intent intent, int requestCode) {
		DebugLog.i("loadProxyApp","appId="+appId);
		// The intent and request code are kept in fields rather than passed to the task. A second
		// call before the first load finishes therefore overwrites the values used by the earlier
		// launch.
		inIntent = intent;
		this.requestCode = requestCode;
		loadProxyApp(appId);
	}

	/**
	 * 启动初始
	 */
	public void reset() {
		inIntent = null;
		requestCode = -1;
	}

	/**
	 * Each instance performs one load for one id; the listener callbacks wrap it on the main
	 * thread.
	 */
	class ProxyTask extends AsyncTask<Integer, Void, ProxyModel> {

		private String appId;

		private boolean isPreLoad;

		public ProxyTask(String appId) {
			this(appId, false);
		}

		public ProxyTask(String appId, boolean isPreLoad) {
			this.appId = appId;
			this.isPreLoad = isPreLoad;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mOnProxyListener != null) {
				mOnProxyListener.OnProxyLoad();
			}
		}

		@Override
		protected ProxyModel doInBackground(Integer... params) {
			// Runs on the AsyncTask worker thread. loadApk is synchronized, so loads for different
			// ids run one after another.
			return loadApk(isPreLoad, appId);
		}

		@Override
		protected void onPostExecute(ProxyModel result) {
			super.onPostExecute(result);
			// A preload only fills the caches; no activity is started.
			if (!isPreLoad) {
				startLoadProxy(appId, result);
				DebugLog.i(TAG, "加载完成->" + appId + "->" + result);
			} else {
				DebugLog.i(TAG, "预加载完成->" + appId + "->" + result);
			}

			if (mOnProxyListener != null) {
				mOnProxyListener.OnProxyEnd(result);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (mOnProxyListener != null) {
				mOnProxyListener.OnProxyEnd(null);
			}
		}
	}

	/**
	 * A null model, which comes from a failed copy, an invalid APK or a key mismatch, launches
	 * nothing. inIntent and requestCode then stay set until reset or the next successful launch.
	 */
	private void startLoadProxy(String appId, ProxyModel proxyModel) {
		if (proxyModel != null) {
			Intent intent = new Intent();
			intent.setAction(proxyViewAction);

			if (inIntent != null) {
				// The caller's extras are copied once and the field is cleared, so they are not
				// reused by a later launch.
				intent.putExtras(inIntent);
				inIntent = null;
			}
			if (toClassName != null) {
				intent.putExtra("extra.class", toClassName);
				toClassName = null;
			}
			intent.putExtra("extra.appid", appId);
			// Example: requestCode -1 starts the proxy activity as a new task from this context.
			// requestCode 5 with a live fromActivity uses startActivityForResult, so that activity
			// receives the result. If fromActivity is finishing or unset, the new-task launch is
			// used instead.
			if (requestCode < 0) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} else {
				if (fromActivity != null && !fromActivity.isFinishing()) {
					DebugLog.i("startLoadProxy", "requestCode="+requestCode);
					fromActivity.startActivityForResult(intent, requestCode);
				} else {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
				// Reset after use so the next plain load does not expect a result.
				requestCode = -1;
			}
		}
	}

	/**
	 * 加载apk
	 * 
	 * @param isPreLoad
	 * @param appId
	 * @return
	 */
	private synchronized ProxyModel loadApk(boolean isPreLoad, String appId) {
		if (isPreLoad) {
			// Lowers the worker thread's priority so a preload competes less with foreground work.
			Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
		}

		ProxyModel proxyModel = null;

		String path = getToApkPath(appId);

		// If the copy exists and the source is not newer, the cached model is returned when still
		// alive; otherwise the model is rebuilt from the existing copy. If the copy is missing or
		// the source is newer, the source is copied over it first, and a failed copy returns null.
		boolean noNewVersion = isInstall(appId) && noNewVersion(appId);
		if (noNewVersion) {
			// 加载缓存
			proxyModel = getAppProxyById(appId);
			DebugLog.i("proxyModel", "1->" + proxyModel);
			if (proxyModel != null) {
				return proxyModel;
			}
		} else {
			// 加载拷贝
			boolean copyOk = FileUtil.copyFile(getSourceApkPath(appId), path);
			if (!copyOk) {// 拷贝失败
				return proxyModel;
			}
		}

		// 加载缓存
		proxyModel = getAppProxyById(appId);
		DebugLog.i("proxyModel", "cache of proxyModel->" + proxyModel);
		// When a newer version was found, noNewVersion has already cleared this id's cache, so the
		// lookup gives null and the model is rebuilt from the new copy.
		if (proxyModel == null) {
			// 加载首次
			// 检验APK的合法性
			if (!PackageUtil.isNormalApk(mContext, path)) {
				DebugLog.i(TAG, "读取apk失败->" + path);
			} else {
				DebugLog.i(TAG, "读取apk成功->" + path);
				PackageInfo packageInfo = DyUtils.getPackageInfo(mContext, path);
				if (path != null && packageInfo != null) {// 加载apk文件
					proxyModel = loadResources(appId, path, packageInfo.packageName, isPreLoad);
				}

				int newVersionCode = PackageUtil.getVersionCode(
						mContext, path);
				DebugLog.i(TAG, "版本号->" + newVersionCode);
				// noNewVersion compares against the version code and source modification time
				// recorded here on the next load.
				appInfoRecords.setVersionCode(appId, newVersionCode);
				String path2 = getSourceApkPath(appId);
				if (path2 != null) {
					File sourceApk = new File(getSourceApkPath(appId));
					appInfoRecords.setModifyTime(appId, sourceApk.lastModified());
				}

				// With the public-key check on, a plugin whose signature differs from the host
				// yields null. Its model is dropped from the caches, but version records are still
				// written.
				if (openPublicCheck && !PackageUtil.getInstance().hasSameKeyStore(mContext, path)) {
					removeAppPoint(appId);
					proxyModel = null;
				} 

			}
		}

		return proxyModel;
	}

	/**
	 * 是否安装了
	 * 
	 * @param appId
	 * @return
	 */
	public boolean isInstall(String appId) {
		// "Installed" means only that the copied APK exists in the plugin directory; the cache and
		// version records are not checked.
		boolean isInstall = new File(getToApkPath(appId)).exists();
		DebugLog.i(TAG, appId + (isInstall ? "->已安装" : "->未安装"));
		return isInstall;
	}

	/**
	 * 判断新旧版本号
	 * 
	 * @param appId
	 *            联运ID
	 * @return 是否没有新版本
	 */
	public boolean noNewVersion(String appId) {
		// The local flag is true when no newer version exists, matching the return value.
		boolean isNewVersion = false;

		int newVersionCode = getPluginFileVersionCode(appId, true);// 新版本
		int oldVersionCode = getPluginFileVersionCode(appId, false);// 旧版本

		// Example: source lib_cqc_7_v5.so gives 5 and the copied APK's versionCode is 4; 5 <= 4 is
		// false, so the plugin counts as updated. A source name without _v gives 0, and then the
		// plugin is unchanged only if the source file's modification time exactly equals the
		// recorded one.
		if (testMode || newVersionCode == 0) { // 测试模式或文件名无版本号，按修改时间比较
			String sourcePath = getSourceApkPath(appId);
			// With no source file there is nothing to copy, so the installed copy is kept as
			// current.
			if (sourcePath == null) {
				// 不拷贝
				isNewVersion = true;
			} else {

				File sourceApk = new File(sourcePath);

				long newVersionM = sourceApk.lastModified();
				long oldVersionM = appInfoRecords.getModifyTime(appId);
				DebugLog.i(TAG, "newVersionM->" + newVersionM);
				DebugLog.i(TAG, "oldVersionM->" + oldVersionM);
				isNewVersion = (newVersionM == oldVersionM);
			}
		} else {
			isNewVersion = (newVersionCode <= oldVersionCode);
		}

		if (isNewVersion) {
			DebugLog.i(TAG, appId + "->无新版本");
		} else {
			DebugLog.i(TAG, appId + "->有新版本");

			// Clears both caches for this id so the next lookup rebuilds from the new copy.
			removeAppPoint(appId);
		}
		return isNewVersion;
	}

	/**
	 * 获取插件的版本号
	 * 
	 * @param appId
	 * @param isRealNativeDir
	 * @return
	 */
	public int getPluginFileVersionCode(String appId, boolean isRealNativeDir) {
		int versionCode = 0;
		String path = null;
		if (isRealNativeDir) {
			path = getSourceApkPath(appId);

			// 截取版本号
			if (path == null || (path != null && !new File(path).exists())) {
				return 0;
			}

			String temp = new File(path).getName();

			// The number runs from after the last "_v" to the first dot in the name. If that range
			// is not numeric or its end comes before its start, the caught exception leaves the
			// result at 0, which noNewVersion treats as a time-based comparison.
			int index_s = temp.lastIndexOf(PLUGIN_VERSION_SEPERATOR);
			int index_p = temp.indexOf(".");

			if (index_s != -1 && index_p != -1) {
				try {
					versionCode = Integer.parseInt(temp.substring(index_s + PLUGIN_VERSION_SEPERATOR.length(), index_p));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			// For the installed copy the version comes from the APK's manifest, not its file name;
			// it is 0 when no copy exists.
			path = getToApkPath(appId);
			if (new File(path).exists()) {
				versionCode = PackageUtil.getVersionCode(
						mContext, path);
			}
		}
		return versionCode;
	}

	AppInfoRecords appInfoRecords;

	/**
	 * 获取已安装的版本号
	 * 
	 * @param appId
	 * @return
	 */
	public int getInstalledVersionCode(String appId) {
		// Reads the value loadApk recorded on the last first-time load, not the copied file
		// itself.
		return appInfoRecords.getVersionCode(appId);
	}

	private void deallocApp(String appId) {
	}

	/**
	 * 删除对象
	 * 
	 * @param appId
	 */
	public void removeAppPoint(String appId) {
		// Keys stay in the maps with null values, which getAppProxyById treats the same as absent.
		// The gc request gives the dropped model's class loader and resources a chance to be
		// collected.
		preProxyMap.put(appId, null);
		proxyMap.put(appId, null);

		System.gc();
	}

	/**
	 * // 获取相应的Resources
	 * 
	 * @param appId
	 * @param path
	 * @param pkg
	 * @param preload
	 *            是否预加载
	 * @return
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected ProxyModel loadResources(String appId, String path, String pkg, boolean preload) {
		ProxyModel proxyModel = new ProxyModel();
		try {
			Class assetManagerClass = AssetManager.class;
			AssetManager assetManager = (AssetManager) assetManagerClass.newInstance();
			// addAssetPath is not public API, so it is called by reflection. On any failure the
			// exception is logged, and the Resources below are built from whatever mAssetManager
			// the model already holds.
			Method addAssetPath = assetManager.getClass().getMethod("addAssetPath", new Class[] { String.class });
			Object[] args = new Object[] { path };
			int result = (Integer) addAssetPath.invoke(assetManager, args);
			DebugLog.i("loadResources->result", result + "->" + path);
			proxyModel.mAssetManager = assetManager;
		} catch (Exception e) {
			DebugLog.w("loadResources", e.getMessage(), e);
		}

		Resources superRes = super.getResources();

		// Plugin resources use the host's display metrics and configuration, and the plugin theme
		// starts as a copy of the host theme.
		proxyModel.mResources = new Resources(proxyModel.mAssetManager, superRes.getDisplayMetrics(),
				superRes.getConfiguration());
		proxyModel.mTheme = proxyModel.mResources.newTheme();
		proxyModel.mTheme.setTo(mContext.getTheme());

		String dexPath = "dex";
		// The timestamp gives each load its own library directory name. Preloads also get separate
		// dex and library directories with a "pre" suffix.
		String libsPath = "libs" + System.currentTimeMillis();
		if (preload) {
			dexPath += "pre";
			libsPath += "pre";
		}
		File optimizedDirectoryFile = new File(getFilesDir() + "/" + dexPath);
		if (!optimizedDirectoryFile.exists())
			optimizedDirectoryFile.mkdirs();
		String optimizedDirectory = optimizedDirectoryFile.getAbsolutePath();

		ClassLoader systemClassLoader = ClassLoader.getSystemClassLoader();

		// libs
		File dexLibParApp = new File(dexLibPar.getAbsolutePath() + File.separator + appId);
		File dexLibDir = new File(dexLibParApp.getAbsolutePath() + File.separator + libsPath);
		if (!dexLibDir.exists()) {
			dexLibDir.mkdirs();
		}

		proxyModel.mCustomViewTag = pkg;
		proxyModel.mPath = path;
		proxyModel.dexLibDir = dexLibDir;
		// dexLibPar is set before removeTempFiles runs, and that call deletes this whole per-app
		// parent through FileUtil.deleteFile before the native libraries are copied.
		proxyModel.dexLibPar = dexLibParApp;

		// 删除目录以前的
		removeTempFiles(proxyModel);

		// copy so文件
		copySoFiles(path, dexLibDir.getAbsolutePath());

		// Classes are resolved from the plugin APK with the system class loader as parent, native
		// code is looked up in dexLibDir, and the host loader is registered as the main class
		// loader.
		ZClassLoader dexClassLoader = new ZClassLoader(path, optimizedDirectory, dexLibDir.getAbsolutePath(),
				systemClassLoader);
		// 设置主类加载器
		dexClassLoader.setMainClassLoader(getClassLoader());
		proxyModel.mClassLoader = dexClassLoader;

		DebugLog.i("proxyModel", "2->" + proxyModel);
		WeakReference<ProxyModel> reference = new WeakReference<ProxyModel>(proxyModel);

		// Only a weak reference is cached, so a model that was not preloaded stays alive only
		// while something else still refers to it.
		proxyMap.put(appId, reference);

		if (preload)
			preProxyMap.put(appId, proxyModel);
		return proxyModel;
	}

	public boolean isShowDebug() {
		return DebugLog.DEBUG;
	}

	public void setShowDebug(boolean showDebug) {
		DebugLog.DEBUG = showDebug;
	}

	/**
	 * When true, loadApk discards any plugin whose signing keys differ from the host's.
	 */
	private boolean openPublicCheck = false;

	/**
	 * When true, versions are compared by source modification time even if the file name carries a
	 * version number.
	 */
	private boolean testMode = false;

	public boolean isOpenPublicCheck() {
		return openPublicCheck;
	}

	public void setOpenPublicCheck(boolean openPublicCheck) {
		this.openPublicCheck = openPublicCheck;
	}

	public boolean isTestMode() {
		return testMode;
	}

	public void setTestMode(boolean testMode) {
		this.testMode = testMode;
	}

	// ===============================activity相关=========================================

	private String toClassName;

	private Activity fromActivity;

	public Activity getFromActivity() {
		return fromActivity;
	}

	public void setFromActivity(Activity fromActivity) {
		this.fromActivity = fromActivity;
	}

	// ===============================Application相关=========================================
	/**
	 * 初始化Application
	 * 
	 * 
	 * @param proxyModel
	 */
	public void initApplication(ProxyModel proxyModel) {
		// The application class name is read from the plugin APK's manifest; nothing is loaded
		// when the manifest names none.
		PackageInfo packageInfo = mContext.getPackageManager().getPackageArchiveInfo(proxyModel.mPath,
				1024);
		String applicationClassName = packageInfo.applicationInfo.className;
		DebugLog.i(TAG, "initApplication->" + applicationClassName);
		if (applicationClassName != null) {
			Class<?> appliClass;
			try {
				appliClass = proxyModel.mClassLoader.loadClass(applicationClassName);
				if (appliClass != null) {
					Method method;

					try {
						method = appliClass.getMethod("init", new Class<?>[] { Context.class });
						if (method != null) {
							try {
								DebugLog.i(TAG, "initApplication->->init()");
								// The Class object is passed as the receiver, so only a static
								// init(Context) can run. A missing class, missing method or
								// failing call is printed and ignored.
								method.invoke(appliClass, mContext);
							} catch (IllegalAccessException e) {
								e.printStackTrace();
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (InvocationTargetException e) {
								e.printStackTrace();
							}
						}
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					}

				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}

		}
	}

	// ===============================lib文件相关=========================================

	/**
	 * 移除以前存放的
	 * 
	 * @param proxyModel
	 */
	public void removeTempFiles(ProxyModel proxyModel) {
		if (proxyModel != null && proxyModel.dexLibPar != null) {
			FileUtil.deleteFile(proxyModel.dexLibPar);
		}
	}

	/**
	 * copy so文件到相关目录
	 * 
	 * @param apkPath
	 * @param dexLibDirPath
	 */
	@SuppressLint("NewApi")
	private void copySoFiles(String apkPath, String dexLibDirPath) {
		// 先拷贝自身的so文件
		try {
			DebugLog.d(TAG, "exp so->" + apkPath);
			// Native libraries packed inside the plugin APK are extracted first. If the APK is
			// missing, the error is printed and the host copy below still runs.
			ZipUtil.extSoFileInZip(new FileInputStream(apkPath), dexLibDirPath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		File soParentDir = nativeLibraryDir;

		String[] fileStrs = soParentDir.list();
		for (int i = 0; i < fileStrs.length; i++) {
			// Host libraries are copied next to the plugin's own so the plugin's loader finds both
			// in one directory. Files with the plugin prefix are skipped, which keeps plugin
			// sources out.
			if (!fileStrs[i].startsWith(PLUGIN_START)) {// 主项目文件
				FileUtil.copyFile(soParentDir + "/" + fileStrs[i], dexLibDirPath + "/" + fileStrs[i]);
			}
		}
	}

	public File getNativeLibraryDir() {
		return nativeLibraryDir;
	}

	public void setNativeLibraryDir(File nativeLibraryDir) {
		this.nativeLibraryDir = nativeLibraryDir;
	}

	/**
	 * 获取native目录下插件源apk的路径
	 * 
	 * @param appId
	 * @return
	 */
	public String getSourceApkPath(String appId) {
		File parentDir = getNativeLibraryDir();
		String[] fs = parentDir.list();
		// Returns the first match in File.list order, so if both lib_cqc_7.so and lib_cqc_7_v2.so
		// exist, either may be returned.
		for (String name : fs) {
			// The name must be the appId itself, optionally followed by a "_v" version number,
			// then the extension.
			if (isPluginFileName(name, appId)) {
				return getNativeLibraryDir() + File.separator + name;
			}
		}
		return null;
	}

	private boolean isPluginFileName(String name, String appId) {
		// Examples for id lib_cqc_7: lib_cqc_7.so and lib_cqc_7_v12.so match. lib_cqc_71.so fails
		// because the rest starts with neither a dot nor _v, and lib_cqc_7_vx.so fails the digit
		// test.
		if (!name.startsWith(appId)) {
			return false;
		}
		String rest = name.substring(appId.length());
		if (rest.length() == 0 || rest.startsWith(".")) {
			return true;
		}
		if (!rest.startsWith(PLUGIN_VERSION_SEPERATOR)) {
			return false;
		}
		int dot = rest.indexOf(".");
		String ver = dot == -1 ? rest.substring(PLUGIN_VERSION_SEPERATOR.length())
				: rest.substring(PLUGIN_VERSION_SEPERATOR.length(), dot);
		return ver.matches("\\d+");
	}

	public String getToApkPath(String appId) {
		// Always filesDir/plugin/<appId>.apk, whether or not the file exists.
		return getInstance().getProxyDir() + File.separator + appId + EXTENSION_APK;
	}

	public String getRealAppId(String appId) {
		// Example: "7" becomes "lib_cqc_7", while "lib_cqc_7" is returned unchanged; a null id
		// throws here.
		if (!appId.startsWith(PLUGIN_START)) {
			appId = PLUGIN_START + appId;
			DebugLog.i("appId转换", appId);
		}
		return appId;
	}
}
