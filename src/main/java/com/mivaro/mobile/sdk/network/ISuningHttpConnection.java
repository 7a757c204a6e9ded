package com.mivaro.mobile.sdk.network;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;

/**
 * HTTP Connection
 */
public interface ISuningHttpConnection {
	// HTTP Method
	public static final String METHOD_GET = "GET";
	public static final String METHOD_POST = "POST";
	public static final String METHOD_HEAD = "HEAD";

	// Request header property keys
	public static final String HEADER_KEY_USER_AGENT = "User-Agent";
	public static final String HEADER_KEY_ACCEPT = "Accept";
	public static final String HEADER_KEY_ACCEPT_CHARSET = "Accept-Charset";
	public static final String HEADER_KEY_COOKIE = "Cookie";
	public static final String HEADER_KEY_CONTENT_LENGTH = "Content-Length";
	public static final String HEADER_KEY_CONTENT_TYPE = "Content-Type";

	// Response header property keys
	public static final String HEADER_KEY_SET_COOKIE = "Set-Cookie";
	public static final String HEADER_KEY_LOCATION = "Location";

	// General HTTP response code
	public static final int HTTP_OK = 200;
	public static final int HTTP_CREATED = 201;
	public static final int HTTP_NOT_MODIFIED = 304;
	public static final int HTTP_NO_CONTENT = 204;
	public static final int HTTP_MULTI_STATUS = 207;
	public static final int HTTP_BAD_REQUEST = 400;
	public static final int HTTP_FORBIDDEN = 403;
	public static final int HTTP_NOT_FOUND = 404;
	public static final int HTTP_TEMP_REDIRECT = 307;
	public static final int HTTP_UNSUPPORTED_MEDIA_TYPE = 415;
	public static final int HTTP_REQUEST_TOO_LARGE = 413;
	public static final int HTTP_UNAUTHORIZED = 401;
	public static final int HTTP_INTERNAL_ERROR = 500;
	public static final int HTTP_BAD_GATEWAY = 502;
	public static final int HTTP_SERVICE_UNAVAILABLE = 503;
	public static final int HTTP_NOT_IMPLEMENTED = 501;
	public static final int HTTP_SEE_OTHER = 303;
	public static final int HTTP_MOVED_TEMP = 302;
	public static final int HTTP_MOVED_PERM = 301;
	public static final int HTTP_CONFLICT = 409;
	public static final int HTTP_REQUEST_TIMEOUT = 408;
	public static final int HTTP_UNKNOW_HOST = 99;
	public static final int HTTP_UNACCEPTABLE = 406;
	public static final int HTTP_LENGTH_REQUIRED = 411;

	/**
	 * get http entity
	 */
	public HttpEntity getResponseEntity() throws IOException;

	/**
	 * get URI
	 * 
	 * @return The original URI associated with this connection
	 */
	URI getURI();

	/**
	 * check https
	 */
	public boolean isHttps();

	/**
	 * Sets the general connection property specified by a key-value pair
	 * 
	 * @param key
	 * @param value
	 * @throws IOException
	 */
	public void setConnectionProperty(String key, String value)
			throws IOException;

	/**
	 * Open a non-modifiable <tt>DataInputStream</tt> to get data from the
	 * connection
	 * 
	 * @throws IOException
	 */
	public DataInputStream openDataInputStream() throws IOException;

	/**
	 * Releases the resources associated with this connection
	 * 
	 * @throws IOException
	 */
	public void close() throws IOException;

	/**
	 * Gets the value of the named header field of this connection, if any.
	 * 
	 * @throws IOException
	 */
	public String getHeaderField(String name) throws IOException;

	/**
	 * Gets the status code from an HTTP response message.
	 * 
	 * @throws IOException
	 */
	public int getResponseCode() throws IOException;

	/**
	 * Gets the status response message
	 * 
	 * @throws IOException
	 */
	public String getResponseMessage() throws IOException;

	/**
	 * 获取Header field In <tt>getHeaderField(int)</tt>
	 * 
	 * @param n
	 * @throws IOException
	 */
	public String getHeaderField(int n) throws IOException;

	/**
	 * Returns the key for the nth header field.
	 * 
	 * @param n
	 * @throws IOException
	 */
	public String getHeaderFieldKey(int n) throws IOException;

	/**
	 * Open a <tt>DataOutputStream</tt> to send data to the connection
	 * 
	 * @throws IOException
	 */
	public DataOutputStream openDataOutputStream() throws IOException;

	/**
	 * get http protocol name of current connection
	 */
	public String getProtocolName();

	/**
	 * set url encoded params entity
	 * 
	 * @param params
	 */
	public void setUrlEncodedFormEntity(List<NameValuePair> params)
			throws IOException;

	/**
	 * get length
	 */
	public long getLength() throws IOException;

	/**
	 * get content type
	 */
	public String getContentType() throws IOException;

	public void notifyTimeout();

	/**
	 * handle http response code
	 * 
	 * @param code
	 */
	public void handleResponseStatusCode(int code) throws IOException;
}
