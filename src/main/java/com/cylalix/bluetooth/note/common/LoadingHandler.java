/*
 * Keeps at most one LoadingDialog per screen. showLoading creates and shows it on first use; after
 * that it only updates the text and shows it again. hideLoading dismisses the dialog and drops the
 * reference, so the next call builds a new one. Exceptions from showing or dismissing are
 * swallowed.
 */
package com.cylalix.bluetooth.note.common;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.cylalix.bluetooth.note.ui.BaseActivity;

public class LoadingHandler {

	private LoadingDialog _loadingDialog;
	private Context _context;

	public LoadingHandler(Context context) {
		this._context = context;
	}

	/**
	 * getActivity() is null while the fragment is detached, and in that case every showLoading
	 * returns null.
	 */
	public LoadingHandler(Fragment fragment) {
		this._context = fragment.getActivity();
	}

	public LoadingDialog showLoading() {
		return showLoading("正在加载…");
	}

	public LoadingDialog showLoading(String message) {
		if (_context == null) {
			return null;
		}

		if ((_context instanceof BaseActivity)) {
			BaseActivity activity = (BaseActivity) _context;
			if (activity.isFinishing()) {
			    return null;
            }
		}

		try {
			if (_loadingDialog != null) {
				return updateLoading(message);
			} else {
				_loadingDialog = new LoadingDialog(_context, message);
				_loadingDialog.setMessage(message);
				_loadingDialog.show();
			}
		} catch (Exception e) {
		}

		return _loadingDialog;
	}

	public LoadingDialog updateLoading(String message) {
		try {
			if (_loadingDialog != null) {
				_loadingDialog.setMessage(message);
			}
			if (!_loadingDialog.isShowing()) {
				_loadingDialog.show();
			}
		} catch (Exception e) {

		}
		return _loadingDialog;
	}

	public void hideLoading() {
		try {
			// A dialog the user already closed with the back key is neither dismissed nor cleared
			// here, so the next showLoading reuses it and shows it again.
			if (_loadingDialog != null && _loadingDialog.isShowing()) {
				_loadingDialog.dismiss();
				_loadingDialog = null;
			}
		} catch (Exception e) {

		}
	}


}
