package com.mivaro.mobile.sdk.dbcache;

import android.content.Context;

import java.util.List;

public interface IRequestCache {
	
	/**
	 * 初始化缓存数据
	 * 
	 * @param context
	 */
	public void initialize(Context context);

	/**
	 * 缓存一条数据
	 * 
	 * @param accessType
	 * @param data
	 * @param md5Key
	 */
	public int put(int accessType, String data, String[] md5Key);

	/**
	 * 获取一条缓存
	 * 
	 * @param accessType
	 * @param md5Key
	 */
	public String get(int accessType, String[] md5Key);

	/**
	 * 获取全部缓存
	 * 
	 * @param accessType
	 * @param md5Key
	 */
	public List<String> getAll(int accessType, String[] md5Key);

	/**
	 * 清楚全部缓存
	 */
	public void clearAllCache();

	public void maintain();

	public void close();

	/**
	 * 获取历史纪录时间
	 */
	public long getHistoryTime();

}
