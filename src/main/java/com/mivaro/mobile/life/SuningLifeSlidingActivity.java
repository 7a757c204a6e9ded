/*
 * Wraps every content view in a horizontal sliding frame that slides the page in when shown and
 * out on back press. All setContentView overloads funnel into the two-argument one, which builds
 * the wrapper, loads both animations and hands the frame a Handler. The frame sends MSG_EXIT_APP
 * when a swipe dismisses the page, and the Activity then finishes without the exit animation. A
 * back press plays the exit animation once, and its end listener calls onFinish, which finishes
 * the Activity.
 */
package com.mivaro.mobile.life;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.mivaro.mobile.life.widgets.HorizontalScrollFrameLayout;
import com.mivaro.mobile.sdk.adapter.AnimationListenerAdapter;

public class SuningLifeSlidingActivity extends SuningLifeActivity {
    /**
     * Set on the first back press so that later presses during the exit animation do not restart
     * it; onFinish clears it.
     */
    private boolean isPendingExit = false;

    private HorizontalScrollFrameLayout mWrapperLayout;
    private Animation mAnimActIn;
    private Animation mAnimActOut;

    /**
     * Reassigned by each onCreate, so it holds the drawable built for the most recently created
     * instance.
     */
    public static BitmapDrawable mDrawable0;
    public static final BitmapDrawable mDrawable1 = new BitmapDrawable();

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bitmap bmpBackground = BitmapFactory.decodeResource(getResources(), R.drawable.addcomment_bar_btn);

        mDrawable0 = new BitmapDrawable(getResources(), bmpBackground);
    }

    @Override public void setContentView(int layoutResID) {
        final View contentView = LayoutInflater.from(this).inflate(layoutResID, null);
        setContentView(contentView);
    }

    @Override public void setContentView(View view) {
        setContentView(view, null);
    }

    @Override public void setContentView(View contentView, ViewGroup.LayoutParams params) {
        // With no params the content fills the wrapper; both shorter overloads arrive here with
        // null.
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        final View wrapperView = LayoutInflater.from(this).inflate(R.layout.activity_sliding_wrapper, null);
        mWrapperLayout = (HorizontalScrollFrameLayout) wrapperView.findViewById(R.id.sliding_wrapper);
        mWrapperLayout.addView(contentView, params);
        // Hidden until the slide-in animation starts, so the content does not show in place before
        // sliding.
        mWrapperLayout.setVisibility(View.INVISIBLE);

        mAnimActIn = AnimationUtils.loadAnimation(this, R.anim.anim_act_in);
        mAnimActIn.setAnimationListener(new AnimationListenerAdapter() {
            @Override public void onAnimationStart(Animation animation) {
                mWrapperLayout.setVisibility(View.VISIBLE);
            }
        });
        mAnimActOut = AnimationUtils.loadAnimation(this, R.anim.anim_act_out);
        mAnimActOut.setAnimationListener(new AnimationListenerAdapter() {
            @Override public void onAnimationEnd(Animation animation) {
                onFinish();
            }
        });

        // The posted runnable runs later on the main thread, after this method and
        // super.setContentView have completed.
        wrapperView.post(new Runnable() {
            @Override public void run() {
                mWrapperLayout.startAnimation(mAnimActIn);
            }
        });

        // 滑动出栈完成后由滑动布局发来消息，结束当前Activity
        final Handler h = new Handler() {
            @Override public void handleMessage(Message msg) {
                switch (msg.what) {
                    case HorizontalScrollFrameLayout.MSG_EXIT_APP:
                        // 直接finish，显示背景
                        finish();
                        break;
                    default:super.handleMessage(msg);
                }
            }
        };
        mWrapperLayout.setHandler(h);

        // Must go to super, because this class's own overload would wrap the wrapper in another
        // one.
        super.setContentView(wrapperView);
    }

    public void backToLastPage(SuningLifeSlidingActivity slidActivity) {
        super.backToLastPage(slidActivity);
    }

    /**
     * 先播放退出动画，动画结束后再结束Activity
     */
    @Override public void onBackPressed() {
        if (!isPendingExit) {
            isPendingExit = true;
            mWrapperLayout.startAnimation(mAnimActOut);
        }
    }

    protected void onFinish() {
        isPendingExit = false;

        finish();
    }

    /**
     * mWrapperLayout exists only after setContentView, so call this afterwards.
     */
    protected void setSlidAbility(boolean isEnabled) {
        mWrapperLayout.setSlidAbility(isEnabled);
    }
}
