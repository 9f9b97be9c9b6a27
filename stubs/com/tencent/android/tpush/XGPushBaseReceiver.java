// Stand-in for the XG push SDK (Tencent, com.tencent.android.tpush), which no registry serves:
// the base of the app's push receiver. The push service delivers everything to the app as a
// broadcast aimed at the app's package; onReceive turns that Intent into the callback it stands
// for. A message is ACTION_PUSH_MESSAGE with EXTRA_TITLE / EXTRA_CONTENT / EXTRA_CUSTOM_CONTENT
// (XGPushManager.sendTextMessage builds and sends one); results are ACTION_FEEDBACK with
// EXTRA_FEEDBACK_TYPE set to one of the TYPE_* values and the extras that type reads.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
	public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
	public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";

	public static final String EXTRA_FEEDBACK_TYPE = "feedback_type";
	public static final String EXTRA_ERROR_CODE = "error_code";
	public static final String EXTRA_TOKEN = "token";
	public static final String EXTRA_TAG_NAME = "tag_name";
	public static final String EXTRA_MSG_ID = "msg_id";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_CONTENT = "content";
	public static final String EXTRA_CUSTOM_CONTENT = "custom_content";
	public static final String EXTRA_ACTION_TYPE = "action_type";

	public static final int TYPE_REGISTER = 1;
	public static final int TYPE_UNREGISTER = 2;
	public static final int TYPE_SET_TAG = 3;
	public static final int TYPE_DELETE_TAG = 4;
	public static final int TYPE_NOTIFACTION_SHOWED = 5;
	public static final int TYPE_NOTIFACTION_CLICKED = 6;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ACTION_PUSH_MESSAGE.equals(action)) {
			XGPushTextMessage message = new XGPushTextMessage();
			message.title = intent.getStringExtra(EXTRA_TITLE);
			message.content = intent.getStringExtra(EXTRA_CONTENT);
			message.customContent = intent.getStringExtra(EXTRA_CUSTOM_CONTENT);
			onTextMessage(context, message);
		} else if (ACTION_FEEDBACK.equals(action)) {
			int errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, 0);
			switch (intent.getIntExtra(EXTRA_FEEDBACK_TYPE, 0)) {
			case TYPE_REGISTER:
				XGPushRegisterResult registerResult = new XGPushRegisterResult();
				registerResult.token = intent.getStringExtra(EXTRA_TOKEN);
				onRegisterResult(context, errorCode, registerResult);
				break;
			case TYPE_UNREGISTER:
				onUnregisterResult(context, errorCode);
				break;
			case TYPE_SET_TAG:
				onSetTagResult(context, errorCode, intent.getStringExtra(EXTRA_TAG_NAME));
				break;
			case TYPE_DELETE_TAG:
				onDeleteTagResult(context, errorCode, intent.getStringExtra(EXTRA_TAG_NAME));
				break;
			case TYPE_NOTIFACTION_SHOWED:
				XGPushShowedResult showedResult = new XGPushShowedResult();
				showedResult.msgId = intent.getLongExtra(EXTRA_MSG_ID, 0);
				showedResult.title = intent.getStringExtra(EXTRA_TITLE);
				showedResult.content = intent.getStringExtra(EXTRA_CONTENT);
				showedResult.customContent = intent.getStringExtra(EXTRA_CUSTOM_CONTENT);
				onNotifactionShowedResult(context, showedResult);
				break;
			case TYPE_NOTIFACTION_CLICKED:
				XGPushClickedResult clickedResult = new XGPushClickedResult();
				clickedResult.msgId = intent.getLongExtra(EXTRA_MSG_ID, 0);
				clickedResult.title = intent.getStringExtra(EXTRA_TITLE);
				clickedResult.content = intent.getStringExtra(EXTRA_CONTENT);
				clickedResult.customContent = intent.getStringExtra(EXTRA_CUSTOM_CONTENT);
				clickedResult.actionType = intent.getLongExtra(EXTRA_ACTION_TYPE, XGPushClickedResult.NOTIFACTION_CLICKED_TYPE);
				onNotifactionClickedResult(context, clickedResult);
				break;
			default:
				break;
			}
		}
	}

	public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

	public abstract void onUnregisterResult(Context context, int errorCode);

	public abstract void onSetTagResult(Context context, int errorCode, String tagName);

	public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

	public abstract void onTextMessage(Context context, XGPushTextMessage message);

	public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

	public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt);
}
