/*
 * ScrollView that swaps two views when the scroll position crosses a set height. At or beyond
 * hight the target view is hidden and the replacement is shown; below it the original state
 * returns. isFixation records the current state, so each swap happens once per crossing instead of
 * on every scroll event. Nothing changes until both views are set.
 */
package com.mivaro.mobile.life.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * 团购外卖详情页
 */
public class GroupBuyDetailScrollView extends ScrollView {

	private View mTargetView;
	private View mReplacedView;
	private int hight;
	private boolean isFixation;

	public GroupBuyDetailScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		
		if (getScrollY() >= hight && !isFixation) {

			fixationView();
		}
		if (getScrollY() < hight && isFixation) {

			releaseView();
		}

		super.onScrollChanged(l, t, oldl, oldt);
	}

	private void fixationView() {

		if (mTargetView != null && mReplacedView != null) {

			mTargetView.setVisibility(View.INVISIBLE);
			mReplacedView.setVisibility(View.VISIBLE);
			isFixation = true;
		}
	}

	private void releaseView() {

		if (mTargetView != null && mReplacedView != null) {

			mTargetView.setVisibility(View.VISIBLE);
			mReplacedView.setVisibility(View.INVISIBLE);
			isFixation = false;
		}
	}

	public void setmTargetView(View mTargetView) {

		this.mTargetView = mTargetView;
	}

	public void setmReplacedView(View mReplacedView) {

		// The argument is cast to ViewGroup, so passing a view of any other type throws
		// ClassCastException.
		this.mReplacedView = (ViewGroup) mReplacedView;
	}

	public void setHight(int hight) {

		this.hight = hight;
	}
}
