package com.mivaro.mobile.life.utils;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Password-based encryption of request parameters (the "data" field).
 * <p>
 * Spec, shared with the server: algorithm "PBEWithMD5AndDES" (DES/CBC/PKCS5Padding), key from
 * {@code new PBEKeySpec(password.toCharArray())}, {@code new PBEParameterSpec(salt, 100)}, i.e.
 * the caller's 8-byte salt and 100 iterations. The cipher text is sent as {@link #byte2hex}
 * text: two upper-case hex digits per byte.
 */
public class PBECoder {

	private static final String ALGORITHM = "PBEWithMD5AndDES";

	private static final int ITERATION_COUNT = 100;

	/**
	 * Encrypts data with a key derived from password and salt.
	 */
	public static byte[] encrypt(byte[] data, String password, byte[] salt) throws Exception {
		PBEKeySpec keySpec = new PBEKeySpec(password.toCharArray());
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(ALGORITHM);
		SecretKey key = keyFactory.generateSecret(keySpec);

		PBEParameterSpec paramSpec = new PBEParameterSpec(salt, ITERATION_COUNT);
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);
		return cipher.doFinal(data);
	}

	/**
	 * Upper-case hex, two digits per byte, e.g. {0x0a, (byte) 0xff} gives "0AFF".
	 */
	public static String byte2hex(byte[] b) {
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (int i = 0; i < b.length; i++) {
			String hex = Integer.toHexString(b[i] & 0xFF);
			if (hex.length() == 1) {
				sb.append('0');
			}
			sb.append(hex);
		}
		return sb.toString().toUpperCase();
	}
}
