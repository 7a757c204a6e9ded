package com.mivaro.mobile.life.ui.more.view;

/**
 * 文件描述：Wheel组件的一个适配器类接口
 */
public interface AbWheelAdapter {
	/**
	 * 获取Item项
	 */
	String getItem(int index);
	
	/**
	 * 获取Item数目
	 */
	int getItemsCount();
	
	/**
	 * 获取Item长度
	 */
	int getMaximumLength();
	
}
