/*
 * Static helpers for hashing, hex and Base64 conversion, and DES/AES encryption of strings.
 * Digests come back as lowercase hex through byte2hex. Encryption returns raw cipher bytes while
 * decryption expects those bytes as hex text, so a round trip is aesDecrypt(byte2hex(aesEncrypt(s,
 * k)), k). String keys are stretched through md5 into 8 or 16 key bytes by getKey, and every
 * cipher call goes through cipher. Most helpers print or swallow exceptions and return null
 * instead of throwing.
 */
package com.cylalix.hxx.http.utils;

import Decoder.BASE64Decoder;
import Decoder.BASE64Encoder;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtil {
	/**
	 * Returns null if MessageDigest does not know the algorithm name.
	 */
	private static String messageDigest(String encryptType, byte[] input) {
		try {
			MessageDigest md = MessageDigest.getInstance(encryptType);
			md.update(input);
			byte[] out = md.digest();
			return byte2hex(out);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Reads in chunks of up to 1,024,000 bytes until read returns 0 or less; the stream is left
	 * open for the caller to close.
	 */
	private static String messageDigest(String encryptType, InputStream inputStream) {
		try {
			MessageDigest md = MessageDigest.getInstance(encryptType);
			byte[] input = new byte[1024000];
			int length = -1;
			while ((length = inputStream.read(input)) > 0) {
				md.update(input, 0, length);
			}
			byte[] out = md.digest();
			return byte2hex(out);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String messageDigest(String encryptType, String string, String encoding) {
		try {
			// A null encoding falls back to UTF-8.
			return messageDigest(encryptType, string.getBytes(encoding == null ? "utf-8"
					: encoding));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Each byte is masked to 0–255 and written as two hex digits: -5 becomes 251, giving "fb", and
	 * 10 becomes "a", padded to "0a". The output is always twice as long as the input.
	 */
	public static String byte2hex(byte[] b) {
		String hs = "";
		String stmp = "";
		for (int i = 0; i < b.length; i++) {
			stmp = (Integer.toHexString(b[i] & 0XFF));
			if (stmp.length() == 1)
				hs = hs + "0" + stmp;
			else
				hs = hs + stmp;
		}
		return hs.toLowerCase();
	}

	/**
	 * Takes the string's bytes two characters at a time, so "0afb" becomes {10, -5}. Every
	 * character must be a hex digit, or parseInt throws.
	 */
	public static byte[] hex2byte(String string) {
		byte[] b = string.getBytes();
		byte[] bytes = new byte[b.length / 2];
		for (int i = 0; i < b.length; i += 2) {
			String item = new String(b, i, 2);
			bytes[i / 2] = (byte) Integer.parseInt(item, 16);
		}
		return bytes;
	}

	public static byte[] string2byte(String string) {
		byte[] b = null;
		try {
			// The exception is swallowed, so the result would be null if UTF-8 were unavailable.
			b = string.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
		}
		return b;
	}

	public static String byte2string(byte[] bytes) {
		String s = null;
		try {
			s = new String(bytes, "utf-8");
		} catch (UnsupportedEncodingException e) {
		}
		return s;
	}

	/**
	 * @point md5
	 */

	/**
	 * MD5信息摘要
	 * 
	 * @param string
	 *            要摘要的字符串
	 * @param encoding
	 *            字符串编码
	 * @return 摘要结果
	 */
	public final static String md5(String string, String encoding) {
		return messageDigest("MD5", string, encoding);
	}

	public final static String md5(String string) {
		return messageDigest("MD5", string, "utf-8");
	}

	public final static String md5(InputStream inputStream) {
		return messageDigest("MD5", inputStream);
	}

	/**
	 * @point SHA-1
	 */

	/**
	 * SHA-1信息摘要
	 * 
	 * @param string
	 *            要摘要的字符串
	 * @param encoding
	 *            字符串编码
	 * @return 摘要结果
	 */
	public final static String sha1(String string, String encoding) {
		return messageDigest("SHA1", string, encoding);
	}

	public final static String sha1(String string) {
		return messageDigest("SHA1", string, "utf-8");
	}

	public final static String sha1(InputStream inputStream) {
		return messageDigest("SHA1", inputStream);
	}

	/**
	 * @point base64
	 */

	/**
	 * base64编码
	 * 
	 * @param source 要编码的字节数组
	 * @return 编码结果
	 */
	public final static String base64Encoding(byte[] source) {
		BASE64Encoder encoder = new BASE64Encoder();
		return encoder.encode(source);
	}

	/**
	 * base64编码
	 * 
	 * @param string
	 *            要编码的字符串
	 * @param encoding
	 *            字符串编码
	 * @return 编码结果
	 */
	public final static String base64Encoding(String string, String encoding) {
		String result = null;
		try {
			byte[] byt = string.getBytes(encoding);
			result = base64Encoding(byt);
		} catch (UnsupportedEncodingException e) {
		}
		return result;
	}

	public final static String base64EncodingWithUtf8(String string) {
		return base64Encoding(string, "utf-8");
	}

	/**
	 * base64解码
	 * 
	 * @param string
	 *            要解码的base64字符串
	 * @return 解码结果
	 */
	public final static byte[] base64Decoding(String string) {
		byte[] result = null;
		BASE64Decoder decoder = new BASE64Decoder();
		// If the trimmed text contains "\n", it is rebuilt as 76-character slices, each followed
		// by "\r\n", plus the remainder. For example, 170 characters give slices 0–76 and 76–152,
		// then the last 18 characters. The slicing counts any existing line breaks as characters.
		String tmp = string.trim();
		boolean isHaveLineSeparator = tmp.contains("\n");
		try {
			if (isHaveLineSeparator) {
				int num = tmp.length() / 76;
				String s = "";
				for (int i = 0; i < num; i++) {
					s += tmp.substring(76 * i, 76 * (i + 1)) + "\r\n";
				}
				tmp = s + tmp.substring(num * 76);
			}
			// Decoding errors print a trace and leave the result null.
			result = decoder.decodeBuffer(tmp);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * base64解码
	 * 
	 * @param string
	 *            要解码的base64字符串
	 * @param encoding
	 *            转码的字符集
	 * @return 解码结果
	 */
	public final static String base64Decoding(String string, String encoding) {
		// Decodes with base64Decoding, then reads the bytes in the given charset; an unknown
		// charset name yields null.
		byte[] bytes = base64Decoding(string);
		String s = null;
		try {
			s = new String(bytes, encoding);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return s;
	}

	public final static String base64DecodingWithUtf8(String string) {
		return base64Decoding(string, "utf-8");
	}

	/**
	 * @point AES/DES
	 */

	/**
	 * 根据字节数组，生成Key
	 * 
	 * @param keyData
	 *            种子
	 * @param algorithm
	 *            算法 "DES/AES"
	 * @return 密钥
	 */
	private static Key getKey(byte[] keyData, String algorithm) {
		// Wraps the bytes as they are, so their length must suit the algorithm: 8 bytes for DES
		// and 16 for AES in this class.
		Key key = new SecretKeySpec(keyData, algorithm);
		return key;
	}

	/**
	 * 根据字符串种子，生成Key
	 * 
	 * @param key
	 *            种子
	 * @param algorithm
	 *            算法 "DES/AES"
	 * @return 密钥
	 */
	private static Key getKey(String key, String algorithm) {
		algorithm = algorithm.toUpperCase();
		// md5 yields 32 lowercase hex characters. Their ASCII codes, not the digest bytes, feed
		// the mixing below, so indices 0 to 31 are all in range.
		String s = md5(key);
		byte[] b = s.getBytes();
		byte[] keyData = null;
		if ("DES".equals(algorithm)) {
			keyData = new byte[8];
			for (int i = 0; i < keyData.length; i++) {
				// For DES, key byte i combines characters i and i+1 with characters 31-i and 30-i;
				// at i = 7 this reads b[7], b[8], b[24] and b[23].
				keyData[i] = (byte) ((b[i] & b[i + 1]) ^ (b[31 - i] & b[30 - i]));
			}
		} else if ("AES".equals(algorithm)) {
			keyData = new byte[16];
			for (int i = 0; i < keyData.length; i++) {
				// For AES, byte i is character i XOR character 31-i, pairing the first half of the
				// hex string with the reversed second half.
				keyData[i] = (byte) (b[i] ^ b[31 - i]);
			}
		}
		return getKey(keyData, algorithm);
	}

	/**
	 * 加解密函数
	 * 
	 * @param source 输入数组
	 * @param mode 模式
	 * @param algorithm 算法
	 * @param key 密钥
	 * @return 结果数组
	 */
	private static byte[] cipher(byte[] source, int mode, String algorithm, Key key) {
		byte[] result = null;
		Cipher cipher;
		try {
			// Passing only the algorithm name leaves the mode and padding to the provider's
			// defaults for "DES" or "AES".
			cipher = Cipher.getInstance(algorithm);
			cipher.init(mode, key);
			result = cipher.doFinal(source);
		} catch (Exception e) {
			// Any failure, such as a wrong key length, bad padding or a wrong key, prints the
			// trace and returns null.
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * DES加密
	 * 
	 * @param string 明文
	 * @param key 种子（数组）
	 * @return 密文
	 */
	public final static byte[] desEncrypt(String string, byte[] key) {
		// The byte-array key is used directly, unlike the String overload, which derives the key
		// through md5.
		byte[] source = string2byte(string);
		byte[] result = cipher(source, Cipher.ENCRYPT_MODE, "DES", getKey(key, "DES"));
		return result;
	}

	/**
	 * DES加密
	 * 
	 * @param string
	 *            明文
	 * @param key
	 *            种子（字符串）
	 * @return 密文
	 */
	public final static byte[] desEncrypt(String string, String key) {
		byte[] source = string2byte(string);
		byte[] result = cipher(source, Cipher.ENCRYPT_MODE, "DES", getKey(key, "DES"));
		return result;
	}

	/**
	 * DES解密
	 * 
	 * @param string
	 *            密文
	 * @param key
	 *            种子（数组）
	 * @return 明文
	 */
	public final static String desDecrypt(String string, byte[] key) {
		// Expects the ciphertext as hex text, as byte2hex produces from desEncrypt's output.
		byte[] source = hex2byte(string);
		byte[] bytes = cipher(source, Cipher.DECRYPT_MODE, "DES", getKey(key, "DES"));
		String s = byte2string(bytes);
		return s;
	}

	/**
	 * DES解密
	 * 
	 * @param string
	 *            密文
	 * @param key
	 *            种子（字符串）
	 * @return 明文
	 */
	public final static String desDecrypt(String string, String key) {
		byte[] source = hex2byte(string);
		byte[] bytes = cipher(source, Cipher.DECRYPT_MODE, "DES", getKey(key, "DES"));
		String s = byte2string(bytes);
		return s;
	}

	/**
	 * AES加密
	 * 
	 * @param string
	 *            明文
	 * @param key
	 *            种子（数组）
	 * @return 密文
	 */
	public final static byte[] aesEncrypt(String string, byte[] key) {
		// The byte-array key is used unchanged, so it should be 16 bytes for AES.
		byte[] source = string2byte(string);
		byte[] result = cipher(source, Cipher.ENCRYPT_MODE, "AES", getKey(key, "AES"));
		return result;
	}

	/**
	 * AES加密
	 * 
	 * @param string
	 *            明文
	 * @param key
	 *            种子（字符串）
	 * @return 密文
	 */
	public final static byte[] aesEncrypt(String string, String key) {
		// The String key is hashed with md5 and folded into 16 bytes by getKey.
		byte[] source = string2byte(string);
		byte[] result = cipher(source, Cipher.ENCRYPT_MODE, "AES", getKey(key, "AES"));
		return result;
	}

	/**
	 * AES解密
	 * 
	 * @param string
	 *            密文
	 * @param key
	 *            种子（数组）
	 * @return 明文
	 */
	public final static String aesDecrypt(String string, byte[] key) {
		byte[] source = hex2byte(string);
		byte[] bytes = cipher(source, Cipher.DECRYPT_MODE, "AES", getKey(key, "AES"));
		String s = byte2string(bytes);
		return s;
	}

	/**
	 * AES解密
	 * 
	 * @param string
	 *            密文
	 * @param key
	 *            种子（字符串）
	 * @return 明文
	 */
	public final static String aesDecrypt(String string, String key) {
		// Expects hex ciphertext, such as byte2hex of aesEncrypt's output with the same key
		// string.
		byte[] source = hex2byte(string);
		byte[] bytes = cipher(source, Cipher.DECRYPT_MODE, "AES", getKey(key, "AES"));
		String s = byte2string(bytes);
		return s;
	}
}
