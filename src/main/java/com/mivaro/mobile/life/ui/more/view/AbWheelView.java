package com.mivaro.mobile.life.ui.more.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * 文件描述：滚轮选择控件
 * Shows the current item in the middle with a few items above and below it; the label is drawn
 * to the right of the middle value. Dragging moves the items and on release the wheel snaps to
 * the item nearest the middle. Indexes wrap around at both ends.
 */
public class AbWheelView extends View {

	/** Visible rows, the current one in the middle. */
	private static final int VISIBLE_ITEMS = 5;

	/** Text sizes given to the 3-arg setters are for a 480x800 screen. */
	private static final float BASE_WIDTH = 480f;
	private static final float BASE_HEIGHT = 800f;

	private AbWheelAdapter adapter;
	private int currentItem = 0;
	private String label;

	private Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint linePaint = new Paint();
	private int valueTextColor;

	/** Drag offset of the items in pixels; positive moves them down. */
	private float scrollOffset = 0;
	private float lastTouchY;
	private float downTouchY;
	private boolean isScrolling = false;
	private int touchSlop;
	private ValueAnimator snapAnimator;

	public AbWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		valuePaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(Color.LTGRAY);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAdapter(AbWheelAdapter adapter) {
		this.adapter = adapter;
		requestLayout();
		invalidate();
	}

	/**
	 * The wheel always wraps; its one caller (SelectTimeDialog) asks for that.
	 */
	public void setCyclic(boolean isCyclic) {
	}

	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	/**
	 * Index of the item in the middle.
	 */
	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Moves to the given index; an index outside the range wraps.
	 */
	public void setCurrentItem(int index) {
		int count = adapter.getItemsCount();
		index = ((index % count) + count) % count;
		if (snapAnimator != null) {
			snapAnimator.cancel();
		}
		scrollOffset = 0;
		currentItem = index;
		invalidate();
	}

	public void setValueTextSize(int size, int screenWidth, int screenHeight) {
		valuePaint.setTextSize(scaleSize(size, screenWidth, screenHeight));
		requestLayout();
		invalidate();
	}

	public void setLabelTextSize(int size, int screenWidth, int screenHeight) {
		labelPaint.setTextSize(scaleSize(size, screenWidth, screenHeight));
		requestLayout();
		invalidate();
	}

	public void setValueTextColor(int color) {
		valueTextColor = color;
		valuePaint.setColor(color);
		invalidate();
	}

	public void setLabelTextColor(int color) {
		labelPaint.setColor(color);
		invalidate();
	}

	private float scaleSize(int size, int screenWidth, int screenHeight) {
		return size * Math.min(screenWidth / BASE_WIDTH, screenHeight / BASE_HEIGHT);
	}

	private int getItemHeight() {
		return (int) (valuePaint.getTextSize() * 1.8f);
	}

	/** Width kept for the value column: the adapter's maximum length in digit widths. */
	private float getValueWidth() {
		return valuePaint.measureText("0") * adapter.getMaximumLength();
	}

	private float getLabelWidth() {
		return labelPaint.measureText(label) + labelPaint.getTextSize() / 4;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = (int) (getValueWidth() + getLabelWidth() + valuePaint.getTextSize())
				+ getPaddingLeft() + getPaddingRight();
		int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = adapter.getItemsCount();
		int itemHeight = getItemHeight();
		float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		float contentWidth = getValueWidth() + getLabelWidth();
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - contentWidth) / 2f;
		float valueX = left + getValueWidth() / 2f;

		// The band around the middle row.
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);

		Paint.FontMetrics fm = valuePaint.getFontMetrics();
		float textShift = -(fm.ascent + fm.descent) / 2f;
		int half = VISIBLE_ITEMS / 2;
		int alpha = Color.alpha(valueTextColor);
		// One more row on each side so a row sliding in is drawn too.
		for (int i = -half - 1; i <= half + 1; i++) {
			int index = (((currentItem + i) % count) + count) % count;
			String text = adapter.getItem(index);
			float y = centerY + i * itemHeight + scrollOffset;
			// Rows fade with their distance from the middle.
			float distance = Math.min(Math.abs(y - centerY) / itemHeight, half + 1);
			valuePaint.setAlpha((int) (alpha * (1 - distance / (half + 1))));
			canvas.drawText(text, valueX, y + textShift, valuePaint);
		}
		valuePaint.setColor(valueTextColor);

		Paint.FontMetrics lfm = labelPaint.getFontMetrics();
		canvas.drawText(label, left + getValueWidth() + labelPaint.getTextSize() / 4,
				centerY - (lfm.ascent + lfm.descent) / 2f, labelPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (snapAnimator != null) {
				snapAnimator.cancel();
			}
			downTouchY = lastTouchY = event.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!isScrolling) {
				if (Math.abs(event.getY() - downTouchY) < touchSlop) {
					return true;
				}
				isScrolling = true;
			}
			dragBy(event.getY() - lastTouchY);
			lastTouchY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (isScrolling) {
				snap();
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Moves the items by dy pixels; the current item follows the row nearest the middle.
	 */
	private void dragBy(float dy) {
		int count = adapter.getItemsCount();
		int itemHeight = getItemHeight();
		scrollOffset += dy;
		int index = currentItem;
		while (scrollOffset > itemHeight / 2f) {
			scrollOffset -= itemHeight;
			index--;
		}
		while (scrollOffset < -itemHeight / 2f) {
			scrollOffset += itemHeight;
			index++;
		}
		currentItem = ((index % count) + count) % count;
		invalidate();
	}

	/** Slides the current item back to the middle, then ends the scroll. */
	private void snap() {
		snapAnimator = ValueAnimator.ofFloat(scrollOffset, 0);
		snapAnimator.setDuration(150);
		snapAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scrollOffset = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		snapAnimator.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				scrollOffset = 0;
				snapAnimator = null;
				isScrolling = false;
				invalidate();
			}
		});
		snapAnimator.start();
	}
}
