// Stand-in for the smart-pen SDK (kr.neolab.sdk), a device library that no registry serves.
// A pen that is always in reach: connect reports PEN_CONNECTION_TRY, then PEN_CONNECTION_SUCCESS
// (or PEN_CONNECTION_FAILURE for an address not written like "00:11:22:AA:BB:CC"), then
// PEN_AUTHORIZED, or PASSWORD_REQUEST when the pen has a password (set through reqSetupPassword;
// none at first). Messages go to the IPenMsgListener on the calling thread. Only a connected pen
// answers requests. It speaks protocol 2: offline strokes come through the IOfflineDataListener,
// not as files. What the pen writes comes from a test: feedDot hands a dot to the
// IPenDotListener, and feedOfflineStrokes hands stored strokes to the IOfflineDataListener.
package kr.neolab.sdk.pen;

import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import kr.neolab.sdk.ink.structure.Dot;
import kr.neolab.sdk.ink.structure.Stroke;
import kr.neolab.sdk.pen.penmsg.IOfflineDataListener;
import kr.neolab.sdk.pen.penmsg.IPenDotListener;
import kr.neolab.sdk.pen.penmsg.IPenMsgListener;
import kr.neolab.sdk.pen.penmsg.JsonTag;
import kr.neolab.sdk.pen.penmsg.PenMsg;
import kr.neolab.sdk.pen.penmsg.PenMsgType;

public class PenCtrl implements IPenCtrl {
	private static final int PASSWORD_RESET_COUNT = 10;
	private static PenCtrl instance;

	private IPenMsgListener msgListener;
	private IPenDotListener dotListener;
	private IOfflineDataListener offlineListener;

	private String connectedAddress;
	private boolean authorized;
	private String password = "";
	private int passwordRetryCount = 0;
	private int penTipColor = 0xFF000000;

	public static synchronized PenCtrl getInstance() {
		if (instance == null) {
			instance = new PenCtrl();
		}
		return instance;
	}

	@Override
	public void setListener(IPenMsgListener listener) {
		msgListener = listener;
	}

	@Override
	public void setDotListener(IPenDotListener listener) {
		dotListener = listener;
	}

	@Override
	public void setOffLineDataListener(IOfflineDataListener listener) {
		offlineListener = listener;
	}

	@Override
	public void connect(String address) {
		send(new PenMsg(PenMsgType.PEN_CONNECTION_TRY));
		if (address == null || !address.matches("([0-9A-F]{2}:){5}[0-9A-F]{2}")) {
			send(new PenMsg(PenMsgType.PEN_CONNECTION_FAILURE));
			return;
		}
		connectedAddress = address;
		authorized = false;
		passwordRetryCount = 0;
		send(new PenMsg(PenMsgType.PEN_CONNECTION_SUCCESS));
		if (password.length() == 0) {
			authorized = true;
			send(new PenMsg(PenMsgType.PEN_AUTHORIZED));
		} else {
			requestPassword();
		}
	}

	@Override
	public void disconnect() {
		if (connectedAddress == null) {
			return;
		}
		connectedAddress = null;
		authorized = false;
		send(new PenMsg(PenMsgType.PEN_DISCONNECTED));
	}

	@Override
	public boolean isConnected() {
		return connectedAddress != null;
	}

	@Override
	public boolean isAuthorized() {
		return authorized;
	}

	@Override
	public String getConnectedAddress() {
		return connectedAddress;
	}

	@Override
	public void inputPassword(String input) {
		if (connectedAddress == null || authorized) {
			return;
		}
		if (password.equals(input)) {
			authorized = true;
			passwordRetryCount = 0;
			send(new PenMsg(PenMsgType.PEN_AUTHORIZED));
		} else {
			passwordRetryCount++;
			requestPassword();
		}
	}

	/**
	 * An empty new password removes the password.
	 */
	@Override
	public void reqSetupPassword(String oldPassword, String newPassword) {
		if (connectedAddress == null) {
			return;
		}
		if (password.equals(oldPassword == null ? "" : oldPassword)) {
			password = newPassword == null ? "" : newPassword;
			send(new PenMsg(PenMsgType.PASSWORD_SETUP_SUCCESS));
		} else {
			send(new PenMsg(PenMsgType.PASSWORD_SETUP_FAILURE));
		}
	}

	@Override
	public void reqSetupPenTipColor(int color) {
		if (connectedAddress == null) {
			return;
		}
		penTipColor = color;
	}

	@Override
	public void reqPenStatus() {
		if (connectedAddress == null) {
			return;
		}
		// Apart from the pen tip color set through reqSetupPenTipColor, the clock and the time
		// zone, every value below is the same on each call, such as a full battery and no used
		// memory; a real pen fills PEN_STATUS with its own readings.
		JSONObject status = new JSONObject();
		try {
			status.put(JsonTag.STRING_STATUS, "ok");
			status.put(JsonTag.INT_PROTOCOL_VERSION, getProtocolVersion());
			status.put(JsonTag.INT_USED_MEMORY, 0);
			status.put(JsonTag.INT_BATTERY_STATUS, 100);
			status.put(JsonTag.INT_PEN_TIP_COLOR, penTipColor);
			status.put(JsonTag.INT_MAX_FORCE, 255);
			status.put(JsonTag.LONG_TIMETICK, System.currentTimeMillis());
			status.put(JsonTag.INT_PEN_SENSITIVITY, 0);
			status.put(JsonTag.INT_AUTO_POWER_OFF_TIME, 20);
			status.put(JsonTag.BOOL_AUTO_POWER_ON, true);
			status.put(JsonTag.BOOL_HOVER, false);
			status.put(JsonTag.INT_TIMEZONE_OFFSET, TimeZone.getDefault().getRawOffset());
			status.put(JsonTag.BOOL_BEEP, true);
			status.put(JsonTag.BOOL_ACCELERATION_SENSOR, false);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		send(new PenMsg(PenMsgType.PEN_STATUS, status.toString()));
	}

	@Override
	public int getProtocolVersion() {
		// Always 2 here, whether or not a pen is connected; the real controller answers with the
		// protocol version of the pen it is connected to.
		return 2;
	}

	/**
	 * Test hook: the pen writes this dot.
	 */
	public void feedDot(Dot dot) {
		if (dotListener != null) {
			dotListener.onReceiveDot(dot);
		}
	}

	/**
	 * Test hook: the pen hands over the strokes it stored for one note while not connected.
	 */
	public void feedOfflineStrokes(Stroke[] strokes, int sectionId, int ownerId, int noteId) {
		if (offlineListener != null) {
			offlineListener.onReceiveOfflineStrokes(strokes, sectionId, ownerId, noteId);
		}
	}

	private void requestPassword() {
		JSONObject content = new JSONObject();
		try {
			content.put(JsonTag.INT_PASSWORD_RETRY_COUNT, passwordRetryCount);
			content.put(JsonTag.INT_PASSWORD_RESET_COUNT, PASSWORD_RESET_COUNT);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		send(new PenMsg(PenMsgType.PASSWORD_REQUEST, content.toString()));
	}

	private void send(PenMsg msg) {
		if (msgListener != null) {
			msgListener.onReceiveMessage(msg);
		}
	}
}
