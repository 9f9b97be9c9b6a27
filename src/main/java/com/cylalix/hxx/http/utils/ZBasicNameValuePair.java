/*
 * A name-value request parameter that stores an empty string in place of a null value, so its
 * getValue never returns null. The static factory only calls the constructor.
 */
package com.cylalix.hxx.http.utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 请求参数，空值按空串发送
 */
public class ZBasicNameValuePair extends BasicNameValuePair {

	public ZBasicNameValuePair(String name, String value) {
		super(name, value == null ? "" : value);
	}

	public static ZBasicNameValuePair createBasicNameValuePair(String name, String value) {
		return new ZBasicNameValuePair(name, value);
	}
}
