// Stand-in for the smart-pen SDK (kr.neolab.sdk), a device library that no registry serves:
// the pen controller's interface. See PenCtrl.
package kr.neolab.sdk.pen;

import kr.neolab.sdk.pen.penmsg.IOfflineDataListener;
import kr.neolab.sdk.pen.penmsg.IPenDotListener;
import kr.neolab.sdk.pen.penmsg.IPenMsgListener;

public interface IPenCtrl {

	void setListener(IPenMsgListener listener);

	void setDotListener(IPenDotListener listener);

	void setOffLineDataListener(IOfflineDataListener listener);

	void connect(String address);

	void disconnect();

	boolean isConnected();

	boolean isAuthorized();

	String getConnectedAddress();

	void inputPassword(String password);

	void reqSetupPassword(String oldPassword, String newPassword);

	void reqSetupPenTipColor(int color);

	void reqPenStatus();

	int getProtocolVersion();
}
