/*
 * Reads signing and version data through PackageManager, both from APK archives and from the host
 * app. hasSameKeyStore calls getPublicKey twice and compares the two public-key strings. The first
 * call passes a null path to read the host's installed package; the second reads the archive at
 * the given path. Failures surface as null, false or 0 rather than as exceptions.
 */
package com.pelvirex.plugin.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * 
 * ClassName: PackageUtil <br/>
 * Function: 获取插件包和主包签名信息的工具类. <br/>
 * 
 */
public class PackageUtil {
		
	private static PackageUtil instance;
	private static final String TAG = "PackageUtil";
	
	public static PackageUtil getInstance(){
		if(null == instance){
			instance = new PackageUtil();
		}
		
		return instance;
	}
	
	/**
	 * 
	 * hasSameKeyStore:获取指定的APK的和宿主包的签名信息进行比较. <br/>
	 * @return 是否相同
	 */
	public boolean hasSameKeyStore(Context context,String path){
		
		String agentKey = getPublicKey(context,null);
		String pluginKey = getPublicKey(context,path);
		
		// If either key is null, for example for an unsigned or unreadable archive, the result is
		// false.
		if(agentKey != null && pluginKey != null){
			return agentKey.equals(pluginKey)?true:false;
		}
		
		return false;
		
	}
	
	/**
	 * 
	 * getPublicKey:获取指定的APK或是宿主包的签名信息. <br/>
	 * @return 签名信息
	 */
	public String getPublicKey(Context context,String path){
		String publicKey = null;
		try {
			PackageInfo packageInfo = null;
			if(path == null){
				packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			}else{
				packageInfo = context.getPackageManager().getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
			}
			// If getPackageArchiveInfo returned null, this dereference throws, and the outer catch
			// leaves publicKey null.
			Signature[] signs = packageInfo.signatures;
			if (signs == null || signs.length == 0) {
				return publicKey;
			}
			// Only the first signer certificate is used, and its public key is compared through
			// its toString form.
			Signature sign = signs[0];
			CertificateFactory certFactory = null;

			try {
				certFactory = CertificateFactory.getInstance("X.509");
				X509Certificate cert = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(sign.toByteArray()));
				return publicKey = cert.getPublicKey().toString();
				
			} catch (CertificateException e1) {
				e1.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return publicKey;
	}
	
	/***
	 * 
	 * getVersionCode:(获得包的VersionCode). <br/>
	 * 
	 */
	public static int getVersionCode(Context context, String apkPath) {
		PackageInfo pi = context.getPackageManager().getPackageArchiveInfo(
				apkPath, PackageManager.GET_CONFIGURATIONS);

		// A null PackageInfo means the archive could not be parsed, which is reported as version
		// 0.
		if (pi != null) {

			return pi.versionCode;
		}

		return 0;
	}
	
	/***
	 * 
	 * isNormalApk:(是否是正常的APK). <br/>
	 * 
	 */
	public static boolean isNormalApk(Context context, String apkPath) {
		PackageInfo pi = context.getPackageManager().getPackageArchiveInfo(
				apkPath, PackageManager.GET_CONFIGURATIONS);

		if (pi != null) {
			return true;
		}

		return false;
	}
	
}
