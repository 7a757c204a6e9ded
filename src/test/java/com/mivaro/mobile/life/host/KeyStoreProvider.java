/*
 * Makes an in-memory AndroidKeyStore for the JVM: a provider under that name registers a KeyStore
 * and an AES KeyGenerator, and both use one static map of keys by alias. The generator takes its
 * alias from the KeyGenParameterSpec passed to init, creates a random 256-bit AES key and stores
 * it; the store then reads, lists and deletes those keys. Init must come before generateKey, since
 * a null alias cannot go into the map. Keys live as long as the JVM, so tests run in the same JVM
 * share them.
 */
package com.mivaro.mobile.life.host;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * The device's keystore ("AndroidKeyStore"), which Robolectric lacks: AES keys made under an alias
 * and kept in memory for the run.
 */
final class KeyStoreProvider extends Provider {

	/**
	 * AppHost removes any provider under this name and then adds this one.
	 */
	static final String NAME = "AndroidKeyStore";

	/**
	 * Static, so that a key made by any Generator can be found by any Store instance.
	 */
	private static final Map<String, Key> KEYS = new ConcurrentHashMap<>();

	KeyStoreProvider() {
		super(NAME, "1.0", "the device keystore, in memory");
		// The JCA builds these classes by name, so they must stay public with a no-argument
		// constructor.
		put("KeyStore." + NAME, Store.class.getName());
		put("KeyGenerator.AES", Generator.class.getName());
	}

	public static final class Generator extends KeyGeneratorSpi {

		private String alias;

		@Override
		protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
			// Throws ClassCastException for any other spec type.
			alias = ((KeyGenParameterSpec) params).getKeystoreAlias();
		}

		@Override
		protected void engineInit(SecureRandom random) {
			throw new UnsupportedOperationException("a key needs its alias");
		}

		@Override
		protected void engineInit(int keysize, SecureRandom random) {
			throw new UnsupportedOperationException("a key needs its alias");
		}

		@Override
		protected SecretKey engineGenerateKey() {
			// The key is always 32 bytes, whatever size the spec asks for.
			byte[] raw = new byte[32];
			new SecureRandom().nextBytes(raw);
			SecretKey key = new SecretKeySpec(raw, "AES");
			// The same alias replaces the earlier key; a null alias throws NullPointerException in
			// ConcurrentHashMap.
			KEYS.put(alias, key);
			return key;
		}
	}

	public static final class Store extends KeyStoreSpi {

		@Override
		public Key engineGetKey(String alias, char[] password) {
			// The password is ignored; an unknown alias gives null.
			return KEYS.get(alias);
		}

		@Override
		public boolean engineContainsAlias(String alias) {
			return KEYS.containsKey(alias);
		}

		@Override
		public boolean engineIsKeyEntry(String alias) {
			return KEYS.containsKey(alias);
		}

		@Override
		public void engineDeleteEntry(String alias) {
			KEYS.remove(alias);
		}

		@Override
		public Enumeration<String> engineAliases() {
			// The enumeration runs over the map's live key set.
			return Collections.enumeration(KEYS.keySet());
		}

		@Override
		public int engineSize() {
			return KEYS.size();
		}

		@Override
		public void engineLoad(InputStream stream, char[] password) {
		}

		@Override
		public Certificate[] engineGetCertificateChain(String alias) {
			// Certificate queries answer null or false, since the map holds only secret keys.
			return null;
		}

		@Override
		public Certificate engineGetCertificate(String alias) {
			return null;
		}

		@Override
		public Date engineGetCreationDate(String alias) {
			return null;
		}

		@Override
		public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
			throw new UnsupportedOperationException("keys are made inside");
		}

		@Override
		public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
			throw new UnsupportedOperationException("keys are made inside");
		}

		@Override
		public void engineSetCertificateEntry(String alias, Certificate cert) {
			throw new UnsupportedOperationException("keys only");
		}

		@Override
		public boolean engineIsCertificateEntry(String alias) {
			return false;
		}

		@Override
		public String engineGetCertificateAlias(Certificate cert) {
			return null;
		}

		@Override
		public void engineStore(OutputStream stream, char[] password) {
			throw new UnsupportedOperationException("kept inside");
		}
	}
}
