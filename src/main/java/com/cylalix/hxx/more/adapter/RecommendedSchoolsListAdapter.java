/*
 * Shows each school's selected paper packages as a row with a subscribe or cancel button, and
 * sends the chosen change to the server. getView binds each bean and wires the buttons to
 * SubscribePaperPackage, with type "1" to subscribe and "0" to cancel. That method builds a
 * form-encoded request holding the session id, type and school id, and hands it to a new
 * SubscribePaperPackageManager. Every request reports back through the one shared
 * onSubscribeListener, which drives the host screen's loading dialog and, on code "0", sends the
 * "action.SubscribePaperPackage" broadcast. The context must be a NameTicketActivity, because the
 * listener casts it to that type.
 */
package com.cylalix.hxx.more.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cylalix.hxx.R;
import com.cylalix.hxx.accout.bean.AamUserBeanUtils;
import com.cylalix.hxx.exam.NameTicketActivity;
import com.cylalix.hxx.exam.manage.SubscribePaperPackageManager;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.http.utils.UrlUtil;
import com.cylalix.hxx.http.utils.ZBasicNameValuePair;
import com.cylalix.hxx.more.bean.RecommendedSchoolsListBean;
import com.cylalix.hxx.utils.LogUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.protocol.HTTP;

public class RecommendedSchoolsListAdapter extends BaseAdapter {
    /**
     * The constructor replaces this with the caller's list, so the adapter and the caller share
     * one list instance.
     */
    public List<RecommendedSchoolsListBean> examPaperList = new ArrayList<RecommendedSchoolsListBean>();
    private Context mContext;
    private LayoutInflater mInflater;
    private String examCountFormat = "考试人数: <font color='#ff6c3f'>***</font>";
    private String paperCountFormat = "试卷 :<font color='#ff6c3f'>***</font>套";

    public RecommendedSchoolsListAdapter(Context context, List<RecommendedSchoolsListBean> examPaperList) {
        mContext = context;
        this.examPaperList = examPaperList;
        mInflater = (LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return examPaperList.size();
    }

    @Override
    public RecommendedSchoolsListBean getItem(int position) {
        return examPaperList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A row is inflated only when there is no recycled view to reuse; otherwise the holder
        // kept in the tag saves repeating the findViewById lookups.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.name_tickect_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.mTickectType = (TextView) convertView
                .findViewById(R.id.tickect_type);
            viewHolder.mTickectName = (TextView) convertView
                .findViewById(R.id.tickect_name);
            viewHolder.mUpdateTime = (TextView) convertView
                .findViewById(R.id.update_time);
            viewHolder.mTicketCount = (TextView) convertView
                .findViewById(R.id.ticket_count);
            viewHolder.mCancel_booking_btn = (ImageButton) convertView
                .findViewById(R.id.cancel_booking_btn);
            viewHolder.mBooking_btn = (ImageButton) convertView
                .findViewById(R.id.booking_btn);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Declared final so that the click listeners below can capture the bean for this position.
        final RecommendedSchoolsListBean bean = getItem(position);
        if (bean != null) {
            viewHolder.mTickectName.setText(bean.getSchool_name() + "试卷精选");
            viewHolder.mTicketCount.setText("试卷 :" + bean.getPackages_count() + "套");
            viewHolder.mUpdateTime.setText(bean.getUpdate_time() + "更新");
            // State "1" shows only the cancel button; any other value, including null, shows only
            // the subscribe button. Both branches set both visibilities, because a recycled row
            // keeps whatever visibility it had before.
            if("1".equals(bean.getState())){
                viewHolder.mCancel_booking_btn.setVisibility(View.VISIBLE);
                viewHolder.mBooking_btn.setVisibility(View.GONE);
            } else {
                viewHolder.mCancel_booking_btn.setVisibility(View.GONE);
                viewHolder.mBooking_btn.setVisibility(View.VISIBLE);
            }
        }
        // The listeners are set again on every bind, so a recycled row's buttons act on the school
        // now shown rather than the one shown before.
        viewHolder.mCancel_booking_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                SubscribePaperPackage("0", bean.getSchool_id());
            }
        });
        viewHolder.mBooking_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                SubscribePaperPackage("1", bean.getSchool_id());
            }
        });
        return convertView;
    }

    public static class ViewHolder {
        public TextView mTickectType;
        public TextView mTickectName;
        public TextView mUpdateTime;
        public TextView mTicketCount;
        public ImageButton mCancel_booking_btn;
        public ImageButton mBooking_btn;
    }

    /**
     * Adds the logged-in user's session id, the type flag and the school id, passes them through
     * UrlUtil.dealParams for the "hks.SubscribePaperPackage" method, and encodes the result as a
     * UTF-8 form body.
     */
    private HttpEntity buildHttpEntity(String type, String schoolId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(ZBasicNameValuePair.createBasicNameValuePair(
            "sessionId", AamUserBeanUtils.getInstance()
                    .getAamUserBean().getSessionId()));
        params.add(ZBasicNameValuePair.createBasicNameValuePair("type", type));
        params.add(ZBasicNameValuePair.createBasicNameValuePair("schoolId", schoolId));
        List<NameValuePair> newparams = UrlUtil.dealParams(params,
            "hks.SubscribePaperPackage", mContext);
        // If UTF-8 encoding throws, the trace is printed and null is returned, and that null goes
        // straight to startManager.
        HttpEntity entity = null;
        try {
            entity = new UrlEncodedFormEntity(newparams, HTTP.UTF_8);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // This logs the parameters as they were before dealParams processed them.
        LogUtils.d("------名卷订阅和取消订阅----", params.toString());
        return entity;
    }
    /**
     * Each click creates a new manager against UrlUtil.ROOT_URL, but all managers report to the
     * same listener field.
     */
    private void SubscribePaperPackage(String type, String schoolId) {
        SubscribePaperPackageManager manager = new SubscribePaperPackageManager(
            mContext, UrlUtil.ROOT_URL);
        manager.setManagerListener(onSubscribeListener);
        manager.startManager(buildHttpEntity(type, schoolId));
    }
    /**
     * OnStart shows the host activity's loading dialog, and each of the other three callbacks
     * dismisses it, so every request that starts also ends with the dialog closed.
     */
    private AbstractWebLoadManager.OnWebLoadListener<ResultBean> onSubscribeListener = new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {
        @Override
        public void OnPaserComplete(ResultBean t) {
            ((NameTicketActivity) mContext).dismissLoaddialog();
            // Only a non-null result whose code is exactly "0" counts as success; a null result,
            // an empty code or any other code shows the same failure toast.
            if (t != null) {
                if (TextUtils.isEmpty(t.getCode())) {
                    Toast.makeText(mContext, "操作失败", Toast.LENGTH_LONG).show();
                } else if (t.getCode().equals("0")) {
                    // On success, no list state is changed here; the only effect is this broadcast
                    // through the context.
                    Intent intent = new Intent("action.SubscribePaperPackage");
                    mContext.sendBroadcast(intent);
                } else {
                    Toast.makeText(mContext, "操作失败", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(mContext, "操作失败", Toast.LENGTH_LONG).show();
            }
        }
        // An error closes the dialog without showing the user any message.
        @Override
        public void OnError(String error) {
            ((NameTicketActivity) mContext).dismissLoaddialog();
        }
        @Override
        public void OnStart() {
            ((NameTicketActivity) mContext).showDialog(mContext);
        }

        @Override
        public void OnCancel() {
            ((NameTicketActivity) mContext).dismissLoaddialog();
        }
    };
}
