/*
 * Runs one JSON request and reports the raw response text to an IHttpListener, from a local cache
 * or from the network. httpConnect chooses: with a cache policy asking for cache use,
 * buildDbCacheSearch looks up a stored response by the policy's search params and falls back to
 * buildHttpConnection on a miss. buildHttpConnection joins prefix and action, sends params as a
 * query string or form body depending on addNVS, reads a plain or gzip body, calls back, may store
 * the body for later cache reads, and closes the connection.
 */
package com.mivaro.mobile.sdk.network.request;

import com.mivaro.mobile.life.SuningLifeApplication;
import com.mivaro.mobile.life.utils.FunctionUtils;
import com.mivaro.mobile.sdk.helper.LogX;
import com.mivaro.mobile.sdk.network.ISuningHttpConnection;
import com.mivaro.mobile.sdk.network.bridge.IHttpListener;
import com.mivaro.mobile.sdk.network.bridge.IHttpUseCache;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.util.EntityUtils;

/**
 * Subclasses supply the prefix, action and params; mHttpFactory and mBindObj come from Request.
 */
public abstract class JSONRequest extends Request {

	private IHttpListener mListener;
	/**
	 * Null with the one-argument constructor, which sends every call to the network and skips
	 * saving.
	 */
	private IHttpUseCache mUseCache;
	
	public JSONRequest(IHttpListener l) {
		mListener = l;
	}
	
	public JSONRequest(IHttpListener l, IHttpUseCache useCache) {
		mListener = l;
		mUseCache = useCache;
	}
	
	@Override
	protected void httpConnect(boolean addNVS) {
		if (mUseCache != null && mUseCache.isUseCache()) {
			buildDbCacheSearch(addNVS);
		} else {
			buildHttpConnection(addNVS);
		}
	}
	
	protected void buildDbCacheSearch(boolean addNVS) {
		String[] searchParams = mUseCache.getSearchParams();
		// Null or empty params fail at once with USE_CACHE_ERR_MSG_NO_PARAMS and no network call.
		if (searchParams == null || searchParams.length == 0) {
			notifyFailure(IHttpUseCache.USE_CACHE_ERR_MSG_NO_PARAMS, "数据库缓存无参数");
			return ;
		}
		// Reads slot 1 of the shared request cache, the same slot and params the save after a
		// network success writes.
		String msg = SuningLifeApplication.getInstance().mBaseRequestCache.get(1, searchParams);
		if (msg == null) {
			mUseCache.setIsHistoryData(false, 0);
			buildHttpConnection(addNVS);
		} else {
			LogX.d("Json From dbCache-------->", msg);
			mUseCache.setIsHistoryData(true, SuningLifeApplication.getInstance()
					.mBaseRequestCache.getHistoryTime());
			notifySuccess(msg);
		}
	}
	
