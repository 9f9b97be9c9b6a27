/*
 * Base for single-URL HTTP loaders: it issues a GET or POST through FinalHttp, parses the reply
 * off the main thread and reports back through an OnWebLoadListener. A success body flows through
 * stateOKPaser and its optional re-decoding into JSONPaserTask.doInBackground. That step reads the
 * envelope code and message into a ResultBean, then calls the subclass's paserJSON. Finally
 * onPostExecute either delivers the result or sends the user to the login screen. Set the listener
 * before startManager, because the parse and cancel paths call it without a null check.
 */
package com.cylalix.hxx.http.utils;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.cylalix.hxx.HStudyApplication;
import com.cylalix.hxx.R;
import com.cylalix.hxx.accout.LoginNewActivity;
import com.cylalix.hxx.utils.UIHelper;
import com.cylalix.wicity.core.afinal.FinalHttp;
import com.cylalix.wicity.core.afinal.http.AjaxCallBack;

import java.io.UnsupportedEncodingException;
import java.net.ConnectException;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpResponseException;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AbstractWebLoadManager<T> {
	private static final String SESSION_TIME_OUT = "session_time_out";
	protected Context mContext;
	private String mUrl;
	private String mEncoding;
	private FinalHttp mFinalHttp;
	private OnWebLoadListener<T> mOnWebLoadListener;
	private AjaxCallBack ajaxCallBack = new AjaxCallBack() {
		@Override
		public void onSuccess(Object t) {
			super.onSuccess(t);
			if (t != null) {
				stateOKPaser(t.toString());
			}
		}

		@Override
		public void onFailure(Throwable t, String strMsg) {
			super.onFailure(t, strMsg);
			if (t != null && mOnWebLoadListener != null) {
				// Failures map to an index into the net_error string array: 1 for HTTP status
				// errors, 2 for connection errors and 0 for anything else, so that array must hold
				// at least three entries.
				int code = 0;
				if (t instanceof HttpResponseException) {
					code = 1;
				} else if (t instanceof ConnectException) {
					code = 2; 
				} else {
					code = 0;
				}
				if(mContext != null) {
					mOnWebLoadListener.OnError(mContext.getResources().getStringArray(R.array.net_error)[code]);
				}
			}

		}
	};

	public interface OnWebLoadListener<T> {
		public void OnCancel();

		public void OnError(String message);

		public void OnPaserComplete(T result);

		public void OnStart();
	}

	/**
	 * 不读平台数据包构造函数
	 * 
	 * @param context
	 * @param url
	 *            加载的URL
	 */
	public AbstractWebLoadManager(Context context, String url) {
		mUrl = url;
		mFinalHttp = new FinalHttp();
		// Each request times out after 30 seconds and is never retried, because the retry count is
		// zero; both constructors set the same values.
		mFinalHttp.configTimeout(30 * 1000);
		
		mFinalHttp.configRequestExecutionRetryCount(0);
		mContext = context;

		// A null encoding tells stateOKPaser to use the body string as received, without
		// re-decoding.
		mEncoding = null;
	}

	/**
	 * 带编码的构造函数
	 * 
	 * @param context
	 * @param url
	 *            加载的URL
	 * @param encoding
	 *            读取数据包编码格式
	 */
	public AbstractWebLoadManager(Context context, String url, String encoding) {
		mUrl = url;
		mFinalHttp = new FinalHttp();
		mFinalHttp.configTimeout(30 * 1000);
		mFinalHttp.configRequestExecutionRetryCount(0);
		mContext = context;

		mEncoding = encoding;
	}

	/**
	 * 启动管理器读包请求，用于读GET包，读取服务器返回数据
	 */
	public void startManager() {
		if (mOnWebLoadListener != null) {
			mOnWebLoadListener.OnStart();
		}
		// OnStart fires before the request is queued; the reply arrives later through
		// ajaxCallBack.
		mFinalHttp.get(mUrl, ajaxCallBack);
	}

	/**
	 * 用于读POST包，读取服务器返回数据
	 */
	public void startManager(HttpEntity httpEntity) {

		if (mOnWebLoadListener != null) {
			mOnWebLoadListener.OnStart();
		}
		// Same flow as the GET form, with the given entity sent as the request body.
		mFinalHttp.post(mUrl, httpEntity, null, ajaxCallBack);

	}

	/**
	 * 设置读包管理器传入监听回调函数
	 * 
	 * @param onWebLoadListener
	 */
	public void setManagerListener(OnWebLoadListener<T> onWebLoadListener) {
		mOnWebLoadListener = onWebLoadListener;
	}

	private void stateOKPaser(String data) {
		if (mEncoding == null) {
			String jsonString = null;
			jsonString = new String(data);
			startJsonPaser(jsonString);
		} else {
			try {
				// With an encoding set, the text is turned into bytes with the platform default
				// charset and read back as mEncoding. An unsupported name only prints the trace,
				// and no callback is made.
				String jsonString = new String(data.getBytes(), mEncoding);
				startJsonPaser(jsonString);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	private class JSONPaserTask extends AsyncTask<String, Void, T> {

		@Override
		protected T doInBackground(String... params) {
			ResultBean resultBean = new ResultBean();
			if (params != null) {
				try {
					JSONObject jsonObject = new JSONObject(params[0]);
					if (jsonObject != null) {
						resultBean.setCode(jsonObject.optString("code"));
						resultBean.setMsg(jsonObject.optString("message"));
						// Code "21" short-circuits: the SESSION_TIME_OUT string is returned in
						// place of a T and paserJSON is never called. onPostExecute recognises it
						// by its toString value.
						if ("21".equals(jsonObject.optString("code"))) {
							return (T) SESSION_TIME_OUT;
						}
						// For code "9", the first subErrors entry's message replaces the top-level
						// message, and its code fills sCode.
						if("9".equals(jsonObject.optString("code"))){
							JSONArray errJSONArray = jsonObject.optJSONArray("subErrors");
							if(errJSONArray != null && errJSONArray.length() > 0 ){
								JSONObject errObject = errJSONArray.optJSONObject(0);
								resultBean.setMsg(errObject.optString("message"));
								resultBean.setsCode(errObject.optString("code"));
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return paserJSON(resultBean, params[0]);
		}

		@Override
		protected void onPostExecute(T result) {
			if (result != null && SESSION_TIME_OUT.equals(result.toString())) {
				HStudyApplication.isLogin = false;
				Intent intent = new Intent(mContext, LoginNewActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// When the app is in the background, a session-timeout result produces no toast,
				// no navigation and no listener call.
				if (!UIHelper.isBackground(mContext)) {
					Toast.makeText(mContext, mContext.getString(R.string.relogin), Toast.LENGTH_SHORT).show();
					mContext.startActivity(intent);
					// Calling onCancelled directly here forwards to the listener's OnCancel.
					onCancelled();
				} 
			} else {
				// Every other result, including null, goes to OnPaserComplete.
				mOnWebLoadListener.OnPaserComplete(result);
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			mOnWebLoadListener.OnCancel();
			super.onCancelled();
		}

	}

	protected void startJsonPaser(String data) {
		new JSONPaserTask().execute(data);
	}

	protected abstract T paserJSON(ResultBean resultData, String data);
}
