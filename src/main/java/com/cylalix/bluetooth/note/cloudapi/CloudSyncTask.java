/*
 * Runs cloud sync work for pen notes off the UI thread, with each instance doing the one operation
 * chosen by the type given to the constructor: download, upload, check-then-download, archive or
 * reactivate. doInBackground dispatches on that type to a method that reaches the object store
 * through a client from BosClientFactory and, for archive and activation, also posts to server
 * endpoints through HttpUtil. Each of these methods returns 0 on success and a negative code on
 * failure. Progress goes out as local broadcasts with cloud_type and cloud_content extras, but
 * only when the task was built with showd true. onPostExecute maps the result to
 * onCloudSyncfinish(1) or onCloudSyncfinish(-1) on the context when it implements CloudSyncImp.
 */
package com.cylalix.bluetooth.note.cloudapi;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.baidubce.BceClientException;
import com.baidubce.BceServiceException;
import com.baidubce.services.bos.BosClient;
import com.baidubce.services.bos.model.BosObjectSummary;
import com.baidubce.services.bos.model.ListObjectsRequest;
import com.baidubce.services.bos.model.ListObjectsResponse;
import com.baidubce.services.bos.model.PutObjectResponse;
import com.cylalix.bluetooth.note.common.ACache;
import com.cylalix.bluetooth.note.common.ToastUtil;
import com.cylalix.bluetooth.note.model.BaseModel;
import com.cylalix.bluetooth.note.url.UrlUtil;
import com.cylalix.bluetooth.note.util.CloudSyncUtil;
import com.cylalix.bluetooth.note.util.HttpUtil;
import com.cylalix.bluetooth.note.util.NoteInfo;
import com.cylalix.bluetooth.note.util.PenDataStorageUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CloudSyncTask extends AsyncTask<String, Integer, Integer> {
	
	Context mContext;

    static final String TAG = CloudSyncTask.class.getSimpleName();
    /**
     * Operation codes accepted as the constructor's type and compared against mOptype in
     * doInBackground.
     */
    public final static int GETFROMCLOUD=0,UPDATETOCLOUD=1,CHECKLOCALFILE=2,ARCHIVENOTE=3,ACTIVENOTE=4;
    /**
     * The default of 1 is always overwritten by the constructor.
     */
    int mOptype = 1;
    
    /**
     * Gates every progress broadcast sent through broadcastforCloud, but not the
     * action_pen_addbook broadcast from addactiveNotebook.
     */
    boolean showDialog = false;
    
	/**
	 * Stays null unless the context passed in implements CloudSyncImp, and onPostExecute then
	 * reports to nobody.
	 */
	private CloudSyncImp mSyncImp;
	protected LocalBroadcastManager localBroadcastManager;

	public CloudSyncTask(Context ctx,int type,boolean showd) {
		mContext = ctx;
		localBroadcastManager = LocalBroadcastManager.getInstance(ctx);
		mOptype = type;
		showDialog = showd;
		if (ctx instanceof CloudSyncImp) {
			mSyncImp = (CloudSyncImp)ctx;
		}
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	@Override
	protected Integer doInBackground(String... arg0) {
        // The result starts at 0, so an unknown type, or CHECKLOCALFILE when local pages already
        // exist, finishes as success without any network work.
        int result = 0;
		if(mOptype==UPDATETOCLOUD){
			result = updateLocalData();
		}
		else if(mOptype==GETFROMCLOUD){
			result = getCloudData();
		}
		else if(mOptype==CHECKLOCALFILE){
			//检查本地的笔记图片和数据,
			SyncNotesInfo localinfo = PenDataStorageUtil.getLocalPageList();
			// A download is triggered only when the local page list is missing or empty, so local
			// data is never overwritten by this branch.
			if(localinfo==null || localinfo.pageList == null || localinfo.pageList.size() == 0){
               //从云上拉取文件
				result = getCloudData();
			}
		}
		else if(mOptype==ARCHIVENOTE){
			// For archiving, each argument is a note id, and the broadcasts use cloud_type 0 for
			// start, 1 for progress and 2 for the end, with cloud_content -1 on failure or 100 on
			// success.
			broadcastforCloud("action_archive_cloud",0,0);
			boolean haserror = false;
			for(int i=0;i<arg0.length;i++){
				String noteid = arg0[i];
				// archiveLocalData receives the note's position and the total count, so its
				// progress runs across all notes rather than restarting at 0 for each one.
				result = archiveLocalData(noteid,i,arg0.length);
				if(result<0){
					broadcastforCloud("action_archive_cloud",2,-1);
					haserror = true;
					break;
				}
			}
			// The success broadcast is skipped after a failure because the failure broadcast has
			// already ended the sequence.
			if(!haserror){
				broadcastforCloud("action_archive_cloud",2,100);
			}
		}
		else if (mOptype==ACTIVENOTE){
			// Activation uses cloud_type 3 for start, 4 for progress and 5 for the end; with no
			// arguments the loop never runs and the success broadcast of 100 is still sent.
			broadcastforCloud("action_archive_cloud",3,0);
			//参数成对出现：带归档时间的笔记本id，归档笔记本id
			for(int i=0;i<arg0.length;){
				// Arguments are consumed in pairs, so an odd-length array makes the second read
				// run past the end; after this pair i/2-1 is the 0-based pair number.
				String activeNoteId = arg0[i++];
				String existArchiveNoteId = arg0[i++];
				result = activeNoteBook(activeNoteId,existArchiveNoteId,i/2-1,arg0.length/2);
                if(result<0){
                	broadcastforCloud("action_archive_cloud",5,-1);
                	break;
				}
			}
			// result holds the outcome of the last pair processed, and a failing pair breaks the
			// loop, so success is broadcast only when every pair returned 0.
			if(result==0){
				broadcastforCloud("action_archive_cloud",5,100);
			}
		}
		return result;
	}
	@Override
	protected void onPostExecute(Integer result) {
		// Both -1 and -2 lead to onCloudSyncfinish(-1); only -1001, returned when there are no
		// local pages to upload, also shows a toast.
		if(result<0){
			if(result==-1001){
		    	Toast.makeText(mContext, "本地数据已毁坏!",Toast.LENGTH_LONG).show();	
			}
			if(mSyncImp!=null){
			   mSyncImp.onCloudSyncfinish(-1);
			}
		}
		else{
			if(mSyncImp!=null){
				mSyncImp.onCloudSyncfinish(1);
			}
		}
	}
	
	
	/**
	 * When showDialog is false this sends nothing, so listeners see no progress for silent syncs.
	 */
	private void broadcastforCloud(String action,int message_type,int code){
		if(showDialog){
			Intent intent = new Intent(action);
			intent.putExtra("cloud_type",message_type);
			intent.putExtra("cloud_content",code);
			localBroadcastManager.sendBroadcast(intent);
		}
	}
	/**
	 * Builds a cloud page list in two listing levels: the delimiter makes the account root return
	 * one common prefix per note folder, and each folder is then listed for its page files. The
	 * method returns null on unexpected errors; after a service error it toasts the message and
	 * returns the pages collected so far.
	 */
	private static SyncNotesInfo getMyCloudPageList(String useraccount,String userplatformcode){
		SyncNotesInfo cloudinfo = new SyncNotesInfo();
		cloudinfo.userAccount = useraccount;
		cloudinfo.userPlatformCode = userplatformcode;
		cloudinfo.pageList = new ArrayList<SyncPageInfo>();
		
		String bucketName = "whty";
		String noterootPath = CloudSyncUtil.getCloudAccountPath(useraccount,userplatformcode);
		
		BosClient client = BosClientFactory.getBosClient();
	
		   ListObjectsRequest listObjectsRequest = new ListObjectsRequest(bucketName);
		   listObjectsRequest.setMarker("");
		   listObjectsRequest.setPrefix(noterootPath);
	       listObjectsRequest.setDelimiter(File.separator);
	       try{				
				ListObjectsResponse response = client.listObjects(listObjectsRequest);
				List<String> entities = response.getCommonPrefixes();


				for(String notefolder:entities){

					//解析出noteId;
					String noteId = notefolder.replace(noterootPath,"").replace(File.separator,"");
					
					ListObjectsRequest listPagesRequest = new ListObjectsRequest(bucketName);
					listPagesRequest.setMarker("");
					listPagesRequest.setPrefix(notefolder);
					listPagesRequest.setDelimiter(File.separator);
					
					ListObjectsResponse listPagesResponse = client.listObjects(listPagesRequest);
					for(BosObjectSummary pageSummary:listPagesResponse.getContents()){
						// Skips the folder's own marker object, whose key equals the folder
						// prefix.
						if(pageSummary.getKey().equals("")||notefolder.equals(pageSummary.getKey())){
							continue;
						}
						String pagefilepath = pageSummary.getKey().replace(notefolder, "");
						
						//获取类型
						int fileType = 1;
						 
						// Files ending in .data get type 0 (page data), and every other file gets
						// type 1, which getCloudData treats as an image.
						if(pagefilepath.endsWith(".data")){
						  fileType = 0;
					    }
						
						//获取pageId;
						String pageId = pagefilepath.substring(0,pagefilepath.indexOf('.'));
						
					
						String filepath = CloudSyncUtil.getCloudFilePath(pageSummary.getKey());
						long lastupdate = pageSummary.getLastModified().getTime();
						
						SyncPageInfo spageinfo = new SyncPageInfo(noteId,pageId,fileType,filepath,pageSummary.getSize(),lastupdate);
						cloudinfo.pageList.add(spageinfo);
					}
				}
		       }
	        catch(BceServiceException e){
	        	e.printStackTrace();
	        	String message = e.getMessage();
	        	if(!TextUtils.isEmpty(message)){
	        		 ToastUtil.showToast(e.getMessage());
	        	}
	        }
	        catch(Exception e){
	        	e.printStackTrace();
	        	return null;
	        }
		
		return cloudinfo;
	}
	

	public int updateLocalData()
    {
		int result = 0;
		SyncNotesInfo localinfo = PenDataStorageUtil.getLocalPageList();
		// With no local pages it returns -1001 before any network call, and onPostExecute shows a
		// damaged-data toast for that code.
		if(localinfo==null || localinfo.pageList == null || localinfo.pageList.size() == 0){
            return -1001;
		}
		
		SyncNotesInfo lastupdateinfo = (SyncNotesInfo) ACache.get(mContext).getAsObject(SyncNotesInfo.key);
		//无上次上传记录或账号不同时全部上传
		boolean isfull = false;
		// A missing upload record or a different account forces a full upload; otherwise only
		// pages that changed since the last recorded upload are sent.
		if(lastupdateinfo==null||!lastupdateinfo.userAccount.equals(localinfo.userAccount)){
			isfull = true;
		}
		
		String noterootPath = CloudSyncUtil.getCloudAccountPath(localinfo.userAccount,localinfo.userPlatformCode);
		
		String bucketName = "whty";
		
		broadcastforCloud("action_load_cloud",0,0);
		try{
		if(localinfo.pageList.size()>0){
			BosClient client = BosClientFactory.getBosClient();
        	// Puts an empty object at the account root path so the folder exists as a key,
        	// matching the marker that getMyCloudPageList skips when listing.
        	client.putObject(bucketName,noterootPath,"");
			String lastNotepath = "";
			for(int i=0;i<localinfo.pageList.size();i++){
				// Progress is reported before each page, including pages skipped below; with 4
				// pages it reads 25, 50, 75 and 100.
				broadcastforCloud("action_load_cloud",1,(i+1)*100/localinfo.pageList.size());
				SyncPageInfo pageinfo = localinfo.pageList.get(i);
				if(isfull==false){
				   SyncPageInfo lastpageinfo = SyncNotesInfo.getPageInfoByFilePath(lastupdateinfo.pageList,pageinfo.filePath);
					   if(lastpageinfo!=null){
						   // A page counts as unchanged only when a recorded page with the same
						   // local path has the same length, so an edit that keeps the size is not
						   // uploaded.
						   if(lastpageinfo.fileLength==pageinfo.fileLength){
							   continue;
						   }
						   
					   }
				}
				
				File file = new File(pageinfo.filePath); 
				String notepath = CloudSyncUtil.getCloudNotePath(localinfo.userAccount,localinfo.userPlatformCode,pageinfo.noteId);
				// The note folder marker is written once for each run of consecutive pages from
				// the same note, so pages grouped by note need one marker per note.
				if(!lastNotepath.equals(notepath)){
					client.putObject(bucketName,notepath,"");
					lastNotepath = notepath;
				}
					
				PutObjectResponse response = client.putObject(bucketName,notepath+file.getName(),file);
				if(response!=null&&response.getETag()!=null){
				   Log.i(TAG,pageinfo.filePath+"-"+response.getETag());
				}
			}
			// The upload record is saved only after every page has gone up, so a run that throws
			// leaves the old record in place and the next run sends those pages again.
			ACache.get(mContext).put(SyncNotesInfo.key,localinfo);
		}
		} catch (BceServiceException e) {
			e.printStackTrace();
			String message = e.getMessage();
			if (!TextUtils.isEmpty(message)) {
				ToastUtil.showToast(e.getMessage());
			}
			// Store service and client errors map to -1, while any other exception maps to -2
			// below, and both also broadcast the failure end event.
			result = -1;
			broadcastforCloud("action_load_cloud",2,-1);
			return result;
		} catch (BceClientException e) {
			e.printStackTrace();
			String message = e.getMessage();
			if (!TextUtils.isEmpty(message)) {
				ToastUtil.showToast(e.getMessage());
			}
			result = -1;
			broadcastforCloud("action_load_cloud",2,-1);
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			result = -2;
			broadcastforCloud("action_load_cloud",2,-1);
			return result;
		}
		broadcastforCloud("action_load_cloud",2,100);
  	  return result;
    }
	
	public int archiveLocalData(String noteid,int index,int total)
    {
		int result = 0;
		SyncNoteInfo localinfo = PenDataStorageUtil.getLocalPageListbyNoteId(noteid);
		//允许数据为0
		if(localinfo==null || localinfo.pageList == null || localinfo.pageList.size() == 0){
			// A note with no local pages counts as archived successfully without touching the
			// cloud.
			return result;
		}
		
		String archiverootPath = CloudSyncUtil.getCloudAcountArchivePath(localinfo.userAccount,localinfo.userPlatformCode);
		String bucketName = "whty";
		
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");//设置日期格式
		// The archive timestamp (yyyyMMddHHmmss) becomes part of the cloud archive folder path and
		// is also passed to archiveNoteByNoteId, so both places use the same value.
		String archiveTime = df.format(new Date());// new Date()为获取当前系统时间
		localinfo.archiveTime = archiveTime;
		
		try{
		if(localinfo.pageList.size()>0){
			BosClient client = BosClientFactory.getBosClient();
        	client.putObject(bucketName,archiverootPath,"");
        	String archivenotepath = CloudSyncUtil.getCloudArchiveNotePath(localinfo.userAccount,localinfo.userPlatformCode,noteid,archiveTime);
			client.putObject(bucketName,archivenotepath,"");
		
			for(int i=0;i<localinfo.pageList.size();i++){
				// Progress counts the notes done and the pages of this note as
				// (index*pages+i+1)*100/(pages*total); with 2 notes of 4 pages the first note
				// reaches 50 on its last page and the second reaches 100.
				broadcastforCloud("action_archive_cloud",1,(index*localinfo.pageList.size()+i+1)*100/(localinfo.pageList.size()*total));
				SyncPageInfo pageinfo = localinfo.pageList.get(i);
				File file = new File(pageinfo.filePath); 
		
				PutObjectResponse response = client.putObject(bucketName,archivenotepath+file.getName(),file);
				if(response!=null&&response.getETag()!=null){
				   Log.i(TAG,pageinfo.filePath+"-"+response.getETag());
				}
				String cloudpath = CloudSyncUtil.getCloudFilePath(archivenotepath+file.getName());
				// The page path is rewritten to its cloud location so that the JSON posted below
				// refers to the uploaded copies instead of local files.
				pageinfo.filePath = cloudpath;
			}
			
			//调用归档笔记本的接口
			String infojson = HttpUtil.PostData(UrlUtil.ArchiveNoteUrl ,localinfo.toJson());
			BaseModel resultbean = new BaseModel();
			if(!TextUtils.isEmpty(infojson)){
				 resultbean = resultbean.fromJson(infojson);
			}
			// Only the result code 000000 counts as acceptance; an empty reply keeps the default
			// BaseModel, and a refusal returns -1 before the active cloud folder is deleted or the
			// note is archived locally.
			if(!"000000".equals(resultbean.result)){
				return -1;
			}
			
			String notepath = CloudSyncUtil.getCloudNotePath(localinfo.userAccount,localinfo.userPlatformCode,noteid);
			
			
			// The active copy is removed only after the server has accepted the archive, so a
			// refusal leaves the note both active and uploaded to the archive path.
			deleteCloudNoteByPath(localinfo.userAccount,localinfo.userPlatformCode,notepath);
			
			PenDataStorageUtil.archiveNoteByNoteId(noteid, archiveTime);
		}		

		} catch (BceServiceException e) {
			e.printStackTrace();
			String message = e.getMessage();
			if (!TextUtils.isEmpty(message)) {
				ToastUtil.showToast(e.getMessage());
			}
			result = -1;
		} catch (BceClientException e) {
			e.printStackTrace();
			String message = e.getMessage();
			if (!TextUtils.isEmpty(message)) {
				ToastUtil.showToast(e.getMessage());
			}
			result = -1;
		} catch (Exception e) {
			e.printStackTrace();
			result = -2;
		}
  	  return result;
    }
	
	
	private int activeNoteBook(String noteIdwitharchiveTime,String existArchiveNoteId,int index,int total){
		int result = 0;
		// The first argument has the form noteId_archiveTime and is split at the last underscore,
		// so note_7_T gives note id note_7 and archive time T; without an underscore it returns
		// -1.
		int splitindex = noteIdwitharchiveTime.lastIndexOf('_');
		if(splitindex<0){
			return -1;
		}
		
		String noteId = noteIdwitharchiveTime.substring(0, splitindex);
		String archiveTime = noteIdwitharchiveTime.substring(splitindex+1);
		String localarchiveNotePath = PenDataStorageUtil.getLocalArchivePathById(noteIdwitharchiveTime);

		//将云上笔本的数据到本地中
		
		String bucketName = "whty";
		
		String archiveNotePath = CloudSyncUtil.getCloudAcountArchivePathByNoteId(PenDataStorageUtil.userAccount,PenDataStorageUtil.userPlatformCode,noteIdwitharchiveTime);
			
		BosClient client = BosClientFactory.getBosClient();
		ListObjectsRequest listObjectsRequest = new ListObjectsRequest(bucketName);
		listObjectsRequest.setMarker("");
		listObjectsRequest.setPrefix(archiveNotePath);
		listObjectsRequest.setDelimiter(File.separator);
		
		try{
			ListObjectsResponse listPagesResponse = client.listObjects(listObjectsRequest);
			// The response prefix is the archive folder key, used here both to skip the folder
			// marker and to turn object keys into relative file names.
			String notefolder = listPagesResponse.getPrefix();
			for(int i=0;i<listPagesResponse.getContents().size();i++){
				BosObjectSummary pageSummary = listPagesResponse.getContents().get(i);
				
				if(pageSummary.getKey().equals("")||notefolder.equals(pageSummary.getKey())){
					continue;
				}
				String pagefilepath = pageSummary.getKey().replace(notefolder, "");
				long fileLength = pageSummary.getSize();
				String localarchivefilepath = localarchiveNotePath+File.separator+pagefilepath;
				File localarchivefile = new File(localarchivefilepath);
			
				// A file is downloaded only when it is missing locally or shorter than the cloud
				// copy, so a rerun after an interrupted activation fetches just the remaining
				// files.
				if(!localarchivefile.exists() || localarchivefile.length()<fileLength) {
				   //下载此文件
				   String cloudfilepath = CloudSyncUtil.getCloudFilePath(pageSummary.getKey());
			 	   HttpUtil.saveToFile(cloudfilepath,localarchivefilepath,pageSummary.getLastModified().getTime());
				}
				// Progress has the same form as in archiveLocalData, but it is based on the number
				// of listed objects, so the folder marker also counts toward the total.
				broadcastforCloud("action_archive_cloud",4,(index*listPagesResponse.getContents().size()+i+1)*100/(listPagesResponse.getContents().size()*total));
			}

			//调用激活笔记本的接口
			String jsonstring = String.format("{\"archiveNoteId\":\"%s\"}", existArchiveNoteId);
			String infojson = HttpUtil.PostData(UrlUtil.ActiveNoteUrl ,jsonstring );
			BaseModel resultbean = new BaseModel();
			if(!TextUtils.isEmpty(infojson)){
				 resultbean = resultbean.fromJson(infojson);
			}
			
			// Local restore, deletion of the cloud archive and the list update happen only after
			// the server accepts; otherwise the downloaded files stay in the local archive folder
			// and -1 is returned.
			if("000000".equals(resultbean.result)){
				 //更新情况
				 PenDataStorageUtil.activateArchiveToNoteByNoteId(noteId,archiveTime);
				 
				 String notepath = CloudSyncUtil.getCloudAcountArchivePathByNoteId(PenDataStorageUtil.userAccount,PenDataStorageUtil.userPlatformCode,noteIdwitharchiveTime);
				 //删除云上的数据
				 deleteCloudNoteByPath(PenDataStorageUtil.userAccount,PenDataStorageUtil.userPlatformCode,notepath);
				  
				 //加入到主显示中
				 addactiveNotebook(noteId);
			}
			else{
				
				if(!TextUtils.isEmpty(resultbean.resultMsg)){
					ToastUtil.showToast(resultbean.resultMsg);
				}
				result = -1;
			}
		}
		catch (BceServiceException e) {
			e.printStackTrace();
			String message = e.getMessage();
			if (!TextUtils.isEmpty(message)) {
				ToastUtil.showToast(e.getMessage());
			}
			result = -1;
		} catch (BceClientException e) {
			e.printStackTrace();
			String message = e.getMessage();
			if (!TextUtils.isEmpty(message)) {
				ToastUtil.showToast(e.getMessage());
			}
			result = -1;
		} catch (Exception e) {
			e.printStackTrace();
			result = -2;
		}
	return result;
				
	}
	
	/**
	 * Adds the reactivated note to the cached main list only when no entry matches its id
	 * case-insensitively. It then announces the new note with action_pen_addbook, and nothing
	 * happens if no NoteInfo can be built for the id.
	 */
	private void addactiveNotebook(String noteId) {
		//更新主界面列表
		ArrayList<NoteInfo> mDataList = (ArrayList<NoteInfo>) ACache.get(mContext).getAsObject(NoteInfo.key());
		if(mDataList==null){
			mDataList = new ArrayList<NoteInfo>();
		}
		//检查此得书号是否存在
		boolean isExistBook = false;
		for(NoteInfo info:mDataList){
			if(info.noteId.equalsIgnoreCase(noteId)){
				isExistBook = true;
				break;
			}
		}
		if(!isExistBook){
			//加入到acache中
			NoteInfo info = NoteInfo.getNoteInfoByBookId(noteId);
			if(info!=null){
				info.updateTime = System.currentTimeMillis();
				mDataList.add(info);
				ACache.get(mContext).put(NoteInfo.key(),mDataList);
				Intent intent = new Intent("action_pen_addbook");
				intent.putExtra("info", info);
				localBroadcastManager.sendBroadcast(intent);
			}
       }
	}

	/**
	 * Lists the objects under the folder prefix, deletes each one except the folder marker, and
	 * then deletes the marker itself. Any error is only printed, so callers carry on as though the
	 * deletion succeeded.
	 */
	private void deleteCloudNoteByPath(String useraccount,String userplatformcode,String notepath){
		
		String bucketName = "whty";
		//删除云上的数据
		 BosClient client = BosClientFactory.getBosClient();
		 ListObjectsRequest listPagesRequest = new ListObjectsRequest(bucketName);
		 listPagesRequest.setMarker("");
		 listPagesRequest.setPrefix(notepath);
		 listPagesRequest.setDelimiter(File.separator);
		 try{
			 ListObjectsResponse listPagesResponse = client.listObjects(listPagesRequest);
			 for(BosObjectSummary pageSummary:listPagesResponse.getContents()){
				if(pageSummary.getKey().equals("")||notepath.equals(pageSummary.getKey())){
					continue;
				}
				client.deleteObject(bucketName,pageSummary.getKey());
				Log.i(TAG,pageSummary.getKey());
			 }
			 client.deleteObject(bucketName,notepath);
			 }
		 catch (BceClientException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	public int getCloudData()
    {
		int result = 0;
		// Without a signed-in account there is no cloud path to list, so it returns -1 at once.
		if(PenDataStorageUtil.userAccount==null){
			return -1;
		}
		//获取服务器的序列化数据
		
		SyncNotesInfo cloudinfo = getMyCloudPageList(PenDataStorageUtil.userAccount,PenDataStorageUtil.userPlatformCode);
		// A null list means the listing threw an unexpected exception and is reported as -1.
		if(cloudinfo==null){
			return -1;
		}
		
		boolean successflag = true;
		// If listing failed with a service error, getMyCloudPageList returns an empty list, so no
		// download happens but successflag stays true and the recovery flag is still reset.
		if(cloudinfo.pageList.size()>0){
			broadcastforCloud("action_load_cloud",0,0);
			// A first progress value of 1 is sent before the loop so that listeners leave the
			// start state even while the first download runs.
			broadcastforCloud("action_load_cloud",1,1);
			for(int i=0;i<cloudinfo.pageList.size();i++){
				broadcastforCloud("action_load_cloud",1,(i+1)*100/cloudinfo.pageList.size());
				SyncPageInfo pageinfo = cloudinfo.pageList.get(i);
				
				if(pageinfo.filePath.isEmpty()){
					continue;
				}
				String filepath = "";
				// mediaType 0 comes from .data files and selects the page data path; every other
				// type selects the page image path.
				if(pageinfo.mediaType==0){
				   filepath = PenDataStorageUtil.getPageDataPathByPage(pageinfo.noteId,pageinfo.pageId);
				}
				else{
				   filepath = PenDataStorageUtil.getPageImagePathByPage(pageinfo.noteId,pageinfo.pageId);				   
				}
				
				//检查文件是否存在，如果不存在或者本地文件小于云上的文件，则下载。
				File file = new File(filepath);
				// A download happens only when the local file is missing or shorter than the cloud
				// size, so local files that are equal or larger are kept.
				if(file==null || !file.exists() || pageinfo.fileLength > file.length())
				{
	   	 	 	   int httpresult = HttpUtil.saveToFile(pageinfo.filePath,filepath,pageinfo.lastModified);
	   	 	 	   if(httpresult<0){
	   	 	 		   successflag = false;
	   	 	 	   }
				}
		    } 	
			//更新本地缓存
			ACache.get(mContext).put(SyncNotesInfo.key,PenDataStorageUtil.getLocalPageList());
			broadcastforCloud("action_load_cloud",2,100);
		}
		// Download failures never change the return value of 0; they only keep recover.key from
		// being reset to 0.
		if(successflag){
		   ACache.get(mContext).put("recover.key","0");
		}
		return result;
		
    }
	
};
