/*
 * Shows every image of one bucket (id from the "name" extra) in a grid and lets the user tick up
 * to LIMIT_COUNT of them. imgurls holds the ticked paths in tick order and is shared by reference
 * with the bottom grid adapter. intMap and longMap record each ticked path's grid position and row
 * id, so a delete in the bottom grid can replay the top-grid click that unticks it. OK returns
 * imgurls under "datalist" with RESULT_OK (-1).
 */
package com.cylalix.hxx.markexampapers.uploadimage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.Toast;

import com.cylalix.hxx.R;
import com.cylalix.hxx.view.WebImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageActivity extends Activity {

	private GridView gridview;
	private GridView bottomgridview;
	private Button right_btn;
	private Button ok;
	private String id;
	private ArrayList<String> imgurls = new ArrayList<String>();
	private ImageAdapter madapter;
	private BottomGridAdater badapter;
	/**
	 * Remaining quota from the caller's "count" extra, defaulting to 5 when the extra is absent.
	 */
	private int LIMIT_COUNT;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_main);
		id = getIntent().getStringExtra("name");
		LIMIT_COUNT = getIntent().getIntExtra("count", 5);
		initView();
		initData();
	}

	private void initView() {
		right_btn = (Button) findViewById(R.id.right_btn);
		right_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ok = (Button) findViewById(R.id.ok);
		ok.setText("确定(" + imgurls.size() + "/" + LIMIT_COUNT + ")");
		gridview = (GridView) findViewById(R.id.gridview);
		bottomgridview = (GridView) findViewById(R.id.bottomgridview);
		gridview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageBean bean = (ImageBean) parent.getAdapter().getItem(position);
				// A tap toggles the tick. Unticking removes the path from the selection and from
				// both position maps.
				if(bean.isStatus()) {
					bean.setStatus(false);
					imgurls.remove(bean.getUrl());
					intMap.remove(bean.getUrl());
					longMap.remove(bean.getUrl());
				} else {
					// A new tick is refused at the quota. For example, with count 2 and 2 ticked,
					// only the toast shows and nothing changes.
					if (imgurls.size() == LIMIT_COUNT) {
						Toast.makeText(ImageActivity.this, "最多选择" + LIMIT_COUNT + "张图片", Toast.LENGTH_SHORT).show();
						return;
					}
					bean.setStatus(true);
					imgurls.add(bean.getUrl());
					// Position and id are remembered so BottomGridAdater's delete can call
					// performItemClick with them.
					intMap.put(bean.getUrl(), position);
					longMap.put(bean.getUrl(), id);
				}
				madapter.notifyDataSetChanged();
				if (null == badapter) {
					// Created lazily on imgurls itself, so later changes only need
					// notifyDataSetChanged.
					badapter = new BottomGridAdater(ImageActivity.this, imgurls);
					bottomgridview.setAdapter(badapter);
				} else
					badapter.notifyDataSetChanged();
				ok.setText("确定(" + imgurls.size() + "/" + LIMIT_COUNT + ")");
			}
		});
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (imgurls.size() == 0) {
					Toast.makeText(ImageActivity.this, "请选择1张图片", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent();
					intent.putStringArrayListExtra("datalist", imgurls);
					setResult(-1, intent);
					finish();
				}
			}
		});

		bottomgridview.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Same alternation as in AlbumActivity: each long press flips the delete badges on
				// or off.
				if(isEdit){
					badapter.showEdit(!isEdit?true:false);
					isEdit = false;
				}else{
					badapter.showEdit(!isEdit);
					isEdit = true;
				}
				return false;
			}
		});
	}

	private boolean isEdit = false;// 是否处于底部编辑状态
	/**
	 * Both maps are keyed by file path and filled only while that path is ticked.
	 */
	private Map<String, Integer> intMap = new HashMap<String, Integer>();
	private Map<String, Long> longMap = new HashMap<String, Long>();

	private void initData() {
		String searchParams = "bucket_id = ?";
		String[] columns = { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, };
		// Selects this bucket's images newest first; the bucket id string is the single selection
		// argument.
		Cursor mImageCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, searchParams, new String[] { String.valueOf(id) }, "datetaken DESC");
		List<ImageBean> imagelist = new ArrayList<ImageBean>();
		if (null != mImageCursor && mImageCursor.getCount() > 0) {
			while (mImageCursor.moveToNext()) {
				int dataColumnIndex = mImageCursor.getColumnIndex(MediaStore.Images.Media.DATA);
				ImageBean bean = new ImageBean();
				bean.setUrl(mImageCursor.getString(dataColumnIndex));
				bean.setStatus(false);
				imagelist.add(bean);
			}
		}
		// The adapter is set even when the cursor is null or empty, which leaves an empty grid.
		madapter = new ImageAdapter(this, imagelist);
		gridview.setAdapter(madapter);
		if(null != mImageCursor)
			mImageCursor.close();
	}
	
	class ImageAdapter extends ArrayAdapter<ImageBean>{
		
		private LayoutInflater mInflater;
		
		public ImageAdapter(Context context, List<ImageBean>datalist){
			super(context, 0, datalist);
			mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageBean bean = getItem(position);
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.image_main_griditem, null);
				holder.icon = (WebImageView) convertView.findViewById(R.id.icon);
				holder.bg = (ImageView) convertView.findViewById(R.id.bg);
				holder.status = (ImageView) convertView.findViewById(R.id.status);
				// Default unticked look on inflation; every bind below sets it again from the
				// bean's status.
				holder.bg.setVisibility(View.INVISIBLE);
				holder.status.setVisibility(View.VISIBLE);
				holder.status.setImageResource(R.drawable.ic_pic_done_normal);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.icon.setURLAsync("file://" + bean.getUrl(), false);
			// Status drives both the overlay and the tick icon, so a recycled cell never keeps a
			// stale tick.
			if(bean.isStatus()){
				holder.bg.setVisibility(View.VISIBLE);
				holder.status.setImageResource(R.drawable.ic_pic_done_selected);
			}else{
				holder.bg.setVisibility(View.INVISIBLE);
				holder.status.setImageResource(R.drawable.ic_pic_done_normal);
			}
			return convertView;
		}
		
		class ViewHolder{
			WebImageView icon;
			ImageView bg;
			ImageView status;
		}
		
	}

	class BottomGridAdater extends ArrayAdapter<String> {

		private LayoutInflater mInflater;
		private Context mcontext;
		private int width;
		private Map<Integer, View> map = new HashMap<Integer, View>();
		private List<String> mList;
		private boolean mIsEdit;

		public BottomGridAdater(Context context, List<String> objects) {
			super(context, 0, objects);
			mList = objects;
			// Captured once; thumbnails are width/5 square, as in the album screen.
			width = bottomgridview.getWidth();
			mcontext = context;
			mInflater = LayoutInflater.from(context);
		}

		public void showEdit(boolean isEdit) {
			mIsEdit = isEdit;
			notifyDataSetInvalidated();
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public String getItem(int position) {
			return mList.get(position);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final String url = getItem(position);
			ViewHolder holder;
			// Views are cached per position, not recycled.
			convertView = map.get(position);
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.image_main_griditem, null);
				// 加载控件
				holder.icon = (WebImageView) convertView.findViewById(R.id.icon);
				holder.delete = (ImageView) convertView.findViewById(R.id.delete);
				map.put(position, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			android.view.ViewGroup.LayoutParams params = holder.icon.getLayoutParams();
			params.width = width / 5;
			params.height = width / 5;
			holder.icon.setLayoutParams(params);
			holder.icon.setScaleType(ScaleType.FIT_XY);
			holder.icon.setURLAsync("file://" + url, false);
			if (mIsEdit) {
				holder.delete.setVisibility(View.VISIBLE);
				holder.delete.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// mList is imgurls, so this drops the path from the selection before the
						// click replay below.
						mList.remove(url);
						//删除完还是可以执行item的点击事件
						try{
						// Replays the top-grid click at the recorded position. The bean is still
						// ticked, so onItemClick unticks it, clears the maps, refreshes both grids
						// and the OK label. If the path has no recorded position, unboxing the
						// null Integer throws and the exception is swallowed.
						gridview.performItemClick(null, intMap.get(url), longMap.get(url));
						}catch(Exception e){}
						// Once the list is empty, both flags reset so the next long press starts
						// edit mode again.
						if(mList.isEmpty()){
							mIsEdit = false;
							isEdit = false;
						}
						notifyDataSetChanged();
					}
				});
			} else {
				holder.delete.setVisibility(View.GONE);
			}
			return convertView;
		}

		class ViewHolder {
			WebImageView icon;
			ImageView delete;
		}

	}
	
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
}
