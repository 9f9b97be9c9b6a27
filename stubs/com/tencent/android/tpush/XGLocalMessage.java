// Stand-in for the XG push SDK (Tencent, com.tencent.android.tpush), which no registry serves:
// a notification that the app itself asks to show through XGPushManager.addLocalNotification.
package com.tencent.android.tpush;

public class XGLocalMessage {
	private String title = "";
	private String content = "";

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
