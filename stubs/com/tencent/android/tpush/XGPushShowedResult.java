// Stand-in for the XG push SDK (Tencent, com.tencent.android.tpush), which no registry serves:
// the report that a notification was shown, built by XGPushBaseReceiver from its broadcast.
package com.tencent.android.tpush;

public class XGPushShowedResult {
	long msgId;
	String title;
	String content;
	String customContent;

	public long getMsgId() {
		return msgId;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getCustomContent() {
		return customContent;
	}

	@Override
	public String toString() {
		return "XGPushShowedResult [msgId=" + msgId + ", title=" + title + ", content=" + content + ", customContent=" + customContent + "]";
	}
}
