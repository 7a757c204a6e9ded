package com.mivaro.mobile.life.utils;

import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of single parameter values (e.g. userId) before they are put into the
 * PBE-encrypted parameter string.
 * <p>
 * Spec, shared with the server: "AES/ECB/PKCS5Padding"; the key is the UTF-8 bytes of the key
 * text copied into a 16-byte array (zero-padded when shorter, cut when longer); the plain text
 * is encrypted as UTF-8; the result is {@link PBECoder#byte2hex} text (upper-case hex), so it
 * holds no '=' or '&' that would clash with the "k=v&..." separators.
 * <p>
 * A value kept on the device (the remembered password) is encrypted apart from that, with a key
 * that the device's keystore makes and never hands out.
 */
public class AesUtil {

	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	private static final int KEY_LENGTH = 16;

	private static final String KEY_STORE = "AndroidKeyStore";

	private static final String STORED_KEY_ALIAS = "logonPwd";

	private static final String STORED_TRANSFORMATION = "AES/GCM/NoPadding";

	private static final int IV_LENGTH = 12;

	public static String encrypt(String plain, String key) throws Exception {
		byte[] keyBytes = key.getBytes("UTF-8");
		byte[] raw = new byte[KEY_LENGTH];
		System.arraycopy(keyBytes, 0, raw, 0, Math.min(keyBytes.length, KEY_LENGTH));

		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(raw, "AES"));
		return PBECoder.byte2hex(cipher.doFinal(plain.getBytes("UTF-8")));
	}

	/**
	 * Hex of the 12-byte IV, then hex of the cipher text.
	 */
	public static String encryptStored(String plain) throws Exception {
		Cipher cipher = Cipher.getInstance(STORED_TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, storedKey());
		return PBECoder.byte2hex(cipher.getIV()) + PBECoder.byte2hex(cipher.doFinal(plain.getBytes("UTF-8")));
	}

	/**
	 * What encryptStored was given, or "" for a value it cannot read (none, or one from another
	 * device).
	 */
	public static String decryptStored(String hex) {
		try {
			byte[] all = new byte[hex.length() / 2];
			for (int i = 0; i < all.length; i++) {
				all[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
			}
			Cipher cipher = Cipher.getInstance(STORED_TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, storedKey(), new GCMParameterSpec(128, all, 0, IV_LENGTH));
			return new String(cipher.doFinal(all, IV_LENGTH, all.length - IV_LENGTH), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	private static SecretKey storedKey() throws Exception {
		// The keystore makes such keys from Android 6 on; before that no password is kept.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			throw new GeneralSecurityException("no keystore key before Android 6");
		}
		KeyStore keyStore = KeyStore.getInstance(KEY_STORE);
		keyStore.load(null);
		if (keyStore.containsAlias(STORED_KEY_ALIAS)) {
			return (SecretKey) keyStore.getKey(STORED_KEY_ALIAS, null);
		}
		KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_STORE);
		generator.init(new KeyGenParameterSpec.Builder(STORED_KEY_ALIAS,
				KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
				.setBlockModes(KeyProperties.BLOCK_MODE_GCM)
				.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE).build());
		return generator.generateKey();
	}
}
