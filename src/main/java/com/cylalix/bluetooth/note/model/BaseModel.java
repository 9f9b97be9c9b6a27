/*
 * Base for server response models: it carries the result code and message, parses JSON into the
 * caller's own subclass, tests for the success code, turns request exceptions into a short
 * message, and sends xUtils HTTP requests. An instance acts as a prototype, because fromJson reads
 * its runtime class: new SubjectModel().fromJson(s) yields a SubjectModel that the caller casts.
 * The model overloads call onStart on the calling thread before handing the request to the global
 * xUtils manager.
 */
package com.cylalix.bluetooth.note.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.xutils.HttpManager;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 服务器返回实体
 */
public class BaseModel implements Serializable {
	
	public BaseModel() {
		super();
	}

	/**
	 * 返回码
	 */
	public String result;
	public String resultMsg;

	/**
	 * 转换
	 */
	public BaseModel fromJson(String gson){
		BaseModel resultsModel = null;
		try {
			// Uses the runtime class, so subclass fields are filled, not just result and
			// resultMsg.
			resultsModel = ThtGson.genGson().fromJson(gson, this.getClass());
		} catch (JsonSyntaxException e) {
			// Malformed JSON yields an empty model of the same subclass with result "0", which
			// isEffectiveData treats as failure, so callers get a non-null object with a failure code.
			try {
				resultsModel = this.getClass().newInstance();
			} catch (Exception ex) {
				resultsModel = new BaseModel();
			}
			resultsModel.resultMsg = "网络错误";
			resultsModel.result = "0";  //result 状态值 只有成功就是000000 其他情况都是失败
		}

		return resultsModel;
	}
	
	/**
	 * 转换
	 */
	public ArrayList<BaseModel> fromJsonArray(String gson){
		ArrayList<BaseModel> resultsModel = null ;
		try {
			// The element type is fixed to BaseModel, so even on a subclass each entry gets only
			// result and resultMsg. Malformed JSON leaves the result null.
			resultsModel = ThtGson.genGson().fromJson(gson, new TypeToken<ArrayList<BaseModel>>(){}.getType());
		} catch (JsonSyntaxException e) {
		}
		return resultsModel;
	}
	
	/**
	 * 转String
	 */
	public String toJson() {
		// Uses a plain Gson, not ThtGson, so output may differ from what fromJson reads back.
		Gson gson = new Gson();
		return gson.toJson(this);
	}
	
	/**
	 * 判断是否有效数据
	 */
	public boolean isEffectiveData(){
		// Only "000000" (any case) counts as success. The "0" set by fromJson on bad JSON, null or
		// an empty code all give false.
		return !TextUtils.isEmpty(result) && result.equalsIgnoreCase("000000") ;
	}
	public boolean isEffectiveData(String resultCode){    //自定义验证服务器返回值
		return !TextUtils.isEmpty(result) && result.equalsIgnoreCase(resultCode) ;
	}
	
	/**
	 * 网络异常 NetworkError ConnectTimeout Other
	 */
	public String netThrowable(Throwable throwable){
		// HttpException is tested first, then SocketTimeoutException. Anything else, including
		// null, gets the generic failure text.
		String result = "" ;
		if (throwable!=null && throwable instanceof HttpException) {
			HttpException httpEx = (HttpException) throwable;
			int responseCode = httpEx.getCode();
			String responseMsg = httpEx.getMessage();
			String errorResult = httpEx.getResult();
			result = "网络异常";
		} else if (throwable!=null && throwable instanceof SocketTimeoutException) {
			result = "连接超时" ;
		} else {
			result = "访问失败" ;
		}
		return result ;
	}
	
	
	/**
	 * 请求回调
	 */
	public interface ModelCallback<ResultType> extends Callback.CommonCallback<ResultType>{
		public void onSuccess(ResultType result);
		public void onError(Throwable ex, boolean isOnCallback);
		public void onCancelled(Callback.CancelledException cex);
		public void onFinished();
		public void onStart();
	}
	public <T> Callback.Cancelable model(RequestParams params, ModelCallback<T> callback){
		if (callback!=null) {
			// A null callback is allowed here, but it is still passed on to request.
			callback.onStart();
		}
		params.addHeader("whty", "com.cylalix.bluetooth.note");
		params.setAsJsonContent(true);
		// The connect timeout is 15000 ms, and the body is sent as JSON.
		params.setConnectTimeout(1000*15);
		return getHttpUtils().request(HttpMethod.POST, params, callback);
	}
	
	/**
	 * Same as the POST overload except that the caller picks the HTTP method.
	 */
	public <T> Callback.Cancelable model(HttpMethod method, RequestParams params, ModelCallback<T> callback){
		if (callback!=null) {
			callback.onStart();
		}
		params.addHeader("whty", "com.cylalix.bluetooth.note");
		params.setAsJsonContent(true);
		params.setConnectTimeout(1000*15);
		return getHttpUtils().request(method, params, callback);
	}

	/**
	 * Both model overloads obtain their manager here, so overriding this changes where they send
	 * requests.
	 */
	public HttpManager getHttpUtils(){
		return x.http();
	}
}
