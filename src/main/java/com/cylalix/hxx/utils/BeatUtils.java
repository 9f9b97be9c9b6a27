/*
 * Schedules and cancels a repeating wakeup alarm that broadcasts ACTION_BEAT with the current
 * session id. The AlarmManager, PendingIntent and Intent live in static fields shared by startBeat
 * and stopBeat, so at most one alarm is tracked at a time.
 */
package com.cylalix.hxx.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.cylalix.hxx.accout.bean.AamUserBean;
import com.cylalix.hxx.accout.bean.AamUserBeanUtils;

public class BeatUtils {
	/**
	 * 15 * 60 * 1000 = 900000 ms, so one beat every 15 minutes.
	 */
	private static final long BEAT_TIME = 15 * 60 * 1000;

	private static AlarmManager am = null;
	private static PendingIntent mAlarmSender = null;
	private static Intent intent = null;

	/**
	 * 开始心跳
	 */
	public static void startBeat(Context context) {

		// An existing alarm is cancelled first, so a restart never leaves two alarms tracked.
		if (am != null) {
			stopBeat(context);
		}

		AamUserBean aamUserBean = AamUserBeanUtils.getInstance().getAamUserBean();
		// With request code 0 and FLAG_UPDATE_CURRENT, an existing matching PendingIntent has its
		// extras replaced rather than a second one being created.
		mAlarmSender = PendingIntent.getBroadcast(context, 0,
				getBroadcastIntent(aamUserBean != null ? aamUserBean.getSessionId() : null),
				PendingIntent.FLAG_UPDATE_CURRENT);
		// The first trigger time is the current elapsed time, so the first beat fires immediately.
		long firstTime = SystemClock.elapsedRealtime();

		am = (AlarmManager) context
				.getSystemService(android.content.Context.ALARM_SERVICE);
		// 15分钟
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime,
				BEAT_TIME, mAlarmSender);
	}

	private static Intent getBroadcastIntent(String sessionid) {
		// The session extra is set only when the intent is created; stopBeat clears the cache, so
		// the next startBeat picks up the current session id.
		if (intent == null) {
			intent = new Intent(BroadCastConfig.ACTION_BEAT);
			intent.putExtra("session", sessionid);
		}

		return intent;
	}

	/**
	 * 停止心跳
	 */
	public static void stopBeat(Context context) {
		if (am != null) {
			am.cancel(mAlarmSender);
			mAlarmSender = null;
			intent = null;
			am = null;
		}
	}

}
