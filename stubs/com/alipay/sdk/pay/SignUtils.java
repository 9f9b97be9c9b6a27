// Plain stand-in for the Alipay SDK sample's order signer (com.alipay.sdk.pay.SignUtils), which no
// registry serves. The real signer signs the order with the merchant's RSA key, which can't be had (the
// app's RSA_PRIVATE is empty) and which the billing stand-in (PayTask) does not check: this one hands back
// a SHA-1 digest of the key and the order, Base64, so that the order string can be built and paid.
package com.alipay.sdk.pay;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SignUtils {

	public static String sign(String content, String privateKey) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			digest.update(privateKey.getBytes(Charset.forName("UTF-8")));
			return Base64.encodeToString(digest.digest(content.getBytes(Charset.forName("UTF-8"))), Base64.NO_WRAP);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
