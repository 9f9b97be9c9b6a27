/*
 * Keeps, for each account, a map from local keys to Evernote guids and a map of file lengths, both
 * persisted in ACache under keys built from the user account and platform code. getInstance
 * rebuilds the singleton whenever that key changes, so the maps reload from cache for the new
 * account. Each setter writes the whole map back to the cache. pageGuidUpdate pulls the server's
 * map once per account and marks this with a "-1" entry. pageGuidSubmit uploads the current map.
 * Both first fetch the Evernote user on a background task, then build the request in a posted
 * task.
 */
package com.cylalix.bluetooth.note.ever;

import android.content.Context;
import android.text.TextUtils;

import com.evernote.client.android.EvernoteSession;
import com.evernote.edam.error.EDAMSystemException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.type.User;
import com.evernote.thrift.TException;
import com.cylalix.bluetooth.note.common.ACache;
import com.cylalix.bluetooth.note.model.BaseModel;
import com.cylalix.bluetooth.note.model.GuidModel;
import com.cylalix.bluetooth.note.model.ThtGson;
import com.cylalix.bluetooth.note.ui.SingleFlingBookActivity;
import com.cylalix.bluetooth.note.url.UrlUtil;
import com.cylalix.bluetooth.note.util.PenDataStorageUtil;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.http.body.StringBody;
import org.xutils.x;

public class NoteGuid implements Serializable {

	/**
	 * Local key to guid. The entry "-1"→"-1" is a sentinel meaning the server copy has already
	 * been merged.
	 */
	private Hashtable<String, String>  loakeyToGuid=new Hashtable<String, String>();
	/**
	 * File lengths by caller-chosen key. Absent keys read back as 0 through getLongFile.
	 */
	private Hashtable<String, Long>  filelength=new Hashtable<String, Long>();
	
	//用户账号＋platformCode 作为key
	public static String key(){
		// For example, account "a" with platform code "p" gives "loakeyToGuid.keyap", so different
		// accounts never share a cache entry.
		return "loakeyToGuid.key" + PenDataStorageUtil.userAccount+PenDataStorageUtil.userPlatformCode;
	}
	public static String keylong(){
		return "filelength.key" + PenDataStorageUtil.userAccount+PenDataStorageUtil.userPlatformCode;
	}
	
	private NoteGuid(Context context){
		// If nothing is cached, or the cached object is not a Hashtable, the empty map from the
		// field initializer is kept.
		Object obj = ACache.get(context).getAsObject(key());
        if (obj != null && obj instanceof Hashtable) {
        	loakeyToGuid = (Hashtable<String, String>) obj;
        }
        Object objtemp = ACache.get(context).getAsObject(keylong());
        if (objtemp != null && objtemp instanceof Hashtable) {
        	filelength = (Hashtable<String, Long>) objtemp;
        }
	}
	
	/**
	 * Built with the account active at the call; a later account switch rebuilds the maps
	 * for the new account.
	 */
	private static NoteGuid myInstance;
	/**
	 * Records the key() that built myInstance, so an account switch can be detected.
	 */
	private static String myInstanceKey;
	public static synchronized NoteGuid getInstance(Context cxt){
		// Rebuilds when no instance exists yet or when the account or platform code behind key()
		// has changed since the last build.
		if(myInstance==null || !key().equals(myInstanceKey)){
			myInstance=new NoteGuid(cxt);
			myInstanceKey=key();
		}
		return myInstance;
	}
	
	public long getLongFile(String strkey){
		long returnlen=0;
		if(!TextUtils.isEmpty(strkey)){
			// The null check avoids an unboxing NullPointerException for keys that are missing.
			if(filelength.get(strkey)!=null){
				returnlen= filelength.get(strkey);
			}
		}
		return returnlen;
	}
	public void setLongFile(String strkey,long flength,Context content){
		if(!TextUtils.isEmpty(strkey)){
			filelength.put(strkey, flength);
			// The whole map is rewritten to the cache on every put, so the cache always matches
			// memory.
			ACache.get(content).put(keylong(), filelength);
		}
	}
	
	public boolean isNetGuidUpdated(){
		// True only after pageGuidUpdate has written its "-1" sentinel for this account.
		if(loakeyToGuid.containsKey("-1")) //说明数据更新过了
			return true;
		return false;
	}
	
