package com.qualatec.j2me.crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES in ECB mode with PKCS5 padding; the key is the text's bytes (16, 24 or 32 of them).
 * A bad key or bad cipher text gives null.
 */
public class AES {

	public static byte[] Encrypt(byte[] data, String key) {
		return doFinal(Cipher.ENCRYPT_MODE, data, key);
	}

	public static byte[] Decrypt(byte[] data, String key) {
		return doFinal(Cipher.DECRYPT_MODE, data, key);
	}

	private static byte[] doFinal(int mode, byte[] data, String key) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec(key.getBytes(), "AES"));
			return cipher.doFinal(data);
		} catch (Exception e) {
			return null;
		}
	}
}
