// Stand-in for the XG push SDK (Tencent, com.tencent.android.tpush), which no registry serves:
// its internal logger (an obfuscated name), as the push service code in the tree calls it.
package com.tencent.android.tpush.a;

import android.util.Log;

public class a {

	public static void h(String tag, String msg) {
		Log.w(tag, msg);
	}
}
