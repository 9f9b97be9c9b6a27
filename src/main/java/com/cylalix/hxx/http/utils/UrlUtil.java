/*
 * Holds the gateway and web base addresses and builds the full parameter list for a gateway call.
 * Both addresses pass through server when the class loads, so a system property can redirect them.
 * dealParams merges the caller's parameters with the common ones and adds a sign computed over all
 * of them.
 */
package com.cylalix.hxx.http.utils;

import android.content.Context;

import org.apache.http.NameValuePair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 网关地址与公共参数
 */
public class UrlUtil {

	/**
	 * 服务器设置: 系统属性 hxx.server (如 http://127.0.0.1:8080) 把代码里的每个服务器地址都指向它，
	 * 未设置时保持代码自己的地址
	 */
	public static final String SERVER_SETTING = "hxx.server";

	/**
	 * 网关地址，所有网关接口都以表单POST到这里，由 method 参数区分
	 */
	public static String ROOT_URL = server("http://203.0.113.44:22001/router");

	/**
	 * 网页根地址
	 */
	public static String ROOT_URL1 = server("http://203.0.113.44:22001/");

	/**
	 * 把地址的协议、主机和端口换成服务器设置里的地址，路径不变
	 */
	public static String server(String url) {
		String setting = System.getProperty(SERVER_SETTING);
		if (setting == null || setting.length() == 0 || url == null) {
			return url;
		}
		int start = url.indexOf("://");
		// start + 3 steps past "://" to find the first slash after the host; -1 means the address
		// has no path.
		int path = start < 0 ? -1 : url.indexOf('/', start + 3);
		if (setting.endsWith("/")) {
			setting = setting.substring(0, setting.length() - 1);
		}
		// One trailing slash is dropped from the setting before the path is appended, so the
		// result has a single slash. An address with no "://" or no path after the host becomes
		// just the setting.
		return path < 0 ? setting : setting + url.substring(path);
	}

	/**
	 * 加入网关公共参数与签名
	 */
	public static List<NameValuePair> dealParams(List<? extends NameValuePair> params, String method, Context context) {
		return dealParams(params, method, InterfaceClient.v, context);
	}

	/**
	 * 加入网关公共参数与签名，指定接口版本号
	 */
	public static List<NameValuePair> dealParams(List<? extends NameValuePair> params, String method, String v, Context context) {
		// The TreeMap keeps keys sorted, so the returned list is in key order. A caller parameter
		// named appKey, messageFormat, method or v is overwritten by the common value.
		Map<String, String> signParams = new TreeMap<String, String>();
		for (NameValuePair pair : params) {
			signParams.put(pair.getName(), pair.getValue());
		}
		signParams.put("appKey", InterfaceClient.appKey);
		signParams.put("messageFormat", InterfaceClient.messageFormat);
		signParams.put("method", method);
		signParams.put("v", v);
		// The sign is computed only after every common field is in place and is added last. Sign
		// skips the sign key, so the signature never covers itself.
		signParams.put("sign", Sign.sign(signParams, InterfaceClient.appSecret));
		List<NameValuePair> newParams = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : signParams.entrySet()) {
			newParams.add(ZBasicNameValuePair.createBasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		return newParams;
	}
}
