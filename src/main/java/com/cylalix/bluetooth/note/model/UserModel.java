package com.cylalix.bluetooth.note.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Logged-in user; email and penMac are the JSON names of userEmail and penAddress.
 */
public class UserModel extends BaseModel{
	/**
	 * Static fields are skipped by Gson anyway, so the key is never read from or written to JSON.
	 */
	@Expose(deserialize=false)
	public static final String key = "UserModel.key" ;
	
	/** 用户id */
	public String userId;
	/** 用户会话ID */
	public String userSessionId = "" ;   //In session, the session id remains the same.
	/** 用户登录信息键 */
	public String userLoginRememberKey = UserLoginRememberInfo.key ;
	/** 用户邮箱 */
	@SerializedName(value="email")
	public String userEmail;
	/** 笔记更新时间 */
	public String notesVersion;
	
	/** 云端用户会员代码（用户是2B2C的区别标识） */
	public String userPlatformCode = "" ;
	
	/** 笔地址 */
	@SerializedName(value="penMac")
	public String penAddress;
	
	/** 笔密码 */
	public String penPassword;
	
	
	/**
	 * No-arg constructor keeps the field defaults, so userSessionId and userPlatformCode start
	 * empty, not null.
	 */
	public UserModel(){}
	public UserModel(String userId){
		this.userId = userId ;
	}
	
}
