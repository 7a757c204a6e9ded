/*
 * Builds HTTP connections on top of one shared client wrapper and keeps the session objects (auth
 * schemes, cookie specs, credentials, cookies) alive when that client is re-created. ensureClient
 * does one of two things: it takes a snapshot of the live client's session objects, or, if the
 * client was discarded, it creates a new client and puts the snapshot back on it. Each connection
 * object builds a GET or POST and sends it only when the response is first needed. On sending, it
 * adds the stored cookies as a Cookie header and retries broken pipes; on unexpected errors it
 * throws the client away and rebuilds it. A static lock guards client creation and the static
 * open-connection count, so callers must set any request body before reading any part of the
 * response.
 */
package com.mivaro.mobile.sdk.network;

import android.os.Build;
import android.util.Log;

import com.mivaro.mobile.life.SuningLifeApplication;
import com.mivaro.mobile.life.utils.FunctionUtils;
import com.mivaro.mobile.sdk.helper.LogX;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.net.SocketException;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.auth.AuthSchemeRegistry;
import org.apache.http.client.CookieStore;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieSpecRegistry;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * 管理session的生存周期，以及SuningHttpClient的创建、销毁
 */
public class SuningHttpConnectionFactory implements IHttpConnectionFactory {

	/**
	 * Built once at class load from the OS release, the default locale's language and the device
	 * model.
	 */
	public static final String DEFAULT_USER_AGENT = "Mozilla/5.0(Linux; U; Android "
			+ Build.VERSION.RELEASE
			+ "; "
			+ Locale.getDefault().getLanguage()
			+ "; "
			+ Build.MODEL
			+ ") AppleWebKit/533.0 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";

	/**
	 * When true and the snapshot cookie store holds cookies, ensureClient keeps the existing
	 * snapshot instead of refreshing it from the live client.
	 */
	private boolean isLogin = false;
	private static final int MAX_WORKER_THREAD_COUNT = 16;
	/**
	 * Static, so it counts connections from every factory instance; the connection constructor
	 * increments it and close decrements it, both under lock.
	 */
	private static int numOpenConnection = 0;
	/**
	 * Static, so every factory instance and every connection shares one monitor for client
	 * creation, recovery and counting.
	 */
	private static final Object lock = new Object();
	private SuningHttpClient mClient;
	/**
	 * These four fields hold the session snapshot that ensureClient copies onto a newly created
	 * client.
	 */
	private AuthSchemeRegistry mAuthSchemeRegistry;
	private CookieSpecRegistry mCookieSpecRegistry;
	private CredentialsProvider mCredentialsProvider;
	private CookieStore mCookieStore;
	/**
	 * Read only when ensureClient creates a new client, so a change affects the next client and
	 * not the current one.
	 */
	private String userAgent = DEFAULT_USER_AGENT;

	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	/** 返回http链接工厂实例 */
	public SuningHttpConnectionFactory() {
		LogX.d(this, "DEFAULT_USER_AGENT : " + DEFAULT_USER_AGENT);
		ensureClient();
	}

	@Override
	public ISuningHttpConnection createConnection(String url,
			boolean usePostWithData) throws IOException {
		// Besides creating a client after close() or recovery, this call refreshes the session
		// snapshot from the live client.
		ensureClient();// 获取Client
		return new SuningHttpConnection(url, usePostWithData);
	}

	@Override
	public void setProxy(HttpHost httpHost) {
		// Does nothing after close() has nulled the client; the proxy is not remembered for a
		// later client.
		if (mClient != null) {
			mClient.enableProxy(httpHost);
		}
	}

	public void clearProxy() {
		if (mClient != null) {
			mClient.disableProxy();
		}
	}

	@Override
	public void setTimeOut(int delay) {
		// ensureClient keeps getParams from failing after close(); the same delay is used for both
		// the connect timeout and the socket read timeout.
		ensureClient();
		HttpParams params = mClient.getParams();
		HttpConnectionParams.setConnectionTimeout(params, delay);
		HttpConnectionParams.setSoTimeout(params, delay);
	}

