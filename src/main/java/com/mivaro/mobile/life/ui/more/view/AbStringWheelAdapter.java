/*
 * Wheel adapter over a list of strings; out-of-range indices yield null, and the maximum length is
 * either the fixed value given or computed from the items.
 */
package com.mivaro.mobile.life.ui.more.view;

import java.util.List;

/**
 * 文件描述：Wheel组件的一个适配器类实现
 */
public class AbStringWheelAdapter implements AbWheelAdapter {

	/**默认长度*/
	public static final int DEFAULT_LENGTH = -1;
	
	/**最大长度*/
	private int length = DEFAULT_LENGTH;
	
	/**数据集合*/
	private List<String> items;

	/**
	 * 适配器
	 * @param items
	 */
	public AbStringWheelAdapter(List<String> items) {
		this(items, DEFAULT_LENGTH);
	}
	
	/**
	 * 适配器
	 * @param items
	 * @param length
	 */
	public AbStringWheelAdapter(List<String> items, int length) {
		this.items = items;
		this.length = length;
	}
	
	/**
	 * 获取Item项
	 */
	@Override
	public String getItem(int index) {
		if (index >= 0 && index < items.size()) {
			return items.get(index);
		}
		return null;
	}

	/**
	 * 获取Item数目
	 */
	@Override
	public int getItemsCount() {
		return items.size();
	}

	/**
	 * 获取Item长度
	 */
	@Override
	public int getMaximumLength() {
		int result = 0;
		// A length of -1 means none was given, so every item is scanned and the largest
		// AbUtil.strLength result is kept; an empty list yields 0.
		if (length != DEFAULT_LENGTH) {
			result = length;
		} else {
			for (int i = 0; i < items.size(); i++) {
				String cur = items.get(i);
			    int l = AbUtil.strLength(cur);
				if (result < l) {
					result = l;
				}
			}
		}
		return result;
	}

}
