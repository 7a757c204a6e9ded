/*
 * Cache policy for a request: search params key the stored response, and two flags choose cache
 * lookup and saving.
 */
package com.mivaro.mobile.sdk.network.bridge;

public interface IHttpUseCache {

	public static final int USE_CACHE_ERR_MSG_NO_PARAMS = 1;
	
	/**
	 * 用于存储时作为唯一的搜索条件
	 * 
	 * @return
	 */
	public abstract String[] getSearchParams();
	
	/**
	 * 使用HTTP / 本地
	 * 
	 * @return
	 */
	public abstract boolean isUseCache();
	
	/**
	 * 从网络请求数据成功，是否需要保存
	 * 
	 * @return
	 */
	public abstract boolean isSaveResponseData();
	
	/**
	 * JSONRequest passes false and 0 on a cache miss, or true with the cache's history time on a
	 * hit.
	 */
	public abstract void setIsHistoryData(boolean isHistory, long savePoint);
	
}
