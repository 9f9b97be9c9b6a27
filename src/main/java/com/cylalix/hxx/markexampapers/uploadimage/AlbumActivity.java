/*
 * Lists the device's image albums (MediaStore buckets) and lets the user collect up to `limit`
 * image paths across several albums. Tapping an album opens ImageActivity for that bucket with the
 * remaining quota, and the paths it returns are appended to a_datalist. The bottom grid adapter is
 * built on that same list object, so its deletions change the activity's selection directly. A
 * long press on the bottom grid toggles delete badges. OK returns the collected list under
 * "datalist" with result code -1 (RESULT_OK).
 */
package com.cylalix.hxx.markexampapers.uploadimage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cylalix.hxx.R;
import com.cylalix.hxx.view.WebImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 照片选择
 */
public class AlbumActivity extends Activity {

	private GridView bottomgridview;
	private BottomGridAdater badapter;
	private ListView listview;
	private Button right_btn;
	private Button ok;
	/**
	 * Maximum number of images for the whole session, read from the "limit" extra with a default
	 * of 3.
	 */
	private int limit;

	/**
	 * Column order must match INDEX_BUCKET_ID, INDEX_BUCKET_NAME and INDEX_BUCKET_URL (0, 1, 2),
	 * because the cursor is read by position.
	 */
	private static final String[] PROJECTION_BUCKET = { ImageColumns.BUCKET_ID, ImageColumns.BUCKET_DISPLAY_NAME, ImageColumns.DATA };

	private final int INDEX_BUCKET_ID = 0;
	private final int INDEX_BUCKET_NAME = 1;
	private final int INDEX_BUCKET_URL = 2;

