/*
 * Maps the active connection reported by ConnectivityManager onto three codes: none, mobile, or
 * any other network.
 */
package com.cylalix.hxx.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetWorkUtil {

	/** 无网络 */
	public static final int NETWORK_NONE = -1;
	/** 手机网络 */
	public static final int NETWORK_MOBILE = 0;
	/** WIFI 或其它不计流量的网络 */
	public static final int NETWORK_WIFI = 1;

	/**
	 * -1 when no network is connected, 0 on a mobile network, 1 on any other network (Wi-Fi,
	 * ethernet).
	 */
	public static int networkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A null active network means none is up; one that is present but not connected, for
		// example one still connecting, also counts as none.
		if (info == null || !info.isConnected()) {
			return NETWORK_NONE;
		}
		// Only TYPE_MOBILE counts as mobile; every other type falls through to NETWORK_WIFI.
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			return NETWORK_MOBILE;
		}
		return NETWORK_WIFI;
	}
}
