/*
 * Base for screens: onCreate makes the status and navigation bars translucent on KitKat and later,
 * creates the status bar tint manager and records itself in getInstacne. Subclasses must call
 * super.onCreate before setTintResource or setTintColor, because the tint manager is made there.
 * They size their bar placeholder views with getStatusHeight and getNavigationHeight. The class
 * also owns the one tracked loading dialog and builds form request bodies.
 */
package com.cylalix.hxx;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import com.cylalix.hxx.http.utils.UrlUtil;
import com.cylalix.hxx.http.utils.ZBasicNameValuePair;
import com.cylalix.hxx.utils.LoadingDialog;
import com.cylalix.hxx.utils.LogUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 界面基类: 透明状态栏与导航栏(由布局里的 status_view / navigation_view 占位)、状态栏着色、加载对话框
 */
public class BaseActivity extends FragmentActivity {

	/** 最近创建的界面，供碎片弹出加载对话框 */
	public static BaseActivity getInstacne;

	private SystemBarTintManager tintManager;
	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Overwritten by each created activity and never cleared here, so it can point at a
		// finished screen.
		getInstacne = this;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
	}

	public Activity getActivity() {
		return this;
	}

	public void setTintResource(int res) {
		tintManager.setStatusBarTintResource(res);
	}

	public void setTintColor(int color) {
		tintManager.setStatusBarTintColor(color);
	}

	/**
	 * 状态栏高度
	 */
	public int getStatusHeight(Context context) {
		return getSystemDimen(context, "status_bar_height");
	}

	/**
	 * 导航栏高度，没有导航栏时为0
	 */
	public int getNavigationHeight(Context context) {
		return getSystemDimen(context, "navigation_bar_height");
	}

	private int getSystemDimen(Context context, String name) {
		int resourceId = context.getResources().getIdentifier(name, "dimen", "android");
		// getIdentifier returns 0 when the system has no such dimen, which becomes a height of 0.
		return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
	}

	public void showDialog(Context context) {
		// 碎片在挂到界面之前(getActivity() 为 null)发起请求时不显示
		if (context != null) {
			// Closing the previous dialog first keeps only one tracked; a new dialog is made on
			// each call.
			dismissLoaddialog();
			loadingDialog = new LoadingDialog(context, R.style.Loading);
			loadingDialog.show();
		}
	}

	public void dismissLoaddialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/** 网关请求体: 参数名、值成对给出，由 UrlUtil.dealParams 加上协议字段 */
	protected HttpEntity buildEntity(String method, String... namesAndValues) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Arguments alternate name and value, so ("sessionId", s, "image", img) gives two pairs;
		// an odd count reads past the array end and throws.
		for (int i = 0; i < namesAndValues.length; i += 2) {
			params.add(ZBasicNameValuePair.createBasicNameValuePair(namesAndValues[i], namesAndValues[i + 1]));
		}
		LogUtils.d("hxx", "request " + method);
		HttpEntity entity = null;
		try {
			// If the encoding is rejected, the method returns null.
			entity = new UrlEncodedFormEntity(UrlUtil.dealParams(params, method, this), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return entity;
	}
}
