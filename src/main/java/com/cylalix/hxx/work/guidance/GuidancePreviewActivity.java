/*
 * Previews one guidance resource passed in as a serialized GuidanceExtraBean, together with flags
 * saying whether a local copy exists and which preview URL to use. initParameters must run before
 * initView: it sets the screen size and isDisplayTitle, and that flag picks between loading the
 * preview URL in a WebView and showing an info panel with an extension icon, the name and the
 * size. The bottom bar shows a download button when no local copy exists, and an open button
 * otherwise. Downloads go through xUtils to a path kept inside the guidance directory. Progress
 * reaches the UI through a Handler; cancelling deletes the partial file and offers "continue", and
 * success switches the bar to "open".
 */
package com.cylalix.hxx.work.guidance;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cylalix.hxx.BaseActivity;
import com.cylalix.hxx.R;
import com.cylalix.hxx.utils.StringUtil;
import com.cylalix.hxx.work.guidance.bean.GuidanceExtraBean;
import com.cylalix.hxx.work.util.FileUtil;
import com.cylalix.hxx.work.util.ToolsUtil;

import java.io.File;
import java.io.IOException;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 导学预览页面
 */
public class GuidancePreviewActivity extends BaseActivity implements
		View.OnClickListener {
	private WebView mWebView;

	private ProgressBar mOpenLoadingBar;

	/**
	 * Set false while the WebView is loading and true once progress reaches 100.
	 */
	private boolean isOnTouch = true;

	private ImageView mIconView;

	private TextView mName;

	private TextView mSize;

	private GuidanceExtraBean mExtraBean;

	private Callback.Cancelable mDownloadHandler;

	private ProgressBar mProgressBar;

	private RelativeLayout mDownLayout;

	private RelativeLayout mShareLayout;

	private RelativeLayout mGuidanceInfoLayout;

	private LinearLayout mDownload_bottom_info_layout;

	/**
	 * Subtracted from the screen height in openFile, but only when the result stays positive.
	 */
	private static final int MAX_HEIGH = 630;

	/**
	 * Subtracted from the screen width in openFile, but only when the result stays positive.
	 */
	private static final int MAX_WIDTH = 320;

	private int mScreenWidth;

	private int mScreenHeigh;

	/**
	 * True only when the resource is not "swf" and the selected preview URL is non-empty; it
	 * selects WebView preview over the info panel.
	 */
	private boolean isDisplayTitle;;

	private boolean isFileExist;

	private TextView mDownLoadText;

	private ImageButton mDownloadCancelButton;

	private TextView mUploadSize;

	private TextView mGoonDownLoadText;

	private boolean isDisplayCollect = true;

	/**
	 * The formatted total size, computed once in initView and reused by the download button label
	 * and the progress text.
	 */
	private String mExtraSize;

	private TextView mOpenFileText;

	@ViewInject(R.id.left_btn)
	private ImageView left_button;

	@ViewInject(R.id.title)
	private TextView title;

	private View navigation_view;

	private View status_view;

	/**
	 * Chooses FileUrl4 over FileUrl2, both for the non-empty check and for the URL actually
	 * loaded.
	 */
	private boolean hasFileUrl4;

	@Override
	protected void onCreate(Bundle arg0) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(arg0);
		setContentView(R.layout.work_guidance);
		org.xutils.x.view().inject(GuidancePreviewActivity.this);
		Intent intent = getIntent();
		isFileExist = intent.getBooleanExtra("IsExist", false);
		isDisplayCollect = intent.getBooleanExtra("isDisplayCollect", true);
		mExtraBean = (GuidanceExtraBean) intent
				.getSerializableExtra("GuidanceExtraBean");
		hasFileUrl4 = getIntent().getBooleanExtra("hasFileUrl4", false);
		initParameters();
		initView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		// An empty resource name falls back to the default title "导学预览".
		title.setText(TextUtils.isEmpty(mExtraBean.getResourceName()) ? "导学预览"
				: mExtraBean.getResourceName());
		left_button.setOnClickListener(this);
		setTintResource(R.drawable.bg_top);
		// On API 19 and later, the placeholder status and navigation views are sized to the
		// heights returned by getStatusHeight and getNavigationHeight.
		if (android.os.Build.VERSION.SDK_INT >= 19) {
			navigation_view = findViewById(R.id.navigation_view);
			status_view = findViewById(R.id.status_view);

			int statusheight = getStatusHeight(GuidancePreviewActivity.this);
			int navigationheight = getNavigationHeight(GuidancePreviewActivity.this);

			status_view.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, statusheight));
			navigation_view.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, navigationheight));
		}
		mIconView = (ImageView) findViewById(R.id.iv_extra_icon);
		mName = (TextView) findViewById(R.id.name);
		mSize = (TextView) findViewById(R.id.size);
		mUploadSize = (TextView) findViewById(R.id.uploadsize);

		mDownLoadText = (TextView) findViewById(R.id.download);
		mExtraSize = ToolsUtil.formetFileSize(mExtraBean.getResourceSize());
		mDownLoadText.setText("下载(" + mExtraSize + ")");
		mDownLoadText.setOnClickListener(this);

		mGoonDownLoadText = (TextView) findViewById(R.id.download_next);
		mGoonDownLoadText.setOnClickListener(this);

		mOpenFileText = (TextView) findViewById(R.id.open_file);
		mOpenFileText.setOnClickListener(this);

		mProgressBar = (ProgressBar) findViewById(R.id.download_progress);

		mDownloadCancelButton = (ImageButton) findViewById(R.id.download_cacel);
		mDownloadCancelButton.setOnClickListener(this);

		mDownload_bottom_info_layout = (LinearLayout) findViewById(R.id.download_bottom_info_layout);
		mGuidanceInfoLayout = (RelativeLayout) findViewById(R.id.guidanceInfoLayot);
		mShareLayout = (RelativeLayout) findViewById(R.id.shareLayout);
		mShareLayout.setOnClickListener(this);
		mDownLayout = (RelativeLayout) findViewById(R.id.downloadLayout);

		mDownload_bottom_info_layout.setOnClickListener(this);

		mOpenLoadingBar = (ProgressBar) findViewById(R.id.myProgressBar);

		mWebView = (WebView) findViewById(R.id.guidancewebview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				Log.d("T9", "newProgress = " + newProgress);
				// Only a report of exactly 100 hides the bar. Any lower value shows it again if it
				// was hidden and mirrors the percentage on it.
				if (newProgress == 100) {
					// 网页加载完成
					isOnTouch = true;
					mOpenLoadingBar.setVisibility(View.INVISIBLE);
				} else {
					// 加载中
					isOnTouch = false;
					if (View.INVISIBLE == mOpenLoadingBar.getVisibility()) {
						mOpenLoadingBar.setVisibility(View.VISIBLE);
					}
					mOpenLoadingBar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		if (isDisplayTitle) {
			openFile();
		} else {
			initGuidanceInfo();
		}
		bottomDislpay();
	}

	private void openFile() {
		// With a 1080×1920 screen, width becomes 1080-320=760 and height becomes 1920-630=1290. A
		// screen no larger than the margin keeps its full size.
		int width = mScreenWidth - MAX_WIDTH;
		int heigh = mScreenHeigh - MAX_HEIGH;
		if (width > 0) {
			// 计算合适的宽度
			mScreenWidth = width;
		}
		if (heigh > 0) {
			// 计算合适的高度
			mScreenHeigh = heigh;
		}
		// The branch mirrors initParameters, so the URL loaded here is the one already checked as
		// non-empty.
		String newUrl = null;
		if (hasFileUrl4) {
			newUrl = mExtraBean.getFileUrl4();
		} else {
			newUrl = mExtraBean.getFileUrl2();
		}
		mWebView.loadUrl(newUrl);
	}

	private void bottomDislpay() {
		// Runs after either view mode is set up, so the download or open choice is independent of
		// whether a preview was shown.
		if (isFileExist) {
			// 因为存在所以只显示，打开文件
			mDownLoadText.setVisibility(View.GONE);
			mGoonDownLoadText.setVisibility(View.GONE);
			mOpenFileText.setVisibility(View.VISIBLE);
		} else {
			mDownLoadText.setVisibility(View.VISIBLE);
			mGoonDownLoadText.setVisibility(View.GONE);
			mOpenFileText.setVisibility(View.GONE);
		}
	}

	private void initGuidanceInfo() {
		mWebView.setVisibility(View.GONE);
		mGuidanceInfoLayout.setVisibility(View.VISIBLE);

		String extName = mExtraBean.getResourceExt();

		// The comparisons are exact and case-sensitive, so an extension like "PDF" or a null
		// extension falls through to the generic icon.
		if ("ppt".equals(extName) || "pptx".equals(extName)) {
			mIconView.setBackgroundResource(R.drawable.icon_work_extra_ppt_1);

		} else if ("doc".equals(extName) || "docx".equals(extName)) {
			mIconView.setBackgroundResource(R.drawable.icon_work_extra_doc_1);

		} else if ("xls".equals(extName) || "xlsx".equals(extName)) {
			mIconView.setBackgroundResource(R.drawable.icon_work_extra_xls_1);

		} else if ("pdf".equals(extName)) {
			mIconView.setBackgroundResource(R.drawable.icon_work_extra_pdf_1);

		} else if ("html".equals(extName)) {
			mIconView.setBackgroundResource(R.drawable.icon_work_extra_html_1);

		} else if ("txt".equals(extName)) {
			mIconView.setBackgroundResource(R.drawable.icon_work_extra_txt_1);

		} else if ("zip".equals(extName)) {
			mIconView.setBackgroundResource(R.drawable.icon_work_extra_zip_1);

		} else {
			mIconView.setBackgroundResource(R.drawable.icon_work_extra_other_1);

		}
		String name = mExtraBean.getResourceName();
		mName.setText(name);
		long size = mExtraBean.getResourceSize();
		mSize.setText(ToolsUtil.formetFileSize(size));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The WebView is destroyed explicitly so its resources are released along with the
		// activity.
		mWebView.destroy();
	}

	private void initParameters() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		mScreenHeigh = dm.heightPixels;
		if (mExtraBean != null) {
			// For "swf" resources isDisplayTitle stays false, so they always get the info panel
			// instead of a WebView preview.
			if (!"swf".equals(mExtraBean.getResourceExt())) {
				if (hasFileUrl4) {
					if (!StringUtil.isNullOrEmpty(mExtraBean.getFileUrl4())) {
						isDisplayTitle = true;
					}

				} else {
					if (!StringUtil.isNullOrEmpty(mExtraBean.getFileUrl2())) {
						isDisplayTitle = true;
					}

				}

			}
		}
	}

	public static void launch(Context mContext,
			GuidanceExtraBean guidanceExtraBean, boolean isFileExist,
			boolean isDiaplayCollect, boolean hasFileUrl4) {
		Intent intent = new Intent(mContext, GuidancePreviewActivity.class);
		intent.putExtra("GuidanceExtraBean", guidanceExtraBean);
		intent.putExtra("IsExist", isFileExist);
		intent.putExtra("isDisplayCollect", isDiaplayCollect);
		intent.putExtra("hasFileUrl4", hasFileUrl4);
		// The new-task flag allows launching with a non-Activity context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.download) {
			downloadFile();
		} else if (v.getId() == R.id.download_next) {
			downloadFile();
		} else if (v.getId() == R.id.download_cacel) {
			downloadCancel();
		} else if (v.getId() == R.id.open_file) {
			openGuidanceFile();
		} else if (v.getId() == R.id.left_btn) {
			finish();
		}
	}

	private void openGuidanceFile() {
		// Opens the same path the download writes to. If the path fails the directory check,
		// nothing happens.
		String path = getGuidanceSavePath();
		Log.d("T9", " file path = " + path);
		if (path == null) {
			return;
		}

		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Uri uri = Uri.fromFile(new File(path));
			String extName = mExtraBean.getResourceExt();
			String dateType = FileUtil.getMIMEType(extName);
			// The MIME type comes only from the resource extension, through FileUtil.getMIMEType,
			// so a viewer app is picked by type.
			intent.setDataAndType(uri, dateType);
			startActivity(intent);
		} catch (Exception e) {
			// Any failure from startActivity, for example no app handling the type, is only
			// logged.
			Log.d("T9", " e = " + e.getMessage());
		}

	}

	private void downloadEnd() {
		// 下载完毕
		mDownload_bottom_info_layout.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.GONE);
		mUploadSize.setVisibility(View.GONE);
		mDownloadCancelButton.setVisibility(View.GONE);

		mDownLoadText.setVisibility(View.GONE);
		mGoonDownLoadText.setVisibility(View.GONE);
		mOpenFileText.setVisibility(View.VISIBLE);
	}

	private void downloadCancel() {

		// The file is cancelled and deleted only if a download was started in this activity.
		// Either way the progress row is hidden and "continue" is offered, which calls
		// downloadFile again.
		if (mDownloadHandler != null) {
			mDownloadHandler.cancel();
			deleteFile();
		}
		mDownload_bottom_info_layout.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.GONE);
		mUploadSize.setVisibility(View.GONE);
		mDownloadCancelButton.setVisibility(View.GONE);
		mGoonDownLoadText.setVisibility(View.VISIBLE);
	}

	private String getGuidanceSavePath() {
		String baseDir = FileUtil.getWorkGuidanceFilePath();
		// The id and name are joined with no separator, so id "12" and name "a.pdf" give
		// baseDir/12a.pdf.
		String path = baseDir + File.separator + mExtraBean.getResourceId()
				+ mExtraBean.getResourceName();
		try {
			String base = new File(baseDir + File.separator).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base
					+ File.separator;
			// Both paths are canonicalized, and the file path is returned only when it lies under
			// the base directory plus a separator. A name such as "/../x.pdf" resolves outside it
			// and yields null, as does an IOException.
			if (new File(path).getCanonicalPath().startsWith(prefix)) {
				return path;
			}
		} catch (IOException e) {
			Log.d("T9", " e = " + e.getMessage());
		}
		return null;
	}

	private void deleteFile() {

		String saveFilePath = getGuidanceSavePath();
		// Deletes only when the path passed the directory check and the file is present.
		if (!TextUtils.isEmpty(saveFilePath)) {
			File mf = new File(saveFilePath);
			if (mf.exists()) {
				mf.delete();
			}
		}
	}

	/**
	 * 下载文件
	 */
	private void downloadFile() {
		// The buttons are swapped for the progress row before any checks, so on a failure toast
		// the progress row remains visible.
		mDownLoadText.setVisibility(View.GONE);
		mGoonDownLoadText.setVisibility(View.GONE);
		mDownload_bottom_info_layout.setVisibility(View.VISIBLE);
		mUploadSize.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.VISIBLE);
		mDownloadCancelButton.setVisibility(View.VISIBLE);

		if (mExtraBean != null) {
			String url = mExtraBean.getFileUrl1();
			RequestParams params = new RequestParams(url);
			// Auto-resume is enabled for this request, so xUtils may continue an existing partial
			// file at the save path.
			params.setAutoResume(true);
			// The bar is measured in bytes, so its maximum is the resource size and onLoading
			// feeds it the byte count received so far.
			mProgressBar.setMax((int) mExtraBean.getResourceSize());
			String saveFilePath = getGuidanceSavePath();
			params.setSaveFilePath(saveFilePath);
			// An empty URL or a rejected save path only produces a toast; no request is sent.
			if (TextUtils.isEmpty(url) || saveFilePath == null) {
				Toast.makeText(GuidancePreviewActivity.this, " 下载失败",
						Toast.LENGTH_SHORT).show();
			} else {
				mDownloadHandler = x.http().get(params,
						new Callback.ProgressCallback<File>() {

							@Override
							public void onWaiting() {
							}

							@Override
							public void onStarted() {

							}

							@Override
							public void onLoading(long total, long current,
									boolean isDownloading) {
								mProgressBar.setProgress((int) current);
								// Besides the progress bar, the byte count is posted to the
								// handler, which rewrites the "received/total" text.
								sendMessage(current);
							}

							@Override
							public void onSuccess(File result) {
								downloadEnd();
							}

							@Override
							public void onFinished() {

							}

							@Override
							public void onCancelled(Callback.CancelledException cex) {

							}

							@Override
							public void onError(Throwable ex, boolean isOnCallback) {
								// 下载失败
								Toast.makeText(GuidancePreviewActivity.this,
										" 下载失败", Toast.LENGTH_SHORT).show();
							}
						});
			}
		} else {
			Toast.makeText(GuidancePreviewActivity.this, " 下载失败",
					Toast.LENGTH_SHORT).show();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			long size = msg.getData().getLong("downloadSize");
			Log.e("T9", "dispatchMessage =" + size);
			mUploadSize.setVisibility(View.VISIBLE);

			// For example, with 512000 bytes received out of a total formatted as mExtraSize, the
			// text shows the formatted received size, then "/", then that total.
			mUploadSize.setText("下载中...(" + ToolsUtil.formetFileSize(size) + "/"
					+ mExtraSize + ")");
		}
	};

	/**
	 * Wraps the byte count in a Bundle under "downloadSize", the key dispatchMessage reads back.
	 */
	private void sendMessage(long current) {
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putLong("downloadSize", current);
		message.setData(bundle);
		handler.sendMessage(message);
	}

}
