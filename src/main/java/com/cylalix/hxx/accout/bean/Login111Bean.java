/*
 * Receives a login reply: result, message, session id, user type and the Platbean platforms
 * offered. Values go in through setters only, and no getters are declared here.
 */
package com.cylalix.hxx.accout.bean;

import java.util.List;

/**
 * 旧登录接口结果
 */
public class Login111Bean {

	private String result;
	private List<Platbean> platlist;
	private String msg;
	private String sessionId;
	private String usertype;

	public void setResult(String result) {
		this.result = result;
	}

	public void setPlatlist(List<Platbean> platlist) {
		this.platlist = platlist;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setUsertype(String usertype) {
		this.usertype = usertype;
	}

}
