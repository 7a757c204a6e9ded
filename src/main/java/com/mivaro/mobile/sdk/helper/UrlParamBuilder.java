package com.mivaro.mobile.sdk.helper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds "k=v&k=v" in insertion order, without URL-encoding (the result is encrypted before it
 * is sent). Putting a key again replaces its value in its first place; a null value becomes "".
 */
public class UrlParamBuilder {

    private final Map<String, String> mParams = new LinkedHashMap<String, String>();

    public UrlParamBuilder put(String key, String value) {
        mParams.put(key, value == null ? "" : value);
        return this;
    }

    public String build() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : mParams.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }
}
