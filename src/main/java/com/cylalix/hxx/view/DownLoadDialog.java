/*
 * A non-cancelable progress dialog that downloads a zip into a timestamped file in an HStudy
 * folder on external storage. On success it hands the path to the host activity for extraction.
 * The three-argument constructor chains to the layout constructor, binds the views, creates the
 * target file and starts the FinalHttp download. The callback updates the bar and the percent
 * text, and flag picks which activity class the context is cast to. The cancel button dismisses
 * the dialog and stops the download through the shared handler.
 */
package com.cylalix.hxx.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cylalix.hxx.R;
import com.cylalix.hxx.exam.SingleTestDetailsActivity;
import com.cylalix.hxx.markexampapers.html5.ExaminesScoreNewActivity;
import com.cylalix.hxx.more.ResolveNewActivity;
import com.cylalix.hxx.practice.PracticeDoActivity;
import com.cylalix.hxx.practice.PracticeResolveActivity;
import com.cylalix.wicity.core.afinal.FinalHttp;
import com.cylalix.wicity.core.afinal.http.AjaxCallBack;
import com.cylalix.wicity.core.afinal.http.HttpHandler;

import java.io.File;

public class DownLoadDialog extends Dialog {

	private ProgressBar pb;
	private TextView persent;
	private Button cancel_btn;
	private String url;
	private Context mContext;
	/**
	 * Picks the host activity in onSuccess: 0, 1, 2, 3 or 4, and 5 each map to an activity. Any
	 * other value, including the default -1, only dismisses.
	 */
	private int flag = -1;
	private FinalHttp mFinalHttp;
	private String filepath;
	private View contentview;
	private HttpHandler handler;

	public DownLoadDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
		contentview = LayoutInflater.from(context).inflate(R.layout.download_dialog, null);
		setContentView(contentview);

		Window dialogWindow = getWindow();
		// The context must be an Activity, both for this cast and for the casts in onSuccess.
		WindowManager m = ((Activity) context).getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		// A 1080-pixel-wide display gives a 972-pixel-wide dialog.
		p.width = (int) (d.getWidth() * 0.9); // 宽度设置为屏幕的0.9
		dialogWindow.setAttributes(p);
		// The back key cannot close it, so only the cancel button or a finished download does.
		this.setCancelable(false);
	}

	public DownLoadDialog(Context context, String downloadurl, int flag) {
		this(context, R.style.loading_dialog);
		// initView needs contentview from this(), and it must run before download() so the
		// callbacks find the views.
		initView();
		this.flag = flag;
		url = downloadurl;
		mFinalHttp = new FinalHttp();
		// A 30-second timeout with no retries, so one failed attempt ends in onFailure.
		mFinalHttp.configTimeout(30000);
		mFinalHttp.configRequestExecutionRetryCount(0);
		File f = new File(Environment.getExternalStorageDirectory() + "/HStudy");
		if (!f.exists()) {
			f.mkdir();
		}
		// The millisecond timestamp gives each download its own file name.
		File f1 = new File(f, System.currentTimeMillis() + ".zip");
		try {
			if (!f1.exists()) {
				f1.createNewFile();
				filepath = f1.getAbsolutePath();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// If the file cannot be created, no download starts and only the cancel button closes
			// the dialog.
			return;
		}

		download();
	}

	private void initView() {
		pb = (ProgressBar) contentview.findViewById(R.id.pb);
		pb.setMax(100);
		persent = (TextView) contentview.findViewById(R.id.persent);
		cancel_btn = (Button) contentview.findViewById(R.id.cancel);
		cancel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				if (handler != null) {
					handler.stop();
				}
			}
		});

	}

	private void download() {

		// The handler is kept so the cancel button can stop the transfer.
		handler = mFinalHttp.download(url, filepath, new AjaxCallBack<File>() {

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);

				// Computed in long before narrowing: 512 of 2048 bytes gives 100*512/2048 = 25.
				long per = 100 * current/count;
				int per0 = (int) per;
				pb.setProgress(per0);
				persent.setText(per + "%");
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(File t) {
				super.onSuccess(t);
				// Dismisses whether or not a file came back, before any extraction is started.
				dismiss();
				if (t != null) {
					if (flag == 0) {
						((SingleTestDetailsActivity) mContext).doZipExtractorWork(filepath);
					} else if (flag == 1) {
						((ExaminesScoreNewActivity) mContext).doZipExtractorWork(filepath);
					} else if (2 == flag) {
						((ResolveNewActivity) mContext).doZipExtractorWork(filepath);
					} else if (flag == 3 || flag == 4) {
						((PracticeDoActivity) mContext).doZipExtractorWork(filepath);
					} else if (flag == 5) {
						((PracticeResolveActivity) mContext).doZipExtractorWork(filepath);
					}
				}

			}

			@Override
			public AjaxCallBack<File> progress(boolean progress, int rate) {
				return super.progress(progress, rate);
			}
		});

	}

}