	/**
	 * Selected file paths in selection order. The same object is handed to BottomGridAdater, so
	 * removals there show up here.
	 */
	private ArrayList<String> a_datalist = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.album_main);
		limit = getIntent().getIntExtra("limit", 3);
		initView();
		initData();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		right_btn = (Button) findViewById(R.id.right_btn);
		right_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ok = (Button) findViewById(R.id.ok);
		// At start this shows e.g. "确定(0/3)", meaning chosen count over limit.
		ok.setText("确定(" + a_datalist.size() + "/" + limit + ")");
		listview = (ListView) findViewById(R.id.listview);
		bottomgridview = (GridView) findViewById(R.id.bottomgridview);
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// An album can be opened only while the chosen count is below limit. For example,
				// with limit 3 and 3 chosen, only the toast appears.
				if (a_datalist.size() == limit) {
					Toast.makeText(AlbumActivity.this, "最多选取" + limit + "张照片", Toast.LENGTH_SHORT).show();
				} else {
					AlbumBean bean = (AlbumBean) parent.getAdapter().getItem(position);
					Intent intent = new Intent(AlbumActivity.this, ImageActivity.class);
					// The bucket id travels as a string under the key "name"; ImageActivity uses
					// it as the bucket_id query argument.
					intent.putExtra("name", bean.bucketId + "");
					// Remaining quota. For example, limit 3 with 1 already chosen passes 2.
					intent.putExtra("count", limit - a_datalist.size());
					// Request code 0 is the one onActivityResult checks for.
					startActivityForResult(intent, 0);
				}
			}
		});
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// badapter exists only after ImageActivity has returned a result at least once, so
				// pressing OK before that does nothing at all.
				if (null != badapter) {
					// getList returns the list the adapter was built with, which is this
					// activity's own list, so the same object is reassigned.
					a_datalist = badapter.getList();
					if (a_datalist.size() == 0) {
						Toast.makeText(AlbumActivity.this, "请选择1张图片", Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent();
						intent.putStringArrayListExtra("datalist", a_datalist);
						// -1 is Activity.RESULT_OK; the caller reads the paths from "datalist".
						setResult(-1, intent);
						finish();
					}
				}
			}
		});

		bottomgridview.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Both branches pass !isEdit and then flip the flag, so each long press alternates
				// between showing and hiding the delete badges.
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

	/**
	 * Mirrors the adapter's mIsEdit; the adapter resets both when its list becomes empty.
	 */
	private boolean isEdit = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for request 0 that carries data is merged.
		if (resultCode == -1) {
			if (requestCode == 0 && data != null) {
				ArrayList<String> datalist = data.getStringArrayListExtra("datalist");
				// Paths are appended without a duplicate check, so the same picture chosen on two
				// separate visits appears twice.
				a_datalist.addAll(datalist);
				if (null == badapter) {
					// The adapter is created lazily on a_datalist itself, so later appends only
					// need notifyDataSetChanged.
					badapter = new BottomGridAdater(this, a_datalist);
					bottomgridview.setAdapter(badapter);
				} else
					badapter.notifyDataSetChanged();
				ok.setText("确定(" + a_datalist.size() + "/" + limit + ")");
			}
		}
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Reads bucket id, bucket name and file path for every external image, newest first by
		// datetaken.
		Cursor mCursor = MediaStore.Images.Media.query(getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION_BUCKET, null, null, "datetaken DESC");
		ArrayList<AlbumBean> buffer = new ArrayList<AlbumBean>();
		if (mCursor == null) {
			Toast.makeText(this, "暂无相册!", Toast.LENGTH_SHORT).show();
		} else {
			// Groups rows by bucket id and counts images per bucket. Later rows overwrite name and
			// path, so bucketUrl ends up as the last row read, which is the oldest image. For
			// example, bucket 7 with rows a (newest), b, c gives total 3 and url c.
			Map<Integer, AlbumBean> countMap = new HashMap<Integer, AlbumBean>();
			while (mCursor.moveToNext()) {
				AlbumBean entry;
				int bucket_id = mCursor.getInt(INDEX_BUCKET_ID);
				String buket_name = mCursor.getString(INDEX_BUCKET_NAME);
				String bucket_url = mCursor.getString(INDEX_BUCKET_URL);
				if (!countMap.containsKey(bucket_id)) {
					entry = new AlbumBean(bucket_id, buket_name, bucket_url);
					entry.setTotal(1);
					countMap.put(bucket_id, entry);
				} else {
					entry = countMap.get(bucket_id);
					entry.bucketId = bucket_id;
					entry.bucketName = buket_name;
					entry.bucketUrl = bucket_url;
					entry.setTotal(entry.getTotal() + 1);
				}
			}
			mCursor.close();
			// HashMap iteration order is unspecified; sort sets the displayed order.
			for (int c_id : countMap.keySet()) {
				buffer.add(countMap.get(c_id));
			}
			ArrayList<AlbumBean> newdatalist = sort(buffer);
			if (buffer.size() > 0) {
				AlbumAdapter adapter = new AlbumAdapter(this, newdatalist);
				listview.setAdapter(adapter);
			} else {
				Toast.makeText(this, "暂无相册!", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 按照字母对照片分组排序
	 * 
	 * @param list
	 */
	@SuppressWarnings("unused")
	private ArrayList<AlbumBean> sort(ArrayList<AlbumBean> list) {
		ArrayList<AlbumBean> datalist = new ArrayList<AlbumBean>();
		ArrayList<AlbumBean> wordlist = new ArrayList<AlbumBean>();
		String reg0 = "[(A-Za-z)]";
		ArrayList<AlbumBean> numlist = new ArrayList<AlbumBean>();
		String reg1 = "[(0-9)]";
		ArrayList<AlbumBean> charlist = new ArrayList<AlbumBean>();
		Pattern alphaPattern = Pattern.compile(reg0);
		Pattern digitPattern = Pattern.compile(reg1);
		for (int i = 0; i < list.size(); i++) {
			if (null != list.get(i).bucketName && list.get(i).bucketName.length() > 0) {
				String name = list.get(i).bucketName.substring(0, 1);
				if (alphaPattern.matcher(name).matches()) {// 字母
					wordlist.add(list.get(i));
				} else if (digitPattern.matcher(name).matches()) {// 数字
					numlist.add(list.get(i));
				} else {
					charlist.add(list.get(i));
				}
			}
		}
		Collections.sort(wordlist, new Comparator<AlbumBean>() {

			@Override
			public int compare(AlbumBean entry0, AlbumBean entry1) {
				int char0 = entry0.bucketName.toLowerCase().charAt(0);
				int char1 = entry1.bucketName.toLowerCase().charAt(0);
				// Compares only the lowercased first character. For example, "b..." vs "Apple"
				// gives 'b' - 'a' = 1, so "Apple" sorts first. Names with equal first letters keep
				// their prior order because Collections.sort is stable.
				return (char0 - char1);
			}
		});

		Collections.sort(numlist, new Comparator<AlbumBean>() {

			@Override
			public int compare(AlbumBean entry0, AlbumBean entry1) {
				// Digit names are ordered by their first digit only, e.g. "10" and "1a" compare
				// equal.
				int char0 = entry0.bucketName.charAt(0);
				int char1 = entry1.bucketName.charAt(0);
				return (char0 - char1);
			}
		});
		datalist.addAll(wordlist);
		datalist.addAll(numlist);
		// The other-character group is left in map order, unsorted.
		datalist.addAll(charlist);
		return datalist;
	}

	/**
	 * Renders each album as its cover image plus "name(total)", e.g. "Camera(12)".
	 */
	class AlbumAdapter extends ArrayAdapter<AlbumBean> {

		private LayoutInflater mInflater;

		public AlbumAdapter(Context context, List<AlbumBean> objects) {
			super(context, 0, objects);
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AlbumBean bean = getItem(position);
			ViewHolder holder;
			// Reuses recycled rows through the ViewHolder stored as the view tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.album_main_listitem, null);
				holder.icon = (WebImageView) convertView.findViewById(R.id.icon);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.icon.setURLAsync("file://" + bean.bucketUrl, false);
			holder.name.setText(bean.bucketName + "(" + bean.getTotal() + ")");
			return convertView;
		}

		class ViewHolder {
			WebImageView icon;
			TextView name;
		}

	}

	/**
	 * Shows the chosen paths as square thumbnails, with optional delete badges, working directly
	 * on the activity's list.
	 */
	class BottomGridAdater extends ArrayAdapter<String> {

		private LayoutInflater mInflater;
		private Context mcontext;
		private int width;
		/**
		 * Caches one inflated view per position and ignores the recycled convertView, so each
		 * position keeps its own view.
		 */
		private Map<Integer, View> map = new HashMap<Integer, View>();
		private ArrayList<String> a_datalist;
		private boolean mIsEdit;

		public BottomGridAdater(Context context, ArrayList<String> objects) {
			super(context, 0, objects);
			this.a_datalist = objects;
			// Width is captured once at construction. Each thumbnail is a fifth of it, e.g. a
			// 500px grid gives 100px squares.
			width = bottomgridview.getWidth();
			mcontext = context;
			mInflater = LayoutInflater.from(context);
		}
		
		public ArrayList<String> getList(){
			return a_datalist;
		}

		/**
		 * notifyDataSetInvalidated makes the grid rebuild its items so the badges appear or
		 * disappear.
		 */
		public void showEdit(boolean isEdit) {
			mIsEdit = isEdit;
			notifyDataSetInvalidated();
		}

		@Override
		public int getCount() {
			return a_datalist.size();
		}

		@Override
		public String getItem(int position) {
			return a_datalist.get(position);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final String url = getItem(position);
			ViewHolder holder;
			// Looks up the cached view for this position in place of the recycled one.
			convertView = map.get(position);
			// convertView==null表示该项还没有显示在屏幕上，也就是回收的convertView为空。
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
				// The listener captures this bind's url; remove(Object) drops the first equal
				// path.
				holder.delete.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						a_datalist.remove(url);
						// Once the list is empty, both flags are reset so the next long press
						// enters edit mode again.
						if(a_datalist.isEmpty()){
							mIsEdit = false;
							isEdit = false;
						}
						// Keeps the activity's OK label in step with the shrinking list.
						ok.setText("确定(" + a_datalist.size() + "/" + limit + ")");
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
