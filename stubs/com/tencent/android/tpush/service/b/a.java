// Stand-in for the XG push SDK (Tencent, com.tencent.android.tpush), which no registry serves:
// its message manager (an obfuscated name), with the two report calls that the push service's
// MessageReportTask in the tree makes. There is no push server here, so each logs what it
// would report.
package com.tencent.android.tpush.service.b;

import android.content.Context;

public class a {

	static void access$28600(a manager, Context context, Object messages) {
		com.tencent.android.tpush.a.a.h("MessageManager", "report messages: " + messages);
	}

	static void access$28700(a manager, Context context, long id) {
		com.tencent.android.tpush.a.a.h("MessageManager", "report message id: " + id);
	}
}
