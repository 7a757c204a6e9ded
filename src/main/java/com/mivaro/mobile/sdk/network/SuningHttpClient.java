/*
 * Wraps Apache HttpClient's DefaultHttpClient behind the HttpClient interface, with preset
 * connection, retry, cookie and proxy settings. newInstance builds the parameters and a
 * thread-safe connection manager, and the private constructor builds the inner client around one
 * shared HttpContext. Every execute and accessor call forwards to that inner client. Proxy
 * settings are held in static fields, so enableProxy affects clients made later by newInstance as
 * well as the current client's parameters. A per-thread flag, checked by a request interceptor,
 * lets a thread forbid itself from sending requests, and close shuts down the connection pool
 * once, off the calling thread.
 */
package com.mivaro.mobile.sdk.network;

import com.mivaro.mobile.sdk.helper.LogX;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieOrigin;
import org.apache.http.cookie.CookieSpec;
import org.apache.http.cookie.CookieSpecFactory;
import org.apache.http.cookie.MalformedCookieException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.impl.cookie.BrowserCompatSpec;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

public final class SuningHttpClient implements HttpClient {
    private static final String TAG = "SuningLife/HttpClient";

    /**
     * Starts at 0 and is returned by getMinGzipSize; being public, static and non-final, a change
     * here is seen by every caller.
     */
    public static long DEFAULT_SYNC_MIN_GZIP_BYTES = 0;
    /**
     * Static, so the last proxy passed to enableProxy is reused by newInstance while viaProxy is
     * true.
     */
    private static HttpHost mProxyHost;
    public static boolean viaProxy = false;

    /**
     * Non-null from construction until close; close uses it as a guard so the connection manager
     * is shut down at most once.
     */
    private RuntimeException mLeakedException;

    private final CoreHttpClient mCoreHttpClient;

    /**
     * Each thread sees only its own value; a thread that never called setThreadBlocked reads null
     * and is treated as allowed.
     */
    private static final ThreadLocal<Boolean> sThreadBlocked = new ThreadLocal<Boolean>();

    private static final HttpRequestInterceptor sThreadCheckInterceptor = new HttpRequestInterceptor() {

        public void process(HttpRequest request, HttpContext context) {
            // Runs before each request is sent, so a blocked thread fails with a RuntimeException
            // instead of opening a connection.
            if (sThreadBlocked.get() != null && sThreadBlocked.get()) {
                throw new RuntimeException("This thread forbids HTTP requests");
            }
        }
    };

    final class CoreHttpClient extends DefaultHttpClient {
        /**
         * Parent context for every request; it holds the auth schemes, cookie specs, credentials
         * and cookie store registered in the constructor.
         */
        private HttpContext mHttpContext;

        public HttpContext getmHttpContext() {
            return mHttpContext;
        }

        public CoreHttpClient(ClientConnectionManager conman, HttpParams params, HttpContext httpContext) {
            super(conman, params);
            if (null == httpContext) {
                throw new RuntimeException("CoreHttpClient won't accept null HttpContext.");
            }

            mHttpContext = httpContext;
            // Copying these registries into the shared context lets every request context look
            // them up from its parent, so cookies stored by one request are seen by later ones.
            mHttpContext.setAttribute(ClientContext.AUTHSCHEME_REGISTRY, getAuthSchemes());
            mHttpContext.setAttribute(ClientContext.COOKIESPEC_REGISTRY, getCookieSpecs());
            mHttpContext.setAttribute(ClientContext.CREDS_PROVIDER, getCredentialsProvider());
            mHttpContext.setAttribute(ClientContext.COOKIE_STORE, getCookieStore());
        }

        @Override
        protected HttpContext createHttpContext() {
            // Each request gets a child context: attributes set during one execution stay in the
            // child, while lookups of missing keys fall back to the shared parent.
            return new BasicHttpContext(mHttpContext);
        }

        @Override
        protected BasicHttpProcessor createHttpProcessor() {
            BasicHttpProcessor httpProcessor = super.createHttpProcessor();
            // Added to the default processor so the thread-block check runs together with the
            // standard request interceptors.
            httpProcessor.addRequestInterceptor(sThreadCheckInterceptor);
            return httpProcessor;
        }
    }

