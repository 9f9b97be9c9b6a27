/*
 * Dialog with a round progress bar, a title and a tip line, sized to 300 x 220 dp. Calling
 * setProgress on a hidden dialog shows it, so callers can simply push progress values. closeDialog
 * hides the tip and, if the dialog is showing, starts a thread that waits one second and then
 * sends a dismiss message to mHandler, so the dismiss runs on the handler's thread.
 */
package com.cylalix.bluetooth.note.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cylalix.bluetooth.note.R;
import com.cylalix.bluetooth.note.util.DisplayUtil;

/**
 * 下载离线资源时候的加载框
 *
 */
public class LoadingOfflineDialog extends Dialog {
    private RoundProgressBar mRoundProgressBar;
    private Context context;
    private TextView messageTip;
    private TextView messageTitleTv;
    private int FLAG_DISMISS = 1;

    /**
     * Created with no looper argument, so it is bound to the thread that constructs the dialog,
     * which therefore needs a Looper.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == FLAG_DISMISS) {
                try {
                    // The dialog may already be gone when the delayed message arrives, so the
                    // dismiss is skipped then.
                    if (LoadingOfflineDialog.this.isShowing()) {
                        dismiss();
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private Runnable mDimissRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                // The one-second wait runs on a fresh thread, so closeDialog returns at once and
                // the bar stays visible for that second.
                Thread.sleep(1000);
                Message msg = mHandler.obtainMessage();
                msg.what = FLAG_DISMISS;
                mHandler.sendMessage(msg);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    public LoadingOfflineDialog(Context context) {
        super(context);
        this.context = context;
        initUI();
    }

    public LoadingOfflineDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        initUI();
    }

    private void initUI() {
        setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(context).inflate(R.layout.note_layout_loadofflinedialog, null);
        mRoundProgressBar = (RoundProgressBar)view.findViewById(R.id.roundProgressBar);
        mRoundProgressBar.setProgress(0);
        messageTitleTv = (TextView)view.findViewById(R.id.messageTitle);
        messageTip = (TextView)view.findViewById(R.id.messageTip);
        setContentView(view);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = DisplayUtil.dip2px(getContext(), 300f);
        layoutParams.height = DisplayUtil.dip2px(getContext(), 220f);
        setCanceledOnTouchOutside(false);
        getWindow().setAttributes(layoutParams);
    }

    public void setProgress(int progress) {
        if (!isShowing()) {
            // super.show() bypasses the overridden show() and its extra setProgress(0) call.
            super.show();
            messageTip.setVisibility(View.VISIBLE);
        }
        mRoundProgressBar.setProgress(progress);
    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show(), so setProgress sees the dialog showing and only resets the bar
        // to 0.
        setProgress(0);
        messageTip.setVisibility(View.VISIBLE);
    }

    public void setMessage(String msg) {
        messageTitleTv.setText(msg);
    }

    public void closeDialog() {
        messageTip.setVisibility(View.INVISIBLE);
        if (isShowing()) {
            new Thread(mDimissRunnable).start();
        }
    }

}
