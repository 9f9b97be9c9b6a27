/*
 * Runs once per process after the base AppContext setup. It initialises preferences, then the
 * AamUserBeanUtils helper, then xUtils (used for view injection and events), then the image loader
 * with a custom disk cache file namer.
 */
package com.cylalix.hxx;

import com.cylalix.bluetooth.note.AppContext;
import com.cylalix.hxx.accout.bean.AamUserBeanUtils;
import com.cylalix.hxx.utils.ImageNameGenerator;
import com.cylalix.hxx.utils.PreferenceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.xutils.x;

/**
 * 应用入口: 登录状态与各工具的初始化
 */
public class HStudyApplication extends AppContext {

	/** 是否已登录 */
	public static boolean isLogin = false;

	@Override
	public void onCreate() {
		super.onCreate();
		PreferenceUtils.init(this);
		AamUserBeanUtils.init(this);
		x.Ext.init(this);
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.diskCacheFileNameGenerator(new ImageNameGenerator()).build());
	}
}
