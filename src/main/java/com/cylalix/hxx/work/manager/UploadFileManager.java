/*
 * Uploads a file in two stages and reports one result. The file is first put into BOS object
 * storage on a single background thread; then, on the Handler's thread, the CMS is told about it
 * through UploadFileCmsManager, and its reply is reshaped into a resource JSON string for the
 * caller. commitGuidance is a separate path that posts the file directly as an xUtils body
 * parameter. Because the Handler is created without a Looper argument, the manager must be built
 * on a thread that has a Looper, and every callback call runs on that thread.
 */
package com.cylalix.hxx.work.manager;

import android.os.Handler;
import android.util.Log;

import com.baidubce.services.bos.BosClient;
import com.baidubce.services.bos.model.PutObjectResponse;
import com.cylalix.bluetooth.note.cloudapi.BosClientFactory;
import com.cylalix.hxx.utils.FileUtils;
import com.cylalix.hxx.work.bean.NewHomeWorkItem;
import com.cylalix.hxx.work.cloud.BosUtils;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class UploadFileManager {
	
	public NewHomeWorkItem info;

	private Callback.Cancelable mDownloadHandler;
	
	String uploadUrl = "";
	
	String imgUpLoadUrl ="";
	
	/**
	 * A single-thread executor runs uploads one at a time in call order, so a second
	 * uploadBaiduCloud waits until the first put finishes.
	 */
	private Executor executor = Executors.newSingleThreadExecutor();
	/**
	 * new Handler() binds to the Looper of the constructing thread; errors and the CMS step are
	 * posted there.
	 */
	private Handler handler = new Handler();

	
	public UploadFileManager() {
	}

	/**
	 * 上传文件到百度云，再通知CMS上传完成
	 */
	public void uploadBaiduCloud(final File file, final String userId, final Callback.CommonCallback<String> callBack){
		// The BOS calls block, so they run on the executor instead of the caller's thread.
		executor.execute(new Runnable() {
			
			@Override
			public void run() {
				BosClient bosClient = BosClientFactory.getBosClient();
				String bucketName;
				String key;
				final String fileName = file.getName();
				bucketName = "whty";
				// The same key is passed later as bosKey to the CMS call, which ties the stored
				// object to the CMS record.
				key = BosUtils.getCloudDirPath(fileName);
				
				final PutObjectResponse putObjectResponseFromInputStream;
				try {
					// The bucket is created only when missing; any exception here or from
					// putObject is delivered as onError(e, false) and ends the upload before the
					// CMS step.
					if(!bosClient.doesBucketExist(bucketName)){
			            bosClient.createBucket(bucketName);
			        }
					
					putObjectResponseFromInputStream = bosClient.putObject(bucketName, key, file);
				} catch (final Exception e) {
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							if(callBack!=null){
								callBack.onError(e, false);
							}
						}
					});
					return;
				}
				final String eTag = putObjectResponseFromInputStream.getETag();
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						// The MD5 is computed on the handler thread before the CMS request is
						// sent.
						final String fileMD5 = FileUtils.getFileMD5(file);
						UploadFileCmsManager manager = new UploadFileCmsManager();
						AbstractWebLoadManager.OnWebLoadListener<String> listener = new AbstractWebLoadManager.OnWebLoadListener<String>() {
							
							@Override
							public void OnStart() {
								
							}
							
							@Override
							public void OnError(String string) {
								if(callBack!=null){
									// A failed CMS request is reported as onError(null, true),
									// with no exception object.
									callBack.onError(null, true);
									
								}
							}
							
							@Override
							public void OnEnd(String t) {
								
								if(t!=null){
									try {
										JSONObject jsonObject = new JSONObject(t);
										// Success needs result "000000" in the reply; the data
										// object's fid, downUrl and playUrl become resourceId,
										// resourceUrl and playUrl.
										if(jsonObject.optString("result").equals("000000")){
											if(callBack !=null){
												JSONObject object = new JSONObject();
												object.put("resourceId", jsonObject.optJSONObject("data").optString("fid"));
												object.put("resourceName", fileName);
												object.put("resourceSize", file.length());
												// The extension is the text after the last dot:
												// "notes.v2.pdf" gives "pdf", and a name with no dot
												// gets no resourceExt.
												String[] strs = fileName.split("\\.");
												if(strs!=null && strs.length>1)
												{
													String ext = strs[strs.length-1];
													object.put("resourceExt", ext);
												}
												object.put("resourceUrl", jsonObject.optJSONObject("data").optString("downUrl"));
												object.put("playUrl", jsonObject.optJSONObject("data").optString("playUrl"));
												object.put("md5",fileMD5);
												callBack.onSuccess(object.toString());
												return;
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								
								// Any other outcome (null reply, another result code, or a JSON
								// failure) ends in onError(null, true), so each CMS reply leads to
								// a single onSuccess or onError.
								if(callBack!=null){
									callBack.onError(null, true);
								}
							}
						};
						manager.setOnWebLoadListener(listener);
						manager.send(key,userId, file, fileMD5);
					}
				});
		        // This runs on the executor thread right after posting, so the log can appear
		        // before the CMS step starts.
		        Log.e("dev", "response = "+ putObjectResponseFromInputStream.toString() + ", tag = "+eTag);
			}
		});
		
		
	}
	public void cancelTask() {
		if (mDownloadHandler != null) {
			mDownloadHandler.cancel();
		}
	}

	public String getUploadUrl() {
		return uploadUrl;
	}

	public void setUploadUrl(String uploadUrl) {
		this.uploadUrl = uploadUrl;
	}

	public Callback.Cancelable commitGuidance(File uploadFile, String userId, String userName, String pid, Callback.CommonCallback<String> callback) {
		Log.e("dev", "userId = "+userId+", userName = "+userName+", pid = "+pid);
		// The user fields and the file go out as body parameters of an xUtils POST, and the
		// returned Cancelable lets the caller stop the request.
		RequestParams params = new RequestParams();
		params = addPlatformCodeAndSessionId(params);
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("userName", userName);
		params.addBodyParameter("pid", pid);
		params.addBodyParameter("fileData", uploadFile);
		return x.http().post(params, callback);
	}
	
	private RequestParams addPlatformCodeAndSessionId(RequestParams params) {
		return params;
	}
}