	@Override
	public SuningHttpClient getClient() {
		// Returns null after close() until the next call that runs ensureClient.
		return mClient;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	/**
	 * Nulling the store as well as the client means the next client starts with a fresh session,
	 * because the restore step in ensureClient requires a non-null, non-empty store.
	 */
	public void close() {
		if (mClient != null) {
			mClient.close();
		}
		if (mCookieStore != null) {
			mCookieStore.clear();
		}
		mClient = null;
		mCookieStore = null;
	}

	/**
	 * 确保Client的合法存在
	 */
	private void ensureClient() {
		synchronized (lock) {
			try {
				if (mClient != null) {
					// 登录前session过期，登录后恢复到登录前状态，保存session值
					if (isLogin && mCookieStore != null
							&& !mCookieStore.getCookies().isEmpty()) {
						// 保留已保存的session
					} else {
						// Refreshes the snapshot from the live client so a later re-creation, such
						// as after tryToRecover, can carry the session over.
						mAuthSchemeRegistry = mClient.getDelegate().getAuthSchemes();
						mCookieSpecRegistry = mClient.getDelegate().getCookieSpecs();
						mCredentialsProvider = mClient.getDelegate().getCredentialsProvider();
						mCookieStore = mClient.getDelegate().getCookieStore();
					}
				} else { // 新建client
					// A new client gets the userAgent current at this moment.
					mClient = SuningHttpClient.newInstance(userAgent);
					HttpContext mHttpContext = mClient.getDelegate().getmHttpContext();
					// tryToRecover nulls mClient but leaves the snapshot fields, so here they
					// still hold the previous client's session. They are set on the new client
					// and on the context its requests inherit from.
					if (mCookieStore != null	&& !mCookieStore.getCookies().isEmpty()) {
						mClient.getDelegate().setAuthSchemes(mAuthSchemeRegistry);
						mClient.getDelegate().setCookieSpecs(mCookieSpecRegistry);
						mClient.getDelegate().setCredentialsProvider(mCredentialsProvider);
						mClient.getDelegate().setCookieStore(mCookieStore);
						mHttpContext.setAttribute("http.authscheme-registry",mAuthSchemeRegistry);
						mHttpContext.setAttribute("http.cookiespec-registry",mCookieSpecRegistry);
						mHttpContext.setAttribute("http.auth.credentials-provider",mCredentialsProvider);
						mHttpContext.setAttribute("http.cookie-store", mCookieStore);
					}
					// Allows up to MAX_WORKER_THREAD_COUNT (16) pooled connections per route on
					// the new client.
					ConnPerRouteBean localConnPerRouteBean = new ConnPerRouteBean(MAX_WORKER_THREAD_COUNT);
					ConnManagerParams.setMaxConnectionsPerRoute(mClient.getParams(),localConnPerRouteBean);
				}
				
			} catch (ConcurrentModificationException e) {
				// The exception is only logged, so the snapshot or client may be left partly
				// updated.
				LogX.je("ConcurrentModificationException", e);
			}
		}
	}

	class SuningHttpConnection implements ISuningHttpConnection {

		private UrlEncodedFormEntity mEntity;
		private HttpUriRequest request;
		private HttpResponse response;
		private ByteArrayOutputStream baos;

		private boolean closed;
		private int mRetryTimes = 0;
		private int maxRetryTimes = 3;

		/**
		 * HttpGet and HttpPost reject a malformed URL with a runtime exception; it is rethrown as
		 * IOException carrying the method flag and the URL.
		 */
		private SuningHttpConnection(String requestUrl, boolean usePostWithData)
				throws IOException {
			try {
				if (usePostWithData) {
					this.request = new HttpPost(requestUrl);
				} else {
					this.request = new HttpGet(requestUrl);
				}
			} catch (RuntimeException e) {
				throw new IOException("URISyntaxException in HttpUriRequest"
						+ ", post=" + usePostWithData + ", url=" + requestUrl);
			}
			synchronized (lock) {
				// Counted as soon as the object exists, even if the request is never sent; close()
				// balances it.
				numOpenConnection++;// 每new一个connection就加1
			}
		}

		public URI getURI() {
			return this.request.getURI();
		}
		

		private HttpResponse getResponse() throws IOException {
			// The request is sent at most once per connection; every response getter after the
			// first reuses this cached response.
			if (response != null) {
				return response;
			}
			// openDataInputStream gunzips only a body that starts with the gzip header.
			request.addHeader("Accept-Encoding", "gzip");
			URI url = request.getURI();
			// The http scheme's default port is re-registered before each send: 9080 when the URL
			// text contains ":9080", otherwise 80. The registry belongs to the shared client, so
			// the latest registration applies to all connections.
			if(url.toString().contains(":9080")){
				mClient.getConnectionManager().getSchemeRegistry().register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 9080));
			}else{
				mClient.getConnectionManager().getSchemeRegistry().register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			}
			try {
				// 发送请求，走重试设置
				LogX.i(this, "Is via proxy : " + mClient.isViaProxy());
				// A form entity takes precedence over bytes written to the output stream. The
				// casts rely on setUrlEncodedFormEntity and openDataOutputStream having accepted
				// only POST requests.
				if (null != mEntity) {
					((HttpPost) request).setEntity(mEntity);
					// Both entity types are repeatable, so reading the body here for the log does
					// not stop it from being sent.
					LogX.d(this, "request entity : " + EntityUtils.toString(((HttpPost) request).getEntity()));
				} else if (baos != null) {
					ByteArrayEntity bae = new ByteArrayEntity(baos.toByteArray());
					((HttpPost) request).setEntity(bae);
					LogX.d(this, "request entity : " + EntityUtils.toString(((HttpPost) request).getEntity()));
				}

				// Through a proxy the target host is built explicitly. For http its port follows the
				// same rule as the registration above; other schemes use the scheme registry.
				if (mClient.isViaProxy()) {
					URI uri = request.getURI();
					String schmeme = uri.getScheme();
					int portNumber = "http".equals(schmeme) ? (url.toString().contains(":9080") ? 9080 : 80) : mClient.getConnectionManager()	.getSchemeRegistry().getScheme(schmeme).getDefaultPort();
					HttpHost targetHost = new HttpHost(uri.getHost(), portNumber, schmeme);
					
					StringBuffer sb = new StringBuffer();
					List<Cookie> cookies = mClient.getDelegate().getCookieStore().getCookies();
					Log.d("cookie size----------", String.valueOf(cookies.size()));
					int cookSize = cookies.size();
					for (int i = 0; i < cookSize; i++) {
						// Skips any cookie named WC_USERACTIVITY_-1002 and any cookie whose value
						// is DEL; all other cookies are appended as name=value;.
						if (cookies.get(i).getName().equals("WC_USERACTIVITY_-1002") || cookies.get(i).getValue().equals("DEL")) { //去除DEL值
							
						} else {
							sb.append(cookies.get(i).getName()).append("=")
									.append(cookies.get(i).getValue())
									.append(";");
						}
					}
					// Publishes the client's current cookie list on the application object for use
					// elsewhere.
					SuningLifeApplication.getInstance().cookiesList = cookies;
					// For example, cookies a=1 and b=2 give "a=1;b=2;".
					request.setHeader("Cookie", sb.toString());
					
					response = mClient.execute(targetHost, request);

				} else {
					StringBuffer sb = new StringBuffer();
					List<Cookie> cookies = mClient.getDelegate().getCookieStore().getCookies();
					SuningLifeApplication.getInstance().cookiesList = cookies;
					int cookSize = cookies.size();
					for (int i = 0; i < cookSize; i++) {
						if (cookies.get(i).getName().equals("WC_USERACTIVITY_-1002") || cookies.get(i).getValue().equals("DEL")) { //去除DEL值
							
						} else {
							sb.append(cookies.get(i).getName()).append("=").append(cookies.get(i).getValue()).append(";");
						}
					}
					request.setHeader("Cookie", sb.toString());
					response = mClient.execute(request);

				}
				
				// Resets the counter after a successful send, so each later failure on this object
				// gets a full set of retries.
				mRetryTimes = 0;

			} catch (SocketException e) {
				// Broken pipe retry to timeOut.
				String errorMsg = e.getMessage();
				// Because the check is mRetryTimes++ < maxRetryTimes, a broken pipe is retried
				// with counter values 0, 1 and 2, which is three retries, and the fourth failure
				// throws. Any other socket error, and a broken pipe past the limit, is thrown as
				// IOException("Broken pipe") without recovery.
				if (errorMsg.contains("Broken pipe")
						&& mRetryTimes++ < maxRetryTimes) {
					LogX.jw(this, new SocketException(
							"--> Broken pipe retry times: " + mRetryTimes));
					return getResponse();
				}
				throw new IOException("Broken pipe");// 尝试重新发送请求超过阈值才能抛出异常
			} catch (IOException e) {
				// Other I/O errors propagate unchanged and leave the client in place.
				throw e;// 原样抛出
			} catch (Exception e) {
				// connection error
				tryToRecover();// 如果遇到意外异常则关闭httpclient。
				// Any other exception rebuilds the client first, then reports only the exception's
				// class name.
				throw new IOException(e.getClass().getName());
			}

			return response;
		}


