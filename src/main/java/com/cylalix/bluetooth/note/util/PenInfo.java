/*
 * Plain serializable holder for a pen's reported state and settings: battery, memory used, tip
 * color, sensitivity, power-off, hover, beep and sensor switches.
 */
package com.cylalix.bluetooth.note.util;

import java.io.Serializable;

public class PenInfo implements Serializable {
	public String status;
	public String protocol_version;
	public int used_memory;
	public int battery;
	public int pen_tip_color;
	public int force_max;
	public long timetick;
	public int sensitivity;
	public int auto_power_off_time;
	public boolean auto_power_onoff;
	public boolean hover_mode;
	public int timezone;
	public boolean beep;
	public boolean acceleration_sensor_onoff;
}
