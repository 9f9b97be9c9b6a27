package com.cylalix.bluetooth.note.cloudapi;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 提交数据到云端后,回复同步到服务器上的信息
 *
 */
public class SyncPageInfo implements Serializable {


	/**
	 * Gson maps filePath to "pageFileUrl", so the same field carries the local path in requests
	 * and the server path in replies.
	 */
	public String noteId;//1. 笔记本ID

	public String pageId ;//2. pageID

	public int mediaType = 0; //3. 文件类型

	//文件路径，请求时为原始文件路径，回复时为服务器路径
	@SerializedName(value = "pageFileUrl")
	public String filePath;

	public long fileLength;//4. 文件大小

	public long lastModified;//5. 上次修改时间

	/**
	 * 创建一条同步记录
	 * @param noteid
	 * @param pageid
	 * @param mediatype
	 * @param filepath
	 * @param length
	 * @param lastmodified
	 */
	public SyncPageInfo(String noteid ,String pageid ,int mediatype,String filepath,long length, long lastmodified){

		this.noteId = noteid;
		this.pageId =pageid;
		this.mediaType = mediatype;
		this.filePath =filepath;
		this.fileLength = length;
		this.lastModified = lastmodified;
	}
}
