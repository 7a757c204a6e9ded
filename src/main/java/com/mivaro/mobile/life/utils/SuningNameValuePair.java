/*
 * Name-value pair for Apache HTTP parameters that re-decodes the value through a chosen charset,
 * ISO-8859-1 by default. Pairs compare and hash by both name and value.
 */
package com.mivaro.mobile.life.utils;

import com.mivaro.mobile.sdk.helper.LogX;

import java.io.UnsupportedEncodingException;

import org.apache.http.NameValuePair;
import org.apache.http.util.CharArrayBuffer;
import org.apache.http.util.LangUtils;

@SuppressWarnings("deprecation")
public class SuningNameValuePair implements NameValuePair, Cloneable {
	private final String name;
	private String value;

	public SuningNameValuePair(String name, String value) {
		this(name, value, "iso-8859-1");
	}

	public SuningNameValuePair(String name, String value, String charset) {
		if (name == null || charset == null)
			throw new IllegalArgumentException("Name may not be null");
		this.name = name;
		try {
			// The value is encoded with the platform default charset and decoded with charset, so
			// value must be non-null. On an unsupported charset the error is logged and value
			// stays null.
			this.value = new String(value.getBytes(), charset);
		} catch (UnsupportedEncodingException e) {
			LogX.e("SuningNameValuePair", "SuningNameValuePair");
		}
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public String toString() {
		// Capacity is sized exactly: name a and value bc give 1 + 1 + 2 = 4 chars for a=bc. A null
		// value gives just the name.
		int len = name.length();
		if (value != null)
			len += 1 + value.length();
		CharArrayBuffer buffer = new CharArrayBuffer(len);
		buffer.append(name);
		if (value != null) {
			buffer.append("=");
			buffer.append(value);
		}
		return buffer.toString();
	}

	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (this == obj)
			return true;
		if (obj instanceof SuningNameValuePair) {
			SuningNameValuePair nameValuePair = (SuningNameValuePair) obj;
			return name.equals(nameValuePair.name) && LangUtils.equals(value, nameValuePair.value);
		} else {
			return false;
		}
	}

	public int hashCode() {
		// Mixes in the name and then the value from seed 17, matching equals, which compares the
		// same two fields.
		int hash = 17;
		hash = LangUtils.hashCode(hash, name);
		hash = LangUtils.hashCode(hash, value);
		return hash;
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
