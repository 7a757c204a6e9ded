package com.mivaro.mobile.sdk.helper;

/**
 * Base64 encoding with the flags of android.util.Base64 (0 = DEFAULT: padded, a newline every 76
 * characters).
 */
public class Base64 {

    public static byte[] encode(byte[] input, int flags) {
        return android.util.Base64.encode(input, flags);
    }
}
