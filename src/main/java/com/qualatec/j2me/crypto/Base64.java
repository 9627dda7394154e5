package com.qualatec.j2me.crypto;

/**
 * Standard Base64 (RFC 2045 alphabet) on bytes. Decoding skips characters outside the alphabet,
 * such as line breaks.
 */
public class Base64 {

	public static byte[] encodeBase64(byte[] data) {
		return java.util.Base64.getEncoder().encode(data);
	}

	public static byte[] decodeBase64(byte[] data) {
		return java.util.Base64.getMimeDecoder().decode(data);
	}
}
