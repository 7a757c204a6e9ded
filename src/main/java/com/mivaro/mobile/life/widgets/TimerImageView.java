/*
 * Draws a day, hour, minute and second countdown from two sprite sheets: one cut into four label
 * slices and one cut into 60 digit slices, six per digit. startTimer splits the remaining time
 * into single digits with transTimeToSingle, which also fixes how many day digits there are, then
 * runs a CountDownTimer whose 166 ms ticks step a frame counter down from 6, with every sixth tick
 * removing a second through updateRemainTime. onDraw compares current digits with the last shown
 * ones and draws changed digits from intermediate frames until the counter reaches 0. Detaching
 * cancels the timer and runs its finish path, which notifies the OnTimerListener.
 */
package com.mivaro.mobile.life.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.mivaro.mobile.life.R;

public class TimerImageView extends ImageView {

	/**
	 * 时间全部显示时需要绘制的图片
	 */
	private Bitmap timeTextImage;
	/**
	 * 每个数字显示时需要绘制的图片
	 */
	private Bitmap timeImage;
	/**
	 * 单个显示图片的宽度
	 */
	private int mImageWidth;
	/**
	 * 显示文字的单个图片高度
	 */
	private int mSingleImageTextHeight;
	/**
	 * 显示时间的单个图片高度
	 */
	private int mSingleImageTimeHeight;
	/**
	 * 剩余时间，以秒为单位
	 */
	private long timeInSecend;
	/**
	 * 用来判断是否为第一次绘制
	 */
	private boolean mIsFirstDraw = true;
	/**
	 * 距离左上角的边距
	 */
	private int mLeftMargin = 30;
	private int mTopMargin = 20;
	/**
	 * 用来记录剩余时间的数组，格式为：{天，小时，分，秒}
	 */
	private int[] mTime;
	/**
	 * 用来记录上次更新时间的每一位数字
	 */
	private int[] mLastTime;
	/**
	 * 用来记录每个数之间的过度
	 */
	private int timeFrames;
	/**
	 * 用来记录天数是几位数
	 */
	private int mDayCount;
	private OnTimerListener listener;
	/**
	 * Until startTimer sets this, onDraw draws only the labels and transTimeToSingle sizes the day
	 * field from the value.
	 */
	private 	boolean isStart;
	private CountDownTimer timer;
	public void setOnTimerListener(OnTimerListener listener){
		this.listener = listener;
	}
	public interface OnTimerListener{
		void onFinish();
	}
	
