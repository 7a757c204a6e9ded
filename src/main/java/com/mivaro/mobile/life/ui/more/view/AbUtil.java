package com.mivaro.mobile.life.ui.more.view;

/**
 * 文件描述：Wheel组件用到的字符串工具
 */
public class AbUtil {

	/**
	 * Display length of a string: characters outside ASCII (Chinese and other wide ones) count
	 * as 2, the rest as 1.
	 */
	public static int strLength(String str) {
		int length = 0;
		for (int i = 0; i < str.length(); i++) {
			length += str.charAt(i) < 0x80 ? 1 : 2;
		}
		return length;
	}
}