		/**
		 * 遇到网络链接问题重新建立连接
		 */
		private void tryToRecover() {
			// Closes and nulls the client but keeps the snapshot fields, so ensureClient puts the
			// old session onto the replacement client.
			synchronized (lock) {
				if (mClient != null) {
					mClient.close();
					mClient = null;
				}
				ensureClient();
			}
		}

		/**
		 * 只释放响应内容，不关闭mClient；mClient保存了session及连接池，其close方法慎用。
		 */
		public void close() throws IOException {
			// Consuming the entity releases its pooled connection. The closed flag makes the
			// counter drop only once, even if close is repeated or consuming fails.
			synchronized (lock) {
				try {
					if (response != null && response.getEntity() != null) {
						response.getEntity().consumeContent();
					}
				} catch (Exception e) {
					String message = "Connection closed.  # of open connections="
							+ numOpenConnection;
					throw new IOException(message);
				} finally {
					if (!closed) {
						closed = true;
						numOpenConnection--;// 连接对象关闭后减1
					}
				}

			}
		}

		@Override
		public String getContentType() throws IOException {
			// Sends the request if it has not been sent yet; returns an empty string when the
			// response has no Content-Type.
			Header ct = getResponse().getEntity().getContentType();
			String contentType = "";
			if (ct != null) {
				contentType = ct.getValue();
			}
			return contentType;
		}

