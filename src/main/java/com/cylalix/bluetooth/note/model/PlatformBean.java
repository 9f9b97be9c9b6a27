/*
 * Serializable platform entry pairing a code with a display name.
 */
package com.cylalix.bluetooth.note.model;

import java.io.Serializable;

public class PlatformBean implements Serializable {

	/**
	 * 平台名字
	 */
	public String platformName;
	/**
	 * 平台码
	 */
    public String platformCode;
    
	/**
	 * The arguments come code first, then name, which is the reverse of the field order.
	 */
	public PlatformBean(String platformcode,String platformname){
		this.platformName = platformname;
		this.platformCode = platformcode;
	}
}
