/*
 * Hooks a caller overrides to follow one request: onStart, optional onLoading ticks, then
 * onSuccess or onFailure, or nothing once the request is stopped. All are dispatched by
 * HttpHandler, which also reads progress and rate while a download writes to its file.
 */
package com.cylalix.wicity.core.afinal.http;

/**
 * Callback of a {@link com.cylalix.wicity.core.afinal.FinalHttp} request; every method is called
 * on the main thread. T is String for get and post, File for download.
 */
public abstract class AjaxCallBack<T> {

	/**
	 * Defaults are progress on and at most one onLoading per 1000 ms.
	 */
	private boolean progress = true;
	private int rate = 1000;

	/**
	 * Whether onLoading is called while a download runs, and at least how many milliseconds lie
	 * between two calls (the last call, at the end, always comes).
	 */
	public AjaxCallBack<T> progress(boolean progress, int rate) {
		this.progress = progress;
		this.rate = rate;
		return this;
	}

	public boolean isProgress() {
		return progress;
	}

	public int getRate() {
		return rate;
	}

	/** The request is starting. */
	public void onStart() {
	}

	/**
	 * Download progress: current bytes of count (count is -1 when the server does not say).
	 */
	public void onLoading(long count, long current) {
	}

	/** The response body (String) or the downloaded file (File). */
	public void onSuccess(T t) {
	}

	/**
	 * The request failed; same as the three-argument form without the error number.
	 */
	public void onFailure(Throwable t, String strMsg) {
	}

	/**
	 * The request failed. errorNo is the HTTP status for an error status (t is then an
	 * org.apache.http.client.HttpResponseException), else 0. By default calls
	 * onFailure(t, strMsg).
	 */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
		// Because this form forwards here, overriding only the two-argument form is enough.
		onFailure(t, strMsg);
	}
}
