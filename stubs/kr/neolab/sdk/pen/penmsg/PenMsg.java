// Stand-in for the smart-pen SDK (kr.neolab.sdk), a device library that no registry serves:
// one message from the pen: a PenMsgType value and its content (a JSON object as text, or
// empty).
package kr.neolab.sdk.pen.penmsg;

public class PenMsg {
	public int penMsgType;
	public String content;

	public PenMsg(int penMsgType) {
		this(penMsgType, "");
	}

	public PenMsg(int penMsgType, String content) {
		this.penMsgType = penMsgType;
		this.content = content;
	}

	public int getPenMsgType() {
		return penMsgType;
	}

	public String getContent() {
		return content;
	}
}