	//获得locakey 对应guide
	public String getLoakeyGuid(String strLoakey){
		// An empty key returns "". An unknown non-empty key returns null from the Hashtable, so
		// callers must handle both.
		String strguid="";
		if(TextUtils.isEmpty(strLoakey))
			return strguid;
		return loakeyToGuid.get(strLoakey);
	}
	public void setLoakeyGuid(String strLoakey,String strGuid,Context content){
		if(!TextUtils.isEmpty(strLoakey)){
			// Hashtable rejects null values with a NullPointerException, so strGuid must be
			// non-null.
			loakeyToGuid.put(strLoakey, strGuid);
			ACache.get(content).put(key(), loakeyToGuid);
		}
	}
	public void setLoakeyToGuid(Hashtable<String, String> aloakeyToGuid,Context content) {
		if(aloakeyToGuid==null)
			return ;
		// Merges rather than replaces: incoming entries overwrite local ones that have the same
		// key, and other local entries stay.
		loakeyToGuid.putAll(aloakeyToGuid);
		ACache.get(content).put(key(), loakeyToGuid);
	}
	public void removeGuid(String strLoakey,Context content){
		if(!TextUtils.isEmpty(strLoakey)){
			loakeyToGuid.remove(strLoakey);
			ACache.get(content).put(key(), loakeyToGuid);
		}
	}
	
	//拿evernote 的 guid
    public void pageGuidUpdate(final String userId, final SingleFlingBookActivity activity) {
    	// Does nothing unless an Evernote session is logged in and the server map has not yet been
    	// merged.
    	if(EvernoteSession.getInstance().isLoggedIn()){
        	if(isNetGuidUpdated()==false){
        		//首先把当前账户的evernote guid 同步到本地
        		 x.task().run(new Runnable() {
        			 @Override
 				    public void run() {
        				 try {
 				        	// getUser is a remote call, which is why it runs inside x.task().run
 				        	// instead of on the caller's thread.
 				        	User user= EvernoteSession.getInstance().getEvernoteClientFactory().getUserStoreClient().getUser();
 				        	if(null != user) {
 				        		x.task().post(new Runnable() {
 				        			 @Override
 				 				    public void run() {
 				        				// The request body carries userId, platform code and the
 				        				// Evernote user id, so the server can return that
 				        				// account's map.
 				        				RequestParams params = new RequestParams(UrlUtil.getModelUrl("/noteGuid/get"));
 				        				JSONObject jsonObject = new JSONObject();
				        				try {
				        					jsonObject.put("userId", userId);
				        					jsonObject.put("userPlatformCode", PenDataStorageUtil.userPlatformCode);
				        					jsonObject.put("everNoteId", String.valueOf(user.getId()));
				        					params.setRequestBody(new StringBody(jsonObject.toString(), "utf-8"));
				        					final GuidModel modelNet = new GuidModel();
				    						modelNet.model(params, new BaseModel.ModelCallback<String>() {
				    							@Override
				    				        	public void onSuccess(String result) {
				                                	// The parsed reply is cast to GuidModel to reach
				                                	// guidKeys.
				                                	GuidModel m = (GuidModel) modelNet.fromJson(result);
				    								if (m.isEffectiveData()) {
				    									//拿出来放到当前的guid里面
				    									if(!TextUtils.isEmpty(m.guidKeys)){
				    										try {
					    										Hashtable<String, String>  loakeyToGuid=
				    							    					ThtGson.genGson().fromJson(m.guidKeys,Hashtable.class);
				    											setLoakeyToGuid(loakeyToGuid,activity);
				    										} catch (Exception e) {
				    										}
				    									}
				    									// Written after any effective reply, even one with
				    									// no keys, so later calls skip the fetch. The
				    									// sentinel also travels with the map in
				    									// pageGuidSubmit.
				    									setLoakeyGuid("-1","-1",activity);
				    								} else {
				    									//没拿到，啥都不干
				    								}
				                                }
				    							
				    							@Override
				    				        	public void onError(Throwable ex, boolean isOnCallback) {
				    				            }

				    							@Override
				    				        	public void onCancelled(Callback.CancelledException cex) {
				    				            }

				    							@Override
				    				        	public void onFinished() {
				    				            }

				    							@Override
				    				        	public void onStart() {
				    				            }
				                        	});
										} catch (JSONException e1) {
											// JSON and encoding failures are only logged. No
											// request is sent in that case, and the sentinel stays
											// unset, so a later call retries.
											e1.printStackTrace();
										} catch (UnsupportedEncodingException e) {
											e.printStackTrace();
										}
 				        			 }
				                });
				        	}	
 				       }
				       catch (EDAMUserException e) {
	 				        e.printStackTrace();
	 				       }
				       catch (EDAMSystemException e) {
				    	   	// 授权失效或无权限时重新登录
				    	   	e.printStackTrace();
				    	   	// For an expired token or denied permission, the user is sent back
				    	   	// through Evernote authentication from the given activity. Other codes
				    	   	// are ignored.
				    	   	switch (e.getErrorCode()) {
				    	   		case AUTH_EXPIRED:
				    	   			EvernoteSession.getInstance().authenticate(activity);	    	   		   
				    	   			break;
				    	   		case PERMISSION_DENIED:
				    	   			EvernoteSession.getInstance().authenticate(activity);
				    	   			break;
				    	   		default:
				    	   			break;
				    	   	}
				       }
				       catch (TException e) {
				    	   		e.printStackTrace();
				       }
				       catch (Exception e) {
				    	   		e.printStackTrace();
					   }
        			 } 
        		 }); 
        	}
        }
    }
	
