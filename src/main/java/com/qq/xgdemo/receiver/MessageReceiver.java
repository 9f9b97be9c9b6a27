/*
 * Receives push callbacks from the XG push SDK and mostly logs their outcome. A shown notification
 * or a pass-through text message carrying a JSON body is turned into a PushMessageBean. The bean
 * is stored unread in the local database with the current time and announced with an
 * action.massage broadcast. Text messages are also re-posted as a local notification whose title
 * and text depend on the numeric type field.
 */
package com.qq.xgdemo.receiver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.android.tpush.XGLocalMessage;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.cylalix.hxx.bean.PushMessageBean;
import com.cylalix.hxx.db.HxxLocalDatabase;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.wicity.core.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tpush消息接收<br>
 * 通知回调接口集合<br>
 */
public class MessageReceiver extends XGPushBaseReceiver {
	public static final String LogTag = "TPushReceiver";

	private void show(Context context, String text) {
	}

	// 通知展示
    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt) {
        if (context == null || notifiShowedRlt == null) {
            return;
        }
        LogUtils.d("HXX", "tuisong :titile = " + notifiShowedRlt.getTitle() + ";content = " + notifiShowedRlt.getContent());
        String content = notifiShowedRlt.getContent();
        if (!TextUtils.isEmpty(content)) {
            LogUtils.d("HXX", "!TextUtils.isEmpty(content)");
            try {
                // The content must be a JSON object with all seven keys below; getString throws
                // JSONException on any missing one, so nothing is stored or broadcast for a
                // partial payload.
                JSONObject obj = new JSONObject(content);
                PushMessageBean mPushMessageBean = new PushMessageBean();
                mPushMessageBean.setType(obj.getString("type"));
                mPushMessageBean.setPackage_id(obj.getString("package_id"));
                mPushMessageBean.setPackage_name(obj.getString("package_name"));
                mPushMessageBean.setExam_count(obj.getString("exam_count"));
                mPushMessageBean.setAvg_score(obj.getString("avg_score"));
                mPushMessageBean.setMax_score(obj.getString("max_score"));
                mPushMessageBean.setEp_id(obj.getString("ep_id"));
                // Every new message is saved as unread, "0".
                mPushMessageBean.setRead("0");
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // The timestamp is the device's local time when this callback runs, formatted with
                // the pattern above, not a time taken from the payload.
                mPushMessageBean.setTime(sdf.format(Calendar.getInstance().getTime()));
                HxxLocalDatabase.getInstence(context).insertPushMessage(mPushMessageBean);
                // Sent after the insert returns, so a receiver of action.massage that reads the
                // database finds the new row.
                Intent intent=new Intent("action.massage");
                context.sendBroadcast(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            LogUtils.d("HXX", "TextUtils.isEmpty(content)");
        }
        show(context, "您有1条新消息, " + "通知被展示 ， " + notifiShowedRlt.toString());
    }

    // 反注册
	@Override
	public void onUnregisterResult(Context context, int errorCode) {
		if (context == null) {
			return;
		}
		String text = "";
		// The SDK reports success as error code 0; any other value is appended to the message.
		if (errorCode == 0) {
			text = "反注册成功";
		} else {
			text = "反注册失败" + errorCode;
		}
		Log.d(LogTag, text);
		show(context, text);
	}

	// 设置标签
	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == 0) {
			text = "\"" + tagName + "\"设置成功";
		} else {
			text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
		}
		Log.d(LogTag, text);
		show(context, text);

	}

	// 删除标签
	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == 0) {
			text = "\"" + tagName + "\"删除成功";
		} else {
			text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
		}
		Log.d(LogTag, text);
		show(context, text);

	}

	// 通知点击回调 actionType=2为该消息被清除，actionType=0为该消息被点击
	@Override
	public void onNotifactionClickedResult(Context context,
			XGPushClickedResult message) {
		if (context == null || message == null) {
			return;
		}
		String text = "";
		// Values other than 0 and 2 leave text empty, so an empty line is logged.
		if (message.getActionType() == 0L) {
			// 通知在通知栏被点击
			text = "通知被打开 :" + message;
		} else if (message.getActionType() == 2L) {
			// 通知被清除
			text = "通知被清除 :" + message;
		}

		// 获取自定义key-value
		String customContent = message.getCustomContent();
		// Custom content is optional; only a non-empty string is parsed, and a malformed one is
		// only printed, not rethrown.
		if (customContent != null && customContent.length() != 0) {
			try {
				JSONObject obj = new JSONObject(customContent);
				// isNull is true both when key is absent and when it holds JSON null, so either
				// case is skipped.
				if (!obj.isNull("key")) {
					String value = obj.getString("key");
					Log.d(LogTag, "get custom value:" + value);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.d(LogTag, text);
		show(context, text);
	}

	// 注册回调
	@Override
	public void onRegisterResult(Context context, int errorCode,
			XGPushRegisterResult message) {
		if (context == null || message == null) {
			return;
		}
		String text = "";
		if (errorCode == 0) {
			text = message + "注册成功";
			// 在这里拿token
			String token = message.getToken();
		} else {
			text = message + "注册失败，错误码：" + errorCode;
		}
		Log.d(LogTag, text);
		show(context, text);
	}

	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		// Messages without a context, a message object or usable content are dropped before any
		// parsing.
		if (context == null || message == null || StringUtil.isNullOrWhitespaces(message.getContent())) {
			return;
		}
		try {
			// Parsing and storage mirror onNotifactionShowedResult; a missing key throws before
			// the insert, the broadcast and the local notification.
			JSONObject obj = new JSONObject(message.getContent());
			PushMessageBean mPushMessageBean = new PushMessageBean();
			mPushMessageBean.setType(obj.getString("type"));
			mPushMessageBean.setPackage_id(obj.getString("package_id"));
			mPushMessageBean.setPackage_name(obj.getString("package_name"));
			mPushMessageBean.setExam_count(obj.getString("exam_count"));
			mPushMessageBean.setAvg_score(obj.getString("avg_score"));
			mPushMessageBean.setMax_score(obj.getString("max_score"));
			mPushMessageBean.setEp_id(obj.getString("ep_id"));
			mPushMessageBean.setRead("0");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			mPushMessageBean.setTime(sdf.format(Calendar.getInstance().getTime()));
			HxxLocalDatabase.getInstence(context).insertPushMessage(mPushMessageBean);
			Intent intent = new Intent("action.massage");
			context.sendBroadcast(intent);
			String msgTitle = "";
			String msgContent = "";
			// The same type field is read again as an int. A string such as "1" is coerced to 1,
			// while a value that cannot be read as a number gives 0 and takes the new-paper
			// branch.
			int type = obj.optInt("type");
			// Types other than 0, 1 and 2 match no case, leaving title and content empty.
			switch (type) {
				case 0://新的名校试卷发布
					String packagename = obj.optString("package_name");
					msgContent = packagename + "已发布，赶紧去挑战吧";
					msgTitle = "有新的名校试卷发布";
					break;
				case 1://答题卡照片已提交
					msgContent = "答题卡照片已成功提交，将在工作日24小时内完成批改！";
					msgTitle = "名师批阅进度-答题卡照片已提交";
					break;
				case 2://答题卡已批改
					msgContent = "你提交的答题卡照片已批改完成，赶紧去查看吧";
					msgTitle = "名师批阅进度-答题卡已批改";
					break;
			}
			show(context, msgContent);
			// The local notification is still posted when title and content are empty.
			XGLocalMessage localMsg = new XGLocalMessage();
			localMsg.setTitle(msgTitle);
			localMsg.setContent(msgContent);
			// 以本地通知的形式展示
			XGPushManager.addLocalNotification(context, localMsg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
