/*
 * Holds the gateway reply: code, message, a sub-code that can only be set, and the parsed result
 * as an untyped Object. Readers must cast the result to the type they expect.
 */
package com.cylalix.hxx.http.utils;

import java.io.Serializable;

/**
 * 网关返回的信封: code、message、子错误码与解析出的结果
 */
public class ResultBean implements Serializable {

	private String code;
	private String msg;
	private String sCode;
	private Object result;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setsCode(String sCode) {
		this.sCode = sCode;
	}

	public Object getResult() {
		return result;
	}

	public void setResult(Object result) {
		this.result = result;
	}
}
