package com.mivaro.mobile.sdk.adapter;

import android.view.animation.Animation;

/**
 * Empty AnimationListener; subclasses override only the callbacks they need.
 */
public class AnimationListenerAdapter implements Animation.AnimationListener {

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
