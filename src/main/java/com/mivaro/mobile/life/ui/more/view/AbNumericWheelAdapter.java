package com.mivaro.mobile.life.ui.more.view;

/**
 * 文件描述：Wheel组件的数字适配器，显示从最小值到最大值的整数
 */
public class AbNumericWheelAdapter implements AbWheelAdapter {

	/**最小值*/
	private int minValue;

	/**最大值*/
	private int maxValue;

	/**
	 * 适配器
	 * @param minValue
	 * @param maxValue
	 */
	public AbNumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	/**
	 * 获取Item项: the text of minValue + index.
	 */
	@Override
	public String getItem(int index) {
		return Integer.toString(minValue + index);
	}

	/**
	 * 获取Item数目
	 */
	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	/**
	 * 获取Item长度: characters of the widest value (a minus sign counts).
	 */
	@Override
	public int getMaximumLength() {
		return Math.max(Integer.toString(minValue).length(), Integer.toString(maxValue).length());
	}

}
