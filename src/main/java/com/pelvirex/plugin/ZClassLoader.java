/*
 * Loads plugin classes from a dex path. When a class is missing there, a non-Activity name is
 * retried in a separately set main ClassLoader before a last findClass lookup. setMainClassLoader
 * must be called before loading for that fallback to apply.
 */
package com.pelvirex.plugin;

import android.annotation.SuppressLint;

import com.pelvirex.plugin.utils.DebugLog;

import dalvik.system.DexClassLoader;

/**
 * 类说明：重写classloader解决插件由插件调用类和资源的问题
 */
public class ZClassLoader extends DexClassLoader {

	private static final String TAG = "ZClassLoader";
	  /**
	   * Null until setMainClassLoader runs; while it is null the fallback step is skipped.
	   */
	  ClassLoader mainClassLoader;
	public ZClassLoader(String dexPath, String optimizedDirectory,
			String libraryPath, ClassLoader parent) {
		super(dexPath, optimizedDirectory, libraryPath, parent);
	}

	// 先按默认方式加载；失败时非Activity类交给主程序的ClassLoader，最后再用findClass查找
	@SuppressLint("NewApi")
	@Override
	protected Class<?> loadClass(String className, boolean resolve)
			throws ClassNotFoundException {
		Class<?> clazz = null;
		if (clazz == null) {
			try {
				clazz = super.loadClass(className, resolve);
			} catch (ClassNotFoundException e) {
				//当前dex中未找到类 
				if(!className.contains("Activity")){
					//非activity类到主程序的ClassLoader中寻找
					DebugLog.w(TAG, className+"未找到,到"+mainClassLoader+"寻找");				
					// The substring test above means a name like com.x.ActivityHelper also skips
					// this fallback.
					if (mainClassLoader != null) {
						// A ClassNotFoundException thrown by the main loader propagates to the
						// caller.
						clazz = mainClassLoader.loadClass(className);
					}
				}else{
					DebugLog.w(TAG, e.getMessage(),e.getException());
				}
			}
		}else{
			return clazz;
		}
		if (clazz == null) {
			// Reached for names containing Activity, or when no main loader is set; findClass
			// searches only this loader's dex path and throws ClassNotFoundException if the class
			// is absent.
			clazz = findClass(className);
		}
		return clazz;
	}
	/***
	 * 
	 * <p>方法描述：按默认方式加载类，不回退到主程序的ClassLoader，也不解析该类.</p>
	 * @param name:类名
	 * @return Class<?>
	 * @throws ClassNotFoundException
	 */
	public Class<?> superLoadClass(String name) throws ClassNotFoundException{
		return super.loadClass(name,false);
	}
	public ClassLoader getMainClassLoader() {
		return mainClassLoader;
	}


	public void setMainClassLoader(ClassLoader mainClassLoader) {
		this.mainClassLoader = mainClassLoader;
	}
}
