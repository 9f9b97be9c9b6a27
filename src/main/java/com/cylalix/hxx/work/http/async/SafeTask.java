package com.cylalix.hxx.work.http.async;

import android.os.AsyncTask;

/**
 * AsyncTask whose background work may throw: an exception ends the task with a null result and
 * is handed, with the result, to onPostExecuteSafely on the main thread.
 */
public abstract class SafeTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	private Exception cause;

	@Override
	protected final Result doInBackground(Params... params) {
		try {
			return doInBackgroundSafely(params);
		} catch (Exception e) {
			cause = e;
			return null;
		}
	}

	@Override
	protected final void onPostExecute(Result result) {
		onPostExecuteSafely(result, cause);
	}

	protected abstract Result doInBackgroundSafely(Params... params) throws Exception;

	/**
	 * On the main thread after the work: its result, or null and the exception it threw.
	 */
	protected void onPostExecuteSafely(Result result, Exception e) {
	}
}
