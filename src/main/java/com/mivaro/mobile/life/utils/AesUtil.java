package com.mivaro.mobile.life.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of single parameter values (e.g. userId) before they are put into the
 * PBE-encrypted parameter string.
 * <p>
 * Spec, shared with the server: "AES/ECB/PKCS5Padding"; the key is the UTF-8 bytes of the key
 * text copied into a 16-byte array (zero-padded when shorter, cut when longer); the plain text
 * is encrypted as UTF-8; the result is {@link PBECoder#byte2hex} text (upper-case hex), so it
 * holds no '=' or '&' that would clash with the "k=v&..." separators.
 */
public class AesUtil {

	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	private static final int KEY_LENGTH = 16;

	public static String encrypt(String plain, String key) throws Exception {
		byte[] keyBytes = key.getBytes("UTF-8");
		byte[] raw = new byte[KEY_LENGTH];
		System.arraycopy(keyBytes, 0, raw, 0, Math.min(keyBytes.length, KEY_LENGTH));

		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(raw, "AES"));
		return PBECoder.byte2hex(cipher.doFinal(plain.getBytes("UTF-8")));
	}
}
