/*
 * Lets the user collect up to three answer-card photos from the camera or an album screen, shows
 * them in a grid, then compresses and Base64-encodes them off the UI thread and posts them as a
 * form to the answercard/upload endpoint. uploadImageList holds the chosen file paths and keeps a
 * placeholder entry at its end, which the grid adapter draws as the add tile. onActivityResult
 * removes that placeholder, appends the new paths and re-adds it. The static uploadImageCacheList
 * is a snapshot taken when the add tile is tapped, and choicePhoto uses it to work out how many
 * more photos the album may return. On a successful upload the activity returns RESULT_OK with
 * ep_id and finishes, and onDestroy deletes the compressed temporary files.
 */
package com.cylalix.hxx.markexampapers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.cylalix.hxx.BaseActivity;
import com.cylalix.hxx.R;
import com.cylalix.hxx.accout.manager.ReaultManager;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager.OnWebLoadListener;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.http.utils.UrlUtil;
import com.cylalix.hxx.markexampapers.uploadimage.AlbumActivity;
import com.cylalix.hxx.markexampapers.uploadimage.ImageConstants;
import com.cylalix.hxx.utils.Base64Test;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.SelectPicPopupWindow;
import com.cylalix.hxx.utils.StringUtil;
import com.cylalix.hxx.view.MyGridView;
import com.cylalix.hxx.view.WebImageView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class UploadAnswerCardActivity extends BaseActivity implements OnClickListener {
	private TextView title;
	private ImageView left_btn;
	private View navigation_view, status_view;
	public static final int FROM_PHOTO = 1;
	public static final int FROM_CAMERA = 2;
	private Button takePhoto;
	private Button choicePhoto;
	private Uri fileUri;
	private SelectPicPopupWindow menuWindow;// 自定义的弹出框类
	private int resultCode = 0;
	private LinearLayout selectWay, showPhoto;

	/**
	 * Number of photos already chosen, used by choicePhoto to shrink the album limit.
	 */
	private int count = 0;
	private MyGridView answerCard;
	private List<String> uploadImageList = new ArrayList<String>();
	private Button upload;
	/**
	 * Maximum number of photos, counting only real entries and never the placeholder.
	 */
	public static int limit = 3;
	private PhotoAdapter photoAdapter = null;
	/**
	 * Static, so the same snapshot is shared by every instance of this activity.
	 */
	public static List<String> uploadImageCacheList = new ArrayList<String>();
	private String filepath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_answer_card);
		initView();
		// Restores the camera output Uri so a camera result can still be resolved after the
		// activity was recreated.
		if (savedInstanceState != null) {
			fileUri = savedInstanceState.getParcelable("fileUri");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (fileUri != null) {
			outState.putParcelable("fileUri", fileUri);
		}
	}

	private String ep_id = "";
	private String accountId = "";

	private void initView() {
		title = (TextView) findViewById(R.id.title);
		title.setText("上传答题卡");
		left_btn = (ImageView) findViewById(R.id.left_btn);
		left_btn.setOnClickListener(this);
		setTintResource(R.drawable.bg_top);
		// On API 19 and above, the status and navigation spacer views are sized to the bar heights
		// reported by the base activity.
		if (Build.VERSION.SDK_INT >= 19) {
			navigation_view = (View) findViewById(R.id.navigation_view);
			status_view = (View) findViewById(R.id.status_view);
			int statusheight = getStatusHeight(this);
			int navigationheight = getNavigationHeight(this);
			status_view.setLayoutParams(new LayoutParams(
					LayoutParams.MATCH_PARENT, statusheight));
			navigation_view.setLayoutParams(new LayoutParams(
					LayoutParams.MATCH_PARENT, navigationheight));
		}
		selectWay = (LinearLayout) findViewById(R.id.selectWay);
		showPhoto = (LinearLayout) findViewById(R.id.showPhoto);
		selectWay.setVisibility(View.VISIBLE);
		showPhoto.setVisibility(View.GONE);
		takePhoto = (Button) findViewById(R.id.takePhoto);
		choicePhoto = (Button) findViewById(R.id.choicePhoto);
		takePhoto.setOnClickListener(this);
		choicePhoto.setOnClickListener(this);
		answerCard = (MyGridView) findViewById(R.id.answerCard);
		upload = (Button) findViewById(R.id.upload);
		upload.setOnClickListener(this);
		// 列表末尾的“添加图片”占位项
		uploadImageList
				.add("drawable://2130837646");
		// Both ids come from the launching intent. They are sent as form fields, and ep_id is
		// handed back on success.
		ep_id = getIntent().getStringExtra("ep_id");
		accountId = getIntent().getStringExtra("accountId");
	}

	// 拍照获取图片
	private void takePhoto() {
		// 创建Intent，用于打开手机摄像头拍照
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The output Uri is stored before launching the camera because onActivityResult rebuilds
		// the file path from it. If it is null, the camera is not started.
		fileUri = ImageConstants.getOutputMediaFileUri(this);

		if (fileUri != null) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
			startActivityForResult(intent, FROM_CAMERA);
		}
	}

	// 从相册中选取照片
	private void choicePhoto() {
		// The snapshot includes the placeholder, hence the minus one. For example, with [a, b,
		// placeholder] count becomes 2 and the album may return 3 - 2 = 1. With an empty snapshot,
		// count keeps its last value, which is 0 on a fresh activity.
		if (uploadImageCacheList.size() > 0) {
			count = uploadImageCacheList.size() - 1;
		}
		Intent intent = new Intent(this, AlbumActivity.class);
		intent.putExtra("limit", limit - count);
		startActivityForResult(intent, FROM_PHOTO);
	}

	private void upload() {
		CompressPicTask task= new CompressPicTask();
		task.execute();
	}
	/**
	 * onPreExecute shows the progress dialog. doInBackground builds the joined image string, and
	 * onPostExecute either starts the upload or closes the dialog.
	 */
	class CompressPicTask extends AsyncTask<String, Integer, String>{
		String filepath = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(UploadAnswerCardActivity.this);
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				// With only the placeholder in the list, filepath stays empty and an empty string
				// is still uploaded.
				if (uploadImageList.size() > 1) {
					// 压缩每张图片并拼接为 "后缀@Base64|..." 形式
					for (int i = 0; i < uploadImageList.size()-1; i++) {
						// The prefix is the text after the original path's last dot, for example
						// "png" for "/sd/a.png". If the path has no dot, lastIndexOf returns -1,
						// so the whole path is used.
						String prefix =uploadImageList.get(i).substring(uploadImageList.get(i).lastIndexOf(".")+1, uploadImageList.get(i).length()); 
						// Image i is compressed to hxx<i>.jpg in the app's external "hxx"
						// directory, and that file is then read back as Base64. delete() relies on
						// the same naming.
						ImageConstants.CompressImageFile(getActivity(), uploadImageList.get(i), getActivity().getExternalFilesDir("hxx").getAbsolutePath()+"/hxx"+i+".jpg");
						String uploadStr = 	Base64Test.GetImageStr(getActivity().getExternalFilesDir("hxx").getAbsolutePath()+"/hxx"+i+".jpg");
						// Two images give "jpg@AAA|png@BBB|", and the trailing "|" is trimmed
						// after the loop.
						filepath += prefix+"@"+uploadStr+"|";	
						LogUtils.d("hxx", "----filepath---"+filepath);
					}
					filepath = filepath.substring(0, filepath.length()-1);
				}
				result = filepath;
			} catch (Exception e) {
			}
			
			// If anything throws before the assignment, result stays null and onPostExecute only
			// closes the dialog.
			return result;
		}
    	
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A non-null result hands the open dialog over to the upload listener, which dismisses
			// it on cancel, error or completion.
			if(result != null){
				uploadAnswerCard(result);
			}else {
				dismissLoaddialog();
			}
		}
		
	}

	/**
	 * 上传答题卡: 成功后把结果交回批阅页
	 */
	private void uploadAnswerCard(String upload) {
		ReaultManager manager = new ReaultManager(this, UrlUtil.ROOT_URL1 + "answercard/upload");
		manager.setManagerListener(new OnWebLoadListener<ResultBean>() {

			@Override
			public void OnStart() {
			}

			@Override
			public void OnCancel() {
				dismissLoaddialog();
			}

			@Override
			public void OnError(String error) {
				dismissLoaddialog();
				Toast.makeText(UploadAnswerCardActivity.this, error, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void OnPaserComplete(ResultBean t) {
				dismissLoaddialog();
				// Only code "0" counts as success. Otherwise the server message is shown, or a
				// generic failure text if there is none.
				if (t != null && "0".equals(t.getCode())) {
					Toast.makeText(UploadAnswerCardActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
					Intent data = new Intent();
					data.putExtra("ep_id", ep_id);
					// ep_id is returned so the calling page knows which paper received the card.
					setResult(RESULT_OK, data);
					finish();
				} else if (t != null && !StringUtil.isNullOrEmpty(t.getMsg())) {
					Toast.makeText(UploadAnswerCardActivity.this, t.getMsg(), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(UploadAnswerCardActivity.this, "上传失败，请稍后重试", Toast.LENGTH_SHORT).show();
				}
			}
		});
		manager.startManager(createUploadAnswerCardEntity(ep_id, accountId, upload));
	}

	/**
	 * Restores the placeholder that onActivityResult removed, clears the snapshot taken for this
	 * selection, and refreshes the grid.
	 */
	private void gainUploadImageList() {
		uploadImageList.add("drawable://2130837646");
		uploadImageCacheList.clear();
		showphoto();
	}

	/**
	 * The adapter is bound to the same list object, so after the first call a notifyDataSetChanged
	 * is enough to show changes.
	 */
	private void showphoto() {
		selectWay.setVisibility(View.GONE);
		showPhoto.setVisibility(View.VISIBLE);
		if (photoAdapter == null) {
			photoAdapter = new PhotoAdapter(this, uploadImageList);
			answerCard.setAdapter(photoAdapter);
		} else {
			photoAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			String filepath = "";
			ArrayList<String> list = new ArrayList<String>();
			if (requestCode == FROM_CAMERA) {
				filepath = fileUri.toString().replace("file:///", "/");
			} else if (requestCode == FROM_PHOTO) {
				list = (ArrayList<String>) data.getSerializableExtra("datalist");
			}

			// The placeholder is dropped first so that, after the new paths are appended,
			// gainUploadImageList puts it back at the end. Results other than RESULT_OK leave the
			// list unchanged.
			uploadImageList.remove(uploadImageList.size() - 1);
			if (filepath != "" && filepath != null) {
				uploadImageList.add(filepath);
			}
			// The album returns its selection under "datalist", which may be absent.
			if (list != null) {
				uploadImageList.addAll(list);
			}
			gainUploadImageList();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.takePhoto:
			takePhoto();
			break;
		case R.id.choicePhoto:
			choicePhoto();
			break;
		case R.id.upload:
			upload();
			break;

		default:
			break;
		}
	}

	/**
	 * The last position is always drawn as the add tile, and every other position as a removable
	 * photo.
	 */
	class PhotoAdapter extends BaseAdapter {

		List<String> list;
		Context context;

		public PhotoAdapter(Context context, List<String> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public String getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			final int pos = position;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.image_item, null);
				holder.uploadImage = (WebImageView) convertView
						.findViewById(R.id.uploadImage);
				holder.delete = (ImageButton) convertView
						.findViewById(R.id.delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (position == list.size() - 1) {
				holder.delete.setVisibility(View.GONE);
				holder.uploadImage.setURLAsync(list.get(position));
				holder.uploadImage.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The count excludes the placeholder. With three photos it equals limit
						// and only a toast appears. Otherwise the list is snapshotted for
						// choicePhoto and the camera-or-album popup opens at the bottom of
						// ll_parent.
						int size = uploadImageList.size() - 1;
						if (size == limit) {
							Toast.makeText(UploadAnswerCardActivity.this,
									"最多只能上传3张图片", 0).show();
						} else {
							uploadImageCacheList.clear();
							uploadImageCacheList.addAll(uploadImageList);
							menuWindow = new SelectPicPopupWindow(
									UploadAnswerCardActivity.this, itemsOnClick);
							menuWindow.showAtLocation(
									(View) findViewById(R.id.ll_parent),
									Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
						}

					}
				});
			} else {
				holder.delete.setVisibility(View.VISIBLE);
				holder.uploadImage.setURLAsync("file://" + list.get(position));
				holder.delete.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Removes by position. The placeholder cannot be removed because its tile
						// hides the delete button.
						uploadImageList.remove(pos);
						notifyDataSetChanged();
					}
				});
			}
			return convertView;
		}

	}

	class ViewHolder {
		WebImageView uploadImage;
		ImageButton delete;
	}

	// 为弹出窗口实现监听类
	private OnClickListener itemsOnClick = new OnClickListener() {
		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				takePhoto();
				break;
			case R.id.btn_pick_photo:
				choicePhoto();
				break;
			default:
				break;
			}
		}
	};

	
	/**
	 * Copies the three values into form pairs and URL-encodes them as UTF-8. Because of HashMap,
	 * the field order is not fixed. Null is returned if encoding fails.
	 */
	private HttpEntity createUploadAnswerCardEntity(String ep_id,
			String accountId, String upload) {
		HttpEntity entity = null;
		try {
			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("ep_id", ep_id);
			parameters.put("accountId", accountId);
			parameters.put("upload", upload);
			List<NameValuePair> formParams = new ArrayList<NameValuePair>();
			
			Iterator<String> keys = parameters.keySet().iterator();
			while (keys.hasNext()) {
				String key = keys.next();
				formParams.add(new BasicNameValuePair(key, parameters.get(key)));
			}
			LogUtils.d("hxx", "UploadAnswerCard---"+parameters.toString());
			
			try {
				entity = new UrlEncodedFormEntity(formParams, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entity;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// count is reset here, but the static snapshot list is not cleared.
		count = 0;
		delete();

	}

	/**
	 * Deletes hxx0.jpg up to the index of the last real photo, matching the names the compress
	 * loop writes for the current list.
	 */
	private void delete() {
		for (int i = 0; i < uploadImageList.size()-1; i++) {
			File file = new File(getActivity().getExternalFilesDir("hxx").getAbsolutePath()+"/hxx"+i+ ".jpg");
			if ( file.exists() ) {
			   file.delete(); //如果文件已经存在，则删除原文件
			}
		}
	}
}
