/*
 * Parses a paged message list with org.json into a MessageListBean that carries page, pageSize,
 * totalRecord and totalPage plus a list of MessageBean rows from the "data" array. Parsing runs
 * only when the ResultBean's code is null or empty and json is not null, and the finished bean
 * then becomes the result. Missing keys fall back to org.json defaults rather than null.
 */
package com.cylalix.hxx.more.manager;

import android.content.Context;

import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.more.bean.MessageBean;
import com.cylalix.hxx.more.bean.MessageListBean;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageListManager extends AbstractWebLoadManager<ResultBean> {
    public MessageListManager(Context context, String url) {
        super(context, url);
    }

    @Override
    protected ResultBean paserJSON(ResultBean resultBean, String json) {
        LogUtils.d("HXX", "获取消息分页列表 json = " + json);
        if (StringUtil.isNullOrEmpty(resultBean.getCode()) && json != null) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject != null) {
                    MessageListBean messageListBean = new MessageListBean();
                    // optInt yields 0 for a missing or non-numeric value, so a reply without
                    // paging fields reports page 0 of 0 instead of failing.
                    messageListBean.setPage(jsonObject.optInt("page"));
                    messageListBean.setPageSize(jsonObject.optInt("pageSize"));
                    messageListBean.setTotalRecord(jsonObject.optInt("totalRecord"));
                    messageListBean.setTotalPage(jsonObject.optInt("totalPage"));
                    // The list is created and assigned even when "data" is absent or empty, so the
                    // result holds an empty list rather than null.
                    List<MessageBean> beanList = new ArrayList<>();
                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                    if (jsonArray != null && jsonArray.length() != 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // optJSONObject returns null for entries that are not objects, and
                            // those entries are skipped, so a data array such as [{...}, 5]
                            // produces one bean.
                            JSONObject object = jsonArray.optJSONObject(i);
                            if (object != null) {
                                MessageBean bean = new MessageBean();
                                // String fields default to an empty string when missing, while
                                // isRead and status default to 0.
                                bean.setId(object.optString("id"));
                                bean.setMsgId(object.optString("msgId"));
                                bean.setTitle(object.optString("title"));
                                bean.setPublisherId(object.optString("publisherId"));
                                bean.setPublisherName(object.optString("publisherName"));
                                bean.setPublishDate(object.optString("publishDate"));
                                bean.setIsRead(object.optInt("isRead"));
                                bean.setStatus(object.optInt("status"));
                                bean.setViewUrl(object.optString("viewUrl"));
                                bean.setExamId(object.optString("examId"));
                                bean.setSubjectId(object.optString("subjectId"));
                                bean.setEpId(object.optString("epId"));
                                bean.setQueryName(object.optString("queryName"));
                                bean.setCode(object.optString("code"));
                                bean.setReportType(object.optString("reportType"));
                                beanList.add(bean);
                            }
                        }
                    }
                    messageListBean.setData(beanList);
                    resultBean.setResult(messageListBean);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return resultBean;
    }
}
