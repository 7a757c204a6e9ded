/*
 * FrameLayout that lets the user drag its content to the right and, past a threshold, slides it
 * off and asks a handler to exit the app. onInterceptTouchEvent claims a gesture once the finger
 * has moved right by more than a quarter of the screen width and by more than it moved vertically.
 * After that, onTouchEvent feeds moves to a GestureDetector whose onScroll drives a Scroller, and
 * on release the content either springs back or slides out. computeScroll applies the Scroller's
 * position; a negative x means the content is shifted right.
 */
package com.mivaro.mobile.life.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

public class HorizontalScrollFrameLayout extends FrameLayout implements GestureDetector.OnGestureListener {
    /**
     * what-value of the message sent to the handler from setHandler once the slide-out animation
     * has had time to finish.
     */
    public static final int MSG_EXIT_APP = 19238902;
	private static final String TAG = "HorizontalScrollFrameLayout";
	private final Scroller mScroller;
	private final GestureDetector mGestureDetector;
	private final int mScreenWidth; // 屏幕宽
	/**
	 * Fling speed threshold in pixels per second, twice the screen width, used by
	 * checkVeloToClose.
	 */
	private final int mVelocityXToGo;
	/**
	 * Rightward finger travel needed before the layout takes over a gesture: a quarter of the
	 * screen width, for example 270 px on a 1080-px screen.
	 */
	private final int mSlidToGo;
	private Handler mHandler;
	private VelocityTracker mVelocityTracker;

	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}

	private static final boolean ACT_BY_VELOCITY = false;

	public HorizontalScrollFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setClickable(true);
		this.setLongClickable(true);
		// AccelerateDecelerateInterpolator
		Interpolator sInterpolator = AnimationUtils.loadInterpolator(context, android.R.anim.accelerate_decelerate_interpolator);
		mScroller = new Scroller(context, sInterpolator);
		mGestureDetector = new GestureDetector(context, this);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		mScreenWidth = dm.widthPixels;
		mVelocityXToGo = mScreenWidth * 2;
		mSlidToGo = mScreenWidth / 4;
	}

	/**
	 * When false, onInterceptTouchEvent returns false at once and leaves touches to the children.
	 */
	private boolean mSlidAblility = true;

	int lastX = 0;
	int lastY = 0;
	boolean isBeingDraged = false; // 可能开始滑动了

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mSlidAblility) {
			return false;
		}
		final int act = ev.getAction();
		switch (act & MotionEvent.ACTION_MASK) {
			// A new gesture resets the anchor point and the drag flag. It also gives the detector
			// its down event, which later onScroll calls depend on, and starts or clears velocity
			// tracking.
			case MotionEvent.ACTION_DOWN:
				lastX = (int) ev.getX();
				lastY = (int) ev.getY();
				isBeingDraged = false;
				mGestureDetector.onTouchEvent(ev);
				if (mVelocityTracker == null) {
					mVelocityTracker = VelocityTracker.obtain();
				} else {
					mVelocityTracker.clear();
				}
				mVelocityTracker.addMovement(ev);
				break;
			case MotionEvent.ACTION_MOVE:
				int posx = (int) ev.getX();
				int posy = (int) ev.getY();
				int dx = posx - lastX;
				int dy = posy - lastY;
				// Only rightward movement counts: dx must exceed both |dy| and mSlidToGo, so a
				// leftward or mainly vertical move never starts a drag. Once set, the flag stays
				// true until the next down event, so the rest of the gesture goes to onTouchEvent.
				if (Math.abs(dy) < dx && dx > mSlidToGo) { // 水平，是否超过了滚动开始点。
					isBeingDraged = true;
					lastX = posx;
					lastY = posy;
				}
				break;
		}
		return isBeingDraged;
	}

	/**
	 * Scrolls to -width so the content leaves on the right, then schedules MSG_EXIT_APP after the
	 * scroller's duration. Without a handler the content only slides.
	 */
	private void slidToClose() {
		this.smoothScrollTo(-this.getWidth(), 0);
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage(MSG_EXIT_APP);
			mHandler.sendMessageDelayed(msg, mScroller.getDuration());
		}
	}

	public void setSlidAbility(boolean enabled) {
		mSlidAblility = enabled;
	}

	/**
	 * Measures velocity in pixels per second. A rightward, mostly horizontal fling faster than
	 * mVelocityXToGo slides the content out and sets isPendingClose.
	 */
	private boolean checkVeloToClose() {
		mVelocityTracker.computeCurrentVelocity(1000);
		final float vx = Math.abs(mVelocityTracker.getXVelocity());
		final float vy = Math.abs(mVelocityTracker.getYVelocity());
		if (mVelocityTracker.getXVelocity() > 0 && vx > vy && vx > mVelocityXToGo) {
			slidToClose();
			mVelocityTracker.recycle();
			isPendingClose = true;
		}
		return isPendingClose;
	}

	boolean isPendingClose = false;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Once a close is pending, every touch goes straight to the FrameLayout handling.
		if (isPendingClose) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_MOVE:
				// Moves go to the GestureDetector, which calls onScroll with the distance of each
				// step.
				return mGestureDetector.onTouchEvent(event);
			case MotionEvent.ACTION_UP:
				final int width = this.getWidth();
				// The scroller's x is negative when the content is shifted right, so negating it
				// gives the drag distance. On a 900-px wide view, x = -350 exceeds 300 and slides
				// out, while x = -200 springs back.
				int ix = -mScroller.getCurrX();
				if (ix < width / 3) {
					this.smoothScrollTo(0, 0); // 不超过1/3 回弹
				} else {
					slidToClose(); // 超过了1/3 滑出。
				}
				break;
		}
		return super.onTouchEvent(event);
	}

	public void smoothScrollTo(final int fx, final int fy) {
		// The delta is measured from the scroller's final position, not its current one, so the
		// new scroll always ends exactly at (fx, fy), even if it starts during another animation.
		final int dx = fx - mScroller.getFinalX();
		final int dy = fy - mScroller.getFinalY();
		smoothScrollBy(dx, dy);
	}

	public void smoothScrollBy(final int dx, final int dy) {
		// Each new scroll starts from the previous target. invalidate leads to computeScroll,
		// which runs the animation.
		mScroller.startScroll(mScroller.getFinalX(), mScroller.getFinalY(), dx, dy);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// While the scroller runs, each frame moves the view to the current position and requests
		// another frame, until the scroll finishes.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
		super.computeScroll();
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// distanceX is the previous position minus the new one, so dragging right gives a negative
		// value. A step that would push x above 0 snaps back to 0, which keeps the content from
		// moving left of its resting place.
		if (mScroller.getCurrX() + distanceX > 0) {
			this.smoothScrollTo(0, 0);
		} else {
			smoothScrollBy((int) distanceX, 0);
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}
}
