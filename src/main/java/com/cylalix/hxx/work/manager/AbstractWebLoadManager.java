/*
 * Base for the homework network managers: each start method builds one request with FinalHttp and
 * sends it with the shared callBack field. The callback reports start and failures to the
 * OnWebLoadListener. On a non-empty body it runs JSONPaserTask, which calls the subclass's
 * paserJSON on a background thread and delivers the typed result to OnEnd on the main thread.
 * Subclasses supply only paserJSON and call a start method. Set the listener before the request,
 * or its events are dropped.
 */
package com.cylalix.hxx.work.manager;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.cylalix.hxx.accout.bean.AamUserBeanUtils;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.work.http.AjaxCallBack;
import com.cylalix.hxx.work.http.AjaxParams;
import com.cylalix.hxx.work.http.FinalHttp;
import com.cylalix.hxx.work.util.DateUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractWebLoadManager<T> {
	
	/**
	 * Read when each callback fires, not when the request starts. Every request of this instance
	 * reports to the same listener, and a null listener drops events silently.
	 */
	private OnWebLoadListener<T> mOnWebLoadListener;

	public void setOnWebLoadListener(OnWebLoadListener<T> onWebLoadListener) {
		this.mOnWebLoadListener = onWebLoadListener;
	}

	/**
	 * Appends each parameter as &key=value to the URL as given, in the map's iteration order. With
	 * url "u" and {a=1} the request goes to "u&a=1".
	 */
	public void startLoadGet(String url, Map<String, String> params) {
		FinalHttp finalHttp = new FinalHttp();
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(url);
		if (params != null) {
			for (Entry<String, String> entry : params.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				urlBuilder.append("&").append(key + "=" + value);
			}
		}
		String u = urlBuilder.toString();
		Log.i("Url=", u);
		finalHttp.get(u, callBack);
	}

	public void startFormLoadGet(String url, AjaxParams params) {
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.get(url, params, callBack);
	}

	/**
	 * Posts the map as form parameters through AjaxParams. A null map sends a null AjaxParams and
	 * skips the parameter log.
	 */
	public void startLoad(String url, Map<String, String> params) {
		FinalHttp finalHttp = new FinalHttp();
		AjaxParams ajaxParams = null;
		if (params != null) {
			ajaxParams = new AjaxParams();
			for (Entry<String, String> entry : params.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				ajaxParams.put(key, value);
			}
		}
		LogUtils.d("hxx--作业", "hxx-作业模块url"+url);
		if(ajaxParams!=null){
			LogUtils.d("hxx--作业", "hxx-作业模块params"+ajaxParams.toString());
		}
		finalHttp.post(url, ajaxParams, callBack);
	}
	
	public void startLoadNoHeader(String url, Map<String, String> params) {
		FinalHttp finalHttp = new FinalHttp();
		AjaxParams ajaxParams = null;
		if (params != null) {
			ajaxParams = new AjaxParams();
			for (Entry<String, String> entry : params.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				ajaxParams.put(key, value);
			}
		}
		LogUtils.d("hxx--作业", "hxx-作业模块url"+url);
		if(ajaxParams!=null){
			LogUtils.d("hxx--作业", "hxx-作业模块params"+ajaxParams.toString());
		}
		finalHttp.postNoHeader(url, ajaxParams, callBack);
	}

	/**
	 * Serializes the map to JSON, passes the text through DateUtil.replaceCharacter, and posts it
	 * as UTF-8 application/json. Unlike the JSONObject overloads, it adds no session fields.
	 */
	public void startJsonLoad(String url, Map<String, String> params) {
		JSONObject jsonObject = new JSONObject(params);
		StringEntity stringEntity;
		try {
			String json = DateUtil.replaceCharacter(jsonObject.toString());
			stringEntity = new StringEntity(json, "UTF-8");
			FinalHttp finalHttp = new FinalHttp();
			finalHttp.post(url, stringEntity, "application/json", callBack);
			
			LogUtils.d("hxx--作业", "hxx-作业模块url"+url);
			LogUtils.d("hxx--作业", "hxx-作业模块json"+json);
		} catch (UnsupportedCharsetException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null object sends nothing and triggers no callback at all, so the listener never hears of
	 * it.
	 */
	public void startJsonLoad(String url, JSONObject jsonObject) {
		StringEntity stringEntity;
		if (jsonObject != null) {
			try {
				String json = jsonObject.toString();
				stringEntity = new StringEntity(json, "UTF-8");
				FinalHttp finalHttp = new FinalHttp();
				finalHttp.post(url, stringEntity, "application/json", callBack);
				
				LogUtils.d("hxx--作业", "hxx-作业模块url"+url);
				LogUtils.d("hxx--作业", "hxx-作业模块json"+json);
			} catch (UnsupportedCharsetException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/* 增加平台编号 */
	public void startWorkJSONObjectLoad(String url, JSONObject jsonObject) {
		// The platform and session fields are written into the caller's own object before posting.
		// Reusing that object for another request carries these keys along. A null object sends
		// nothing.
		StringEntity stringEntity;
		if (jsonObject != null) {
			try {
				String json = addPlatformCodeAndSessionId(jsonObject).toString();
				stringEntity = new StringEntity(json, "UTF-8");
				FinalHttp finalHttp = new FinalHttp();
				finalHttp.post(url, stringEntity, "application/json", callBack);
				
				LogUtils.d("hxx--作业", "hxx-作业模块url"+url);
			} catch (UnsupportedCharsetException e) {
				e.printStackTrace();
			}
		}
		
	}
	/* 增加platformCode, loginPlatformCode ,userSessionId*/
	
	public void startResourcesJSONObjectLoad(String url, JSONObject jsonObject) {
		// Behaves exactly like startWorkJSONObjectLoad: the same three fields are added in place
		// before the JSON is posted.
		StringEntity stringEntity;
		if (jsonObject != null) {
			try {
				String json = addPlatformCodeAndSessionId(jsonObject).toString();
				stringEntity = new StringEntity(json, "UTF-8");
				FinalHttp finalHttp = new FinalHttp();
				finalHttp.post(url, stringEntity, "application/json", callBack);
				
				LogUtils.d("hxx--作业", "hxx-作业模块url"+url);
			} catch (UnsupportedCharsetException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Reads the current user from AamUserBeanUtils for each field, writes the values into the
	 * given object and returns that same object. If a put throws JSONException, the keys written
	 * before it stay. A null value from the user bean removes the key rather than sending null.
	 */
	private JSONObject addPlatformCodeAndSessionId(JSONObject jsonObject){
		String sessionId;
		try {
			sessionId = AamUserBeanUtils.getInstance().getAamUserBean().getUsessionid();
			String platformCode = AamUserBeanUtils.getInstance().getAamUserBean().getPlatformCode();
			String loginPlatformCode = AamUserBeanUtils.getInstance().getAamUserBean().getLoginPlatformCode();
			jsonObject.put("platformCode", platformCode);
			jsonObject.put("userSessionId", sessionId);
			jsonObject.put("loginPlatformCode", loginPlatformCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * Like startLoad(url, params), but with a FinalHttp built from the given connection count,
	 * timeout, reconnect count and pool size.
	 */
	public void startLoad(int httpConnectCount, int httpTimeOut,
			int httpReConnTimes, int httpConnectionPoolSize, String url,
			Map<String, String> params) {
		FinalHttp finalHttp = new FinalHttp(httpConnectCount, httpTimeOut,
				httpReConnTimes, httpConnectionPoolSize);
		AjaxParams ajaxParams = null;
		if (params != null) {
			ajaxParams = new AjaxParams();
			for (Entry<String, String> entry : params.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				ajaxParams.put(key, value);
			}
		}

		finalHttp.post(url, ajaxParams, callBack);
	}

	/**
	 * One callback instance serves every request this manager starts. A failure reaches OnError as
	 * the error number followed by a network message; errorNo 500 gives "500" plus the text. An
	 * empty or null body is reported as a server-busy OnError instead of being parsed.
	 */
	private AjaxCallBack<String> callBack = new AjaxCallBack<String>() {

		@Override
		public void onStart() {
			super.onStart();
			if (mOnWebLoadListener != null) {
				mOnWebLoadListener.OnStart();
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			String str = errorNo + "你的网络状况不大好，请稍后重试";
			if (mOnWebLoadListener != null) {
				mOnWebLoadListener.OnError(str);
			}
		}

		@Override
		public void onSuccess(String data) {
			super.onSuccess(data);
			if (!TextUtils.isEmpty(data)) {
				startPaserJSON(data);
			}else{
				String str = "服务器繁忙，请稍后再试";
				if (mOnWebLoadListener != null) {
					mOnWebLoadListener.OnError(str);
				}
			}

		}

	};

	/**
	 * String parameters go in first, then each file path is opened as a File under its map key. A
	 * path that cannot be found is skipped with a printed stack trace, and the request still goes
	 * out. A file map alone is enough to create the AjaxParams.
	 */
	public void startLoad(String url, Map<String, String> params,
			Map<String, String> fileResgiter) {
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(60 * 1000);
		AjaxParams ajaxParams = null;
		if (params != null) {
			ajaxParams = new AjaxParams();
			for (Entry<String, String> entry : params.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				ajaxParams.put(key, value);
			}
		}
		if (fileResgiter != null) {
			if (ajaxParams == null) {
				ajaxParams = new AjaxParams();
			}
			for (Entry<String, String> entry : fileResgiter.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				try {
					ajaxParams.put(key, new File(value));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}

		finalHttp.post(url, ajaxParams, callBack);
	}
	
	/**
	 * Same as the previous overload, but sets fileKyes on the AjaxParams before any file is added.
	 */
	public void startLoad(String url, Map<String, String> params,
			Map<String, String> fileResgiter,String fileKyes) {
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(60 * 1000);
		AjaxParams ajaxParams = null;
		if (params != null) {
			ajaxParams = new AjaxParams();
			for (Entry<String, String> entry : params.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				ajaxParams.put(key, value);
			}
		}
		if (fileResgiter != null) {
			if (ajaxParams == null) {
				ajaxParams = new AjaxParams();
			}
			ajaxParams.setFileKey(fileKyes);
			for (Entry<String, String> entry : fileResgiter.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				try {
					ajaxParams.put(key, new File(value));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}

		finalHttp.post(url, ajaxParams, callBack);
	}

	/**
	 * Builds the MultipartEntity directly: each parameter becomes a UTF-8 text part under its key.
	 * Every file goes under the shared fileKey, so the keys of fileResgiter never become part
	 * names. The request uses a retry count of 1 and a null content type.
	 */
	public void startLoadForm(String url, Map<String, String> params,
			Map<String, String> fileResgiter,String fileKey) {
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configRequestExecutionRetryCount(1);
		finalHttp.configTimeout(60 * 1000);
		MultipartEntity entity = new MultipartEntity();
		if (params != null) {
			for (Entry<String, String> entry : params.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				try {
					StringBody body = new StringBody(value,
							Charset.forName("UTF-8"));
					entity.addPart(key, body);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}

		if (fileResgiter != null) {
			for (Entry<String, String> entry : fileResgiter.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				FileBody body = new FileBody(new File(value));
				entity.addPart(fileKey, body);
			}
		}

		finalHttp.post(url, entity, null, callBack);
	}
	
	/**
	 * List-based variant. Null parameter values are skipped. Any exception while wrapping a path
	 * is caught, so the remaining images are still added, all under fileKey.
	 */
	public void startLoadFormimg(String url, Map<String, String> params,
			List<String> fileList,String fileKey) {
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configRequestExecutionRetryCount(1);
		finalHttp.configTimeout(60 * 1000);
		MultipartEntity entity = new MultipartEntity();
		if (params != null) {
			for (Entry<String, String> entry : params.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				if(value!=null){
					try {
						StringBody body = new StringBody(value,
								Charset.forName("UTF-8"));
						entity.addPart(key, body);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			
			}
		}

		if (fileList != null) {
			for (String imgPath : fileList) {
				try {
					FileBody body = new FileBody(new File(imgPath));
					entity.addPart(fileKey, body);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		finalHttp.post(url, entity, null, callBack);
	}

	/**
	 * Posts the raw string unchanged as a UTF-8 entity with a null content type.
	 */
	public void startLoadEntity(String url, String json) {
		FinalHttp finalHttp = new FinalHttp();
		StringEntity entity;
		try {
			entity = new StringEntity(json, "utf-8");
			finalHttp.post(url, entity, null, callBack);
		} catch (UnsupportedCharsetException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any exception while building the entity or starting the post is caught and printed instead
	 * of reaching the caller.
	 */
	public void startPublish(int httpConnectCount, int httpTimeOut,
			int httpReConnTimes, int httpConnectionPoolSize, String url,
			String json) {
		FinalHttp finalHttp = new FinalHttp(httpConnectCount, httpTimeOut,
				httpReConnTimes, httpConnectionPoolSize);
		StringEntity entity;
		try {
			entity = new StringEntity(json, "utf-8");
			finalHttp.post(url, entity, null, callBack);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Form-parameter counterpart of the previous method, with the same catch around the post.
	 */
	public void startPublish(int httpConnectCount, int httpTimeOut,
			int httpReConnTimes, int httpConnectionPoolSize, String url,
			Map<String, String> params) {
		FinalHttp finalHttp = new FinalHttp(httpConnectCount, httpTimeOut,
				httpReConnTimes, httpConnectionPoolSize);
		AjaxParams ajaxParams = null;
		if (params != null) {
			ajaxParams = new AjaxParams();
			for (Entry<String, String> entry : params.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				ajaxParams.put(key, value);
			}
		}
		try {
			finalHttp.post(url, ajaxParams, callBack);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each response gets a new task, since an AsyncTask instance can run only once.
	 */
	private void startPaserJSON(String data) {
		new JSONPaserTask().execute(data);
	}

	/**
	 * Inner class, so it can reach paserJSON, T and the enclosing manager's listener.
	 * onPostExecute runs on the main thread and hands the result, null included, to OnEnd.
	 */
	class JSONPaserTask extends AsyncTask<String, Void, T> {

		@Override
		protected T doInBackground(String... params) {
			return paserJSON(params[0]);
		}

		@Override
		protected void onPostExecute(T result) {
			super.onPostExecute(result);
			if (mOnWebLoadListener != null) {
				mOnWebLoadListener.OnEnd(result);
			}
		}

	}

	/**
	 * Converts the response body into the result type. It runs on a background thread and only
	 * receives non-empty text; returning null is allowed.
	 */
	protected abstract T paserJSON(String data);

	/**
	 * OnStart and OnError come straight from callBack, with OnError carrying a ready-made message.
	 * OnEnd comes only after a non-empty body has been parsed.
	 */
	public interface OnWebLoadListener<T> {
		public void OnStart();

		public void OnError(String errMsg);

		public void OnEnd(T obj);
	}

}
