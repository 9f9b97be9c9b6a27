/*
 * One page entry of a collection: page number, image URL and last update time.
 */
package com.cylalix.bluetooth.note.model;

public class CollectionItemModel extends BaseModel{
	public int pageNum;
	public String pageImageUrl;
	/**小笔本的笔记更新时间*/
	public long lastModified;
	
	/**
	 * This is the only declared constructor, and it takes all three fields.
	 */
	public CollectionItemModel(int pageNum,String pageImageUrl,long lastModified){
		this.pageNum = pageNum;
		this.pageImageUrl = pageImageUrl;
		this.lastModified = lastModified;
	}
}
