// Stand-in for the smart-pen SDK (kr.neolab.sdk), a device library that no registry serves:
// its logger, over android.util.Log.
package kr.neolab.sdk.util;

import android.util.Log;

public class NLog {
	private static final String TAG = "NLog";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
