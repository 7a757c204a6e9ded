/*
 * Builds a horizontal row of selectable items from two resource arrays named in XML attributes:
 * drawables and names at matching indices, each shown in an inflated carousel_item. Tapping an
 * unselected item selects it through scrollToChild, which updates every child's selected state and
 * tells the base class's selection listener; tapping the selected item reports a click instead.
 * onMeasure gives each item an equal share of the width, and onLayout places the items left to
 * right, each centred vertically. mSelectedPosition is the state shared by the click handler and
 * updateSelectedState.
 */
package com.mivaro.mobile.life.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivaro.mobile.life.R;

/**
 * 轮播栏：由 Items(图片数组) 和 Names(名称数组) 生成各项，排成一行。
 * 点未选中的项会选中它，点已选中的项才回调 onItemClick。
 * 
 */
public class Carousel extends CarouselAdapter<Adapter> {

	private int mSelectedPosition;

	public Carousel(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Carousel);
		int itemsId = a.getResourceId(R.styleable.Carousel_Items, 0);
		int namesId = a.getResourceId(R.styleable.Carousel_Names, 0);
		// Defaults to 0. The value is not range-checked, so an index past the last item leaves no
		// item selected.
		mSelectedPosition = a.getInteger(R.styleable.Carousel_SelectedItem, 0);
		a.recycle();
		addItems(context, itemsId, namesId);
		// Must follow addItems, because it only marks children that already exist.
		updateSelectedState();
	}

	/**
	 * Builds one carousel_item view per drawable, with the name at the same index.
	 */
	private void addItems(Context context, int itemsId, int namesId) {
		TypedArray images = getResources().obtainTypedArray(itemsId);
		TypedArray names = getResources().obtainTypedArray(namesId);
		LayoutInflater inflater = LayoutInflater.from(context);
		for (int i = 0; i < images.length(); i++) {
			View item = inflater.inflate(R.layout.carousel_item, this, false);
			((ImageView) item.findViewById(R.id.item_image)).setImageDrawable(images.getDrawable(i));
			((TextView) item.findViewById(R.id.item_text)).setText(names.getString(i));
			item.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The child index matches the array index as long as these items are the only
					// children added.
					int position = indexOfChild(v);
					if (position == mSelectedPosition) {
						performItemClick(v, position);
					} else {
						scrollToChild(position);
					}
				}
			});
			addView(item);
		}
		images.recycle();
		names.recycle();
	}

	/**
	 * Selects the child at position and reports it to the selection listener.
	 */
	public void scrollToChild(int position) {
		mSelectedPosition = position;
		updateSelectedState();
		fireOnSelected(getChildAt(position), position);
	}

	private void updateSelectedState() {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == mSelectedPosition);
		}
	}

	/**
	 * Every item gets an equal share of the width; the height is the tallest item's.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getChildCount();
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Example: width 320, padding 10 on each side, 4 items gives (320 - 20) / 4 = 75 px per
		// cell; integer division leaves any remainder unused on the right. With no children the
		// width is 0, which avoids dividing by zero.
		int cellWidth = count > 0 ? (width - getPaddingLeft() - getPaddingRight()) / count : 0;
		int maxHeight = 0;
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			int childHeightSpec = getChildMeasureSpec(heightMeasureSpec,
					getPaddingTop() + getPaddingBottom(), child.getLayoutParams().height);
			child.measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY), childHeightSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		int height = resolveSize(maxHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		int contentHeight = b - t - getPaddingTop() - getPaddingBottom();
		int left = getPaddingLeft();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			// Example: content height 100 and child height 60 give top = paddingTop + 20.
			int top = getPaddingTop() + (contentHeight - child.getMeasuredHeight()) / 2;
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			left += child.getMeasuredWidth();
		}
	}
}