    //把NoteGuid里面的同步去服务器
    public void pageGuidSubmit(final String userId, final Context activity) {
    	// Uploads regardless of isNetGuidUpdated, but only while logged in to Evernote.
    	if(EvernoteSession.getInstance().isLoggedIn()){
   		 	x.task().run(new Runnable() {
	   			 @Override
				    public void run() {
   				 try {
				        	User user= EvernoteSession.getInstance().getEvernoteClientFactory().getUserStoreClient().getUser();
				        	if(null != user) {
				        		x.task().post(new Runnable() {
				        			 @Override
				 				    public void run() {
				        				RequestParams params = new RequestParams(UrlUtil.getModelUrl("/noteGuid/upload"));
				        				JSONObject jsonObject = new JSONObject();
		        						try {
		        							jsonObject.put("userId", userId);
		        							jsonObject.put("everNoteId", String.valueOf(user.getId()));
		        							jsonObject.put("userPlatformCode", PenDataStorageUtil.userPlatformCode);
		        							// Sends the live map, including the "-1" sentinel if
		        							// it is present.
		        							jsonObject.put("guidKeys",(Object)loakeyToGuid);
		        							params.setRequestBody(new StringBody(jsonObject.toString(), "utf-8"));
		        							final BaseModel modelNet = new BaseModel();
		        							modelNet.model(params, new BaseModel.ModelCallback<String>() {
		        								@Override
		        					        	public void onSuccess(String result) {
		        									// Parsing uses the plain BaseModel, because only
		        									// success or failure matters for the upload.
		        									BaseModel m = modelNet.fromJson(result);
		        									if (m.isEffectiveData()) {
		        										modelNet.result="000000";
		        									} else {
		        										//没拿到，啥都不干
		        									}
		        					            }
		        								@Override
		        					        	public void onError(Throwable ex, boolean isOnCallback) {
		        					            }

		        								@Override
		        					        	public void onCancelled(Callback.CancelledException cex) {
		        					            }

		        								@Override
		        					        	public void onFinished() {
		        					            }

		        								@Override
		        					        	public void onStart() {
		        					            }
		        							});
		        						} catch (JSONException e1) {
		        							e1.printStackTrace();
		        						} catch (UnsupportedEncodingException e) {
		        							e.printStackTrace();
		        						}
				 				     }
				                });
				        	}	
				       }
				       catch (EDAMUserException e) {
				        e.printStackTrace();
				       }
				       catch (EDAMSystemException e) {
				    	   e.printStackTrace();
				    	   // Unlike pageGuidUpdate, auth errors here are only logged, and no
				    	   // re-authentication is started.
				    	   switch (e.getErrorCode()) {
						             case AUTH_EXPIRED:
						   	               break;
						             case PERMISSION_DENIED:
						                	break;
						             default:
						                	break;
				    	  }
				       }
				       catch (TException e) {
				    	  e.printStackTrace();
				       }
				       catch (Exception e) {
				        	e.printStackTrace();
				       }
   				 } 									    			
			
   		 	});   
    	}
    }
}
