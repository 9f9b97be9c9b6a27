/*
 * Describes one attached file of a homework entry: identifiers, original name, extension, size,
 * several URLs, checksum, thumbnail and a time length. parserNewWorkExtraBean copies those keys
 * from one JSON object into a new bean, and parserList applies it to each element of an array. The
 * bean is plain mutable state with no checks. Values arrive as the server sent them, converted to
 * strings by optString, except resourceSize.
 */
package com.cylalix.bluetooth.note.hx;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewWorkExtraBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String resourceId;
	private String resourceOldName;
	private String resourceExt;
	/**
	 * Read with optLong, so a missing or non-numeric value becomes 0 instead of failing.
	 */
	private long resourceSize;
	private String fileUrl1;
	private String fileUrl2;
	private String creatTime;
	/**
	 * Neither hwIdAnsId nor h5Data is read by parserNewWorkExtraBean; they hold a value only when
	 * a caller sets it.
	 */
	private String hwIdAnsId;
	private String fid;
	private String downUrl;
	private String md5;
	private String h5Data;
	private String thumbUrl;
	private String fileUrl4;
	private String timeLength;
	public String getDownUrl() {
		return downUrl;
	}
	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}
	public String getResourceId() {
		return resourceId;
	}
	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}
	public String getResourceOldName() {
		return resourceOldName;
	}
	public void setResourceOldName(String resourceOldName) {
		this.resourceOldName = resourceOldName;
	}
	public String getResourceExt() {
		return resourceExt;
	}
	public void setResourceExt(String resourceExt) {
		this.resourceExt = resourceExt;
	}
	public long getResourceSize() {
		return resourceSize;
	}
	public void setResourceSize(long resourceSize) {
		this.resourceSize = resourceSize;
	}
	public String getFileUrl1() {
		return fileUrl1;
	}
	public void setFileUrl1(String fileUrl1) {
		this.fileUrl1 = fileUrl1;
	}
	public String getCreatTime() {
		return creatTime;
	}
	public void setCreatTime(String creatTime) {
		this.creatTime = creatTime;
	}
	public String getHwIdAnsId() {
		return hwIdAnsId;
	}
	public void setHwIdAnsId(String hwIdAnsId) {
		this.hwIdAnsId = hwIdAnsId;
	}
	public String getFileUrl2() {
		return fileUrl2;
	}
	public void setFileUrl2(String fileUrl2) {
		this.fileUrl2 = fileUrl2;
	}
	public String getFid() {
		return fid;
	}
	public String getMd5() {
		return md5;
	}
	public void setMd5(String md5) {
		this.md5 = md5;
	}
	
	public String getH5Data() {
		return h5Data;
	}
	public void setH5Data(String h5Data) {
		this.h5Data = h5Data;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	public String getThumbUrl() {
		return thumbUrl;
	}
	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}
	public String getFileUrl4() {
		return fileUrl4;
	}
	public void setFileUrl4(String fileUrl4) {
		this.fileUrl4 = fileUrl4;
	}
	public String getTimeLength() {
		return timeLength;
	}
	public void setTimeLength(String timeLength) {
		this.timeLength = timeLength;
	}

	
	
	/**
	 * Always returns a bean, never null: a null object yields one with every string null and
	 * resourceSize 0, while a non-null object yields "" for each missing string key. Callers that
	 * test for missing data must therefore check both null and empty.
	 */
	public static NewWorkExtraBean parserNewWorkExtraBean(JSONObject jsonObject){
		NewWorkExtraBean bean=new NewWorkExtraBean();
		if (jsonObject!=null) {
			bean.setResourceId(jsonObject.optString("resourceId"));
			bean.setResourceOldName(jsonObject.optString("resourceOldName"));
			bean.setResourceExt(jsonObject.optString("resourceExt"));
			bean.setResourceSize(jsonObject.optLong("resourceSize"));
			bean.setFileUrl1(jsonObject.optString("fileUrl1"));
			bean.setFileUrl2(jsonObject.optString("fileUrl2"));
			bean.setCreatTime(jsonObject.optString("creatTime"));
			bean.setFid(jsonObject.optString("fid"));//这是最后路径
			bean.setDownUrl(jsonObject.optString("downUrl"));
			bean.setMd5(jsonObject.optString("md5"));
			bean.setThumbUrl(jsonObject.optString("thumbUrl"));
			bean.setFileUrl4(jsonObject.optString("fileUrl4"));
			bean.setTimeLength(jsonObject.optString("timeLength"));
		}
		return bean;
		
		
		
	}
	/**
	 * Produces one bean per array index, even for elements that are not objects, because
	 * optJSONObject returns null for them and the parser turns null into an empty bean; a null
	 * array gives an empty list.
	 */
	public static List<NewWorkExtraBean> parserList(JSONArray jsonArray){
		List<NewWorkExtraBean> list =new ArrayList<NewWorkExtraBean>();
		if(jsonArray!=null){
			for (int i = 0; i < jsonArray.length(); i++) {
				list.add(NewWorkExtraBean.parserNewWorkExtraBean(jsonArray.optJSONObject(i)));
			}
		}
		return list;
	}
	
}
