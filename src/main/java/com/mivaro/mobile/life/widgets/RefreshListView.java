package com.mivaro.mobile.life.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.utils.FunctionUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A ListView with a pull-down-to-refresh header (list position 0, so callers read item
 * position - 1). The adapter owns the scroll listener, so the first visible item comes in through
 * setmFirstVisibleItem.
 */
public class RefreshListView extends ListView {
	// 下拉状态
	private static final int REFRESH_DONE = 0;
	private static final int REFRESH_PULLING = 1;
	private static final int REFRESH_RELEASE = 2;
	private static final int REFRESH_DOING = 3;
	// 手指移动距离与头部露出距离之比
	private static final int RATIO = 3;

	private View mHeadView;
	private ImageView mArrowImage;
	private View mProgressBar;
	private TextView mTipText;
	private TextView mLastUpdateText;
	private Animation mArrowUpAnim;
	private Animation mArrowDownAnim;
	private int mHeadContentHeight;

	// Set by setOnRefreshListener; pulling works only once it is set.
	private OnRefreshListener mRefreshListener;
	private int mRefreshState = REFRESH_DONE;
	// 是否已记录按下时的Y轴坐标
	private boolean isRecored;
	// 标记是否由松开状态回退到下拉状态
	private boolean isBack;
	private int mStartY;
	private int mFirstVisibleItem;

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeadView(context);
	}

	private void initHeadView(Context context) {
		mHeadView = LayoutInflater.from(context).inflate(R.layout.util_refresh_header, null);
		mArrowImage = (ImageView) mHeadView.findViewById(R.id.head_arrowImageView);
		mProgressBar = mHeadView.findViewById(R.id.head_progressBar);
		mTipText = (TextView) mHeadView.findViewById(R.id.head_tipsTextView);
		mLastUpdateText = (TextView) mHeadView.findViewById(R.id.head_lastUpdatedTextView);
		mLastUpdateText.setText("最后更新：" + getRefreshFinishTime());

		// Measured by hand because the header is not attached yet; a top padding of minus its
		// height hides it above the first row.
		FunctionUtils.measureView(mHeadView);
		mHeadContentHeight = mHeadView.getMeasuredHeight();
		mHeadView.setPadding(0, -1 * mHeadContentHeight, 0, 0);
		// Not selectable, so a tap on the header is no item click.
		addHeaderView(mHeadView, null, false);

		mArrowUpAnim = AnimationUtils.loadAnimation(context, R.anim.refresh_arrow_up);
		mArrowDownAnim = AnimationUtils.loadAnimation(context, R.anim.refresh_arrow_down);
		changeHeaderViewByState();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mRefreshListener != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A pull starts only at the top of the list and while no refresh runs.
				if (mFirstVisibleItem == 0 && !isRecored && mRefreshState == REFRESH_DONE) {
					isRecored = true;
					mStartY = (int) ev.getY();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				int tempY = (int) ev.getY();
				// Reaching the top during the gesture starts the pull from there.
				if (!isRecored && mFirstVisibleItem == 0 && mRefreshState == REFRESH_DONE) {
					isRecored = true;
					mStartY = tempY;
				}
				if (isRecored && mRefreshState != REFRESH_DOING) {
					int pull = (tempY - mStartY) / RATIO;
					if (mRefreshState == REFRESH_RELEASE) {
						setSelection(0);
						if (tempY - mStartY <= 0) {
							mRefreshState = REFRESH_DONE;
							changeHeaderViewByState();
						} else if (pull < mHeadContentHeight) {
							mRefreshState = REFRESH_PULLING;
							isBack = true;
							changeHeaderViewByState();
						}
					} else if (mRefreshState == REFRESH_PULLING) {
						setSelection(0);
						if (tempY - mStartY <= 0) {
							mRefreshState = REFRESH_DONE;
							changeHeaderViewByState();
						} else if (pull >= mHeadContentHeight) {
							mRefreshState = REFRESH_RELEASE;
							changeHeaderViewByState();
						}
					} else if (tempY - mStartY > 0) {
						mRefreshState = REFRESH_PULLING;
						changeHeaderViewByState();
					}
					if (mRefreshState == REFRESH_PULLING || mRefreshState == REFRESH_RELEASE) {
						mHeadView.setPadding(0, pull - mHeadContentHeight, 0, 0);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mRefreshState == REFRESH_PULLING) {
					mRefreshState = REFRESH_DONE;
					changeHeaderViewByState();
				} else if (mRefreshState == REFRESH_RELEASE) {
					mRefreshState = REFRESH_DOING;
					changeHeaderViewByState();
					mRefreshListener.onRefresh();
				}
				isRecored = false;
				isBack = false;
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	// 当状态改变时候，调用该方法，以更新界面
	private void changeHeaderViewByState() {
		switch (mRefreshState) {
		case REFRESH_DONE:
			mHeadView.setPadding(0, -1 * mHeadContentHeight, 0, 0);
			mProgressBar.setVisibility(View.GONE);
			mArrowImage.clearAnimation();
			mArrowImage.setVisibility(View.VISIBLE);
			mTipText.setText("下拉刷新");
			break;
		case REFRESH_PULLING:
			mProgressBar.setVisibility(View.GONE);
			mArrowImage.setVisibility(View.VISIBLE);
			mArrowImage.clearAnimation();
			// Coming back from "release", the arrow turns down again.
			if (isBack) {
				isBack = false;
				mArrowImage.startAnimation(mArrowDownAnim);
			}
			mTipText.setText("下拉刷新");
			break;
		case REFRESH_RELEASE:
			mArrowImage.clearAnimation();
			mArrowImage.startAnimation(mArrowUpAnim);
			mTipText.setText("松开刷新");
			break;
		case REFRESH_DOING:
			// The header stays fully shown until onRefreshComplete.
			mHeadView.setPadding(0, 0, 0, 0);
			mArrowImage.clearAnimation();
			mArrowImage.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.VISIBLE);
			mTipText.setText("正在刷新...");
			break;
		}
	}

	/**
	 * 下拉刷新监听接口
	 */
	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * Setting a listener turns pulling on.
	 */
	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		mRefreshListener = refreshListener;
	}

	/**
	 * Must be called when the refresh started by onRefresh ends; hides the header.
	 *
	 * @param pFlag true when new data arrived, which also updates the time shown
	 */
	public void onRefreshComplete(boolean pFlag) {
		if (pFlag) {
			mLastUpdateText.setText("最后更新：" + getRefreshFinishTime());
		}
		mRefreshState = REFRESH_DONE;
		changeHeaderViewByState();
	}

	/**
	 * Fed by the adapter's onScroll; a pull starts only while it is 0.
	 */
	public void setmFirstVisibleItem(int firstVisibleItem) {
		mFirstVisibleItem = firstVisibleItem;
	}

	private String getRefreshFinishTime() {
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
		return sf.format(new Date());
	}
}
