// Stand-in for the Alipay SDK (com.alipay.sdk), which no registry serves. No payment can be made
// here: pay answers that the user cancelled (resultStatus 6001), so nothing counts as paid. Only a
// test's own call to setNextResult makes the next pay answer with another status, e.g. "9000"
// (paid) or "8000" (being confirmed).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static String nextResultStatus = null;

	public PayTask(Activity activity) {
	}

	/**
	 * Test hook: the status that the next pay call answers with (once).
	 */
	public static synchronized void setNextResult(String resultStatus) {
		nextResultStatus = resultStatus;
	}

	private static synchronized String takeNextResult() {
		String status = nextResultStatus;
		nextResultStatus = null;
		return status;
	}

	/**
	 * Answers in the form "resultStatus={..};memo={..};result={..}". A paid answer carries the
	 * order string it was given as its result.
	 */
	public String pay(String payInfo, boolean isShowPayLoading) {
		// isShowPayLoading is ignored here; in the Alipay SDK it chooses whether a loading dialog
		// shows while paying.
		String status = takeNextResult();
		if (status == null) {
			return "resultStatus={6001};memo={用户中途取消};result={}";
		}
		String result = "9000".equals(status) ? payInfo + "&success=\"true\"" : "";
		return "resultStatus={" + status + "};memo={};result={" + result + "}";
	}
}
