/*
 * Shows a long, centered toast from any thread. Each call starts a worker thread that posts to a
 * handler on the main looper. There the previous toast is cancelled and replaced, so only the
 * newest message is visible. The shared static toast is guarded by synObj.
 */
package com.cylalix.bluetooth.note.common;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.cylalix.bluetooth.note.AppContext;

public class ToastUtil {
	private static Handler handler = new Handler(Looper.getMainLooper());
	private static Toast toast = null;
	private static Object synObj = new Object();
	
	public static void showToast(final String msg) {
		new Thread(new Runnable() {	
			public void run() {
				handler.post(new Runnable() {		
					@Override
					public void run() {
						synchronized (synObj) {
							// Cancelling first stops rapid calls from queueing up one long toast
							// after another.
							if(toast != null){
								toast.cancel();
							}
							toast = Toast.makeText(AppContext.getInstance(), msg, Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					}
				});
			}
		}).start();
	}
	
	public static void showToast(final int msg) {		
		new Thread(new Runnable() {			
			@Override
			public void run() {
				handler.post(new Runnable() {		
					@Override
					public void run() {
						synchronized (synObj) {
							if(toast != null){
								toast.cancel();
							}
							// The int is treated as a string resource id and resolved through the
							// application context's resources.
							toast = Toast.makeText(AppContext.getInstance(), AppContext.getInstance().getResources().getString(msg), Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					}
				});
			}
		}).start();
	}
}
