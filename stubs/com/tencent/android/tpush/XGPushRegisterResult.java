// Stand-in for the XG push SDK (Tencent, com.tencent.android.tpush), which no registry serves:
// the result of a registration, carrying the token that XGPushManager made.
package com.tencent.android.tpush;

public class XGPushRegisterResult {
	String token;

	public String getToken() {
		return token;
	}

	@Override
	public String toString() {
		return "XGPushRegisterResult [token=" + token + "]";
	}
}
