/*
 * Turns a paged server response into a NewHomeworkList: desc and result come from the top level,
 * then a "data" part holds a "list" array and a "pageInfo" object with the paging counts. Each
 * array element becomes a NewHomeWorkItem through that class's parsers. The normal list keeps
 * every element. The shared list keeps only items whose fromType is "1" or "2" and whose deadline
 * has not yet passed, measured against each item's own serverTime, with fromType "1" getting three
 * extra days. Both parsers can fill an existing object, so any field they don't reach keeps its
 * earlier value.
 */
package com.cylalix.hxx.work.bean;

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

/**
 * 作业列表
 */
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
     * Fills the given list object in place, or a new one if null, and returns it. A JSONException
     * partway, a missing pageInfo among them, leaves the fields set so far and skips the rest. A
     * null jsonObject throws NullPointerException, which is not caught.
     */
    public static NewHomeworkList paserHomeWorkList(NewHomeworkList homeWorkList,
            JSONObject jsonObject) {
        if (homeWorkList == null) {
            homeWorkList = new NewHomeworkList();
        }
        try {
            homeWorkList.setDesc(jsonObject.optString("desc"));
            homeWorkList.setResult(jsonObject.optString("result"));
            // "data" is read as a string and parsed again, which accepts both a nested object and
            // JSON text. A missing "data" gives "", the JSONObject constructor throws, and only
            // desc and result are set.
            JSONObject jobject = new JSONObject(jsonObject.optString("data"));
            JSONArray jsonArray = jobject.optJSONArray("list");
            // getJSONObject and getInt throw when pageInfo or any of its four counts is missing,
            // so the item list below is then not replaced either.
            JSONObject pageInfo = jobject.getJSONObject("pageInfo");

            homeWorkList.setCurrPage(pageInfo.getInt("currPage"));
            homeWorkList.setPageSize(pageInfo.getInt("pageSize"));
            homeWorkList.setRecordCount(pageInfo.getInt("recordCount"));
            homeWorkList.setTotalPage(pageInfo.getInt("totalPage"));

            List<NewHomeWorkItem> newHomeWorkItemList = new ArrayList<NewHomeWorkItem>();
            // Without a "list" array homeWorkItems is left as it was, which on a reused object
            // means the earlier items stay.
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    NewHomeWorkItem newHomeWorkItem = NewHomeWorkItem.parserNewHomeWorkItem(jsonArray
                            .optJSONObject(i));
                    newHomeWorkItemList.add(newHomeWorkItem);
                }
                homeWorkList.setHomeWorkItems(newHomeWorkItemList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return homeWorkList;
    }

    /**
     * Parses the same way as paserHomeWorkList, with the same in-place fill and JSONException
     * handling, but items come from parserShareWorkItem and must pass a time filter to be kept.
     */
    public static NewHomeworkList paserShareWorkList(NewHomeworkList homeWorkList,
            JSONObject jsonObject) {
        if (homeWorkList == null) {
            homeWorkList = new NewHomeworkList();
        }
        try {
            homeWorkList.setDesc(jsonObject.optString("desc"));
            homeWorkList.setResult(jsonObject.optString("result"));
            JSONObject jobject = new JSONObject(jsonObject.optString("data"));
            JSONArray jsonArray = jobject.optJSONArray("list");
            JSONObject pageInfo = jobject.getJSONObject("pageInfo");

            homeWorkList.setCurrPage(pageInfo.getInt("currPage"));
            homeWorkList.setPageSize(pageInfo.getInt("pageSize"));
            homeWorkList.setRecordCount(pageInfo.getInt("recordCount"));
            homeWorkList.setTotalPage(pageInfo.getInt("totalPage"));

            List<NewHomeWorkItem> newHomeWorkItemList = new ArrayList<NewHomeWorkItem>();
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    NewHomeWorkItem newHomeWorkItem = NewHomeWorkItem.parserShareWorkItem(jsonArray
                            .optJSONObject(i));

                    /**
                     * <pre>
                     * 课后辅导（fromType值为1）：
                     * 当前时间 大于 截止时间3天后 ， 移除
                     * 
                     * 作业（fromType值为2）：
                     * 当前时间 大于 截止时间 ， 移除
                     * 
                     * 其他fromType及时间无法解析的， 移除
                     * </pre>
                     */
                    if (newHomeWorkItem != null) {
                        // getFromType returns "" rather than null, so items lacking fromType reach
                        // this check without throwing and are dropped.
                        if ((newHomeWorkItem.getFromType().equalsIgnoreCase("2") || newHomeWorkItem
                                .getFromType().equalsIgnoreCase("1"))) {

                            try {
                                String finishTime = newHomeWorkItem.getPlanFinishTime();
                                String fromType = newHomeWorkItem.getFromType();
                                // Both times are parsed with this one pattern in the default time
                                // zone, so they compare consistently. A missing serverTime or
                                // planFinishTime reaches parse as "" and throws ParseException,
                                // and the empty catch below then drops the item.
                                SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm:ss");

                                Date nowDate = sdf.parse(newHomeWorkItem.getServerTime());
                                Date finishDate = sdf.parse(finishTime);
                                if ("2".equals(fromType)) {
                                    // compareDate returns 1 only when now is strictly later, so an
                                    // item is kept up to and including the exact finish instant.
                                    if (compareDate(nowDate, finishDate) != 1) {
                                        newHomeWorkItemList.add(newHomeWorkItem);
                                    }
                                } else {
                                    Calendar calendar = Calendar.getInstance();
                                    calendar.setTime(finishDate);
                                    // Adds three calendar days, carrying into the next month or
                                    // year as needed. Example: with serverTime two days past
                                    // planFinishTime, a fromType "2" item is dropped while a
                                    // fromType "1" item is kept. The fromType "1" item is dropped
                                    // only once more than three days have passed.
                                    calendar.add(Calendar.DAY_OF_MONTH, 3);

                                    finishDate = calendar.getTime();
                                    if (compareDate(nowDate, finishDate) != 1) {
                                        newHomeWorkItemList.add(newHomeWorkItem);
                                    }
                                }
                            } catch (ParseException e) {
                            }

                        }

                    }
                }
                homeWorkList.setHomeWorkItems(newHomeWorkItemList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return homeWorkList;
    }

    /**
     * Gives the sign of dt1 minus dt2 in milliseconds: 1 if dt1 is later, -1 if earlier, 0 if
     * equal. Neither date may be null.
     */
    public static int compareDate(Date dt1, Date dt2) {
        if (dt1.getTime() > dt2.getTime()) {
            return 1;
        } else if (dt1.getTime() < dt2.getTime()) {
            return -1;
        } else {
            return 0;
        }
    }
}