	public TimerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The sheets are decoded on the first draw, so sizes exist only after it.
		if (mIsFirstDraw) {
			timeTextImage = BitmapFactory.decodeResource(this.getResources(),R.drawable.timer_text_image);
			timeImage = BitmapFactory.decodeResource(getResources(),R.drawable.timer_image);
			mImageWidth = timeImage.getWidth();
			mSingleImageTextHeight = timeTextImage.getHeight() / 4;
			mSingleImageTimeHeight = timeImage.getHeight() / 60;
			mIsFirstDraw = false;
		}
		Bitmap tempBitmap;
		tempBitmap =Bitmap.createBitmap(timeTextImage, 0, 0, mImageWidth, mSingleImageTextHeight);
		// Labels follow each digit group: with two day digits they land 2, 5, 8 and 11 image
		// widths from the left margin, each at its own small vertical offset.
		canvas.drawBitmap(tempBitmap, (mImageWidth * mDayCount + mLeftMargin),mTopMargin + 15, null);
		tempBitmap =Bitmap.createBitmap(timeTextImage, 0, mSingleImageTextHeight,mImageWidth, mSingleImageTextHeight);
		canvas.drawBitmap(tempBitmap, (mImageWidth * (mDayCount + 3) + mLeftMargin), mTopMargin + 10, null);
		tempBitmap =Bitmap.createBitmap(timeTextImage, 0, 2 * mSingleImageTextHeight,mImageWidth, mSingleImageTextHeight);
		canvas.drawBitmap(tempBitmap, (mImageWidth * (mDayCount + 6) + mLeftMargin), mTopMargin + 7, null);
		tempBitmap =Bitmap.createBitmap(timeTextImage, 0, 3 * mSingleImageTextHeight,mImageWidth, mSingleImageTextHeight);
		canvas.drawBitmap(tempBitmap, (mImageWidth * (mDayCount + 9) + mLeftMargin), mTopMargin + 3, null);
		if(isStart){
		int[] newTime = transTimeToSingle(mTime);
		for (int i = 0; i < newTime.length; i++) {
			// A changed digit is drawn from slice digit * 6 + timeFrames while the counter runs;
			// at 0 the new digit becomes the last shown one and its resting slice is drawn.
			if (newTime[i] != mLastTime[i]) {
				//不同的话，更新显示
				if (timeFrames != 0) {
					tempBitmap =Bitmap.createBitmap(timeImage,0,
							(newTime[i] * 6 + timeFrames)* mSingleImageTimeHeight,
							mImageWidth, mSingleImageTimeHeight);
					canvas.clipRect(0, mTopMargin + 0.5f,canvas.getWidth(),canvas.getHeight());
					if(i < mDayCount){
						canvas.drawBitmap(tempBitmap, (mImageWidth * i + mLeftMargin),mTopMargin, null);
					}else{
						// Digits after the days skip a slot per group for the labels: with two day
						// digits, indices 2 to 7 map to slots 3, 4, 6, 7, 9 and 10.
						canvas.drawBitmap(tempBitmap, mImageWidth * (((i * 3 - mDayCount) / 2) + 1) + mLeftMargin, mTopMargin, null);
					}
				} else {
					mLastTime[i] = newTime[i];
					tempBitmap =Bitmap.createBitmap(timeImage, 0, newTime[i] * 6* mSingleImageTimeHeight, mImageWidth, mSingleImageTimeHeight);
					canvas.clipRect(0, mTopMargin + 0.5f,canvas.getWidth(),canvas.getHeight());
					if(i < mDayCount){
						canvas.drawBitmap(tempBitmap, (mImageWidth * i + mLeftMargin),mTopMargin, null);
					}else{
						canvas.drawBitmap(tempBitmap, mImageWidth * (((i * 3 - mDayCount) / 2) + 1) + mLeftMargin, mTopMargin, null);
					}
				}
			} else {
				tempBitmap =Bitmap.createBitmap(timeImage, 0, newTime[i] * 6* mSingleImageTimeHeight, mImageWidth, mSingleImageTimeHeight);
				canvas.clipRect(0, mTopMargin + 0.5f,canvas.getWidth(),canvas.getHeight());
				if(i < mDayCount){
					canvas.drawBitmap(tempBitmap, (mImageWidth * i + mLeftMargin),mTopMargin, null);
				}else{
					canvas.drawBitmap(tempBitmap, mImageWidth * (((i * 3 - mDayCount) / 2) + 1) + mLeftMargin, mTopMargin, null);
				}
			}
		}
		}
		tempBitmap.recycle();
	}

	/**
	 * 开始绘制时间
	 * 
	 * @param time
	 *            剩余的时间，格式为{天，小时，分，秒}
	 */
	public void startTimer(final int[] time) {
		// The caller's array is kept and decremented in place; transTimeToSingle runs before
		// isStart is set, so this call fixes mDayCount.
		mTime = time;
		mLastTime = transTimeToSingle(time);
		isStart = true;
		// Total seconds: {1, 2, 3, 4} gives (24 + 2) * 3600 + 180 + 4 = 93784.
		timeInSecend = (time[0] * 24 + time[1]) * 60 * 60 + time[2] * 60 + time[3];
		invalidate();
		timer = new CountDownTimer(timeInSecend * 1000, 166) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Six 166 ms ticks make about a second: the first tick of each group resets the
				// counter to 6 and removes a second, then every tick redraws and counts down
				// toward 0.
				if (timeFrames == 0) {
					timeFrames = 6;
					updateRemainTime();
				}
				invalidate();
				timeFrames--;
			}
			@Override
			public void onFinish() {
				updateRemainTime();
				// Drives the frame counter to 0 so the final digits end on their resting slices.
				for (int i = 0,j = timeFrames;i < j; i++) {
					invalidate();
					timeFrames--;
				}
				if (listener != null) {
					listener.onFinish();
				}
				timer.cancel();
				timer = null;
			}
		};
		timer.start();
	}
	/**
	 * 更新时间
	 */
	private void updateRemainTime() {
		// Borrows from the next field when one is 0: {1, 0, 0, 0} becomes {0, 23, 59, 59}, and all
		// zeros stays all zeros.
		if (mTime[3] == 0) {
			mTime[3] = 59;
			if (mTime[2] == 0) {
				mTime[2] = 59;
				if (mTime[1] == 0) {
					mTime[1] = 23;
					if (mTime[0] == 0) {
						mTime[1] = 0;
						mTime[2] = 0;
						mTime[3] = 0;
					} else {
						mTime[0]--;
					}
				} else {
					mTime[1]--;
				}
			} else {
				mTime[2]--;
			}
		} else {
			mTime[3]--;
		}
	}

	private int[] transTimeToSingle(int[] time) {
		StringBuffer sb = new StringBuffer();
		// Day width is decided only before start: below 100 gives two digits with a leading zero,
		// then three or four; after start, days are left-padded to that width so the digit count
		// stays fixed.
		if (!isStart) {
			if (time[0] >= 0 && time[0] < 10) {
				mDayCount = 2;
				sb.append("0").append(time[0]);
			}
			if (time[0] > 9 && time[0] < 100) {
				mDayCount = 2;
				sb.append(time[0]);
			}
			if (time[0] > 99 && time[0] < 1000) {
				mDayCount = 3;
				sb.append(time[0]);
			}
			if (time[0] > 999 && time[0] < 10000) {
				mDayCount = 4;
				sb.append(time[0]);
			}
		} else {
			String dayCount = String.valueOf(time[0]);
			for (int i = 0,j = mDayCount - dayCount.length(); i < j; i++) {
				sb.append("0");
			}
			sb.append(time[0]);
		}
		// Each remaining field is padded to two digits, so {3, 5, 7, 9} becomes 0, 3, 0, 5, 0, 7,
		// 0, 9.
		if (time[1] < 10) {
			sb.append("0").append(time[1]);
		} else {
			sb.append(time[1]);
		}
		if (time[2] < 10) {
			sb.append("0").append(time[2]);
		} else {
			sb.append(time[2]);
		}
		if (time[3] < 10) {
			sb.append("0").append(time[3]);
		} else {
			sb.append(time[3]);
		}
		int[] newTime = new int[sb.length()];
		for (int i = 0,j = newTime.length; i < j; i++) {
			newTime[i] = Integer.parseInt(sb.substring(i, i + 1));
		}
		return newTime;
	}

	@Override
	protected void onDetachedFromWindow() {
		if(timer != null){
			timer.cancel();
			// Running onFinish directly removes one more second, notifies the listener and clears
			// the timer field.
			timer.onFinish();
		}
		super.onDetachedFromWindow();
	}
}
