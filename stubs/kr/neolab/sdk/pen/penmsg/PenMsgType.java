// Stand-in for the smart-pen SDK (kr.neolab.sdk), a device library that no registry serves:
// the message types, with the values the app's receivers switch on.
package kr.neolab.sdk.pen.penmsg;

public class PenMsgType {
	public static final int PEN_CONNECTION_TRY = 1;
	public static final int PEN_CONNECTION_SUCCESS = 2;
	public static final int PEN_CONNECTION_FAILURE = 3;
	public static final int PEN_DISCONNECTED = 4;
	public static final int PEN_AUTHORIZED = 5;
	/** content: the pen's settings and state, see JsonTag */
	public static final int PEN_STATUS = 17;
	public static final int PEN_FW_UPGRADE_STATUS = 34;
	public static final int PEN_FW_UPGRADE_SUCCESS = 35;
	public static final int PEN_FW_UPGRADE_FAILURE = 36;
	public static final int PEN_FW_UPGRADE_SUSPEND = 37;
	public static final int OFFLINE_DATA_SEND_START = 49;
	/** content: total_size, received_size */
	public static final int OFFLINE_DATA_SEND_STATUS = 50;
	public static final int OFFLINE_DATA_SEND_SUCCESS = 51;
	public static final int OFFLINE_DATA_SEND_FAILURE = 52;
	/** content: section_id, owner_id, note_id, page_id, file_path */
	public static final int OFFLINE_DATA_FILE_CREATED = 53;
	/** content: retry_count, reset_count */
	public static final int PASSWORD_REQUEST = 81;
	public static final int PASSWORD_SETUP_SUCCESS = 82;
	public static final int PASSWORD_SETUP_FAILURE = 83;
	/** content: packageName of the app the pen is connected to */
	public static final int PEN_CONNECTED_TO_OTHER = 84;
}
