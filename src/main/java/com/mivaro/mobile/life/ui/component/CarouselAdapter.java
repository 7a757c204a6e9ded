package com.mivaro.mobile.life.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * 轮播控件基类：保存点击、选中监听并负责通知
 * 
 */
public abstract class CarouselAdapter<T extends Adapter> extends ViewGroup {

	/**
	 * Called when an item is tapped.
	 */
	public interface OnItemClickListener {
		void onItemClick(CarouselAdapter<?> parent, View view, int position, long id);
	}

	/**
	 * Called when the selected item changes.
	 */
	public interface OnItemSelectedListener {
		void onItemSelected(CarouselAdapter<?> parent, View view, int position, long id);

		void onNothingSelected(CarouselAdapter<?> parent);
	}

	private OnItemClickListener mOnItemClickListener;
	private OnItemSelectedListener mOnItemSelectedListener;

	public CarouselAdapter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		mOnItemSelectedListener = listener;
	}

	/**
	 * Tells the click listener about a tap on the child at position.
	 */
	protected void performItemClick(View view, int position) {
		if (mOnItemClickListener != null) {
			mOnItemClickListener.onItemClick(this, view, position, position);
		}
	}

	/**
	 * Tells the selection listener about the child now selected.
	 */
	protected void fireOnSelected(View view, int position) {
		if (mOnItemSelectedListener != null) {
			mOnItemSelectedListener.onItemSelected(this, view, position, position);
		}
	}
}
