/*
 * Platform list response with a result code; it lacks BaseModel, so isEffectiveData is
 * unavailable.
 */
package com.cylalix.bluetooth.note.model;

import java.io.Serializable;
import java.util.List;

public class PlatformListBean implements Serializable {


	/**
	 * 返回码
	 */
	public String result;
	/**
	 * 平台类
	 */
    public List<PlatformBean> data;
    

}
