/*
 * Builds one HttpHandler per request and starts it on this client's executor. get folds params
 * into the URL, post turns them into a body, and download names a target file. Every handler
 * copies the current timeout and retry count, so later config calls affect only requests sent
 * afterwards. The default header map is filled only in the constructors and is passed to every
 * handler. A request the executor refuses is reported through the callback like any other failure
 * rather than thrown.
 */
package com.cylalix.wicity.core.afinal;

import com.cylalix.wicity.core.afinal.http.AjaxCallBack;
import com.cylalix.wicity.core.afinal.http.AjaxParams;
import com.cylalix.wicity.core.afinal.http.HttpHandler;

import org.apache.http.HttpEntity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * HTTP client of the app (afinal style): get, post and download run on worker threads and report
 * to an {@link AjaxCallBack} on the main thread. A response status of 300 or more is a failure
 * whose error number is the status.
 */
public class FinalHttp {

	private static final int DEFAULT_TIMEOUT = 10 * 1000;
	private static final int DEFAULT_RETRY_COUNT = 3;

	/**
	 * Names workers "FinalHttp #1", "#2" and so on across all clients, and makes them daemon
	 * threads so a pending request does not keep the VM alive.
	 */
	private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
		private final AtomicInteger count = new AtomicInteger(1);

		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "FinalHttp #" + count.getAndIncrement());
			thread.setDaemon(true);
			return thread;
		}
	};

	/**
	 * Shared by every client built with the no-argument constructor. A cached pool has no queue
	 * limit, so it does not reject and adds a thread per concurrent request.
	 */
	private static final Executor DEFAULT_EXECUTOR = Executors.newCachedThreadPool(THREAD_FACTORY);

	/**
	 * Sent with every request except postNoHeader. It holds only Accept-Encoding: gzip, and
	 * HttpHandler unwraps a response that says gzip.
	 */
	private final Map<String, String> clientHeaderMap = new HashMap<String, String>();
	private final Executor executor;
	private int timeout = DEFAULT_TIMEOUT;
	private int retryCount = DEFAULT_RETRY_COUNT;

	public FinalHttp() {
		executor = DEFAULT_EXECUTOR;
		clientHeaderMap.put("Accept-Encoding", "gzip");
	}

	/**
	 * @param httpConnectCount requests of this client that run at once
	 * @param httpTimeOut connect and read timeout in ms
	 * @param httpReConnTimes how often a failed connection is tried again
	 * @param httpConnectionPoolSize requests that may wait for a free slot; a request beyond them
	 *            fails at once
	 */
	public FinalHttp(int httpConnectCount, int httpTimeOut, int httpReConnTimes,
			int httpConnectionPoolSize) {
		// Core and max size are equal, so at most httpConnectCount requests run. The bounded queue
		// holds httpConnectionPoolSize more, and once both are full execute throws
		// RejectedExecutionException. For example, with 2 and 5 the eighth concurrent request
		// fails at once. httpConnectionPoolSize must be at least 1, or the queue constructor
		// throws.
		ThreadPoolExecutor pool = new ThreadPoolExecutor(httpConnectCount, httpConnectCount, 60,
				TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(httpConnectionPoolSize), THREAD_FACTORY);
		// Lets idle workers end after 60 s even below core size, so an idle client holds no
		// threads.
		pool.allowCoreThreadTimeOut(true);
		executor = pool;
		timeout = httpTimeOut;
		retryCount = httpReConnTimes;
		clientHeaderMap.put("Accept-Encoding", "gzip");
	}

	/**
	 * Connect and read timeout in ms.
	 */
	public void configTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * How often a connection that could not be made is tried again.
	 */
	public void configRequestExecutionRetryCount(int count) {
		this.retryCount = count;
	}

	public void get(String url, AjaxCallBack<? extends Object> callBack) {
		get(url, null, callBack);
	}

	/**
	 * GET url with params appended as a query string.
	 */
	public void get(String url, AjaxParams params, AjaxCallBack<? extends Object> callBack) {
		if (params != null) {
			// The query is appended after a plain '?', so url must not carry a query of its own.
			// With no fields the URL ends in a bare '?'.
			url = url + "?" + params.getParamString();
		}
		send("GET", url, clientHeaderMap, null, null, null, callBack);
	}

	/**
	 * POST params as a form (multipart when they hold files); no body when params is null.
	 */
	public void post(String url, AjaxParams params, AjaxCallBack<? extends Object> callBack) {
		send("POST", url, clientHeaderMap, params == null ? null : params.getEntity(), null, null, callBack);
	}

	/**
	 * Same as post(url, params, callBack) but without this client's default headers.
	 */
	public void postNoHeader(String url, AjaxParams params, AjaxCallBack<? extends Object> callBack) {
		send("POST", url, null, params == null ? null : params.getEntity(), null, null, callBack);
	}

	/**
	 * POST entity; contentType, when not null, replaces the entity's own Content-Type.
	 */
	public <T> void post(String url, HttpEntity entity, String contentType, AjaxCallBack<T> callBack) {
		send("POST", url, clientHeaderMap, entity, contentType, null, callBack);
	}

	/**
	 * GETs url into the file target (replacing it); onSuccess gets the file. The handler can stop
	 * the download.
	 */
	public HttpHandler<File> download(String url, String target, AjaxCallBack<File> callback) {
		return send("GET", url, clientHeaderMap, null, null, new File(target), callback);
	}

	/**
	 * Common path of all requests; timeout and retryCount are read here and stay fixed for this
	 * request.
	 */
	private <T> HttpHandler<T> send(String method, String url, Map<String, String> headers,
			HttpEntity entity, String contentType, File target, AjaxCallBack<T> callBack) {
		HttpHandler<T> handler = new HttpHandler<T>(method, url, headers, entity, contentType,
				target, timeout, retryCount, callBack);
		try {
			handler.executeOnExecutor(executor);
		} catch (RejectedExecutionException e) {
			// The task never started, and fail posts the failure to the main thread so the
			// callback still arrives asynchronously, as for any other error.
			handler.fail(e);
		}
		return handler;
	}
}
