/*
 * Encrypts and decrypts strings with DES in ECB mode and PKCS5 padding, writing ciphertext as
 * lowercase hex and reading it back from hex. encode and decode each build a new cipher through
 * getCipher on every call. Both return an empty string when anything throws.
 */
package com.obvirio.epaper.magazine.utils;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 请求与响应中加密字段的 DES 加解密（DES/ECB/PKCS5Padding，密文为十六进制字符串）
 */
public class DESPlus {

	private static final String KEY = "magazine";

	private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

	private static Cipher getCipher(int mode) throws Exception {
		SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
		// DESKeySpec takes the first 8 bytes of the key's UTF-8 form and throws if there are fewer
		// than 8.
		SecretKey key = factory.generateSecret(new DESKeySpec(KEY.getBytes("UTF-8")));
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, key);
		return cipher;
	}

	/**
	 * 加密，失败时返回空串
	 */
	public static String encode(String str) {
		try {
			byte[] data = getCipher(Cipher.ENCRYPT_MODE).doFinal(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : data) {
				// Each byte becomes two hex digits, high nibble first. The & 15 removes sign
				// extension, so byte -1 (0xff) gives "ff" and byte 10 gives "0a".
				sb.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 解密，失败时返回空串
	 */
	public static String decode(String str) {
		try {
			// Two hex characters make one byte, so an odd trailing character is dropped by the
			// integer division. A non-hex pair makes parseInt throw, which ends in the
			// empty-string return.
			byte[] data = new byte[str.length() / 2];
			for (int i = 0; i < data.length; i++) {
				data[i] = (byte) Integer.parseInt(str.substring(i * 2, i * 2 + 2), 16);
			}
			return new String(getCipher(Cipher.DECRYPT_MODE).doFinal(data), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
