/*
 * Grid adapter over a list of video items. getView binds a reused grid cell with the item's
 * thumbnail, or a fixed video icon when there is none. In multiple-pick mode it also shows a mark
 * that reflects whether VideoUtils.sImageItems holds the item. A click on a cell hands the
 * position and item to the listener and then redraws the grid, so the marks reflect whatever the
 * listener changed.
 */
package com.cylalix.hxx.work.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cylalix.hxx.R;
import com.cylalix.hxx.work.bean.ImageItem;
import com.cylalix.hxx.work.util.VideoUtils;

import java.util.ArrayList;

/**
 * 本地视频网格: 缩略图与选中标记; 点击交给 OnItemCheckListener, 选中状态以 VideoUtils.sImageItems 为准
 */
public class VideoGalleryAdapter extends BaseAdapter {

	public interface OnItemCheckListener {
		void onCheck(int position, ImageItem imageItem);
	}

	private Context mContext;
	private ImageLoader mImageLoader;
	private ArrayList<ImageItem> mItems = new ArrayList<ImageItem>();
	private boolean mMultiplePick = false;
	private OnItemCheckListener mListener;

	public VideoGalleryAdapter(Context context, ImageLoader imageLoader) {
		mContext = context;
		mImageLoader = imageLoader;
	}

	public void setOnItemCheckListener(OnItemCheckListener listener) {
		mListener = listener;
	}

	/**
	 * 多选时显示选中标记
	 */
	public void setMultiplePick(boolean multiplePick) {
		mMultiplePick = multiplePick;
	}

	/**
	 * Appends without notifying; the caller must call notifyDataSetChanged for the grid to show
	 * the new items.
	 */
	public void addAll(ArrayList<ImageItem> items) {
		mItems.addAll(items);
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public ImageItem getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.work_image_main_griditem, null);
			// The camera button in the shared cell layout is hidden once, when the cell is
			// created; recycled cells keep it hidden.
			convertView.findViewById(R.id.camera_btn).setVisibility(View.GONE);
		}
		ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
		ImageView status = (ImageView) convertView.findViewById(R.id.status);
		final ImageItem item = getItem(position);
		if (item.getThumbPath() != null) {
			mImageLoader.displayImage("file://" + item.getThumbPath(), icon);
		} else {
			icon.setImageResource(R.drawable.icon_work_extra_video_1);
		}
		if (mMultiplePick) {
			status.setVisibility(View.VISIBLE);
			// Membership uses ImageItem.equals and is read at bind time, so the mark changes only
			// when the cell is bound again.
			status.setImageResource(VideoUtils.sImageItems.contains(item) ? R.drawable.learn_choose : R.drawable.learn_choose_blank);
		} else {
			status.setVisibility(View.GONE);
		}
		// A new listener is set on each bind, so a recycled cell reports its current position and
		// item.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onCheck(position, item);
				}
				// Called even without a listener; it rebinds every visible cell.
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
}