		@Override
		public String getHeaderField(int index) throws IOException {
			Header[] headers = getResponse().getAllHeaders();
			Header h = null;
			// An index outside 0..length-1 yields an empty string rather than an exception.
			if (index < headers.length && index >= 0) {
				h = headers[index];
			}

			String content = "";
			if (h != null) {
				content = h.getValue();
			}

			return content;
		}

		@Override
		public String getHeaderField(String key) throws IOException {

			Header h = getResponse().getFirstHeader(key);
			String content = "";
			if (h != null) {
				content = h.getValue();
			}
			return content;
		}

		@Override
		public String getHeaderFieldKey(int index) throws IOException {
			Header[] headers = getResponse().getAllHeaders();
			Header h = null;
			if (index < headers.length && index >= 0) {
				h = headers[index];
			}

			String content = "";
			if (h != null) {
				content = h.getName();
			}
			return content;
		}

		@Override
		public long getLength() throws IOException {
			return getResponse().getEntity().getContentLength();
		}

		@Override
		public String getProtocolName() {
			throw new UnsupportedOperationException();
		}

		@Override
		public int getResponseCode() throws IOException {
			// Stays 99 only when sending throws UnknownHostException. It becomes -1 when there is
			// no response or no status line; other IOExceptions propagate.
			int statusCode = 99;
			try {
				HttpResponse r = getResponse();
				if(null != r) {
					StatusLine statusLine = r.getStatusLine();
					if (null != statusLine) {
						statusCode = getResponse().getStatusLine().getStatusCode();
					} else {
						statusCode = -1;
					}
				} else {
					statusCode = -1;
				}
			} catch (UnknownHostException e) {
				// 网络不可到达
			}
			return statusCode;
		}

		@Override
		public String getResponseMessage() throws IOException {
			// Reads the whole body as a string through the gzip detection in openDataInputStream.
			return FunctionUtils.inputStream2String(openDataInputStream());
		}

		@Override
		public boolean isHttps() {
			return "https".equals(request.getURI().getScheme());
		}

		@Override
		public void notifyTimeout() {
		}

		@Override
		public HttpEntity getResponseEntity() throws IOException {
			return getResponse().getEntity();
		}

		@Override
		public DataInputStream openDataInputStream() throws IOException {
			InputStream stream = getResponse().getEntity().getContent();

			/**
			 * 接收从服务器返回的数据需解压一下
			 */
			PushbackInputStream pin = new PushbackInputStream(stream, 2);
			// Peeks at the first two bytes and pushes them back, then compares them with
			// GZIP_MAGIC's low byte followed by its high byte. An empty body (n is -1), a one-byte
			// body or any other prefix is returned undecoded.
			byte[] magic = new byte[2];
			int n = pin.read(magic);
			if (n > 0) {
				pin.unread(magic, 0, n);
			}
			if (n != 2 || (magic[0] & 0xff) != (GZIPInputStream.GZIP_MAGIC & 0xff)
					|| (magic[1] & 0xff) != (GZIPInputStream.GZIP_MAGIC >> 8)) {
				return new DataInputStream(pin);
			}
			GZIPInputStream gzipIn = new GZIPInputStream(pin);
			return new DataInputStream(gzipIn);
		}

		@Override
		public DataOutputStream openDataOutputStream() throws IOException {
			if (!(request instanceof HttpPost)) {
				String uri = String.valueOf(request.getURI());
				throw new IOException("Can't open output stream on a GET to "
						+ uri);
			}
			// The bytes written here become the POST body only if they are written before the
			// request is sent; after that, the response is cached and they are not sent.
			baos = new ByteArrayOutputStream();
			return new DataOutputStream(baos);
		}

