/*
 * Turns a paged server response into a NewHomeworkList. It reads the top-level "desc" and
 * "result", then parses "data" as its own JSON text holding "list" and "pageInfo".
 * paserHomeWorkList keeps every parsed item. paserShareWorkList keeps only items whose fromType
 * and hwType pass a filter and whose deadline, checked against the item's own server time with
 * compareDate, has not passed. Both fill the instance the caller passes in, or a new one when it
 * is null, and return it even after a JSONException, so fields set before the failure stay filled.
 */
package com.cylalix.bluetooth.note.hx;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.cylalix.hxx.work.bean.NewHomeWorkItem;

public class NewHomeworkList implements Serializable {
	private static final long serialVersionUID = 1L;
	private String desc;
	private String result;
	private List<NewHomeWorkItem> homeWorkItems;
	private int currPage;
	private int pageSize;
	private int recordCount;
	private int totalPage;
	
	
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	
	
	
	public List<NewHomeWorkItem> getHomeWorkItems() {
		return homeWorkItems;
	}
	public void setHomeWorkItems(List<NewHomeWorkItem> homeWorkItems) {
		this.homeWorkItems = homeWorkItems;
	}
	public int getCurrPage() {
		return currPage;
	}
	public void setCurrPage(int currPage) {
		this.currPage = currPage;
	}
	public int getPageSize() {
		return pageSize;
	}
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	public int getRecordCount() {
		return recordCount;
	}
	public void setRecordCount(int recordCount) {
		this.recordCount = recordCount;
	}
	public int getTotalPage() {
		return totalPage;
	}
	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}
	
	/**
	 * jsonObject must be non-null, since its optString is called outside any null check.
	 * homeWorkItems is replaced only when "list" is present; if it is absent the caller's previous
	 * list is left as is.
	 */
	public static NewHomeworkList paserHomeWorkList(NewHomeworkList homeworklist,JSONObject jsonObject){
		if (null==homeworklist) {
			homeworklist=new NewHomeworkList();
		}
		try {
			homeworklist.setDesc(jsonObject.optString("desc"));
			homeworklist.setResult(jsonObject.optString("result"));
			// optString returns "" for a missing "data" key, and new JSONObject("") throws
			// JSONException, so in that case only desc and result are updated.
			JSONObject jobject=new JSONObject(jsonObject.optString("data"));
			JSONArray jsonArray=jobject.optJSONArray("list");
			// getJSONObject and getInt, unlike the opt readers, throw when pageInfo or any of its
			// four counts is missing, which skips the item list entirely.
			JSONObject pageinfo=jobject.getJSONObject("pageInfo");
			homeworklist.setCurrPage(pageinfo.getInt("currPage"));
			homeworklist.setPageSize(pageinfo.getInt("pageSize"));
			homeworklist.setRecordCount(pageinfo.getInt("recordCount"));
			homeworklist.setTotalPage(pageinfo.getInt("totalPage"));
			List<NewHomeWorkItem> newHomeWorkItemList=new ArrayList<NewHomeWorkItem>();
			if(jsonArray!=null){
				for (int i = 0; i < jsonArray.length(); i++) {
					NewHomeWorkItem newHomeWorkItem=NewHomeWorkItem.parserNewHomeWorkItem(jsonArray.optJSONObject(i));
					newHomeWorkItemList.add(newHomeWorkItem);
					
				}
				homeworklist.setHomeWorkItems(newHomeWorkItemList);
			
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return homeworklist;
		
	}
	
	//过滤作业
	public static NewHomeworkList paserShareWorkList(NewHomeworkList homeworklist,JSONObject jsonObject){
		if (null==homeworklist) {
			homeworklist=new NewHomeworkList();
		}
		try {
			homeworklist.setDesc(jsonObject.optString("desc"));
			homeworklist.setResult(jsonObject.optString("result"));
			JSONObject jobject=new JSONObject(jsonObject.optString("data"));
			JSONArray jsonArray=jobject.optJSONArray("list");
			JSONObject pageinfo=jobject.getJSONObject("pageInfo");
			homeworklist.setCurrPage(pageinfo.getInt("currPage"));
			homeworklist.setPageSize(pageinfo.getInt("pageSize"));
			homeworklist.setRecordCount(pageinfo.getInt("recordCount"));
			homeworklist.setTotalPage(pageinfo.getInt("totalPage"));
			List<NewHomeWorkItem> newHomeWorkItemList=new ArrayList<NewHomeWorkItem>();
			if(jsonArray!=null){
				for (int i = 0; i < jsonArray.length(); i++) {
					NewHomeWorkItem newHomeWorkItem=NewHomeWorkItem.parserShareWorkItem(jsonArray.optJSONObject(i));
					if (newHomeWorkItem!=null) {
						// t代表作业，t1代表作业    t2代表试卷    t3代表问答  暂时只要作业
						if ((newHomeWorkItem.getFromType().equalsIgnoreCase("2")||newHomeWorkItem.getFromType().equalsIgnoreCase("1")) &&(newHomeWorkItem.getHwType().equalsIgnoreCase("t")||newHomeWorkItem.getHwType().equalsIgnoreCase("t1")) ) {
							String planFinishTime = newHomeWorkItem.getPlanFinishTime();
							String strartTime = newHomeWorkItem.getFromType();
							 // A new formatter is built for each item; an item whose serverTime or
							 // planFinishTime fails to parse lands in the empty catch below and is
							 // not added.
							 SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
				             Date nowDate = null,planDate = null;
							try {
								nowDate = sdf.parse(newHomeWorkItem.getServerTime());
								planDate = sdf.parse(planFinishTime);
					            int num = compareDate(nowDate,planDate);
					            //num为1代表服务器时间晚于planFinishTime，已过期
					            if(strartTime.equals("2")){
					                if(num !=1){
					                	newHomeWorkItemList.add(newHomeWorkItem);
					                }
					            }else{
					                //非本地作业到期后再保留3天
					                Calendar c = Calendar.getInstance();
					                c.setTime(planDate);
					                c.add(Calendar.DAY_OF_MONTH, 3);
					                planDate = c.getTime();
					                num=compareDate(nowDate,planDate);
					                if(num !=1){
					                	newHomeWorkItemList.add(newHomeWorkItem);
			                        }	
					            }
							} catch (ParseException e) {
							}	
						}
					}					
				}
				homeworklist.setHomeWorkItems(newHomeWorkItemList);		
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return homeworklist;
	}
	
	/**
	 * Orders two dates by their millisecond values: 1 when dt1 is later, -1 when earlier, 0 when
	 * equal; a null argument throws NullPointerException.
	 */
	public static int compareDate(Date dt1, Date dt2){
        if (dt1.getTime() > dt2.getTime()) {
            return 1;
        } else if (dt1.getTime() < dt2.getTime()) {
            return -1;
        } else {
            return 0;
        }
    }
}
