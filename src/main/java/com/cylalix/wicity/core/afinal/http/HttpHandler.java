/*
 * Runs one request as an AsyncTask. doInBackground publishes a start update, connects with
 * retries, sends the body, checks the status and reads the response into a String or into the
 * target file. onProgressUpdate and onPostExecute forward to the callback on the main thread.
 * Errors do not cross threads as exceptions; they are stored in failure, errorNo and errorMsg,
 * which onPostExecute reads to choose onFailure over onSuccess. The stopped flag is checked on
 * both sides: the worker ends a download loop and skips retries, and the main thread drops every
 * callback.
 */
package com.cylalix.wicity.core.afinal.http;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.HttpResponseException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * One running request of {@link com.cylalix.wicity.core.afinal.FinalHttp}, sent over
 * HttpURLConnection on a worker thread; its callback runs on the main thread. stop() ends it
 * with no further callback.
 */
public class HttpHandler<T> extends AsyncTask<Object, Object, Object> {

	/**
	 * First element of each publishProgress call, telling onProgressUpdate which callback to run;
	 * loading updates carry count and current after it.
	 */
	private static final int UPDATE_START = 1;
	private static final int UPDATE_LOADING = 2;
	private static final String DEFAULT_CHARSET = "UTF-8";

	private final String method;
	private final String url;
	private final Map<String, String> headers;
	private final HttpEntity entity;
	private final String contentType;
	private final File target;
	private final int timeout;
	private final int retryCount;
	private final AjaxCallBack<T> callback;

	/**
	 * stopped is set on the main thread and read by the worker, and connection is written by the
	 * worker and read by stop; hence both are volatile.
	 */
	private volatile boolean stopped;
	private volatile HttpURLConnection connection;
	/**
	 * Only the worker thread touches this; it holds the uptime of the last published progress.
	 */
	private long lastLoadingTime;
	private Throwable failure;
	/**
	 * Stays 0 unless the failure was an HTTP status.
	 */
	private int errorNo;
	private String errorMsg;

	/**
	 * @param method "GET" or "POST"
	 * @param headers request headers, none when null
	 * @param entity body of a POST, none when null
	 * @param contentType Content-Type of the body; when null the entity's own
	 * @param target for a download the file the body is written to; null reads it as a String
	 * @param timeout connect and read timeout in ms
	 * @param retryCount how often a failed connection is tried again
	 */
	public HttpHandler(String method, String url, Map<String, String> headers, HttpEntity entity,
			String contentType, File target, int timeout, int retryCount, AjaxCallBack<T> callback) {
		this.method = method;
		this.url = url;
		this.headers = headers;
		this.entity = entity;
		this.contentType = contentType;
		this.target = target;
		this.timeout = timeout;
		this.retryCount = retryCount;
		this.callback = callback;
	}

	/**
	 * Ends the request: the connection is closed and no more callbacks come.
	 */
	public void stop() {
		stopped = true;
		// cancel(false) leaves the worker running. Disconnecting is what makes a blocked connect
		// or read fail early, and stopped keeps any result from reaching the callback.
		cancel(false);
		HttpURLConnection conn = connection;
		if (conn != null) {
			conn.disconnect();
		}
	}

