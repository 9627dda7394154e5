package com.qualatec.j2me.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of bytes as 32 lower-case hex digits.
 */
public class MD5Digest {

	public static String calcMD5(byte[] data) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(data);
			StringBuffer sb = new StringBuffer(32);
			for (int i = 0; i < d.length; i++) {
				sb.append(Character.forDigit((d[i] >> 4) & 0xf, 16));
				sb.append(Character.forDigit(d[i] & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}
}
