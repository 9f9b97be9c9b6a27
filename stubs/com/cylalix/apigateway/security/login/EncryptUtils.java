// Stand-in for the gateway security library's cipher helper (com.cylalix.apigateway.security.login),
// which is not in the tree and no registry serves. encode(data, key) is DES (ECB, PKCS5 padding)
// of the UTF-8 data with the first 8 bytes of the UTF-8 key, as Base64 without line breaks.
// The receiving side reverses it with the same key.
package com.cylalix.apigateway.security.login;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class EncryptUtils {
	private static EncryptUtils instance;

	public static synchronized EncryptUtils getInstance() {
		if (instance == null) {
			instance = new EncryptUtils();
		}
		return instance;
	}

	public String encode(String data, String key) {
		try {
			DESKeySpec spec = new DESKeySpec(key.getBytes(Charset.forName("UTF-8")));
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(spec));
			return Base64.encodeToString(cipher.doFinal(data.getBytes(Charset.forName("UTF-8"))), Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
