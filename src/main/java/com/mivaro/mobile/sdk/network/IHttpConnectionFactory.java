/*
 * Creates connections for URLs and lets callers set a proxy and timeout and get a
 * SuningHttpClient.
 */
package com.mivaro.mobile.sdk.network;

import java.io.IOException;

import org.apache.http.HttpHost;

public interface IHttpConnectionFactory {
    public ISuningHttpConnection createConnection(String url, boolean packetInterceptor)
            throws IOException, SecurityException;

    public void setProxy(HttpHost proxy);

    public void setTimeOut(int millis);

    public SuningHttpClient getClient();
}
