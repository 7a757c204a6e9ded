/*
 * Pull-to-refresh ScrollView: once a listener is set, a header inflated at construction is
 * inserted at the top of the single child and kept hidden by a negative top padding equal to its
 * measured height. Touches at scroll position zero turn finger travel into header padding and move
 * a state field through done, pulling, release-ready and refreshing, with changeHeaderViewByState
 * applying each state's padding and tip text. Releasing when release-ready runs a stepwise
 * animation, driven by smoothScroll and SmoothScrollRunnable, that lifts the header to padding 0
 * and then calls the listener. The caller must then call onRefreshComplete, which sets success or
 * failure and runs the hide animation back to the done state.
 */
package com.mivaro.mobile.life.widgets;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mivaro.mobile.life.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class RefreshScrollView extends ScrollView {
	// 最顶部的View
	private View mHeadView;
	// 加载进度图片
	private ImageView mProgressBarImage;
	// 提示文字控件
	private TextView mTipText;
	// 显示最后刷新时间文字控件
	private TextView mLastUpdateText;
	// 最顶部View的高度
	private int mHeadContentHeight;
	// 控制是否可以刷新
	private boolean isRefreshable = false;
	// 标记是否由松开状态回退到下拉状态
	private boolean isBack;
	/**
	 * Spins the progress image two full turns every 1.2 s without end, from onRefresh until
	 * onRefreshComplete clears it.
	 */
	private RotateAnimation mBarLoadingAnimation;
	// 用来监听刷新结果
	private OnRefreshListener refreshListener;
	// 每次按下的时候Y轴的坐标
	private int mStartY;
	// 记录HeadView paddingTop的高度用作计算Y轴瞬时移动的距离
	private int mHeadViewPaddingTopHeight;
	// 记录平滑滑动已经经过的时间
	private int mDelayMillis;
	// 是否已记录按下时的Y轴坐标
	private boolean isRecored;

	/**
	 * Values of mRefreshState; a pull can only start in REFRESH_DONE, and move and release
	 * handling skip REFRESH_DOING.
	 */
	private final int REFRESH_DONE = 0;
	private final int REFRESH_DOING = 1;
	private final int REFRESH_DROPING = 2;
	private final int REFRESH_PULLING = 3;
	private final int REFRESH_SUCCESS = 4;
	private final int REFRESH_FAILURE = 5;
	/**
	 * Finger travel is divided by this before becoming header padding: with a 150 px header, 300
	 * px of drag gives -150 + 100 = -50, and 450 px reaches 0, the release-ready threshold.
	 */
	private final int RATIO = 3;

	/**
	 * Reused rotation for the progress image; it only takes effect because the image uses the
	 * MATRIX scale type set at init.
	 */
	private Matrix matrix;

	/**
	 * 头部刷新视图回复到初始状态需要持续的时间
	 */
	private final int HEADVIEW_HIDEN_TIME = 1000;

	/**
	 * 头部刷完数据之后上抬所需要的时间
	 */
	private final int HEADVIEW_UP_TIME = 600;

	/**
	 * At most one step is pending, because smoothScroll removes the previous runnable before
	 * posting a new one.
	 */
	private SmoothScrollRunnable mCurrentSmoothScrollRunnable;

	private int mRefreshState;

	public RefreshScrollView(Context context) {
		super(context);
		initHeadView(context);
	}

	public RefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeadView(context);
	}

	private void initHeadView(Context context) {
		// Inflated with no parent, so it has no layout params and measureView falls back to
		// match-parent width and wrap-content height.
		mHeadView = LayoutInflater.from(context).inflate(
				R.layout.util_home_refresh_header, null);
		mProgressBarImage = (ImageView) mHeadView.findViewById(R.id.homeprogressbar);
		mProgressBarImage.setScaleType(ImageView.ScaleType.MATRIX);
		matrix = new Matrix();
		mProgressBarImage.setImageMatrix(matrix);
		mTipText = (TextView) mHeadView
				.findViewById(R.id.head_tipsTextView);
		mLastUpdateText = (TextView) mHeadView
				.findViewById(R.id.head_lastUpdatedTextView);
		mLastUpdateText.setText("最后更新："+getRefreshFinishTime());

		// Measured before it is attached so its natural height is known; padding of minus that
		// height then pushes the whole header above the content.
		measureView(mHeadView);
		// 获取HeadView的高度
		mHeadContentHeight = mHeadView.getMeasuredHeight();
		mHeadView.setPadding(0, -1 * mHeadContentHeight, 0, 0);
		mHeadView.invalidate();

		mBarLoadingAnimation = new RotateAnimation(0, 720,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mBarLoadingAnimation.setInterpolator(new LinearInterpolator());
		mBarLoadingAnimation.setDuration(1200);
		mBarLoadingAnimation.setRepeatCount(Animation.INFINITE);
		mBarLoadingAnimation.setRepeatMode(Animation.RESTART);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (isRefreshable) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:// 按下的时候控制isRecored属性
				// The start is recorded here as well because a child may consume the down event,
				// in which case onTouchEvent never sees it.
				if (getScrollY() == 0 && !isRecored && mRefreshState == REFRESH_DONE) {
					isRecored = true;
					mStartY = (int) ev.getY();
				}
				break;
			case MotionEvent.ACTION_MOVE://当移动的Y轴的距离大于30的时候return true就是执行下面的onTouchEvent否则返回默认值
				int tempY = (int) ev.getY();
				// Taking the gesture over only after more than 30 px of downward travel lets taps
				// and small moves still reach children; a start of 0 means no pull was recorded.
				if (mStartY != 0 && tempY - mStartY > 30) {
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// The release may have gone to a child, so the recorded start is cleared here too.
				isRecored = false;
				mStartY = 0;
				break;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (isRefreshable) {
			switch (ev.getAction()) {
			// 手指按下
			case MotionEvent.ACTION_DOWN:// 在顶部按下，并且isRecored=false时记录按下的位置
				if (getScrollY() == 0 && !isRecored && mRefreshState == REFRESH_DONE) {// 判断是否在顶部
					isRecored = true;// 标记Direction确认状态
					Log.v("test", "down");
					mStartY = (int) ev.getY();// 标示按下事件
				}
				break;
			// 手指抬起
			case MotionEvent.ACTION_UP:
				// Releasing while pulling just hides the header; releasing while release-ready
				// enters REFRESH_DOING, which starts the lift animation. In every case the gesture
				// fields are cleared.
				if (mRefreshState != REFRESH_DOING) {
					if (mRefreshState == REFRESH_DONE) {
					}
					if (mRefreshState == REFRESH_PULLING) {
						mRefreshState = REFRESH_DONE;
						changeHeaderViewByState();
					}
					if (mRefreshState == REFRESH_DROPING) {
						mRefreshState = REFRESH_DOING;
						changeHeaderViewByState();
					}
				}
				isRecored = false;
				isBack = false;
				mStartY = 0;
				break;
			// 屏幕滑动
			case MotionEvent.ACTION_MOVE:
				int tempY = (int) ev.getY();// 得到纵坐标
				// Without a recorded down the start keeps following the finger, and the block
				// below does nothing since it requires isRecored.
				if (isRecored == false && getScrollY() == 0) {
					mStartY = tempY;
				}
				// The checks run in sequence, so a transition made by one is seen by the next in
				// the same event: a first downward move goes from done to pulling and gets its
				// padding at once.
				if (mRefreshState != REFRESH_DOING && isRecored == true
						&& getScrollY() == 0) {
					// 临界情况（由状态高向低 0 <= padding < padding top）
					if (mRefreshState == REFRESH_DROPING) {// 临界点状态
															// 恢复压缩状态(1 <= y < RATIO *
															// mHeadContentHeight )
						if ((tempY - mStartY) / RATIO < mHeadContentHeight
								&& (tempY - mStartY) > 0) {
							mRefreshState = REFRESH_PULLING;
							changeHeaderViewByState();// 状态改变方法
						}
						// 恢复高状态初始状态( y <= 0)
						else if (tempY - mStartY <= 0) {
							mRefreshState = REFRESH_DONE;
							changeHeaderViewByState();
						}
					}
					// 临界情况(由状态低向高 padding < padding top <= 0)
					if (mRefreshState == REFRESH_PULLING) {
						// 介于压缩和初始状态之间(RATIO * mHeadContentHeight <= y)
						// 进入下拉刷新状态
						if ((tempY - mStartY) / RATIO >= mHeadContentHeight) {
							mRefreshState = REFRESH_DROPING;
							isBack = true;
							changeHeaderViewByState();// 状态改变方法
						}
						// 恢复低状态初始状态( y <= 0)
						else if (tempY - mStartY <= 0) {
							mRefreshState = REFRESH_DONE;
							changeHeaderViewByState();
						}
					}
					// 往下推状态 (0 <= padding <HeaderView paddingTop) 即:(y <=0)
					if (mRefreshState == REFRESH_DONE) {
						if (tempY - mStartY > 0) {
							mRefreshState = REFRESH_PULLING;
							changeHeaderViewByState();// 状态改变方法
						}
					}
					////  调用方法对headerview高度进行动态改变
					if (mRefreshState == REFRESH_PULLING) {// 在压缩后的状态(可向上滑动)
						// The header follows the finger at a third of its speed; returning true
						// keeps ScrollView from also scrolling the content.
						mHeadView.setPadding(0, -1 * mHeadContentHeight
								+ (tempY - mStartY) / RATIO, 0, 0);
						loadingRotate(mHeadView.getPaddingTop());
						return true;
						// 静止的状态(在头部刷新的过程中向上滑动)
					}else if (mRefreshState == REFRESH_DROPING) {
						loadingRotate(mHeadView.getPaddingTop());
						mHeadView.setPadding(0, -1 * mHeadContentHeight
						+ (tempY - mStartY) / RATIO, 0, 0);
						return true;
					}
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	// 当状态改变时候，调用该方法，以更新界面
	private void changeHeaderViewByState() {
		switch (mRefreshState) {
		// 初始状态
		case REFRESH_DONE:
			// 更改headview的高度（改变为初始状态，不可见）
			mHeadView.setPadding(0, -1 * mHeadContentHeight, 0, 0);
			mTipText.setText("下拉重新定位");
			break;
		// 正在刷新状态
		case REFRESH_DOING:
			// The padding at release is the starting height of the lift animation.
			mHeadViewPaddingTopHeight = mHeadView.getPaddingTop();
			// 调用移动方法
			smoothScroll(HEADVIEW_UP_TIME);// 用户松开手指后将HeadView移动到合适的位置等待刷新
			mTipText.setText("正在定位...");
			break;
		// ///////////////////向下拖动的状态//////////////////////////
		case REFRESH_DROPING:
			// 松开刷新状态
			mTipText.setVisibility(View.VISIBLE);
			mTipText.setText("松开重新定位");
			break;
		case REFRESH_PULLING:
			mTipText.setVisibility(View.VISIBLE);
			if (isBack) {
				isBack = false;
				 mTipText.setText("下拉重新定位");
			} else {
				//下拉刷新
				mTipText.setText("下拉重新定位");
			}
			break;
		// Success and failure share one hide animation: padding goes from 0 down to minus the
		// header height in ten steps, ending in REFRESH_DONE.
		case REFRESH_SUCCESS:
			// 更改headview的高度（更新高度，剩下的为消失过程）
			mHeadViewPaddingTopHeight = mHeadContentHeight;
			// 调用移动方法
			smoothScroll(HEADVIEW_HIDEN_TIME);
			// 更新界面成功
			mTipText.setText("定位成功");
			break;
		case REFRESH_FAILURE:
			// 更改headview的高度（更新高度，剩下的为消失过程）
			mHeadViewPaddingTopHeight = mHeadContentHeight;
			// 调用移动方法
			smoothScroll(HEADVIEW_HIDEN_TIME);
			// 界面更新失败
			mTipText.setText("定位失败");
			break;
		default:
			break;
		}
	}

	/**
	 * 暴露的一个接口，用来实现用户监听刷新
	 */
	public interface OnRefreshListener {
		public void onRefresh();
	}

	/**
	 * 暴露给用户用来设置监听的一个方法 并设置刷新可用状态为true 同时将HeadView添加到ScrollView之中
	 * 
	 * @param refreshListener
	 *            用户监听接口的实现
	 */
	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		// Requires the ScrollView's only child to already be a ViewGroup; the header becomes its
		// first child.
		this.refreshListener = refreshListener;
		isRefreshable = true;
		((ViewGroup) getChildAt(0)).addView(mHeadView, 0);
	}

	/**
	 * 暴露给用户刷新完成的接口，当用户刷新完成之后一定要调用该接口
	 * 
	 * @param pFlag
	 *            true 刷新项更新成功 false 刷新项更新失败
	 */
	public void onRefreshComplete(boolean pFlag) {
		// The state leaves REFRESH_DOING only here, so the caller must call this after the
		// listener's work for later pulls to start again.
		if (pFlag) {
			mRefreshState = REFRESH_SUCCESS;
			mLastUpdateText.setText("最后更新："+getRefreshFinishTime());
			Log.d("执行了","onRefreshComplete中的"+"REFRESH_SUCCESS");
		} else {
			mRefreshState = REFRESH_FAILURE;
			mLastUpdateText.setText("最后更新："+getRefreshFinishTime());
		}
		mProgressBarImage.clearAnimation();
		changeHeaderViewByState();
	}

	private void onRefresh() {
		if (refreshListener != null) {
			mProgressBarImage.startAnimation(mBarLoadingAnimation);
			refreshListener.onRefresh();
		}
	}

	// 测量HeadView的宽高
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
		}
		// Width is measured unconstrained; height is exact only for a positive fixed height and
		// otherwise unconstrained, so wrap-content yields the natural height.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}
	
	private void loadingRotate(int distanceY){
		// The angle is padding times header height over 90: with a 150 px header, padding -50
		// gives about -83.3 degrees, so the image turns as the header is dragged.
		float degrees = (float) distanceY * (float)mHeadContentHeight / 90f;
		matrix.setRotate(degrees, mProgressBarImage.getWidth() / 2f, mProgressBarImage.getHeight() / 2f);
		mProgressBarImage.setImageMatrix(matrix);
	}
	
	private String getRefreshFinishTime(){
		Calendar calendar = Calendar.getInstance();
		Date date = calendar.getTime();
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
		return sf.format(date);
	}

	/**
	 * 将headview平滑的显示在屏幕上
	 * 
	 * @param mScrollTime 滑动持续的时间
	 */
	private void smoothScroll(int mScrollTime) {
		// Each call posts one step and each step calls back here, so the animation is a chain that
		// ends when the counter reaches the duration.
		if (mCurrentSmoothScrollRunnable != null) {
			mCurrentSmoothScrollRunnable.stop();
		}
		mCurrentSmoothScrollRunnable = new SmoothScrollRunnable(mScrollTime);
		// The counter grows by 100 per step, giving 6 steps for the lift and 10 for the hide,
		// posted mScrollTime / 100 ms apart; the first hide step waits 500 ms so the result text
		// stays readable.
		if (mDelayMillis < mScrollTime) {
			if(mDelayMillis == 0 && (mRefreshState == REFRESH_SUCCESS || mRefreshState == REFRESH_FAILURE))
				postDelayed(mCurrentSmoothScrollRunnable, 500);
			else
				postDelayed(mCurrentSmoothScrollRunnable, mScrollTime / 100);
		}
		// 当滑动完成之后计数器清零
		else {
			// Clearing the counter lets the next animation start from zero; the lift's end calls
			// onRefresh, while the hide's end returns to REFRESH_DONE, which sets the padding to
			// minus the height.
			mHeadViewPaddingTopHeight = 0;
			mDelayMillis = 0;
			if (mScrollTime == HEADVIEW_UP_TIME) {
				onRefresh();
			} else {
				mRefreshState = REFRESH_DONE;
				changeHeaderViewByState();
			}
		}
	}

	/**
	 * 逐步改变HeadView的位置
	 *
	 */
	public final class SmoothScrollRunnable implements Runnable {

		public int mScrollTime;

		public SmoothScrollRunnable(int pScrollTime) {
			this.mScrollTime = pScrollTime;
		}

		@Override
		public void run() {
			mDelayMillis += 100;
			if (mScrollTime == HEADVIEW_UP_TIME) {// 将头部Header向上提
				// Lift: with a release padding of 120 the steps give 100, 80, 60, 40, 20 and 0.
				mHeadView.setPadding(0, mHeadViewPaddingTopHeight
						* (mScrollTime - mDelayMillis) / mScrollTime, 0, 0);
			}
			if (mScrollTime == HEADVIEW_HIDEN_TIME) {// 将头部Header隐藏
				// Hide: padding runs from a tenth of the header height below zero down to the full
				// height.
				mHeadView.setPadding(0, -1 * mHeadViewPaddingTopHeight
						* mDelayMillis / mScrollTime, 0, 0);
			}
			smoothScroll(mScrollTime);
			mHeadView.invalidate();
		}
		
		/**
		 * 当滑动停止时候移除任务
		 */
		public void stop() {
			// Drops this step from the view's queue if it has not run yet.
			removeCallbacks(this);
		}
	}
}
