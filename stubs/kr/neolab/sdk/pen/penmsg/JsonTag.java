// Stand-in for the smart-pen SDK (kr.neolab.sdk), a device library that no registry serves:
// the keys of the JSON content of pen messages (the names the app reads).
package kr.neolab.sdk.pen.penmsg;

public class JsonTag {
	public static final String STRING_STATUS = "status";
	public static final String INT_PROTOCOL_VERSION = "protocol_version";
	public static final String INT_USED_MEMORY = "used_memory";
	public static final String INT_BATTERY_STATUS = "battery";
	public static final String INT_PEN_TIP_COLOR = "pen_tip_color";
	public static final String INT_MAX_FORCE = "force_max";
	public static final String LONG_TIMETICK = "timetick";
	public static final String INT_PEN_SENSITIVITY = "sensitivity";
	public static final String INT_AUTO_POWER_OFF_TIME = "auto_power_off_time";
	public static final String BOOL_AUTO_POWER_ON = "auto_power_onoff";
	public static final String BOOL_HOVER = "hover_mode";
	public static final String INT_TIMEZONE_OFFSET = "timezone";
	public static final String BOOL_BEEP = "beep";
	public static final String BOOL_ACCELERATION_SENSOR = "acceleration_sensor_onoff";

	public static final String INT_TOTAL_SIZE = "total_size";
	public static final String INT_RECEIVED_SIZE = "received_size";
	public static final String INT_SECTION_ID = "section_id";
	public static final String INT_OWNER_ID = "owner_id";
	public static final String INT_NOTE_ID = "note_id";
	public static final String INT_PAGE_ID = "page_id";
	public static final String STRING_FILE_PATH = "file_path";

	public static final String INT_PASSWORD_RETRY_COUNT = "retry_count";
	public static final String INT_PASSWORD_RESET_COUNT = "reset_count";
	public static final String STRING_PACKAGE_NAME = "packageName";
}
