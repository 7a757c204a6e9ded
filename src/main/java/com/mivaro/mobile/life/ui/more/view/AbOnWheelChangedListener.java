/*
 * Callback told which wheel changed and its old and new values.
 */
package com.mivaro.mobile.life.ui.more.view;

/**
 * 文件描述：Wheel组件滑动改变的监听器
 */
public interface AbOnWheelChangedListener {
		void onChanged(AbWheelView wheel, int oldValue, int newValue);
}