	protected void buildHttpConnection(boolean addNVS) {
		
		String prefix = getPrefix();
		String action = getAction();
		
		long current = System.currentTimeMillis();
		ISuningHttpConnection conn = null;
		// Stays -1 if a failure happens before a response code is read, so that is the errorCode
		// callbacks then get.
		int state = -1;
		// Set only once the success callback returns, so a later exception from caching or
		// consumeContent does not also trigger a failure callback.
		boolean notified = false;
		try {
			StringBuffer uri = new StringBuffer();
			uri.append(prefix).append(action);
			
			List<NameValuePair> nvps = getPostParams();
			// With addNVS false the params are URL-encoded onto the query string; with true they
			// go in the form body below.
			if(!addNVS && nvps != null) {
				uri.append(getParamStr(nvps));
			}
			LogX.d(this, "URL : " + uri.toString());
			
			
			conn = mHttpFactory.createConnection(uri.toString(), addNVS);
			if(conn == null) {
				throw new IOException("conn is null;");
			}
			// Posting needs params; the null case throws a RuntimeException that the generic
			// Exception catch reports.
			if(addNVS) {
				if(nvps == null) {
					throw new RuntimeException("Request params may not be null in post method.");
				} else {
					conn.setUrlEncodedFormEntity(nvps);
				}
			}
			
			state = conn.getResponseCode();
			LogX.e(this, "Response Code : " + state);
			
			conn.handleResponseStatusCode(state);
			
			HttpEntity entity = conn.getResponseEntity();

			String resp;
			Header ce = entity.getContentEncoding();
			
			// Gzip is detected case-insensitively from Content-Encoding; otherwise EntityUtils
			// decodes with the entity's charset, falling back to UTF-8.
			if(ce != null && "gzip".equalsIgnoreCase(ce.getValue())) {
				resp = FunctionUtils.inputStream2String(new GZIPInputStream(entity.getContent()));
			} else {
				resp = EntityUtils.toString(entity, "UTF-8");
			}

			notifySuccess(resp);
			notified = true;
			
			// Saving runs after the listener already has the body; only null params skip it here.
			if(mUseCache != null && mUseCache.isSaveResponseData() 
					&& mUseCache.getSearchParams() != null) {
				long time = System.currentTimeMillis();
				SuningLifeApplication.getInstance().mBaseRequestCache
						.put(1, resp, mUseCache.getSearchParams());
				LogX.e(this, "Insert Item Time Slide : " + (System.currentTimeMillis() - time));
			}

			entity.consumeContent();

		} catch (ConnectTimeoutException e) {
			// The two timeout catches come before IOException because both exception types are
			// IOException subclasses.
			if (!notified) notifyFailure(state, "请求连接超时");
			LogX.jw("SocketTimeoutException", e);
		} catch (SocketTimeoutException e) {
			if (!notified) notifyFailure(state, "套接字操作超时");
			LogX.jw("SocketTimeoutException", e);
		} catch (IOException e) {
			if (!notified) notifyFailure(state, e.toString());
			LogX.jw("IOException", e);
		} catch (Exception e) {
			if (!notified) notifyFailure(state, "未知异常产生");
			LogX.jw("Exception", e);
		} catch (OutOfMemoryError e) {
			// OutOfMemoryError is an Error, not an Exception, so it needs its own catch.
			if (!notified) notifyFailure(state, "内存溢出异常");
			LogX.jw("OutOfMemoryError", e);
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (IOException e) {
					// Close errors go through the same failure callback, with the last known
					// state, unless the listener was already notified.
					if (!notified) notifyFailure(state, "关闭连接出现异常");
					LogX.jw("IOException", e);
				}
			}
		}
		
		LogX.d(this, "Time Slide : " + (System.currentTimeMillis() - current));
	}
	
	/**
	 * Both notify methods do nothing without a listener and pass mBindObj as the listener's extra
	 * argument.
	 */
	protected void notifySuccess(String result) {
		if (mListener != null) {
			mListener.onHttpSuccess(result, mBindObj);
		}
	}

	protected void notifyFailure(int errorCode, String errorMsg) {
		if (mListener != null) {
			mListener.onHttpFailure(errorCode, errorMsg, mBindObj);
		}
	}
	
	/**
	 * Builds a query string with each name and value URL-encoded as UTF-8. For example [a=1, b=2]
	 * gives "?a=1&b=2", and an empty list gives "?".
	 */
	protected String getParamStr(List<NameValuePair> nvps) {
		StringBuffer sb = new StringBuffer();
		sb.append('?');
		for(NameValuePair nvp : nvps) {
			// Index 0 holds '?', so the first pair gets no '&'.
			if(sb.length() > 1) sb.append('&');
			// A null name or value encodes to null, which StringBuffer appends as the text null.
			sb.append(encode(nvp.getName())).append('=').append(encode(nvp.getValue()));
		}
		return sb.toString();
	}
	
	private static String encode(String s) {
		if (s == null) return null;
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this wrap is not expected to run.
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Appended directly after getPrefix with no separator, so one of the two must supply any
	 * slash.
	 */
	public abstract String getAction();

	public abstract String getPrefix();

	public abstract List<NameValuePair> getPostParams();


}
