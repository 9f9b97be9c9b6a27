// Stand-in for the smart-pen SDK (kr.neolab.sdk), a device library that no registry serves:
// receives the pen's messages (connection, status, password, offline transfer).
package kr.neolab.sdk.pen.penmsg;

public interface IPenMsgListener {

	void onReceiveMessage(PenMsg penMsg);
}
