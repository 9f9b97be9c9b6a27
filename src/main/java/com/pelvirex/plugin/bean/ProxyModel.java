/*
 * Plain holder for one loaded plugin: its file path, class loader, asset manager, resources and
 * theme, plus two dex directories and a view tag, all public and set by callers.
 */
package com.pelvirex.plugin.bean;

import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.File;
import java.io.Serializable;

/** 
 * 类说明：插件信息，包含classLoader,asset以及resource内容
 */
public class ProxyModel implements Serializable {
	private static final long serialVersionUID = 1L;
	/** 插件文件路径 */
    public String mPath;
    public ClassLoader mClassLoader;
    /** 插件资源管理器  */
    public AssetManager mAssetManager;
    /** dex目录  */
    public File dexLibDir;
    public File dexLibPar;
    public String mCustomViewTag;

    public Resources mResources;

    public Resources.Theme mTheme;
}
