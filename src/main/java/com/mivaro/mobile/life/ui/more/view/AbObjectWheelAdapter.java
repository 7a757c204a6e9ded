/*
 * Wheel adapter over an object array. getItem returns an in-range element's toString text and null
 * otherwise, the count is the array length, and getMaximumLength returns the stored length
 * unchanged, so it stays -1 unless a length was supplied.
 */
package com.mivaro.mobile.life.ui.more.view;

/**
 * 文件描述：Wheel组件的一个适配器类实现
 */
public class AbObjectWheelAdapter<T> implements AbWheelAdapter {

	/**默认长度*/
	public static final int DEFAULT_LENGTH = -1;
	
	/**数据集合*/
	private T[] items;
	
	/**最大长度*/
	private int length;
	
	/**
	 * 适配器
	 * @param items
	 * @param length
	 */
	public AbObjectWheelAdapter(T[] items, int length) {
		this.items = items;
		this.length = length;
	}
	
	/**
	 * 适配器
	 * @param items
	 */
	public AbObjectWheelAdapter(T[] items) {
		this(items, DEFAULT_LENGTH);
	}

	/**
	 * 获取Item项
	 */
	@Override
	public String getItem(int index) {
		if (index >= 0 && index < items.length) {
			return items[index].toString();
		}
		return null;
	}

	/**
	 * 获取Item数目
	 */
	@Override
	public int getItemsCount() {
		return items.length;
	}

	/**
	 * 获取Item长度
	 */
	@Override
	public int getMaximumLength() {
		return length;
	}

}