    private static final int RETRIED_TIME = 3;

    /**
     * Shared by all instances. Example: executionCount 4 exceeds RETRIED_TIME and stops; at count
     * 2 a NoHttpResponseException is retried, a ConnectException is not.
     */
    private static HttpRequestRetryHandler requestRetryHandler = new HttpRequestRetryHandler() {
        public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
            LogX.w(TAG, "retrying : " + exception.getClass().getName());
            if (executionCount > RETRIED_TIME) {
                return false;
            } else if (exception instanceof NoHttpResponseException) {
                return true;
            } else if (exception instanceof UnknownHostException || exception instanceof ConnectException
                    || exception instanceof SSLHandshakeException) {
                return false;
            } else {
                // For other IO errors, requests that can carry a body, such as POST or PUT, are
                // not repeated, while requests like GET are retried.
                HttpRequest httpRequest = (HttpRequest) context.getAttribute(ExecutionContext.HTTP_REQUEST);
                boolean sent = (httpRequest instanceof HttpEntityEnclosingRequest);
                if (!sent) {
                    return true;
                }
                return false;
            }
        }
    };

    CookieSpecFactory cookieSpecFactory = new CookieSpecFactory() {
        public CookieSpec newInstance(HttpParams params) {
            // Browser-compatible spec; a cookie for another domain or path than its origin's is refused
            return new BrowserCompatSpec() {
                @Override
                public void validate(Cookie cookie, CookieOrigin origin) throws MalformedCookieException {
                    // Defers to the browser-compatible checks unchanged.
                    super.validate(cookie, origin);
                }
            };
        }
    };

    // Returns a decompressing stream for gzip-encoded entities, null otherwise
    public static InputStream getUngzippedContent(HttpEntity entity) throws IOException {
        // Callers must read the plain body from the entity themselves whenever this returns null.
        InputStream responseStream = entity.getContent();
        if (responseStream == null) {
            return null;
        }
        Header header = entity.getContentEncoding();
        if (header == null) {
            return null;
        }
        String contentEncoding = header.getValue();
        if (contentEncoding == null) {
            return null;
        }
        // A substring test, so any encoding value containing "gzip", such as "x-gzip", is also
        // decompressed.
        if (contentEncoding.contains("gzip")) {
            return new GZIPInputStream(responseStream);
        }
        return null;
    }

    private SuningHttpClient(ClientConnectionManager conman, HttpParams params) {
        mLeakedException = new IllegalStateException("SuningLife/HttpClient created and never closed");

        // The field has no initializer, so the context is created here before the inner client
        // needs it.
        if (null == executeHttpContext) {
            executeHttpContext = new BasicHttpContext();
        }
        CoreHttpClient client = new CoreHttpClient(conman, params, executeHttpContext);
        HttpParams coreHttpParams = client.getParams();
        // Turns off Expect: 100-continue on the inner client's own parameters as well as in
        // newInstance.
        coreHttpParams.setParameter(HttpProtocolParams.USE_EXPECT_CONTINUE, false);
        client.setHttpRequestRetryHandler(requestRetryHandler);
        // The spec is registered under the name "yes" and the next line selects that same name as
        // the cookie policy; the two strings must match.
        client.getCookieSpecs().register("yes", cookieSpecFactory);
        client.getParams().setParameter(ClientPNames.COOKIE_POLICY, "yes");
        // Allows a redirect chain to revisit a URL it has already visited.
        client.getParams().setParameter(ClientPNames.ALLOW_CIRCULAR_REDIRECTS, true);

        mCoreHttpClient = client;
    }

    public CoreHttpClient getDelegate() {
        return mCoreHttpClient;
    }

    public static long getMinGzipSize() {
        return DEFAULT_SYNC_MIN_GZIP_BYTES;
    }

    public static SuningHttpClient newInstance(String userAgent) {
        final HttpParams params = new BasicHttpParams();
        // At most 24 pooled connections across all routes.
        ConnManagerParams.setMaxTotalConnections(params, 24);
        // Without stale checking, a pooled connection closed by the server shows up as an IO error
        // on use, which the retry handler may then repeat.
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        // Connect and read timeouts are both 20 * 1000 = 20000 ms.
        HttpConnectionParams.setConnectionTimeout(params, 20 * 1000);
        HttpConnectionParams.setSoTimeout(params, 20 * 1000);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        HttpClientParams.setRedirecting(params, true);

        if (userAgent != null) {
            HttpProtocolParams.setUserAgent(params, userAgent);
        }
        params.setParameter(HttpProtocolParams.USE_EXPECT_CONTINUE, false);
        // Only a proxy set earlier through enableProxy on some instance is applied to the new
        // client's defaults.
        if (viaProxy && mProxyHost != null) {
            params.setParameter(ConnRoutePNames.DEFAULT_PROXY, mProxyHost);
        }
        final SchemeRegistry schemeRegistry = new SchemeRegistry();

        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

        // The thread-safe manager lets one instance be shared by several threads calling execute
        // concurrently.
        ClientConnectionManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);

        return new SuningHttpClient(manager, params);
    }

    /**
     * Affects only the calling thread; pass true before work that must not touch the network and
     * false to allow it again.
     */
    public static void setThreadBlocked(boolean threadBlocked) {
        sThreadBlocked.set(threadBlocked);
    }

    public void enableProxy(String host, int port) {
        enableProxy(new HttpHost(host, port));
    }

    /**
     * Writes the static proxy fields and the current client's parameters, so later newInstance
     * calls also route through this proxy.
     */
    public synchronized void enableProxy(HttpHost proxy) {
        if (null != mCoreHttpClient) {
            viaProxy = true;
            mProxyHost = proxy;
            mCoreHttpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
        }
    }

    public synchronized void disableProxy() {
        viaProxy = false;
        if (null != mCoreHttpClient) {
            // Clears the route on this client only; mProxyHost keeps its value, but viaProxy is
            // false, so newInstance will not apply it.
            mCoreHttpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, null);
        }
    }

    public synchronized boolean isViaProxy() {
        return viaProxy;
    }

    private HttpContext executeHttpContext;

    public void close() {
        // A second call returns here because mLeakedException was cleared by the first.
        if (mLeakedException == null || getConnectionManager() == null) {
            return;
        }
        // Shutdown runs on a new thread so the caller does not wait while pooled connections are
        // closed.
        new Thread(new Runnable() {

            public void run() {
                getConnectionManager().shutdown();
            }
        }).start();
        mLeakedException = null;
    }

    public <T> T execute(HttpHost target, HttpRequest request, ResponseHandler<? extends T> responseHandler)
            throws IOException, ClientProtocolException {
        // All execute overloads forward to the inner client, so the retry handler, cookie policy,
        // thread check and shared context apply to each of them.
        return mCoreHttpClient.execute(target, request, responseHandler);
    }

    public <T> T execute(HttpHost target, HttpRequest request, ResponseHandler<? extends T> responseHandler,
            HttpContext context) throws IOException, ClientProtocolException {
        return mCoreHttpClient.execute(target, request, responseHandler, context);
    }

    public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> responseHandler) throws IOException,
            ClientProtocolException {
        return mCoreHttpClient.execute(request, responseHandler);
    }

    public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> responseHandler, HttpContext context) throws IOException,
            ClientProtocolException {
        return mCoreHttpClient.execute(request, responseHandler, context);
    }

    public HttpResponse execute(HttpHost target, HttpRequest request) throws IOException {
        return mCoreHttpClient.execute(target, request);
    }

    public HttpResponse execute(HttpHost target, HttpRequest request, HttpContext context) throws IOException {
        return mCoreHttpClient.execute(target, request, context);
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        return mCoreHttpClient.execute(request);
    }

    public HttpResponse execute(HttpUriRequest request, HttpContext context) throws IOException {
        return mCoreHttpClient.execute(request, context);
    }

    public ClientConnectionManager getConnectionManager() {
        return mCoreHttpClient.getConnectionManager();
    }

    public HttpParams getParams() {
        return mCoreHttpClient.getParams();
    }
}
