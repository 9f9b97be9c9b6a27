/*
 * Serializable remembered-login record holding account, password, platform code and name, and an
 * auto-login flag, with two static key strings.
 */
package com.cylalix.bluetooth.note.model;

import java.io.Serializable;

public class UserLoginRememberInfo implements Serializable{
	public static final String key = "UserLoginRememberInfo.key" ;
	public static final String tpkey = "tpUserLoginRememberInfo.key" ;

	// 用户名
	public String userAccount = "";

	// 密码
	public String passwd = "";
	
	// 平台代码（用户是2B2C的区别标识）
	public String platformCode = "";
	
	// 平台名称(用户是2B2C的区别标识名称)
	public String platformName="";
	
	// 是否自动登录
	public String autoLogin = "0";
}