	/**
	 * Reports, on the main thread, a request that could not be started at all (e.g. refused by a
	 * full queue).
	 */
	public void fail(Throwable t) {
		failure = t;
		errorMsg = t.getMessage();
		// Posted rather than called directly, so the callback arrives on the main thread after
		// send has returned, as with a task that did run.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				onPostExecute(null);
			}
		});
	}

	@Override
	protected Object doInBackground(Object... params) {
		// onStart runs on the main thread before any network work.
		publishProgress(UPDATE_START);
		try {
			return makeRequestWithRetries();
		} catch (HttpResponseException e) {
			failure = e;
			errorNo = e.getStatusCode();
			errorMsg = "response status error code:" + e.getStatusCode();
		} catch (Exception e) {
			failure = e;
			errorMsg = e.getMessage();
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		if (stopped || callback == null) {
			return;
		}
		int update = (Integer) values[0];
		if (update == UPDATE_START) {
			callback.onStart();
		} else if (update == UPDATE_LOADING) {
			// Order matches publishProgress(UPDATE_LOADING, count, current), with count and
			// current boxed as Long.
			callback.onLoading((Long) values[1], (Long) values[2]);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onPostExecute(Object result) {
		// Once stopped, no callback at all runs, neither success nor failure.
		if (stopped || callback == null) {
			return;
		}
		if (failure != null) {
			callback.onFailure(failure, errorNo, errorMsg);
		} else {
			// Unchecked cast: the result is a String when target is null and a File otherwise, so
			// T must match the kind of request.
			callback.onSuccess((T) result);
		}
	}

	/**
	 * Connects, trying again up to retryCount times while the connection itself fails (nothing
	 * has been sent then); a timeout is not tried again.
	 */
	private Object makeRequestWithRetries() throws IOException {
		// tries counts retries, not attempts: retryCount 3 allows up to four connects.
		int tries = 0;
		while (true) {
			HttpURLConnection conn = openConnection();
			// Stored before connect so stop can disconnect even a connection that is still being
			// made.
			connection = conn;
			try {
				conn.connect();
			} catch (IOException e) {
				conn.disconnect();
				// SocketTimeoutException is an InterruptedIOException, so a connect timeout fails
				// at once, as does any failure after stop.
				if (tries < retryCount && !(e instanceof InterruptedIOException) && !stopped) {
					tries++;
					continue;
				}
				throw e;
			}
			try {
				// Failures after the connection is made, error statuses included, are never
				// retried.
				return execute(conn);
			} finally {
				conn.disconnect();
			}
		}
	}

	private HttpURLConnection openConnection() throws IOException {
		// A fresh connection is built for each try, with the same headers and settings.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(method);
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		conn.setUseCaches(false);
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				conn.setRequestProperty(header.getKey(), header.getValue());
			}
		}
		// Only POST sends a body. Map headers are set first, so an explicit contentType replaces
		// any Content-Type among them.
		if ("POST".equals(method)) {
			conn.setDoOutput(true);
			if (contentType != null) {
				conn.setRequestProperty("Content-Type", contentType);
			} else if (entity != null && entity.getContentType() != null) {
				conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
			}
			if (entity != null && entity.getContentEncoding() != null) {
				Header encoding = entity.getContentEncoding();
				conn.setRequestProperty("Content-Encoding", encoding.getValue());
			}
			// A known length, or 0 without an entity, uses fixed-length mode. An entity that
			// reports -1 is sent chunked, and a chunk size of 0 means the default size.
			long length = entity == null ? 0 : entity.getContentLength();
			if (length >= 0) {
				conn.setFixedLengthStreamingMode(length);
			} else {
				conn.setChunkedStreamingMode(0);
			}
		}
		return conn;
	}

	private Object execute(HttpURLConnection conn) throws IOException {
		if ("POST".equals(method)) {
			OutputStream out = conn.getOutputStream();
			try {
				if (entity != null) {
					entity.writeTo(out);
				}
			} finally {
				// Closing the output stream completes the body before the response code is
				// requested.
				out.close();
			}
		}
		int status = conn.getResponseCode();
		// Any status of 300 or more, including a redirect that was not followed, becomes an
		// HttpResponseException.
		if (status >= 300) {
			throw new HttpResponseException(status, conn.getResponseMessage());
		}
		InputStream in = conn.getInputStream();
		// Unwrapped only when the response declares gzip.
		if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
			in = new GZIPInputStream(in);
		}
		try {
			if (target != null) {
				// getContentLengthLong gives -1 when the server sends no length, and that value
				// reaches onLoading as the total.
				return readToFile(in, conn.getContentLengthLong());
			}
			return readToString(in, charsetOf(conn.getContentType()));
		} finally {
			in.close();
		}
	}

	private File readToFile(InputStream in, long count) throws IOException {
		File parent = target.getParentFile();
		// Missing parent directories are created; if that fails, the FileOutputStream below
		// throws.
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		// Replaces any existing file from its start.
		OutputStream out = new FileOutputStream(target);
		try {
			byte[] buffer = new byte[8192];
			long current = 0;
			int len;
			// stop ends the loop between reads and leaves a partial file; the final loading call
			// still runs but reaches no callback.
			while (!stopped && (len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				current += len;
				loading(count, current, false);
			}
			// Forced update, so the last position always reaches the callback whatever the rate.
			loading(count, current, true);
		} finally {
			out.close();
		}
		return target;
	}

	/**
	 * Publishes progress when the callback wants it, at most once per its rate unless mustNotice.
	 */
	private void loading(long count, long current, boolean mustNotice) {
		if (callback == null || !callback.isProgress()) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		// Example with rate 1000: reads at uptime t, t+400 and t+1100 publish at t and t+1100
		// only. lastLoadingTime starts at 0, so the first read publishes unless uptime is below
		// the rate.
		if (mustNotice || now - lastLoadingTime >= callback.getRate()) {
			lastLoadingTime = now;
			publishProgress(UPDATE_LOADING, count, current);
		}
	}

	private static String readToString(InputStream in, String charset) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		// The whole body is held in memory. An unknown charset name throws
		// UnsupportedEncodingException, which is reported as a failure.
		return new String(out.toByteArray(), charset);
	}

	/**
	 * The charset named in a Content-Type such as "text/html; charset=GBK", else UTF-8.
	 */
	private static String charsetOf(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				// Case-insensitive match on the first 8 characters, so "Charset=GBK" works; quotes
				// are stripped, for example charset="utf-8" gives utf-8.
				if (part.regionMatches(true, 0, "charset=", 0, 8)) {
					return part.substring(8).replace("\"", "").trim();
				}
			}
		}
		return DEFAULT_CHARSET;
	}
}
