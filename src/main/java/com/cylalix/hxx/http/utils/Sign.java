/*
 * Builds a request signature from a parameter map and a secret by hashing one ordered string of
 * names and values.
 */
package com.cylalix.hxx.http.utils;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * 参数签名: 密钥 + 按参数名排序的 名值 串 + 密钥，取 SHA-1 的大写十六进制
 */
public class Sign {

	public static String sign(Map<String, String> params, String secret) {
		StringBuilder sb = new StringBuilder(secret);
		// Copying into a TreeMap sorts the keys, so the result does not depend on the caller's map
		// order. Null values and the sign key are skipped, so a map that already holds sign signs
		// the same.
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
			if (entry.getValue() != null && !"sign".equals(entry.getKey())) {
				sb.append(entry.getKey()).append(entry.getValue());
			}
		}
		sb.append(secret);
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(sb.toString().getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Each byte becomes two uppercase hex digits, so SHA-1's 20 bytes give 40
				// characters.
				hex.append(String.format("%02X", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