		@Override
		public void setUrlEncodedFormEntity(List<NameValuePair> formParams)
				throws IOException {
			if (!(request instanceof HttpPost)) {
				String uri = String.valueOf(request.getURI());
				throw new IOException("Can't open output stream on a GET to "
						+ uri);
			}

			mEntity = new UrlEncodedFormEntity(formParams);
		}

		@Override
		public void setConnectionProperty(String key, String value)
				throws IOException {
			// Content-Length and Transfer-Encoding are dropped because HttpClient derives them
			// from the entity and refuses a request that already carries them.
			if (("Content-Length".equals(key) || "Transfer-Encoding"
					.equals(key)) == false) {
				request.setHeader(key, value);
			}
		}

		/**
		 * 根据http状态码判断网络数据请求情况
		 * 
		 * @param statusCode
		 * @return
		 */
		private String getCause(int statusCode) {
			// Maps a status code to a user-facing message; any code not listed gets the generic
			// network message without a code prefix.
			String message = "";
			switch (statusCode) {
			case HTTP_UNKNOW_HOST:// 网络连接错误
				message = getCauseReason(HTTP_UNKNOW_HOST, "网络物理连接错误！");
				break;
			case HTTP_MOVED_TEMP:
				message = getCauseReason(HTTP_MOVED_TEMP, "由于您长时间未操作，请重新登录!");
				break;
			case HTTP_NOT_MODIFIED:
				message = getCauseReason(HTTP_NOT_MODIFIED, "客户端发送了一个带条件的GET请求且该请求已被允许，而文档的内容并没有改变！");
				break;
			case HTTP_BAD_REQUEST:
				message = getCauseReason(HTTP_BAD_REQUEST, "请求包含语法错误，当前请求无法被服务器理解！");
				break;
			case HTTP_UNAUTHORIZED:
				message = getCauseReason(HTTP_UNAUTHORIZED, "当前请求需要用户验证！");
				break;
			case HTTP_FORBIDDEN:
				message = getCauseReason(HTTP_FORBIDDEN, "服务器已经理解请求，但是拒绝执行它！");
				break;
			case HTTP_NOT_FOUND:
				message = getCauseReason(HTTP_NOT_FOUND, "请求失败，请求所希望得到的资源未被在服务器上发现！");
				break;
			case HTTP_UNACCEPTABLE:
				message = getCauseReason(HTTP_UNACCEPTABLE, "请求的资源的内容特性无法满足请求头中的条件，因而无法生成响应实体！");
				break;
			case HTTP_INTERNAL_ERROR:
				message = getCauseReason(HTTP_INTERNAL_ERROR, "服务器遇到了意料不到的情况，不能完成客户的请求！");
				break;
			case HTTP_BAD_GATEWAY:
				message = getCauseReason(HTTP_BAD_GATEWAY, "作为网关或者代理工作的服务器尝试执行请求时，从上游服务器接收到无效的响应！");
				break;
			case HTTP_SERVICE_UNAVAILABLE:
				message = getCauseReason(HTTP_SERVICE_UNAVAILABLE, "服务不可用，服务器由于维护或者负载过重未能应答！");
				break;
			default:
				message = getCauseReason(0, "网络连接错误，请检查你的网络！");
				break;
			}
			return message;
		}

		/**
		 * 根据http状态码获得错误说明
		 * 
		 * @param code
		 * @param reason
		 * @return
		 */
		private String getCauseReason(int code, String reason) {
			String str = "";
			// Code 0 and HTTP_UNKNOW_HOST return the bare reason. Any other code gets a prefix,
			// for example 500 gives "错误500" followed by a newline and the reason.
			if (code == 0 || code == HTTP_UNKNOW_HOST) {
				str = reason;
			} else {
				str = "错误" + code + "\n" + reason;
			}
			return str;
		}

		@Override
		public void handleResponseStatusCode(int code) throws IOException {
			String message = "";
			Log.i("", "statusCode = " + code);
			message = getCause(code);
			// Only HTTP_OK returns normally; every other code, listed or not, throws an
			// IOException carrying the message from getCause.
			switch (code) {
			case HTTP_OK:
				return;
			case HTTP_UNKNOW_HOST:
			case HTTP_NOT_MODIFIED:
			case HTTP_BAD_REQUEST:
			case HTTP_UNAUTHORIZED:
			case HTTP_FORBIDDEN:
			case HTTP_NOT_FOUND:
			case HTTP_UNACCEPTABLE:
			case HTTP_INTERNAL_ERROR:
			case HTTP_BAD_GATEWAY:
			case HTTP_SERVICE_UNAVAILABLE:
				throw new IOException(message);
			default:
				throw new IOException(message);
			}
		}

	}
}
