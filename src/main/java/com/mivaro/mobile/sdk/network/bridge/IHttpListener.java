package com.mivaro.mobile.sdk.network.bridge;

/**
 * Callback pair that receives the outcome of one request; the trailing httpEvent values carry
 * whatever object the request was bound to.
 */
public interface IHttpListener {

	/**
	 * 网络请求响应回调接口
	 * @param result
	 * @param httpEvent
	 */
	public abstract void onHttpSuccess(String result, Object... httpEvent);

	/**
	 * 网络请求出错回调接口
	 * @param errorCode
	 * @param errMsg
	 * @param httpEvent
	 */
	public abstract void onHttpFailure(int errorCode, String errMsg ,Object... httpEvent);

}
