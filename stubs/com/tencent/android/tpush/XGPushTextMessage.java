// Stand-in for the XG push SDK (Tencent, com.tencent.android.tpush), which no registry serves:
// a pass-through (text) message, built by XGPushBaseReceiver from the broadcast that carries it.
package com.tencent.android.tpush;

public class XGPushTextMessage {
	String title;
	String content;
	String customContent;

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
		return "XGPushTextMessage [title=" + title + ", content=" + content + ", customContent=" + customContent + "]";
	}
}
