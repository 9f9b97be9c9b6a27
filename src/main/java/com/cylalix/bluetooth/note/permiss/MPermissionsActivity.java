/*
 * Checks which of the requested permissions are still missing, asks only for those, and reports
 * the outcome through permissionSuccess or permissionFail, which subclasses override.
 */
package com.cylalix.bluetooth.note.permiss;

import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.cylalix.bluetooth.note.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限: requestPermission 申请一组权限，全部已授予或用户授予后回调 permissionSuccess，
 * 有被拒绝的回调 permissionFail
 */
public abstract class MPermissionsActivity extends BaseActivity {

	/**
	 * Replaced by every requestPermission call, so only the latest request's result is acted on;
	 * results carrying any other code are ignored.
	 */
	private int REQUEST_CODE_PERMISSION = 0x00099;

	/**
	 * 请求权限
	 */
	public void requestPermission(String[] permissions, int requestCode) {
		this.REQUEST_CODE_PERMISSION = requestCode;
		List<String> needPermissions = getDeniedPermissions(permissions);
		if (needPermissions.isEmpty()) {
			// With nothing missing, success is reported at once and no system dialog appears.
			permissionSuccess(REQUEST_CODE_PERMISSION);
		} else {
			ActivityCompat.requestPermissions(this, needPermissions.toArray(new String[needPermissions.size()]),
					REQUEST_CODE_PERMISSION);
		}
	}

	/**
	 * 获取权限集中尚未授予的权限
	 */
	private List<String> getDeniedPermissions(String[] permissions) {
		List<String> needRequestPermissionList = new ArrayList<String>();
		// Each permission is checked on its own; with an empty array the list stays empty and
		// success follows.
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				needRequestPermissionList.add(permission);
			}
		}
		return needRequestPermissionList;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_CODE_PERMISSION) {
			// Every result must be granted; a single denial reports failure for the whole request.
			if (verifyPermissions(grantResults)) {
				permissionSuccess(REQUEST_CODE_PERMISSION);
			} else {
				permissionFail(REQUEST_CODE_PERMISSION);
			}
		}
	}

	/**
	 * 所有权限都已授予
	 */
	private boolean verifyPermissions(int[] grantResults) {
		for (int grantResult : grantResults) {
			if (grantResult != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		// An empty array counts as all granted.
		return true;
	}

	/**
	 * 获取权限成功
	 */
	public void permissionSuccess(int requestCode) {
	}

	/**
	 * 权限获取失败
	 */
	public void permissionFail(int requestCode) {
	}
}
