/*
 * Callbacks for when a wheel starts and finishes scrolling.
 */
package com.mivaro.mobile.life.ui.more.view;

/**
 * 文件描述：Wheel组件滑动监听器
 */
public interface AbOnWheelScrollListener {
		void onScrollingStarted(AbWheelView wheel);
		void onScrollingFinished(AbWheelView wheel);
}
