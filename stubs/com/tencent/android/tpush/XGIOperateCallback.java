// Stand-in for the XG push SDK (Tencent, com.tencent.android.tpush), which no registry serves:
// the callback that XGPushManager answers through.
package com.tencent.android.tpush;

public interface XGIOperateCallback {

	void onSuccess(Object data, int flag);

	void onFail(Object data, int errCode, String msg);
}
