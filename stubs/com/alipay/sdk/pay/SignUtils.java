// Stand-in for the Alipay SDK sample's order signer (com.alipay.sdk.pay.SignUtils), which no
// registry serves: RSA (SHA1withRSA, the "sign_type=RSA" the order names) over the UTF-8 order
// string, with the merchant's PKCS#8 private key given as Base64; the signature comes back as
// Base64. A key that is empty or not a valid key cannot sign: that throws.
package com.alipay.sdk.pay;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class SignUtils {

	public static String sign(String content, String privateKey) {
		try {
			PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(spec);
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(key);
			signature.update(content.getBytes(Charset.forName("UTF-8")));
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException("cannot sign with this private key", e);
		}
	}
}
