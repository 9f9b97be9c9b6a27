/*
 * Binds a list of VideoStudyBean play records to rows showing the knowledge name, the study time,
 * a time value and a thumbnail. Each row uses a view holder kept in its tag. The thumbnail is
 * loaded asynchronously by WebImageView, with the error drawable as its fallback.
 */
package com.cylalix.hxx.more.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylalix.hxx.R;
import com.cylalix.hxx.exam.bean.VideoStudyBean;
import com.cylalix.hxx.utils.StringUtil;
import com.cylalix.hxx.view.WebImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放记录适配器
 */
public class VideoRecordingAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * The constructor replaces this with the caller's list, so changes the caller makes to that
     * list are what the adapter shows.
     */
    List<VideoStudyBean> mVideoStudyBeanList = new ArrayList<VideoStudyBean>();

    public VideoRecordingAdapter(Context context,
            List<VideoStudyBean> mVideoStudyBeanList) {
        mContext = context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mVideoStudyBeanList = mVideoStudyBeanList;
    }

    @Override
    public int getCount() {
        return mVideoStudyBeanList.size();
    }

    @Override
    public VideoStudyBean getItem(int position) {
        return mVideoStudyBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position itself as the id, so the ids are not stable if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A layout is inflated only when there is no recycled view; otherwise the holder from the
        // tag is reused.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.video_record_item, null);
            viewHolder = new ViewHolder();
            viewHolder.mTitle = (TextView) convertView
                    .findViewById(R.id.tv_title);
            viewHolder.mLength = (TextView) convertView
                    .findViewById(R.id.tv_length);
            viewHolder.mTimer = (TextView) convertView
                    .findViewById(R.id.tv_time);
            viewHolder.mVideoBg = (WebImageView) convertView
                    .findViewById(R.id.wiv_video_bg);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.mTitle
                .setText(mVideoStudyBeanList.get(position).getKnowledge_name());
        // The study time goes into the length view, and getTime goes into the separate time view.
        viewHolder.mLength
                .setText(mVideoStudyBeanList.get(position).getStudy_time());
        viewHolder.mTimer.setText(mVideoStudyBeanList.get(position).getTime());
        String url = mVideoStudyBeanList.get(position).getQ_vedio_image_url();
        // The image is set in both branches, so a recycled row never keeps the previous record's
        // thumbnail. A null or empty URL shows the error drawable at once instead of starting a
        // load.
        if (StringUtil.isNullOrEmpty(url)) {
            viewHolder.mVideoBg.setImageResource(R.drawable.error);
        } else {
            viewHolder.mVideoBg.setURLAsync(mVideoStudyBeanList.get(position)
                    .getQ_vedio_image_url(), R.drawable.error);
        }
        return convertView;
    }

    public static class ViewHolder {
        public TextView mTitle;
        public TextView mLength;
        public TextView mTimer;
        public WebImageView mVideoBg;
    }

}
