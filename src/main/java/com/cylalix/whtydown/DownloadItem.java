/*
 * A custom row view that shows one download from a DownloadCategoryInfo: its title, a progress
 * bar, a status line and a pause/start button. Each constructor inflates the row layout and caches
 * its child views. setDownloadInfo then fills them from the info's name, status and byte counts.
 * The button's click listener sends pause or start requests through DownloadManager, using the
 * download id and mode captured when the row was bound.
 */
package com.cylalix.whtydown;

import android.content.Context;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylalix.hxx.R;

public class DownloadItem extends RelativeLayout {

	private TextView title;
	private TextView description;
	private ProgressBar pb;
	private ImageButton ctrBtn;
	private Context mContext;
	
	private DownloadCategoryInfo info;

	public DownloadItem(Context context) {
		super(context);
		init(context);
	}

	public DownloadItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DownloadItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Inflates the row layout into this view and caches its children. Every later method uses
	 * these fields without null checks, so the layout must contain all four ids.
	 */
	private void init(Context context) {
		mContext = context;
		View.inflate(context, R.layout.download_child_item, this);
		title = (TextView) this.findViewById(R.id.domain);
		pb = (ProgressBar) this.findViewById(R.id.download_progress);
		description = (TextView) this.findViewById(R.id.progress_text);
		ctrBtn = (ImageButton) this.findViewById(R.id.download_pause_startbtn);
	}

	/**
	 * A null info is stored but nothing is redrawn, so the row keeps showing whatever it was last
	 * bound to.
	 */
	public void setDownloadInfo(DownloadCategoryInfo info) {
		this.info = info;
		if(info!=null){
			setViewInfo();
		}
	}
	
	private void setViewInfo(){
		final DownloadCategoryInfo info = this.info;
		final DownloadItem item = this;
		
		String title = info.getName();
		// Both a null and an empty name fall back to the localized unknown-title string.
		if (title == null || title.length() == 0) {
			title = mContext.getString(R.string.unknown_title);
		}
		item.title.setText(title);
		setProgressViewInfo();
		setControlButton();
		
	}
	
	private void setProgressViewInfo(){
		final DownloadItem item = this;
		int info_statu = info.getStatus();
		long total_bytes = info.getTotalBytes();
		// Finished rows hide the bar, and their status text is shown only when the status also
		// counts as an error.
		if (Downloads.isStatusCompleted(info_statu)) {
            item.pb.setVisibility(View.GONE);
            if(Downloads.isStatusError(info_statu)){
            	item.description.setVisibility(View.VISIBLE);
            	item.description.setText(mContext.getText(R.string.download_error));
            }else{
            	item.description.setVisibility(View.GONE);
            }
        } else {
        	item.pb.setVisibility(View.VISIBLE);
        	item.description.setVisibility(View.VISIBLE);
            // 190: pending, 191: pending for network, 192: running
            if (info_statu == 190) {
            	item.description.setText(mContext
                        .getText(R.string.download_pending));
            }else if(info_statu == 191){
            	item.description.setText(mContext
                        .getText(R.string.download_pending_network));
            } else {
                // Any other unfinished status shows the running prefix for 192 and the paused
                // prefix otherwise, so 193 and any unlisted code read as paused.
                StringBuilder sb = new StringBuilder();

                if (info_statu == 192) {
                    sb.append(mContext.getText(R.string.download_running));
                } else {
                    sb.append(mContext.getText(R.string.download_running_paused));
                }

                // A total of zero or less means the size is unknown. The bar is then reset to 0
                // and a wait message replaces the percentage, which also avoids dividing by zero.
                if (total_bytes > 0) {
                    long current_bytes = info.getCurrentBytes();
                    // The product is computed in long before the division, so large files do not
                    // overflow. Example: 512000 of 2048000 bytes gives 51200000 / 2048000 = 25,
                    // shown as "25% (current/total)" with sizes formatted by the platform.
                    final int progress = (int) ((current_bytes * 100) / total_bytes);
                    sb.append(' ');
                    sb.append(progress);
                    sb.append("% (");
                    sb.append(Formatter.formatFileSize(mContext, current_bytes));
                    sb.append("/");
                    sb.append(Formatter.formatFileSize(mContext, total_bytes));
                    sb.append(")");
                    item.pb.setProgress(progress);
                    item.description.setText(sb.toString());
                } else {
                	item.pb.setProgress(0);
                	item.description.setText(mContext
                            .getText(R.string.download_wait));
                }
            }
        }
	}
	
	/**
	 * Maps a status code to a string resource id for an error message. Codes 411, 412, 406, 492
	 * and 490 get specific texts, and every other code gets the generic download error text.
	 */
	public static int getErrorText(int status) {
        switch (status) {
            case 411:
                return R.string.download_length_required;
            case 412:
            	return R.string.download_precondition_failed;
            case 406:
            	return R.string.download_not_acceptable;
            case 492:
                return R.string.download_file_error;
            case 490:
                return R.string.download_canceled;
            default:
                return R.string.download_error;
        }
    }
	
	private void setControlButton(){
		if(info!=null){
			final int status = info.getStatus();
			// 200: finished successfully, nothing to control
			if (status == 200) {
	            // INVISIBLE rather than GONE keeps the button's space in the layout, so rows line
	            // up whether or not they have a button.
	            ctrBtn.setVisibility(View.INVISIBLE);
	        } else {
	        	ctrBtn.setVisibility(View.VISIBLE);
	        	boolean isDownloading = true;
	            // 191: pending for network, 193: paused by app
	            if (status == 191 || status == 193) {
	                ctrBtn.setImageResource(R.drawable.download_start);
	                isDownloading = false;
	            } else {
	                ctrBtn.setImageResource(R.drawable.download_pause);
	                isDownloading = true;
	            }
	            final long downID = info.getDownloadId();
	            // The listener captures the id and mode at bind time. It does not follow later
	            // status changes until setDownloadInfo is called again.
	            final boolean isDownloading1 = isDownloading;
	            final Context context = mContext;
	            ctrBtn.setOnClickListener(new OnClickListener(){
	            	public void onClick(View v) { 
	            		if (isDownloading1) {
	                        DownloadManager.pauseDownload(context.getContentResolver(), downID);
	                    } else {
	                        DownloadManager.startDownload(context.getContentResolver(), downID);
	                    }
	                 }           	
	            });
	        }
		}
	}

}
